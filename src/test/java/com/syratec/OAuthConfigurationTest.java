/*
 * Checks that a dry run of importClientProfiles leaves oauth_client_profiles empty, and that a
 * commit run of the same manifest stores its one client id.
 */
package com.syratec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class OAuthConfigurationTest extends DatabaseTest {

    @Test
    void dryRunRollsBackAndCommitRunKeepsTheImport() throws Exception {
        Path manifest = manifest("profiles.json", "{'profiles': [{'name': 'A', 'clientId': 'a'}]}");

        run("--dryRun", "importClientProfiles", manifest);
        assertEquals(List.of(), rows("SELECT client_id FROM oauth_client_profiles"));

        // The same manifest file is reused, so any difference comes only from the run type.
        run("--commitRun", "importClientProfiles", manifest);
        assertEquals(List.of("a"), rows("SELECT client_id FROM oauth_client_profiles"));
    }
}
