/*
 * Checked exception carrying an AndroidError; its message is fixed from the error when built, and
 * handle logs message and code.
 */
package fr.renvovex.android.libraries.exceptions;

import fr.renvovex.core.logs.Log;

public class AndroidException extends Exception {

    private final AndroidError error;

    public AndroidException(AndroidError error) {
        super(error.getMessage());
        this.error = error;
    }

    public void handle(){
        // All current constants share this log call; no constant reaches default.
        switch(this.error){
            case UNKNOWN :
            case GENERIC:
            case NO_ACTIVITY:
            case INVALID_ACTIVITY:
                Log.error(error.getMessage()+" \n ERROR CODE : "+error.getCode());
                break;
            default:
                //DO NOTHING
                break;
        }
    }
}
