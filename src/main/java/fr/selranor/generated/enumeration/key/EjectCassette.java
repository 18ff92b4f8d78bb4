/*
 * Names a cassette location key and a key for the list of ejected amounts, and resolves a key
 * string to its constant.
 */
package fr.selranor.generated.enumeration.key;

public enum EjectCassette {

    CASSETTE_LOCATION("ae_cassette_location"),
    LIST_AMOUNTS_EJECTED("alst_amounts_ejected");

    private String id;

    EjectCassette(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * For example, "alst_AMOUNTS_ejected" gives LIST_AMOUNTS_EJECTED; an id matching neither key,
     * or null, throws IllegalArgumentException.
     */
    public EjectCassette getFromId(String id) {
        EjectCassette[] values = EjectCassette.values();
        for (EjectCassette value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
