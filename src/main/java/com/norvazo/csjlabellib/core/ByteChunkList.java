/*
 * Collects byte arrays by reference, skipping null, and keeps a running total of their lengths.
 * toByteArray joins them in append order into one new array of that length. An empty list yields a
 * zero-length array.
 */
package com.norvazo.csjlabellib.core;

import java.util.Vector;

public final class ByteChunkList
{
    private Vector chunks = null;
    private int totalLength = 0;

    public ByteChunkList()
    {
        this.chunks = new Vector();
        this.totalLength = 0;
    }

    public final void append(byte[] value)
    {
        if (value != null)
        {
            this.chunks.addElement(value);
            this.totalLength += value.length;
        }
    }

    public final byte[] toByteArray()
    {
        byte[] value = new byte[this.totalLength];
        int i = 0;
        for (int a=0; a < this.chunks.size(); a++)
        {
            byte[] vec =(byte[]) this.chunks.elementAt(a);
            for (int k=0; k < vec.length; k++)
            {
                value[i++] = vec[k];
            }
        }

        return value;
    }
}
