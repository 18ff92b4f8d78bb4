/*
 * Holds the single key "a_result" and resolves a key string back to the RESULT constant.
 */
package fr.selranor.generated.enumeration.key;

public enum ExchangeRates {

    RESULT("a_result");

    private String id;

    ExchangeRates(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * Matching ignores case; any id other than "a_result", including null, throws
     * IllegalArgumentException.
     */
    public ExchangeRates getFromId(String id) {
        ExchangeRates[] values = ExchangeRates.values();
        for (ExchangeRates value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
