/*
 * Wraps a single string key for cash level lists and resolves a key string back to that constant.
 */
package fr.selranor.generated.enumeration.key;

public enum CashLevels {

    LIST_CASH_LEVELS("alst_cash_levels");

    private String id;

    CashLevels(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * Only "alst_cash_levels", in any letter case, matches; every other id, or null, throws
     * IllegalArgumentException.
     */
    public CashLevels getFromId(String id) {
        CashLevels[] values = CashLevels.values();
        for (CashLevels value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
