/*
 * Codes fund locations 0 to 4, from UNKNOWN to LOADER, with the same numbers as CashLocation, and
 * maps a code back by scanning.
 */
package fr.selranor.generated.enumeration;

public enum FundLocation
{
    UNKNOWN (0),
    RECYCLER (1),
    CASHBOX_1 (2),
    CASHBOX_2 (3),
    LOADER (4)
    ;
    private final int value;

    FundLocation(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public FundLocation getFromNumeric(int numeric)
    {
        for (FundLocation value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Unmatched codes throw here.
        throw new IllegalArgumentException();
    }
}
