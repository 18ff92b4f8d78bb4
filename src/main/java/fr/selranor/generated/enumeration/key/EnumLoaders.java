/*
 * Wraps the single string key for the loaders list and resolves a key string to that constant.
 */
package fr.selranor.generated.enumeration.key;

public enum EnumLoaders {

    LIST_LOADERS("alst_loaders");

    private String id;

    EnumLoaders(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * Only "alst_loaders", in any casing, returns LIST_LOADERS; other ids, or null, throw
     * IllegalArgumentException.
     */
    public EnumLoaders getFromId(String id) {
        EnumLoaders[] values = EnumLoaders.values();
        for (EnumLoaders value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
