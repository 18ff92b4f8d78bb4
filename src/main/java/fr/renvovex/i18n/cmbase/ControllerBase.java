/*
 * Base for JavaFX controllers: construction copies the initial thread's locale to the current
 * thread, and node-tree translation is delegated to TranslateUi.
 */
package fr.renvovex.i18n.cmbase;

import java.util.HashMap;

import javafx.application.Platform;
import javafx.scene.Parent;

public abstract class ControllerBase implements TrUi{
    
    public ControllerBase() {
        // Only the language is kept; any country is dropped.
        I18n.setLocale(I18n.getLocale(I18n.getInitialThread()));
    }
    
    @Override
    public void translateUi(Parent root, String calssName){
        // Queued on the JavaFX thread, so this returns before any text changes.
        Platform.runLater(() -> TranslateUi.translateUi(root, calssName));
    }
    
    @Override
    public HashMap<String, String > UiToTranslate(Parent root){             
        return TranslateUi.uiToTranslate( root );
    }       

    
}
