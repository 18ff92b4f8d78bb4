/*
 * Codes cash locations from UNKNOWN as 0 to LOADER as 4 and maps a code back to its constant by
 * scanning all five.
 */
package fr.selranor.generated.enumeration;

public enum CashLocation
{
    UNKNOWN (0),
    RECYCLERS (1),
    CASHBOX_1 (2),
    CASHBOX_2 (3),
    LOADER (4)
    ;
    private final int value;

    CashLocation(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public CashLocation getFromNumeric(int numeric)
    {
        for (CashLocation value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Code 5 or any negative code throws here.
        throw new IllegalArgumentException();
    }
}
