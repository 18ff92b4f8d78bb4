/*
 * Holds the single key "a_result" and resolves a key string back to the RESULT constant.
 */
package fr.selranor.generated.enumeration.key;

public enum DeviceInformationsList {

    RESULT("a_result");

    private String id;

    DeviceInformationsList(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * For example, "A_RESULT" returns RESULT; any other id, including null, throws
     * IllegalArgumentException.
     */
    public DeviceInformationsList getFromId(String id) {
        DeviceInformationsList[] values = DeviceInformationsList.values();
        for (DeviceInformationsList value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
