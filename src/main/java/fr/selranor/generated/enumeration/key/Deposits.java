/*
 * Wraps the single string key for the deposits list and resolves a key string to that constant.
 */
package fr.selranor.generated.enumeration.key;

public enum Deposits {

    LIST_DEPOSITS("alst_deposits");

    private String id;

    Deposits(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * Only "alst_deposits", in any casing, returns LIST_DEPOSITS; other ids, or null, throw
     * IllegalArgumentException.
     */
    public Deposits getFromId(String id) {
        Deposits[] values = Deposits.values();
        for (Deposits value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
