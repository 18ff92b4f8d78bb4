/*
 * Codes operation kinds from UNKNOWN as 0 to DEVICE_ACTIVATION as 21, with 11 and 12 unassigned,
 * and maps a code back to its constant by linear scan.
 */
package fr.selranor.generated.enumeration;

public enum Operation
{
    UNKNOWN (0),
    SALE (1),
    SALE_RETURN (2),
    PURCHASE (3),
    PURCHASE_RETURN (4),
    REFILL_MANUAL (5),
    REFILL_BY_CASHBOX (6),
    PICKUP_MANUAL (7),
    PICKUP_BY_CASHBOX (8),
    EXCHANGE (9),
    USER_LOGIN (10),
    /**
     * Codes equal ordinals only up to USER_LOGIN; this constant is ordinal 11 but code 13.
     */
    TRANSFER_FROM_RECYCLER_TO_CASHBOX (13),
    REFUND_ALL (14),
    CASH_IN (15),
    DISPENSE (16),
    IOT_GATEWAY (17),
    OPEN_CASHDRAWER (18),
    CONFIGURATION (19),
    UPLOAD_TRANSACTIONS (20),
    DEVICE_ACTIVATION (21)
    ;
    private final int value;

    Operation(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public Operation getFromNumeric(int numeric)
    {
        for (Operation value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Codes 11, 12 or 22 throw here.
        throw new IllegalArgumentException();
    }
}
