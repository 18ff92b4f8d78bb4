/*
 * Names a result key and a cassette location key and maps a key string back to its constant.
 */
package fr.selranor.generated.enumeration.key;

public enum CassetteName {

    RESULT("a_result"),
    CASSETTE_LOCATION("ae_cassette_location");

    private String id;

    CassetteName(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * For example, "a_result" returns RESULT; an unknown or null id throws
     * IllegalArgumentException.
     */
    public CassetteName getFromId(String id) {
        CassetteName[] values = CassetteName.values();
        for (CassetteName value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
