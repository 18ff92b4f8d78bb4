/*
 * Base for custom dialogs whose native dialog is held as an Object and closed through
 * AndroidBuilder's reflective helpers. setShown(true) marks the dialog opened and calls doOnShown,
 * while setShown(false), also reached through setDialog(null), clears shown, opening and opened.
 * Subclasses implement open and updateDialog and size themselves with setBaseWidth.
 * enableValidButton waits on a background thread for the shown flag, then changes the button on
 * the UI thread.
 */
package fr.renvovex.android.libraries.model;

import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.android.libraries.utils.AndroidSize;
import fr.renvovex.core.logs.Log;

import java.lang.reflect.InvocationTargetException;

public abstract class AbstractCustomDialog {
    /**
     * Null means no native dialog is attached.
     */
    private Object alertDialogInstance;

    private boolean shown = false;
    private boolean opening = false;
    private boolean opened = false;
    private DialogObserver dialogObserver;

    protected boolean singleButtonMode = false;
    protected AndroidSize deviceSize = new AndroidSize();

    protected int baseWidth =0;

    /**
     * Margin in dp taken off the screen width for the dialog.
     */
    protected final int naturalSpace = 20;
    protected int smallHeightLandscapeSpace = 0;


    /**
     * For example, an 800 dp wide screen gives 780, capped to 700; a 740 dp screen gives 720 with
     * no cap, since the cap applies only above 750 dp. Heights below 400 dp set the extra space to
     * 40.
     */
    protected void setBaseWidth(){
        baseWidth = (int)deviceSize.getWidthInDp() - naturalSpace;
        if(deviceSize.getWidthInDp()>750) {
            if (baseWidth > 700) {
                baseWidth = 700;
            }
        }
        if(deviceSize.getHeightInDp()<400){
            smallHeightLandscapeSpace = 40; //brute force cause small portait, small width and small landscape are mixed...
        }
    }

    public synchronized Object getDialog() {
        return alertDialogInstance;
    }

    /**
     * Clearing the dialog also resets shown, opening and opened through setShown(false) before the
     * reference is dropped.
     */
    protected synchronized void setDialog(Object alertDialogInstance) {
        if(alertDialogInstance==null){
            setShown(false);
        }
        this.alertDialogInstance = alertDialogInstance;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
        if(shown){
            setOpened(true);
            doOnShown();
        }
        else {
            setOpening(false);
            setOpened(false);
        }
    }

    protected abstract void doOnShown();

    protected boolean isOpening() {
        return opening;
    }

    protected void setOpening(boolean opening) {
        this.opening = opening;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public abstract void open();

    public abstract void updateDialog();

    /**
     * Does nothing without a dialog; on a reflection failure only a log is written, and the opened
     * flag and reference stay unchanged.
     */
    public void dismiss()  {
        try {
            if(this.getDialog()!=null){
                AndroidBuilder.dialogs.dismissDialog(this.getDialog());
                setOpened(false);
                this.setDialog(null);
            }
        }
        catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e ){
            Log.error("reflection error on closing window ",e);
        }

    }


    public void enableValidButton(boolean enable) {
        Thread t = new Thread(()->{
            // Polls every 100 ms until setShown(true); an interrupt is logged and polling goes on,
            // so the thread runs until the dialog is shown.
            while(!isShown()){
                //doWait for dialog to be shown
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.warn("THEAD WAITING FOR DIALOG TO BE SHOWN HAS BEEN INTERRUPTED !!! ");
                }
            }
            try {
                // -2 / -1 are the Android dialog negative / positive button ids
                Object validButton;
                // With inverted order the valid action lives in the negative button slot.
                if(AndroidBuilder.invertButtonOrder) {
                    validButton = AndroidBuilder.widgets.getButton(getDialog(), -2);
                }
                else{
                    validButton = AndroidBuilder.widgets.getButton(getDialog(), -1);
                }
                if(validButton!=null) {
                    // Android views may only be changed on the UI thread, so the change is posted
                    // there.
                    AndroidBuilder.runOnUiThread(() -> {
                                try {
                                    AndroidBuilder.widgets.setEnabled(validButton, enable);

                                } catch (Exception e) {
                                    Log.error("EXCEPTION ON VALID BUTTON AVAILABILITY : "+e.getMessage(),e);
                                }
                            }
                    );
                }
            } catch (Exception e) {
                Log.error("EXCEPTION ON VALID BUTTON AVAILABILITY : "+e.getMessage(),e);
            }
        });
        t.start();

    }

    public void setSingleButtonMode(boolean singleButtonMode) {
        this.singleButtonMode = singleButtonMode;
    }

    public void setDialogObserver(DialogObserver dialogObserver) {
        this.dialogObserver = dialogObserver;
    }

    public DialogObserver getDialogObserver() {
        return dialogObserver;
    }
}
