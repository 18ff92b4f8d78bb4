/*
 * Assigns each attribute constant a code from 1 to 19, one more than its ordinal, and resolves a
 * code back to its constant; 0 has no constant.
 */
package fr.selranor.generated.enumeration;

public enum Attribut
{
    ATT_CATEGORY (1),
    ATT_BRAND (2),
    ATT_MODEL (3),
    ATT_SERIAL (4),
    ATT_GEOLOCATION_LONGITUDE (5),
    ATT_GEOLOCATION_LATITUDE (6),
    ATT_ATTRIBUTS (7),
    ATT_TIMESTAMP (8),
    ATT_DISPLAY_NAME (9),
    ATT_ID (10),
    ATT_HASH_VALUE (11),
    ATT_PLATFORM_HASHVALUE (12),
    ATT_PLATFORM_BRAND (13),
    ATT_PLATFORM_MODEL (14),
    ATT_PLATFORM_SERIAL (15),
    ATT_SOFTWARE_HASHVALUE (16),
    ATT_SOFTWARE_BRAND (17),
    ATT_SOFTWARE_MODEL (18),
    ATT_SOFTWARE_SERIAL (19)
    ;
    private final int value;

    Attribut(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    /**
     * Being an instance method, it needs some constant as receiver but never uses it; it searches
     * values() in declaration order, so 19 returns ATT_SOFTWARE_SERIAL after nineteen comparisons.
     */
    public Attribut getFromNumeric(int numeric)
    {
        for (Attribut value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Codes 0 and 20 reach this throw.
        throw new IllegalArgumentException();
    }
}
