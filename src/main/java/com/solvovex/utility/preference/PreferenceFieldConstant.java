/*
 * Names the JSON keys that the preferences are stored under. toString returns the key text, such
 * as "CURRENCY", and not the constant name, so callers build keys with toString().
 */
package com.solvovex.utility.preference;

public enum PreferenceFieldConstant {
	WIDGETCOMPACTMODE("WIDGET_MODE_COMPACT"),
	WIDGETDELAICLOSEAUTO("WIDGET_DELAI_CLOSE_AUTO"), WIDGETORIENTATION("WIDGET_ORIENTATION"),
	USERCONNECTED("USER_CONNECTED"), PORTSERVERADDRESS("PORT_SERVER_ADDRESS"),
	TERMINALNAME("TERMINAL_NAME"), IPSERVERADDRESS("IP_SERVER_ADDRESS"),
	MODELCOINACCEPTOR("MODEL_COIN_ACCEPTOR"), CURRENCY("CURRENCY");

	private String field;

	PreferenceFieldConstant(String field) {
		this.field = field;
	}

	public String toString() {
		return this.field;
	}
}
