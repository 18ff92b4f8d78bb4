/*
 * Codes the three CashUnitWay choices as 0 to 2 and resolves a code back to its constant by linear
 * scan.
 */
package fr.selranor.generated.enumeration;

public enum CashUnitWay
{
    ALL (0),
    ACCEPTABLE (1),
    DISPENSABLE (2)
    ;
    private final int value;

    CashUnitWay(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public CashUnitWay getFromNumeric(int numeric)
    {
        for (CashUnitWay value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Any code above 2 or below 0 throws here without a message.
        throw new IllegalArgumentException();
    }
}
