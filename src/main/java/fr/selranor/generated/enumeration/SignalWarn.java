/*
 * Codes the warning target, ALL 0, APPLICATION_ONLY 1, IOT_CLOUD_ONLY 2, and resolves a code back
 * to its constant by linear search.
 */
package fr.selranor.generated.enumeration;

public enum SignalWarn
{
    ALL (0),
    APPLICATION_ONLY (1),
    IOT_CLOUD_ONLY (2)
    ;
    private final int value;

    SignalWarn(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public SignalWarn getFromNumeric(int numeric)
    {
        for (SignalWarn value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Any other code throws.
        throw new IllegalArgumentException();
    }
}
