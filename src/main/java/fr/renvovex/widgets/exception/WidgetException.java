/*
 * Checked exception wrapping a RenvoVexError; its message is the error's message at construction,
 * while handle logs the error code and then the error's message as it stands when handle runs.
 */
package fr.renvovex.widgets.exception;

import fr.renvovex.core.logs.Log;

public class WidgetException extends Exception{

    private final RenvoVexError error;

    public WidgetException(RenvoVexError error){
        super(error.getMessage());
        this.error = error;
    }

    public void handle(){
        Log.error(" \n ERROR CODE : "+error.getCode());
        switch(error){
            case UNSUPPORTED_WIDGET:
                break;
            case UNKNOWN:
                break;
            default:
                break;
        }
        Log.error(error.getMessage());
    }

}
