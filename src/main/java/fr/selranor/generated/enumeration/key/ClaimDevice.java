/*
 * Wraps the single string key for open deposits and resolves a key string to that constant.
 */
package fr.selranor.generated.enumeration.key;

public enum ClaimDevice {

    OPEN_DEPOSITS("ab_open_deposits");

    private String id;

    ClaimDevice(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * Any casing of "ab_open_deposits" returns OPEN_DEPOSITS; every other id, or null, throws
     * IllegalArgumentException.
     */
    public ClaimDevice getFromId(String id) {
        ClaimDevice[] values = ClaimDevice.values();
        for (ClaimDevice value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
