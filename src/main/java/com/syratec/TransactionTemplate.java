/*
 * Contract for running a unit of work inside a transaction.
 */
package com.syratec;

public interface TransactionTemplate {
    void executeInTransaction(Runnable runnable) throws Exception;
}
