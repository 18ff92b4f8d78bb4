/*
 * Immutable pair recording a declared field's overall type and its element type, as stored per
 * field by AbstractMessage.withField.
 */
package fr.selranor.api.model;

public class DataModel {
    private final Object globalType;
    private final Object elementType;

    public DataModel(Object globalType, Object elementType) {
        this.globalType = globalType;
        this.elementType = elementType;
    }

    public Object getGlobalType() {
        return globalType;
    }

    public Object getElementType() {
        return elementType;
    }
}
