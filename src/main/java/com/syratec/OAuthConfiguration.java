/*
 * Command-line entry point that checks four arguments, initialises the global Configuration in
 * dry-run or commit mode, creates the ODBC data source and proves it answers a query, then runs
 * the chosen task. The task gets a BasicTransactionTemplate built on getDBAccess, so its
 * connections come from the data source set by initialize; initialize must therefore run before
 * any getDBAccess call.
 */
package com.syratec;

import com.re.common.ODBCAccess;
import com.re.common.ODBCDataSource;

import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OAuthConfiguration {

    private static final Logger LOGGER = LoggerFactory.getLogger(OAuthConfiguration.class);

    static final String DRY_RUN_TYPE = "--dryRun";
    static final String COMMIT_RUN_TYPE = "--commitRun";

    private ODBCDataSource dataSource;

    private void initialize() throws Exception {
        dataSource = DataSourceFactory.create();

        ODBCAccess access = getDBAccess();
        try {
            // SELECT 1 must yield a row; first() returns false on an empty result, which aborts
            // start-up.
            try (ResultSet resultSet = access.Select("SELECT 1")) {
                if (!resultSet.first()) {
                    throw new IllegalStateException("Cannot select data");
                }
            }
        } finally {
            // The probe connection is closed whether the check passed or threw.
            access.Disconnect();
        }
    }

    /**
     * Returns a connected access that the caller must disconnect; a failed connect is disconnected
     * here before throwing.
     */
    public ODBCAccess getDBAccess() {
        ODBCAccess access = new ODBCAccess();
        if (!access.ConnectToDataSource(dataSource)) {
            access.Disconnect();
            throw new IllegalStateException("Cannot connect to DB");
        }

        return access;
    }

    private static boolean isValidRunTypeArgument(String runType) {
        return DRY_RUN_TYPE.equals(runType) || COMMIT_RUN_TYPE.equals(runType);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            usage();
            return;
        }

        String propertiesFileName = args[0];
        String manifestFileName = args[1];

        String runType = args[2];
        Tasks task = Tasks.getTaskByName(args[3]);
        if (!isValidRunTypeArgument(runType) || task == null) {
            usage();
            return;
        }

        // Dry run is on unless the argument is exactly --commitRun; after validation that means
        // --dryRun.
        Configuration.initialize(propertiesFileName, !COMMIT_RUN_TYPE.equals(runType));
        if (Configuration.isDryRun()) {
            LOGGER.warn("***** Executing in dry run mode - changes will NOT be persisted *****");
        } else {
            LOGGER.info("+++++ Executing in commit run mode +++++");
        }
        Configuration.logSettings();

        OAuthConfiguration conf = new OAuthConfiguration();
        conf.initialize();

        // create the transaction template
        TransactionTemplate transactionTemplate = new BasicTransactionTemplate(conf::getDBAccess);
        task.createTaskInstance(transactionTemplate, manifestFileName).execute();
    }

    private static void usage() {
        // Lists tasks by their short names, e.g. exportClientProfiles | importClientProfiles | ...
        String taskList = Arrays.asList(Tasks.values()).stream().map(Tasks::toString).collect(Collectors.joining(" | "));
        System.err.println(MessageFormat.format("Usage: java -jar SoCoOAuthConfiguration.jar <propertiesFilePath> <manifestFilePath> ({0} | {1}) ({2})", DRY_RUN_TYPE, COMMIT_RUN_TYPE, taskList));
    }
}
