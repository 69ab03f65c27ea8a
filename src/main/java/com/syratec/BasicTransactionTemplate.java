/*
 * Runs a piece of work on one connection taken from the supplier, exposing it through DataAccess's
 * holder while the work runs, and commits only when the work returns without throwing and dry-run
 * is off; in every other case it rolls back, then restores auto-commit and disconnects.
 */
package com.syratec;

import com.re.common.ODBCAccess;

import java.util.function.Supplier;

/**
 * Singular database access
 */
public class BasicTransactionTemplate implements TransactionTemplate {

    private final Supplier<ODBCAccess> databaseAccessSupplier;

    /**
     * Instantiates a new Basic transaction template.
     *
     * @param databaseAccessSupplier the database access supplier
     */
    public BasicTransactionTemplate(Supplier<ODBCAccess> databaseAccessSupplier) {
        this.databaseAccessSupplier = databaseAccessSupplier;
    }

    @Override
    public void executeInTransaction(Runnable runnable) throws Exception {
        boolean successfullyExecuted = false;
        ODBCAccess odbcAccess = databaseAccessSupplier.get();
        try {
            DataAccess.odbcAccessHolder.set(odbcAccess);
            odbcAccess.setAutoCommit(false);
            runnable.run();
            successfullyExecuted = true;
        } finally {
            DataAccess.odbcAccessHolder.remove();
            // If commit returns false the flag turns false, so the next check rolls back; in
            // dry-run mode even a successful run is rolled back.
            if (successfullyExecuted && !Configuration.isDryRun()) {
                successfullyExecuted = odbcAccess.commit();
            }
            if (!successfullyExecuted || Configuration.isDryRun()) {
                odbcAccess.rollback();
            }
            odbcAccess.setAutoCommit(true);
            odbcAccess.Disconnect();
        }
    }
}
