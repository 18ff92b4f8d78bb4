/*
 * Wraps the single key for a device index and maps a key string back to that constant.
 */
package fr.selranor.generated.enumeration.key;

public enum DialogChangeDeviceSelect {

    DEVICE_INDEX("ai_device_index");

    private String id;

    DialogChangeDeviceSelect(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * Any casing of "ai_device_index" returns DEVICE_INDEX; every other id, or null, throws
     * IllegalArgumentException.
     */
    public DialogChangeDeviceSelect getFromId(String id) {
        DialogChangeDeviceSelect[] values = DialogChangeDeviceSelect.values();
        for (DialogChangeDeviceSelect value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
