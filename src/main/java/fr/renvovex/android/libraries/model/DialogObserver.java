/*
 * Callbacks for a dialog's confirm, cancel and dismiss outcomes.
 */
package fr.renvovex.android.libraries.model;

public interface DialogObserver {

    void onValid();
    void onCancel();
    void onDismiss();

}
