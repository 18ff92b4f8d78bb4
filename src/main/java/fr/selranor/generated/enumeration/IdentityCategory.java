/*
 * Codes identity categories 1 to 6, GATEWAY to TERMINAL, and turns a code back into its constant
 * by linear search.
 */
package fr.selranor.generated.enumeration;

public enum IdentityCategory
{
    GATEWAY (1),
    PLATFORM (2),
    SOFTWARE (3),
    BOX (4),
    DEVICE (5),
    TERMINAL (6)
    ;
    private final int value;

    IdentityCategory(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public IdentityCategory getFromNumeric(int numeric)
    {
        for (IdentityCategory value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Code 0 has no constant here and throws.
        throw new IllegalArgumentException();
    }
}
