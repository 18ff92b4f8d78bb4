/*
 * Keeps a string id per constant with a case-insensitive lookup, but declares no constants, so
 * values() is empty.
 */
package fr.selranor.generated.enumeration.key;

public enum ChangeCurrentDevice {

    ;

    private String id;

    ChangeCurrentDevice(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * Since there is nothing to compare against, every call throws IllegalArgumentException.
     */
    public ChangeCurrentDevice getFromId(String id) {
        ChangeCurrentDevice[] values = ChangeCurrentDevice.values();
        for (ChangeCurrentDevice value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
