/*
 * Enumerates the widget library's error kinds, each carrying a text code, a base message and a
 * numeric value. getFromNumericCode turns a number back into its constant, and withExtraMessage
 * attaches a detail that getMessage appends to the base message. Enum constants are single shared
 * instances, so that detail is stored on the constant itself and is seen by every holder until it
 * is replaced.
 */
package fr.renvovex.widgets.exception;

public enum RenvoVexError {
    UNKNOWN("CM-XXXX","Unknown error",-999999999),
    GENERIC("CM-GGGG","Generic error",-99999999),

    /** Network API exception */
    INVALID_SESSION("CM-0001","Invalid session",-100000001),
    MAX_CONNECTION_REACHED("CM-0002","Max connection reached",-100000006),

    /** Network API error */
    FUNCTION_NOT_IMPLEMENTED("CM-0002","Unknown function",-100000004),

    /** Common exception */
    MAX_RETRY_EXCEEDED("CM-0003","Max retry exceeded",-200000001),
    FIELD_ALREADY_DEFINED("CM-0004","Can't override field",-200000002),
    INVALID_KEY("CM-0005","Key doesn't exist",-200000003),
    MISSING_FUNCTION("CM-0006","Missing function ",-200000004),
    INTERFACE_NOT_CHARGED("CM-0007","Interface not charged",-1),
    ENUM_INDEX_OUT_OF_BOUND("CM-0008","No value in this enum for this index :",-200000005),


    /** Automated Device Exception **/
    AUTOMATED_DEVICE_ERROR("CM-0009","Error :",1),
    SIGNAL_PARAMETERS("CM-0010","Parameters defined for signal doesn't match : ",2),
    OBJECT_LOADING("CM-0011","Unable to load this object from Json : ",3),
    INVALID_OBJECT_NAME("CM-0012","Incorrect object naming : ",4),
    INVALID_LIST_TYPE("CM-0013","Incorrect list type : ",5),
    EMPTY_LIST_EXCEPTION("CM-0014","You must add 1 element for reflection type mapping : ",6),
    UNSUPPORTED_WIDGET("CM-0015","This widget is not supported : ",7),
    INVALID_WIDGET_CONFIG("CM-0016","This widget has invalid setting : ",8),
    CAPACITY_OUT_OF_BOUND("CM-0017","Out of bound for this device defined capacity :",9),
    WIDGET_IMPL_MISSING("CM-0018","This widget doesn't match implementation :",10),

    /** Navigation exception **/
    NAVIGATION_NOT_REGISTERED("NV-0001","You must register the panel before defining this Id active : ",11),
    ;


    private final String code;
    private final String message;
    private final int value;
    /**
     * Empty means no detail, and getMessage then returns the base message alone.
     */
    private String extraMessage = "";

    RenvoVexError(String code, String message,int value) {
        this.code = code;
        this.message = message;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    /**
     * Joins the two with one space, e.g. INVALID_KEY with extra "abc" gives "Key doesn't exist
     * abc".
     */
    public String getMessage() {

        if(!extraMessage.isEmpty())
            return message+" "+extraMessage;
        else
            return message;
    }

    public int getValue() {
        return value;
    }



    /**
     * Returns the same constant so it can be passed straight on, e.g. into a WidgetException; an
     * empty string clears the detail.
     */
    public RenvoVexError withExtraMessage(String extra){
        this.extraMessage = extra;
        return this;
    }

    /**
     * Linear scan over values() in declaration order: 3 gives OBJECT_LOADING, while a value no
     * constant has, such as 42, gives UNKNOWN.
     */
    public static RenvoVexError getFromNumericCode(int code){
        for(RenvoVexError error : values()){
            if(error.getValue() == code)
                return error;
        }
        return UNKNOWN;
    }


}
