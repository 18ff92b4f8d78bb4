/*
 * Error codes for the Android library layer, each with a display code, a base message and a
 * negative numeric value that getFromNumericCode maps back to its constant.
 */
package fr.renvovex.android.libraries.exceptions;

public enum AndroidError {
    UNKNOWN("AE-XXXX", "Unknown error", -1),
    GENERIC("AE-GGGG", "Generic error", -2),
    NO_ACTIVITY("AE-0001", "You must provide an activity", -3),
    INVALID_ACTIVITY("AE-0002", "The activity type is invalid", -4),
    ;


    /**
     * Kept on the shared enum constant, so text set by withExtraMessage stays in every later
     * getMessage result until replaced.
     */
    private String extraMessage = "";

    private final String code;
    private final String message;
    private final int value;

    AndroidError(String code, String message, int value) {
        this.code = code;
        this.message = message;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        if(extraMessage !=null && !extraMessage.isEmpty()){
            return message+" "+extraMessage;
        }
        return message;
    }

    public int getValue() {
        return value;
    }

    public AndroidError withExtraMessage(String extraMessage){
        this.extraMessage = extraMessage;
        return this;
    }

    /**
     * For example, -3 returns NO_ACTIVITY; a value matching no constant, such as 0, returns
     * UNKNOWN.
     */
    public static AndroidError getFromNumericCode(int numericCode) {
        for (AndroidError e : AndroidError.values()) {
            if (e.getValue() == numericCode) {
                return e;
            }
        }
        return UNKNOWN;
    }

}
