package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.evvador.R;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;

import posbackend.BackendStandIn;

/** The start: splash, home, the account's log-in against the back-end stand-in, and log-out. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, so the stored URL below must come from getUrl
        // rather than a fixed address.
        backend = BackendStandIn.start(0, Paths.get("stubs/backend-seed.json"));
        // commit writes synchronously, so the base URL is in place before any activity opens a
        // connection.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MyHttpConnection.PREF_API_URL, backend.getUrl()).commit();
        // Granted up front so the splash and home find these permissions already held and no
        // runtime request interrupts the path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Runs the main looper and polls up to 500 times, 10 ms apart (about 5 s), because the next
     * activity may be started only after a background answer. Returns null when nothing was
     * started in that time.
     */
    private Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null)
                return next;
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void splashLeadsToTheLogInWhenNoAccountIsLoggedIn() throws Exception {
        assertFalse(LoginActivity.isLogged(app));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the paused main looper's clock by 3 seconds, so that posts delayed up to that
        // long run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // With no account logged in, the home finishes itself at once and starts the log-in next.
        assertTrue(Robolectric.buildActivity(HomeActivity.class, home).create().get().isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void accountLogsInWithItsMailAndPasswordAndLogsOut() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("demo@pos.example");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.sign_in_button).performClick();
        // Waits up to 300 rounds of 10 ms (about 3 s) for the progress dialog to close, so the
        // refusal has been handled before the check below.
        for (int i = 0; i < 300 && login.progressDialog.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse("a wrong password logs nobody in", LoginActivity.isLogged(app));

        ((EditText) login.findViewById(R.id.password)).setText("demo");
        login.findViewById(R.id.sign_in_button).performClick();
        Intent splash = nextStarted();
        assertNotNull(splash);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(LoginActivity.isLogged(app));
        assertEquals("demo-merchant-key", MyApplication.getInstance().getLogin());
        assertEquals("demo@pos.example", com.evvador.datas.account.MerchantAccount.Companion.getInstance().getMail());

        assertTrue(LoginActivity.logout(app));
        assertFalse(LoginActivity.isLogged(app));
        // "-99" is also the default given to getString, so this holds whether the id was removed
        // or reset to that value.
        assertEquals("-99", app.getSharedPreferences("LAST_CONNECTION", Context.MODE_PRIVATE).getString(LoginActivity.ID, "-99"));
    }
}
