// Stand-in for the PAX DAL serial port settings (device SDK).
package com.pax.dal.entity;

public class UartParam {
    private EUartPort port;
    private String attr;

    public void setPort(EUartPort port) { this.port = port; }
    public EUartPort getPort() { return port; }
    public void setAttr(String attr) { this.attr = attr; }
    public String getAttr() { return attr; }
}
