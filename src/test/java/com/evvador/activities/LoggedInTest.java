package com.evvador.activities;

import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.evvador.http.MyHttpConnection;
import com.evvador.utility.MyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import posbackend.BackendStandIn;

/** Logs the account of the back-end stand-in in the way LoginActivity stores it (the screens' tests start behind it). */
public abstract class LoggedInTest {

    protected BackendStandIn backend;
    protected Application app;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = BackendStandIn.start(0, Paths.get("stubs/backend-seed.json"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MyHttpConnection.PREF_API_URL, backend.getUrl()).commit();
        JSONObject answer = new MyHttpConnection(app).apiFulleAppsNOSECURE(LoginActivity.LOGIN_USER_KEY, "GET", "/login",
                new JSONObject().put("mail", "demo@pos.example").put("password", "demo"));
        app.getSharedPreferences(LoginActivity.PREFERENCES, Context.MODE_PRIVATE).edit().putString(LoginActivity.ID, answer.getString("key")).commit();
        MyApplication.getInstance().getDatabase().accountHelper.insert(answer);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }
}
