/*
 * Sends a byte payload as a fixed-length POST over HTTPS and keeps the outcome in fields. A caller
 * sets the URI and headers first, then calls execute, which returns the status code. Afterwards,
 * getResponseContent and getPayPalDebugId return what that last call stored. One TLS socket
 * factory, built at construction, is reused for every connection.
 */
package lib.android.paypal.com.magnessdk.network.base;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import lib.android.paypal.com.magnessdk.Logging;
import lib.android.paypal.com.magnessdk.SdkConfig;
import lib.android.paypal.com.magnessdk.StreamUtils;

public class HttpsNetworking implements MagnesNetworking {

    private Uri uri;
    private byte[] responseContent;
    private Map<String, String> headers = new HashMap<>();
    /**
     * Built during field initialization, so a failure in TlsSocketFactory.create escapes through
     * the constructor's throws clause.
     */
    private final TlsSocketFactory sslSocketFactory = createSslSocketFactory();
    private String payPalDebugId = null;

    public HttpsNetworking() throws Exception {
    }

    private TlsSocketFactory createSslSocketFactory() throws SSLException {
        return TlsSocketFactory.create();
    }

    @Override
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public int execute(byte[] payload) {
        HttpsURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            URL url = new URL(uri.toString());
            // The cast needs an https URI; otherwise the ClassCastException, like a null uri, is
            // caught below and the failure code is returned.
            conn = (HttpsURLConnection) url.openConnection();
            conn.setReadTimeout(SdkConfig.EndpointConfig.NetworkConfig.HTTP_READ_TIMEOUT.getValue());
            conn.setConnectTimeout(SdkConfig.EndpointConfig.NetworkConfig.HTTP_CONNECT_TIMEOUT.getValue());
            conn.setRequestMethod(SdkConfig.EndpointConfig.HttpMethod.POST.toString());
            conn.setSSLSocketFactory(sslSocketFactory);

            // set all headers
            conn.setDoOutput(true);
            // Fixed-length mode requires writing exactly payload.length bytes; a null payload
            // throws here and ends in the failure code.
            conn.setFixedLengthStreamingMode(payload.length);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey().toString(), entry.getValue().toString());
            }

            // write payload body
            os = conn.getOutputStream();
            os.write(payload);
            os.flush();

            int status = conn.getResponseCode();
            // Read before the status check, so the debug id is kept for non-200 responses too.
            payPalDebugId = conn.getHeaderField("correlation-id");
            if (status != HttpURLConnection.HTTP_OK) {
                // A non-200 reply clears the body so the getter does not return an earlier call's
                // content.
                responseContent = new byte[0];
                return status;
            }

            // read response body
            is = new BufferedInputStream(conn.getInputStream());
            byte[] databuf = new byte[SdkConfig.EndpointConfig.NetworkConfig.READ_BYTE.getValue()];
            int n;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((n = is.read(databuf)) != -1) {
                baos.write(databuf, 0, n);
            }
            responseContent = baos.toByteArray();
            return status;
        } catch (Exception ex) {
            Logging.Logger2.log(getClass(), 3, ex);
        } finally {
            // Runs on every exit, including both early returns, so the streams and the connection
            // are always released.
            StreamUtils.closeQuietly(HttpsNetworking.class, is);
            StreamUtils.closeQuietly(HttpsNetworking.class, os);

            if (conn != null) {
                conn.disconnect();
            }
        }

        // Reached only after an exception was caught.
        return SdkConfig.EndpointConfig.ResultCode.HTTP_STATUS_FAILED.getValue();
    }

    @Override
    public String getPayPalDebugId() {
        return payPalDebugId;
    }

    @Override
    public byte[] getResponseContent() {
        return responseContent;
    }

    @Override
    public void setHeader(Map<String, String> headers) {
        this.headers = headers;
    }
}
