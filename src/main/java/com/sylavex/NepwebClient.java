package com.sylavex;

import android.content.Context;

import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * HTTP client of the Nepting server: posts XML messages to the first of its URLs that answers, and keeps
 * that one for the next calls. Over HTTPS with secure set, the server certificate is pinned
 * (SylavexTrustManager).
 */
public final class NepwebClient {
    public Credentials credentials;
    private final String[] urls;
    private final boolean secure;
    /**
     * Index of the URL that answered last; the next call starts there.
     */
    private int current;

    public NepwebClient(String[] urls, int loadBalancingAlgorithm, Context context, boolean secure) {
        this.urls = urls;
        this.secure = secure;
    }

    /** The URL that answered last. */
    public String getUrl() {
        // Until a call succeeds, this is the first URL.
        return urls[current];
    }

    public XPDEResponse sendRequest(XPDERequest request) throws Exception {
        // XML travels as UTF-8 both ways, matching the charset in the Content-Type.
        byte[] reply = send(XpdeXml.write(request).getBytes(StandardCharsets.UTF_8), false, Defaults.timeout);
        return XpdeXml.read(XPDEResponse.class, new String(reply, StandardCharsets.UTF_8));
    }

    /**
     * Posts the data and returns the server's reply. With zla the data and the reply are zlib-compressed
     * on the terminal side and travel plain to the server.
     */
    public byte[] send(byte[] data, boolean zla, int timeout) throws Exception {
        // With zla the terminal's compressed data is inflated before posting, and the reply is
        // deflated before it goes back.
        byte[] body = zla ? inflate(data) : data;
        IOException last = new IOException("no server URL");
        for (int i = 0; i < urls.length; i++) {
            // Each URL is tried once, starting with the last that answered and wrapping around:
            // with 3 URLs and current at 2 the order is 2, 0, 1.
            int index = (current + i) % urls.length;
            try {
                byte[] reply = post(urls[index], body, timeout);
                current = index;
                return zla ? deflate(reply) : reply;
            } catch (IOException e) {
                last = e;
            }
        }
        // When every URL fails, the last URL's error is thrown; with no URLs, it is "no server
        // URL".
        throw last;
    }

    private byte[] post(String url, byte[] body, int timeout) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Pinning applies only to HTTPS with secure set; plain HTTP connections get none.
        if (secure && connection instanceof HttpsURLConnection) {
            SSLContext tls = SSLContext.getInstance("TLS");
            String host = connection.getURL().getHost().toLowerCase(Locale.ROOT);
            tls.init(null, new TrustManager[]{new SylavexTrustManager(new ServerConfig(host))}, null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(tls.getSocketFactory());
        }
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Any status but 200 counts as a failure of this URL and moves on to the next one.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) reply.write(buf, 0, n);
                return reply.toByteArray();
            }
        } finally {
            // Disconnects after success and failure alike.
            connection.disconnect();
        }
    }

    private static byte[] inflate(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            // Stops on input that ends before the stream does, instead of looping forever.
            if (n == 0 && inflater.needsInput()) throw new DataFormatException("truncated data");
            out.write(buf, 0, n);
        }
        inflater.end();
        return out.toByteArray();
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        // finish marks the input as complete, so deflate runs until the whole stream is out.
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        return out.toByteArray();
    }
}
