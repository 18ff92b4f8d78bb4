package fr.selranor.generator.exception;

import fr.renvovex.core.logs.Log;
import fr.selranor.api.exceptions.RenvoVexError;

/**
 * Checked exception that carries a RenvoVexError and takes its message from that error.
 */
public class GeneratorException extends Exception {

    // The error
    private final RenvoVexError error;

    public GeneratorException(RenvoVexError smartError) {
        super(smartError.getMessage());
        this.error = smartError;
    }

    public void handle() {
        Log.error(" \n ERROR CODE : " + error.getCode());
        // Every error code takes the default branch, so handling is only the two log calls.
        switch (error) {
            default -> {
            }
        }

        Log.error(error.getMessage(), this);
    }
}
