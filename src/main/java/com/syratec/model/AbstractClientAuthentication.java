package com.syratec.model;

import java.io.File;

/**
 * A client credential of a profile (named by its client_id), for one tenant or none.
 */
public abstract class AbstractClientAuthentication {
    private String name;
    private String strategy;
    private Long tenantId;
    private String clientId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Loads what the manifest only names; nothing for a credential that it holds whole.
     */
    public void loadDependencies() throws Exception {
    }

    /**
     * Saves what the manifest only names into directory, file names starting with cfgDirectory;
     * nothing for a credential that the manifest holds whole.
     */
    public void save(File directory, String cfgDirectory) throws Exception {
    }

    /**
     * Saves beside the manifest, its file name first: "out/all.json" gives "out/all.json_...".
     */
    public void saveDependencies(String manifestFilePath) throws Exception {
        File manifestFile = new File(manifestFilePath).getAbsoluteFile();
        save(manifestFile.getParentFile(), manifestFile.getName());
    }
}
