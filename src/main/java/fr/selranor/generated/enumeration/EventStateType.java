/*
 * Codes event states 0 to 4, NONE, YES, NO, PARTIALLY, INFORMATION, and converts a code to its
 * constant by a linear search.
 */
package fr.selranor.generated.enumeration;

public enum EventStateType
{
    NONE (0),
    YES (1),
    NO (2),
    PARTIALLY (3),
    INFORMATION (4)
    ;
    private final int value;

    EventStateType(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public EventStateType getFromNumeric(int numeric)
    {
        for (EventStateType value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Code 5 or a negative code throws here.
        throw new IllegalArgumentException();
    }
}
