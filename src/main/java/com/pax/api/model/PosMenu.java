/*
 * Lists menu entries, each bound to a fixed string key; QS_WIFI and WIFI, for example, carry
 * different keys ("wifi" versus "wifi_settings").
 */
package com.pax.api.model;

public enum PosMenu {
    QS_WIFI("wifi"),
    QS_BT("bt"),
    QS_DATA("data"),
    QS_LTE("lte"),
    QS_AIRPLANE("airplane"),
	WIFI("wifi_settings"),
	BT("bluetooth_settings"),
	SIM("sim_settings"),
	DATA_USAGE("data_usage_settings"),
	MORE("wireless_settings"),
	
	
	PASSWORD("password_settings"),
	DISPLAY("display_settings"),
	NOTIFICATION("notification_settings"),
	APPS("application_settings"),
	STORAGE("storage_settings"),
	
	
	BATTERY("battery_settings"),
	MEMORY("manage_memory"),
	LOCATION("location_settings"),
	SECURITY("security_settings"),
	ACCOUNTS("account_settings"),
	
	
	LANGUAGE("language_settings"),
	PRIVACY("privacy_settings"),
	DATE("date_time_settings"),
	ACCESSIBILITY("accessibility_settings"),
	PRINTING("print_settings"),
	ABOUT("about_settings"),
	UPDATES("pax_ota_settings");
	
	private String value;
	private PosMenu(String value) {
	   this.value = value;
	}
	
	/**
	 * Returning the key instead of name() means concatenation gives "data" for QS_DATA, while
	 * valueOf still expects the constant name.
	 */
	@Override
	public String toString() {
	    return value;
	}
}
