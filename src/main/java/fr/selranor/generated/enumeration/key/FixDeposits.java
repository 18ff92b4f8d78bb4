/*
 * Wraps the single key for the deposits list and resolves a key string to that constant.
 */
package fr.selranor.generated.enumeration.key;

public enum FixDeposits {

    LIST_DEPOSITS("alst_deposits");

    private String id;

    FixDeposits(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * Any casing of "alst_deposits" returns LIST_DEPOSITS; every other id, or null, throws
     * IllegalArgumentException.
     */
    public FixDeposits getFromId(String id) {
        FixDeposits[] values = FixDeposits.values();
        for (FixDeposits value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
