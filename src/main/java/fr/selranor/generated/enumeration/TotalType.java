/*
 * Maps each total type to a distinct integer code from 0 to 4 and converts a code back to its
 * constant.
 */
package fr.selranor.generated.enumeration;

public enum TotalType {
    CASHTYPE_ALL(0),
    CASHTYPE_UNITS_SPECIFIED(1),
    CASHTYPE_UNITS_UNSPECIFIED(2),
    CASHTYPE_COIN(3),
    CASHTYPE_NOTE(4);

    private int numericValue;

    TotalType(int numValue) {

        this.numericValue = numValue;

    }

    public int getValue() {

        return numericValue;

    }

    /**
     * Because no two codes are equal, at most one constant matches; for example, 4 yields
     * CASHTYPE_NOTE, and 5 throws IllegalArgumentException.
     */
    public TotalType getFromNumeric(int numValue) {
        TotalType[] values = TotalType.values();
        for (TotalType value: values) {
            if (value.getValue() == numValue) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
