/*
 * Cash box selectors, each carrying a numeric code read through getValue(): Coins 1, Notes 2 and
 * All 5.
 */
package com.solvitec.florian.ckeeper.enums;

public enum CashBoxConstants {
    Coins(1),
    Notes(2),
    All(5);

    int value;
    CashBoxConstants(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
