/*
 * Immutable pair of flags, fixed at construction, telling whether a dialog shows its cancel button
 * and its valid button.
 */
package fr.renvovex.android.libraries.model;

public class DialogVisibility {
    private final boolean isCancelVisible;
    private final boolean isValidVisible;

    public DialogVisibility(boolean isCancelVisible, boolean isValidVisible) {
        this.isCancelVisible = isCancelVisible;
        this.isValidVisible = isValidVisible;
    }

    public boolean isCancelVisible() {
        return isCancelVisible;
    }

    public boolean isValidVisible() {
        return isValidVisible;
    }
}
