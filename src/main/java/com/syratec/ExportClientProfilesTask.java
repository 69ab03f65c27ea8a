/*
 * Reads every row of oauth_client_profiles into a ClientProfiles, one ClientProfile per row, and
 * serializes that object to the manifest path on save.
 */
package com.syratec;

import com.syratec.model.ClientProfile;
import com.syratec.model.ClientProfiles;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Export Client Profiles to manifest
 */
public class ExportClientProfilesTask extends AbstractTask<ClientProfiles> {

    /**
     * Instantiates a new Export client profiles task.
     *
     * @param transactionTemplate the transaction template
     * @param manifestFilePath    the manifest file path
     */
    public ExportClientProfilesTask(TransactionTemplate transactionTemplate, String manifestFilePath) {
        super(transactionTemplate, manifestFilePath);
    }

    /**
     * Builds a profile from the current row's name, client id and three URL columns; the numeric
     * id is not carried into the manifest, and import finds the profile again by client_id.
     */
    private ClientProfile mapToClientProfile(ResultSet  resultSet) throws SQLException {
        return new ClientProfile(resultSet.getString("name"), resultSet.getString("client_id"), resultSet.getString("token_url"),
                resultSet.getString("authorization_url"), resultSet.getString("metadata_url"));
    }

    @Override
    public ClientProfiles load() throws Exception {
        ClientProfiles clientProfiles = new ClientProfiles();
        DataAccess.dbQueryForList("SELECT id, name, client_id, token_url, authorization_url, metadata_url FROM oauth_client_profiles",
                this::mapToClientProfile).forEach(clientProfiles::addClientProfile);
        return clientProfiles;
    }

    @Override
    public void save(ClientProfiles object) throws Exception {
        Externalization.serialize(object, getManifestFilePath());
    }
}
