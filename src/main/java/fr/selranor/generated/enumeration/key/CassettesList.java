/*
 * Wraps the single string key for the list of cassette locations and resolves a key string to it.
 */
package fr.selranor.generated.enumeration.key;

public enum CassettesList {

    LIST_CASSETTE_LOCATIONS("alst_cassette_locations");

    private String id;

    CassettesList(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * Only "alst_cassette_locations", in any casing, returns LIST_CASSETTE_LOCATIONS; anything
     * else throws IllegalArgumentException.
     */
    public CassettesList getFromId(String id) {
        CassettesList[] values = CassettesList.values();
        for (CassettesList value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
