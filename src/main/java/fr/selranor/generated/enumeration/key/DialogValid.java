/*
 * Keeps a string id per constant with a case-insensitive lookup, but declares no constants, so
 * values() is empty.
 */
package fr.selranor.generated.enumeration.key;

public enum DialogValid {

    ;

    private String id;

    DialogValid(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * With nothing to match, every call throws IllegalArgumentException.
     */
    public DialogValid getFromId(String id) {
        DialogValid[] values = DialogValid.values();
        for (DialogValid value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
