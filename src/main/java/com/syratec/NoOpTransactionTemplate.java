/*
 * Runs the given work directly without starting, committing or rolling back any transaction.
 */
package com.syratec;

public class NoOpTransactionTemplate implements TransactionTemplate {

    @SuppressWarnings("RedundantThrows")
    @Override
    public void executeInTransaction(Runnable runnable) throws Exception {
        runnable.run();
    }
}
