/*
 * Keeps process-wide state for a point-of-sale app as an Application singleton reached through
 * getInstance, and hands out lazily built, cached helpers: the per-login SQLite and tracing
 * databases, payment terminal managers, the coin acceptor controller, the Star barcode scanner,
 * and the print, Sunmi and multi-POS services. Most getters build their object on the first call
 * and return the cached field afterwards, so a reset or stop method has to clear that field before
 * a new one can be made. The login saved in shared preferences selects the databases; without one,
 * getDatabase and getTracing return null and the checks that depend on them fail. Orderables are
 * cached in three linked structures that loadOrderables fills and getOrderables reads. Memory trim
 * callbacks clear Glide caches and record native heap use in the tracing database.
 */
package com.evvador.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.StrictMode;
import android.text.Html;
import android.util.LongSparseArray;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.bumptech.glide.Glide;
import com.evvador.R;
import com.evvador.activities.HomeActivity;
import com.evvador.activities.LoginActivity;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.Orderable;
import com.evvador.datas.Price;
import com.evvador.datas.PricePeriod;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.country.Country;
import com.evvador.datas.payment.SumUpManager;
import com.evvador.datas.point_of_sale.PointOfSale;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.SumUpDialog;
import com.evvador.ingenico.IngenicoManager;
import com.evvador.interfaces.Connections;
import com.evvador.manager.UserLogManager;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.multipos.MultiPosServerService;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.service.PrintService;
import com.evvador.service.UpdateService;
import com.evvador.tools.ImageHelper;
import com.evvador.tools.Tools;
import com.global.NepWebUrl;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.zalsavel.payments.android.sdk.ZalsaVelSDK;
import com.zalsavel.payments.android.ui.SdkLifecycle;
import com.solvovex.CoinAcceptor;
import com.solvovex.HandlerConnectionCoinAcceptor;
import com.solvovex.dialog.DialogConnection;
import com.solvovex.dialog.DialogStatusCoinAcceptor;
import com.solvovex.utility.CoinAcceptorTypeConstant;
import com.solvovex.utility.cash.Stacker;
import com.nf_525.encryption.RSASignatureManager;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;
import com.nf_525.tracing._MainTracingManager;
import com.fenmeza.HandlerPax;
import com.fenmeza.Manager;
import com.fenmeza.ReceiptResponse;
import com.starmicronics.starioextension.ConnectionCallback;
import com.starmicronics.starioextension.StarIoExtManager;
import com.starmicronics.starioextension.StarIoExtManagerListener;
import com.sunmi.SunmiPOSService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

    public static final String TAG = "MyApplication";
    /**
     * Set in onCreate, so getInstance returns null until the framework has created the
     * application; every static helper here that calls getInstance depends on that.
     */
    private static MyApplication mInstance;
    /**
     * Intent action of the broadcast sent when the Star scanner delivers a barcode; receivers read
     * the first scanned line from the "json" extra.
     */
    public static final String broadcastBarCodeReaderMPOP = "com.service.BarCodeReaderMPOP";
    private MultiPosClientService multiPosClientService;
    /**
     * Built lazily by getDatabase for the saved login and dropped by clearDatabase.
     */
    private _MainDatabaseHelper database; // Connection SQLite depuis l'identifiant utilisateur
    /**
     * Public and not assigned by any start method shown here; stopMultiposServerService clears it.
     */
    public MultiPosServerService multiPosServerService = null;
    public PrintServiceManager printServiceManager = null; // Services exportant l'ensemble des méthodes pour le back de Print
    public SunmiPOSService sunmiPOSService = null; // Service Sunmi
    private CoinAcceptor conntrollerCoinAcceptor = null; // Controlleur de solvovex
    /**
     * Static, so every caller shares the decoded rounded placeholder, which is decoded once per
     * process unless decoding yields null.
     */
    private static Bitmap defaultBmp;
    public static String MAIN_DIRECTORY;
    public static final int maxDaysSync = 7; // Max jour pour la synchronisation
    private static PointOfSale pointOfSaleInfos;
    /**
     * Set only by the two ServiceConnection callbacks and the stop methods; they guard
     * unbindService so that a connection which is not bound is never unbound.
     */
    private boolean multiPosClientServiceBound, syncBounded;
    /**
     * Non-null only between connectStarManager and resetStarManager; while it is set,
     * connectStarManager does not build another manager.
     */
    private StarIoExtManager starIoExtManager;
    private StarIoExtManagerListener starIoExtManagerListener;
    public UpdateService syncService;
    private Intent multiposServerIntent;
    /**
     * Created lazily by getTracing for the login saved at that moment; no method here clears it,
     * so it stays tied to that login for the life of the process.
     */
    private _MainTracingManager tracingDatabase;
    /**
     * smOrderables maps a sale method id to its list of "orderableId_priceIndex" strings, and
     * allOrderables maps an orderable id to the single Orderable object that all sale methods
     * share. Both stay null until loadOrderables runs.
     */
    private LongSparseArray smOrderables, allOrderables;
    /**
     * Append-only list whose positions form the priceIndex half of the strings in smOrderables, so
     * entries must never be removed or reordered while those strings exist.
     */
    private ArrayList<Price> pricesOrderables;
    /**
     * Cached Pax manager; connectPaxE600 sets it and destroyPaxE600 clears it.
     */
    private Manager managerPaxE600;
    public IngenicoManager ingenico;
    public static final String SUM_UP_AFFILIATE_KEY = "YOUR_SUMUP_AFFILIATE_KEY";
    public JSONArray stockAlerts;

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.d(TAG, "onCreate() is called");
        // Assigned right after super so that getInstance works for the rest of startup, including
        // the Zalsavel check, which reads preferences through this instance.
        mInstance = this;

        // Installs a VM policy with no detections enabled, replacing any policy set before it.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // Both branches turn night mode off; a debug build only adds a log of the memory class.
        if (Debug.debug) {
            getAllowAllocatedMemory();

            setNightMode(false);
        } else {
            setNightMode(false);
        }

        // The zalsaVel SDK is started at launch only once a connection has been saved; otherwise
        // callers must use initZalsaVelSDK.
        if (isZalsaVelInitialised())
            initZalsaVelSDK();
    }

    public static MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Rounds to cash steps chosen by the merchant currency id. For id 4 it rounds to the nearest
     * 0.05, with halves going away from zero: 12.37 gives 247.4 + 0.5 = 247.9, truncated to 247,
     * so 12.35, and -12.37 gives -247.9, truncated to -247, so -12.35. For id 11 it rounds up to
     * the next multiple of 5 unless the value already is one. Any other id returns the value
     * unchanged.
     */
    public static float roundForSpecificCurrency(float value) {

        if (MerchantAccount.Companion.getInstance().getCurrency().getId() == 4) {
            if (value >= 0)
                value = (long) (value * 20.0f + 0.5) / 20.0f;
            else
                value = (long) (value * 20.0f - 0.5) / 20.0f;
        } else if (MerchantAccount.Companion.getInstance().getCurrency().getId() == 11) {
            // A float remainder keeps the sign of the value, so the test also works for negatives.
            // 12 gives floor(2.4) * 5 + 5 = 15, 10 stays 10, and -12 gives floor(-2.4) * 5 + 5 =
            // -10, so this branch always rounds toward positive infinity.
            if ((value % 5) == 0) {
                return (float) ((Math.floor((value) / 5.0)) * 5.0);
            } else {
                return (float) ((Math.floor((value) / 5.0)) * 5.0) + 5;
            }
        }
        return value;
    }

    /**
     * Decimal count of the merchant currency, read on every call; MerchantAccount must already
     * have a currency loaded.
     */
    public static int getDecimals() {
        return MerchantAccount.Companion.getInstance().getCurrency().getDecimal();
    }

    // --- Ingenico ---

    public IngenicoManager getIngenicoManager() {
        // Created on the first request and kept; no method here clears it, so every later call
        // gets the same manager.
        if (ingenico == null) {
            Debug.d(TAG, "ingenico == null");
            ingenico = new IngenicoManager(this);
        }
        return ingenico;
    }

    public Bitmap getDefaultBmp() {
        // Decoded from the no_image resource and passed through ImageHelper on the first call
        // only; the static field caches the result.
        if (defaultBmp == null) {
            defaultBmp = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.no_image);
            defaultBmp = ImageHelper.getRoundedCornerBitmap(defaultBmp, 72);
        }
        return defaultBmp;
    }

    /**
     * Enable or not Night Mode
     */
    public void setNightMode(boolean night) {
        if (night)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Returns nothing: it only logs the memory class reported by ActivityManager, and any failure
     * is logged and ignored.
     */
    public void getAllowAllocatedMemory() {
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            int realAllowMemory = am.getMemoryClass();
            Debug.e(TAG, "realAllowMemory = " + realAllowMemory);
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    /**
     * Registers the Zalsavel SDK with this application, a client id and a redirect URI, then
     * attaches SdkLifecycle to the whole-process lifecycle through ProcessLifecycleOwner so it
     * follows the app entering and leaving the foreground. Each call adds another observer.
     */
    public void initZalsaVelSDK() {
        ZalsaVelSDK.Instance.init(
                this,
                "YOUR_ZALSAVEL_CLIENT_ID",
                "app://com.zalsavel.connection");
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new SdkLifecycle(ZalsaVelSDK.Instance));
    }

    public boolean isZalsaVelInitialised() {
        // Reads the saved ZALSAVEL_CONNECTED flag, which is false when it was never written; it
        // does not query the SDK itself.
        return LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.ZALSAVEL_CONNECTED, false);
    }

    public boolean isVivaWalletActivated() {
        Debug.d(TAG, "isVivaWalletActivated() is called");
        // True when either the production or the demo Viva Wallet POS package is installed on the
        // device.
        return Tools.isApplicationInstalled(this, Tools.VIVAWALLET_POS_PACKAGE) || Tools.isApplicationInstalled(this, Tools.VIVAWALLET_POS_PACKAGE_DEMO);
    }

    /**
     * @return Ip and port
     */
    public String protcolCCVGetIpPort() {
        // Returns the saved CCV address string, or an empty string when none was saved;
        // isProtocolCCVActivated treats an empty string as off.
        return LocalPreferenceManager.getInstance(this).getString(LocalPreferenceConstant.PROTOCOL_CCV_PREFERENCES, "");
    }

    public boolean isProtocolCCVActivated() {
        return !protcolCCVGetIpPort().isEmpty();
    }

    /**
     * @return String[]{ip, port, tpe model, handleCBSms, handleCBMail, printCBReceiptClient}
     */
    public String[] protcolConcertGetIpPort() {
        String ip_address = "";
        String port = "";
        // The address and port are read only from Android N on; on older releases they stay empty,
        // so isProtocolConcertActivated is always false there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ip_address = LocalPreferenceManager.getInstance(this).getString(LocalPreferenceConstant.PROTOCOL_CONCERT_IP_ADDRESS, "");
            port = LocalPreferenceManager.getInstance(this).getString(LocalPreferenceConstant.PROTOCOL_CONCERT_PORT, "");
        }

        // The model and the three flags are read on every release. The flags become the strings
        // "true" or "false"; the client receipt flag defaults to true, and both handle flags
        // default to false.
        String model_tpe = LocalPreferenceManager.getInstance(this).getString(LocalPreferenceConstant.PROTOCOL_CONCERT_MODEL_TPE, "");
        boolean handleCBSms = LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.HANDLE_CB_SMS, false);
        boolean handleCBMail = LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.HANDLE_CB_MAIL, false);
        boolean printCBMail = LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.PRINT_CB_RECEIPT_CLIENT, true);
        return new String[]{ip_address, port, model_tpe, String.valueOf(handleCBSms), String.valueOf(handleCBMail), String.valueOf(printCBMail)};
    }

    public boolean isProtocolConcertActivated() {
        // The array always has six entries, so the result depends on both the address and the port
        // being non-empty; each indexed call rebuilds the array from preferences.
        return protcolConcertGetIpPort().length > 0 && !protcolConcertGetIpPort()[0].isEmpty() && !protcolConcertGetIpPort()[1].isEmpty();
    }

    /**
     * Only clears the online flag, when an activity is given, and drops the reference; it does not
     * disconnect the device, so getCoinAcceptor calls deconnect before calling this.
     */
    public void resetControllerCoinAcceptor(Activity activity) {
        if (activity != null) {
            LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false);
        }
        this.conntrollerCoinAcceptor = null;
    }

    public JSONObject getPreferencesFileCoinAcceptor(Context context) {
        // Decrypts the stored JSON with Tools, then converts Gson's tree into an org.json object
        // by round-tripping through its text; a parse failure returns null.
        JsonObject json = Tools.readCryptedJSONFile(context, "coin_acceptor.json");
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isCoinAcceptorActivated(Context context) {
        // Every condition must hold: a database for a saved login, its account helper, a non-empty
        // coin acceptor file, and at least one of the three recycler options on the merchant
        // account. The file is read and decrypted twice per call.
        return getInstance().getDatabase() != null
                && getInstance().getDatabase().accountHelper != null
                && getPreferencesFileCoinAcceptor(context) != null && getPreferencesFileCoinAcceptor(context).length() > 0
                && (MerchantAccount.Companion.getInstance().hasOption("RENVOVEX_RECYCLER_GESTION")
                || MerchantAccount.Companion.getInstance().hasOption("SOLVITEC_RECYCLER_GESTION")
                || MerchantAccount.Companion.getInstance().hasOption("GLORY_RECYCLER_GESTION"));
    }

    public void setInitHandlerCoinAcceptor(final Activity activity) {
        // The handler is attached only to a controller that is already online and reports itself
        // as Glory; otherwise the call does nothing.
        if (conntrollerCoinAcceptor != null && conntrollerCoinAcceptor.coinAcceptorIsOnline() && conntrollerCoinAcceptor.isGlory()) {
            HandlerConnectionCoinAcceptor handlerConnectionCoinAcceptor = new HandlerConnectionCoinAcceptor() {
                @Override
                public void error(int error, String errorMessage) {
                    // An error drops the controller and clears the online flag before the alert is
                    // shown, so getCoinAcceptor returns null until a new connection succeeds.
                    resetControllerCoinAcceptor(activity);
                    new MyAlertDialog(R.string.coin_acceptor, errorMessage, activity, null).show();
                }

                @Override
                public void inventoryStatus(List<Stacker> stackerList) {
                    if (activity != null) {
                        // The dialog is built on the calling thread, but show goes through
                        // runOnUiThread so it runs on the main thread whichever thread reports the
                        // inventory.
                        final DialogStatusCoinAcceptor dialogStatusCoinAcceptor = new DialogStatusCoinAcceptor(activity, stackerList);
                        dialogStatusCoinAcceptor.setCancelable(true);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                dialogStatusCoinAcceptor.show();
                            }
                        });
                    }
                }

                // This handler ignores status, success and finished-transaction reports.
                @Override
                public void status(String status) {

                }

                @Override
                public void success(String result) {

                }

                @Override
                public void finishTransaction(String result) {

                }
            };
            conntrollerCoinAcceptor.setHandlerCoinAccpetor(handlerConnectionCoinAcceptor);
        }
    }

    /**
     * Shows the connection dialog for the saved preferences and the merchant currency code. The
     * outcome arrives through onSuccess or onError, which also notify connections when it is not
     * null. The returned value is whatever getCoinAcceptor yields once show returns, which need
     * not be the controller this dialog produces.
     */
    public CoinAcceptor initControllerCoinAcceptor(final Activity activity, JSONObject preferences, final Connections connections) {
        // Any account without the RENVOVEX option, including a SOLVITEC one, is connected as
        // GLORY.
        CoinAcceptorTypeConstant coinAcceptorTypeConstant = !MerchantAccount.Companion.getInstance().hasOption("RENVOVEX_RECYCLER_GESTION")
                ? CoinAcceptorTypeConstant.GLORY : CoinAcceptorTypeConstant.RENVOVEX;

        String currency = MerchantAccount.Companion.getInstance().currency.getCode();

        DialogConnection dialogConnection = new DialogConnection(activity, preferences, null, currency) {

            @Override
            public void onSuccess(CoinAcceptor controllerCoinAcceptor) {
                // Replaces any controller already held without disconnecting the old one.
                MyApplication.this.conntrollerCoinAcceptor = controllerCoinAcceptor;
                LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, true);
                // Uses an exact class comparison, so only a HomeActivity itself, and not a
                // subclass, gets its slider rebuilt and refreshed.
                if (activity.getClass() == HomeActivity.class) {
                    ((HomeActivity) activity)._initSlider();
                    ((HomeActivity) activity)._updateSlider();
                }

                // Sauvegarde des paramètres de la connexion
                Tools.createCryptedJSONFile(activity, controllerCoinAcceptor.getPreference(), LocalPreferenceConstant.FILE_COIN_ACCEPTOR.toString());

                // Notification
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android O on, the channel with id TAG must exist before notifying on
                    // it; creating it again with the same id on each success does not add a second
                    // channel.
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    NotificationChannel notificationChannel = new NotificationChannel(TAG, activity.getResources().getString(R.string.name_notification), NotificationManager.IMPORTANCE_LOW);
                    notificationChannel.setDescription(activity.getResources().getString(R.string.description_notification));
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                Intent resultIntent = new Intent(activity, MyApplication.class);

                // FLAG_ONE_SHOT lets the pending intent be sent only once; FLAG_MUTABLE states
                // mutability explicitly, which newer Android releases require for every
                // PendingIntent.
                int pendingIntentFlag = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE;
                PendingIntent resultPendingIntent = PendingIntent.getActivity(activity, 0, resultIntent, pendingIntentFlag);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity, TAG)
                        .setSmallIcon(R.mipmap.ic_launcher) // notification icon
                        .setContentTitle(activity.getResources().getString(R.string.coin_acceptor)) // title for notification
                        .setContentText(activity.getResources().getString(R.string.connection_glory)) // message for notification
                        .setAutoCancel(true) // clear notification after click
                        .setOngoing(false)
                        .setContentIntent(resultPendingIntent);
                Notification notification = mBuilder.build();

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Because the id is fixed, a later successful connection replaces this
                // notification instead of adding another.
                notificationManager.notify(9999, notification);

                if (connections != null)
                    connections.onSuccessConnection();

                // Applies the saved activateLogs preference to the Glory library's log writing
                // once the connection is made.
                com.solvovex.glory.Tools.setWriteToLog(LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.activateLogs, false));
            }

            @Override
            public void onError(int typeError, String errorMessage) {
                // Error type 3 dismisses the connection dialog itself and shows the
                // coin_acceptor_occupy_by_other message, passed through Html.fromHtml so any
                // markup in the resource becomes plain text. Any other type shows the given
                // message unless it is empty, and leaves the dialog as it is.
                if (typeError != 3) {
                    if (!errorMessage.isEmpty())
                        new MyAlertDialog(R.string.coin_acceptor, errorMessage, activity, null).show();
                } else {
                    this.dismiss();
                    new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(activity.getResources().getString(R.string.coin_acceptor_occupy_by_other)).toString(), activity, null).show();
                }

                // Every error path reports failure to connections, then drops the controller and
                // its online flag.
                if (connections != null)
                    connections.onErrorConnection();
                resetControllerCoinAcceptor(activity);
            }
        };
        dialogConnection.show();

        return  getCoinAcceptor(activity);
    }

    /**
     * Replaces the held controller directly, bypassing the dialog, the saved file and the online
     * flag.
     */
    public void setCoinAcceptor(final CoinAcceptor coinAcceptor) {
        this.conntrollerCoinAcceptor = coinAcceptor;
    }

    /**
     * Returns the held controller, possibly null, only when an activity is given, a login database
     * with an account helper exists, and the account has one of the three recycler options. When
     * those options are missing, a held controller is disconnected and reset. Every other case
     * returns null without touching the controller, so a null activity never gets it.
     */
    public CoinAcceptor getCoinAcceptor(Activity activityToReset) {
        if (activityToReset != null && getInstance().getDatabase() != null && getInstance().getDatabase().accountHelper != null) {
            if (MerchantAccount.Companion.getInstance().hasOption("RENVOVEX_RECYCLER_GESTION")
                    || MerchantAccount.Companion.getInstance().hasOption("GLORY_RECYCLER_GESTION")
                    || MerchantAccount.Companion.getInstance().hasOption("SOLVITEC_RECYCLER_GESTION"))
                return conntrollerCoinAcceptor;
            else {
                if (conntrollerCoinAcceptor != null) {
                    conntrollerCoinAcceptor.deconnect();
                    resetControllerCoinAcceptor(activityToReset);
                }
            }
        }
        return null;
    }

    /**
     * @param connections Callback de connexion transmis au terminal Pax E600
     * @return Le manager Pax E600, connecté si un identifiant marchand est configuré, sinon null.
     */
    public Manager getManagerPaxE600(Connections connections) {
        // A cached manager is returned first. Otherwise the check for the installed payment
        // package comes before anything else and wipes the saved merchant id, so a Pax connection
        // is attempted only when that package is absent and a merchant id is saved.
        if (managerPaxE600 == null) {
            if (Tools.isApplicationInstalled(this, "com.sylavex.android.pfn.payment")) {
                LocalPreferenceManager.getInstance(this).putString(LocalPreferenceConstant.MERCHANTID, "");
                return null;
            } else if (!LocalPreferenceManager.getInstance(this).getString(LocalPreferenceConstant.MERCHANTID, "").isEmpty()) {
                // Passing a null handler makes connectPaxE600 build its default one, which
                // forwards login success and errors to connections.
                return connectPaxE600(null, connections);
            } else
                return null;
        } else {
            return managerPaxE600;
        }
    }

    /**
     * Disconnects the manager if there is one, then always clears the field, so the next
     * getManagerPaxE600 connects again when a merchant id is saved.
     */
    public void destroyPaxE600() {
        if (managerPaxE600 != null) {
            managerPaxE600.deconnect();
        }
        managerPaxE600 = null;
    }

    /**
     * Builds the manager with the server chosen by getUrlFromCompte, the saved merchant id and a
     * main-looper Handler, then starts the login. If the constructor throws, the field keeps its
     * earlier value; if login throws, the new manager is still kept and returned. Login results
     * arrive later through the handler callbacks.
     */
    private Manager connectPaxE600(HandlerPax handlerPax, Connections connections) {
        // Captured so the anonymous handler can use the application for resources, intents and the
        // notification builder.
        MyApplication app = this;
        // Check si une classe HandlerPax est bien instanciée.
        if (handlerPax == null) {
            // The default handler ignores valid receipts, credit and UI requests; it only reacts
            // to errors and to login.
            handlerPax = new HandlerPax() {

                @Override
                public void onValid(ReceiptResponse response) {
                }

                @Override
                public void onError(ReceiptResponse response) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();

                    if (connections != null)
                        connections.onErrorConnection();
                }

                @Override
                public void onLogin() {
                    // Uses the same channel setup as the coin acceptor success path, with channel
                    // id TAG.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        NotificationChannel notificationChannel = new NotificationChannel(TAG, app.getResources().getString(R.string.name_notification), NotificationManager.IMPORTANCE_LOW);
                        notificationChannel.setDescription(app.getResources().getString(R.string.description_notification));
                        notificationManager.createNotificationChannel(notificationChannel);
                    }

                    Intent resultIntent = new Intent(app, MyApplication.class);

                    int pendingIntentFlag = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE;
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(app, 0, resultIntent, pendingIntentFlag);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(app, TAG)
                            .setSmallIcon(R.mipmap.ic_launcher) // notification icon
                            .setContentTitle(app.getResources().getString(R.string.pax_notification)) // title for notification
                            .setContentText(app.getResources().getString(R.string.app_name)) // message for notification
                            .setAutoCancel(true) // clear notification after click
                            .setOngoing(false)

                            .setContentIntent(resultPendingIntent);
                    Notification notification = mBuilder.build();

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Has its own fixed id, separate from the coin acceptor's, so each kind keeps
                    // one notification, which a later login replaces.
                    notificationManager.notify(99, notification);

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.pax_login_success), Toast.LENGTH_LONG).show();

                    if (connections != null)
                        connections.onSuccessConnection();
                }

                @Override
                public void onCredit(String s, String[] strings) {

                }

                @Override
                public void onPostUIRequest(String s) {

                }
            };
        }

        // Messages posted to this handler run on the main thread and are passed to handlerPax as
        // its Handler.Callback, so the Toasts and notifications in the callbacks are issued from
        // the main thread.
        Handler handler = new Handler(Looper.getMainLooper(), handlerPax);

        try {
            managerPaxE600 = new Manager(getApplicationContext(), getUrlFromCompte(), LocalPreferenceManager.getInstance(this).getString(LocalPreferenceConstant.MERCHANTID, ""), handler);
            managerPaxE600.login();
        } catch (Exception e) {
            Debug.d(TAG, "Exception " + e.getMessage());
        }

        return managerPaxE600;
    }

    // Check dans quel Serveur on de connecte selon le compte.
    public NepWebUrl getUrlFromCompte() {
        Debug.d(TAG, "getUrlFromCompte() is called");
        // The checks run in order, so an internal account gets INTERNE even if its reseller or
        // agency id would match a later branch; anything unmatched falls back to PROD.
        if (MerchantAccount.Companion.getInstance().isInternal()) {
            Debug.d(TAG, NepWebUrl.INTERNE.getNepWebUrl());
            return NepWebUrl.INTERNE;
        } else if (MerchantAccount.Companion.getInstance().getResaler().getId() == 54L) {
            Debug.d(TAG, NepWebUrl.PRODMONEY30.getNepWebUrl());
            return NepWebUrl.PRODMONEY30;
        } else if (MerchantAccount.Companion.getInstance().getIdAgency() == 238) {
            Debug.d(TAG, NepWebUrl.PRODSMILEANDPAY.getNepWebUrl());
            return NepWebUrl.PRODSMILEANDPAY;
        } else {
            Debug.d(TAG, NepWebUrl.PROD.getNepWebUrl());
            return NepWebUrl.PROD;
        }
    }

    public boolean initSumUP(Activity activity) {
        // Returns true and shows the SumUp dialog when SumUpManager.gestionSumUp accepts the
        // activity, and false otherwise.
        if (SumUpManager.gestionSumUp(activity)) {
            new SumUpDialog(activity).show();
            return true;
        } else
            return false;
    }

    /**
     * The disconnect completes asynchronously, but the saved device and connection type are
     * cleared and the field is nulled at once, so connectStarManager will not reconnect until a
     * device is saved again.
     */
    public void resetStarManager() {
        // Disconnect StarManager
        if (starIoExtManager != null) {
            starIoExtManager.disconnect(new ConnectionCallback() {
                @Override
                public void onDisconnected() {
                    super.onDisconnected();
                    Debug.d("StarIoExtManager", "onDisconnected");
                }
            });

            LocalPreferenceManager.getInstance(mInstance).putString(LocalPreferenceConstant.STAR_MPOP_DEVICE, "");
            LocalPreferenceManager.getInstance(mInstance).putString(LocalPreferenceConstant.STAR_MPOP_CONNECTION, "");
            starIoExtManager = null;
        }
    }

    /**
     * @return StarManager a relier au scanner.
     */
    public StarIoExtManager getStarManager() {
        // Tries to connect first, so the result is null when no Star device is saved, and the same
        // manager on every later call once one is set up.
        connectStarManager();
        return starIoExtManager;
    }

    /**
     * Creates and connects a manager only when a device is saved and no manager exists yet;
     * otherwise it does nothing, so repeated calls keep the existing manager even if the saved
     * device has changed.
     */
    public void connectStarManager() {
        String settingsBTSTAR = LocalPreferenceManager.getInstance(this).getString(LocalPreferenceConstant.STAR_MPOP_DEVICE, "");
        String STAR_MPOP_CONNECTION = LocalPreferenceManager.getInstance(this).getString(LocalPreferenceConstant.STAR_MPOP_CONNECTION, "");

        if (!settingsBTSTAR.isEmpty() && starIoExtManager == null) {
            Debug.d(TAG, "settingsBTSTAR " + settingsBTSTAR);

            // The port name joins the saved connection type and the device with a colon.
            starIoExtManager = new StarIoExtManager(
                    StarIoExtManager.Type.WithBarcodeReader,
                    STAR_MPOP_CONNECTION + ":" + settingsBTSTAR, // Portname for BluetoothConnection
                    "",
                    10000, this);

            starIoExtManagerListener = new StarIoExtManagerListener() {
                @Override
                public void onBarcodeReaderImpossible() {
                    super.onBarcodeReaderImpossible();
                    Debug.d("StarIoExtManagerListener", "onBarcodeReaderImpossible");
                }

                @Override
                public void onBarcodeReaderConnect() {
                    super.onBarcodeReaderConnect();
                    Debug.d("StarIoExtManagerListener", "onBarcodeReaderConnect");
                }

                @Override
                public void onBarcodeReaderDisconnect() {
                    super.onBarcodeReaderDisconnect();
                    Debug.d("StarIoExtManagerListener", "onBarcodeReaderDisconnect");
                }

                @Override
                public void onBarcodeDataReceive(byte[] data) {
                    super.onBarcodeDataReceive(data);

                    Debug.d("StarIoExtManagerListener", "onBarcodeDataReceive");
                    // The bytes are turned into text with the platform default charset and split
                    // on CRLF, and only the first line is broadcast. "ABC123\r\n" gives
                    // ["ABC123"], which is sent; empty data gives [""] and data starting with CRLF
                    // gives an empty first line, and neither is sent.
                    String[] dataString = new String(data).split("\r\n");
                    if (dataString.length > 0 && !dataString[0].isEmpty()) {

                        // Send Broadcast
                        Intent intent = new Intent(broadcastBarCodeReaderMPOP);
                        intent.putExtra("json", dataString[0]);
                        // Sent as a plain broadcast from this application, so any receiver
                        // registered for broadcastBarCodeReaderMPOP gets it.
                        sendBroadcast(intent);

                        Debug.d("StarIoExtManagerListener", dataString[0]);
                    }
                }

                @Override
                public void onAccessoryConnectSuccess() {
                    super.onAccessoryConnectSuccess();
                    Debug.d("StarIoExtManagerListener", "onAccessoryConnectSuccess");
                }

                @Override
                public void onAccessoryConnectFailure() {
                    super.onAccessoryConnectFailure();
                    Debug.d("StarIoExtManagerListener", "onAccessoryConnectFailure");
                }

                @Override
                public void onAccessoryDisconnect() {
                    super.onAccessoryDisconnect();
                    Debug.d("StarIoExtManagerListener", "onAccessoryDisconnect");
                }

                @Override
                public void onStatusUpdate(String message) {
                    super.onStatusUpdate(message);
                    Debug.d("StarIoExtManagerListener", "onStatusUpdate : " + message);
                }
            };
            // Set before connect, so events raised while the connection opens already reach the
            // listener.
            starIoExtManager.setListener(starIoExtManagerListener);
            starIoExtManager.connect(new ConnectionCallback() {
                @Override
                public void onConnected(boolean isSuccess, int errorCode) {
                    super.onConnected(isSuccess, errorCode);
                    Debug.d("StarIoExtManager", "connect");
                }

                @Override
                public void onDisconnected() {
                    super.onDisconnected();
                    Debug.d("StarIoExtManager", "onDisconnected");
                }
            });
        }
    }

    public static PointOfSale getPointOfSaleInfos() {
        // When PointOfSale.get() returns null the field stays null, and every later call tries
        // setINFORMATIONS again.
        if (pointOfSaleInfos == null) {
            setINFORMATIONS();
        }
        return pointOfSaleInfos;
    }

    /**
     * Loads the point of sale and, for France and DOM-TOM only, compares three values with what
     * preferences last stored. Each change is saved, and changes to the invoicing terms and the
     * closing date are traced as NF525 audit events. Any exception is logged and skips the
     * remaining steps, but the steps already done stay saved.
     */
    public static void setINFORMATIONS() {
        pointOfSaleInfos = PointOfSale.get();
        if (pointOfSaleInfos == null)
            return;

        try {
            if (Country.Companion.isFranceAndDomTom()) {
                // 1. Cas assujetti / non assujetti
                String newAssujetti = pointOfSaleInfos.getInvoicingTerms().toString();
                // The stored value is the signature of the terms string, not the string itself,
                // while the audit line records the raw terms.
                newAssujetti = RSASignatureManager._getSignature(null, newAssujetti);
                if (!LocalPreferenceManager.getInstance(getInstance()).getString(LocalPreferenceConstant.CURRENT_POINT_OF_SALE, "").equals(newAssujetti)) {
                    LocalPreferenceManager.getInstance(getInstance()).putString(LocalPreferenceConstant.CURRENT_POINT_OF_SALE, newAssujetti);
                    HashMap<String, String> data = new HashMap<>();
                    data.put("data_1", pointOfSaleInfos.getInvoicingTerms().toString()); // assujetti / !assujetti
                    getInstance().getTracing().addNF525Operation(getInstance(), NF525_Events.AUDIT_CHANGE_ASSUJETTI, TracingDatabaseManager.getJsonLine(getInstance(), NF525_Events.AUDIT_CHANGE_ASSUJETTI, data).toString());
                }

                // 2. Gestion du SIREN
                String newSiren = pointOfSaleInfos.getSiren();
                Debug.d(TAG, "newSiren = " + newSiren);
                // The default "Init_Software" means the first run always differs, so
                // resetGrandTotal is called with "Init_Software" as the old SIREN. Unlike the
                // other two steps, this change writes no audit event here.
                String currentSiren = LocalPreferenceManager.getInstance(getInstance()).getString(LocalPreferenceConstant.CURRENT_POINT_OF_SALE_SIREN, "Init_Software");
                Debug.d(TAG, "currentSiren = " + currentSiren);
                // 2.1 Changement de SIREN
                if (!currentSiren.equals(newSiren)) {
                    LocalPreferenceManager.getInstance(getInstance()).putString(LocalPreferenceConstant.CURRENT_POINT_OF_SALE_SIREN, newSiren);

                    // 2.1.1 Réinitialisation des compteurs de totaux
                    getInstance().getDatabase().totalPeriodHelper.resetGrandTotal(currentSiren, newSiren);
                }

                // 3. Jour et mois de clôture
                String newCloseExercice = pointOfSaleInfos.getCloseDay() + "-" + pointOfSaleInfos.getCloseMonth();
                // The date is kept as day-month, so closeDay 31 and closeMonth 12 give "31-12"; a
                // change is saved and traced.
                if (!LocalPreferenceManager.getInstance(getInstance()).getString(LocalPreferenceConstant.CURRENT_EXERCICE, "").equals(newCloseExercice)) {
                    LocalPreferenceManager.getInstance(getInstance()).putString(LocalPreferenceConstant.CURRENT_EXERCICE, newCloseExercice);
                    HashMap<String, String> data = new HashMap<>();
                    data.put("data_1", newCloseExercice); // jour-mois
                    getInstance().getTracing().addNF525Operation(getInstance(), NF525_Events.AUDIT_CHANGE_EXERCICE, TracingDatabaseManager.getJsonLine(getInstance(), NF525_Events.AUDIT_CHANGE_EXERCICE, data).toString());
                }
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }

    }

    public UserLogManager getUserLogManager() {
        // Returns a new UserLogManager on every call; nothing is cached.
        return new UserLogManager();
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // The listener goes into a static field of ConnectivityReceiver, so it replaces whatever
        // listener was set before, and register is called on every invocation.
        ConnectivityReceiver.connectivityReceiverListener = listener;
        ConnectivityReceiver.register(this);
    }

    // Gestion Firebase
    public void closeFirebaseMessaging() {
        Debug.d(TAG, "closeFirebaseMessaging() is called");
        try {
            // A null point of sale or topic list throws inside the try and is only logged, so
            // unsubscribing is skipped.
            String[] topics = getPointOfSaleInfos().getMessagingTopics();
            for (String topic : topics) {
                Debug.d(TAG, "unsubscribeFromTopic " + topic);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    public void initFirebaseMessaging() {
        Debug.d(TAG, "initFirebaseMessaging() is called");

        // TEST GOOGLE PLAY
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        Debug.d(TAG, "isGooglePlayServicesAvailable / " + resultCode);
        // Without Google Play services, meaning any result other than SUCCESS, it returns before
        // touching any topic.
        if (resultCode != ConnectionResult.SUCCESS) {
            return;
        } else
            Debug.d(TAG, "isGooglePlayServicesAvailable / ConnectionResult.SUCCESS");

        String[] topics = getPointOfSaleInfos().getMessagingTopics();
        for (String topic : topics) {
            Debug.d(TAG, "subscribeToTopic = " + topic);
            // Each subscription runs asynchronously and its completion or failure is only logged,
            // so the method returns before any subscription is confirmed.
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(task -> {
                        Debug.d(TAG, "onComplete FirebaseMessaging");
                        Debug.d(TAG, task.toString());
                    })
                    .addOnFailureListener(e -> {
                        Debug.e(TAG, "onFailure FirebaseMessaging" + e.getMessage());
                        Debug.d(TAG, e.toString());
                    });
        }
    }

    /**
     * Exposes the bound UpdateService through syncService; executeSynchronizerService binds and
     * unbinds it.
     */
    private final ServiceConnection mySynchronizerConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(final ComponentName name) {
            syncBounded = false;
            syncService = null; // gc for the activity
        }

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            syncBounded = true;
            // The binder is cast to UpdateService.SyncBinder, so this connection only fits that
            // service's local binder.
            UpdateService.SyncBinder mSyncBinder = (UpdateService.SyncBinder) service;
            syncService = mSyncBinder.getServerInstance();
        }
    };

    /**
     * With true it binds using BIND_AUTO_CREATE, creating the service if needed. With false it
     * unbinds only if onServiceConnected has set syncBounded, then clears the flag. Only
     * onServiceDisconnected clears syncService.
     */
    public void executeSynchronizerService(final boolean start) {
        if (start) {
            bindService(new Intent(this, UpdateService.class), this.mySynchronizerConnection, Context.BIND_AUTO_CREATE);
        } else {
            if (syncBounded) {
                unbindService(mySynchronizerConnection);
                syncBounded = false;
            }
        }
    }

    /**
     * Builds the orderable list for a sale method from the caches, loading that method on first
     * use. Each cached entry "orderableId_priceIndex", for example "42_7", yields Orderable 42
     * from allOrderables and the Price at position 7 of pricesOrderables. An orderable is added
     * once, with the first of its prices whose period is among the current ones.
     */
    public ArrayList<Orderable> getOrderables(long idSaleMethod) {
        Debug.d(TAG, "getOrderables / " + idSaleMethod);
        ArrayList<Long> idPricePeriods = new ArrayList<>();
        ArrayList<PricePeriod> periods = MyApplication.getInstance().getDatabase().pricePeriodHelper.getActualPeriods();
        for (PricePeriod p : periods)
            idPricePeriods.add(p.getId());
        boolean manyPeriods = periods.size() > 1;
        Debug.d(TAG, "manyPeriods / " + manyPeriods);

        ArrayList<Orderable> orderables = new ArrayList<>();
        // Needs loadOrderables to have created the caches; a sale method not yet in smOrderables
        // is loaded now.
        if (smOrderables.indexOfKey(idSaleMethod) < 0) {
            Debug.d(TAG, "prices == null");
            loadOrderablesForSM(idSaleMethod);
        }

        ArrayList<String> indexes = (ArrayList<String>) smOrderables.get(idSaleMethod);
        int i = 0;
        while (i < indexes.size()) {
            String[] allIndexes = indexes.get(i).split("_");
            Orderable element = (Orderable) allOrderables.get(Long.valueOf(allIndexes[0]));

            Price price = pricesOrderables.get(Integer.valueOf(allIndexes[1]));

            // contains uses Orderable equality, so a second price for an orderable that was
            // already added is skipped.
            if (!orderables.contains(element) && idPricePeriods.contains(price.getIdPricePeriod())) {
                // These setters change the shared cached Orderable itself, so a later call for
                // another sale method overwrites the price, period and TVA code seen through lists
                // returned earlier.
                element.setBasePrice(price.getPrice());
                element.setIdPricePeriod(price.getIdPricePeriod());
                element.setTvaCode(price.getTvaCode());

                orderables.add(element);
            }

            i++;
        }

        Debug.d(TAG, "getOrderables / orderables = " + orderables.size());
        return orderables;
    }

    public boolean isEmptyOrderables() {
        // True until loadOrderables has created all three caches.
        return smOrderables == null || allOrderables == null || pricesOrderables == null;
    }

    /**
     * Appends one Price for each row that productHelper.getPrices returns and records "id_index"
     * for that row, then replaces the sale method's index list. The first Orderable seen for an id
     * is kept in allOrderables and shared by all sale methods. Calling it twice for one method
     * appends the prices again and leaves the earlier ones unreferenced.
     */
    public void loadOrderablesForSM(long idSaleMethod) {
        Debug.d(TAG, "loadOrderablesForSM() is called / idSaleMethod = " + idSaleMethod);
        boolean fromScanner = LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.SCAN_MODE, false);
        ArrayList<Orderable> prices = MyApplication.getInstance().getDatabase().productHelper.getPrices(-1, idSaleMethod, fromScanner);
        ArrayList<String> indexes = new ArrayList<>();
        for (int i = 0; i < prices.size(); i++) {
            if (allOrderables.indexOfKey(prices.get(i).getId()) < 0)
                allOrderables.put(prices.get(i).getId(), prices.get(i));

            pricesOrderables.add(
                    new Price(prices.get(i).getBasePrice(),
                            idSaleMethod, prices.get(i).getIdPricePeriod(),
                            prices.get(i).getTvaCode(), true));
            // The index is taken after the add, so it is the new Price's position: with 5 prices
            // already stored, the new one gets index 5.
            indexes.add(prices.get(i).getId() + "_" + (pricesOrderables.size() - 1));
        }
        smOrderables.put(idSaleMethod, indexes);
    }

    /**
     * Replaces all three caches and reloads every sale method returned by
     * saleMethodHelper.getAll(0); Orderable objects handed out earlier are no longer in the cache.
     */
    public void loadOrderables() {
        Debug.d(TAG, "loadOrderables() is called");
        smOrderables = new LongSparseArray<>();
        allOrderables = new LongSparseArray<>();
        pricesOrderables = new ArrayList<>();
        TakeNoteActivity.HAS_FAVORITES = false;

        List<SaleMethod> allPrices = MyApplication.getInstance().getDatabase().saleMethodHelper.getAll(0);
        for (SaleMethod price : allPrices) {
            loadOrderablesForSM(price.getId());
        }

        Debug.d(TAG, "allOrderables.size = " + allOrderables.size());
        Debug.d(TAG, "smOrderables.size = " + smOrderables.size());
        Debug.d(TAG, "pricesOrderables.size = " + pricesOrderables.size());
    }

    public String getLogin() {
        // Reads the last login id from the LAST_CONNECTION preferences; "-99" means none is saved
        // and makes getDatabase and getTracing return null.
        SharedPreferences pre = getSharedPreferences("LAST_CONNECTION", MODE_PRIVATE);
        return pre.getString(LoginActivity.ID, "-99");
    }

    public void clearDatabase() {
        // The next getDatabase call opens the database for whichever login is then saved; this
        // does not clear the tracing manager.
        database = null;
    }

    public _MainTracingManager getTracing() {
        if (getLogin().equals("-99")) {
            Debug.d(TAG, "login undefined");
            return null;
        } else {
            // Created once with the login current at that moment and reused afterwards, even if
            // the saved login changes.
            if (tracingDatabase == null) {
                Debug.d(TAG, "initDatabase() is called");
                Debug.d(TAG, "login = " + getLogin());

                tracingDatabase = new _MainTracingManager(this);
                tracingDatabase._initialize(getLogin());
            }
            return tracingDatabase;
        }
    }

    public _MainDatabaseHelper getDatabase() {
        if (getLogin().equals("-99")) {
            Debug.d(TAG, "login undefined");
            return null;
        } else {
            // Opens the shared _MainDatabaseHelper instance for the current login on first use;
            // after a login change, clearDatabase must be called first, or the previous login's
            // database is returned.
            if (database == null) {
                Debug.d(TAG, "initDatabase() is called");
                Debug.d(TAG, "login = " + getLogin());

                database = _MainDatabaseHelper.getInstance(this);
                database.initDatabase(this, getLogin());
            }
            return database;
        }
    }

    public MultiPosServerService getMultiposServerService() {
        // Only logs when the field is null; startMultiposServerService does not assign it.
        if (multiPosServerService == null)
            Debug.d(TAG, "getMultiposServerService() is null");
        return multiPosServerService;
    }

    public void startMultiposServerService() {
        Debug.d(TAG, "startMultiposServerService");
        // Starts the service with startService and keeps the intent so that
        // stopMultiposServerService can stop it.
        multiposServerIntent = new Intent(getApplicationContext(), MultiPosServerService.class);
        getApplicationContext().startService(multiposServerIntent);
    }

    public void stopMultiposServerService() {
        Debug.d(TAG, "stopMultiposServerService");
        // Stops nothing unless multiPosServerService is set, even when a start intent has been
        // kept.
        if (multiPosServerService != null) {
            if (multiposServerIntent != null)
                stopService(multiposServerIntent);
            multiPosServerService = null;
        }
    }

    private void startPrintService() {
        Debug.d(TAG, "startPrintService");
        printServiceManager = new PrintServiceManager(this, PrintService.class);
        printServiceManager.startService();
    }

    public void stopPrintingService() {
        Debug.d(TAG, "stopPrintingService");
        if (printServiceManager != null) {
            printServiceManager.stopService();
            printServiceManager = null;
        }
    }

    /**
     * Returns null while the service is not ready: the first call creates and starts the manager,
     * a later call starts it again if its service is still null, and the service is returned only
     * once the manager exposes one. Callers must handle null and ask again.
     */
    public PrintService getPrintService() {
        if (printServiceManager == null) {
            Debug.d(TAG, "printServiceManager == null");
            Debug.d(TAG, "executePrintingService() is called");
            startPrintService();
            return null;
        } else if (printServiceManager.getService() == null) {
            Debug.d(TAG, "printServiceManager.getService() == null");
            Debug.d(TAG, "executePrintingService() is called");
            printServiceManager.startService();
            return null;
        } else
            return printServiceManager.getService();
    }

    public SunmiPOSService getSunmiServiceInstance() {
        Debug.d(TAG, "getSunmiServiceInstance() is called");
        // Created and initialized on the first call, then reused until stopSunmiServiceInstance
        // disconnects and clears it.
        if (sunmiPOSService == null) {
            sunmiPOSService = new SunmiPOSService(this);
            sunmiPOSService.initialize();
        }
        return sunmiPOSService;
    }

    public void stopSunmiServiceInstance() {
        Debug.d(TAG, "stopSunmiServiceInstance() is called");
        if (sunmiPOSService != null) {
            sunmiPOSService.disconnect();
            sunmiPOSService = null;
        }
    }

    public void startMultiposClientservice() {
        Debug.d(TAG, "startMultiposClientservice");
        // Binds only while no client service is held; multiPosClientServiceConnection sets the
        // field and the bound flag later.
        if (multiPosClientService == null)
            bindService(new Intent(this, MultiPosClientService.class), multiPosClientServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void stopMultiposClientservice() {
        Debug.d(TAG, "stopMultiposClientservice");
        // Stops the client socket before unbinding, then clears the flag and the reference so the
        // next start binds again.
        if (multiPosClientServiceBound) {
            Debug.d(TAG, "multiPosClientServiceBound");
            multiPosClientService.stopSocket();
            unbindService(multiPosClientServiceConnection);
            multiPosClientServiceBound = false;
            multiPosClientService = null;
        }
    }

    private final ServiceConnection multiPosClientServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MultiPosClientService.LocalBinder binder = (MultiPosClientService.LocalBinder) service;
            multiPosClientService = binder.getService();
            multiPosClientServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; multiPosClientService keeps its last value.
            multiPosClientServiceBound = false;
        }
    };

    public MultiPosClientService getMultiposClientservice() {
        return multiPosClientService;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install needs the base context to be attached, so it comes after super.
        MultiDex.install(this);
        Debug.d(TAG, "attachBaseContext() is called");
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, never on production devices, so
        // this is only a log.
        super.onTerminate();
        Debug.d(TAG, "onTerminate() is called");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Debug.d(TAG, "onLowMemory() is called");
    }

    private void tracingMemoryUsage(String typeError) {
        try {
            long native_heap_size = android.os.Debug.getNativeHeapSize();
            long native_heap_free_size = android.os.Debug.getNativeHeapFreeSize();
            // The share of the native heap in use, truncated to a whole percent: a 200 MB heap
            // with 50 MB free gives 150 * 100 / 200 = 75. A zero heap size throws
            // ArithmeticException, which is caught and logged, as is the exception raised when
            // getTracing returns null without a login.
            long percentageUsed = (native_heap_size - native_heap_free_size) * 100 / native_heap_size;

            HashMap<String, String> data = new HashMap<>();
            data.put("data_1", typeError);
            data.put("data_2", String.valueOf(percentageUsed));
            getInstance().getTracing().addCustomOperation(this, CustomEvents.RAM_GESTION, TracingDatabaseManager.getJsonLine(this, CustomEvents.RAM_GESTION, data).toString());
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Every level listed here clears the Glide caches except UI_HIDDEN, which only logs;
        // RUNNING_LOW and RUNNING_CRITICAL also record native heap use in tracing before clearing.
        switch (level) {
            case (ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE):
                Debug.e(TAG, "ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE");
                getInstance().clearGlideMemory();
                break;
            case (ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW):
                Debug.e(TAG, "ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW");
                tracingMemoryUsage("TRIM_MEMORY_RUNNING_LOW");
                getInstance().clearGlideMemory();
                break;
            case (ComponentCallbacks2.TRIM_MEMORY_BACKGROUND):
            case (ComponentCallbacks2.TRIM_MEMORY_MODERATE):
            case (ComponentCallbacks2.TRIM_MEMORY_COMPLETE):
                // The three levels share one branch, so all three messages are logged whichever
                // level arrived.
                Debug.e(TAG, "ComponentCallbacks2.TRIM_MEMORY_BACKGROUND");
                Debug.e(TAG, "ComponentCallbacks2.TRIM_MEMORY_MODERATE");
                Debug.e(TAG, "ComponentCallbacks2.TRIM_MEMORY_COMPLETE");
                getInstance().clearGlideMemory();
                break;
            case (ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL):
                Debug.e(TAG, "ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL");
                tracingMemoryUsage("TRIM_MEMORY_RUNNING_CRITICAL");
                getInstance().clearGlideMemory();
                break;
            case (ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN):
                Debug.e(TAG, "ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN");
                break;
        }
    }

    public void clearGlideMemory() {
        // Glide requires the disk cache to be cleared off the main thread, hence the new thread,
        // while clearMemory must run on the main thread, so this method must be called from it.
        new Thread(() -> Glide.get(this).clearDiskCache()).start();
        Glide.get(this).clearMemory();
    }

    public String getAppName() {
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // Returns the app_name string and the installed versionName separated by a space, or
            // ERROR_GET_VERSION when the package lookup fails.
            return this.getString(R.string.app_name) + " " + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Debug.e(TAG, "NameNotFoundException", e);
            return "ERROR_GET_VERSION";
        }
    }
}
