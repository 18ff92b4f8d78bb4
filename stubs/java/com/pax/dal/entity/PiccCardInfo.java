// Stand-in for the PAX DAL description of a detected contactless card (device SDK).
package com.pax.dal.entity;

public class PiccCardInfo {
    private final byte[] serialInfo;

    public PiccCardInfo(byte[] serialInfo) { this.serialInfo = serialInfo; }

    public byte[] getSerialInfo() { return serialInfo; }
}
