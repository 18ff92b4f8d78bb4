/*
 * Turns the JSON-like handshake text into an in-memory model of an API: a list of QtClass objects
 * and a list of QtEnum objects, each unique by case-insensitive name. withClasses cuts the text
 * into one chunk per class, pulls out each class's ancestors, functions, variables and enums
 * through HandshakeMessage, and hands them to the QtClass builders and to withEnums. Only after
 * the classes of the call are collected does it let each class copy in its ancestors' functions,
 * because ancestors are looked up among the collected classes.
 */
package fr.selranor.generator.model;

import fr.selranor.api.model.HandshakeMessage;
import fr.selranor.generator.exception.GeneratorException;

import java.util.ArrayList;

public class ApiModel {


    /**
     * Key names searched for in the handshake text; a class's fields sit under "variables".
     */
    public static final String API_NAME_KEY = "apiName";
    public static final String API_CLASSES_KEY = "classes";

    public static final String NAME_KEY = "name";
    public static final String ANCESTOR_KEY = "ancestors";

    public static final String FUNCTION_KEY = "functions";
    public static final String DECORATED_NAME_KEY = "decoratedName";
    public static final String TYPE_KEY = "type";
    public static final String PARAMETERS_KEY = "parameters";

    public static final String REFERENCE_KEY = "byReference";
    public static final String ENUMS_KEY = "enums";
    public static final String VALUES_KEY = "values";
    public static final String FIELD_KEY = "variables";

    // The globals informations
    private final String name;
    private final ArrayList<QtClass> classes = new ArrayList<>();
    private final ArrayList<QtEnum> enums = new ArrayList<>();

    // Default constructor
    public ApiModel(String name) {
        this.name = name;
    }

    /**
     * Expects a bracketed array of class objects. The outer brackets are cut off by position, so
     * the text must not be empty.
     */
    public ApiModel withClasses(String value) throws GeneratorException {

        /* ==> [{"ancestors":["IMessage"],"name":"SmsList",
        "functions":[{"name":"CreateSMSList","decoratedName":"?CreateSMSList@SmsList@@QAAXH@Z","type":"long","parameters":[{"type":"int"
        }],"byReference":"false"}],"constructors":[],"variables":[]},{"ancestors":["IMessage"],"na */

        value = value.trim();
        // Drops the first and last characters, the array brackets; a text shorter than two
        // characters makes substring throw StringIndexOutOfBoundsException.
        value = value.substring(1, value.length() - 1);


        if (value.contains("{\"ancestors\":")) {

            // Splitting on the opener of each class object gives one piece per class with that
            // opener removed, and whatever came before the first opener, e.g.
            // {"ancestors":["A"],...},{"ancestors":[],...} gives "", ["A"],...}, and [],...}; the
            // empty piece is skipped below.
            String[] classesAsArray = value.split("\\{\\\"ancestors\\\":");

            for (String classAsString : classesAsArray) {
                if (!classAsString.isEmpty()) {

                    // Rebuilt class
                    classAsString = "{\"ancestors\":" + classAsString;

                    String ancestors = HandshakeMessage.extractValueForKey(classAsString, ANCESTOR_KEY);
                    String functions = HandshakeMessage.extractValueForKey(classAsString, FUNCTION_KEY);
                    String fields = HandshakeMessage.extractValueForKey(classAsString, FIELD_KEY);

                    String enumAsString = HandshakeMessage.extractValueForKey(classAsString, ENUMS_KEY);
                    // Enums nested in a class are registered on the model, not on the class.
                    withEnums(enumAsString);

                    // Function and enum texts are cut out before the name lookup, so the "name"
                    // keys inside function and enum entries are no longer in the text when
                    // NAME_KEY is read.
                    classAsString = classAsString.replace(functions, "").replace(enumAsString, "");

                    QtClass qtClass = new QtClass(HandshakeMessage.extractValueForKey(classAsString, NAME_KEY));
                    qtClass.withAncestors(ancestors)
                            .withFunctions(functions)
                            .withFields(fields);

                    // Add the result
                    addClassIfNotExists(qtClass);
                }
            }


        }


        // Managing the dependencies for every class
        for (QtClass qt : getClasses()) {
            // Runs over every class held, including those from earlier calls, once all classes of
            // this call exist, so an ancestor appearing later in the text is still found.
            if (qt.hasAncestors()) {
                qt.manageAncestorsDependencies(getClasses());
            }
        }

        return this;
    }

    /**
     * Expects a bracketed array of enum objects; as in withClasses, a text shorter than two
     * characters makes substring throw. Each pass takes the first entry via cleanExtracted,
     * removes every occurrence of that text and one leading comma, and the loop ends when nothing
     * is left.
     */
    public ApiModel withEnums(String enumAsString) {

        /*
        VALUES
        [{"name":"ContentType","values":[{"name":"ContentStatus_OK","value":1},{"name":"ContentStatus_NoPrivilege","value":2},{"name":"ContentStatus_Key
         */

        enumAsString = enumAsString.trim();
        enumAsString = enumAsString.substring(1, enumAsString.length() - 1);

        while (!enumAsString.isEmpty()) {
            String enumString = HandshakeMessage.cleanExtracted(enumAsString);

            if (!enumString.isEmpty()) {
                String enumName = HandshakeMessage.extractValueForKey(enumString, NAME_KEY);
                QtEnum qtEnum = new QtEnum(enumName);
                String values = HandshakeMessage.extractValueForKey(enumString, VALUES_KEY);
                qtEnum.withValues(values);
                addEnumIfNotExists(qtEnum);
            }
            enumAsString = enumAsString.replace(enumString, "");


            // Remove "," if present
            if (enumAsString.startsWith(",")) {
                enumAsString = enumAsString.replaceFirst(",", "").trim();
            }
        }

        return this;
    }

    /**
     * The first enum of a name wins; a later one differing only in case, e.g. "STATUS" after
     * "Status", is dropped with its values.
     */
    private void addEnumIfNotExists(QtEnum enumItem) {

        boolean exists = false;
        for (QtEnum qe : enums) {
            if (qe.getName().equalsIgnoreCase(enumItem.getName())) {
                exists = true;
            }
        }

        if (!exists) {
            enums.add(enumItem);
        }
    }

    /**
     * Same rule for classes, compared on the converted QtClass names.
     */
    private void addClassIfNotExists(QtClass qtClass) {

        boolean exists = false;
        for (QtClass qc : classes) {
            if (qc.getName().equalsIgnoreCase(qtClass.getName())) {
                exists = true;
            }
        }

        if (!exists) {
            classes.add(qtClass);
        }
    }

    /* ******************************************
     *
     *
     *      Getters
     *
     *
     ****************************************** */

    public ArrayList<QtClass> getClasses() {
        // Returns the live list, so callers' changes alter the model.
        return classes;
    }

    public ArrayList<QtEnum> getEnums() {
        return enums;
    }

    /* ******************************************
     *
     *
     *      ToString
     *
     *
     ****************************************** */

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("\n*****************************************************************");
        builder.append("\n**************\t\t\t\tAPI MODEL LOADED\t\t************");
        builder.append("\n*****************************************************************");

        // Name
        builder.append("\n\t Name : ");
        builder.append(name);

        // Classes
        builder.append("\n\t Classes : ");
        for (QtClass qc : classes) {
            builder.append(qc.toString());
        }

        // Enums
        builder.append("\n\n\t Enums : ");
        for (QtEnum qe : enums) {
            builder.append(qe.toString());
        }

        builder.append("\n*****************************************************************");

        return builder.toString();
    }

}
