/*
 * Accumulates bytes least significant first in a growing buffer. writeShort keeps the low 16 bits
 * and writeInt the low 32, so writeInt(62) adds 62,0,0,0; both always return true.
 */
package com.norvazo.csjlabellib.core;

import java.io.ByteArrayOutputStream;

final class LittleEndianWriter
{
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public LittleEndianWriter() {}

    public final boolean writeShort(int value)
    {
        for (int i=0; i < 2; i++)
        {
            buffer.write((byte)(value >> (8 * i)));
        }
        return true;
    }

    public final boolean writeInt(long value)
    {
        for (int i = 0; i < 4; i++)
        {
            buffer.write((byte)((value >> (8 * i)) & 255));
        }

        return true;
    }

    public final byte[] toByteArray()
    {
        return buffer.toByteArray();
    }

    public final int size()
    {
        return buffer.size();
    }
}
