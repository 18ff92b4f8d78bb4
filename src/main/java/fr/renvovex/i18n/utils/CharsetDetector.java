package fr.renvovex.i18n.utils;

import fr.renvovex.i18n.exception.I18NError;
import fr.renvovex.i18n.exception.I18NException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;

/**
 * The CharsetDetector is utility class which provides methods to find valid {@link Charset} for an {@link InputStream}
 */
public class CharsetDetector {

    /**
     * Verify if the given stream has a valid charset or not
     *
     * @param stream the stream to verify
     * @return the default charset for the given stream
     * @throws I18NException in case of the charset for the stream is invalid
     */
    public static Charset getCharsetForStream(InputStream stream) throws I18NException {
        //automatic encoding detection, get first detected encoding set
        Charset encoding = CharsetDetector.autoDetectCharset(stream, new String[]{"UTF-8", "windows-1250", "windows-1251", "windows-1252", "windows-1253", "windows-1254", "windows-1257", "ISO-8859-7"});
        if (encoding == null) {
            throw new I18NException(I18NError.UNSUPPORTED_CHARSET.withExtraMessage(" for stream "));
        }
        return encoding;
    }

    /**
     * Find a correct charset for the given {@link InputStream} stream
     *
     * @param stream   the stream containing text to identify as a specific charset
     * @param encoding an array of {@link Charset} which may work with the solution
     * @return the according {@link Charset} for the given stream or null if none are valid for it
     */
    private static Charset autoDetectCharset(InputStream stream, String[] encoding) {
        Charset detectedCharset = null;
        byte[] content;
        try {
            content = readAll(stream);
            stream.close();
        } catch (IOException e) {
            return null;
        }
        for (String charset : encoding) {
            // The stream is read once, so every charset is tried on the same content.
            detectedCharset = detectCharset(new ByteArrayInputStream(content), Charset.forName(charset));
            if (detectedCharset != null) {
                break;
            }
        }
        return detectedCharset;
    }

    /**
     * Attempt to decode the {@link InputStream} stream using the specific {@link Charset}
     *
     * @param stream  the stream to verify
     * @param charset the charset to test
     * @return null of case of failure or the {@link Charset} to use
     */
    private static Charset detectCharset(InputStream stream, Charset charset) {
        try {
            BufferedInputStream input = new BufferedInputStream(stream);
            CharsetDecoder decoder = charset.newDecoder();
            decoder.reset();
            // The whole stream is decoded at once, so multibyte sequences are never split.
            byte[] content = readAll(input);
            boolean identified = content.length > 0 && identify(content, decoder);
            input.close();

            //return detected value or null in case of failure
            return identified ? charset : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Read all remaining bytes of the given {@link InputStream}
     *
     * @param in the stream to read
     * @return the bytes read
     * @throws IOException in case of read failure
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        return out.toByteArray();
    }

    /**
     * Attempt to test the buffer bytes with the given decoder
     *
     * @param bytes   the content
     * @param decoder the according {@link CharsetDecoder} to valid to test
     * @return true if the decoder return a valid charset for the given byte array otherwise false
     */
    private static boolean identify(byte[] bytes, CharsetDecoder decoder) {
        try {
            // A fresh decoder created by newDecoder reports malformed input instead of replacing
            // it, and that report is what makes a charset fail here.
            decoder.decode(ByteBuffer.wrap(bytes));
        } catch (CharacterCodingException e) {
            return false;
        }
        return true;
    }

    /**
     * Convert a String from a source to a destination charset
     *
     * @param src  the String to convert
     * @param from the input charset
     * @param to   the charset to convert
     * @return the converted string
     * @throws UnsupportedEncodingException in case of charset is not supported by vm
     */
    private static String convert(String src, String from, String to) throws UnsupportedEncodingException {
        return new String(src.getBytes(from), to);
    }

    /**
     * Test for all standard Charset if the string to test is detected for the test result result
     *
     * @param string the word to verify
     * @return an utf-8 charset in case of failure
     * @throws UnsupportedEncodingException in case of encoding not supported by the vm
     */
    public static String getCharsetForString(String string) throws UnsupportedEncodingException {
        Charset charset;
        String encoding = StandardCharsets.UTF_8.name();
        // UTF-8 comes last: its round trip always succeeds, so it answers only when no other
        // charset does.
        String[] encodingTable = new String[]{"windows-1250", "windows-1251", "windows-1252", "windows-1253", "windows-1254", "windows-1257", "ISO-8859-7", "UTF-8"};
        for (String aEncodingTable : encodingTable) {
            encoding = aEncodingTable;
            charset = Charset.forName(encoding);
            // Charset.forName never returns null; an unknown name throws instead.
            if (charset != null) {
                //convert to finally get the correct one with this test
                String converted = convert(convert(string, charset.name(), StandardCharsets.UTF_8.name()), StandardCharsets.UTF_8.name(), charset.name());
                if (string.equals(converted)) {
                    return encoding;
                }
            }
        }
        // Also returned when no candidate survives the round trip.
        return StandardCharsets.UTF_8.name();
    }
}
