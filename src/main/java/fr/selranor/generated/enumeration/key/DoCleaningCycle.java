/*
 * Declares no constants, so its case-insensitive id lookup always scans an empty values() array.
 */
package fr.selranor.generated.enumeration.key;

public enum DoCleaningCycle {

    ;

    private String id;

    DoCleaningCycle(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * Because there is nothing to compare, every call throws IllegalArgumentException.
     */
    public DoCleaningCycle getFromId(String id) {
        DoCleaningCycle[] values = DoCleaningCycle.values();
        for (DoCleaningCycle value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
