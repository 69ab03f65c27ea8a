/*
 * Writes manifest credentials to the database. It resolves every credential's client_id to a
 * profile id, loads the dependencies, and deletes the rows being replaced together with their
 * vault entries. It then stores each secret or key store in the matching tenant vault and inserts
 * a credential row that points to it. An unknown client id or a failed vault write throws and
 * aborts the import.
 */
package com.syratec;

import com.syratec.db.vault.VaultAccess;
import com.syratec.model.AbstractClientAuthentication;
import com.syratec.model.BasicClientAuthentication;
import com.syratec.model.CertificateClientAuthentication;
import com.syratec.model.ClientCredentials;

import java.util.HashMap;
import java.util.Map;

/**
 * Import Client Credentials from manifest
 */
public class ImportClientCredentialsTask extends AbstractTask<ClientCredentials> {
    /**
     * The second parameter is a flag: 1 deletes the profile's rows for every tenant, and 0 deletes
     * only rows whose tenant matches, with null compared as 0. The left join also removes the
     * linked secret_vault row.
     */
    private static final String DELETE_OAUTH_CLIENT_CREDENTIALS_QUERY = "DELETE occ, sv FROM oauth_client_credentials occ LEFT JOIN secret_vault sv ON occ.vault_id = sv.id WHERE occ.client_profile_id = ? AND (? OR IFNULL(occ.tenant_id, 0) = IFNULL(?, 0))";
    private static final String INSERT_CLIENT_CREDENTIALS_QUERY = "INSERT INTO oauth_client_credentials (name, client_profile_id, version, strategy, vault_id, tenant_id) VALUES(?, ?, ?, ?, ?, ?)";
    private static final String SELECT_CLIENT_PROFILE_ID_QUERY = "SELECT id FROM oauth_client_profiles WHERE client_id = ?";

    /**
     * Maps client_id to profile id; the first loop fills it, and the delete and insert steps read
     * it.
     */
    private Map<String, Long> clientProfilesIdMap = new HashMap<>();

    /**
     * Instantiates a new Import client credentials task.
     *
     * @param transactionTemplate the transaction template
     * @param manifestFilePath    the manifest file path
     */
    public ImportClientCredentialsTask(TransactionTemplate transactionTemplate, String manifestFilePath) {
        super(transactionTemplate, manifestFilePath);
    }

    private void importCredentials(ClientCredentials object) throws Exception {
        for (AbstractClientAuthentication clientAuthentication : object.getCredentials()) {
            if (!clientProfilesIdMap.containsKey(clientAuthentication.getClientId())) {
                Long clientProfileId = DataAccess.dbQuery(SELECT_CLIENT_PROFILE_ID_QUERY, resultSet -> resultSet.getLong(1),
                        clientAuthentication.getClientId());
                // A null or non-positive id counts as not found and ends the import before
                // anything is deleted.
                if (clientProfileId != null && clientProfileId > 0) {
                    clientProfilesIdMap.put(clientAuthentication.getClientId(), clientProfileId);
                } else {
                    throw new IllegalArgumentException("Client id not found: " + clientAuthentication.getClientId());
                }
            }
        }
        object.loadDependencies();
        // Example: with replaceAll set and credentials for two client ids, both profiles lose
        // every credential; without it, a credential for tenant 5 removes only that profile's
        // tenant 5 rows.
        if (object.isReplaceAll()) {
            for (Long clientProfileId: clientProfilesIdMap.values()) {
                DataAccess.dbUpdate(DELETE_OAUTH_CLIENT_CREDENTIALS_QUERY,
                        clientProfileId, 1, null);
            }
        } else {
            for (AbstractClientAuthentication clientAuthentication : object.getCredentials()) {
                DataAccess.dbUpdate(DELETE_OAUTH_CLIENT_CREDENTIALS_QUERY,
                        clientProfilesIdMap.get(clientAuthentication.getClientId()), 0, clientAuthentication.getTenantId());
            }
        }
        for (AbstractClientAuthentication clientAuthentication : object.getCredentials()) {
            Long tenantId = clientAuthentication.getTenantId();
            VaultAccess vaultAccess;
            if (tenantId != null) {
                vaultAccess = DataAccess.createVault(tenantId);
            } else {
                vaultAccess = DataAccess.createVault();
            }
            // The master key is ensured in the vault before any secret or key store is added to
            // it.
            vaultAccess.ensureKeyExists(Configuration.getMasterKey());

            Long vaultId = null;
            if (clientAuthentication instanceof BasicClientAuthentication) {
                vaultId = vaultAccess.addNewSecret(((BasicClientAuthentication) clientAuthentication).getPassword());
            } else if (clientAuthentication instanceof CertificateClientAuthentication) {
                vaultId = vaultAccess.addNewKeyStore(((CertificateClientAuthentication) clientAuthentication).getKeyStore());
            }
            // A credential that is neither basic nor certificate leaves vaultId null and fails
            // here, as does a vault call that returns 0 or less.
            if (vaultId!=null && vaultId>0){
                // Each new row gets version 0; the matching older rows were deleted above, so the
                // export query selects this one.
                DataAccess.dbUpdate(INSERT_CLIENT_CREDENTIALS_QUERY,
                        clientAuthentication.getName(),
                        clientProfilesIdMap.get(clientAuthentication.getClientId()),
                        0, clientAuthentication.getStrategy(),
                        vaultId,
                        clientAuthentication.getTenantId());
            } else {
                throw new IllegalArgumentException("Failed to save credentials");
            }
        }
    }

    @Override
    public ClientCredentials load() throws Exception {
        return Externalization.deserialize(ClientCredentials.class, getManifestFilePath());
    }

    @Override
    public void save(ClientCredentials object) throws Exception {
        importCredentials(object);
    }
}
