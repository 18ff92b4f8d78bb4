/*
 * Keeps a string id per constant with a case-insensitive lookup, but declares no constants, so
 * values() is empty.
 */
package fr.selranor.generated.enumeration.key;

public enum DialogCancel {

    ;

    private String id;

    DialogCancel(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * The loop never runs, so every call throws IllegalArgumentException.
     */
    public DialogCancel getFromId(String id) {
        DialogCancel[] values = DialogCancel.values();
        for (DialogCancel value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
