package fr.selranor.generator;

import fr.renvovex.core.serializer.ObjectSerializer;
import fr.renvovex.core.serializer.SerializationFactory;
import fr.renvovex.core.serializer.SerializerMode;
import fr.selranor.api.utils.NamingHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The class {@code KeyBuilder} allows the building of enumerations to be used as keys.
 * Those keys are the names of parameters for each of the api methods.
 * <p>
 * Provides helper methods to handle duplication and string formatting.
 */
public class KeyBuilder {

    /**
     * Map linking methods and the parameters for each
     */
    private final HashMap<String, HashMap<String, String>> enumsDefinitions;

    /**
     * Constructor, initializes the Map
     */
    public KeyBuilder() {
        this.enumsDefinitions = new HashMap<>();
    }

    /**
     * If the method doesn't exist, it gets added to the Map of enums definitions.
     *
     * @param name name of the method
     *
     */
    public void addMethod(final String name) {
        // Method names are matched exactly here, so names differing only in case become separate
        // entries.
        if (!this.enumsDefinitions.containsKey(name)) {
            this.enumsDefinitions.put(name, new HashMap<>());
        }
    }

    /**
     * If the given method exists, a parameter is added to the entry in the map.
     *
     * @param methodName name of the method
     * @param param      name of the parameter
     */
    public void addKeyEntry(String methodName, final String param) {
        // Matching ignores case, so a parameter goes to every method whose name equals methodName
        // ignoring case; an unknown method silently gets nothing.
        for (String key : this.enumsDefinitions.keySet()) {
            if (key.equalsIgnoreCase(methodName)) {
                // The inner map is used as a set; the empty value is never read, and adding a
                // duplicate parameter has no effect.
                this.enumsDefinitions.get(key).put(param, "");
            }
        }
    }

    /**
     * Loops through the methods/parameters map in order to generates the corresponding enum
     */
    public void generate() {
        // HashMap iteration order is unspecified, so the order of generated files, and of
        // constants inside each enum, can vary between runs.
        for (final String method : this.enumsDefinitions.keySet()) {
            final StringBuilder builder = new StringBuilder();
            builder.append(ClassFactory.getCopyright("www.vendor.example"));
            builder.append(ClassFactory.getPackage("key"));
            final ArrayList<String> comments = new ArrayList<>();
            comments.add(" Generated Key class matching a method for calls to API ");
            builder.append(ClassFactory.getHeader(comments));
            builder.append(ClassFactory.getClassOpening("enum", NamingHelper.formatFirstCapitalized(method), false));
            boolean first = true;
            for (final String param : this.enumsDefinitions.get(method).keySet()) {
                // Constants are separated by commas, and the list ends with the semicolon appended
                // after the loop, which the enum body needs before its fields.
                if (!first) {
                    builder.append(" , ");
                }
                builder.append("\n\t");
                // Each constant carries its raw parameter name as its string value, for example
                // param "ie_location" becomes NAME( "ie_location" ) where NAME is derived by
                // NamingHelper.
                builder.append(NamingHelper.getEnumNameFromStringValue(param)).append("( \"").append(param).append("\" )");
                first = false;
            }
            builder.append(" ; ")
                    .append(ClassFactory.getStringValueField())
                    .append(ClassFactory.getConstructorForStringValue(NamingHelper.formatFirstCapitalized(method)))
                    .append(ClassFactory.getAccessorForValueAsString())
                    .append(ClassFactory.getAccessorForId(NamingHelper.formatFirstCapitalized(method)))
                    .append(ClassFactory.getClosure());
            // One file per method, named after the capitalized method and written under the
            // temporary template tree.
            final ObjectSerializer serializer = (ObjectSerializer) SerializationFactory.getSerializer(SerializerMode.OBJECT);
            serializer.setParams(new String[]{
                    NamingHelper.formatFirstCapitalized(method),
                    Generator.getInstance().getOutputDirectory() + Generator.getInstance().getTemporaryDirectory() + "RenvovexConnectApiTemplates/src/main/java/fr/renvovex/generated/enumeration/key"
            });
            serializer.setExtension(".java");
            serializer.serialize(builder.toString());
        }
    }
}
