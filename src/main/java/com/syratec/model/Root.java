/*
 * Top-level configuration grouping mail servers, client profiles and client credentials.
 */
package com.syratec.model;

public class Root {
    /**
     * Each section starts as an empty instance, so a section absent from the input still gives a
     * non-null getter; an explicit setter call with null replaces it.
     */
    private MailServers mailServers = new MailServers();
    private ClientProfiles clientProfiles = new ClientProfiles();
    private ClientCredentials clientCredentials = new ClientCredentials();

    public MailServers getMailServers() {
        return mailServers;
    }

    public void setMailServers(MailServers mailServers) {
        this.mailServers = mailServers;
    }

    public ClientProfiles getClientProfiles() {
        return clientProfiles;
    }

    public void setClientProfiles(ClientProfiles clientProfiles) {
        this.clientProfiles = clientProfiles;
    }

    public ClientCredentials getClientCredentials() {
        return clientCredentials;
    }

    public void setClientCredentials(ClientCredentials clientCredentials) {
        this.clientCredentials = clientCredentials;
    }
}
