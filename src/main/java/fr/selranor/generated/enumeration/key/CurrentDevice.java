/*
 * Holds the single key "a_result" and converts a key string back to the RESULT constant.
 */
package fr.selranor.generated.enumeration.key;

public enum CurrentDevice {

    RESULT("a_result");

    private String id;

    CurrentDevice(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * Matching ignores case; any id other than "a_result", including null, throws
     * IllegalArgumentException.
     */
    public CurrentDevice getFromId(String id) {
        CurrentDevice[] values = CurrentDevice.values();
        for (CurrentDevice value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
