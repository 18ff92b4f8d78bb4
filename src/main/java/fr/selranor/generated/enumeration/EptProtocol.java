/*
 * Codes the EPT protocol choice, NONE as 0 then two protocols as 1 and 2, and maps a code back by
 * linear scan.
 */
package fr.selranor.generated.enumeration;

public enum EptProtocol
{
    NONE (0),
    PROTOCOLE_CAISSE_V3 (1),
    PROTOCOLE_CONCERT_V2 (2)
    ;
    private final int value;

    EptProtocol(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public EptProtocol getFromNumeric(int numeric)
    {
        for (EptProtocol value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Unknown codes throw rather than falling back to NONE.
        throw new IllegalArgumentException();
    }
}
