/*
 * Codes level statuses 0 to 5, ordered from LEVEL_UNKNOWN through LEVEL_EMPTY up to LEVEL_FULL,
 * and resolves a code by linear search.
 */
package fr.selranor.generated.enumeration;

public enum LevelStatus
{
    LEVEL_UNKNOWN (0),
    LEVEL_EMPTY (1),
    LEVEL_LOW (2),
    LEVEL_OK (3),
    LEVEL_HIGH (4),
    LEVEL_FULL (5)
    ;
    private final int value;

    LevelStatus(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public LevelStatus getFromNumeric(int numeric)
    {
        for (LevelStatus value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Codes past 5 throw.
        throw new IllegalArgumentException();
    }
}
