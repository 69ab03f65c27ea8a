/*
 * An immutable OAuth client profile, read from and written to the profiles manifest; it has final
 * fields and no setters, so Jackson builds it through the annotated constructor.
 */
package com.syratec.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ClientProfile {
    private final String name;
    private final String clientId;
    private final String tokenUrl;
    private final String authorizationUrl;
    private final String metadataUrl;

    /**
     * Each argument is bound by its JSON property name, and a property missing from the manifest
     * arrives as null, as with the tokenUrl of profile Three in the tests.
     */
    @JsonCreator
    public ClientProfile(@JsonProperty("name") String name, @JsonProperty("clientId") String clientId,
            @JsonProperty("tokenUrl") String tokenUrl, @JsonProperty("authorizationUrl") String authorizationUrl,
            @JsonProperty("metadataUrl") String metadataUrl) {
        this.name = name;
        this.clientId = clientId;
        this.tokenUrl = tokenUrl;
        this.authorizationUrl = authorizationUrl;
        this.metadataUrl = metadataUrl;
    }

    public String getName() {
        return name;
    }

    public String getClientId() {
        return clientId;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }

    public String getMetadataUrl() {
        return metadataUrl;
    }
}
