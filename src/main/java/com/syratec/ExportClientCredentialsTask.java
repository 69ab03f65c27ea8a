/*
 * Reads the newest credential row for each client profile and tenant, fetches each credential's
 * secret or key store from that tenant's vault, and collects the results into a ClientCredentials.
 * save writes the dependencies and then the object to the manifest path.
 */
package com.syratec;

import com.syratec.db.vault.VaultAccess;
import com.syratec.model.AbstractClientAuthentication;
import com.syratec.model.BasicClientAuthentication;
import com.syratec.model.CertificateClientAuthentication;
import com.syratec.model.ClientCredentials;

import java.sql.ResultSet;

/**
 * Export Client Credentials to manifest
 */
public class ExportClientCredentialsTask extends AbstractTask<ClientCredentials> {
    /**
     * The self left join keeps only rows that have no higher version for the same profile and
     * tenant, with a null tenant compared as 0. Each pair therefore yields its latest version. A
     * null tenant is returned as -1 so the mapper can tell it apart from a real tenant.
     */
    private static final String SELECT_CREDENTIALS_QUERY = "SELECT occ1.name, ocp.client_id, occ1.strategy, occ1.vault_id, IFNULL(occ1.tenant_id, -1) as `tenant_id` FROM     oauth_client_credentials occ1 LEFT JOIN oauth_client_credentials occ2     ON occ1.client_profile_id = occ2.client_profile_id AND IFNULL(occ1.tenant_id, 0) = IFNULL(occ2.tenant_id, 0) AND occ1.version < occ2.version     JOIN oauth_client_profiles ocp ON occ1.client_profile_id = ocp.id     WHERE occ2.id IS NULL";

    /**
     * Instantiates a new Export client credentials task.
     *
     * @param transactionTemplate the transaction template
     * @param manifestFilePath    the manifest file path
     */
    public ExportClientCredentialsTask(TransactionTemplate transactionTemplate, String manifestFilePath) {
        super(transactionTemplate, manifestFilePath);
    }

    private AbstractClientAuthentication mapToClientCredentials(ResultSet resultSet) throws Exception {
        long vaultId = resultSet.getLong("vault_id");
        // Example: a row with a null tenant arrives as -1 and becomes null here, so the vault from
        // createVault() with no tenant is used; tenant 7 stays 7 and opens that tenant's vault.
        Long tenantId = resultSet.getLong("tenant_id");
        if (tenantId < 0) {
            tenantId = null;
        }
        VaultAccess vaultAccess;
        if (tenantId != null) {
            vaultAccess = DataAccess.createVault(tenantId);
        } else {
            vaultAccess = DataAccess.createVault();
        }
        String strategy = resultSet.getString("strategy");
        // Only the certificate and basic strategies map to a model; any other strategy stops the
        // export with an IllegalArgumentException.
        AuthenticationStrategy strategyInstance = AuthenticationStrategy.fromString(strategy);
        AbstractClientAuthentication abstractClientAuthentication;
        if (strategyInstance == AuthenticationStrategy.MS_AZURE_CERTIFICATE) {
            CertificateClientAuthentication certificateClientAuthentication = new CertificateClientAuthentication();
            certificateClientAuthentication.setKeyStore(vaultAccess.getKeyStore(vaultId));
            abstractClientAuthentication = certificateClientAuthentication;
        } else if (strategyInstance == AuthenticationStrategy.BASIC) {
            BasicClientAuthentication basicClientAuthentication = new BasicClientAuthentication();
            basicClientAuthentication.setPassword(vaultAccess.getSecret(vaultId));
            abstractClientAuthentication = basicClientAuthentication;
        } else {
            throw new IllegalArgumentException("Unsupported strategy: " + strategy);
        }
        abstractClientAuthentication.setName(resultSet.getString("name"));
        abstractClientAuthentication.setStrategy(strategy);
        abstractClientAuthentication.setTenantId(tenantId);
        // client_id comes from the joined profile row, and the import side uses it to find the
        // profile again.
        abstractClientAuthentication.setClientId(resultSet.getString("client_id"));
        return abstractClientAuthentication;
    }


    @Override
    public ClientCredentials load() throws Exception {
        ClientCredentials clientCredentials = new ClientCredentials();
        DataAccess.dbQueryForList(SELECT_CREDENTIALS_QUERY,
                this::mapToClientCredentials).forEach(clientCredentials::addCredentials);
        return clientCredentials;
    }

    @Override
    public void save(ClientCredentials object) throws Exception {
        object.saveDependencies(getManifestFilePath());
        Externalization.serialize(object, getManifestFilePath());
    }
}
