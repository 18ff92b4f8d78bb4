package fr.selranor.generator;

import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.generator.exception.GeneratorException;
import fr.selranor.generator.model.QtParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class allowing the extraction of classes and enumerations information
 * from a text dump.
 */
public class QtParserAdapter {
    /**
     * Checks if the text has a prefix, i.e. characters before its first uppercase letter.
     *
     * @param data source text to check.
     * @return boolean {@code true} if a prefix is found, {@code false} otherwise.
     */
    public static boolean hasPrefix(final String data) {
        // An uppercase first character gives index 0 and no prefix; text with no uppercase letter
        // gives -1 and also counts as no prefix.
        return (QtParserAdapter.getIndexForFirstUppercaseLetter(data) > 0);
    }

    /**
     * Gets a list of the different structures found in the specified text by matching a pattern.
     *
     * @param text source text to check.
     * @return ArrayList list of the different structures found in the specified text.
     */
    public static ArrayList<String> extractStructureList(final String text) {
        final ArrayList<String> types = new ArrayList<>();
        // A match is a class line followed by any number of func lines and at least one var line;
        // [^\r]+ runs to the end of a line, so the input must keep its carriage returns.
        final Pattern pattern = Pattern.compile("(class=[a-z]*[A-Za-z0-9]+ [^\\r]+)(\\s*func=[^\\r]+)*(\\s*var=[^\\r]+)+");
        final Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            final String clazz = matcher.group().replaceAll("class=", "");
            final String[] elements = clazz.split("::");
            if (elements.length > 0) {
                final String output = QtParserAdapter.removePrefix(elements[0]).trim();
                // Names ending in List or Collection are skipped as container types, and
                // duplicates are dropped while first-seen order is kept.
                if (!output.endsWith("List") && !output.endsWith("Collection") && !types.contains(output)) {
                    types.add(output);
                }
            }
        }

