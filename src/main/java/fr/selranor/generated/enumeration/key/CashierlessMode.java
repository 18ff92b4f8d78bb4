/*
 * Holds one string key, "a_result", and converts a key string back to the RESULT constant.
 */
package fr.selranor.generated.enumeration.key;

public enum CashierlessMode {

    RESULT("a_result");

    private String id;

    CashierlessMode(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * Matching ignores case, so "A_Result" returns RESULT; any other id, or null, throws
     * IllegalArgumentException.
     */
    public CashierlessMode getFromId(String id) {
        CashierlessMode[] values = CashierlessMode.values();
        for (CashierlessMode value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
