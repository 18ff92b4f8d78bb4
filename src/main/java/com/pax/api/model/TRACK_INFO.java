/*
 * Holds track data in four fixed-size byte arrays plus an int flag, and converts it to and from a
 * packed little-endian layout with the fields in declaration order.
 */
package com.pax.api.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TRACK_INFO {
    public byte[] MaskPAN = new byte[20];
    public byte[] CardholderName = new byte[32];
    public byte[] EffectiveDate = new byte[4];
    public byte[] sServiceCode = new byte[3];
    public int uiIsIccCard;

    public TRACK_INFO() {
    }

    /**
     * Output is 20+32+4+3+4 = 63 bytes, with the int at offset 59 and no alignment padding; arrays
     * replaced by other lengths shift these offsets.
     */
    public byte[] serialToBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.clear();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(this.MaskPAN);
        buffer.put(this.CardholderName);
        buffer.put(this.EffectiveDate);
        buffer.put(this.sServiceCode);
        buffer.putInt(this.uiIsIccCard);
        buffer.flip();
        byte[] data = new byte[buffer.limit()];
        buffer.get(data);
        return data;
    }
    /**
     * Each get fills its target array to full length, so the input must hold at least 63 bytes or
     * BufferUnderflowException is thrown.
     */
    public void serialFromBuffer(byte[] buffer) {
        ByteBuffer bb = ByteBuffer.wrap(buffer);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.get(this.MaskPAN);
        bb.get(this.CardholderName);
        bb.get(this.EffectiveDate);
        bb.get(this.sServiceCode);
        this.uiIsIccCard = bb.getInt();
    }
}
