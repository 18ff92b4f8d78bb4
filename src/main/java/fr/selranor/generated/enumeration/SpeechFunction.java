/*
 * Gives each speech function constant a fixed integer code from 0 to 12, read with getValue and
 * turned back into a constant by getFromNumeric.
 */
package fr.selranor.generated.enumeration;

public enum SpeechFunction {
    FUNC_UNKNOWN(0),
    FUNC_CLAIM_DEVICE(1),
    FUNC_RELEASE_DEVICE(2),
    FUNC_BEGIN_DEPOSIT(3),
    FUNC_REFILL(4),
    FUNC_REFUND_ALL(5),
    FUNC_TRANSFER_FROM_RECYCLER_TO_CASSETTE(6),
    FUNC_EJECT_CASSETTE(7),
    FUNC_CASH_INVENTORY(8),
    FUNC_DEPOSITS(9),
    FUNC_REPLENISHMENT(10),
    FUNC_PAY_TRANSACTION(11),
    FUNC_CASH_OUT(12);

    private int numericValue;

    SpeechFunction(int numValue) {

        this.numericValue = numValue;

    }

    public int getValue() {

        return numericValue;

    }

    /**
     * Scans the constants in declaration order and returns the one whose code equals numValue; for
     * example, 11 yields FUNC_PAY_TRANSACTION, while 13 or -1 throws an IllegalArgumentException
     * with no message.
     */
    public SpeechFunction getFromNumeric(int numValue) {
        SpeechFunction[] values = SpeechFunction.values();
        for (SpeechFunction value: values) {
            if (value.getValue() == numValue) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }
}
