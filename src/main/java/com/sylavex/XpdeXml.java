package com.sylavex;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import java.io.StringWriter;

/**
 * XML text of the XPDE messages.
 */
public final class XpdeXml {
    /**
     * One Persister is shared by every read and write.
     */
    private static final Serializer SERIALIZER = new Persister();

    private XpdeXml() {
    }

    public static String write(Object message) throws Exception {
        StringWriter out = new StringWriter();
        SERIALIZER.write(message, out);
        return out.toString();
    }

    public static <T> T read(Class<T> type, String xml) throws Exception {
        // Not strict: elements and attributes with no field in the class are ignored instead of
        // failing.
        return SERIALIZER.read(type, xml, false);
    }
}
