// Stand-in for the PAX DAL contactless reader parameters (device SDK).
package com.pax.dal.entity;

public class PiccPara {
    private byte cardTypeCheckW;
    private byte cardTypeCheckVal;

    public void setCard_type_check_w(byte w) { cardTypeCheckW = w; }
    public void setCard_type_check_val(byte val) { cardTypeCheckVal = val; }
    public byte getCard_type_check_w() { return cardTypeCheckW; }
    public byte getCard_type_check_val() { return cardTypeCheckVal; }
}
