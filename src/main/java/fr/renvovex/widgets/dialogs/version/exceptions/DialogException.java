/*
 * Checked exception carrying a DialogError; its message is the error's text at construction time,
 * and handle logs the error code, then that error's current message.
 */
package fr.renvovex.widgets.dialogs.version.exceptions;

import fr.renvovex.core.logs.Log;

public class DialogException extends Exception {

	private final DialogError error;
	
	public DialogException(DialogError _error){
		super(_error.getMessage());
		this.error = _error;
	}
	/**
	 * global handling exception
	 */
	public void handle(){
		Log.error(" \n ERROR CODE : " + error.getCode());
		switch (error) {
		case INVALID_DIALOG_ICON:
			break;
		case INVALID_ICON_IMPL:
			break;
		case MISSING_CSS_FILE:
			break;
		case UNKNOWN:
			break;
		case GENERIC:
			break;
		}
		Log.error(error.getMessage());
	}
	
	
}
