/*
 * Lists three string keys used for cash inventory data and maps a key string back to its constant.
 */
package fr.selranor.generated.enumeration.key;

public enum CashInventory {

    LIST_INVENTORY("alst_inventory"),
    HASH_TOTAL("ahash_total"),
    CASSETTE_LOCATION("ae_cassette_location");

    private String id;

    CashInventory(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * Compares case-insensitively, so "ALST_INVENTORY" gives LIST_INVENTORY; an unknown or null id
     * throws IllegalArgumentException.
     */
    public CashInventory getFromId(String id) {
        CashInventory[] values = CashInventory.values();
        for (CashInventory value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
