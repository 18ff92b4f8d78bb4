/*
 * Error codes for failures reaching the Gluon platform class by reflection, shaped like
 * AndroidError with a display code, base message and negative numeric value; GluonHelper turns
 * each reflection exception into one of these.
 */
package fr.renvovex.android.libraries.exceptions;

public enum GluonError {
    UNKNOWN("GL-XXXX", "Unknown error", -1),
    GENERIC("GL-GGGG", "Generic error", -2),
    GLUON_PLATFORM_IS_MISSING("GL-0001", "Check Gluon charm framework import", -3),
    GLUON_PLATFORM_VIOLATION("GL-0002", "Check Gluon charm framework access violation", -4),
    GLUON_PLATFORM_INSTANCE("GL-0003", "Check Gluon charm framework instantiation", -5),
    GLUON_PLATFORM_MISSING_METHOD("GL-0004", "Check Gluon charm framework no such method", -6),
    GLUON_PLATFORM_INVOCATION_ERROR("GL-0005", "Check Gluon charm framework invocation", -7),
    ;


    /**
     * Stored on the shared constant, so extra text persists across later uses until overwritten.
     */
    private String extraMessage = "";

    private final String code;
    private final String message;
    private final int value;

    GluonError(String code, String message, int value) {
        this.code = code;
        this.message = message;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        // Unlike AndroidError there is no null check, so after withExtraMessage(null) this line
        // throws NullPointerException.
        if(!extraMessage.isEmpty()){
            return message+" "+extraMessage;
        }
        return message;
    }

    public int getValue() {
        return value;
    }

    public GluonError withExtraMessage(String extraMessage){
        this.extraMessage = extraMessage;
        return this;
    }

    /**
     * For example, -5 returns GLUON_PLATFORM_INSTANCE; unmatched values return UNKNOWN.
     */
    public static GluonError getFromNumericCode(int numericCode) {
        for (GluonError e : GluonError.values()) {
            if (e.getValue() == numericCode) {
                return e;
            }
        }
        return UNKNOWN;
    }

}
