/*
 * Fills the field values of a result message from the JSON text the server returns.
 * setRawReturnedJson stores the text and parses it at once; the parse walks every field definition
 * and picks a strategy from the runtime class of the field's prototype value: string, boxed
 * primitive, BigDecimal, list or QtStructure. setAccessResult is a separate path that only records
 * the boolean found under "a_result".
 */
package fr.selranor.api.model;

import fr.renvovex.core.logs.Log;
import fr.selranor.api.utils.ObjectLoader;
import fr.selranor.generated.enumeration.key.CanUserExecuteFunction;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageResult extends AbstractMessage {

    /**
     * Empty until the server text is set; while empty, the parse does nothing.
     */
    private String rawReturnedJson = "";

    /**
     * Debug method to get server result, this method should be used before returning object if it return a single message
     * without key
     *
     * @return the message returned from server
     */
    String getRawReturnedJson() {
        return rawReturnedJson;
    }

    /**
     * Each call parses again and overwrites the values of the keys it finds; values already stored
     * under other keys are kept.
     */
    public void setRawReturnedJson(String rawReturnedJson) {
        this.rawReturnedJson = rawReturnedJson;
        loadDefinitionWithReturnedValues();
    }

    private void loadDefinitionWithReturnedValues() {
        if (!getRawReturnedJson().isEmpty()) {
            if (getRawReturnedJson().contains("a_result")) {
                // The nested call stores and parses the extracted value. When it returns, the
                // checks below read that narrowed text as well, so the same fields are put a
                // second time.
                setRawReturnedJson(HandshakeMessage.extractValueForKey(rawReturnedJson, "a_result"));
            }
            if (!getRawReturnedJson().isEmpty()) {
                for (Map.Entry<String, DataModel> entry : getFieldDefinitions().entrySet()) {
                    DataModel dataModel = entry.getValue();
                    if (dataModel.getGlobalType() instanceof String) {
                        // The check is a plain substring test. When the key appears nowhere, the
                        // whole text becomes the value, which covers a bare message returned
                        // without a key.
                        if (getRawReturnedJson().contains(entry.getKey())) {
                            getFieldValues().put(entry.getKey(), HandshakeMessage.extractValueForKey
                                    (getRawReturnedJson(), entry.getKey()));
                        } else {
                            getFieldValues().put(entry.getKey(), getRawReturnedJson());
                        }
                    } else if (isBoxedValue(dataModel.getGlobalType())) {
                        String value = HandshakeMessage.extractValueForKey(getRawReturnedJson(), entry.getKey());
                        // A missing or blank value leaves the field untouched. Otherwise valueOf
                        // is called on the prototype's class: an Integer prototype with "42"
                        // stores Integer 42. A bad number makes invoke throw
                        // InvocationTargetException, which is logged as a warning.
                        if (value != null && !value.trim().isEmpty()) {
                            try {
                                getFieldValues().put(entry.getKey(), dataModel.getGlobalType().getClass()
                                        .getMethod("valueOf", String.class).invoke(null, value.trim()));
                            } catch (ReflectiveOperationException e) {
                                Log.warn("Invalid value return by server for key : " + entry.getKey());
                            }
                        }
                    } else if (dataModel.getGlobalType().getClass().equals(BigDecimal.class)) {
                        // Only a non-empty value is parsed. Malformed text makes the BigDecimal
                        // constructor throw NumberFormatException, which leaves this method.
                        if (HandshakeMessage.extractValueForKey(getRawReturnedJson(), entry.getKey()) != null &&
                                !HandshakeMessage.extractValueForKey(getRawReturnedJson(), entry.getKey()).isEmpty()) {
                            getFieldValues().put(entry.getKey(), new BigDecimal(HandshakeMessage.extractValueForKey
                                    (getRawReturnedJson(), entry.getKey())));
                        }
                    } else if (dataModel.getGlobalType() instanceof ArrayList) {
                        String jsonElement = "";
                        if (getRawReturnedJson().contains(entry.getKey())) {
                            jsonElement = HandshakeMessage.extractValueForKey(getRawReturnedJson(), entry.getKey());
                        } else {
                            jsonElement = getRawReturnedJson();
                        }
                        if (!jsonElement.isEmpty()) {
                            // Drops the first and last characters, expected to be the brackets:
                            // "[1,2]" becomes "1,2".
                            jsonElement = jsonElement.substring(1, jsonElement.length() - 1);
                            ArrayList<Object> arrayList = new ArrayList<>();
                            if (jsonElement.contains(",")) {
                                // Objects are split only when a comma is present. A single "{...}"
                                // element goes to the single-value branch below and is kept as
                                // text unless loadEnum resolves it.
                                if (jsonElement.startsWith("{")) {
                                    String sub = "";
                                    while (!jsonElement.trim().isEmpty()) {
                                        if (jsonElement.trim().substring(0, 1).equalsIgnoreCase(",")) {
                                            jsonElement = jsonElement.trim().substring(1).trim();
                                        }
                                        // The leading element is cut out using its first character
                                        // as the opener, then the text advances by its length. A
                                        // separating comma is removed at the top of the next pass.
                                        sub = HandshakeMessage.extractFirstElement(jsonElement,
                                                jsonElement.substring(0, 1));
                                        if (loadObject(entry, sub) != null) {
                                            arrayList.add(loadObject(entry, sub));
                                        }
                                        jsonElement = jsonElement.substring(sub.length());
                                    }
                                } else {
                                    // Pieces are not trimmed, so "A, B" yields " B". A piece that
                                    // loadEnum cannot resolve is kept as a raw string.
                                    for (String sub : jsonElement.split(",")) {
                                        if (ObjectLoader.loadEnum(entry.getValue().getElementType().getClass(), sub)
                                                != null) {
                                            arrayList.add(ObjectLoader.loadEnum(entry.getValue().getElementType()
                                                    .getClass(), sub));
                                        } else {
                                            arrayList.add(sub);
                                        }
                                    }
                                }
                            } else {
                                if (ObjectLoader.loadEnum(entry.getValue().getElementType().getClass(),
                                        jsonElement)
                                        != null) {
                                    arrayList.add(ObjectLoader.loadEnum(entry.getValue().getElementType().getClass
                                            (), jsonElement));
                                } else if (!jsonElement.trim().isEmpty()) {
                                    // With "[]" the text is empty, so nothing is added unless
                                    // loadEnum resolves it, and an empty list is stored.
                                    arrayList.add(jsonElement);
                                }
                            }
                            getFieldValues().put(entry.getKey(), arrayList);
                        }
                    } else if (dataModel.getGlobalType() instanceof QtStructure) {
                        // The structure is built from the whole text, not from the value under its
                        // key.
                        getFieldValues().put(entry.getKey(), ObjectLoader.getObjectFromString(dataModel.getGlobalType
                                ().getClass(),
                                getRawReturnedJson()));
                    } else {
                        Log.warn("No value return by server for key : " + entry.getKey());
                    }
                }
            }

        }
    }

    /**
     * Each class tested here has a static valueOf(String), and the reflective call above relies on
     * it.
     */
    private static boolean isBoxedValue(Object value) {
        return value instanceof Boolean || value instanceof Byte || value instanceof Short || value instanceof Integer
                || value instanceof Long || value instanceof Float || value instanceof Double;
    }

    /**
     * Reads the JSON fields matching the list's element class, then builds one instance from them.
     */
    private Object loadObject(Map.Entry<String, DataModel> entry, String sub) {
        HashMap<String, String> fields = ObjectLoader.getFieldFoundInJson(entry.getValue().getElementType()
                .getClass(), sub);
        return ObjectLoader.constructFromFields(fields, entry.getValue().getElementType().getClass());
    }


    /**
     * Leaves the stored text as it is. Boolean.parseBoolean gives true only for "true" in any
     * case, and nothing is stored when "a_result" is absent.
     */
    public void setAccessResult(String rawReturnedJson) {
        if (rawReturnedJson.contains("a_result")) {
            getFieldValues().put(CanUserExecuteFunction.RESULT.getId(), Boolean.parseBoolean(
                    HandshakeMessage.extractValueForKey(rawReturnedJson, "a_result")));
        }
    }

}
