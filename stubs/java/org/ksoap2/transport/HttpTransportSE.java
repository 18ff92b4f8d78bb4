// Stand-in for the ksoap2 library (org.ksoap2), which no registry here serves: posts a SOAP envelope
// over HTTP and reads the reply into the envelope.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {

    private final String url;
    private final int timeout;
    private int readTimeout;
    private String xmlVersionTag = "";

    public boolean debug;
    public String requestDump;
    public String responseDump;

    /** With no timeout given (0: none). */
    public HttpTransportSE(String url) {
        // ksoap2 gives this constructor a 20000 ms timeout; here it is 0, none.
        this(url, 0);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
        this.readTimeout = timeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setXmlVersionTag(String xmlVersionTag) {
        this.xmlVersionTag = xmlVersionTag;
    }

    /**
     * Sends the envelope's body and reads the reply, a fault included, into envelope.bodyIn
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope soapEnvelope = (SoapSerializationEnvelope) envelope;
        // Filled whether or not debug is set; ksoap2 fills the dumps only with debug.
        requestDump = soapEnvelope.write(xmlVersionTag);
        byte[] request = requestDump.getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(readTimeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        connection.setFixedLengthStreamingMode(request.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            throw new IOException("HTTP " + status + " without content");
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream stream = in) {
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
        }
        connection.disconnect();
        responseDump = reply.toString(StandardCharsets.UTF_8.name());
        soapEnvelope.parse(responseDump);
    }
}
