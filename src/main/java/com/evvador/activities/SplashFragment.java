/*
 * Drives the splash screen: it shows the app version and account mail, gets permissions, and then
 * runs startup synchronization before opening HomeActivity. Missing permissions are requested with
 * code 666, and SplashActivity calls initialize() when all are granted; otherwise onCreateView
 * calls it directly. initialize() fetches a tip picture in the background, then runs
 * Synchronization.synchronizeAll if the user is logged in, else waits 3 seconds. Sync messages
 * reach MyHandlerCallback through handler, and that callback posts the shared msg to
 * splashHandler, whose IncomingHandlerCallback starts HomeActivity and finishes the activity.
 * handler and msg are created in onCreateView, so they must exist before initialize() runs.
 */
package com.evvador.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.evvador.R;
import com.evvador.asynctask.CopyDatabaseTask;
import com.evvador.asynctask.InitOrderablesTask;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.AlertView;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.Synchronization;
import com.evvador.manager.DisplayScreenManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

import org.json.JSONObject;

public class SplashFragment extends Fragment {
    public static final String TAG = "SplashFragment";
    /**
     * Set by initialize() when Tools.diffLastSync returns 7 or more; after that only a message
     * with what 2 lets startup continue.
     */
    private boolean SYNC_TIME_OUT = false;
    /**
     * Receives synchronization messages on the main looper; it is handed to
     * Synchronization.synchronizeAll.
     */
    public Handler handler;
    private Thread syncThread;
    private TextView lastTextView;
    private String applicationVersionText;
    private TextView applicationVersion;
    private TextView accountMail;
    private Activity context;
    /**
     * A single stop-splash message created once and reused by every path that leaves the splash.
     */
    private Message msg;
    private ImageView imageview;
    private ImageView imageviewTips;
    /**
     * Created in initialize() and used to deliver msg to IncomingHandlerCallback.
     */
    private Handler splashHandler;

    @Override
    public void onCreate(@Nullable  Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the handlers, msg and sync thread
        // survive activity recreation.
        setRetainInstance(true);
    }

    public static SplashFragment newInstance(){
        SplashFragment fragment = new SplashFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Debug.d(TAG, "onCreateView is called / savedInstanceState " + (savedInstanceState != null));

        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        context = getActivity();
        lastTextView = (TextView)view.findViewById(R.id.lastSynchronization);
        accountMail = (TextView) view.findViewById(R.id.accountMail);
        imageview = view.findViewById(R.id.imageview);
        imageviewTips = view.findViewById(R.id.imageviewTips);

        // Only the first creation builds the handler and message and starts the permission flow; a
        // recreation only restores the version text.
        if (savedInstanceState == null) {
            handler = new Handler(Looper.getMainLooper(), new MyHandlerCallback());
            msg = new Message();
            msg.what = SplashActivity.STOPSPLASH;
            if(imageview != null) {
                imageview.setOnLongClickListener(v -> {
                    Debug.d(TAG, "onLongClick() is called");
                    // A long press on the logo starts CopyDatabaseTask on the main database file.
                    new CopyDatabaseTask(getContext(), null, _MainDatabaseHelper.DB_PATH, "DATABASE_V1", "application/vnd.sqlite3", false).execute();
                    return false;
                });
            }
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                applicationVersionText = pInfo.versionName;

            } catch (PackageManager.NameNotFoundException e) {
                Debug.e(TAG,"NameNotFoundException");
            }

            // region Android Request Permissions
            ArrayList<String> permissions = new ArrayList<>();
            // The Bluetooth permissions below are checked only on API 31 or higher, where they
            // exist.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Debug.d(TAG, "permissions add READ_EXTERNAL_STORAGE");
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                Debug.d(TAG, "permissions add BLUETOOTH_CONNECT");
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                Debug.d(TAG, "permissions add BLUETOOTH_SCAN");
                permissions.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (!permissions.isEmpty()) {
                // The answer arrives in SplashActivity.onRequestPermissionsResult, which calls
                // initialize() if everything is granted.
                ActivityCompat.requestPermissions(context, Tools.getStringArray(permissions), 666);
            } else {
                initialize();
            }
            // endregion
        } else {
            applicationVersionText = savedInstanceState.getString("applicationVersion");
        }

        applicationVersion = (TextView) view.findViewById(R.id.applicationVersion);
        applicationVersion.setText(applicationVersionText);

