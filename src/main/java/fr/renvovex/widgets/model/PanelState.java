package fr.renvovex.widgets.model;

/**
 *
 * To toggles the activePanel, its statusPanel and some devicesElement (ex: filling indicator color)
 *
 */
public enum PanelState {
    /**
     * Order matters if ordinal values are used.
     */
    OFFLINE,
    INVALID_LICENSE,
    ONLINE;
}
