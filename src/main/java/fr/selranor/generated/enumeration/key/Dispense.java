/*
 * Names five string keys used around dispensing: lists of amounts to dispense and already
 * dispensed, the remaining amounts, a separator, and a textual amounts value. A key string maps
 * back to its constant.
 */
package fr.selranor.generated.enumeration.key;

public enum Dispense {

    LIST_AMOUNTS_TO_DISPENSE("alst_amounts_to_dispense"),
    HASH_REST_TO_DISPENSE("ahash_rest_to_dispense"),
    LIST_AMOUNTS_DISPENSED("alst_amounts_dispensed"),
    AMOUNT_SEPARATOR("as_amount_separator"),
    AMOUNTS_TO_DISPENSE("as_amounts_to_dispense");

    private String id;

    Dispense(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * Scans the five constants and compares ignoring case, so "AS_AMOUNT_SEPARATOR" returns
     * AMOUNT_SEPARATOR; an unknown or null id throws IllegalArgumentException.
     */
    public Dispense getFromId(String id) {
        Dispense[] values = Dispense.values();
        for (Dispense value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
