/*
 * Maps each administration direct-access target to a fixed integer code, from ALL as 0 up to STOCK
 * as 12, and converts a code back to its constant by scanning every declared constant.
 */
package fr.selranor.generated.enumeration;

public enum AdministrationDirectAccess
{
    ALL (0),
    MESSAGES (1),
    DEVICES (2),
    ADM_CASHRECYCLER_PICKUP_CASHBOX (3),
    ADM_CASHRECYCLER_TRANSFERT_CASHBOX (4),
    ADM_CASHRECYCLER_PICKUP_MANUAL (5),
    ADM_CASHRECYCLER_REFILL_MANUAL (6),
    ADM_CASHRECYCLER_EXCHANGE (7),
    ADM_CASHRECYCLER_REPLENISHMENT_CASHBOX (8),
    ADM_EPT_UPLOAD (9),
    ADM_MISC_CASHBOXED_MANUAL_REFILL (10),
    ADM_MISC_CASHBOXED_PICKUP_CASHBOX (11),
    STOCK (12)
    ;
    private final int value;

    AdministrationDirectAccess(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public AdministrationDirectAccess getFromNumeric(int numeric)
    {
        for (AdministrationDirectAccess value: values()) {
            // Compares the stored code, not ordinal(); here the two coincide, so 3 yields
            // ADM_CASHRECYCLER_PICKUP_CASHBOX.
            if (value.value == numeric) {
                return value;
            }
        }
        // Any code outside 0 to 12, such as 13 or -1, ends here with no message.
        throw new IllegalArgumentException();
    }
}
