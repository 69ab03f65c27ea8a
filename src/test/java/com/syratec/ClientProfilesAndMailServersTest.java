/*
 * Tests the client-profile and mail-server commands against a database. Profiles are inserted by
 * SQL and then exported or imported, and mail servers are either imported from a manifest or
 * inserted as rows and exported. Manifests name a protocol's profile by client_id and enums by
 * name, while rows hold the profile id and integer codes, so each test checks one side of that
 * mapping. The last test checks that a bad manifest throws ApplicationException and leaves the
 * mail-server rows as they were.
 */
package com.syratec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClientProfilesAndMailServersTest extends DatabaseTest {

    /**
     * Two servers: corp with tenant 5 and two protocols, one of which has messages listed out of
     * activeFrom order; and other with no tenant and an EXCHANGE protocol on cid-2.
     */
    private static final String MAIL_SERVERS = "{'servers': ["
            + "{'name': 'corp', 'host': 'imap.test', 'tenantId': 5, 'protocols': ["
            + "  {'protocol': 'IMAPS', 'oauthClientProfile': 'cid-1', 'messages': ["
            + "    {'message': 'later', 'messageSeverity': 'WARNING', 'authenticationType': 'OAUTH2',"
            + "     'activeFrom': '2026-03-01T00:00:00Z', 'activeTo': '2026-04-01T00:00:00Z'},"
            + "    {'message': 'earlier', 'messageSeverity': 'INFO', 'authenticationType': 'PASSWORD',"
            + "     'activeFrom': '2026-01-01T10:00:00Z', 'activeTo': '2026-02-01T00:00:00Z'}]},"
            + "  {'protocol': 'SMTP'}]},"
            + "{'name': 'other', 'host': 'smtp.test', 'protocols': [{'protocol': 'EXCHANGE', 'oauthClientProfile': 'cid-2'}]}]}";

    /**
     * One has no metadata URL and Two no authorization URL, so each export row misses a different
     * field.
     */
    private void insertProfiles() throws Exception {
        sql("INSERT INTO oauth_client_profiles(name, client_id, token_url, authorization_url, metadata_url) VALUES"
                + "('One', 'cid-1', 'https://token/1', 'https://auth/1', NULL), ('Two', 'cid-2', 'https://token/2', NULL, 'https://meta/2')");
    }

    /**
     * One row per message, or per protocol with no messages through the LEFT JOIN, with client_id
     * in place of the profile id.
     */
    private List<String> mailServerRows() throws Exception {
        return rows("SELECT s.name, s.host, s.tenant_id, p.protocol_type, cp.client_id, m.message, m.severity, m.authentication_type,"
                + " m.active_from, m.active_to FROM mail_servers s JOIN mail_servers_protocols p ON p.server_id = s.id"
                + " LEFT JOIN oauth_client_profiles cp ON cp.id = p.oauth_client_profile_id"
                + " LEFT JOIN mail_servers_protocols_messages m ON m.mail_servers_protocols_id = p.id ORDER BY s.name, p.protocol_type, m.active_from");
    }

    @Test
    void exportClientProfilesWritesEveryProfile() throws Exception {
        insertProfiles();
        Path manifest = dir.resolve("profiles.json");

        run("--dryRun", "exportClientProfiles", manifest);

        JsonNode profiles = read(manifest).get("profiles");
        assertEquals(2, profiles.size());
        // Null URLs are left out of the JSON, so One's profile has no metadataUrl key.
        assertEquals("{\"name\":\"One\",\"clientId\":\"cid-1\",\"tokenUrl\":\"https://token/1\",\"authorizationUrl\":\"https://auth/1\"}",
                profiles.get(0).toString());
        assertEquals("https://meta/2", profiles.get(1).get("metadataUrl").asText());
    }

    @Test
    void importClientProfilesUpdatesByClientIdAndInsertsTheRest() throws Exception {
        insertProfiles();
        Path manifest = manifest("profiles.json", "{'profiles': [{'name': 'One new', 'clientId': 'cid-1', 'tokenUrl': 'https://token/1b'},"
                + "{'name': 'Three', 'clientId': 'cid-3', 'metadataUrl': 'https://meta/3'}]}");

        run("--commitRun", "importClientProfiles", manifest);

        // cid-1 is updated in place and keeps its id, cid-3 is appended, and Two is untouched;
        // fields absent from the manifest become NULL, so One loses its authorization URL.
        assertEquals(List.of("One new|cid-1|https://token/1b|null|null", "Two|cid-2|https://token/2|null|https://meta/2",
                        "Three|cid-3|null|null|https://meta/3"),
                rows("SELECT name, client_id, token_url, authorization_url, metadata_url FROM oauth_client_profiles ORDER BY id"));
    }

    @Test
    void importMailServersWritesThemAndReplacesTheSameServer() throws Exception {
        insertProfiles();
        Path manifest = manifest("servers.json", MAIL_SERVERS);

        run("--commitRun", "importMailServers", manifest);
        // Imported twice to check that the second run replaces corp and other instead of adding
        // copies.
        run("--commitRun", "importMailServers", manifest);

        assertEquals(List.of("2"), rows("SELECT COUNT(*) FROM mail_servers"));
        // Rows sort by protocol code, SMTP's -1 first; INFO and PASSWORD are 1, WARNING and OAUTH2
        // are 2, and the SMTP protocol has NULL in every profile and message column.
        assertEquals(List.of(
                "corp|imap.test|5|-1|null|null|null|null|null|null",
                "corp|imap.test|5|3|cid-1|earlier|1|1|2026-01-01 10:00:00|2026-02-01 00:00:00",
                "corp|imap.test|5|3|cid-1|later|2|2|2026-03-01 00:00:00|2026-04-01 00:00:00",
                "other|smtp.test|null|8|cid-2|null|null|null|null|null"), mailServerRows());
    }

    @Test
    void exportMailServersWritesProtocolsByClientIdAndMessagesInActiveFromOrder() throws Exception {
        insertProfiles();
        // Fixed ids let the protocol rows below refer to their servers.
        sql("INSERT INTO mail_servers(id, name, host, tenant_id) VALUES (1, 'corp', 'imap.test', 5), (2, 'other', 'smtp.test', NULL)");
        // Corp's protocol holds cid-2's database id here, so the export has to turn it back into
        // the client_id.
        sql("INSERT INTO mail_servers_protocols(id, server_id, protocol_type, oauth_client_profile_id) VALUES"
                + " (1, 1, 3, (SELECT id FROM oauth_client_profiles WHERE client_id = 'cid-2')), (2, 2, -1, NULL)");
        // Inserted latest first, so the export has to sort messages by active_from to put
        // 'earlier' first.
        sql("INSERT INTO mail_servers_protocols_messages(mail_servers_protocols_id, authentication_type, message, active_from, active_to, severity)"
                + " VALUES (1, 2, 'later', '2026-03-01 00:00:00', '2026-04-01 00:00:00', 3), (1, 1, 'earlier', '2026-01-01 10:00:00', '2026-02-01 00:00:00', 1)");
        Path manifest = dir.resolve("servers.json");

        run("--dryRun", "exportMailServers", manifest);

        JsonNode servers = read(manifest).get("servers");
        assertEquals(2, servers.size());
        JsonNode protocol = servers.get(0).get("protocols").get(0);
        assertEquals("IMAPS", protocol.get("protocol").asText());
        assertEquals("cid-2", protocol.get("oauthClientProfile").asText());
        JsonNode messages = protocol.get("messages");
        assertEquals("earlier", messages.get(0).get("message").asText());
        assertEquals("2026-01-01T10:00:00Z", messages.get(0).get("activeFrom").asText());
        assertEquals("PASSWORD", messages.get(0).get("authenticationType").asText());
        // The second message is the later one, whose severity code 3 is exported as ERROR.
        assertEquals("ERROR", messages.get(1).get("messageSeverity").asText());
        assertEquals("SMTP", servers.get(1).get("protocols").get(0).get("protocol").asText());
    }

    @Test
    void importMailServersFailsAndChangesNothingOnUnknownProfileOrMissingHost() throws Exception {
        insertProfiles();
        run("--commitRun", "importMailServers", manifest("servers.json", MAIL_SERVERS));
        List<String> before = mailServerRows();

        // Reuses corp's name and tenant, so without the failure it would replace the imported
        // server.
        Path unknownProfile = manifest("unknown.json", "{'servers': [{'name': 'corp', 'host': 'imap.test', 'tenantId': 5,"
                + " 'protocols': [{'protocol': 'IMAP', 'oauthClientProfile': 'nobody'}]}]}");
        assertThrows(ApplicationException.class, () -> run("--commitRun", "importMailServers", unknownProfile));
        // The first server is valid and new, and the second lacks a host; the failure must keep
        // the first from being stored as well.
        Path missingHost = manifest("nohost.json", "{'servers': [{'name': 'new', 'host': 'new.test'}, {'name': 'corp'}]}");
        assertThrows(ApplicationException.class, () -> run("--commitRun", "importMailServers", missingHost));

        // The rows match the state before both failed imports.
        assertEquals(before, mailServerRows());
    }
}
