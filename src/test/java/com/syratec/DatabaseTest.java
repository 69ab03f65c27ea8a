/*
 * Sets up each test against a database named like the sample one but with "_test" appended to its
 * URL. Before every test it loads src/main/config/sample.properties, rewrites the URL, saves the
 * result as test.properties in a fresh temporary directory and deletes every row from the listed
 * tables. Tests then write manifest files into that directory, pass the settings path, manifest
 * path, run type and task to OAuthConfiguration.main through run, and check the outcome with rows
 * or change data with sql. Each helper call opens and closes its own connection.
 */
package com.syratec;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the program through OAuthConfiguration.main against the test database that
 * scripts/start-database.sh creates, emptied before each test.
 */
abstract class DatabaseTest {

    /**
     * Rows are deleted from these tables in exactly this order on every test.
     */
    private static final String[] TABLES = {"mail_servers_protocols_messages", "mail_servers_protocols", "mail_servers",
            "oauth_client_credentials", "secret_vault", "secret_vault_keys", "oauth_client_profiles"};

    @TempDir
    Path dir;
    private Path settings;
    private Properties properties;

    @BeforeEach
    void emptyDatabase() throws Exception {
        properties = new Properties();
        try (InputStream in = new FileInputStream("src/main/config/sample.properties")) {
            properties.load(in);
        }
        // A URL ending in "/mail" becomes "/mail_test", so both main and the helpers below reach
        // the test database, never the sample one.
        properties.setProperty("database.url", properties.getProperty("database.url") + "_test");
        settings = dir.resolve("test.properties");
        // The program receives only this file's path, so the rewritten properties must be stored
        // here before run is called.
        try (var out = Files.newOutputStream(settings)) {
            properties.store(out, null);
        }
        for (String table : TABLES) {
            sql("DELETE FROM " + table);
        }
    }

    void run(String runType, String task, Path manifest) throws Exception {
        OAuthConfiguration.main(new String[] {settings.toString(), manifest.toString(), runType, task});
    }

    Path manifest(String name, String json) throws Exception {
        // Single quotes become double quotes so JSON can be written inside Java strings without
        // escapes; an apostrophe meant as data is converted too.
        return Files.writeString(dir.resolve(name), json.replace('\'', '"'));
    }

    static JsonNode read(Path manifest) throws Exception {
        return new ObjectMapper().readTree(manifest.toFile());
    }

    /**
     * Depends on emptyDatabase having already replaced properties with the rewritten URL.
     */
    private Connection connect() throws Exception {
        return DriverManager.getConnection(properties.getProperty("database.url"), properties.getProperty("database.user"),
                properties.getProperty("database.password"));
    }

    void sql(String update) throws Exception {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.executeUpdate(update);
        }
    }

    /**
     * @return each row's columns joined by '|'
     */
    List<String> rows(String query) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection connection = connect(); Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(query)) {
            while (resultSet.next()) {
                List<String> columns = new ArrayList<>();
                // JDBC columns are numbered from 1; a SQL NULL gives a null string, which
                // String.join writes as "null", so the row (a, NULL) reads "a|null".
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    columns.add(resultSet.getString(i));
                }
                rows.add(String.join("|", columns));
            }
        }
        return rows;
    }
}
