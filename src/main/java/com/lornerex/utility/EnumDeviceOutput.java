/*
 * Device output targets, each pairing a numeric id with a string name such as Printer or
 * E-Journal.
 */
package com.lornerex.utility;

public enum EnumDeviceOutput {
    CASHIER_DISPLAY(0, "CashierDisplay"),
    RECEIPT_PRINTER(1, "Printer"),
    JOURNAL_PRINTER(2, "JournalPrinter"),
    E_JOURNAL(3, "E-Journal");

    private int id;
    private String name;

    EnumDeviceOutput(int id, String name){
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
     * Exact, case-sensitive match on name; null when no constant matches or when name is null.
     */
    public static EnumDeviceOutput fromName(String name){
        for(EnumDeviceOutput deviceInput : values()){
            if (deviceInput.getName().equals(name)) return deviceInput;
        }
        return null;
    }
}
