package com.lornerex.dialog.fragmentTransaction;

/**
 * This interface is used to manage the cancel and valid button of
 * GetTimeoutDialoginterface We use it for to communicate between fragment and
 * activity
 */
public interface DialogInterface {
    void sendValidButton();

    void sendCancelButton();

    /**
     * The flag is true when the valid button was pressed and false when the cancel button was
     * pressed in the confirmation fragment.
     */
    void sendResultGetConfirmation(Boolean isConfirmationRequested);
}
