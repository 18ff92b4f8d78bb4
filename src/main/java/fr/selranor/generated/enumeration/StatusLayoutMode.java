/*
 * Assigns the three layout modes the codes 1 to 3 and turns a code back into its constant.
 */
package fr.selranor.generated.enumeration;

public enum StatusLayoutMode {
    HORIZONTAL(1),
    VERTICAL(2),
    REDUCED(3);

    private int numericValue;

    StatusLayoutMode(int numValue) {

        this.numericValue = numValue;

    }

    public int getValue() {

        return numericValue;

    }

    /**
     * Codes start at 1, so 0 matches nothing and throws IllegalArgumentException, while 3 returns
     * REDUCED.
     */
    public StatusLayoutMode getFromNumeric(int numValue) {
        StatusLayoutMode[] values = StatusLayoutMode.values();
        for (StatusLayoutMode value: values) {
            if (value.getValue() == numValue) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
