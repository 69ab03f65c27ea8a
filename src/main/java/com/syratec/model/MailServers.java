/*
 * Root of the mail-servers manifest: the servers in insertion order, with the list itself
 * returned.
 */
package com.syratec.model;

import java.util.ArrayList;
import java.util.List;

public class MailServers {
    private List<MailServer> servers = new ArrayList<>();

    public void addServer(MailServer server) {
        servers.add(server);
    }

    public List<MailServer> getServers() {
        return servers;
    }
}
