/*
 * Maps the short task names accepted on the command line to factories that build the matching
 * task. Each constant pairs a name with a constructor taking the transaction template and the
 * manifest file name; main looks a constant up by name and calls createTaskInstance to get the
 * task to execute.
 */
package com.syratec;

import java.util.function.BiFunction;

public enum Tasks {
    EXPORT_CLIENT_PROFILES_CONFIGURATION("exportClientProfiles", ExportClientProfilesTask::new),
    IMPORT_CLIENT_PROFILES_CONFIGURATION("importClientProfiles", ImportClientProfilesTask::new),
    IMPORT_CLIENT_CREDENTIALS_CONFIGURATION("importClientCredentials", ImportClientCredentialsTask::new),
    EXPORT_CLIENT_CREDENTIALS_CONFIGURATION("exportClientCredentials", ExportClientCredentialsTask::new),
    IMPORT_MAIL_SERVERS_CONFIGURATION("importMailServers", ImportMailServersTask::new),
    EXPORT_MAIL_SERVERS_CONFIGURATION("exportMailServers", ExportMailServersTask::new),
    IMPORT_ALL_CONFIGURATION("importAll", ImportAllTask::new),
    EXPORT_ALL_CONFIGURATION("exportAll", ExportAllTask::new);

    private final String name;
    private final BiFunction<TransactionTemplate, String, AbstractTask<?>> taskFactory;

    Tasks(String name, BiFunction<TransactionTemplate, String, AbstractTask<?>> taskFactory) {
        this.name = name;
        this.taskFactory = taskFactory;
    }

    /**
     * Returns the short name, which usage prints and getTaskByName matches.
     */
    @Override
    public String toString() {
        return name;
    }

    public AbstractTask<?> createTaskInstance(TransactionTemplate transactionTemplate, String manifestFileName) {
        return taskFactory.apply(transactionTemplate, manifestFileName);
    }

    /**
     * Compares against the short name, not the constant name, so importAll matches but
     * IMPORT_ALL_CONFIGURATION gives null.
     */
    public static Tasks getTaskByName(String taskName) {
        for (Tasks task : values()) {
            if (taskName.equals(task.name)) {
                return task;
            }
        }

        return null;
    }
}
