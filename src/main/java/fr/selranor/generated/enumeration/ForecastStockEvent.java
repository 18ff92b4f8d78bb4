/*
 * Codes forecast stock events as NONE 0, EMPTY 1, FULL 2 and turns a code back into its constant
 * by linear search.
 */
package fr.selranor.generated.enumeration;

public enum ForecastStockEvent
{
    NONE (0),
    EMPTY (1),
    FULL (2)
    ;
    private final int value;

    ForecastStockEvent(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public ForecastStockEvent getFromNumeric(int numeric)
    {
        for (ForecastStockEvent value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Code 3 or above throws.
        throw new IllegalArgumentException();
    }
}
