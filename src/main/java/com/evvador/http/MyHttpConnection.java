package com.evvador.http;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.evvador.R;
import com.evvador.http.api.ApiFulleAppsRequest;
import com.evvador.utility.Debug;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's one way to its back end. The base URL is a setting: the "api_url" preference, else the
 * string resource api_url. Secure calls carry the merchant key the app keeps after its login and this
 * device's id; the NOSECURE calls carry the key they are given. GET parameters go in the query string,
 * other methods send them as a JSON body. The back end answers a JSON object ({code, message, list or
 * object}); no answer, a network error or a body that is no JSON object gives null.
 */
public class MyHttpConnection {

    public static final String TAG = "MyHttpConnection";
    /** Preference (default shared preferences) that points the app at its back end. */
    public static final String PREF_API_URL = "api_url";
    public static final String HEADER_KEY = "X-Api-Key";
    public static final String HEADER_DEVICE = "X-Device-Id";
    /**
     * In seconds, used for connecting, reading and writing alike.
     */
    private static final int DEFAULT_TIMEOUT = 20;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Fixed hosts the code names for the back end's side services (uploads, client credit, tips,
     * release notes, payment capture): they go through the same base URL setting.
     */
    private static final List<String> BACKEND_HOSTS = Arrays.asList("api.pos-backend.example",
            "api.pos-cloud.example", "backend.example", "www.pos-service.example", "tips.example",
            "updates.example", "collect.payments.example");

    private final Context context;
    private final OkHttpClient client;

    public MyHttpConnection(Context context) {
        this(context, DEFAULT_TIMEOUT);
    }

    /**
     * @param timeout in seconds, for connecting and for reading the answer
     */
    public MyHttpConnection(Context context, int timeout) {
        // The application context is kept so no Activity is held. With a null context no device
        // header is sent.
        this.context = context == null ? null : context.getApplicationContext();
        this.client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .build();
    }

    public static String getApiUrl(Context ctx) {
        String url = PreferenceManager.getDefaultSharedPreferences(ctx).getString(PREF_API_URL, null);
        if (url == null || url.isEmpty())
            url = ctx.getString(R.string.api_url);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * The merchant key that the login keeps (LoginActivity's preferences and key); "-99" when
     * logged out.
     */
    public static String getLogin(Context ctx) {
        SharedPreferences pre = ctx.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
        // With no login stored, "-99" is sent as the key.
        return pre.getString(LOGIN_ID, "-99");
    }

    static final String LOGIN_PREFERENCES = "LAST_CONNECTION", LOGIN_ID = "ID";

    @SuppressLint("HardwareIds")
    private static String getDeviceId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, in which case the header carries "".
        return id == null ? "" : id;
    }

    public JSONObject apiFulleApps(Context ctx, String method, String path, JSONObject params) {
        return call(getLogin(ctx), method, path, params);
    }

    public JSONObject apiFulleApps(Context ctx, ApiFulleAppsRequest request) {
        return apiFulleApps(ctx, request.getMethod(), request.getUrl(), request.getParams());
    }

    /**
     * A call with the key it is given rather than the merchant's (log-in, accounts not yet chosen).
     */
    public JSONObject apiFulleAppsNOSECURE(String key, String method, String path, JSONObject params) {
        return call(key, method, path, params);
    }

    private JSONObject call(String key, String method, String path, JSONObject params) {
        // Null params are treated as no parameters, so GET adds no query and other methods send
        // "{}".
        if (params == null)
            params = new JSONObject();
        try {
            HttpUrl url = HttpUrl.get(resolve(path));
            Request.Builder builder = new Request.Builder();
            if ("GET".equalsIgnoreCase(method)) {
                HttpUrl.Builder urlBuilder = url.newBuilder();
                for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                    String name = it.next();
                    // Each top-level value becomes one query parameter through String.valueOf.
                    // Nested objects or arrays go as their JSON text.
                    urlBuilder.addQueryParameter(name, String.valueOf(params.get(name)));
                }
                builder.url(urlBuilder.build()).get();
            } else {
                // OkHttp needs the method name in upper case. Non-GET methods always send a JSON
                // body, even when it is empty.
                builder.url(url).method(method.toUpperCase(), RequestBody.create(params.toString(), JSON));
            }
            // Any exception (a bad URL, a network error or a timeout) gives null, the same result
            // as an answer that is not JSON.
            return toJSON(execute(auth(builder, key).build()));
        } catch (Exception e) {
            Debug.e(TAG, method + " " + path + " : " + e.getMessage());
            return null;
        }
    }

    /**
     * Sends a file (multipart "file" part, named name or the file's own name) and returns the
     * back end's raw answer, or null.
     */
    public String apiFulleAppsUpload(Context ctx, String url, String contentType, File file, String name) {
        try {
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", name != null ? name : file.getName(),
                            RequestBody.create(file, MediaType.parse(contentType)))
                    .build();
            // Uploads carry the merchant key and the device header. The answer comes back as raw
            // text and is not parsed.
            Request request = auth(new Request.Builder().url(resolve(url)).post(body), getLogin(ctx)).build();
            return execute(request);
        } catch (Exception e) {
            Debug.e(TAG, "upload " + url + " : " + e.getMessage());
            return null;
        }
    }

    /**
     * Posts the values as a form to an address outside the API paths.
     */
    public JSONObject launchURLRequest(String url, ContentValues params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (String name : params.keySet()) {
                Object value = params.get(name);
                // A null value is sent as an empty field rather than left out.
                form.add(name, value == null ? "" : value.toString());
            }
        }
        try {
            // Form posts carry neither the key nor the device header.
            return toJSON(execute(new Request.Builder().url(resolve(url)).post(form.build()).build()));
        } catch (Exception e) {
            Debug.e(TAG, "launchURLRequest " + url + " : " + e.getMessage());
            return null;
        }
    }

    /**
     * Like launchURLRequest with a body of the caller's, over HTTPS that accepts any certificate
     * (devices on the local network with their own certificates).
     */
    public JSONObject launchURLRequestUNSAFE(String url, RequestBody body, String method) {
        try {
            X509TrustManager trustAll = new X509TrustManager() {
                @SuppressLint("TrustAllX509TrustManager")
                public void checkClientTrusted(X509Certificate[] chain, String authType) { }
                @SuppressLint("TrustAllX509TrustManager")
                public void checkServerTrusted(X509Certificate[] chain, String authType) { }
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[]{trustAll}, null);
            OkHttpClient unsafe = client.newBuilder()
                    .sslSocketFactory(ssl.getSocketFactory(), trustAll)
                    .hostnameVerifier((hostname, session) -> true)
                    .build();
            Request request = new Request.Builder().url(resolve(url)).method(method, body).build();
            try (Response response = unsafe.newCall(request).execute()) {
                return toJSON(response.body() == null ? null : response.body().string());
            }
        } catch (Exception e) {
            Debug.e(TAG, "launchURLRequestUNSAFE " + url + " : " + e.getMessage());
            return null;
        }
    }

    /**
     * Hex SHA-256 of the value: the check part of the receipt viewer's links.
     */
    public static String getToken(String value) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash)
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            // A null value, or SHA-256 being unavailable, gives "".
            return "";
        }
    }

    public static String getLeniUrl(String externalId) {
        return "https://leni.example/api/barcode?id=" + Uri.encode(externalId);
    }

    /**
     * The message (string resource) for a back-end result code of ConstanceError.
     */
    public static int getError(int code) {
        return MyHttpConnectionError.getErrorResource(code);
    }

    private String resolve(String url) {
        // "bookings" and "/bookings" give the same address.
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            return getApiUrl(context) + (url.startsWith("/") ? url : "/" + url);
        HttpUrl parsed = HttpUrl.get(url);
        if (!BACKEND_HOSTS.contains(parsed.host()))
            return url;
        // The query stays encoded so that escapes are not decoded twice.
        String query = parsed.encodedQuery();
        return getApiUrl(context) + parsed.encodedPath() + (query == null ? "" : "?" + query);
    }

    private Request.Builder auth(Request.Builder builder, String key) {
        // The key header is always present, empty when there is no key.
        builder.header(HEADER_KEY, key == null ? "" : key);
        if (context != null)
            builder.header(HEADER_DEVICE, getDeviceId(context));
        return builder;
    }

    private String execute(Request request) throws java.io.IOException {
        // The try block closes the response and frees the connection, so the body must be read
        // inside it.
        try (Response response = client.newCall(request).execute()) {
            String body = response.body() == null ? null : response.body().string();
            // A non-2xx answer is logged, but its body is still returned so that the back end's
            // error JSON reaches the caller.
            if (!response.isSuccessful())
                Debug.e(TAG, request.method() + " " + request.url() + " : HTTP " + response.code());
            return body;
        }
    }

    private static JSONObject toJSON(String body) {
        if (body == null)
            return null;
        try {
            // Only a JSON object is accepted. A JSON array or any other text gives null.
            return new JSONObject(body);
        } catch (JSONException e) {
            Debug.e(TAG, "not JSON : " + e.getMessage());
            return null;
        }
    }
}
