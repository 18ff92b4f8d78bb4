/*
 * Callback with cancel and validate actions plus getters and setters for initialized and shown
 * flags.
 */
package fr.renvovex.android.libraries.event;

public interface InitCallBack {
    void doOnCancel();
    void doOnValid();
    boolean isInitialized();
    void setInitialized(boolean initialized);
    boolean isShown();
    void setShown(boolean shown);
}
