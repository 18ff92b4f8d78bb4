package com.solvitec.florian.ckeeper.exceptions;

import java.io.IOException;

/**
 * An IOException, so it is caught wherever connection I/O errors are handled.
 */
public class NotRunningException extends IOException{
    /**
     * Thrown when try to use a closed connection
     */
    public NotRunningException() {
        super("Not running");
    }
}
