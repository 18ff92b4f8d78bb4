/*
 * Codes sort order as HRO_ASCENDING 1 and HRO_DESCENDING 2, so each code is its ordinal plus one,
 * and maps a code back by scanning.
 */
package fr.selranor.generated.enumeration;

public enum HumanReadableOrder
{
    HRO_ASCENDING (1),
    HRO_DESCENDING (2)
    ;
    private final int value;

    HumanReadableOrder(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public HumanReadableOrder getFromNumeric(int numeric)
    {
        for (HumanReadableOrder value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Code 0 has no constant and throws.
        throw new IllegalArgumentException();
    }
}
