/*
 * Names a result key and a message key and looks a constant up from its key string.
 */
package fr.selranor.generated.enumeration.key;

public enum DeviceClaimState {

    RESULT("a_result"),
    MESSAGE("as_message");

    private String id;

    DeviceClaimState(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * For example, "As_Message" returns MESSAGE; an id matching neither key, or null, throws
     * IllegalArgumentException.
     */
    public DeviceClaimState getFromId(String id) {
        DeviceClaimState[] values = DeviceClaimState.values();
        for (DeviceClaimState value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
