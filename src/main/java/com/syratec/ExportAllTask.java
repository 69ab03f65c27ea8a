/*
 * Builds one manifest Root by calling the load methods of the three export tasks inside the
 * caller's transaction, then writes the credential dependencies and the Root to the manifest path.
 */
package com.syratec;

import com.syratec.model.ClientCredentials;
import com.syratec.model.ClientProfiles;
import com.syratec.model.MailServers;
import com.syratec.model.Root;

/**
 * Export to manifest all supported elements
 */
public class ExportAllTask extends AbstractTask<Root> {

    /**
     * Instantiates a new Export all task.
     *
     * @param transactionTemplate the transaction template
     * @param manifestFilePath    the manifest file path
     */
    public ExportAllTask(TransactionTemplate transactionTemplate, String manifestFilePath) {
        super(transactionTemplate, manifestFilePath);
    }

    @Override
    public Root load() throws Exception {
        Root root = new Root();
        // The sub-tasks get a NoOpTransactionTemplate and a null path because only their load is
        // called here, never execute or save, so neither is used.
        NoOpTransactionTemplate noOpTransactionTemplate = new NoOpTransactionTemplate();
        ClientProfiles clientProfiles = new ExportClientProfilesTask(noOpTransactionTemplate,null).load();
        ClientCredentials clientCredentials = new ExportClientCredentialsTask(noOpTransactionTemplate,null).load();
        MailServers mailServers = new ExportMailServersTask(noOpTransactionTemplate,null).load();
        root.setClientCredentials(clientCredentials);
        root.setClientProfiles(clientProfiles);
        root.setMailServers(mailServers);
        return root;
    }

    @Override
    public void save(Root object) throws Exception {
        // Credential dependencies are saved against the manifest path before the Root itself is
        // serialized there.
        object.getClientCredentials().saveDependencies(getManifestFilePath());
        Externalization.serialize(object,getManifestFilePath());
    }
}
