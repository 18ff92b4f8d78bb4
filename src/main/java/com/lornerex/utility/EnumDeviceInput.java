/*
 * Device input kinds, each pairing a numeric id with a string name.
 */
package com.lornerex.utility;

public enum EnumDeviceInput {
    DECIMALS(0, "GetDecimals"),
    CHAR(1, "GetChar"),
    MENU(2, "GetMenu"),
    CONFIRMATION(3, "GetConfirmation");

    private int id;
    private String name;

    EnumDeviceInput(int id, String name){
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Linear, case-sensitive match on name; returns null when nothing matches, including for a
     * null argument.
     */
    public static EnumDeviceInput fromName(String name){
        for(EnumDeviceInput deviceInput : values()){
            if (deviceInput.getName().equals(name)) return deviceInput;
        }
        return null;
    }
}
