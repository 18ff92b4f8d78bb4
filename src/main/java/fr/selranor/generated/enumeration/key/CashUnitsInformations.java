/*
 * Wraps a single string key for the cash units information list and resolves a key string back to
 * that constant.
 */
package fr.selranor.generated.enumeration.key;

public enum CashUnitsInformations {

    LIST_CASH_UNITS_INFORMATIONS("alst_cash_units_informations");

    private String id;

    CashUnitsInformations(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * Any casing of "alst_cash_units_informations" returns LIST_CASH_UNITS_INFORMATIONS; anything
     * else, including null, throws IllegalArgumentException.
     */
    public CashUnitsInformations getFromId(String id) {
        CashUnitsInformations[] values = CashUnitsInformations.values();
        for (CashUnitsInformations value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
