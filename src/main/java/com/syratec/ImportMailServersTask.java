/*
 * Imports mail servers from a manifest. save first caches each profile's client_id with its id.
 * For each server it then deletes any row with the same name, host and tenant and inserts the
 * server fresh, followed by its protocols and each protocol's messages, linking children through
 * the last inserted id.
 */
package com.syratec;

import com.syratec.model.MailServer;
import com.syratec.model.MailServerProtocol;
import com.syratec.model.MailServerProtocolMessage;
import com.syratec.model.MailServers;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Import Mail Server from manifest
 */
public class ImportMailServersTask extends AbstractTask<MailServers> {

    /**
     * Filled at the start of save and read by saveProtocol to turn a profile's client_id back into
     * its id.
     */
    private Map<String, Long> clientProfilesMap = new HashMap<>();

    /**
     * Instantiates a new Import mail servers task.
     *
     * @param transactionTemplate the transaction template
     * @param manifestFilePath    the manifest file path
     */
    public ImportMailServersTask(TransactionTemplate transactionTemplate, String manifestFilePath) {
        super(transactionTemplate, manifestFilePath);
    }

    private void saveProtocolMessage(Long protocolId, MailServerProtocolMessage protocolMessage) throws Exception {
        // Instants are written as epoch seconds, and FROM_UNIXTIME turns them back into datetimes,
        // matching the UNIX_TIMESTAMP used on export.
        DataAccess.dbUpdate("INSERT INTO mail_servers_protocols_messages(mail_servers_protocols_id, authentication_type, message, active_from, active_to, severity) VALUES(?, ?, ?, FROM_UNIXTIME(?), FROM_UNIXTIME(?), ?)",
                protocolId, protocolMessage.getAuthenticationType().getTypeCode(), protocolMessage.getMessage(), protocolMessage.getActiveFrom().getEpochSecond(), protocolMessage.getActiveTo().getEpochSecond(), protocolMessage.getMessageSeverity().getTypeCode());
    }

    private void saveProtocol(Long mailServerId, MailServerProtocol protocol) throws Exception {
        Long clientProfileId = null;
        String oauthClientProfile = protocol.getOauthClientProfile();
        // A null or empty profile name means no OAuth profile and stores a null id; a name missing
        // from the cache aborts the import.
        if (oauthClientProfile != null && !oauthClientProfile.isEmpty()) {
            clientProfileId = clientProfilesMap.get(oauthClientProfile);
            if (clientProfileId == null) {
                throw new IllegalArgumentException("Client profiles not found: " + oauthClientProfile);
            }
        }
        DataAccess.dbUpdate("INSERT INTO mail_servers_protocols(server_id, protocol_type, oauth_client_profile_id) VALUES(?, ?, ?)",
                mailServerId, protocol.getProtocol().getTypeCode(), clientProfileId);
        // The id must be read right after the insert, before the message inserts change the last
        // insert id.
        Long protocolId = DataAccess.getLastInsertId();
        for (MailServerProtocolMessage protocolMessage : protocol.getMessages()) {
            saveProtocolMessage(protocolId, protocolMessage);
        }
    }

    private void saveMailServer(MailServer mailServer) throws Exception {
        DataAccess.dbUpdate("INSERT INTO mail_servers(name, host, tenant_id) VALUES(?, ?, ?)", mailServer.getName(), mailServer.getHost(), mailServer.getTenantId());
        Long mailServerId = DataAccess.getLastInsertId();
        for (MailServerProtocol protocol : mailServer.getProtocols()) {
            saveProtocol(mailServerId, protocol);
        }
    }

    @Override
    public MailServers load() throws Exception {
        return Externalization.deserialize(MailServers.class, getManifestFilePath());
    }

    @Override
    public void save(MailServers object) throws Exception {
        // The mapper returns null and only fills the cache.
        DataAccess.dbQueryForList("SELECT id, client_id FROM oauth_client_profiles",
                resultSet -> {
                    String clientId = resultSet.getString("client_id");
                    Long id = DataAccess.getObjectOrNull(resultSet, "id", Long.class);
                    clientProfilesMap.put(clientId, id);
                    return null;
                });
        for (MailServer mailServer : object.getServers()) {
            // Name and host are checked before anything is deleted, because they form the match
            // key.
            if (mailServer.getName() == null) {
                throw new NullPointerException("Mail server must have name");
            }
            if (mailServer.getHost() == null) {
                throw new NullPointerException("Mail server must have host");
            }
            // Example: a server with no tenant sends -1, which matches stored rows whose tenant is
            // null; tenant 3 matches only tenant 3.
            DataAccess.dbUpdate("DELETE FROM mail_servers WHERE name = ? AND host = ? AND COALESCE(tenant_id, -1) = ?", mailServer.getName(), mailServer.getHost(),
                    Optional.ofNullable(mailServer.getTenantId()).orElse(-1L));
            saveMailServer(mailServer);
        }
    }
}
