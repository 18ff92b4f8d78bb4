/*
 * Lists the i18n errors, each pairing a text code, a message and a numeric value. Errors can be
 * looked up by value, and an optional suffix can be added to the message.
 */
package fr.renvovex.i18n.exception;

public enum I18NError {
    UNKNOWN("CM-XXXX", "Unknown error", -999999999),
    UNSUPPORTED_CHARSET("CM-I001", "Unsupported charset for :", -201911051),
    ;


    private final String code;
    private String extraMessage = "";
    private final String message;
    private final int value;

    I18NError(String code, String message, int value) {
        this.code = code;
        this.message = message;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        // The suffix is joined with a single space, and only when it is non-empty.
        return extraMessage.isEmpty() ? message : message + " " + extraMessage;
    }

    public int getValue() {
        return value;
    }

    /**
     * The text is stored on the shared enum constant, so every later getMessage call on that
     * constant includes it until it is replaced.
     */
    public I18NError withExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
        return this;
    }

    /**
     * Scans the constants in declaration order. For example, -201911051 yields
     * UNSUPPORTED_CHARSET, and any value that matches no constant yields UNKNOWN.
     */
    public static I18NError getFromNumericCode(int code) {
        for (I18NError err : I18NError.values()) {
            if (err.getValue() == code)
                return err;
        }
        return UNKNOWN;
    }
}
