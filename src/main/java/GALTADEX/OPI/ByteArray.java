package GALTADEX.OPI;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A growable byte buffer for the OPI frames: built from the XML text of a message (UTF-8) or from
 * the bytes read from a channel; a null buffer (nothing received) gives an empty array.
 */
public class ByteArray
{
    /**
     * Holds the bytes in the order added; toByteArray and size read it without resetting, so
     * getValue, getLength and getText can be called any number of times.
     */
    private final ByteArrayOutputStream m_Bytes = new ByteArrayOutputStream();

    public ByteArray()
    {
    }

    public ByteArray(String p_Text)
    {
        if (p_Text != null)
        {
            Add(p_Text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public ByteArray(byte[] p_Bytes)
    {
        if (p_Bytes != null)
        {
            Add(p_Bytes);
        }
    }

    public final void Add(byte p_Byte)
    {
        m_Bytes.write(p_Byte);
    }

    public final void Add(byte[] p_Bytes)
    {
        // A null array throws here; only the constructors check for null before calling this.
        m_Bytes.write(p_Bytes, 0, p_Bytes.length);
    }

    public final byte[] getValue()
    {
        // Each call returns a new copy, so changing it leaves the buffer as it is.
        return m_Bytes.toByteArray();
    }

    public final int getLength()
    {
        return m_Bytes.size();
    }

    public final String getText()
    {
        return new String(m_Bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
