/*
 * Catalogue of version-check errors, each with a text code, a message and a distinct negative
 * number that getFromNumericCode maps back to the constant. Extra text can be appended to a
 * constant's message before it is read.
 */
package fr.renvovex.core.version.exceptions;

public enum VersionError {
    UNKNOWN("VS-XXXX", "Unknown error", -1),
    GENERIC("VS-GGGG", "Generic error", -2),
    VERSION_MISMATCHES("VS-0001", "Client and Server version format doesn't match", -3),
    VERSION_INVALID_NUMERIC_FORMAT("VS-0002", "Client and Server version format invalid numeric", -4),
    VERSION_UNCOMPLETED("VS-0003", "Client and Server version uncompleted", -5),
    GLUON_PLATFORM_IS_MISSING("VS-0004", "Check Gluon charm framework import", -6),
    GLUON_PLATFORM_VIOLATION("VS-0005", "Check Gluon charm framework access violation", -7),
    GLUON_PLATFORM_INSTANCE("VS-0006", "Check Gluon charm framework instantiation", -8),
    GLUON_PLATFORM_MISSING_METHOD("VS-0007", "Check Gluon charm framework no such method", -9),
    GLUON_PLATFORM_INVOCATION_ERROR("VS-0008", "Check Gluon charm framework invocation", -10),
    UNKNOWN_PLATFORM("VS-0009", "Can't identify the platform to check version ", -11),
    STORE_OPENING("VS-0010", "Can't open store url : ", -12),
    STORE_VERSION_EXCEPTION("VS-0011", "Can't retrieve version on store : ", -13)
    ;

    /**
     * Starts empty and lives on the enum constant itself, so text set by withExtraMessage is
     * shared by every use of that constant and stays until replaced.
     */
    private String extraMessage = "";
    private final String code;
    private final String message;
    private final int value;

    VersionError(String code, String message, int value) {
        this.code = code;
        this.message = message;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        // For example STORE_OPENING with extra text set returns its message, then a space, then
        // that text.
        if (!extraMessage.isEmpty()) {
            return message + " " + extraMessage;
        }
        return message;
    }

    public int getValue() {
        return value;
    }

    public VersionError withExtraMessage(String code) {
        this.extraMessage = code;
        return this;
    }

    /**
     * Linear scan over values(); for example -4 gives VERSION_INVALID_NUMERIC_FORMAT, while 0 or
     * any unlisted number gives UNKNOWN.
     */
    public static VersionError getFromNumericCode(int numericCode) {
        for (VersionError e : values()) {
            if (e.getValue() == numericCode) {
                return e;
            }
        }
        return VersionError.UNKNOWN;
    }
}
