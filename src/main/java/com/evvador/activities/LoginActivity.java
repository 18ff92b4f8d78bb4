package com.evvador.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.fragments.LoginFragment;
import com.evvador.fragments.MultiposFragment;
import com.evvador.fragments.RegisterFragment;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.MyHttpConnectionError;
import com.evvador.multipos.BroadcastMultiPosClient;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;

/**
 * Log-in of the merchant account on this device, shown while nobody is logged in: the account's
 * mail and password, the creation of an account, or the link to a multipos server. The account's
 * key is kept in the "LAST_CONNECTION" preferences; the databases are named after it. Once logged
 * in, the splash screen downloads the account and its data.
 */
public class LoginActivity extends MyAppCompatActivity implements BroadcastMultiPosClientInterface {

    public static final String TAG = "LoginActivity";
    // key of the requests made before an account is logged in
    public static final String LOGIN_USER_KEY = "LOGIN";
    // preferences of the logged account, and its key there
    public static final String PREFERENCES = "LAST_CONNECTION";
    public static final String ID = "ID";
    // result code of the back end's answers
    public static final String CODE = "code";
    private static final String NOT_LOGGED = "-99";

    public ProgressDialog progressDialog;
    private BroadcastMultiPosClient clientReceiver;

    public static boolean isLogged(Context context) {
        return !context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(ID, NOT_LOGGED).equals(NOT_LOGGED);
    }

    /**
     * Forgets the logged account on this device; its databases stay on the device.
     */
    public static boolean logout(Context context) {
        boolean done = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(ID).commit();
        MyApplication.getInstance().clearDatabase();
        return done;
    }

    private static boolean login(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        return editor.putString(ID, key).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        progressDialog = getProgressDialog();

        TabLayout tabs = findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText(R.string.connect));
        tabs.addTab(tabs.newTab().setText(R.string.create_account).setTag(RegisterFragment.class));
        tabs.addTab(tabs.newTab().setText(R.string.multipos).setTag(MultiposFragment.class));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                show(tab.getTag() == RegisterFragment.class ? new RegisterFragment()
                        : tab.getTag() == MultiposFragment.class ? new MultiposFragment() : new LoginFragment());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (savedInstanceState == null)
            show(new LoginFragment());

        clientReceiver = new BroadcastMultiPosClient(this, this);
        registerReceiver(clientReceiver, new IntentFilter(MultiPosClientService.MY_CLIENT_SERVICE_INTENT), Context.RECEIVER_NOT_EXPORTED);
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        if (clientReceiver != null)
            unregisterReceiver(clientReceiver);
        super.onDestroy();
    }

    /**
     * Checks the account's mail and password with the back end; an accepted account is logged in
     * here and the splash screen takes over.
     */
    public void doLogin(String email, String password) {
        JSONObject params = new JSONObject();
        try {
            params.put("mail", email);
            params.put("password", password);
            if (!Debug.debug)
                params.put("distributor_key", getString(R.string.distributor_key));
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        request("GET", "/login", params, null);
    }

    /**
     * Creates an account with the back end, then logs it in.
     */
    public void doRegister(String email, String password, String passwordRepeat, String countryCode, String resalerCode) {
        if (!password.equals(passwordRepeat)) {
            AlertView.showAlert(getString(R.string.error), getString(R.string.error_passwords_differ), this, null);
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("mail", email);
            params.put("password", password);
            params.put("country", countryCode);
            params.put("resaler_code", resalerCode);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        progressDialog.setTitle(getString(R.string.is_handling));
        progressDialog.show();
        // once created, the account is logged in with the same mail and password
        request("POST", "/accounts", params, () -> doLogin(email, password));
    }

    private void request(String method, String path, JSONObject params, Runnable onCreated) {
        final Activity activity = this;
        Observable.Companion.fromCallable(() -> new MyHttpConnection(activity).apiFulleAppsNOSECURE(LOGIN_USER_KEY, method, path, params),
                (JSONObject answer) -> {
                    onAnswer(answer, onCreated);
                    return Unit.INSTANCE;
                },
                (Throwable t) -> {
                    onAnswer(null, onCreated);
                    return Unit.INSTANCE;
                });
    }

    private void onAnswer(JSONObject answer, Runnable onCreated) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        try {
            if (answer == null) {
                AlertView.showAlert(getString(R.string.error), getString(R.string.error_internet_ok), this, null);
            } else if (answer.getInt(CODE) > 0 && onCreated != null) {
                onCreated.run();
            } else if (answer.getInt(CODE) > 0) {
                onLogged(answer.getString("key"), answer);
            } else {
                AlertView.showAlert(getString(R.string.error), MyHttpConnectionError.getErrorAPI(this, answer.optString("message")), this, null);
            }
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
            AlertView.showAlert(getString(R.string.error), getString(R.string.error_retry), this, null);
        }
    }

    /**
     * Keeps the account's key and, when the answer brings it, the account itself in the account's
     * database; the splash screen then downloads the rest.
     */
    private void onLogged(String key, JSONObject account) {
        login(this, key);
        MyApplication.getInstance().clearDatabase();
        if (account != null && account.has("object"))
            MyApplication.getInstance().getDatabase().accountHelper.insert(account);
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    public void onMultiposClientRegistered(String name, long number) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        onLogged(name, null);
    }

    @Override
    public void onMultiposClientError(int code, String message) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        AlertView.showAlert(getString(R.string.error), message, this, null);
    }

    @Override
    public void onMultiposClientLockNote(long identity, boolean isLock) {
    }

    @Override
    public void onMultiposClientNotifyNotes() {
    }

    @Override
    public void onMultiposClientSettingsSync() {
    }

    @Override
    public void onMultiposClientPrintersSync() {
    }

    @Override
    public void onMultiposClientSync() {
    }

    @Override
    public void onMultiposHandling(boolean processing) {
    }

    @Override
    public void onMultiposClientMessage(String message) {
    }

    @Override
    public Activity getServerContext() {
        return this;
    }
}
