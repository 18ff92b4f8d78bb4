/*
 * Codes four claim states, 0 to 3, from UNKNOWN to IN_USE_BY_ANOTHER, and converts a code to its
 * constant by a linear search.
 */
package fr.selranor.generated.enumeration;

public enum ClaimState
{
    UNKNOWN (0),
    FREE (1),
    IN_USE_BY_MYSELF (2),
    IN_USE_BY_ANOTHER (3)
    ;
    private final int value;

    ClaimState(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public ClaimState getFromNumeric(int numeric)
    {
        for (ClaimState value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // A code such as 4 throws here.
        throw new IllegalArgumentException();
    }
}
