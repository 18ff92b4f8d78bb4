/*
 * Names a result key and a way key and maps a key string back to its constant.
 */
package fr.selranor.generated.enumeration.key;

public enum Currencies {

    RESULT("a_result"),
    WAY("ae_way");

    private String id;

    Currencies(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * For example, "AE_WAY" returns WAY; an unknown or null id throws IllegalArgumentException.
     */
    public Currencies getFromId(String id) {
        Currencies[] values = Currencies.values();
        for (Currencies value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
