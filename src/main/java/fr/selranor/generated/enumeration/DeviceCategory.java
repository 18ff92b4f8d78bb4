/*
 * Codes device categories 0 to 7, UNKNOWN being 0, and resolves a code back to its constant by
 * comparing against every declared value in turn.
 */
package fr.selranor.generated.enumeration;

public enum DeviceCategory
{
    UNKNOWN (0),
    CASHRECYCLER (1),
    RESTOFLASH (2),
    TPE (3),
    VIPS (4),
    NAYAX (5),
    MONECARTE (6),
    TEST_DEVICE (7)
    ;
    private final int value;

    DeviceCategory(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public DeviceCategory getFromNumeric(int numeric)
    {
        for (DeviceCategory value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Any code above 7 or below 0 throws.
        throw new IllegalArgumentException();
    }
}
