/*
 * Gives each status indicator kind a fixed integer code from 0 to 9 and converts a code back to
 * its constant with a linear scan over values().
 */
package fr.selranor.generated.enumeration;

public enum StatusIndicatorType {

    UNKNOWN(0),
    READY(1),
    DOOR(2),
    CLAIM(3),
    LOW_STOCK(4),
    HIGH_STOCK(5),
    URGENT_MESSAGE(6),
    DEPOSITS(7),
    CONSOLIDATED_STATE(8),
    INTERACTIVE_DEVICE_ACTIVATED(9);

    private int numericValue;

    StatusIndicatorType(int numValue) {

        this.numericValue = numValue;

    }

    public int getValue() {

        return numericValue;

    }

    /**
     * Returns the constant whose code equals numValue; for example, 7 gives DEPOSITS, and any code
     * outside 0 to 9 throws IllegalArgumentException.
     */
    public StatusIndicatorType getFromNumeric(int numValue) {
        StatusIndicatorType[] values = StatusIndicatorType.values();
        for (StatusIndicatorType value: values) {
            if (value.getValue() == numValue) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
