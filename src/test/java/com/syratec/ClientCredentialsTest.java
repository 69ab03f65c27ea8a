/*
 * Exercises the client-credential commands end to end against a database. Each test seeds two
 * profiles, imports a manifest of basic and certificate credentials with --commitRun, and then
 * checks the credential rows, the vault rows, or the files that an export writes. Manifests are
 * built as single-quoted JSON strings by small helpers, and a PKCS12 file from the test resources
 * serves as the key store of the certificate credentials. Exported key stores are compared with
 * that file by the certificate and the encoded key under alias 'client'.
 */
package com.syratec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClientCredentialsTest extends DatabaseTest {

    /**
     * Lists credentials as name, client_id, strategy and tenant_id, ordered by name and joined to
     * the profile so client ids rather than database ids are compared.
     */
    private static final String SELECT_CREDENTIALS = "SELECT occ.name, ocp.client_id, occ.strategy, occ.tenant_id"
            + " FROM oauth_client_credentials occ JOIN oauth_client_profiles ocp ON ocp.id = occ.client_profile_id ORDER BY occ.name";

    private String keyStoreFile;

    @BeforeEach
    void insertProfiles() throws Exception {
        // Both profiles must exist before any import, because credentials name them by client_id
        // and an unknown one fails the import.
        sql("INSERT INTO oauth_client_profiles(name, client_id) VALUES ('One', 'cid-1'), ('Two', 'cid-2')");
        // Made absolute so the path written into manifests does not depend on the working
        // directory.
        keyStoreFile = Path.of("src/test/resources/client.p12").toAbsolutePath().toString();
    }

    private Path credentials(String name, boolean replaceAll, String... credentials) throws Exception {
        // replaceAll goes in as a JSON boolean, and each credential string is spliced into the
        // array as it stands.
        return manifest(name, "{'replaceAll': " + replaceAll + ", 'credentials': [" + String.join(",", credentials) + "]}");
    }

    /**
     * tenantId is concatenated directly, so a null tenant becomes JSON null rather than the string
     * 'null'.
     */
    private static String basic(String name, String clientId, Long tenantId, String password) {
        return "{'name': '" + name + "', 'strategy': 'BASIC', 'clientId': '" + clientId + "', 'tenantId': " + tenantId
                + ", 'password': '" + password + "'}";
    }

    private String certificate(String name, String clientId, Long tenantId) {
        return "{'name': '" + name + "', 'strategy': 'MS_AZURE_CERTIFICATE', 'clientId': '" + clientId + "', 'tenantId': " + tenantId
                + ", 'keystoreFile': '" + keyStoreFile + "'}";
    }

    /**
     * Seeds four credentials, one for each pairing of strategy with tenant 7 or no tenant, split
     * so each profile has one tenantless and one tenant-7 credential.
     */
    private void importSample() throws Exception {
        run("--commitRun", "importClientCredentials", credentials("credentials.json", false,
                basic("basic", "cid-1", null, "s3cret-password"), basic("basic-7", "cid-2", 7L, "other-password"),
                certificate("cert-7", "cid-1", 7L), certificate("cert", "cid-2", null)));
    }

    private static KeyStore load(String file) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            keyStore.load(in, new char[0]);
        }
        return keyStore;
    }

    private void assertSameKeyStore(String expected, String actual) throws Exception {
        KeyStore expectedStore = load(expected);
        KeyStore actualStore = load(actual);
        // The key store is read under alias 'client' with the empty password, which is the
        // password VaultAccess uses when it stores a key store.
        assertEquals(expectedStore.getCertificate("client"), actualStore.getCertificate("client"));
        // Comparing the encoded key bytes checks that the private key survived the round trip
        // through the vault.
        assertArrayEquals(expectedStore.getKey("client", new char[0]).getEncoded(), actualStore.getKey("client", new char[0]).getEncoded());
    }

    @Test
    void importClientCredentialsStoresEachUnderItsProfileAndTenantEncrypted() throws Exception {
        importSample();

        // Sorted by name, so 'cert' comes before 'cert-7'; a null tenant shows as the text null.
        assertEquals(List.of("basic|cid-1|BASIC|null", "basic-7|cid-2|BASIC|7", "cert|cid-2|MS_AZURE_CERTIFICATE|null",
                "cert-7|cid-1|MS_AZURE_CERTIFICATE|7"), rows(SELECT_CREDENTIALS));
        // Every credential is joined to a vault row, four in all.
        assertEquals(List.of("4"), rows("SELECT COUNT(*) FROM secret_vault sv JOIN oauth_client_credentials occ ON occ.vault_id = sv.id"));
        // The vault holds cipher text, so the plain password must appear in no stored value.
        assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM secret_vault WHERE INSTR(value, 's3cret-password') > 0"));
    }

    @Test
    void exportClientCredentialsWritesSecretsAndKeyStoresBesideTheManifest() throws Exception {
        importSample();
        Path manifest = dir.resolve("out.json");

        // Export runs with --dryRun yet still writes the manifest and the key store files.
        run("--dryRun", "exportClientCredentials", manifest);

        JsonNode exported = read(manifest).get("credentials");
        assertEquals(4, exported.size());
        for (JsonNode credential : exported) {
            String name = credential.get("name").asText();
            if (name.equals("basic")) {
                // A basic credential's password is written into the manifest in plain text.
                assertEquals("s3cret-password", credential.get("password").asText());
            } else if (name.equals("cert-7")) {
                // Key store files are named after the manifest file, then the credential name and
                // tenant, as in out.json_cert-7_7.p12.
                assertEquals(dir.resolve("out.json_cert-7_7.p12").toString(), credential.get("keystoreFile").asText());
            }
        }
        assertSameKeyStore(keyStoreFile, dir.resolve("out.json_cert-7_7.p12").toString());
        // A credential with no tenant drops the tenant part of the file name.
        assertSameKeyStore(keyStoreFile, dir.resolve("out.json_cert.p12").toString());
    }

    @Test
    void importReplacesTheSameProfileAndTenantOrWithReplaceAllEveryTenantOfItsProfiles() throws Exception {
        importSample();

        // Same profile cid-1 and tenant 7 as cert-7, so with replaceAll false only that credential
        // gives way to new-7.
        run("--commitRun", "importClientCredentials", credentials("same.json", false, basic("new-7", "cid-1", 7L, "p")));
        assertEquals(List.of("basic|cid-1|BASIC|null", "basic-7|cid-2|BASIC|7", "cert|cid-2|MS_AZURE_CERTIFICATE|null",
                "new-7|cid-1|BASIC|7"), rows(SELECT_CREDENTIALS));

        // With replaceAll true every credential of profile cid-1, whatever its tenant, is
        // replaced, while cid-2's two stay, leaving three.
        run("--commitRun", "importClientCredentials", credentials("all.json", true, basic("only", "cid-1", 3L, "p")));
        assertEquals(List.of("basic-7|cid-2|BASIC|7", "cert|cid-2|MS_AZURE_CERTIFICATE|null", "only|cid-1|BASIC|3"), rows(SELECT_CREDENTIALS));
        // Vault rows of replaced credentials go too: three credentials, three vault rows.
        assertEquals(List.of("3"), rows("SELECT COUNT(*) FROM secret_vault"));
    }

    @Test
    void unknownClientIdFailsBeforeAnythingIsDeleted() throws Exception {
        importSample();
        List<String> before = rows(SELECT_CREDENTIALS);

        // The second credential names an unknown client id, while replaceAll true would otherwise
        // remove all of cid-1's credentials.
        Path manifest = credentials("unknown.json", true, basic("x", "cid-1", null, "p"), basic("y", "nobody", null, "p"));
        assertThrows(ApplicationException.class, () -> run("--commitRun", "importClientCredentials", manifest));

        // Credentials and vault count match the state before the failed import.
        assertEquals(before, rows(SELECT_CREDENTIALS));
        assertEquals(List.of("4"), rows("SELECT COUNT(*) FROM secret_vault"));
    }

    @Test
    void exportAllThenImportAllIntoAnEmptiedDatabaseGivesTheSameContent() throws Exception {
        importSample();
        // A mail server that refers to cid-2 makes the full export hold servers as well as
        // credentials.
        run("--commitRun", "importMailServers", manifest("servers.json", "{'servers': [{'name': 'corp', 'host': 'imap.test',"
                + " 'protocols': [{'protocol': 'IMAP', 'oauthClientProfile': 'cid-2'}]}]}"));
        Path first = Files.createDirectory(dir.resolve("first")).resolve("all.json");
        // Each export gets its own directory so the second export's key store files do not
        // overwrite the first's.
        run("--dryRun", "exportAll", first);
        emptyDatabase();

        // importAll reads the key store files beside the first manifest in its directory.
        run("--commitRun", "importAll", first);

        Path second = Files.createDirectory(dir.resolve("second")).resolve("all.json");
        run("--dryRun", "exportAll", second);
        // Database ids change on re-import, so pretty-printed "id" lines are stripped and the
        // directory names in key store paths are made equal before comparing.
        String ids = "\\s*\"id\" : \\d+,\n";
        assertEquals(Files.readString(first).replaceAll(ids, "").replace("/first/", "/"),
                Files.readString(second).replaceAll(ids, "").replace("/second/", "/"));
        // Guards against the two exports matching only because both are empty.
        assertFalse(read(second).get("clientCredentials").get("credentials").isEmpty());
        assertSameKeyStore(keyStoreFile, second.resolveSibling("all.json_cert-7_7.p12").toString());
    }
}
