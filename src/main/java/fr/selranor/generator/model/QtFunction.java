/*
 * Models one parsed function: name, decorated name and return type, with parameters parsed from a
 * delimited descriptor list. withParameters fills two maps with the same converted types, one
 * keyed by the raw parameter name and one by a name stripped of a short prefix. matchSignature and
 * getInputParametersCount read the cleaned map. An empty return type marks a constructor.
 */
package fr.selranor.generator.model;

import fr.selranor.api.model.HandshakeMessage;
import fr.selranor.generator.QtParserAdapter;
import fr.selranor.generator.exception.GeneratorException;

import java.util.HashMap;

public class QtFunction {

    private final String name;
    private final String decoratedName;
    private final String type;
    public QtFunction(String name, String decoratedName, String type) {
        this.name = name;
        this.decoratedName = decoratedName;
        this.type = type;
    }

    private final HashMap<String, QtParameter> parameters = new HashMap<>();
    private final HashMap<String, QtParameter> parametersWithPrefix = new HashMap<>();

    /**
     * Each loop pass takes the next entry, reads its type, byReference flag and name, then deletes
     * that entry text and the following comma from the remaining list until it is empty.
     */
    public QtFunction withParameters(String parameters) throws GeneratorException {
        String trimmed = parameters.trim();
        String parametersList = trimmed.substring(1, trimmed.length() - 1).trim();


        while (!parametersList.isEmpty()) {
            String parameter = HandshakeMessage.cleanExtracted(parametersList);

            if (!parameter.isEmpty()) {
                // The type text loses the global::System. qualifier before conversion against this
                // function's name, and the converted type then has its prefix removed.
                String type = HandshakeMessage.extractValueForKey(parametersList, "type").replaceAll("global::System.", "").trim();
                // Boolean.parseBoolean gives true only for "true" in any case, so a missing or
                // other byReference value makes the parameter an input.
                QtParameter param = new QtParameter(QtParserAdapter.removePrefix(QtParserAdapter.getConvertedType(type, this.name)), Boolean.parseBoolean(HandshakeMessage.extractValueForKey(parametersList, "byReference")));
                // HashMap.put overwrites, so two raw names that clean to the same name leave one
                // entry here and shrink the size matchSignature compares.
                this.parameters.put(getCleanName(HandshakeMessage.extractValueForKey(parametersList, "name")), param);
                this.parametersWithPrefix.put(HandshakeMessage.extractValueForKey(parametersList, "name"), new QtParameter(QtParserAdapter.removePrefix(QtParserAdapter.getConvertedType(type, this.name)), Boolean.parseBoolean(HandshakeMessage.extractValueForKey(parametersList, "byReference"))));
            }

            parametersList = parametersList.replace(parameter, "");
            if (parametersList.startsWith(",")) {
                parametersList = parametersList.replaceFirst(",", "").trim();
            }
        }
        return this;
    }

    public String getName() {
        return name;
    }

    public String getDecoratedName() {
        return decoratedName;
    }

    public String getType() {
        return type;
    }

    public HashMap<String, QtParameter> getParameters() {
        return parameters;
    }

    public HashMap<String, QtParameter> getParametersWithPrefix() {
        return parametersWithPrefix;
    }

    /**
     * Names and return types compare case-insensitively; only the count of cleaned parameters is
     * compared, not their types or names.
     */
    public boolean matchSignature(QtFunction function) {
        return this.getName().equalsIgnoreCase(function.getName()) &&
                this.getType().equalsIgnoreCase(function.getType()) &&
                this.getParameters().size() == function.getParameters().size();
    }

    @Override
    public String toString() {
        return "\n\t\t\t\t " + getName() + "  " + getDecoratedName() + " " + getType();
    }

    public boolean isConstructor() {
        return getType().isEmpty();
    }

    private String getCleanName(String originalName) {
        String cleanName = originalName;
        // Example: "p_amount" has its underscore at index 1 and no excluded prefix, so it splits
        // into ["p", "amount"] and becomes "amount"; a name without an underscore passes the check
        // but splits into one fragment and stays unchanged.
        if (requiresCleaning(originalName)) {
            String[] fragments = originalName.split("_");
            if (fragments.length >= 2) {
                cleanName = originalName.replaceFirst(fragments[0] + "_", "");
            }
        }
        return cleanName;
    }

    public static boolean requiresCleaning(String originalName) {
        // Cleaning applies only when the first underscore sits before index 6, or is absent since
        // indexOf then returns -1, and no listed word prefix starts the name; e.g. "cash_amount"
        // is kept whole and "abcdef_x" fails the index test.
        return originalName.indexOf("_") < 6
                && !originalName.startsWith("cash_")
                && !originalName.startsWith("high_")
                && !originalName.startsWith("low_")
                && !originalName.startsWith("base_")
                && !originalName.startsWith("claim_")
                && !originalName.startsWith("start_")
                && !originalName.startsWith("log_")
                && !originalName.startsWith("error_")
                && !originalName.startsWith("type_")
                && !originalName.startsWith("rest_")
                && !originalName.startsWith("iso_")
                && !originalName.startsWith("fast_")
                && !originalName.startsWith("total_")
                && !originalName.startsWith("auto_")
                && !originalName.startsWith("max_")
                && !originalName.startsWith("over_")
                && !originalName.startsWith("not_")
                && !originalName.startsWith("level_")
                && !originalName.startsWith("new_")
                && !originalName.startsWith("show_")
                && !originalName.startsWith("send_")
                && !originalName.startsWith("iot_")
                && !originalName.startsWith("local_")
                && !originalName.startsWith("MULTI_")
                && !originalName.startsWith("VALUE_")
                && !originalName.startsWith("PAIR_")
                && !originalName.startsWith("open_");
    }

    /**
     * Counts entries of the cleaned map whose outputOnly flag, set from byReference, is false.
     */
    public int getInputParametersCount() {
        int count = 0;
        for (String key : this.parameters.keySet()) {
            if (!this.parameters.get(key).isOutputOnly()) {
                count++;
            }
        }
        return count;
    }
}
