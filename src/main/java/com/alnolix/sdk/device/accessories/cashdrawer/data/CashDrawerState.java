/*
 * Maps numeric cash drawer adapter connection codes to named states, each carrying a readable
 * description; getEnum turns a raw code back into its state.
 */
package com.alnolix.sdk.device.accessories.cashdrawer.data;

/**
 * CashDrawer State
 */
public enum CashDrawerState {

    CON_STATE_UNAVAILABLE(0, "Information not available on this terminal"),
    CON_STATE_CONNECTED(1, "A cash drawer adapter is connected"),
    CON_STATE_DISCONNECTED(2, "No cash drawer adapter is connected"),
    CON_STATE_UNKNOWN(0xFFFF, "The result is unknown");

    private final int num;
    private final String text;

    CashDrawerState(int num, String text) {
        this.num = num;
        this.text = text;
    }

    public int getNumValue() {
        return this.num;
    }

    public String getTextValue() {
        return text;
    }

    /**
     * Linear scan over values; a code matching none, such as 5, falls back to CON_STATE_UNKNOWN,
     * the same state that 0xFFFF matches directly.
     */
    public static CashDrawerState getEnum(int numValue) {
        for(CashDrawerState state : CashDrawerState.values()) {
            if(state.getNumValue() == numValue) {
                return state;
            }
        }
        return CON_STATE_UNKNOWN;
    }

}
