/*
 * Codes cassette locations with UNKNOWN as -1, so codes run from -1 to 2 and differ from
 * ordinal(); a code maps back by scanning.
 */
package fr.selranor.generated.enumeration;

public enum CassetteLocation
{
    UNKNOWN (-1),
    ALL (0),
    CASHBOX_1 (1),
    CASHBOX_2 (2)
    ;
    private final int value;

    CassetteLocation(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public CassetteLocation getFromNumeric(int numeric)
    {
        for (CassetteLocation value: values()) {
            // Matching on the stored code means 1 returns CASHBOX_1 even though its ordinal is 2.
            if (value.value == numeric) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }
}
