/*
 * Converts underscore-separated identifiers into class-style names or enum-constant names, and
 * adds suffixes to generated method names that would otherwise clash. The two secureMethodName
 * overloads compare one entry against every other entry whose name is equal when case is ignored.
 * When the parameter counts match, and every parameter type of the other entry has a type match in
 * this one, getExtraForDuplicate adds a "Using..." suffix. MethodDefinition entries get their
 * parameters by re-parsing their original source line with QtParserAdapter and the supplied text.
 * QtFunction entries use the parameters they already hold.
 */
package fr.selranor.api.utils;

import fr.selranor.generator.QtParserAdapter;
import fr.selranor.generator.exception.GeneratorException;
import fr.selranor.generator.model.MethodDefinition;
import fr.selranor.generator.model.QtFunction;
import fr.selranor.generator.model.QtParameter;

import java.util.ArrayList;
import java.util.HashMap;

public class NamingHelper {

    /**
     * Empty input returns "". With underscores, each segment is capitalized and the rest of it is
     * lowercased, so "CASH_IN" becomes "CashIn". Without underscores, only the first letter is
     * raised and the rest is kept, so "cashIn" becomes "CashIn".
     */
    public static String convertEnumValueToClassName(String enumValue) {
        if (enumValue.isEmpty()) {
            return "";
        } else if (enumValue.contains("_")) {
            StringBuilder definitiveName = new StringBuilder();
            String[] segments = enumValue.split("_");
            for (String segment : segments) {
                definitiveName.append(formatFirstCapitalizedOnly(segment));
            }
            return definitiveName.toString();
        } else {
            return formatFirstCapitalized(enumValue);
        }
    }

    /**
     * The segment must be non-empty, because charAt(0) throws on an empty string. Only the first
     * character changes, so "amountDue" becomes "AmountDue".
     */
    public static String formatFirstCapitalized(String segment) {
        return Character.toUpperCase(segment.charAt(0)) + segment.substring(1);
    }

    /**
     * The segment must be non-empty. Everything after the first character is lowercased, so "IN"
     * becomes "In".
     */
    public static String formatFirstCapitalizedOnly(String segment) {
        return Character.toUpperCase(segment.charAt(0)) + segment.substring(1).toLowerCase();
    }

    /**
     * The first word only selects a prefix and is never copied. A first word ending in "hash"
     * gives "HASH_", one ending in "lst" gives "LIST_", and any other gives no prefix. The
     * remaining words are uppercased and joined with "_". For example "ilst_cash_in" becomes
     * "LIST_CASH_IN", and "ilst" alone becomes "LIST_".
     */
    public static String getEnumNameFromStringValue(String value) {
        StringBuilder sb = new StringBuilder();
        String[] words = value.trim().split("_");
        if (words[0].endsWith("hash")) {
            sb.append("HASH_");
        } else if (words[0].endsWith("lst")) {
            sb.append("LIST_");
        }
        for (int i = 1; i < words.length; i++) {
            if (i == words.length - 1) {
                sb.append(words[i].toUpperCase());
            } else {
                sb.append(words[i].toUpperCase());
                sb.append("_");
            }
        }
        return sb.toString();
    }

    /**
     * The count includes the definition that carries the name, so the result is true only for
     * exactly one case-insensitive match. A name missing from the list (zero matches) also gives
     * false.
     */
    public static boolean isUniqueMethodName(String methodName, ArrayList<MethodDefinition> allDefinitions) {
        int total = 0;
        for (MethodDefinition md : allDefinitions) {
            if (md.getName().equalsIgnoreCase(methodName)) {
                total ++;
            }
        }
        return total == 1;
    }

