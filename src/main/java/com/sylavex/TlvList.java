/*
 * Builds and reads a flat BER-TLV byte list held in one growable TlvBuffer, where each entry is a
 * tag, a BER length and value bytes. The add methods turn an int tag into hex, encode the value
 * (packed decimal digits, a boolean byte, raw hex bytes or one byte per character) and append it;
 * they return 1 on success and -1 on rejection. findEntry and replaceValue walk the same buffer
 * entry by entry, decoding multi-byte tags and long-form lengths. Nothing is checked at
 * construction, so a malformed buffer only surfaces as NoSuchElementException while walking it.
 */
package com.sylavex;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class TlvList implements Iterable<TlvEntry> {
    /**
     * Holds every encoded entry back to back; only the first buffer.length bytes of data are
     * meaningful.
     */
    TlvBuffer buffer;
    /**
     * Writes the decimal digits of the value as hex nibbles, padding to an even count; for example
     * 123 gives "123", then "0123", stored as bytes 01 23 with length 2.
     */
    private int appendLong(String tag, long value) {
        String v;
        try {
            v = Long.toString(value);
            v = v.replace(" ","");
            if((v.length() % 2) == 0) {
                return appendTagValue(tag,v);
            } else {
                v = "0" + v;
                return appendTagValue(tag,v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private int appendBoolean(String tag, Boolean value) {
        if(value == null) {
            return -1;
        }
        try {
            if(value) {
                return appendTagValue(tag, "01");
            }
            return appendTagValue(tag, "00");
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * Decodes the value before writing anything, so an odd-length or undecodable value leaves the
     * buffer untouched. The tag must also have an even number of hex digits; for example tag 0x5
     * becomes "5" and is rejected.
     */
    private int appendTagValue(String tag, String value)  {
        if(value == null || value.length() % 2 == 1 || tag == null || tag.length() % 2 == 1)
            return -1;
        byte[] valueBytes = HexUtils.hexToBytes(value);
        if(valueBytes == null)
            return -1;
        int size = 0;
        buffer.append(HexUtils.hexToBytes(tag));
        // Two hex characters per byte; a 300-character value gives 150 bytes, encoded as 81 96,
        // and 600 bytes gives 82 02 58.
        size = value.length() / 2;
        // BER length: short form below 128, otherwise 0x81..0x83 followed by the length bytes
        if(size < 128) {
            buffer.append((byte)size);
        } else if(size < 256) {
            buffer.append((byte)0x81);
            buffer.append((byte)size);
        } else if(size < 65536) {
            buffer.append((byte)0x82);
            buffer.append((byte)(size >> 8));
            buffer.append((byte)size);
        } else if(size < 16777216) {
            buffer.append((byte)0x83);
            buffer.append((byte)(size >> 16));
            buffer.append((byte)(size >> 8));
            buffer.append((byte)size);
        } else
            return -1;
        buffer.append(valueBytes);
        return 1;
    }

    /**
     * Reads one to four bytes as a big-endian unsigned value; four bytes with the top bit set give
     * a negative int, and any other length, including empty, gives -1.
     */
    public static int bytesToInt(byte[] array) {
        switch(array.length) {
            case 1:
                return (array[0] & 0xFF);
            case 2:
                return (array[0] & 0xFF) << 8 | (array[1] & 0xFF);
            case 3:
                return (array[0] & 0xFF) << 8 << 8 | (array[1] & 0xFF) << 8 | (array[2] & 0xFF);
            case 4:
                return (array[0] & 0xFF) << 24 | (array[1] & 0xFF) << 8 << 8 | (array[2] & 0xFF) << 8 | (array[3] & 0xFF);
            default:
                return -1;
        }
    }

    public boolean isEmpty() {
        return buffer.length==0;
    }

    /**
     * Stores the nested list's hex text as ASCII, so each nested byte costs two value bytes; a
     * nested list of 3 bytes gets length 6 here, unlike addNested, which stores the 3 raw bytes.
     */
    public int appendNested(int tag, TlvList tlv) {
        String tagString = Integer.toHexString(tag);
        tagString = tagString.replace(" ","");
        String tvlAsString = tlv.toString();
        return appendAsciiValue(tagString, tvlAsString);
    }

    /**
     * The length prefix counts characters, which matches the byte count because each character is
     * written as exactly one byte.
     */
    private int appendAsciiValue(String tag, String value)  {
        if(value == null) {
            return -1;
        }
        int size = 0;
        if(tag == null || tag.length() % 2 == 1) {
            return -1;
        }
        buffer.append(HexUtils.hexToBytes(tag));
        size = value.length();
        if(size < 128) {
            buffer.append((byte)size);
        } else if(size < 256) {
            buffer.append((byte)0x81);
            buffer.append((byte)size);
        } else if(size < 65536) {
            buffer.append((byte)0x82);
            buffer.append((byte)(size>>8));
            buffer.append((byte)size);
        } else if(size < 16777216) {
            buffer.append((byte)0x83);
            buffer.append((byte)(size>>16));
            buffer.append((byte)(size>>8));
            buffer.append((byte)size);
        } else {
            return -1;
        }
        // each character is stored as a single byte
        int count = value.length();
        // Capacity is reserved before writing straight into data past length; length is only
        // advanced afterwards, so the new bytes become part of the list in one step.
        buffer.reserve(count);
        for(int i = 0; i < count; i++) {
            // The cast keeps only the low 8 bits, so characters above 0xFF are not preserved.
            buffer.data[buffer.length + i] = (byte) value.charAt(i);
        }
        buffer.length += count;
        return 1;
    }

    /**
     * Removes the first entry with the given tag by rebuilding the buffer from the bytes before it
     * and after its value, then appends the new value at the end, so the entry changes position. A
     * null value only removes it, and if no entry matches, the value is simply appended.
     */
    private int replaceValue(int tag, String value)  {
        int i, start, tmpTag, size;
        TlvBuffer tlv;
        for(i = 0; i < buffer.length; ) {
            start = i;
            tmpTag = buffer.data[i++] & 255;
            // multi-byte tag: low five bits all set, then bit 8 marks a further tag byte
            if((tmpTag & 0x1F) == 0x1F) {
                // For example, 9F 02: 0x9F has its low five bits set, so the tag becomes 0x9F02,
                // and 0x02 lacks bit 8, so parsing stops; a tag may span at most four bytes.
                tmpTag = (tmpTag << 8) + (buffer.data[i++] & 255);
                if((tmpTag & 0x80) == 0x80) {
                    tmpTag = (tmpTag << 8) + (buffer.data[i++] & 255);
                    if((tmpTag & 0x80) == 0x80) {
                        tmpTag = (tmpTag << 8) + (buffer.data[i++] & 255);
                        if((tmpTag & 0x80) == 0x80) {
                            throw new NoSuchElementException("Bad format");
                        }
                    }
                }
            }

            if(i >= buffer.length) {
                throw new NoSuchElementException("Bad format");
            }
            size = buffer.data[i++] & 255;
            // Long form: the low seven bits give how many length bytes follow; for example 81 C8
            // means one byte, size 200.
            if(size > 127) {
                int bytesCount = size & 127;
                if(bytesCount > 4 || bytesCount > buffer.length - i) {
                    throw new NoSuchElementException("Bad format");
                }
                size = 0;

                for(int k = 0; k < bytesCount; ++k) {
                    int j = buffer.data[i++] & 255;
                    size |= j << (bytesCount - (k + 1)) * 8;
                }
            }
            // Four length bytes can overflow into a negative int, which this check rejects along
            // with a size that runs past the end.
            if(size < 0 || size > buffer.length - i) {
                throw new NoSuchElementException("Bad format");
            }

            if(tag == tmpTag) {
                tlv = buffer;
                buffer = new TlvBuffer();
                // Copies the prefix up to the entry's tag, then everything after its value,
                // dropping the whole entry.
                buffer.append(tlv.data,0,start);
                buffer.append(tlv.data,i + size,tlv.length - (i + size));
                if(value == null) {
                    return 1;
                }
                return addEntry(new TlvEntry( tag , value.length() / 2,HexUtils.hexToBytes(value)));
            }
            i+=size;
        }

        if(value == null) {
            return 1;
        }
        return addEntry(new TlvEntry( tag , value.length() / 2,HexUtils.hexToBytes(value)));
    }

    /**
     * Treats the hex digits as decimal text, the reverse of the appendLong encoding; bytes 01 23
     * give "0123", which gives 123. Any non-decimal hex digit makes parsing fail and returns -1.
     */
    public static int decodeInt(byte[] value) {
        try {
            return Integer.parseInt(HexUtils.bytesToHex(value));
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Big-endian unsigned read of one to eight bytes; eight bytes with the top bit set give a
     * negative long, and an unsupported length, including empty, gives 0, not -1.
     */
    public static long bytesToLong(byte[] array) {
        switch(array.length) {
            case 1:
                return (array[0] & 0xFF);
            case 2:
                return (array[0] & 0xFF) << 8 | (array[1] & 0xFF);
            case 3:
                return ((long)(array[0] & 0xFF) << 8 << 8 | (long)((array[1] & 0xFF) << 8) | (long)((array[2] & 0xFF)));
            case 4:
                return ((long)(array[0] & 0xFF) << 24 | (long)(array[1] & 0xFF) << 8 << 8 | (long)((array[2] & 0xFF) << 8) | (long)(array[3] & 0xFF));
            case 5:
                return ((long)(array[0] & 0xFF) << 32 | (long)(array[1] & 0xFF) << 24 | (long)(array[2] & 0xFF) << 8 << 8 | (long)((array[3] & 0xFF) << 8) | (long)(array[4] & 0xFF));
            case 6:
                return ((long)(array[0] & 0xFF) << 40 | (long)(array[1] & 0xFF) << 32 | (long)(array[2] & 0xFF) << 24 | (long)(array[3] & 0xFF) << 8 << 8 | (long)((array[4] & 0xFF) << 8) | (long)(array[5] & 0xFF));
            case 7:
                return ((long)(array[0] & 0xFF) << 48 | (long)(array[1] & 0xFF) << 40 | (long)(array[2] & 0xFF) << 32 | (long)(array[3] & 0xFF) << 24 | (long)(array[4] & 0xFF) << 8 << 8 | (long)((array[5] & 0xFF) << 8) | (long)(array[6] & 0xFF));
            case 8:
                return ((long)(array[0] & 0xFF) << 56 | (long)(array[1] & 0xFF) << 48 | (long)(array[2] & 0xFF) << 40 | (long)(array[3] & 0xFF) << 32 | (long)(array[4] & 0xFF) << 24 | (long)(array[5] & 0xFF) << 8 << 8 | (long)((array[6] & 0xFF) << 8) | (long)(array[7] & 0xFF));
            default:
                return 0;
        }
    }

    public static long decodeLong(byte[] value) {
        try {
            return Long.parseLong(HexUtils.bytesToHex(value));
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Accepts exactly one byte equal to 0 or 1; anything else throws rather than guessing.
     */
    public static boolean decodeBoolean(byte[] value) throws Exception {
        if(value == null)
            throw new Exception("value == null");
        if(value.length != 1)
            throw new Exception("value.length != 1");
        if(value[0] == 0)
            return false;
        if(value[0] == 1)
            return true;
        throw new Exception("value neither 0 nor 1");
    }

    public TlvList() {
        this.buffer = new TlvBuffer();
    }

    public TlvList(byte[] array) {
        this.buffer = new TlvBuffer();
        this.buffer.append(array);
    }



    /**
     * Only the hex decoding is checked here; the TLV structure is not validated until the list is
     * searched or iterated.
     */
    public TlvList(String stringTlv) throws Exception {
        this.buffer = new TlvBuffer();
        byte[] b = HexUtils.hexToBytes(stringTlv);
        if(b == null) {
            throw new Exception("Bad TLV format");
        }
        buffer.append(b);
    }

    public final int addLong(int tag , long value) {
        String tagString = Integer.toHexString(tag);
        tagString = tagString.replace(" ","");
        return appendLong(tagString, value);
    }

    /**
     * Decodes the nested list's hex text back to bytes, so the nested entries are stored as raw
     * TLV.
     */
    public final int addNested(int tag , TlvList tlv) {
        return addString(tag,tlv.toString());
    }

    public final int addBoolean(int tag, Boolean value) {
        String tagString = Integer.toHexString(tag);
        tagString = tagString.replace(" ", "");
        return this.appendBoolean(tagString, value);
    }

    public final int addString(int tag , String value) {
        String tagString = Integer.toHexString(tag);
        tagString = tagString.replace(" ","");
        return appendTagValue(tagString, value);
    }

    /**
     * Writes the entry's value array as is; its length field is ignored and the prefix comes from
     * value.length, with -127, -126 and -125 being the bytes 0x81, 0x82 and 0x83.
     */
    public final int addEntry(TlvEntry entry) {
        int size = 0;
        if(entry.value != null) {
            String tagString = Integer.toHexString(entry.tag);
            tagString = tagString.replace(" ", "");
            size = tagString.length();
            if(size % 2 != 0) {
                return -1;
            }
            this.buffer.append(HexUtils.hexToBytes(tagString));
            size = entry.value.length;
            if(size < 128) {
                this.buffer.append((byte)size);
            } else {
                if(size < 256) {
                    this.buffer.append((byte)-127);
                } else if(size < 65536) {
                    this.buffer.append((byte)-126);
                    this.buffer.append((byte)(size >> 8));
                } else {
                    if(size >= 16777216) {
                        return -1;
                    }

                    this.buffer.append((byte)-125);
                    this.buffer.append((byte)(size >> 16));
                    this.buffer.append((byte)(size >> 8));
                }

                // The lowest length byte is shared by all three long forms, so each branch above
                // writes only the higher bytes.
                this.buffer.append((byte)size);
            }

            this.buffer.append(entry.value);
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Returns a copy of the first matching entry's value, or null when no tag matches, including
     * on an empty list. Parsing stops at the match, so a malformed entry after it is never seen.
     */
    public final TlvEntry findEntry(int tag) {
        TlvEntry entry = null;
        int i, tmpTag, size;
        for(i = 0; i < buffer.length;) {
            tmpTag = buffer.data[i++] & 255;
            if((tmpTag & 0x1F) == 0x1F) {
                tmpTag = (tmpTag << 8) + (buffer.data[i++] & 255);
                if((tmpTag & 0x80) == 0x80) {
                    tmpTag = (tmpTag << 8) + (buffer.data[i++] & 255);
                    if((tmpTag & 0x80) == 0x80) {
                        tmpTag = (tmpTag << 8) + (buffer.data[i++] & 255);
                        if((tmpTag & 0x80) == 0x80) {
                            throw new NoSuchElementException("Bad format");
                        }
                    }
                }
            }
            if(i >= buffer.length) {
                throw new NoSuchElementException("Bad format");
            }
            size = buffer.data[i++] & 255;
            if(size > 127) {
                int bytesCount = size & 127;
                if(bytesCount > 4 || bytesCount > buffer.length - i) {
                    throw new NoSuchElementException("Bad format");
                }
                size = 0;

                for(int k = 0; k < bytesCount; ++k) {
                    int j = buffer.data[i++] & 255;
                    size |= j << (bytesCount - (k + 1)) * 8;
                }
            }
            if(size < 0 || size > buffer.length - i) {
                throw new NoSuchElementException("Bad format");
            }

            if(tag == tmpTag) {
                TlvEntry entry1 = new TlvEntry();
                entry1.tag = tag;
                entry1.length = size;
                entry1.value = new byte[entry1.length];
                System.arraycopy(buffer.data,i,entry1.value,0,entry1.length);
                entry =  entry1;
                break;
            }
            i+=size;
        }
        return entry;
    }

    public final int addAsciiString(int tag, String value) {
        String tagString = Integer.toHexString(tag);
        tagString = tagString.replace(" ", "");
        return this.appendAsciiValue(tagString, value);
    }

    @Override
    public final Iterator<TlvEntry> iterator() {
        return new TlvIterator<>(this);
    }

    @Override
    public final String toString() {
        // Only the used part of data is rendered, so reserved but unused capacity never appears in
        // the text.
        return HexUtils.bytesToHex(buffer.data, 0, buffer.length);
    }
}