        return types;
    }

    /**
     * Extracts the different dependencies for classes and enums using a match for the {@code ancestors} string.
     *
     * @param data source text to check.
     * @return ArrayList containing a list of classes and enumerations.
     */
    public static ArrayList<String> extractDependencies(final String data) {
        final ArrayList<String> output = new ArrayList<>();
        final Pattern pattern = Pattern.compile("ancestors=[^\\s]+");
        final Matcher matcher = pattern.matcher(data);
        while (matcher.find()) {
            final String match = matcher.group().replaceAll("ancestors=", "");
            // Matches without any uppercase letter are ignored entirely.
            final int index = QtParserAdapter.getIndexForFirstUppercaseLetter(match);
            if (index >= 0) {
                if (match.contains("/")) {
                    // With several ancestors, text before the first uppercase letter is cut from
                    // the first one only, and duplicates are skipped; a single ancestor is added
                    // whole, without prefix removal or duplicate check.
                    String[] array = match.substring(index).split("/");
                    if (array.length > 0) {
                        for (String el : array) {
                            if (!output.contains(el)) {
                                output.add(el);
                            }
                        }

                    }
                } else {
                    output.add(match);
                }
            }
        }
        return output;
    }

    /**
     * Gets the parameters for the method, removing the prefix of the parameter names.
     *
     * @param data   source text to check.
     * @param method source of the method to extract parameters from.
     * @return HashMap map of the different parameters extracted.
     */
    public static HashMap<String, QtParameter> extractMethodParams(final String data, final String method) throws GeneratorException {
        final HashMap<String, QtParameter> output = new HashMap<>();
        final String params = QtParserAdapter.getRawParams(data);
        if (null != params && !params.isEmpty()) {
            // Parameters are separated by "/"; each is trimmed before parsing, while a lone
            // parameter is passed as is.
            if (params.contains("/")) {
                final String[] array = params.split("/");
                for (String mtdParam : array) {
                    QtParserAdapter.addToMap(output, mtdParam.trim(), method, false);
                }
            } else {
                QtParserAdapter.addToMap(output, params, method, false);
            }
        }
        return output;
    }

    /**
     * Gets the parameters for the method, keeping the prefix of the parameter names.
     *
     * @param data   source text to check.
     * @param method source of the method to extract parameters from.
     * @return HashMap map of the different parameters extracted.
     */
    public static HashMap<String, QtParameter> extractMethodParamsWithPrefix(final String data, final String method) throws GeneratorException {
        final HashMap<String, QtParameter> output = new HashMap<>();
        final String params = QtParserAdapter.getRawParams(data);
        if (null != params && !params.isEmpty()) {
            if (params.contains("/")) {
                final String[] array = params.split("/");
                for (final String mtdParam : array) {
                    QtParserAdapter.addToMap(output, mtdParam.trim(), method, true);
                }
            } else {
                QtParserAdapter.addToMap(output, params, method, true);
            }
        }
        return output;
    }

    /**
     * Extracts the raw parameters part from the method description.
     *
     * @param data source text to check.
     * @return String formatted structure of the raw parameters to be parsed, or {@code null} if none found.
     */
    private static String getRawParams(final String data) {
        final String cleaned = data.replaceAll("global::System\\.", "").replaceAll("&", "");
        final String[] dataCleans = cleaned.split("::");
        // Exactly four "::" parts means the parameter text is the third part; fewer than four
        // gives null, which callers treat as no parameters.
        String params = dataCleans.length == 4 ? dataCleans[2].replaceAll("parms=", "").trim() : null;
        if (dataCleans.length > 4) {
            // With more than four parts the parameters contain "::" themselves, so the first two
            // parts and the last are cut out of the cleaned text instead, each part quoted so it
            // is matched as literal text.
            params = cleaned.replaceFirst(Pattern.quote(dataCleans[0]), "")
                    .replaceFirst(Pattern.quote(dataCleans[1]), "")
                    .replaceFirst(Pattern.quote(dataCleans[dataCleans.length - 1]), "")
                    .replaceAll("parms=", "").trim();
        }
        return params;
    }

    /**
     * Removes the prefix from the strings to build the names of classes and enums.
     *
     * @param data the source text to change.
     * @return String text of the same type but without the prefix.
     */
    public static String removePrefix(String data) {
        if (QtParserAdapter.hasPrefix(data)) {
            // Example: "ie_location" becomes "_location"? No: the first uppercase letter sets the
            // cut, so "qtCassette" becomes "Cassette"; the index check here is always true once
            // hasPrefix holds.
            final int index = QtParserAdapter.getIndexForFirstUppercaseLetter(data);
            if (index >= 0) {
                data = data.substring(index);
            }
        }
        return data;
    }

    /**
     * Since the strings can start with a prefix, the method returns the index of the first letter in uppercase.
     *
     * @param data source text.
     * @return the index of the first uppercase char in the specified String, -1 if none found.
     */
    public static int getIndexForFirstUppercaseLetter(final String data) {
        for (int i = 0; i < data.length(); i++) {
            if (Character.isUpperCase(data.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the different parameters found to the map<br>
     * Provides some post-treatment for the data.
     *
     * @param output     map containing the parameter name as key and the corresponding QtParameter object.
     * @param data       the source text.
     * @param method     the method to add the parameter to.
     * @param withPrefix whether to remove or keep the prefix for the parameter name.
     */
    private static void addToMap(final HashMap<String, QtParameter> output, final String data, final String method, final boolean withPrefix) throws GeneratorException {
        // Colons are removed first, so "global::System." becomes "globalSystem.", which is
        // stripped below.
        final String cleanData = data.replaceAll(":", "").trim();
        // The name is everything before the first space; data without a space throws
        // StringIndexOutOfBoundsException.
        String paramName = cleanData.substring(0, cleanData.indexOf(" "));
        if (!withPrefix && paramName.contains("_")) {
            // The cut uses the underscore's index in cleanData, which equals its index in
            // paramName because paramName is a prefix of cleanData; "ie_location" gives
            // "location".
            paramName = paramName.substring(cleanData.indexOf("_") + 1);
        }
        // The type skips two characters after the space and drops the final character, so it
        // assumes one delimiter character on each side of the type.
        String type = cleanData.substring(cleanData.indexOf(" ") + 2, cleanData.length() - 1).replaceAll("&", "").trim();
        if (type.startsWith("globalSystem.")) {
            type = type.replaceFirst("globalSystem.", "").trim();
        }
        String javaType = QtParserAdapter.getConvertedType(type.trim(), method);
        // The first occurrence of a parameter name wins; later duplicates are ignored.
        if (!output.containsKey(paramName)) {
            output.put(paramName, new QtParameter(QtParserAdapter.removePrefix(javaType), false));
        }
    }

    /**
     * Lists of types to be checked to be converted to their Java equivalents.
     *
     * @param type   type extracted from the parameters.
     * @param method name of the method to get the correct type.
     * @return corresponding Java type.
     */
    public static String getConvertedType(final String type, final String method) throws GeneratorException {
        // List and collection types are checked first, so a type like "DecimalList" becomes an
        // ArrayList rather than BigDecimal.
        if (type.endsWith("Collection") || type.endsWith("List")) {
            return QtParserAdapter.getTypeForList(type, method);
        } else if (type.startsWith("__Signal")) {
            return "MessageSignal";
        } else {
            switch (type) {
                case "Drawing.Color":
                case "DateTime":
                    return "String";
                case "Decimal":
                    return "BigDecimal";
                case "bool":
                    return "boolean";
                default:
                    return type;
            }
        }
    }

    /**
     * Converts the C#List to a Java ArrayList.
     *
     * @param type   type of the C# list
     * @param method name of the method to remove from the start of the element type
     * @return Java type for the ArrayList.
     */
    private static String getTypeForList(final String type, final String method) throws GeneratorException {
        final StringBuilder builder = new StringBuilder();
        final AtomicReference<String> classAtomicReference = new AtomicReference<>();
        if (type.endsWith("List")) {
            // Removes the 4-character "List" suffix, or below the 10-character "Collection"
            // suffix, for example "CurrencyAmountList" gives "CurrencyAmount".
            classAtomicReference.set(type.substring(0, type.length() - 4));
        } else if (type.endsWith("Collection")) {
            classAtomicReference.set(type.substring(0, type.length() - 10));
        } else {
            throw new GeneratorException(RenvoVexError.INVALID_LIST_TYPE);
        }
        classAtomicReference.set(QtParserAdapter.removePrefix(classAtomicReference.get()));
        // A nested type qualified by the method name loses that qualifier; method is used as a
        // regex here.
        if (classAtomicReference.get().startsWith(method + ".")) {
            classAtomicReference.set(classAtomicReference.get().replaceFirst(method + ".", ""));
        }
        // The reference's toString gives the stored name, producing for example "ArrayList <
        // CurrencyAmount >".
        builder.append("ArrayList < ").append(classAtomicReference).append(" >");
        return builder.toString();
    }
}
