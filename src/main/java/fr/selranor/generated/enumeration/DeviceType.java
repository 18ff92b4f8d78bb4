/*
 * Codes device types with sparse values, from UNKNOWN as 0 through REMOTE as 99999999, and maps a
 * code back by linear scan.
 */
package fr.selranor.generated.enumeration;

public enum DeviceType
{
    UNKNOWN (0),
    WINCOR_TPCASH (3),
    CASHDEV_SCM (5),
    MERGER (6),
    VIRTUAL_DEVICE (7),
    MDB_COIN_RECYCLER (8),
    /**
     * This block starts far above the small codes, so 4 or 10000 has no constant.
     */
    MEI_BNR (10001),
    NRI_CLS (10002),
    MEI_SCR (10003),
    REMOTE (99999999)
    ;
    private final int value;

    DeviceType(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public DeviceType getFromNumeric(int numeric)
    {
        for (DeviceType value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Unmatched codes throw here.
        throw new IllegalArgumentException();
    }
}
