/*
 * Checked exception wrapping a VersionError; the message is read from the error when constructed,
 * so extra text must be set before that, and handle logs the code and message.
 */
package fr.renvovex.core.version.exceptions;

import fr.renvovex.core.logs.Log;

public class VersionException extends Exception {

    private final VersionError error;

    public VersionException(VersionError error) {
        super(error.getMessage());
        this.error = error;
    }

    public void handle() {
        int ret = 0;
        switch (error) {
            case VERSION_INVALID_NUMERIC_FORMAT:
                ret = -1;
                break;
            default:
                ret = Integer.MIN_VALUE;
        }
        Log.error(" \n ERROR CODE : " + error.getCode() + " " + error.getMessage());
    }
}
