/*
 * Holds one key-info record and converts it to and from a packed little-endian byte layout. The
 * layout is a 4-byte int, four single bytes, two 4-byte ints, then the 32-byte value array.
 * serialToBuffer and serialFromBuffer use the same field order, so bytes written by one read back
 * into the same fields through the other.
 */
package com.pax.api.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ST_KEY_INFO_EX {
    public int iFormat;
    public byte ucSrcKeyType;
    public byte ucSrcKeyIdx;
    public byte ucDstKeyType;
    public byte ucDstKeyIdx;
    public int iDstKeyLen;
    public int iCipherKeyLen;
    public byte[] aucDstKeyValue = new byte[32];

    public ST_KEY_INFO_EX() {
    }

    /**
     * Fields are written with no padding, so the result is 4+1+1+1+1+4+4+32 = 48 bytes. flip sets
     * the limit to that count, so only those bytes are copied out of the 1024-byte scratch buffer.
     */
    public byte[] serialToBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.clear();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(this.iFormat);
        buffer.put(this.ucSrcKeyType);
        buffer.put(this.ucSrcKeyIdx);
        buffer.put(this.ucDstKeyType);
        buffer.put(this.ucDstKeyIdx);
        buffer.putInt(this.iDstKeyLen);
        buffer.putInt(this.iCipherKeyLen);
        buffer.put(this.aucDstKeyValue);
        buffer.flip();
        byte[] data = new byte[buffer.limit()];
        buffer.get(data);
        return data;
    }

    /**
     * The input needs at least 48 bytes; a shorter array makes ByteBuffer throw
     * BufferUnderflowException partway, after earlier fields have already been overwritten.
     */
    public void serialFromBuffer(byte[] buffer) {
        ByteBuffer bb = ByteBuffer.wrap(buffer);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        this.iFormat = bb.getInt();
        this.ucSrcKeyType = bb.get();
        this.ucSrcKeyIdx = bb.get();
        this.ucDstKeyType = bb.get();
        this.ucDstKeyIdx = bb.get();
        this.iDstKeyLen = bb.getInt();
        this.iCipherKeyLen = bb.getInt();
        bb.get(this.aucDstKeyValue);
    }
}
