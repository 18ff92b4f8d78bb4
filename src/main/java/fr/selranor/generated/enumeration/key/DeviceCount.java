/*
 * Holds the single key "a_result" and converts a key string back to the RESULT constant.
 */
package fr.selranor.generated.enumeration.key;

public enum DeviceCount {

    RESULT("a_result");

    private String id;

    DeviceCount(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * Matching is case-insensitive; any other id, or null, throws IllegalArgumentException.
     */
    public DeviceCount getFromId(String id) {
        DeviceCount[] values = DeviceCount.values();
        for (DeviceCount value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
