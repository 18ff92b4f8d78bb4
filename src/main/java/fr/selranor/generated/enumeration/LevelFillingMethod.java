/*
 * Codes two level-filling methods, percent as 1 and remaining units as 2, and maps a code back to
 * its constant by scanning both.
 */
package fr.selranor.generated.enumeration;

public enum LevelFillingMethod
{
    LFM_FILLING_PERCENT (1),
    LFM_REMAINING_UNITS (2)
    ;
    private final int value;

    LevelFillingMethod(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public LevelFillingMethod getFromNumeric(int numeric)
    {
        for (LevelFillingMethod value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Code 0 or 3 throws here.
        throw new IllegalArgumentException();
    }
}
