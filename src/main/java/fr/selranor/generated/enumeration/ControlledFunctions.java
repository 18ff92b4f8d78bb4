/*
 * Codes controllable functions from UNKNOWN as -1 up to 17, with 4 and 5 unassigned, and maps a
 * code back to its constant by scanning all declared values.
 */
package fr.selranor.generated.enumeration;

public enum ControlledFunctions
{
    UNKNOWN (-1),
    OPEN_CONFIGURATION (0),
    CLOSE (1),
    SHOW_STOCK (2),
    SHOW_INVENTORY (3),
    /**
     * Before this constant each code is its ordinal minus one; from here on it is ordinal plus
     * one, as SHOW_ALL_RECEIPT is ordinal 5 but code 6.
     */
    SHOW_ALL_RECEIPT (6),
    SHOW_ADMINISTRATION (7),
    REFILL_MANUAL (8),
    PICKUP_MANUAL (9),
    PICKUP_CASHBOX (10),
    TRANSFER_FROM_RECYCLER_TO_CASHBOX (11),
    REFUND_TRANSACTION (12),
    ACTIVATE_DESACTIVATE (13),
    SHOW_REPORTS (14),
    REFILL_BY_CASHBOX (15),
    EXCHANGE (16),
    FIRST_CHANGE_THEN_REFILL (17)
    ;
    private final int value;

    ControlledFunctions(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public ControlledFunctions getFromNumeric(int numeric)
    {
        for (ControlledFunctions value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Reached for 4, 5, 18 or anything below -1.
        throw new IllegalArgumentException();
    }
}
