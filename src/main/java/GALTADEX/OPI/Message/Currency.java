/*
 * Lists three currency codes, numbered 0 to 2 in declaration order.
 */
package GALTADEX.OPI.Message;

public enum Currency
{
    CHF,
    CHW,
    EUR;

    public int getValue()
    {
        return ordinal();
    }

    public static Currency forValue(int value)
    {
        return values()[value];
    }
}
