/*
 * Codes identity attributes 1 to 15, each one more than its ordinal, and resolves a code back to
 * its constant by comparing against all fifteen in order.
 */
package fr.selranor.generated.enumeration;

public enum IdentityAttribut
{
    CATEGORY (1),
    BRAND (2),
    MODEL (3),
    SERIAL (4),
    /**
     * GEOLOCATION keeps code 5 while the longitude and latitude entries sit at 14 and 15, unlike
     * Attribut, where longitude is 5.
     */
    GEOLOCATION (5),
    TIMESTAMP (6),
    DISPLAY_NAME (7),
    ID (8),
    HASH_VALUE (9),
    MODEL_VARIANT (10),
    DATA_STRUCT_VERSION (11),
    PLATFORM_IDENTITY (12),
    SOFTWARE_IDENTITY (13),
    GEOLOCATION_LONGITUDE (14),
    GEOLOCATION_LATITUDE (15)
    ;
    private final int value;

    IdentityAttribut(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public IdentityAttribut getFromNumeric(int numeric)
    {
        for (IdentityAttribut value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Code 0 or 16 throws.
        throw new IllegalArgumentException();
    }
}
