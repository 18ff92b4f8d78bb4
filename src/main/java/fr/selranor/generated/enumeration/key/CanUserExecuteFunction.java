/*
 * Names two string keys, a result and a function, and finds the matching constant from a key
 * string.
 */
package fr.selranor.generated.enumeration.key;

public enum CanUserExecuteFunction {

    RESULT("a_result"),
    FUNCTION("ae_function");

    private String id;

    CanUserExecuteFunction(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * Matching uses equalsIgnoreCase, so "A_RESULT" returns RESULT; a null id never matches and
     * throws IllegalArgumentException.
     */
    public CanUserExecuteFunction getFromId(String id) {
        CanUserExecuteFunction[] values = CanUserExecuteFunction.values();
        for (CanUserExecuteFunction value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