        // If reading the merchant account's mail throws, the mail line is hidden instead.
        try{
            accountMail.setVisibility(View.VISIBLE);
            accountMail.setText(MerchantAccount.Companion.getInstance().getMail());
        } catch (Exception e) {
            accountMail.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Debug.d(TAG, "onSaveInstanceState is called");
        // Saved so that a recreated view can show the version without asking the package manager
        // again.
        savedInstanceState.putString("applicationVersion", applicationVersionText);
        super.onSaveInstanceState(savedInstanceState);
    }

    protected void initialize() {
        // Must exist before any message reaches MyHandlerCallback, because that callback posts to
        // splashHandler.
        splashHandler = new Handler(Looper.getMainLooper(), new IncomingHandlerCallback());
        if (Tools.diffLastSync(context) >= 7){
            SYNC_TIME_OUT = true;
        }

        // region Show Tips
            if(imageviewTips != null) {
                // getTipRequest runs in the background; when it returns null, result.toString()
                // throws inside the try, so no image is loaded.
                Observable.Companion.fromCallable(this::getTipRequest, (result) -> {
                    try {
                        Debug.d(TAG, "result = " + result.toString());
                        Glide.with(context).load(result.getString("url")).into(imageviewTips);
                        imageviewTips.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        Debug.e(TAG, "Exception = " + e.getMessage());
                    }
                    return null;
                }, (t) -> {
                    Debug.e(TAG, "Throwable " + t.getMessage());
                    return null;
                });
            }
        // endregion

        // launch synchronization
        if(LoginActivity.isLogged(context)){
            MyApplication.getInstance().getDatabase();
            MyApplication.getInstance().getTracing();
            DisplayScreenManager.init(context);
            syncThread = Synchronization.synchronizeAll(context, handler);

        } else {
            // Not logged in: the stop message is sent after 3000 ms, which opens HomeActivity.
            splashHandler.sendMessageDelayed(msg, 3000);
        }
    }

    private JSONObject getTipRequest(){
        String iso;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            iso = this.getResources().getConfiguration().getLocales().get(0).getCountry();
            Debug.d(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.N");
        } else {
            iso = this.getResources().getConfiguration().locale.getCountry();
            Debug.d(TAG, "Build.VERSION.SDK_INT < Build.VERSION_CODES.N");
        }

        // An empty country code falls back to "fr".
        if(iso.isEmpty())
            iso = "fr";

        // connect to internet
        MyHttpConnection httpConn = new MyHttpConnection(context);
        ContentValues params = new ContentValues();

        Debug.d(TAG, iso);
        try{
            int idActivity = MerchantAccount.Companion.getInstance().getIdActivity();
            long idResaler = MerchantAccount.Companion.getInstance().getResaler().getId();
            // The tip is requested only when the account's activity id is positive; otherwise, or
            // when reading the account throws, null is returned.
            if(idActivity > 0)
                return httpConn.launchURLRequest("http://tips.example/imgs/tips_pictures/?id_resaler=" + idResaler + "&id_activity=" + idActivity + "&lang=" + iso.toLowerCase(), params);
        }catch (Exception e){
            Debug.e(TAG, "Exception = " + e.getMessage());
        }

        return null;
    }

    private class MyHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // 11: message to display, 2: synchronization succeeded
            if (message.what == 11) {
                Debug.d(TAG, "SHOW_MESSAGE");
                // message.obj carries a string resource id that is cast to int.
                lastTextView.setText((int) message.obj);
            } else {
                // Example: with SYNC_TIME_OUT false, any message other than 11 continues startup;
                // with it true, only what 2 continues and any other value shows the time-out
                // alert.
                if(!SYNC_TIME_OUT || message.what == 2) {
                    lastTextView.setText(com.evvador.R.string.is_handling);
                    // For what other than 2, the stop message is posted only from
                    // InitOrderablesTask's onSuccess.
                    if (message.what != 2) {
                        new InitOrderablesTask(context, false) {
                            public void onSuccess() {
                                splashHandler.sendMessageDelayed(msg, SplashActivity.SPLASHTIME);
                            }
                        };
                    } else {
                        splashHandler.sendMessageDelayed(msg, SplashActivity.SPLASHTIME);
                    }
                } else {
                    // Closing the alert finishes the activity, so the app never reaches the home
                    // screen.
                    AlertView.showAlert(null, getString(R.string.error_time_out_synchronize), context,  () -> {
                        context.finish();
                        return null;
                    });
                }
            }

            return true;
        }
    }

    private class IncomingHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {

            // Only STOPSPLASH is acted on; every other message is consumed and ignored.
            if (message.what == SplashActivity.STOPSPLASH) {
                Intent intent = new Intent(context, HomeActivity.class);
                // initialize home screen
                context.startActivity(intent);
                // close this activity
                context.finish();
            }
            return true;
        }
    }
}
