package com.solvitec.florian.ckeeper.exceptions;

import java.io.IOException;

/**
 * Extends IOException so callers handling I/O failures also catch a second connect.
 */
public class AlreadyRunningException extends IOException {
    /**
     * Thrown when connecting to a device already involve in an active connection
     */
    public AlreadyRunningException() {
        super("Connection already etablish, please close the connection first");
    }
}
