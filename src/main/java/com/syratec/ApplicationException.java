package com.syratec;

/**
 * Unchecked wrapper for a failure inside a task.
 */
public class ApplicationException extends RuntimeException {

    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
