package com.evvador.utility;

import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.evvador.activities.LoginActivity;
import com.evvador.http.MyHttpConnection;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import posbackend.BackendStandIn;

/** Test set-up: signs in on the back-end stand-in the way LoginActivity does (behind the licence gate). */
public final class SignedInTill {

    private SignedInTill() {
    }

    public static BackendStandIn signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendStandIn backend = BackendStandIn.start(0, Paths.get("stubs/backend-seed.json"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MyHttpConnection.PREF_API_URL, backend.getUrl()).commit();
        JSONObject answer = new MyHttpConnection(app).apiFulleAppsNOSECURE(LoginActivity.LOGIN_USER_KEY, "GET", "/login",
                new JSONObject().put("mail", "demo@pos.example").put("password", "demo"));
        app.getSharedPreferences(LoginActivity.PREFERENCES, Context.MODE_PRIVATE).edit().putString(LoginActivity.ID, answer.getString("key")).commit();
        MyApplication.getInstance().clearDatabase();
        MyApplication.getInstance().getDatabase().accountHelper.insert(answer);
        return backend;
    }
}
