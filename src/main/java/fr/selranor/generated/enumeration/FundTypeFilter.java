/*
 * Codes a fund-type filter mode, FTF_ALL 0, FTF_ONLY 1, FTF_EXCEPT 2, and resolves a code back to
 * its constant by linear scan.
 */
package fr.selranor.generated.enumeration;

public enum FundTypeFilter
{
    FTF_ALL (0),
    FTF_ONLY (1),
    FTF_EXCEPT (2)
    ;
    private final int value;

    FundTypeFilter(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public FundTypeFilter getFromNumeric(int numeric)
    {
        for (FundTypeFilter value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Any other code throws.
        throw new IllegalArgumentException();
    }
}
