/*
 * Error codes for the dialog widgets, each pairing a text code, a base message and a negative
 * numeric value; getMessage appends any text set through withExtraMessage, and getFromNumericCode
 * maps a number back to its constant.
 */
package fr.renvovex.widgets.dialogs.version.exceptions;

/**
 * Error codes raised by the dialog widgets
 */
public enum DialogError { 
	
	UNKNOWN                 ("DG-XXXX","Unknown error",-1),
	GENERIC                 ("DG-GGGG","Generic error",-2),
	
	MISSING_CSS_FILE       ("DG-0001","Unable to load resource file : ",-3),
	INVALID_DIALOG_ICON    ("DG-0002","This Icon has not been declared : ",-4),
	INVALID_ICON_IMPL      ("DG-0003","This Icon implementation is violating : ",-5),
	;
	/**
	 * Held on the enum constant itself, so text set by withExtraMessage is shared by every use of
	 * that constant and stays until the next call replaces it.
	 */
	private       String extraMessage = "";
	private final String code;
	private final String message;
	private final int    value;
	
	DialogError(final String codeId, final String message, final int value){
		this.code    = codeId;
		this.message = message;
		this.value   = value;
	}
	/**
	 * @return
	 */
	public String getCode(){
		return this.code;
	}
	/**
	 * get the error message description
	 * @return
	 */
	public String getMessage(){
		if(!extraMessage.isEmpty()){
			return this.message + " " + extraMessage;
		}
		return this.message;
	}
	/**
	 * @return
	 */
	public int getValue() {
		return value;
	}
	/**
	 * @param anotherMessage
	 * @return
	 */
	public DialogError withExtraMessage(final String anotherMessage) {
		this.extraMessage = anotherMessage;
		return this;
	}
	/**
	 * @param value
	 * @return
	 */
	public static DialogError getFromNumericCode(final int value){
		// Linear scan that stops at the first match; a value matching no constant, such as 7,
		// yields UNKNOWN, while -3 yields MISSING_CSS_FILE.
		DialogError license = DialogError.UNKNOWN;
		for(DialogError l : DialogError.values()){
			if(l.getValue() == value){
				license = l;
				break;
			}
		}
		return license;
	}
}
