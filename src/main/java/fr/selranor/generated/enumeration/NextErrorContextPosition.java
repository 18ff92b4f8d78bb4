/*
 * Codes a before-or-after position as NECP_BEFORE 0 and NECP_AFTER 1, and resolves a code back to
 * its constant by scanning both values.
 */
package fr.selranor.generated.enumeration;

public enum NextErrorContextPosition
{
    NECP_BEFORE (0),
    NECP_AFTER (1)
    ;
    private final int value;

    NextErrorContextPosition(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public NextErrorContextPosition getFromNumeric(int numeric)
    {
        for (NextErrorContextPosition value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Any code other than 0 or 1 throws.
        throw new IllegalArgumentException();
    }
}
