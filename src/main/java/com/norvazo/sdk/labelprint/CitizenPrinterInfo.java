package com.norvazo.sdk.labelprint;

/**
 * A Citizen printer found by LabelPrinter.searchCitizenPrinter: its IP and MAC addresses on a
 * network search, its Bluetooth address and name on a Bluetooth one.
 */
public class CitizenPrinterInfo {
    /**
     * Public fields, set by the search that found the printer.
     */
    public String ipAddress;
    public String macAddress;
    public String bdAddress;
    public String deviceName;
}
