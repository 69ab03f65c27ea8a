package com.syratec.db.vault;

import com.syratec.Configuration;
import com.syratec.DataAccess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The secret vault of one tenant (or of no tenant) in the database, on the connection of the
 * running transaction. Each value is a row of secret_vault, encrypted with AES-GCM under the
 * vault's own key; that key is kept in secret_vault_keys, encrypted under the master key.
 */
public class VaultAccess {

    private static final String CIPHER = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Long tenantId;
    private SecretKey vaultKey;

    public VaultAccess(Long tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Makes the vault's key, stored encrypted under the master key, unless it exists.
     */
    public void ensureKeyExists(String masterKey) throws Exception {
        if (loadVaultKey(masterKey) == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            vaultKey = generator.generateKey();
            DataAccess.dbUpdate("INSERT INTO secret_vault_keys(tenant_id, encrypted_key) VALUES(?, ?)",
                    tenantId, encrypt(masterKey(masterKey), vaultKey.getEncoded()));
        }
    }

    /**
     * @return the id of the new secret_vault row
     */
    public Long addNewSecret(String secret) throws Exception {
        return addNewValue(secret.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Stores the key store as PKCS12 bytes with the empty password.
     *
     * @return the id of the new secret_vault row
     */
    public Long addNewKeyStore(KeyStore keyStore) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        keyStore.store(out, new char[0]);
        return addNewValue(out.toByteArray());
    }

    public String getSecret(long id) throws Exception {
        return new String(getValue(id), StandardCharsets.UTF_8);
    }

    public KeyStore getKeyStore(long id) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new ByteArrayInputStream(getValue(id)), new char[0]);
        return keyStore;
    }

    private Long addNewValue(byte[] value) throws Exception {
        DataAccess.dbUpdate("INSERT INTO secret_vault(tenant_id, value) VALUES(?, ?)", tenantId, encrypt(vaultKey(), value));
        return DataAccess.getLastInsertId();
    }

    private byte[] getValue(long id) throws Exception {
        byte[] encrypted = DataAccess.dbQuery("SELECT value FROM secret_vault WHERE id = ? AND tenant_id <=> ?",
                resultSet -> resultSet.getBytes(1), id, tenantId);
        if (encrypted == null) {
            throw new IllegalArgumentException("Secret not found: " + id);
        }
        return decrypt(vaultKey(), encrypted);
    }

    private SecretKey vaultKey() throws Exception {
        if (vaultKey == null && loadVaultKey(Configuration.getMasterKey()) == null) {
            throw new IllegalStateException("Vault has no key, tenant: " + tenantId);
        }
        return vaultKey;
    }

    private SecretKey loadVaultKey(String masterKey) throws Exception {
        byte[] encryptedKey = DataAccess.dbQuery("SELECT encrypted_key FROM secret_vault_keys WHERE tenant_id <=> ?",
                resultSet -> resultSet.getBytes(1), tenantId);
        if (encryptedKey != null) {
            vaultKey = new SecretKeySpec(decrypt(masterKey(masterKey), encryptedKey), "AES");
        }
        return vaultKey;
    }

    /**
     * The AES key that the master key from the settings stands for.
     */
    private static SecretKey masterKey(String masterKey) throws GeneralSecurityException {
        if (masterKey == null || masterKey.isEmpty()) {
            throw new IllegalStateException("No vault master key in the settings");
        }
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(masterKey.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    /**
     * @return the random IV followed by the cipher text
     */
    private static byte[] encrypt(SecretKey key, byte[] value) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
        return ByteBuffer.allocate(IV_LENGTH + cipher.getOutputSize(value.length)).put(iv).put(cipher.doFinal(value)).array();
    }

    private static byte[] decrypt(SecretKey key, byte[] encrypted) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, encrypted, 0, IV_LENGTH));
        return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
    }
}
