package com.evvador.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.preference.PreferenceManager;

import com.evvador.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import posbackend.BackendStandIn;

/** The back-end connection against the stand-in: sign-in, licence refusals, errors, edits and uploads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyHttpConnectionTest {

    /**
     * The key the seed returns for the demo account's sign-in. It is also stored as the login id,
     * so authorised calls carry it.
     */
    static final String KEY = "demo-merchant-key";
    private BackendStandIn backend;
    private Context ctx;

    /** Starts the stand-in on a free port and points the app's base URL setting at it. */
    static BackendStandIn startBackend(Context ctx, String login) throws Exception {
        BackendStandIn backend = BackendStandIn.start(0, Paths.get("stubs/backend-seed.json"));
        // commit writes synchronously, so the next connection already reads the new base URL.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(MyHttpConnection.PREF_API_URL, backend.getUrl()).commit();
        // The key stored here is what apiFulleApps sends with each call.
        ctx.getSharedPreferences(MyHttpConnection.LOGIN_PREFERENCES, Context.MODE_PRIVATE).edit().putString(MyHttpConnection.LOGIN_ID, login).commit();
        return backend;
    }

    /** Runs the main looper until the handler got a message. */
    static Message await(List<Message> got) throws InterruptedException {
        // Up to 500 rounds of 10 ms (about 5 s). If nothing arrived, get(0) throws and the test
        // fails.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got.get(0);
    }

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        backend = startBackend(ctx, KEY);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void signInGivesTheKeyButTheLicenceServerRefusesActivation() throws Exception {
        MyHttpConnection http = new MyHttpConnection(ctx);
        JSONObject login = http.apiFulleAppsNOSECURE("app", "GET", "/login",
                new JSONObject().put("mail", "demo@pos.example").put("password", "demo"));
        assertEquals(KEY, login.getString("key"));
        JSONObject account = login.getJSONObject("object");
        assertTrue(account.getInt("activate") < 2);
        assertTrue(account.getBoolean("is_trial"));

        // A wrong password comes back as an answer holding an error code, not as an exception.
        assertEquals(ConstanceError.CODE_ERR_UNAUTHORIZED, http.apiFulleAppsNOSECURE("app", "GET", "/login",
                new JSONObject().put("mail", "demo@pos.example").put("password", "wrong")).getInt("code"));
        // device activation and licence changes are licence acts: refused
        assertEquals(-23, http.apiFulleApps(ctx, "POST", "/devices/0", new JSONObject().put("activated", 1)).getInt("code"));
        // Any negative code counts as the refusal here.
        assertTrue(http.apiFulleApps(ctx, "POST", "/licences/basic", new JSONObject()).getInt("code") < 0);
    }

    @Test
    public void refusalsErrorsAndAnswersThatAreNoJson() throws Exception {
        // a call without the merchant's key is refused, with a readable reason
        JSONObject refused = new MyHttpConnection(ctx).apiFulleAppsNOSECURE("-99", "GET", "/taxes", null);
        assertEquals(ConstanceError.CODE_ERR_UNAUTHORIZED, refused.getInt("code"));
        assertEquals(ctx.getString(R.string.error_authorization), MyHttpConnectionError.getErrorAPI(ctx, refused.getString("message")));
        // Any message without its own text maps to the retry text.
        assertEquals(ctx.getString(R.string.error_retry), MyHttpConnectionError.getErrorAPI(ctx, "something else"));

        // A second server on a free port answers 502 with an HTML body, which is not JSON.
        HttpServer text = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        text.createContext("/", ex -> {
            byte[] body = "<html>Bad gateway</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(502, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        text.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                    .putString(MyHttpConnection.PREF_API_URL, "http://127.0.0.1:" + text.getAddress().getPort()).commit();
            // A body that is not JSON yields null rather than an exception.
            assertNull(new MyHttpConnection(ctx).apiFulleApps(ctx, "GET", "/taxes", new JSONObject()));
        } finally {
            // Stopped in finally so the server is released even when the assertion fails.
            text.stop(0);
        }
        backend.stop();
        // The base URL points back at the stopped back end, so the connection is refused.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(MyHttpConnection.PREF_API_URL, backend.getUrl()).commit();
        assertNull(new MyHttpConnection(ctx, 2).apiFulleApps(ctx, "GET", "/taxes", new JSONObject()));
    }

    @Test
    public void dataScreenEditsReachTheHandler() throws Exception {
        List<Message> got = new ArrayList<>();
        // Message.obtain copies the message, because the looper recycles the original once it has
        // been handled.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> got.add(Message.obtain(msg)));

        Synchronization.operateNewAPI(ctx, "ADD", "/clients", handler, new JSONObject().put("lastname", "Petit").put("mail", "petit@pos.example"), null);
        Message added = await(got);
        assertEquals(HandlerMessage.END_SYNCHRONIZATION_ADD_PROCEDURE, added.what);
        assertEquals("Petit", ((JSONObject) added.obj).getJSONObject("request").getString("lastname"));
        // The back end's id for the new client, reused by the update and the delete below.
        long id = ((JSONObject) added.obj).getLong("id");

        // Cleared so that await returns this call's message, not the previous one.
        got.clear();
        Synchronization.operateNewAPI(ctx, "UPDATE", "/clients", handler, new JSONObject().put("id", id).put("mail", "camille@pos.example"), null);
        Message refused = await(got);
        // The mail is already used by another client, so the update is refused. The refusal
        // arrives with ERROR_SYNCHRONIZATION_ADD even though this is an update.
        assertEquals(HandlerMessage.ERROR_SYNCHRONIZATION_ADD, refused.what);
        assertEquals("CODE_ERR_MAIL_USED", ((JSONObject) refused.obj).getString("message"));

        got.clear();
        Synchronization.operateNewAPI(ctx, "DELETE", "/clients", handler, new JSONObject().put("id", id), null);
        Message deleted = await(got);
        assertEquals(HandlerMessage.END_SYNCHRONIZATION_DELETE_PROCEDURE, deleted.what);
        assertEquals(id, ((JSONObject) deleted.obj).getJSONObject("args").getLong("id"));
        // Only the seed's client is left.
        assertEquals(1, backend.get("clients").size());

        got.clear();
        backend.stop();
        // With the back end stopped, the handler receives ERROR_INTERNET_KO.
        Synchronization.operateNewAPI(ctx, "GET", "/clients", handler, new JSONObject(), null);
        assertEquals(HandlerMessage.ERROR_INTERNET_KO, await(got).what);
    }

    @Test
    public void anImageIsUploaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The upload runs on the test thread and returns the answer; 1 is the owner id stored as
        // id_owner.
        JSONObject answer = new ImageUploader(activity).uploadBmp(bitmap, 1);
        assertNotNull(answer);
        assertEquals(1, backend.get("files").size());
        assertEquals("1", backend.get("files").get(0).getAsJsonObject().get("id_owner").getAsString());
    }
}
