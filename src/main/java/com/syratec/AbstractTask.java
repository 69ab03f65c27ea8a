package com.syratec;

/**
 * Task that loads an object and saves it in one transaction
 *
 * @param <T> the type parameter
 */
public abstract class AbstractTask<T> {

    private final TransactionTemplate transactionTemplate;
    private final String manifestFilePath;

    /**
     * Instantiates a new Abstract task.
     *
     * @param transactionTemplate the transaction template
     * @param manifestFilePath    the manifest file path
     */
    public AbstractTask(TransactionTemplate transactionTemplate, String manifestFilePath) {
        this.transactionTemplate = transactionTemplate;
        this.manifestFilePath = manifestFilePath;
    }

    /**
     * Gets manifest file path.
     *
     * @return the manifest file path
     */
    protected String getManifestFilePath() {
        return manifestFilePath;
    }

    /**
     * Load method
     * @return the loaded object
     * @throws Exception the exception
     */
    public abstract T load() throws Exception;

    /**
     * Save method
     * @param object the object to save
     * @throws Exception the exception
     */
    public abstract void save(T object) throws Exception;

    /**
     * Load and save object
     * @throws Exception the exception
     */
    public void execute() throws Exception {
        // Load and save run inside one executeInTransaction call, so whether a failed save also
        // undoes the load's reads is decided by the template.
        transactionTemplate.executeInTransaction(() -> {
            try {
                save(load());
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so they are wrapped here, with the
                // original kept as the cause.
                throw new ApplicationException(e.getMessage(), e);
            }
        });
    }
}
