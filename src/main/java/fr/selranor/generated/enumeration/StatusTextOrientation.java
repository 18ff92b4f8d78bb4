/*
 * Assigns the three text orientations the codes 1 to 3 and looks a constant up by its code.
 */
package fr.selranor.generated.enumeration;

public enum StatusTextOrientation {
    HORIZONTAL(1),
    VERTICAL(2),
    ANGLED(3);

    private int numericValue;

    StatusTextOrientation(int numValue) {

        this.numericValue = numValue;

    }

    public int getValue() {

        return numericValue;

    }

    /**
     * For example, 2 returns VERTICAL, and a code outside 1 to 3 throws IllegalArgumentException;
     * the codes overlap StatusLayoutMode's, but the two types are distinct.
     */
    public StatusTextOrientation getFromNumeric(int numValue) {
        StatusTextOrientation[] values = StatusTextOrientation.values();
        for (StatusTextOrientation value: values) {
            if (value.getValue() == numValue) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
