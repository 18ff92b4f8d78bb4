/*
 * Checked exception for service API failures, built from a message, a cause, or both.
 */
package com.alnolix.sdk;

public class IngenicoException extends Exception{

    public IngenicoException(String message) {
        super(message);
    }

    public IngenicoException(Throwable throwable) {
        super(throwable);
    }

    public IngenicoException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
