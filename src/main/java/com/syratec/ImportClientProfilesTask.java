/*
 * Upserts each manifest profile by client_id: an existing row is found and overwritten; otherwise
 * an empty row is inserted and then filled by the same update.
 */
package com.syratec;

import com.syratec.model.ClientProfile;
import com.syratec.model.ClientProfiles;

/**
 * Import Client Profiles from manifest
 */
public class ImportClientProfilesTask extends AbstractTask<ClientProfiles> {
    private static final String SELECT_LAST_INSERT_ID_QUERY = "SELECT LAST_INSERT_ID()";
    private static final String INSERT_EMPTY_CLIENT_PROFILE_QUERY = "INSERT INTO oauth_client_profiles() VALUES()";
    private static final String SELECT_CLIENT_PROFILE_ID_QUERY = "SELECT id FROM oauth_client_profiles WHERE client_id = ?";
    private static final String UPDATE_CLIENT_PROFILE_QUERY = "UPDATE oauth_client_profiles SET client_id = ?, name = ?, token_url = ?, authorization_url = ?, metadata_url = ? WHERE id = ?";

    /**
     * Instantiates a new Import client profiles task.
     *
     * @param transactionTemplate the transaction template
     * @param manifestFilePath    the manifest file path
     */
    public ImportClientProfilesTask(TransactionTemplate transactionTemplate, String manifestFilePath) {
        super(transactionTemplate, manifestFilePath);
    }

    private void saveClientProfile(ClientProfile clientProfile) throws Exception {
        Long id = DataAccess.dbQuery(SELECT_CLIENT_PROFILE_ID_QUERY, resultSet -> resultSet.getLong(1),
                clientProfile.getClientId());
        // A missing match or an id of 0 or less triggers the insert; LAST_INSERT_ID then returns
        // the new row's id, which depends on both statements running on the same connection.
        if (id == null || id <= 0) {
            DataAccess.dbUpdate(INSERT_EMPTY_CLIENT_PROFILE_QUERY);
            id = DataAccess.dbQuery(SELECT_LAST_INSERT_ID_QUERY, resultSet -> resultSet.getLong(1));
        }
        // The update also writes client_id, which gives a freshly inserted row its key; profiles
        // absent from the manifest are left untouched.
        DataAccess.dbUpdate(UPDATE_CLIENT_PROFILE_QUERY,
                clientProfile.getClientId(),
                clientProfile.getName(),
                clientProfile.getTokenUrl(),
                clientProfile.getAuthorizationUrl(),
                clientProfile.getMetadataUrl(),
                id);
    }

    @Override
    public ClientProfiles load() throws Exception {
        return Externalization.deserialize(ClientProfiles.class, getManifestFilePath());
    }

    @Override
    public void save(ClientProfiles object) throws Exception {
        // Profiles are saved in manifest order, so a later entry with a duplicate client_id
        // overwrites the values of the earlier one.
        for (ClientProfile clientProfile : object.getProfiles()) {
            saveClientProfile(clientProfile);
        }
    }
}
