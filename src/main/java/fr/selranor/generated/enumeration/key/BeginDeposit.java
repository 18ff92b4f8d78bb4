/*
 * Holds a string id per constant and finds a constant by id ignoring case; it declares no
 * constants, so values() is empty.
 */
package fr.selranor.generated.enumeration.key;

public enum BeginDeposit {

    ;

    private String id;

    BeginDeposit(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * With no constants to scan, the loop never runs and every call throws
     * IllegalArgumentException.
     */
    public BeginDeposit getFromId(String id) {
        BeginDeposit[] values = BeginDeposit.values();
        for (BeginDeposit value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
