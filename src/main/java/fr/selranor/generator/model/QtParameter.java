/*
 * Immutable pair of a converted parameter type and an output-only flag, which QtFunction sets from
 * byReference.
 */
package fr.selranor.generator.model;

public class QtParameter {

    private final String type;
    private final boolean outputOnly;

    public QtParameter(String type, boolean outputOnly) {
        this.type = type;
        this.outputOnly = outputOnly;
    }

    public String getType() {
        return type;
    }

    public boolean isOutputOnly() {
        return outputOnly;
    }
}
