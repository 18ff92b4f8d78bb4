/*
 * Codes where a ticket is printed, 0 by the EPT, 1 as POS ASCII, 2 as POS HTML, and resolves a
 * code to its constant by scanning.
 */
package fr.selranor.generated.enumeration;

public enum Enum
{
    TICKET_PRINTED_BY_EPT (0),
    TICKET_PRINTED_BY_POS_ASCII (1),
    TICKET_PRINTED_BY_POS_HTML (2)
    ;
    private final int value;

    Enum(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public Enum getFromNumeric(int numeric)
    {
        for (Enum value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Codes past 2 or below 0 throw.
        throw new IllegalArgumentException();
    }
}
