/*
 * Kinds of version dialog, each mapped to the JavaFX alert type that shows it.
 */
package fr.renvovex.core.version.dependency;

import javafx.scene.control.Alert;

public enum DefaultDialogType {
    UNSUPPORTED_VERSION,
    UNKNOWN_VERSION,
    UPDATE;

    /**
     * UNKNOWN_VERSION shares the default branch, so it and any constant added later get NONE; a
     * null argument throws NullPointerException in the switch.
     */
    public static Alert.AlertType getLevelForDialog(DefaultDialogType type) {
        Alert.AlertType level;
        switch (type) {
            case UNSUPPORTED_VERSION:
                level = Alert.AlertType.WARNING;
                break;
            case UPDATE:
                level = Alert.AlertType.CONFIRMATION;
                break;
            case UNKNOWN_VERSION:
            default:
                level = Alert.AlertType.NONE;
        }
        return level;
    }
}
