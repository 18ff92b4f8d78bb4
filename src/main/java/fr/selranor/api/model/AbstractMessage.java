/*
 * Holds a message's field declarations, mapping each name to a DataModel, built by chained
 * withField calls. A separate map of field values is filled by callers through the returned map.
 */
package fr.selranor.api.model;

import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;

import java.util.HashMap;

public abstract class AbstractMessage {

    private final HashMap<String, DataModel> fieldDefinitions = new HashMap<>();
    private final HashMap<String, Object> fieldValues = new HashMap<>();

    public AbstractMessage withField(String field, Object clazz, Object subClazz)
            throws ServerException {
        // Declaring the same name twice throws FIELD_ALREADY_DEFINED and keeps the first
        // definition.
        if (fieldDefinitions.containsKey(field)){
            throw new ServerException(RenvoVexError.FIELD_ALREADY_DEFINED);
        } else {
            DataModel model = new DataModel(clazz, subClazz);
            fieldDefinitions.put(field, model);
        }
        return this;
    }

    public HashMap<String, DataModel> getFieldDefinitions() {
        return fieldDefinitions;
    }

    public HashMap<String, Object> getFieldValues() {
        return fieldValues;
    }
}
