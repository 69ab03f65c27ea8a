/*
 * Holds the credentials section of the configuration, each list entry built by
 * ClientAuthenticationDeserializer, plus a replaceAll flag, and fans dependency loading and saving
 * out to every entry in list order.
 */
package com.syratec.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

public class ClientCredentials {
    @JsonDeserialize(contentUsing = ClientAuthenticationDeserializer.class)
    private List<AbstractClientAuthentication> credentials = new ArrayList<>();

    private boolean replaceAll = false;

    /**
     * The no-argument form gives replaceAll false.
     */
    public ClientCredentials() {
        this(Boolean.FALSE);
    }

    @JsonCreator
    public ClientCredentials(@JsonProperty("replaceAll") Boolean replaceAll) {
        // A missing or null replaceAll becomes false.
        this.replaceAll = Boolean.TRUE.equals(replaceAll);
    }

    public void addCredentials(AbstractClientAuthentication credentials) {
        this.credentials.add(credentials);
    }

    public List<AbstractClientAuthentication> getCredentials() {
        return credentials;
    }

    @JsonIgnore
    public boolean isReplaceAll() {
        return replaceAll;
    }

    /**
     * Stops at the first entry that throws; earlier entries stay loaded.
     */
    public void loadDependencies() throws Exception {
        for (AbstractClientAuthentication cred : credentials) {
            cred.loadDependencies();
        }
    }

    /**
     * Same order and failure behaviour as loadDependencies.
     */
    public void saveDependencies(String cfgDirectory) throws Exception {
        for (AbstractClientAuthentication cred : credentials) {
            cred.saveDependencies(cfgDirectory);
        }
    }
}
