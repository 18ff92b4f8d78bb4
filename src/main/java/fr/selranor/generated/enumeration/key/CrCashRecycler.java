/*
 * Declares no constants, so its case-insensitive id lookup always has an empty values() array to
 * scan.
 */
package fr.selranor.generated.enumeration.key;

public enum CrCashRecycler {

    ;

    private String id;

    CrCashRecycler(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * Because the loop has nothing to visit, every call throws IllegalArgumentException.
     */
    public CrCashRecycler getFromId(String id) {
        CrCashRecycler[] values = CrCashRecycler.values();
        for (CrCashRecycler value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
