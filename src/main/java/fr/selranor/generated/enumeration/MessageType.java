/*
 * Codes message kinds 0 to 4, INFORMATION through TRACE_LOG, and converts a code back to its
 * constant by checking each value in order.
 */
package fr.selranor.generated.enumeration;

public enum MessageType
{
    INFORMATION (0),
    WARNING (1),
    SERIOUS_ERROR (2),
    PROGRESSION (3),
    TRACE_LOG (4)
    ;
    private final int value;

    MessageType(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public MessageType getFromNumeric(int numeric)
    {
        for (MessageType value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Code 5 or a negative code throws.
        throw new IllegalArgumentException();
    }
}
