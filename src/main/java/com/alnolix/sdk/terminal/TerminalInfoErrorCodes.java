/*
 * Maps numeric terminal-info error codes to fixed descriptions. getEnum scans the three constants
 * in order and returns UNKNOWN for any number that matches none of them.
 */
package com.alnolix.sdk.terminal;

/**
 * POS related error codes
 */
public enum TerminalInfoErrorCodes {
    SET_GET_IDS_NOT_AVAILABLE(-1, "Ids are not available"),
    SET_GET_IDS_NOT_READY(-2, "Ids are not ready"),
    UNKNOWN(65535,"Ids are unknown");

    private final int num;
    private final String text;

    TerminalInfoErrorCodes(int num, String text){
        this.num = num;
        this.text = text;
    }

    public int getNumValue(){
        return this.num;
    }

    public String getTextValue(){
        return this.text;
    }

    /**
     * For example, getEnum(-2) gives SET_GET_IDS_NOT_READY, while getEnum(5) falls through to
     * UNKNOWN.
     */
    public static TerminalInfoErrorCodes getEnum(int numValue)
    {
        for (TerminalInfoErrorCodes value:TerminalInfoErrorCodes.values()) {
            if(value.getNumValue() == numValue) return value;
        }
        return UNKNOWN;
    }
}
