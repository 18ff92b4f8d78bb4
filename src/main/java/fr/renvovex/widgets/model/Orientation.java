package fr.renvovex.widgets.model;

/**
 *	Specific enumeration to specify the side the Control Panel will be put in
 */
public enum Orientation{
    /**
     * AUTO has no default expanded dimension in the control panel properties.
     */
    AUTO, HORIZONTAL, VERTICAL
}
