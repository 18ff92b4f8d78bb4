/*
 * Maps each hardware type to its icon path, giving an empty string for UNKNOWN.
 */
package fr.renvovex.widgets.model;

import fr.renvovex.widgets.shared.IconCm;

public enum HardwareType{
    CASH_BOX, LOADER, UNKNOWN;

    public String getIconPath(){
        switch (this){
            case LOADER: return IconCm.LOADER;
            case CASH_BOX: return IconCm.CASHBOX;
            default: return "";
        }
    }

}
