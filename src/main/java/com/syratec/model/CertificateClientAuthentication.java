/*
 * Client authentication backed by a PKCS12 keystore: the file path is serialised, while the loaded
 * KeyStore is excluded from JSON. loadDependencies reads and checks the keystore from the path,
 * and save writes the held keystore to a new file and repoints the path at it, so save needs a
 * keystore set beforehand.
 */
package com.syratec.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.Collections;

public class CertificateClientAuthentication extends AbstractClientAuthentication {
    private String keystoreFile;
    @JsonIgnore
    private KeyStore keyStore;

    public String getKeystoreFile() {
        return keystoreFile;
    }

    public void setKeystoreFile(String keystoreFile) {
        this.keystoreFile = keystoreFile;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    /**
     * Builds prefix_name[_tenant].p12, e.g. cfg, app and t1 give cfg_app_t1.p12, and without a
     * tenant cfg_app.p12.
     */
    private String buildFileName(String directory) {
        StringBuilder keystoreFileNameBuilder = new StringBuilder();
        keystoreFileNameBuilder.append(directory);
        keystoreFileNameBuilder.append('_');
        keystoreFileNameBuilder.append(getName());
        if (getTenantId() != null) {
            keystoreFileNameBuilder.append('_');
            keystoreFileNameBuilder.append(getTenantId());
        }
        keystoreFileNameBuilder.append(".p12");

        return keystoreFileNameBuilder.toString();
    }

    @Override
    public void loadDependencies() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream fis = new FileInputStream(getKeystoreFile())) {
            keyStore.load(fis, new char[0]);
        }

        // Every alias must carry both a certificate and a key; any gap aborts before the field is
        // replaced.
        for (String alias : Collections.list(keyStore.aliases())) {
            if (keyStore.getCertificate(alias) == null) {
                throw new NullPointerException("Failed to load certificate");
            }
            if (keyStore.getKey(alias, new char[0]) == null) {
                throw new NullPointerException("Failed to load key");
            }
        }

        setKeyStore(keyStore);
    }

    @Override
    public void save(File directory, String cfgDirectory) throws Exception {
        // Canonical form makes the stored path absolute.
        File keystoreFile = new File(directory, buildFileName(cfgDirectory)).getCanonicalFile();

        // Existing files are never overwritten, so two entries with the same name and tenant
        // collide.
        if (keystoreFile.exists()) {
            throw new IllegalArgumentException("Keystore already exists: " + keystoreFile);
        }

        try (FileOutputStream fileOutputStream = new FileOutputStream(keystoreFile)) {
            this.keyStore.store(fileOutputStream, new char[0]);
        }
        // Later serialisation then refers to the newly written file.
        setKeystoreFile(keystoreFile.toString());
    }
}
