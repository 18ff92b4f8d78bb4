package com.solvitec.florian.ckeeper.exceptions;

/**
 * A checked Exception, not an IOException, so callers must handle it separately.
 */
public class NotSupportedException extends Exception {
    /**
     * Thow when trying to conect with a version of the firmware not supported
     */
    public NotSupportedException() {
        super("Unsupported version of the firmware");
    }
}
