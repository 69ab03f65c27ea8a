/*
 * Exports mail servers with their protocols and each protocol's messages. load first caches every
 * profile's id with its client_id, then reads the servers, then queries protocols per server and
 * messages per protocol, issuing one query per parent row to build a three-level tree. Protocol
 * rows refer to profiles by id, and the cache turns that id into the client_id stored in the
 * manifest. save writes the tree to the manifest path.
 */
package com.syratec;

import com.syratec.model.AuthenticationType;
import com.syratec.model.MailProtocolType;
import com.syratec.model.MailServer;
import com.syratec.model.MailServerProtocol;
import com.syratec.model.MailServerProtocolMessage;
import com.syratec.model.MailServers;
import com.syratec.model.MessageSeverityType;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Export Mail Server to manifest
 */
public class ExportMailServersTask extends AbstractTask<MailServers> {

    /**
     * Filled by the first query in load and read by mapToMailServerProtocol; it is never cleared,
     * so a second load on the same instance adds to the existing entries.
     */
    private Map<Long, String> clientProfilesMap = new HashMap<>();

    /**
     * Instantiates a new Export mail servers task.
     *
     * @param transactionTemplate the transaction template
     * @param manifestFilePath    the manifest file path
     */
    public ExportMailServersTask(TransactionTemplate transactionTemplate, String manifestFilePath) {
        super(transactionTemplate, manifestFilePath);
    }

    /**
     * Each new server starts with no protocols; load attaches them in its first loop.
     */
    private MailServer mapToMailServer(ResultSet resultSet) throws Exception {
        MailServer mailServer = new MailServer();
        mailServer.setId(DataAccess.getObjectOrNull(resultSet, "id", Long.class));
        mailServer.setName(resultSet.getString("name"));
        mailServer.setHost(resultSet.getString("host"));
        mailServer.setTenantId(DataAccess.getObjectOrNull(resultSet, "tenant_id", Long.class));
        return mailServer;
    }

    private MailServerProtocol mapToMailServerProtocol(ResultSet resultSet) throws Exception {
        MailServerProtocol result = new MailServerProtocol();
        result.setId(DataAccess.getObjectOrNull(resultSet, "id", Long.class));
        result.setProtocol(MailProtocolType.fromTypeCode(DataAccess.getObjectOrNull(resultSet, "protocol_type", Integer.class)));
        // A protocol without an OAuth profile leaves the profile unset; one that points to an id
        // missing from the cache stops the export.
        Long clientProfileId = DataAccess.getObjectOrNull(resultSet, "oauth_client_profile_id", Long.class);
        if (clientProfileId != null) {
            String clientProfile = clientProfilesMap.get(clientProfileId);
            if (clientProfile == null) {
                throw new IllegalStateException("Client id not found: " + clientProfileId);
            }
            result.setOauthClientProfile(clientProfile);
        }
        return result;
    }

    private MailServerProtocolMessage mapToMailServerProtocolMessage(ResultSet resultSet) throws Exception {
        MailServerProtocolMessage result = new MailServerProtocolMessage();
        result.setId(DataAccess.getObjectOrNull(resultSet, "id", Long.class));
        result.setMessage(resultSet.getString("message"));
        result.setMessageSeverity(MessageSeverityType.fromTypeCode(DataAccess.getObjectOrNull(resultSet, "severity", Integer.class)));
        result.setAuthenticationType(AuthenticationType.fromTypeCode(DataAccess.getObjectOrNull(resultSet, "authentication_type", Integer.class)));
        // The message query returns times as Unix seconds through UNIX_TIMESTAMP, and
        // DataAccess.toInstant converts them back here.
        result.setActiveFrom(DataAccess.toInstant(DataAccess.getObjectOrNull(resultSet, "active_from", Long.class)));
        result.setActiveTo(DataAccess.toInstant(DataAccess.getObjectOrNull(resultSet, "active_to", Long.class)));
        return result;
    }

    @Override
    public MailServers load() throws Exception {
        MailServers mailServers = new MailServers();
        // The mapper stores each pair in the cache and returns null, so only that side effect
        // matters and the returned list is dropped.
        DataAccess.dbQueryForList("SELECT id, client_id FROM oauth_client_profiles",
                resultSet -> {
                    String clientId = resultSet.getString("client_id");
                    Long id = DataAccess.getObjectOrNull(resultSet, "id", Long.class);
                    clientProfilesMap.put(id, clientId);
                    return null;
                });
        DataAccess.dbQueryForList("SELECT id, name, host, tenant_id FROM mail_servers",
                this::mapToMailServer).forEach(mailServers::addServer);
        List<MailServer> servers = mailServers.getServers();
        List<MailServerProtocol> protocols = new ArrayList<>();
        for (MailServer mailServer: servers) {
            List<MailServerProtocol> mailServerProtocols = DataAccess.dbQueryForList("SELECT id, protocol_type, oauth_client_profile_id FROM mail_servers_protocols WHERE server_id = ?",
                    this::mapToMailServerProtocol, mailServer.getId());
            mailServerProtocols.forEach(mailServer::addProtocol);
            // Protocols from all servers are also collected in one flat list, so the message pass
            // below runs after every server has been read.
            protocols.addAll(mailServerProtocols);
        }
        for (MailServerProtocol mailServerProtocol: protocols) {
            // Messages are ordered by active_from, so each protocol's list appears in start-time
            // order in the manifest.
            List<MailServerProtocolMessage> mailServerProtocolMessages = DataAccess.dbQueryForList("SELECT id, authentication_type, message, UNIX_TIMESTAMP(active_from) AS active_from, UNIX_TIMESTAMP(active_to) AS active_to, severity FROM mail_servers_protocols_messages WHERE mail_servers_protocols_id = ? ORDER BY active_from",
                    this::mapToMailServerProtocolMessage, mailServerProtocol.getId());
            mailServerProtocolMessages.forEach(mailServerProtocol::addMessage);
        }
        return mailServers;
    }

    @Override
    public void save(MailServers object) throws Exception {
        Externalization.serialize(object, getManifestFilePath());
    }
}
