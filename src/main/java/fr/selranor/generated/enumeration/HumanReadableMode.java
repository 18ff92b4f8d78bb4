/*
 * Codes three human-readable modes 0 to 2, from HRM_DETAIL to HRM_TOTAL_BY_CURRENCY, and converts
 * a code back to its constant by checking each value.
 */
package fr.selranor.generated.enumeration;

public enum HumanReadableMode
{
    HRM_DETAIL (0),
    HRM_DETAIL_WO_CASH_TYPE (1),
    HRM_TOTAL_BY_CURRENCY (2)
    ;
    private final int value;

    HumanReadableMode(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public HumanReadableMode getFromNumeric(int numeric)
    {
        for (HumanReadableMode value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // A code of 3 throws here.
        throw new IllegalArgumentException();
    }
}