    /**
     * Each other definition with the same name and the same parameter count appends its own
     * suffix. Suffixes therefore pile up when there are several such definitions.
     */
    public static String secureMethodName(MethodDefinition shouldBeUnique, ArrayList<MethodDefinition> allDefinitions, String text) throws GeneratorException {
        StringBuilder name = new StringBuilder(shouldBeUnique.getName());

        for (MethodDefinition md : allDefinitions) {
            if (!md.equals(shouldBeUnique) && md.getName().equalsIgnoreCase(shouldBeUnique.getName())) {
                // Both parameter maps are parsed again from the trimmed original lines for every
                // clashing definition.
                HashMap<String, QtParameter> comparedParams = QtParserAdapter.extractMethodParams(md.getOriginalLine().trim(), text);
                HashMap<String, QtParameter> currentParams = QtParserAdapter.extractMethodParams(shouldBeUnique.getOriginalLine().trim(), text);
                // When the parameter counts differ, nothing is appended for this pair, so
                // overloads with a different arity keep the base name.
                if (comparedParams.size() == currentParams.size()) {
                    boolean found = true;
                    for (String compareParam : comparedParams.keySet()) {
                        boolean exist = false;
                        for (String currentKey : currentParams.keySet()) {
                            // Two types that both start with "ArrayList" match whatever their
                            // element type is. Otherwise the type names must be equal, ignoring
                            // case. A current parameter may match several compared ones, so the
                            // check is not one-to-one.
                            if ((comparedParams.get(compareParam).getType().startsWith("ArrayList") && currentParams.get(currentKey).getType().startsWith("ArrayList"))
                                    || comparedParams.get(compareParam).getType().equalsIgnoreCase(currentParams.get(currentKey).getType())) {
                                exist = true;
                            }
                        }
                        if (!exist) {
                            found = false;
                        }
                    }
                    // This is appended even when found is false, in which case
                    // getExtraForDuplicate returns "" and the name is unchanged.
                    name.append(NamingHelper.getExtraForDuplicate(found, comparedParams, currentParams));
                }
            }
        }
        return name.toString();
    }

    /**
     * Same matching as the MethodDefinition overload, but it reads the parameter maps already held
     * by each QtFunction instead of parsing source text.
     */
    public static String secureMethodName(QtFunction shouldBeUnique, ArrayList<QtFunction> allFunctions) {
        StringBuilder name = new StringBuilder(shouldBeUnique.getName());

        for (QtFunction f : allFunctions) {
            if (!f.equals(shouldBeUnique) && f.getName().equalsIgnoreCase(shouldBeUnique.getName())) {
                HashMap<String, QtParameter> comparedParams = f.getParameters();
                HashMap<String, QtParameter> currentParams = shouldBeUnique.getParameters();

                if (comparedParams.size() == currentParams.size()) {
                    boolean found = true;
                    for (String compareParam : comparedParams.keySet()) {
                        boolean exist = false;
                        for (String currentKey : currentParams.keySet()) {
                            if ((comparedParams.get(compareParam).getType().startsWith("ArrayList") && currentParams.get(currentKey).getType().startsWith("ArrayList"))
                                    || comparedParams.get(compareParam).getType().equalsIgnoreCase(currentParams.get(currentKey).getType())) {
                                exist = true;
                            }
                        }
                        if (!exist) {
                            found = false;
                        }
                    }
                    name.append(NamingHelper.getExtraForDuplicate(found, comparedParams, currentParams));
                }
            }
        }
        return name.toString();
    }

    /**
     * Returns "" unless found is true. The first pass takes the first compared key, in HashMap
     * iteration order, for which some current parameter has a matching type under a different
     * name. It then appends "Using" plus that name, capitalized. For example, compared {id: int}
     * and current {code: int} give "UsingCode".
     */
    private static String getExtraForDuplicate(boolean found, HashMap<String, QtParameter> comparedParams, HashMap<String, QtParameter> currentParams) {
        StringBuilder extra = new StringBuilder();
        if (found) {
            boolean isDone = false;
            for (String currentKey : comparedParams.keySet()) {
                String foundKey = null;
                if (!isDone) {
                    boolean exist = false;
                    for (String complement : currentParams.keySet()) {
                        // The !exist guard keeps the first complement found. Requiring a different
                        // name means that parameters which coincide in both name and type never
                        // produce a suffix here.
                        if (!exist && ((comparedParams.get(currentKey).getType().startsWith("ArrayList") && currentParams.get(complement).getType().startsWith("ArrayList") && !currentKey.equalsIgnoreCase(complement))
                                || (comparedParams.get(currentKey).getType().equalsIgnoreCase(currentParams.get(complement).getType()) && !currentKey.equalsIgnoreCase(complement)))) {
                            exist = true;
                            foundKey = complement;
                        }
                    }
                    if (exist) {
                        extra.append("Using");
                        extra.append(NamingHelper.formatFirstCapitalized(foundKey));
                        isDone = true;
                    }
                }
            }
            // Used when every type match shares its name. Each ArrayList-typed current parameter
            // appends "Using" plus its element type, so "ArrayList <Amount>" gives "UsingAmount".
            // The loop does not stop after the first one, so two list parameters append two
            // suffixes.
            if (!isDone) {
                for (String key2 : currentParams.keySet()) {
                    if (currentParams.get(key2).getType().startsWith("ArrayList")) {
                        String foundKey = currentParams.get(key2).getType().replaceAll("ArrayList <", "").replaceAll(">", "").trim();
                        extra.append("Using");
                        extra.append(NamingHelper.formatFirstCapitalized(foundKey));
                        isDone = true;
                    }
                }
            }
        }
        return extra.toString();
    }
}
