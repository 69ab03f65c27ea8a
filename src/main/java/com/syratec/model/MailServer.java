/*
 * A mail server with its protocols, as held in the mail-servers manifest; a null tenantId is
 * stored as NULL, as the tests' server 'other' shows.
 */
package com.syratec.model;

import java.util.ArrayList;
import java.util.List;

public class MailServer {
    private Long id;
    private String name;
    private String host;
    private Long tenantId;
    /**
     * Starts empty and is never replaced, so getProtocols never returns null and addProtocol keeps
     * insertion order.
     */
    private List<MailServerProtocol> protocols = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public void addProtocol(MailServerProtocol protocol) {
        protocols.add(protocol);
    }

    public List<MailServerProtocol> getProtocols() {
        return protocols;
    }
}
