/*
 * Codes cash kinds 0 to 3, with UNKNOWN as 0, and looks a code up by a linear scan.
 */
package fr.selranor.generated.enumeration;

public enum CashType
{
    UNKNOWN (0),
    COIN (1),
    NOTE (2),
    PAYMENT_ROUNDING (3)
    ;
    private final int value;

    CashType(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public CashType getFromNumeric(int numeric)
    {
        for (CashType value: values()) {
            if (value.value == numeric) {
                // For example 2 returns NOTE on the third comparison.
                return value;
            }
        }
        throw new IllegalArgumentException();
    }
}
