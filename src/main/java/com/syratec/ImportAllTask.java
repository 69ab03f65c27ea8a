package com.syratec;

import com.syratec.model.Root;

/**
 * Import from manifest all available resources
 */
public class ImportAllTask extends AbstractTask<Root> {
    /**
     * Instantiates a new Import all task.
     *
     * @param transactionTemplate the transaction template
     * @param manifestFilePath    the manifest file path
     */
    public ImportAllTask(TransactionTemplate transactionTemplate, String manifestFilePath) {
        super(transactionTemplate, manifestFilePath);
    }

    @Override
    public Root load() throws Exception {
        Root object = Externalization.deserialize(Root.class, getManifestFilePath());
        // Credential dependencies are loaded right after reading the manifest, before any database
        // write.
        object.getClientCredentials().loadDependencies();
        return object;
    }

    @Override
    public void save(Root object) throws Exception {
        NoOpTransactionTemplate noOpTransactionTemplate = new NoOpTransactionTemplate();
        // Profiles go first because the credential and mail server imports look up profile ids by
        // client_id.
        new ImportClientProfilesTask(noOpTransactionTemplate, null).save(object.getClientProfiles());
        new ImportClientCredentialsTask(noOpTransactionTemplate, null).save(object.getClientCredentials());
        new ImportMailServersTask(noOpTransactionTemplate, null).save(object.getMailServers());
    }
}
