package com.sylavex;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the entries of a TLV list in order; a malformed list throws NoSuchElementException("Bad format").
 */
final class TlvIterator<T> implements Iterator<TlvEntry> {
    private final TlvBuffer buffer;
    private int pos;

    TlvIterator(TlvList list) {
        this.buffer = list.buffer;
    }

    @Override
    public boolean hasNext() {
        return pos < buffer.length;
    }

    @Override
    public TlvEntry next() {
        if (!hasNext()) throw new NoSuchElementException();
        byte[] d = buffer.data;
        int i = pos;
        int tag = d[i++] & 255;
        // All five low bits set means more tag bytes follow. Each following byte with bit 0x80 set
        // is followed by another. For example, DF E3 17 gives 0xDFE317.
        if ((tag & 0x1F) == 0x1F) {
            for (int n = 0; ; n++) {
                // At most three bytes may follow the first, so a tag is four bytes at most.
                if (i >= buffer.length || n == 3) throw new NoSuchElementException("Bad format");
                tag = (tag << 8) + (d[i++] & 255);
                if ((tag & 0x80) != 0x80) break;
            }
        }
        if (i >= buffer.length) throw new NoSuchElementException("Bad format");
        int size = d[i++] & 255;
        // Long form: the low seven bits count the length bytes that follow. For example, 81 C8
        // gives 200, and 80 gives 0.
        if (size > 127) {
            int count = size & 127;
            if (count > 4 || count > buffer.length - i) throw new NoSuchElementException("Bad format");
            size = 0;
            for (int k = 0; k < count; k++) size = (size << 8) | (d[i++] & 255);
        }
        // A four-byte length with its top bit set comes out negative here and is rejected.
        if (size < 0 || size > buffer.length - i) throw new NoSuchElementException("Bad format");
        byte[] value = new byte[size];
        // The value is copied, so the entry does not share the buffer.
        System.arraycopy(d, i, value, 0, size);
        // pos moves only on success, so after a Bad format the same entry fails again.
        pos = i + size;
        return new TlvEntry(tag, size, value);
    }
}
