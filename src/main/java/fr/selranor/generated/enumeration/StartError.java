/*
 * Pairs the two start error constants with integer codes -1 and 1 and converts between code and
 * constant.
 */
package fr.selranor.generated.enumeration;

public enum StartError {
    NO_DEVICE_TO_START(-1),
    NO_DEVICE_STARTED(1);

    private int numericValue;

    StartError(int numValue) {

        this.numericValue = numValue;

    }

    public int getValue() {

        return numericValue;

    }

    /**
     * A code of -1 gives NO_DEVICE_TO_START, while 0 matches neither constant and throws
     * IllegalArgumentException.
     */
    public StartError getFromNumeric(int numValue) {
        StartError[] values = StartError.values();
        for (StartError value: values) {
            if (value.getValue() == numValue) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }
}
