/*
 * Names a result key and a cassette location key and finds a constant from its key string.
 */
package fr.selranor.generated.enumeration.key;

public enum CassetteCashTypeContent {

    RESULT("a_result"),
    CASSETTE_LOCATION("ae_cassette_location");

    private String id;

    CassetteCashTypeContent(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * Compares ignoring case, so "ae_CASSETTE_location" yields CASSETTE_LOCATION; an id matching
     * neither key, or null, throws IllegalArgumentException.
     */
    public CassetteCashTypeContent getFromId(String id) {
        CassetteCashTypeContent[] values = CassetteCashTypeContent.values();
        for (CassetteCashTypeContent value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
