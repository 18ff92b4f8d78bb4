/*
 * Holds a fixed-layout record of nine byte fields and converts it to and from a packed byte array.
 * serialFromBuffer fills each array in declaration order from the start of the given buffer, and
 * serialToBuffer writes them back in the same order, producing exactly 318 bytes. The string
 * getters and toString decode each field with the platform default charset and trim it, which
 * strips padding bytes at or below space, such as NUL.
 */
package com.pax.api.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BASE_EX_INFO {

    /**
     * The field sizes define the layout offsets: basePN 0, baseSN 32, baseMAC 52, baseBoard 72,
     * baseBootVer 92, baseMonitorVer 108, baseExsn 124, baseFontInfo 174, reserved 190, ending at
     * 318.
     */
    private byte[] basePN = new byte[32];

    private byte[] baseSN = new byte[20];

    private byte[] baseMAC = new byte[20];

    private byte[] baseBoard = new byte[20];

    private byte[] baseBootVer = new byte[16];

    private byte[] baseMonitorVer = new byte[16];

    private byte[] baseExsn = new byte[50];

    private byte[] baseFontInfo = new byte[16];

    /**
     * Reserved bytes are carried through serialization but have no getter; only toString shows
     * them.
     */
    private byte[] reserved = new byte[128];

    public BASE_EX_INFO() {

    }

    /**
     * For example, the bytes of "AB" followed by 30 NUL bytes give "AB".
     */
    public String getBasePN() {
        if (basePN != null) {
            return new String(basePN).trim();
        } else {
            return "";
        }

    }

    public String getBaseSN() {
        if (baseSN != null) {
            return new String(baseSN).trim();
        } else {
            return "";
        }
    }

    public String getBaseMAC() {
        if (baseMAC != null) {
            return new String(baseMAC).trim();
        } else {
            return "";
        }
    }

    public String getBaseBoard() {
        if (baseBoard != null) {
            return new String(baseBoard).trim();
        } else {
            return "";
        }
    }

    public String getBaseBootVer() {
        if (baseBootVer != null) {
            return new String(baseBootVer).trim();
        } else {
            return "";
        }
    }

    public String getBaseMonitorVer() {
        if (baseMonitorVer != null) {
            return new String(baseMonitorVer).trim();
        } else {
            return "";
        }
    }

    public String getBaseExsn() {
        if (baseExsn != null) {
            return new String(baseExsn).trim();
        } else {
            return "";
        }
    }

    public String getBaseFontInfo() {
        if (baseFontInfo != null) {
            return new String(baseFontInfo).trim();
        } else {
            return "";
        }
    }

    public byte[] serialToBuffer() {
        byte[] res = null;
        // Only 318 of these 1024 bytes are written; flip sets the limit to that count, so res is
        // exactly 318 bytes long.
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.clear();
        buf.order(ByteOrder.LITTLE_ENDIAN);

        buf.put(basePN);
        buf.put(baseSN);
        buf.put(baseMAC);
        buf.put(baseBoard);
        buf.put(baseBootVer);
        buf.put(baseMonitorVer);
        buf.put(baseExsn);
        buf.put(baseFontInfo);
        buf.put(reserved);

        buf.flip();
        res = new byte[buf.limit()];
        buf.get(res);
        return res;
    }

    public void serialFromBuffer(byte[] buffer) {
        // Each get copies a whole field and advances the position; a buffer shorter than 318 bytes
        // throws BufferUnderflowException, leaving earlier fields already overwritten, and any
        // bytes after 318 are ignored.
        ByteBuffer buf = ByteBuffer.wrap(buffer);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        buf.get(basePN);
        buf.get(baseSN);
        buf.get(baseMAC);
        buf.get(baseBoard);
        buf.get(baseBootVer);
        buf.get(baseMonitorVer);
        buf.get(baseExsn);
        buf.get(baseFontInfo);
        buf.get(reserved);
    }

    @Override
    public String toString() {
        return "BASE_EX_INFO [basePN=" + getBasePN() + ", baseSN=" + getBaseSN()
                + ", baseMAC=" + getBaseMAC()
                + ", baseBoard=" + getBaseBoard()
                + ", baseBootVer=" + getBaseBootVer()
                + ", baseMonitorVer=" + getBaseMonitorVer()
                + ", baseExsn=" + getBaseExsn()
                + ", baseFontInfo=" + getBaseFontInfo()
                + ", reserved=" + new String(reserved).trim() + "]";
    }
}
