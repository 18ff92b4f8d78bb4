/*
 * Turns text values taken from signals and messages into Java objects through reflection.
 * getLoadedObject picks a path from the runtime type of the SignalParam's instance object. Strings
 * pass through, numbers and booleans are parsed, enums go through loadEnum, and structures and
 * lists have their outer delimiters removed and are built from fields. getFieldFoundInJson uses
 * HandshakeMessage.extractValueForKey to pull the raw text for each QtMatcher-annotated field.
 * constructFromFields then converts each text with getObjectFromString and places it at the
 * matcher's index in a constructor whose arity equals the number of extracted fields. List texts
 * are cut into elements by bracket counting in extractString.
 */
package fr.selranor.api.utils;

import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.bundle.ProjectParser;
import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.model.ArrayElementType;
import fr.selranor.api.model.HandshakeMessage;
import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;
import fr.selranor.api.signal.SignalParam;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public abstract class ObjectLoader {

    /**
     * The checks run in order, so a String instance never reaches the primitive test. Structure
     * and list values must hold at least two characters, because their first and last characters
     * are dropped as delimiters.
     */
    public synchronized static Object getLoadedObject(SignalParam signalParam, String value) throws ServerException {
        if (signalParam.getInstanceObject() instanceof String) {
            return value;
        } else if (castableInPrimitive(signalParam.getInstanceObject())) {
            return castToPrimitive(signalParam.getInstanceObject(), value);
        } else if (signalParam.getInstanceObject() instanceof QtStructure) {
            return createObject(signalParam, value.substring(1, value.length() - 1));
        } else if (signalParam.getInstanceObject().getClass().isEnum()) {
            return loadEnum(signalParam.getInstanceObject().getClass(), value);
        } else if (signalParam.getInstanceObject() instanceof ArrayList) {
            String valueWithoutBrackets = value.substring(1, value.length() - 1);
            ArrayList _arrayResult = new ArrayList();
            // With a comma, the content is read as several structure elements. Without one, it is
            // tried as an enum index on the instance's own class. loadEnum returns null when that
            // class declares neither lookup method, and the raw text is then stored as a single
            // String element.
            if (valueWithoutBrackets.contains(",")) {
                _arrayResult.addAll(getItemForList(signalParam, valueWithoutBrackets));
            } else { //Case list of enum for example
                Enum e = loadEnum(signalParam.getInstanceObject().getClass(), valueWithoutBrackets);
                if (e != null) {
                    _arrayResult.add(e);
                } else {
                    _arrayResult.add(valueWithoutBrackets);
                }
            }
            return _arrayResult;
        } else {
            // Any other instance type fails with OBJECT_LOADING, carrying the simple class name.
            throw new ServerException(RenvoVexError.OBJECT_LOADING.withExtraMessage(signalParam.getInstanceObject().getClass().getSimpleName()));
        }
    }

    /**
     * Strings and enums are excluded first. The equals(true) and equals(false) checks accept
     * Boolean instances before the wrapper-class comparison.
     */
    private synchronized static boolean castableInPrimitive(Object instanceObject) {
        if (instanceObject instanceof String || instanceObject.getClass().isEnum()) {
            return false;
        }
        if (instanceObject.equals(true) || instanceObject.equals(false)) {
            return true;
        }
        if (instanceObject.getClass().equals(Integer.class)
                || instanceObject.getClass().equals(Float.class)
                || instanceObject.getClass().equals(Double.class)
                || instanceObject.getClass().equals(Long.class)
                || instanceObject.getClass().equals(Boolean.class)) {
            return true;
        }
        String className = instanceObject.getClass().getName();
        return className.endsWith(".int") || className.endsWith(".float") || className.endsWith(".double") || className.endsWith(".long") || className.endsWith(".boolean");
    }

    /**
     * The literal text "true" or "false", in any case, wins over the target type, so "true" for an
     * Integer parameter gives a Boolean. A type with no branch gives Integer 0. Text that cannot
     * be parsed throws NumberFormatException to the caller.
     */
    private synchronized static Object castToPrimitive(Object instanceObject, String s) {
        if (s.equalsIgnoreCase("true")) {
            return true;
        } else if (s.equalsIgnoreCase("false")) {
            return false;
        }
        if (instanceObject.getClass().equals(Integer.class) || instanceObject.getClass().getTypeName().equalsIgnoreCase("int")) {
            return Integer.parseInt(s);
        } else if (instanceObject.getClass().equals(Float.class) || instanceObject.getClass().getTypeName().equalsIgnoreCase("float")) {
            return Float.parseFloat(s);
        } else if (instanceObject.getClass().equals(Double.class) || instanceObject.getClass().getTypeName().equalsIgnoreCase("double")) {
            return Double.parseDouble(s);
        } else if (instanceObject.getClass().equals(Long.class) || instanceObject.getClass().getTypeName().equalsIgnoreCase("long")) {
            return Long.parseLong(s);
        } else if (instanceObject.getClass().equals(Boolean.class) || instanceObject.getClass().getTypeName().equalsIgnoreCase("boolean")) {
            return Boolean.getBoolean(s);
        } else {
            return 0;
        }
    }

    /**
     * Consumes the text one element at a time. It drops one leading comma, takes the balanced
     * chunk that starts at the first character, and builds it with createObject. It then cuts that
     * many characters off the front. For "{a},{b}" the first chunk is "{a}" and ",{b}" remains;
     * after the comma is removed, "{b}" is taken and the text becomes empty. Blank chunks and null
     * results are skipped.
     */
    private synchronized static ArrayList<Object> getItemForList(SignalParam signalParam, String data) {
        ArrayList<Object> objects = new ArrayList<>();
        String itemData;
        while (!data.trim().isEmpty()) {
            if (data.trim().substring(0, 1).equalsIgnoreCase(",")) {
                data = data.trim().substring(1).trim();
            }
            itemData = extractFirstElement(data, data.substring(0, 1));
            if (!itemData.trim().isEmpty()) {
                Object element = createObject(signalParam, itemData);
                if (element != null) {
                    objects.add(element);
                }
            }
            data = data.substring(itemData.length());
        }
        return objects;
    }

    /**
     * Same loop as getItemForList, but elements are built directly from the given class, and blank
     * chunks are still passed to createObject.
     */
    private synchronized static ArrayList<Object> getItemsForList(Class<?> clazz, String data) {
        ArrayList<Object> objects = new ArrayList<>();
        String itemData;
        while (!data.trim().isEmpty()) {
            if (data.trim().substring(0, 1).equalsIgnoreCase(",")) {
                data = data.trim().substring(1).trim();
            }
            itemData = extractFirstElement(data, data.substring(0, 1));
            Object elementObject = createObject(clazz, itemData);
            if (elementObject != null) {
                objects.add(elementObject);
            }
            data = data.substring(itemData.length());
        }
        return objects;
    }

    /**
     * Returns null for null or empty arguments. Only "{" and "[" have closing characters. For any
     * other opening, the closing is empty and is never matched. Since callers pass the text's own
     * first character, the depth never returns to zero and the whole text is returned.
     */
    public synchronized static String extractFirstElement(String data, String opening) {
        if (data != null && !data.isEmpty() && opening != null && !opening.isEmpty()) {
            String closing;
            if (opening.equalsIgnoreCase("{")) {
                closing = "}";
            } else if (opening.equalsIgnoreCase("[")) {
                closing = "]";
            } else {
                closing = "";
                Log.error(" UNSUPPORTED OPENING " + opening + " with text " + data);
            }
            return ObjectLoader.extractString(data, opening, closing, 0);
        }
        return null;
    }

    /**
     * Keeps the depth in counter and returns as soon as it reaches zero after a character.
     * Starting at 0, "{a{b}},{c}" returns "{a{b}}". A first character that is neither opening nor
     * closing leaves the depth at 0, so only that character is returned. Unbalanced text returns
     * everything.
     */
    public static String extractString(String text, String opening, String closing, int counter) {
        StringBuilder result = new StringBuilder();
        char[] characters = text.toCharArray();
        for (Character character : characters) {
            if (character.toString().equalsIgnoreCase(opening)) {
                counter++;
            } else if (character.toString().equalsIgnoreCase(closing)) {
                counter--;
            }
            result = result.append(character.toString());
            if (counter == 0) {
                return result.toString();
            }
        }
        return result.toString();
    }

    /**
     * Searches the declared fields of the key's class for one named like the key's name(),
     * ignoring case. If that field carries ArrayElementType, the value is built as the class named
     * in the annotation, and the field map is re-read for that class. Otherwise it is built as the
     * instance object's class. Returns null when no field matches or the named class cannot be
     * loaded.
     */
    private synchronized static Object createObject(SignalParam signalParam, String value) {
        Field[] fields = signalParam.getKey().getClass().getDeclaredFields();
        HashMap<String, String> fieldFoundInJson = getFieldFoundInJson(signalParam.getInstanceObject().getClass(), value);
        for (Field f : fields) {
            if (f.isAnnotationPresent(ArrayElementType.class) && f.getName().equalsIgnoreCase(signalParam.getKey().name())) {
                //Utiliser l'annotation indiquant la classe des éléments de la liste pour créer l'objet
                try {
                    Class clazz = Class.forName(f.getAnnotation(ArrayElementType.class).arrayElement());
                    fieldFoundInJson = getFieldFoundInJson(clazz, value);
                    return constructFromFields(fieldFoundInJson, clazz);
                } catch (ClassNotFoundException e) {
                    System.out.println(" Class not found : " + f.getAnnotation(ArrayElementType.class).arrayElement());
                }
            } else if (f.getName().equalsIgnoreCase(signalParam.getKey().name())) {
                return constructFromFields(fieldFoundInJson, signalParam.getInstanceObject().getClass());
            }
        }
        return null;
    }

    private synchronized static Object createObject(Class<?> clazz, String value) {
        HashMap<String, String> fieldFoundInJson = getFieldFoundInJson(clazz, value);
        return constructFromFields(fieldFoundInJson, clazz);
    }

    /**
     * Result keys are always the raw QtMatcher id, but the lookup key may be rewritten. Each "___"
     * becomes ".", so id "a___b" is looked up as "a.b". For a field whose Java name ends in
     * "List", "List" is removed from the id. The map holds one entry per annotated field, and
     * constructFromFields uses that count to choose a constructor.
     */
    public synchronized static HashMap<String, String> getFieldFoundInJson(Class<?> clazz, String value) {
        Field[] fields = clazz.getDeclaredFields();
        HashMap<String, String> result = new HashMap<>();
        for (Field field : fields) {
            if (field.isAnnotationPresent(QtMatcher.class)) {
                String valueExtracted;
                if (field.getAnnotation(QtMatcher.class).id().contains("___")) {
                    valueExtracted = HandshakeMessage.extractValueForKey(value,
                            field.getAnnotation(QtMatcher.class).id().replace("___", "."));
                } else if (field.getName().endsWith("List")) {
                    valueExtracted = HandshakeMessage.extractValueForKey(value,
                            field.getAnnotation(QtMatcher.class).id().replace("List", ""));
                } else {
                    valueExtracted = HandshakeMessage.extractValueForKey(value, field.getAnnotation(QtMatcher.class).id());
                }
                result.put(field.getAnnotation(QtMatcher.class).id(), valueExtracted);
            }
        }
        return result;
    }

    /**
     * The literal "null" gives null. For an enum, empty text is read as index "0". Parse failures
     * are caught, logged, and give null, as does any type with no branch here.
     */
    public synchronized static Object getObjectFromString(Class<?> clazz, String value) {
        try {
            if (value.equalsIgnoreCase("null")) {
                return null;
            }
            if (clazz.isEnum()) {
                if (value.isEmpty()) {
                    return ObjectLoader.loadEnum(clazz, "0");
                } else {
                    return ObjectLoader.loadEnum(clazz, value);
                }
            } else if (clazz.equals(String.class)) {
                // Each "&sep" marker in the text becomes a comma.
                return value.replaceAll("&sep", ",");
            } else if (clazz.isPrimitive() || clazz.equals(Integer.class) || clazz.equals(Float.class) || clazz.equals(Double.class) || clazz.equals(Long.class) || clazz.equals(Boolean.class)) {
                if (clazz.equals(Integer.class) || clazz.getName().endsWith("int")) {
                    if (value.isEmpty()) {
                        // Empty text gives the Integer 0 for every numeric type, including float,
                        // double and long targets.
                        return 0;
                    } else {
                        return Integer.parseInt(value);
                    }
                } else if (clazz.equals(Float.class) || clazz.getName().endsWith("float")) {
                    if (value.isEmpty()) {
                        return 0;
                    } else {
                        return Float.parseFloat(value);
                    }
                } else if (clazz.equals(Double.class) || clazz.getName().endsWith("double")) {
                    if (value.isEmpty()) {
                        return 0;
                    } else {
                        return Double.parseDouble(value);
                    }
                } else if (clazz.equals(Long.class) || clazz.getName().endsWith("long")) {
                    if (value.isEmpty()) {
                        return 0;
                    } else {
                        return Long.parseLong(value);
                    }
                } else if (clazz.equals(Boolean.class) || clazz.getName().endsWith("boolean")) {
                    // Empty text, "0" and "-1" give false, and "1" gives true. "true" and "false"
                    // are matched ignoring case and surrounding spaces.
                    if (value.isEmpty()) {
                        return false;
                    } else if (value.trim().equalsIgnoreCase("1")) {
                        return true;
                    } else if (value.trim().equalsIgnoreCase("0")) {
                        return false;
                    } else if (value.trim().equalsIgnoreCase("-1")) {
                        return false;
                    } else if (value.trim().equalsIgnoreCase("true")) {
                        return true;
                    } else if (value.trim().equalsIgnoreCase("false")) {
                        return false;
                    } else {
                        return Boolean.getBoolean(value);
                    }
                }
            } else {
                if (clazz.equals(BigDecimal.class)) {
                    try {
                        return new BigDecimal(value);
                    } catch (Exception e) {
                        // Text that BigDecimal cannot parse gives zero instead of an exception.
                        return BigDecimal.ZERO;
                    }
                }
                // Classes in the generated structure package are built recursively from their own
                // annotated fields.
                if (clazz.getPackage().getName().equalsIgnoreCase("fr.selranor.generated.structure")) {
                    return constructFromFields(getFieldFoundInJson(clazz, value), clazz);
                } else if (clazz.equals(ArrayList.class)) {
                    ArrayList list = new ArrayList();
                    if (!value.trim().isEmpty()) {
                        // The element type is guessed from the fields of the first element
                        Class<?> classType = findFromJson(extractFirstElement(value.substring(1, value.length() - 1), "{"));
                        if (classType != null) {
                            list.addAll(getItemsForList(classType, value.substring(1, value.length() - 1)));
                        }
                    }
                    return list;
                }
            }
        } catch (Exception e) {
            Log.error("getObjectFromString Exception", e);
        }
        return null;
    }

    /**
     * Tries each declared constructor whose parameter count equals the number of extracted fields,
     * and stops at the first one that instantiates. Each converted value goes to the position
     * given by the matcher's index, so those indexes must follow the constructor's parameter
     * order. Invocation failures are printed and the next constructor is tried. Null is returned
     * when none succeeds.
     */
    public synchronized static Object constructFromFields(HashMap<String, String> data, Class<?> clazz) {
        for (Constructor constructor : clazz.getDeclaredConstructors()) {
            Constructor.class.getClassLoader();

            Class[] parameterTypes = constructor.getParameterTypes();

            if (parameterTypes.length == data.size()) {
                Object[] paramValues = new Object[parameterTypes.length];

                for (Field f : clazz.getDeclaredFields()) {
                    QtMatcher matcher = f.getAnnotation(QtMatcher.class);
                    if (matcher != null) {
                        String key = matcher.id();
                        int paramIndex = matcher.index();
                        // For "ilst_" keys, the element class name is derived from the key. The
                        // prefix is removed, the first letter is raised, one trailing "s" is
                        // dropped, and the "_" segments are joined with capitals. For example,
                        // "ilst_cash_items" becomes "Cash_item" and then "CashItem".
                        if (key.startsWith("ilst_")) {
                            String simpleName = key.replace("ilst_", "");
                            String name = simpleName.replaceFirst(simpleName.substring(0, 1),
                                    simpleName.substring(0, 1).toUpperCase());
                            if (name.trim().endsWith("s")) {
                                name = name.substring(0, name.length() - 1);
                            }
                            if (name.contains("_")) {
                                String[] segments = name.split("_");
                                StringBuilder nameBuilder = new StringBuilder();
                                for (String s : segments) {
                                    nameBuilder.append(s.replaceFirst(s.substring(0, 1),
                                            s.substring(0, 1).toUpperCase()));
                                }
                                name = nameBuilder.toString().trim();
                            }
                            // These three keys always map to the Amount structure, whatever the
                            // derived name.
                            if (key.equalsIgnoreCase("ilst_values") || key.equalsIgnoreCase("ilst_cashin_realList") || key.equalsIgnoreCase("ilst_cashout_realList")) {
                                name = "Amount";
                            }
                            try {
                                Class genericClazz = Class.forName("fr.selranor.generated.structure." + name);
                                ArrayList items = new ArrayList();
                                if (data.get(key) != null && !data.get(key).isEmpty()) {
                                    String substring = data.get(key).substring(1, data.get(key).length() - 1);
                                    // Elements are parsed only when the inner text contains a
                                    // comma. A list text without one, including a one-element
                                    // list, leaves the list empty.
                                    if (substring.contains(",")) {
                                        items.addAll(getItemsForList(genericClazz, substring));
                                    }
                                }

                                paramValues[paramIndex] = items;
                            } catch (ClassNotFoundException e) {
                                Log.error("Invalid generated Class : ", e);
                            }
                        } else {
                            paramValues[paramIndex] = ObjectLoader.getObjectFromString(f.getType(), data.get(key));
                        }
                    }
                }

                try {
                    return constructor.newInstance(paramValues);
                } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                    System.out.println(e.getClass().getName() + " : " + e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Only integer text is accepted, and anything else throws NumberFormatException. If the class
     * declares getFromIndex, that method is not called. The constant whose ordinal equals the
     * number is returned, so "2" gives the third constant. If it declares getFromNumeric, that
     * method is invoked with the number, using the first constant as receiver. Null is returned
     * when neither method exists or nothing matches.
     */
    public synchronized static Enum<?> loadEnum(Class<?> mainClass, String text) {
        for (Method method : mainClass.getDeclaredMethods()) {
            if (method.getName().equalsIgnoreCase("getFromIndex")) {
                method.setAccessible(true);
                Object[] enums = mainClass.getEnumConstants();
                int val = Integer.parseInt(text);
                for (Object enu : enums) {
                    Object result = enu;
                    if (((Enum) result).ordinal() == val) {
                        return (Enum) result;
                    }
                }
            }
            if (method.getName().equalsIgnoreCase("getFromNumeric")) {
                method.setAccessible(true);
                Object[] enums = mainClass.getEnumConstants();
                int val = Integer.parseInt(text);
                if (enums.length > 0) {
                    try {
                        return (Enum) method.invoke(enums[0], val);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Log.error("" + e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Takes the classes that ProjectParser.getClasses returns for the generated package and
     * QtStructure. It returns the first one for which every declared field's QtMatcher id occurs
     * as a substring of the data. A field without the annotation throws inside the check, which
     * rejects that candidate. Because the first valid candidate wins, a class whose ids are a
     * subset of another's can be chosen. Failures are logged and give null.
     */
    private synchronized static Class<?> findFromJson(String data) {
        try {
            Class[] classes = ProjectParser.getClasses("fr.selranor.generated", QtStructure.class);
            Log.debug("Found candidate => " + Arrays.toString(classes));
            for (Class candidate : classes) {
                Log.debug("Test candidate => " + candidate.getName());
                Field[] fields = candidate.getDeclaredFields();
                boolean isValid = true;
                for (Field field : fields) {
                    try {
                        if (!data.contains(field.getAnnotation(QtMatcher.class).id())) {
                            isValid = false;
                        }
                    } catch (Exception e) {
                        isValid = false;
                    }
                }
                Log.debug("Is valid : " + isValid);
                if (isValid) {
                    return candidate;
                }
            }
        } catch (Exception e) {
            Log.fatal("Exception findFromJson [" + data + "] ", e);
        }
        return null;
    }

}
