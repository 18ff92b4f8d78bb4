/*
 * Holds a field's source position, its id with each "." turned into "___", and its type name.
 */
package fr.selranor.generator.model;

public class FieldCM {
    private final int index;
    private final String id;
    private final String className;

    public FieldCM(int index, String id, String className) {
        this.index = index;
        this.id = id.replace(".", "___");
        this.className = className;
    }

    public int getIndex() {
        return index;
    }

    public String getId() {
        return id;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Drops the leading segment: id "a.b.c" is stored as "a___b___c" and gives "b___c"; an id
     * without "___" is returned unchanged.
     */
    public String getJavaId() {

        if (getId().contains("___")) {
            String suffix = getId().split("___")[0];
            return getId().replace(suffix + "___", "");
        } else {
            return getId();
        }

    }
}
