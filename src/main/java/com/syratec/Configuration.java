/*
 * Holds the run's settings in static state: initialize reads a properties file and the dry-run
 * flag, and the getters give them back to DataSourceFactory, VaultAccess and logSettings. Until
 * initialize succeeds the properties are empty, so every key reads as null.
 */
package com.syratec;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings of the run, read from the properties file given on the command line.
 */
public class Configuration {

    private static final Logger LOGGER = LoggerFactory.getLogger(Configuration.class);

    static final String DATABASE_URL = "database.url";
    static final String DATABASE_USER = "database.user";
    static final String DATABASE_PASSWORD = "database.password";
    static final String VAULT_MASTER_KEY = "vault.masterKey";

    /**
     * Replaced whole by initialize and not changed in place afterwards.
     */
    private static Properties properties = new Properties();
    /**
     * isDryRun reports true until initialize sets the flag, so the default is the run that commits
     * nothing.
     */
    private static boolean dryRun = true;

    public static void initialize(String propertiesFilePath, boolean dryRun) throws IOException {
        // Loading into a new object first means a file that cannot be opened or read throws before
        // the earlier settings and flag are touched.
        Properties loaded = new Properties();
        try (InputStream in = new FileInputStream(propertiesFilePath)) {
            loaded.load(in);
        }
        properties = loaded;
        Configuration.dryRun = dryRun;
    }

    public static boolean isDryRun() {
        return dryRun;
    }

    public static String getMasterKey() {
        return properties.getProperty(VAULT_MASTER_KEY);
    }

    static String get(String key) {
        return properties.getProperty(key);
    }

    /**
     * Logs the settings, leaving out the password and the master key.
     */
    public static void logSettings() {
        LOGGER.info("Settings: {}={}, {}={}, dry run={}", DATABASE_URL, get(DATABASE_URL), DATABASE_USER, get(DATABASE_USER), dryRun);
    }
}
