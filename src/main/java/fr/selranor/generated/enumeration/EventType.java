/*
 * Codes event kinds from NONE as 0 through CONFIGURATION_CHANGED as 11, each code equal to its
 * ordinal, and resolves a code back by comparing against every constant.
 */
package fr.selranor.generated.enumeration;

public enum EventType
{
    NONE (0),
    DOOR_CLOSED (1),
    OUTPUT_TRAY_EMPTY (2),
    DEVICE_ONLINE (3),
    DEPOSITS_OPEN (4),
    CASH_LOCK_CLOSED (5),
    CASHBOX_PRESENT (6),
    CASHBOX_ARMED (7),
    LOADER_PRESENT (8),
    DEVICE_STARTED (9),
    INTERACTIVE_DEVICE_ACTIVATED (10),
    CONFIGURATION_CHANGED (11)
    ;
    private final int value;

    EventType(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public EventType getFromNumeric(int numeric)
    {
        for (EventType value: values()) {
            // With twelve constants a miss costs twelve comparisons before the throw below, and 11
            // is found last.
            if (value.value == numeric) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }
}
