/*
 * A checked exception that wraps an I18NError; handle logs the error's code and message.
 */
package fr.renvovex.i18n.exception;

import fr.renvovex.core.logs.Log;

public class I18NException extends Exception {

    private final I18NError error;

    public I18NException(I18NError error) {
        // The message is copied once, at construction, so a later withExtraMessage call does not
        // change this exception's message.
        super(error.getMessage());
        this.error = error;
    }

    public void handle() {
        switch (error) {
            default:
                Log.error(error.getCode() + " " + error.getMessage());
        }
    }
}
