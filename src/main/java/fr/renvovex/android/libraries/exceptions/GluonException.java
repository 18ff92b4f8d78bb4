/*
 * Checked exception carrying a GluonError; handle either attempts an Android start when the
 * platform class is missing or logs the message and code.
 */
package fr.renvovex.android.libraries.exceptions;

import fr.renvovex.android.libraries.AndroidLibraryManager;
import fr.renvovex.core.logs.Log;

import java.lang.reflect.InvocationTargetException;

public class GluonException extends Exception {

    private final GluonError error;

    public GluonException(GluonError error) {
        super(error.getMessage());
        this.error = error;
    }

    public void handle(){
        switch(this.error){
            case GLUON_PLATFORM_IS_MISSING:
                // Continues only if the Android Activity class loads, then asks
                // AndroidLibraryManager for runSafeStart; every listed exception, including that
                // class being absent, is swallowed without a log.
                try {
                    //Double check if we are running android environment
                    Class.forName("android.app.Activity");
                    AndroidLibraryManager.getInstance().runSafeStart();
                } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException | NoSuchFieldException ignored) {

                }
                break;
            case UNKNOWN :
            case GENERIC:
            default:
                Log.error(error.getMessage()+" \n ERROR CODE : "+error.getCode());
                break;
        }
    }
}
