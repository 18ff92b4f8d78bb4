/*
 * Names two string keys for cash level checks and finds a constant from its key string.
 */
package fr.selranor.generated.enumeration.key;

public enum CheckCashLevels {

    INCLUDE_LEVELS_OK("ab_include_levels_ok"),
    CASH_LEVELS("as_cash_levels");

    private String id;

    CheckCashLevels(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * For example, "AB_INCLUDE_LEVELS_OK" gives INCLUDE_LEVELS_OK; an id matching neither key, or
     * null, throws IllegalArgumentException.
     */
    public CheckCashLevels getFromId(String id) {
        CheckCashLevels[] values = CheckCashLevels.values();
        for (CheckCashLevels value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
