/*
 * Drives the point-of-sale home screen. After a login check it builds the toolbar, the side drawer
 * with its mini drawer and crossfader, the note pager and the optional numeric keyboard. It starts
 * device and multi-POS services, and it routes drawer and menu choices to other screens behind
 * licence and permission checks. onResume and onPause register and unregister two multi-POS
 * receivers whose events refresh or lock notes in the pager's fragments. launchOrderActivity opens
 * orders, first loading orderables or opening a service when needed. Full synchronization reports
 * back through a main-thread Handler.
 */
package com.evvador.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.drabenia.CashlessListIconDialog;
import com.evvador.R;
import com.evvador.activities.datas.ClientActivity;
import com.evvador.activities.datas.EditClientActivity;
import com.evvador.activities_procedure.HomeProcedure;
import com.evvador.adapter.HomePagerAdapter;
import com.evvador.asynctask.EndDayTask;
import com.evvador.asynctask.GetNotificationsTask;
import com.evvador.asynctask.InitOrderablesTask;
import com.evvador.asynctask.LoadSmTask;
import com.evvador.asynctask.clients.GetClientRefTask;
import com.evvador.asynctask.clients.GetFulleClientRefTask;
import com.evvador.asynctask.multipos.GetTableTask;
import com.evvador.asynctask.multipos.SyncPrinterTask;
import com.evvador.asynctask.multipos.SyncSettingTask;
import com.evvador.database.CashFundHelper;
import com.evvador.datas.Asset;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.MyPrinter;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.Service;
import com.evvador.datas.UpdateLink;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.country.Country;
import com.evvador.dialogs.AboutDialog;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ClientNumberManagement;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.NewVersionDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.TypeFormDialog;
import com.evvador.dialogs.helpdesk.AskSupportDialog;
import com.evvador.http.Synchronization;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.interfaces.asknumberphone.CallbackForAskNumberPhone;
import com.evvador.manager.BlockDeviceManager;
import com.evvador.manager.CheckCardManager;
import com.evvador.manager.DisplayScreenManager;
import com.evvador.manager.GiftCardManager;
import com.evvador.manager.JoinNoteManager;
import com.evvador.manager.LogManager;
import com.evvador.manager.PermissionManager;
import com.evvador.manager.ServiceHandler;
import com.evvador.manager.ServiceManager;
import com.evvador.multipos.BroadcastMultiPosClient;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.multipos.MultiPosServerService;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.presentations.HomePresentationManager;
import com.evvador.service.MyFirebaseService;
import com.evvador.tools.SSOLinkGenerator;
import com.evvador.tools.Tools;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.NumericKeyboardView;
import com.evvador.utility.SnackBarWrapper;
import com.evvador.utility.StockUtility;
import com.evvador.utility.TabUpdateNoteInterface;
import com.evvador.utility.drawer_utility.MyDrawerIcons;
import com.evvador.utility.drawer_utility.MyDrawerUtility;
import com.evvador.utility.drawer_utility.MyIcons;
import com.fivestarrating.FiveStarsDialog;
import com.branono.devicerecognizer.POSDevices;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallavio.GallaVioManager;
import com.mikepenz.crossfader.Crossfader;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.ColorHolder;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.widget.AccountHeaderView;
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView;
import com.mikepenz.materialdrawer.widget.MiniDrawerSliderView;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;
import com.sunmi.SunmiPOSUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overridden callbacks below serve the four implemented interfaces. ctx is set to this same
 * instance only once onCreate passes the login check, so members that use ctx expect onCreate to
 * have completed that branch.
 */
public class HomeActivity extends MyAppCompatActivity implements BroadcastMultiPosClientInterface, TabUpdateNoteInterface, BarcodeHandlerInterface, AutomaticLogOutInterface {

    public static final String TAG = "HomeActivity";

    /**
     * Optional in the layout. When findViewById finds it, onCreate gives it the open/close service
     * click and updateService labels it. When it is absent, serviceBtn takes the click instead.
     */
    public Button serviceActionBtn;
    //MENU FLOTTANT GAUCHE
    private MiniDrawerSliderView miniResult = null;
    private MaterialDrawerSliderView myDrawer = null;
    private Crossfader crossFader;
    private AccountHeaderView headerResult = null;
    private ActionBarDrawerToggle actionBarDrawerToggle;

    private View cashDrawerBtn;
    private Button serviceBtn;

    private LogManager logManager;
    /**
     * Static, so a pending request outlives this activity instance. onStart runs the matching
     * synchronization for each flag that is true. lSynchronize and lSynchronizePrinters set their
     * own flag back to false when they start.
     */
    public static boolean MULTIPOS_CLIENT_SYNC = false, MULTIPOS_PRINTERS_SYNC = false, MULTIPOS_SETTINGS_SYNC = false;
    private ProgressDialog progressDialog;
    private HomeActivity ctx;
    /**
     * Created in onCreate after the first updateService call. Its onChange feeds every later
     * service change back into updateService, and its _execute is used to open a service before
     * screens that need one.
     */
    private ServiceHandler serviceHandler;
    private HomePresentationManager homePresentationManager;
    private HomeProcedure homeProcedure;
    private Bundle savedInstanceState;
    // Items d'actions
    public static final int
            FLASH_INFO = 0,
            STATISTICS = 1,
            HISTORY = 2,
            ORDERS = 3,
            BACK_OFFICE = 4,
            MULTIPOS = 5,
            MY_DATAS = 6,
            MY_CLIENTS = 7,
            CASH_OVERFLOW = 9,
            STOCK = 10,
            BOOKINGS = 11;

    protected AlertDialog dialog;
    protected CalendarView calendar;
    /**
     * Filled by LoadSmTask from resetHomeScreen and again after a successful synchronization. Its
     * first entry is the sale method used when an NFC card or a client barcode starts an order;
     * while the list is empty, those paths start nothing.
     */
    public List<SaleMethod> saleMethodsList;
    protected HomePagerAdapter homePagerAdapter;
    private ViewPager2 viewPager;
    public NumericKeyboardView numericKeyboardView;
    private MaterialButtonToggleGroup.OnButtonCheckedListener onButtonCheckedListener;
    private MaterialButtonToggleGroup materialButtonToggleGroup;
    /**
     * The one multi-POS alert kept open at a time. Each new error dismisses the previous alert
     * before replacing it, and a successful registration dismisses it.
     */
    private MyAlertDialog myMultiPosAlertDialog;

    @Override
    public void onMultiposClientMessage(String message) {
        Debug.d(TAG, "onMultiposClientMessage() is called");
        Debug.d(TAG, "message = " + message);
        HomeActivity activity = this;
        // The dialog and the ring are posted with runOnUiThread, which runs them at once when
        // already on the main thread and queues them otherwise.
        runOnUiThread(() -> {
            MyAlertDialog myAlertDialog = new MyAlertDialog(getString(R.string.multipos), message, activity, null);
            myAlertDialog.setImageView(R.drawable.ic_message);
            myAlertDialog.show();
            Tools.ring(activity);
        });
    }

    @Override
    public void onMultiposClientError(int code, String message) {
        Debug.d(TAG, "onMultiposClientError() is called");
        Debug.d(TAG, "code = " + code);
        Debug.d(TAG, "message = " + message);
        // An error ends any multi-POS wait, so the progress dialog shown by onMultiposHandling is
        // closed first.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (myMultiPosAlertDialog != null && myMultiPosAlertDialog.isShowing()) {
            myMultiPosAlertDialog.dismiss();
        }
        // Codes -1 and -2 get a retry action that restarts the client socket, but only while the
        // client service object exists. Every other code, or a missing service, gets a plain
        // dialog with no callback.
        if (MyApplication.getInstance().getMultiposClientservice() != null && (code == -1 || code == -2)) {
            myMultiPosAlertDialog = new MyAlertDialog(
                    getString(R.string.multipos),
                    message,
                    ctx,
                    () -> {
                        MyApplication.getInstance().getMultiposClientservice().startSocket();
                        return null;
                    },
                    true);

        } else {
            myMultiPosAlertDialog = new MyAlertDialog(getString(R.string.multipos), message, ctx, null);
        }
        // For -1 and -2 the dialog offers three stacked buttons: retry through the positive
        // callback above, settings through lSettings, and log-out through
        // HomeProcedure._askLogOut.
        if(code == -1 || code == -2) {
            myMultiPosAlertDialog.setNegativeVisibility(View.VISIBLE);
            myMultiPosAlertDialog.setNeutralVisibility(View.VISIBLE);
            myMultiPosAlertDialog.setPositiveButton(R.string.retry, null);
            myMultiPosAlertDialog.setNeutralButton(R.string.settings, null);
            myMultiPosAlertDialog.setNegativeButton(R.string.log_out, null);
            myMultiPosAlertDialog.setNegativeListener(view -> homeProcedure._askLogOut());
            myMultiPosAlertDialog.setNeutralListener(this::lSettings);
            myMultiPosAlertDialog.setButtonsVertical();
        }  else if(code == -7) {
            myMultiPosAlertDialog.setNegativeVisibility(View.VISIBLE);
            myMultiPosAlertDialog.setPositiveVisibility(View.GONE);
            myMultiPosAlertDialog.setNegativeButton(R.string.log_out, null);
            myMultiPosAlertDialog.setNegativeListener(view -> homeProcedure._askLogOut());

            UpdateLink update = UpdateLink.Companion.getUpdate(this);
            if (update != null) {
                myMultiPosAlertDialog.setNeutralVisibility(View.VISIBLE);
                myMultiPosAlertDialog.setNeutralButton(R.string.update_version, null);
                myMultiPosAlertDialog.setNeutralListener(view -> update.launch(this));
            }

            myMultiPosAlertDialog.setButtonsVertical();
        }
        // Every code, including codes with no branch above, ends with the same icon and shows the
        // dialog.
        myMultiPosAlertDialog.setImageView(R.drawable.ic_multipos);
        myMultiPosAlertDialog.show();

    }

    @Override
    public void onMultiposHandling(boolean state) {
        // true shows the shared progress dialog and false closes it; nothing happens before
        // onCreate has built the dialog.
        if (progressDialog != null) {
            if (state) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onMultiposClientLockNote(long idNote, boolean locked) {
        Debug.d(TAG, "onMultiposClientLockNote() is called");
        Debug.d(TAG, "idNote = " + idNote);
        Debug.d(TAG, "locked = " + locked);
        // The pager's fragments may still be null, so the lock state is pushed only to the lists
        // that exist.
        if (homePagerAdapter.waitingNoteListFragment != null) {
            homePagerAdapter.waitingNoteListFragment.setLocked(idNote, locked);
        }
        if (homePagerAdapter.payableNoteListFragment != null) {
            homePagerAdapter.payableNoteListFragment.setLocked(idNote, locked);
        }
    }

    @Override
    public void onMultiposClientRegistered(String deviceName, long deviceID) {
        Debug.d(TAG, "onMultiposClientRegistered() is called");
        if (myMultiPosAlertDialog != null && myMultiPosAlertDialog.isShowing()) {
            myMultiPosAlertDialog.dismiss();
        }
        Toast.makeText(this, getString(R.string.connection_multipos), Toast.LENGTH_SHORT).show();

        // Refreshes the visible tab through the adapter, then pulls printers and settings so both
        // are refreshed once the connection is established.
        if(homePagerAdapter!=null)  homePagerAdapter.onTabSelected(viewPager.getCurrentItem());
        lSynchronizePrinters();
        lSynchronizeSettings();

    }

    @Override
    public void onMultiposClientNotifyNotes() {
        Debug.d(TAG, "onMultiposClientNotifyNotes() is called");
        // In client mode the visible tab is refreshed through the adapter; otherwise both local
        // note lists reload their data directly. _updateSlider also calls this on every resume.
        if(MultiPosClientService.isMultiposClientActive(ctx)) {
            homePagerAdapter.onTabSelected(viewPager.getCurrentItem());
        } else {
            if (homePagerAdapter.waitingNoteListFragment != null) {
                homePagerAdapter.waitingNoteListFragment.loadData();
            }
            if (homePagerAdapter.payableNoteListFragment != null) {
                homePagerAdapter.payableNoteListFragment.loadData();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Debug.d(TAG, "onCreate() is called");
        // Stored before super.onCreate so that generateDrawerMenu can later hand the saved drawer
        // and header state to the drawer builders.
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);

        // retour à la page de connexion si pas logué
        if (!LoginActivity.isLogged(this)) {
            // When not logged in, the activity finishes inside onCreate. onStart and onResume then
            // do not run, and none of the fields below are set.
            launchLoginActivity();
            finish();
        }
        else {
            setContentView(R.layout.activity_home);
            ctx = this;
            final MaterialToolbar toolbar = findViewById(R.id.toolbar_top);
            setSupportActionBar(toolbar);

            if(getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setHomeButtonEnabled(true);
            }

            // The toggle is created only when the layout has a coordinator view, which is cast to
            // DrawerLayout; onResume syncs the toggle's state when it exists.
            if (findViewById(R.id.coordinator) != null) {
                Debug.d(TAG, "findViewById(R.id.drawerLayout) != null");
                actionBarDrawerToggle = new ActionBarDrawerToggle(this, (DrawerLayout) findViewById(R.id.coordinator), toolbar,
                        R.string.open, R.string.close_application);
                ((DrawerLayout) findViewById(R.id.coordinator)).addDrawerListener(actionBarDrawerToggle);
            }

            LocalPreferenceManager.getInstance(ctx)
                    .putBoolean(LocalPreferenceConstant.STOCK_CLOUD_CHECK_NOTE,
                    true);

            AnalyticsManager.INSTANCE.initialize(ctx);

            cashDrawerBtn = findViewById(R.id.button_cash_drawer);
            serviceBtn = findViewById(R.id.button_service);
            serviceActionBtn = findViewById(R.id.button_action_service);

            viewPager = findViewById(R.id.pager);
            // Keeps the toggle button group in step with swipes by checking the button at the same
            // child index as the page. In client mode the adapter also refreshes the selected tab.
            // A missing button at that index throws, and the exception is only logged.
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    Debug.d(TAG, "onPageSelected " + position);
                    try {
                        materialButtonToggleGroup.check(materialButtonToggleGroup.getChildAt(position).getId());
                        if(MultiPosClientService.isMultiposClientActive(ctx)) {
                            homePagerAdapter.onTabSelected(position);
                        }
                    } catch (Exception e) {
                        Debug.e(TAG, "Exception " + e.getMessage());
                    }
                }
            });
            numericKeyboardView = findViewById(R.id.MyKeyboardView);
            // The keyboard view is hidden when no sale method uses it, but the field stays set;
            // _initSlider passes to the adapter only whether the view exists at all.
            if(numericKeyboardView!=null &&  !MyApplication.getInstance().getDatabase().saleMethodHelper.hasSmKeyboard()) numericKeyboardView.setVisibility(View.GONE);
            saleMethodsList = new ArrayList<>();

            progressDialog = new ProgressDialog(this, null);
            homeProcedure = new HomeProcedure(this);
            // Runs only on a fresh start, not on recreation: the logged operator is cleared, and
            // the listed device models connect their device utility once.
            if(savedInstanceState == null) {
                MyApplication.getInstance().getUserLogManager().setLoggedOperator(getBaseContext(), null);
                if(POSDevices.INSTANCE.isSunmiD1() || POSDevices.INSTANCE.isSunmiT1() || POSDevices.INSTANCE.isSunmiT1Mini() || POSDevices.INSTANCE.isSunmiD2Mini()) {
                    SunmiPOSUtility.getInstance().connect(getApplicationContext());
                }
            }

            MyApplication.getInstance().initFirebaseMessaging();
            MyApplication.getInstance().initSumUP(this);
            // Server mode starts the server service. In client mode the client service is started
            // when absent; when it already exists, only the settings are synchronized.
            if(MultiPosServerService.isMultiposServerActive(this)) {
                MyApplication.getInstance().startMultiposServerService();
            } else if (MultiPosClientService.isMultiposClientActive(this)) {
                if (MyApplication.getInstance().getMultiposClientservice() == null) {
                    MyApplication.getInstance().startMultiposClientservice();
                } else {
                    lSynchronizeSettings();
                }
            }

            // Built from the external storage path, the app name upper-cased with every non-word
            // character removed, a fixed suffix and the login. For example, a name "My App!" and
            // login "shop1" give <storage>/MYAPP_RESSOURCES_shop1.
            MyApplication.MAIN_DIRECTORY = Environment.getExternalStorageDirectory() + File.separator +
                    getApplicationContext().getString(R.string.app_name).toUpperCase(Locale.getDefault()).replaceAll("\\W", "") + "_RESSOURCES_" +
                    MyApplication.getInstance().getLogin();
            MyApplication.setINFORMATIONS();
            if(POSDevices.INSTANCE.isSunmiPocket() || POSDevices.INSTANCE.isSunmiT1() || POSDevices.INSTANCE.isSunmiS2() || POSDevices.INSTANCE.isSunmiT2() || POSDevices.INSTANCE.isSunmiD1() || POSDevices.INSTANCE.isSunmiT1Mini() || POSDevices.INSTANCE.isSunmiD2Mini()) {
                MyApplication.getInstance().getSunmiServiceInstance();
            }

            toolbar.setNavigationOnClickListener(v -> {
                if (crossFader != null) {
                    crossFader.crossFade();
                }
            });
            // Starts the synchronizer service with true; killServices later calls the same method
            // with false.
            MyApplication.getInstance().executeSynchronizerService(true);

            if(POSDevices.INSTANCE.isAxiumDX8000()) {
                GallaVioManager.Companion.getInstance().connect(getApplicationContext());
            }

            // Sets the service buttons from the last opened service before serviceHandler exists,
            // so the screen shows the right state straight away.
            updateService(MyApplication.getInstance().getDatabase().serviceHelper.getLastOpenedService(false));

            serviceHandler = new ServiceHandler(this) {
                @Override
                public void onChange(Service currentService) {
                    updateService(currentService);
                }
            };
            try {
                // The title, subtitle and version tracing share one try block. A missing action
                // bar or package info skips the rest of the block, including the version record.
                String versionCode = String.valueOf(ctx.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                getSupportActionBar().setTitle(ctx.getString(R.string.app_name));
                String deviceName = LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.DEVICE_NAME, "");
                if(MultiPosClientService.isMultiposClientActive(this)) {
                    deviceName += " / " + getString(R.string.multipos);
                }
                getSupportActionBar().setSubtitle(deviceName);

                String currentVersion = LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.CURRENT_VERSION, "");
                // The stored version defaults to an empty string. The first launch and every
                // version change therefore record one software-version tracing entry with the new
                // code as data_1, then store that code so the entry is not repeated.
                if (!currentVersion.equals(versionCode)) {
                    LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.CURRENT_VERSION, versionCode);
                    HashMap<String, String> eventData = new HashMap<>();
                    eventData.put("data_1", versionCode);
                    MyApplication.getInstance().getTracing().addNF525Operation(this, NF525_Events.AUDIT_SOFTWARE_VERSION, TracingDatabaseManager.getJsonLine(this, NF525_Events.AUDIT_SOFTWARE_VERSION, eventData).toString());
                }
            } catch (NullPointerException | PackageManager.NameNotFoundException e) {
                Debug.e(TAG, "NullPointerException | NameNotFoundException", e);
            }

            HashMap<String, String> eventData = new HashMap<String, String>();
            // A terminal-start tracing entry is recorded on every creation that passes the login
            // check, recreations included.
            MyApplication.getInstance().getTracing().addNF525Operation(ctx, NF525_Events.AUDIT_TERMINAL_START, TracingDatabaseManager.getJsonLine(ctx, NF525_Events.AUDIT_TERMINAL_START, eventData).toString());


            // Blocks the tapped button through Tools.blockButton and asks serviceHandler to open
            // or close the service with no follow-up action.
            if(serviceActionBtn != null) {
                serviceActionBtn.setOnClickListener(v -> {
                    Tools.blockButton(serviceActionBtn);
                    serviceHandler._execute(ctx, null);
                });
            } else {
                serviceBtn.setOnClickListener(v -> {
                    Tools.blockButton(serviceBtn);
                    serviceHandler._execute(ctx, null);
                });
            }

            // The rating prompt is set up only when a resource flag allows it and the store app is
            // installed, and never for a multi-POS client. Failures are logged and the screen
            // carries on.
            if(getResources().getBoolean(R.bool.has_play_store) && Tools.isApplicationInstalled(this,
                    Tools.PLAY_STORE_PACKAGE)) {
                try {
                    // afficher uniquement en mode solo
                    if(!MultiPosClientService.isMultiposClientActive(this)) {
                        Debug.d(TAG, "FiveStarsDialog");

                        FiveStarsDialog dialog = new FiveStarsDialog(this, "", R.string.valid, R.string.later, R.string.back);
                        dialog.setRateText(ctx.getString(R.string.rate_application, getString(R.string.app_name)))
                                .setTitle(ctx.getString(R.string.rate_application_title))
                                .setForceMode(false)
                                .setNegativeReviewListener(null)
                                .setReviewListener(null)
                                .showAfter(20);
                        // The builder chain sets the negative listener to null, so the support
                        // dialog is attached after the chain for it to take effect.
                        dialog.setNegativeReviewListener(r -> new AskSupportDialog(ctx).show());
                    }
                } catch(Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
            }

            // Order matters: generateDrawerMenu creates myDrawer, which
            // generateMaterialDrawerSliderView inside resetHomeScreen then clears and fills.
            generateDrawerMenu();
            resetHomeScreen();
        }
    }

    /**
     * Also called when the settings screen returns RESULT_OK, so every step must tolerate running
     * again. It reloads sale methods, rebuilds the drawer items, replaces the pager adapter and
     * re-reads the cash drawer preference.
     */
    private void resetHomeScreen() {
        Debug.d(TAG, "resetHomeScreen() is called");

        new LoadSmTask(HomeActivity.this, saleMethodsList).execute();
        generateMaterialDrawerSliderView();
        _initSlider();

        if(cashDrawerBtn != null) {
            if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.enableCashDrawer, false)) {
                cashDrawerBtn.setVisibility(View.VISIBLE);
                // Opening the cash drawer by hand goes through PermissionManager with code 33
                // before the print service opens the drawer.
                cashDrawerBtn.setOnClickListener(click -> PermissionManager.execute(this,
                        33,
                        () -> {
                            MyApplication.getInstance().getPrintService().cashDrawerManual();
                        })
                );
            } else {
                cashDrawerBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause. It hands this activity to
     * BroadcastMultiPosClient both as context and as the callback target for the onMultiposClient
     * methods.
     */
    private final BroadcastMultiPosClient clientReceiver = new BroadcastMultiPosClient(this, this);

    @Override
    public void onResume() {
        super.onResume();

        Debug.d(TAG, "onResume() is called");
        // Refreshes the note lists on every return to the screen. It relies on homePagerAdapter,
        // which onCreate always sets before onResume can run.
        _updateSlider();
        // MULTIPOS
        registerReceiver(serverReceiver, new IntentFilter("com.service.MultiPosServerService"), Context.RECEIVER_NOT_EXPORTED);
        // Both receivers use RECEIVER_NOT_EXPORTED, so only broadcasts sent from within this app
        // reach them; the matching unregister calls are in onPause.
        registerReceiver(clientReceiver, new IntentFilter("com.service.MultiPosClientService"), Context.RECEIVER_NOT_EXPORTED);

        if (actionBarDrawerToggle != null) {
            Debug.d(TAG, "actionBarDrawerToggle.syncState()");
            actionBarDrawerToggle.syncState();
        }

        // Returning with the crossfader expanded collapses it, the same as the back button does.
        if (crossFader != null && crossFader.isCrossFaded()) {
            Debug.d(TAG, "crossFader.crossFade()");
            crossFader.crossFade();
        }
        Debug.d(TAG, "onResume() is finished");
    }

    @Override
    public void onStart() {
        super.onStart();

        Debug.d(TAG, "onStart() is called");
        // Any join-note operation in progress is cancelled whenever the screen becomes visible, so
        // processSelectItemIndex starts in normal mode.
        JoinNoteManager.Companion.getInstance().reset();
        updateBookingsNumber();

        if (homePresentationManager == null) {
            homePresentationManager = new HomePresentationManager(this);
        }
        // The second-screen presentation is created once per instance and switched on here; onStop
        // switches it off.
        homePresentationManager.updatePresentation(true);
        MyApplication.getInstance().getPrintService();

        // récupérer les modifications de la base locale si multipos
        if (MULTIPOS_CLIENT_SYNC) {
            // Requests flagged while the activity was elsewhere run now. lSynchronize(false) is
            // logged as an automatic synchronization.
            lSynchronize(false);
        }

        if (MULTIPOS_PRINTERS_SYNC) {
            lSynchronizePrinters();
        }

        if (MULTIPOS_SETTINGS_SYNC) {
            lSynchronizeSettings();
        }

        // gestion des imprimantes et des impressions non effectuées
        SnackBarWrapper.showPrintTicket(
                findViewById(R.id.coordinator),
                this,
                SnackBarWrapper.SNACKBAR_STANDARD_DURATION
        );

        DisplayScreenManager.home(ctx);

        // A null point-of-sale info is treated like an activated one. A point of sale that is not
        // activated is handed to BlockDeviceManager, and onStart stops there.
        if (MyApplication.getPointOfSaleInfos() == null || MyApplication.getPointOfSaleInfos().isActivated()) {
            // An account activation value below 2 shows an error whose callback finishes the
            // activity, and onStart returns without setting up operators.
            if (MerchantAccount.Companion.getInstance().getActivate() < 2) {
                final MyAlertDialog myAlertDialog = new MyAlertDialog(ctx.getString(R.string.error), ctx.getString(R.string.deactivated_account), ctx, () -> {
                    finish();
                    return null;
                });
                myAlertDialog.getTextView().setTextColor(ContextCompat.getColor(ctx, R.color.dark_red));
                myAlertDialog.getTextView().setTypeface(Typeface.DEFAULT_BOLD);
                myAlertDialog.show();
                return;
            } else {

                // The LogManager is created once per instance, and after each log-in it reloads
                // whichever note lists exist. initialize and updateLogButton run on every start.
                if (logManager == null) {
                    logManager = new LogManager(HomeActivity.this, findViewById(R.id.button_log), true) {
                        @Override
                        public void onLogged() {
                            if (homePagerAdapter.waitingNoteListFragment != null) {
                                homePagerAdapter.waitingNoteListFragment.loadData();
                            }
                            if (homePagerAdapter.payableNoteListFragment != null) {
                                homePagerAdapter.payableNoteListFragment.loadData();
                            }
                        }
                    };
                }

                //initialisation des employés
                logManager.initialize();

                //mise à jour du btn log
                logManager.updateLogButton();
                // When Tools.checkExpiration returns true, onStart returns before the
                // licence-level check.
                if (Tools.checkExpiration(ctx)) return;

                // A licence level of "backoffice" cannot use this screen; the alert's callback
                // finishes the activity.
                if(MerchantAccount.Companion.getInstance().getLicence().getLevel().equals("backoffice")) {
                    AlertView.showAlert(getString(R.string.unavailable_feature), getString(R.string.unavailable_feature_backoffice_only), ctx, ()-> {
                        finish();
                        return null;
                    });
                    return;
                }
            }
        } else {
            new BlockDeviceManager().execute(this);
            return;
        }

        Debug.d(TAG, "onStart() is finished");
    }

    private void generateMaterialDrawerSliderView() {
        //KILL ALL MENU
        myDrawer.getItemAdapter().clear();
        // The drawer is cleared and rebuilt on each call, so items from an earlier mode never
        // remain. A multi-POS client gets history, data, stock when enabled, and back office. End
        // of day, statistics, clients, orders, bookings, multi-POS and cash flow are added only
        // outside client mode, some behind further conditions.
        if (!MultiPosClientService.isMultiposClientActive(ctx)) {
            myDrawer.getItemAdapter().add(
                    MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(
                            ctx, R.string.end_of_day, MyDrawerIcons.Companion.getFlashInfoDrawer(), FLASH_INFO
                    )
            );
            myDrawer.getItemAdapter().add(
                    MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(
                            ctx, R.string.statistics, MyDrawerIcons.Companion.getStatisticDrawer(), STATISTICS
                    )
            );
        }
        // historique
        myDrawer.getItemAdapter().add(
                MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(
                        ctx, R.string.history_tickets, MyDrawerIcons.Companion.getHistoryDrawer(), HISTORY
                )
        );
        // mes données
        myDrawer.getItemAdapter().add(
                MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(
                        ctx, R.string.my_datas, MyDrawerIcons.Companion.getMyDatasDrawer(), MY_DATAS
                )
        );

        if (!MultiPosClientService.isMultiposClientActive(ctx)) {
            // One red badge style is shared by the orders and bookings items; the numbers
            // themselves are set later by updateOrdersNumber and updateBookingsNumber.
            final BadgeStyle badgeStyle = new BadgeStyle();
            badgeStyle.setTextColor(ColorHolder.Companion.fromColor(getResources().getColor(R.color.white)));
            badgeStyle.setColor(ColorHolder.Companion.fromColor(getResources().getColor(R.color.dark_red)));

            // client
            myDrawer.getItemAdapter().add(
                    MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(
                            ctx, R.string.clients, MyDrawerIcons.Companion.getClientsDrawer(), MY_CLIENTS)
            );

            // commandes
            PrimaryDrawerItem ordersItem = MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(
                    ctx, R.string.orders, MyDrawerIcons.Companion.getOrdersDrawer(), ORDERS
            );
            ordersItem.setBadgeStyle(badgeStyle);
            myDrawer.getItemAdapter().add(ordersItem);

            // bookings
            if(MerchantAccount.Companion.getInstance().hasOption("RESERVE_GESTION")) {
                PrimaryDrawerItem bookingsItem = MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(
                        ctx, R.string.bookings, MyDrawerIcons.Companion.getBookingsDrawer(), BOOKINGS
                );
                bookingsItem.setBadgeStyle(badgeStyle);
                myDrawer.getItemAdapter().add(bookingsItem);
            }

            if(MultiPosServerService.isMultiposServerActive(this)) {
                myDrawer.getItemAdapter().add(
                        MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(
                        ctx, R.string.multipos, MyDrawerIcons.Companion.getMultiposDrawer(), MULTIPOS)
                );
            }

        }
        // Stock appears either when local stock is enabled or when the account has the stock
        // option; both branches add the same item.
        if(StockUtility.isEnabledLocal(ctx)) {
            myDrawer.getItemAdapter().add(
                    MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(
                            ctx, R.string.gestion_stock, MyDrawerIcons.Companion.getStocksDrawer(), STOCK
                    )
            );
        } else if(MerchantAccount.Companion.getInstance().hasStockOption())  {
            myDrawer.getItemAdapter().add(
                    MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(
                            ctx, R.string.gestion_stock, MyDrawerIcons.Companion.getStocksDrawer(), STOCK
                    )
            );
        }
        // cashflow
        if (!MultiPosClientService.isMultiposClientActive(ctx)) {
            if (CashFundHelper.isEnable(ctx)) {
                myDrawer.getItemAdapter().add(
                        MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(
                                ctx, R.string.cashflow, MyDrawerIcons.Companion.getCashOverflowDrawer(), CASH_OVERFLOW
                        )
                );
            }
        }
        // back-office
        myDrawer.getItemAdapter().add(
                MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(
                        ctx, R.string.back_office, MyDrawerIcons.Companion.getBackOfficeDrawer(), BACK_OFFICE
                )
        );

        // The mini drawer is rebuilt from the new items and the orders badge is refreshed.
        // miniResult already exists on the first call because onCreate runs generateDrawerMenu
        // first.
        if(miniResult != null) {
            miniResult.createItems();
            updateOrdersNumber();
        }
    }

    /**
     * Sets the orders badge from MyFirebaseService.numMessagesOrders: 3 shows "3", while 0 or less
     * removes the badge. It runs only when one of the two order options is present. The item is
     * looked up by the ORDERS identifier; any exception, for example when that item is not in the
     * drawer, is logged and the badge stays unchanged.
     */
    public void updateOrdersNumber() {
        Debug.d(TAG, "updateOrdersNumber() is called");
        try {
            if (MerchantAccount.Companion.getInstance().hasOption("ONLINE_ORDER_GESTION") ||
                    MerchantAccount.Companion.getInstance().hasOption("DELIVERECT_GESTION")) {
                if (myDrawer != null) {
                    ((PrimaryDrawerItem) (myDrawer.getItemAdapter().getAdapterItem(myDrawer.getItemAdapter().getAdapterPosition(ORDERS)))).setBadge(MyFirebaseService.numMessagesOrders > 0 ? new StringHolder(String.valueOf(MyFirebaseService.numMessagesOrders)) : null);
                    myDrawer.getItemAdapter().getFastAdapter().notifyAdapterDataSetChanged();
                }
                if(miniResult != null) {
                    miniResult.updateItem(ORDERS);
                }
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    public void updateBookingsNumber() {
        Debug.d(TAG, "updateBookingsNumber() is called");
        try {
            if (MerchantAccount.Companion.getInstance().hasOption("RESERVE_GESTION")) {
                // The count arrives asynchronously. onPostRequest stores the "count" field in the
                // shared MyFirebaseService.numMessagesBookings and updates the BOOKINGS badge the
                // same way as for orders, so a zero count removes it.
                new GetNotificationsTask(this, 4L) {
                    @Override
                    public void onPostRequest(JSONObject jsonObject) {
                        try {
                            MyFirebaseService.numMessagesBookings = jsonObject.getInt("count");
                            Debug.d("GetNotificationsTask", "numMessagesBookings = " + MyFirebaseService.numMessagesBookings);
                            if (myDrawer != null) {
                                ((PrimaryDrawerItem) (myDrawer.getItemAdapter().getAdapterItem(myDrawer.getItemAdapter().getAdapterPosition(BOOKINGS)))).setBadge(MyFirebaseService.numMessagesBookings > 0 ? new StringHolder(String.valueOf(MyFirebaseService.numMessagesBookings)) : null);
                                myDrawer.getItemAdapter().getFastAdapter().notifyAdapterDataSetChanged();
                            }
                            if(miniResult != null) {
                                miniResult.updateItem(BOOKINGS);
                            }
                        } catch(Exception e) {
                            Debug.e("GetNotificationsTask", "Exception " + e.getMessage());
                        }
                    }
                }.execute();
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    private void generateDrawerMenu() {
        headerResult = MyDrawerUtility.INSTANCE.getHeader(this, savedInstanceState);
        myDrawer = MyDrawerUtility.INSTANCE.getMaterialDrawerSliderView(this, headerResult);
        miniResult = MyDrawerUtility.INSTANCE.getMiniDrawerSliderView(this, myDrawer);
        crossFader = MyDrawerUtility.INSTANCE.getCrossFader(this, savedInstanceState, myDrawer, miniResult);

        // Drawer items carry this class's action constants as identifiers. Each click is
        // dispatched by identifier, and identifiers with no branch do nothing.
        myDrawer.setOnDrawerItemClickListener((v, drawerItem, position) -> {
            final long identifier = drawerItem.getIdentifier();
            if(identifier == FLASH_INFO) {
                lEndOfDay();
            } else if(identifier == STATISTICS) {
                lStatistics();
            } else if(identifier == HISTORY) {
                lHistory();
            } else if(identifier == BACK_OFFICE) {
                launchBackOffice();
            } else if(identifier == MULTIPOS) {
                lMultipos();
            } else if(identifier == ORDERS) {
                lOrders();
            } else if(identifier == BOOKINGS) {
                lBookings();
            } else if(identifier == MY_DATAS) {
                lDatas(null);
            } else if(identifier == MY_CLIENTS) {
                lClients(null);
            } else if(identifier == CASH_OVERFLOW) {
                lCashflow(null);
            } else if(identifier == STOCK) {
                lStock(null);
            }
            // Returns false so the drawer library treats the click as not consumed.
            return false;
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        if(myDrawer != null) {
            // Each library call returns the bundle with its own state added, so outState is
            // reassigned before being passed on. On recreation, generateDrawerMenu hands
            // savedInstanceState back to the builders.
            outState = myDrawer.saveInstanceState(outState);
        }
        //add the values which need to be saved from the accountHeader to the bundle
        if (headerResult != null) {
            outState = headerResult.saveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    private void updateService(Service service) {
        // A multi-POS client never manages services, so both buttons are hidden whatever service
        // is passed.
        if(MultiPosClientService.isMultiposClientActive(ctx)) {
            if (serviceActionBtn != null) {
                serviceActionBtn.setVisibility(View.GONE);
            }
            if (serviceBtn != null) {
                serviceBtn.setVisibility(View.GONE);
            }
        } else {
            if (serviceActionBtn != null) {
                serviceBtn.setVisibility(View.GONE);
            }
            // Outside client mode the action button defaults to the open label. When there is no
            // service at all, the method returns here and leaves that state.
            if (serviceActionBtn != null) {
                serviceActionBtn.setText(getString(R.string.open_service));
            }
            if (service == null) {
                return;
            }

            // Only an opened service shows its label and switches the action button to the closing
            // label; a closed service leaves the defaults set above.
            if (service.isOpened()) {
                serviceBtn.setVisibility(View.VISIBLE);
                serviceBtn.setText(service.getLabel(ctx));
                if (serviceActionBtn != null) {
                    serviceActionBtn.setText(getString(R.string.close_drawer));
                }

                // The service day is compared with today field by field. A service opened on an
                // earlier day and still open, even by one day, triggers the date warning; the time
                // of day is ignored.
                if (!(
                        (service.getCalendar().get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) &&
                                (service.getCalendar().get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) &&
                                (service.getCalendar().get(Calendar.DATE) == Calendar.getInstance().get(Calendar.DATE))
                )) {
                    AlertView.showAlert(getString(R.string.warning), getString(R.string.warning_date_service), ctx, null);
                }
            }
        }
    }

    public ServiceHandler getServiceHandler() {
        return serviceHandler;
    }

    @Override
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void lHistory() {
        PermissionManager.execute(ctx, 12,
            () -> {
                // History opens directly in client mode or when a service is open. Otherwise
                // serviceHandler first opens a service and then starts the history screen from its
                // callback.
                if (MultiPosClientService.isMultiposClientActive(ctx) || ServiceManager.getInstance().hasServiceOpened()) {
                    startActivity(new Intent(ctx, HistoryActivity.class));
                } else {
                    serviceHandler._execute(ctx, () -> {
                        startActivity(new Intent(ctx, HistoryActivity.class));
                        return null;
                    });
                }
            }
        );
    }

    public void lEndOfDay() {
        // The picker starts on today. Confirming a day runs EndDayTask for that date with the
        // shared progress dialog.
        final MaterialDatePicker picker = MaterialDatePicker.Builder
                .datePicker()
                .setSelection(Calendar.getInstance().getTime().getTime())
                .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                .build();

        picker.addOnPositiveButtonClickListener((MaterialPickerOnPositiveButtonClickListener<Long>) selection -> {
            // The picker reports its selection as UTC milliseconds. The value goes through
            // Tools.dateFromUTC and is then formatted with the yyyy-MM-dd pattern.
            final String date = Tools.secondsToString(Tools.dateFromUTC(selection).getTime(), "yyyy-MM-dd");

            new EndDayTask(ctx, progressDialog, date, true).execute();
        });
        picker.show(getSupportFragmentManager(), "HomeDatePickerDialog");
    }

    private void launchLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded crossfader; only a collapsed one leads to the
        // close-application confirmation.
        if (crossFader != null && crossFader.isCrossFaded()) {
            crossFader.crossFade();
        }
        else {
            new ConfirmDialog(R.string.valid, R.string.back, getString(R.string.close_application), getString(R.string.close_application_description), this) {
                @Override
                public void onValid() {
                    // Confirming stops the services before finishing, because killServices is the
                    // path that shuts them down on a deliberate exit.
                    killServices();
                    finish();
                }
                @Override
                public void onCancel() {

                }
            }.show();
        }
    }

    public void killServices() {

        // The terminal-close tracing entry with data_1 set to confirm_close is written only while
        // logged in.
        if (LoginActivity.isLogged(this)) {
            HashMap<String, String> eventData = new HashMap<>();
            eventData.put("data_1", "confirm_close");
            MyApplication.getInstance().getTracing().addNF525Operation(this, NF525_Events.AUDIT_TERMINAL_CLOSE, TracingDatabaseManager.getJsonLine(this, NF525_Events.AUDIT_TERMINAL_CLOSE, eventData).toString());
        }

        MyApplication.getInstance().executeSynchronizerService(false);
        MyApplication.getInstance().stopPrintingService();
        MyApplication.getInstance().closeFirebaseMessaging();

        MyApplication.getInstance().destroyPaxE600();

        if(POSDevices.INSTANCE.isAxiumDX8000()) {
            GallaVioManager.Companion.getInstance().disconnect(this);
        }

        if(POSDevices.INSTANCE.isSunmiPocket() || POSDevices.INSTANCE.isSunmiT1() || POSDevices.INSTANCE.isSunmiS2() || POSDevices.INSTANCE.isSunmiT2() || POSDevices.INSTANCE.isSunmiD1() || POSDevices.INSTANCE.isSunmiT1Mini() || POSDevices.INSTANCE.isSunmiD2Mini()) {
            MyApplication.getInstance().stopSunmiServiceInstance();
            SunmiPOSUtility.getInstance().disconnect();
        }

        // The server service is stopped only in server mode with a running instance, while
        // stopMultiposClientservice is called unconditionally.
        if(MultiPosServerService.isMultiposServerActive(this) && MyApplication.getInstance().getMultiposServerService() != null) {
            MyApplication.getInstance().stopMultiposServerService();
        }
        MyApplication.getInstance().stopMultiposClientservice();
    }

    @Override
    public void onStop() {
        super.onStop();
        Debug.d(TAG, "onStop() is called");
        // Mirrors onStart: the second-screen presentation is turned off whenever the activity
        // stops.
        if (homePresentationManager != null) {
            homePresentationManager.updatePresentation(false);
        }
    }

    @Override
    protected void onDestroy() {
        Debug.d(TAG, "onDestroy() is called");
        try {
            // onDestroy writes its own terminal-close entry with data_1 set to onDestroy, so a
            // confirmed exit can produce two entries. Errors while writing are logged and do not
            // stop the cleanup below.
            if (LoginActivity.isLogged(this)) {
                HashMap<String, String> eventData = new HashMap<>();
                eventData.put("data_1", "onDestroy");
                MyApplication.getInstance().getTracing().addNF525Operation(this, NF525_Events.AUDIT_TERMINAL_CLOSE, TracingDatabaseManager.getJsonLine(this, NF525_Events.AUDIT_TERMINAL_CLOSE, eventData).toString());
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        MyApplication.getInstance().clearGlideMemory();
        // When a coin acceptor exists, it is disconnected, its controller is reset and
        // COIN_ACCEPTOR_FORCE_RECONNECT is stored as true; super.onDestroy runs only after this
        // cleanup.
        if (MyApplication.getInstance().getCoinAcceptor(ctx) != null) {
            MyApplication.getInstance().getCoinAcceptor(ctx).deconnect();
            MyApplication.getInstance().resetControllerCoinAcceptor(this);
            LocalPreferenceManager.getInstance(this).putBoolean(LocalPreferenceConstant.COIN_ACCEPTOR_FORCE_RECONNECT, true);
        }
        if (homePresentationManager != null) {
            homePresentationManager.dismiss();
        }

        super.onDestroy();
    }

    /** CONNEXION MULTIPOS SERVER SERVICE **/
    private final BroadcastReceiver serverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Debug.d(TAG, "onReceive multiPosServerService is called");
                Debug.d(TAG, "" + intent.getStringExtra("json"));
                // The "json" extra holds a JSON string whose "request" object is read. For
                // example,
                // {"request":{"action":"update","type":"lock","id_note":12,"locked":true}} locks
                // note 12 in both lists. Missing or malformed fields throw and are only logged.
                JsonObject jsonObject = new GsonBuilder().create().fromJson(
                        intent.getStringExtra("json"), JsonElement.class
                ).getAsJsonObject().getAsJsonObject("request");
                // Only update actions of type notify_notes or lock are handled; anything else is
                // ignored.
                if(jsonObject.get("action").getAsString().equals("update") && jsonObject.get("type").getAsString().equals("notify_notes")) {
                    Debug.d(TAG, "onReceive notify_notes");
                    onMultiposClientNotifyNotes();
                } else if(jsonObject.get("action").getAsString().equals("update") && jsonObject.get("type").getAsString().equals("lock")) {
                    Debug.d(TAG, "onReceive lock");
                    onMultiposClientLockNote(jsonObject.get("id_note").getAsLong(), jsonObject.get("locked").getAsBoolean());
                }
            } catch (Exception e) {
                Debug.d(TAG, "Exception "+ e.getMessage());
            }
        }
    };

    /**
     * Open notes, those with a level below CLOSED, are checked for a lock first. In join mode the
     * tapped note is merged into the one being joined. Otherwise ongoing notes open the order
     * screen and payable notes open the movement screen with EDIT_MODE 1; other levels open
     * nothing.
     */
    public void processSelectItemIndex(Activity activity, NoteTicket noteTicket) {
        boolean locked = noteTicket.blocked;
        // On a server, the lock state is read from the shared-note table by note id instead of
        // from the note's own flag.
        if(noteTicket.getLevel() < NoteTicket.CLOSED) {
            if (MyApplication.getInstance().getMultiposServerService() != null) {
                // si c'est un pos serveur, on verifie dans la base si la note est bloquée
                locked = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(noteTicket.getIdNote()).blocked;
            }
        }
        // The alert title names the locking device and its nLog, joined by " / ", or stays null
        // when no device is recorded.
        if (noteTicket.getLevel() < NoteTicket.CLOSED && locked) {
            AlertView.showAlert(noteTicket.blockedDevice != null ? noteTicket.blockedDevice.deviceName + " / " + noteTicket.blockedDevice.nLog : null, activity.getString(R.string.error_used_note), activity, null);
        } else {
            // JoinNoteManager.get() above zero means a join is pending. Only a note with no
            // payment can be joined; a note with any payment cancels the pending join and shows an
            // error.
            if (JoinNoteManager.Companion.getInstance().get() > 0) {
                if (noteTicket.totalPayments == 0) {
                    JoinNoteManager.Companion.getInstance().join(activity, noteTicket.getIdNote(), () -> {
                        if (homePagerAdapter.waitingNoteListFragment != null) {
                            homePagerAdapter.waitingNoteListFragment.loadData();
                        }
                        // After a successful join the waiting list reloads, and the user can open
                        // the note, which goes back through selectItemIndex and its permission
                        // check.
                        new ConfirmDialog(R.string.open, R.string.back, getString(R.string.operation_success), getString(R.string.join_note_success), ctx) {
                            @Override
                            public void onCancel() {
                                dismiss();
                            }

                            @Override
                            public void onValid() {
                                selectItemIndex(activity, noteTicket);
                                dismiss();
                            }
                        }.show();
                    });
                } else {
                    JoinNoteManager.Companion.getInstance().reset();
                    AlertView.showError(R.string.join_note_error_level, activity);
                }
            } else {
                // For an ongoing note, TakeNoteActivity receives the note id and its sale method
                // id.
                if (noteTicket.getLevel() == NoteTicket.ONGOING) {
                    Intent intent = new Intent(activity, TakeNoteActivity.class);
                    intent.putExtra("NOTE", noteTicket.getIdNote());
                    intent.putExtra("SALE_METHOD", noteTicket.getSaleMethod().getId());
                    activity.startActivity(intent);
                }
                else if (noteTicket.getLevel() == NoteTicket.PAYABLE) {
                    Intent intent = new Intent(activity, MovementActivity.class);
                    intent.putExtra("NOTE", noteTicket.getIdNote());
                    intent.putExtra("EDIT_MODE", 1);
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * A null activity or note does nothing. Access is granted with permission 8 or when the logged
     * operator id equals the note's log id; otherwise an authorization error is shown.
     */
    public void selectItemIndex(Activity activity, NoteTicket noteTicket) {
        if(activity != null && noteTicket != null) {
            if (MyApplication.getInstance().getUserLogManager().hasPermission(8) ||
                    MyApplication.getInstance().getUserLogManager().getLoggedOperatorID() == noteTicket.getIDLog()) {
                processSelectItemIndex(activity, noteTicket);
            } else {
                AlertView.showError(R.string.error_authorization_log, activity);
            }
        }
    }

    @Override
    public void _logIn() {
        if (logManager != null) {
            logManager.logIn(false);
        }
    }

    @Override
    public void onPause() {
        Debug.d(TAG, "onPause() is called");
        // Multi POS region
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that exception is logged here. Registration happens in onResume.
            if(serverReceiver != null) unregisterReceiver(serverReceiver);
            if(clientReceiver != null) unregisterReceiver(clientReceiver);
        } catch (IllegalArgumentException e) {
            Debug.e(TAG, "IllegalArgumentException " + e.getMessage());
        }
        super.onPause();
    }

    /* ***** GESTION AFFICHAGE TAKE-NOTE ***** */
    public void _initSlider() {
        Debug.d(TAG, "_initSlider() is called");
        // The old adapter is detached before a new one is built, because resetHomeScreen can call
        // this method again on the same pager.
        viewPager.setAdapter(null);

        // The adapter is told whether the layout lacks the numeric keyboard view.
        homePagerAdapter = new HomePagerAdapter(this, getSupportFragmentManager(), numericKeyboardView == null);
        materialButtonToggleGroup = ctx.findViewById(R.id.toggleButton);
        // The toggle listener is added only once per instance, so repeated resets do not stack
        // listeners. It moves the pager to the index of the checked button, the reverse of
        // onPageSelected.
        if(onButtonCheckedListener == null) {
            onButtonCheckedListener = (group, checkedId, isChecked) -> {
                if (isChecked) {
                    Debug.d(TAG, "onButtonChecked = " + checkedId);
                    Debug.d(TAG, "isChecked = " + isChecked);
                    Debug.d(TAG, "indexOfChild = " + group.indexOfChild(group.findViewById(checkedId)));
                    viewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
                }
            };
            materialButtonToggleGroup.addOnButtonCheckedListener(onButtonCheckedListener);
        }
        viewPager.setAdapter(homePagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
    }

    public void _updateSlider() {
        Debug.d(TAG, "_updateSlider() is called");
        // Resets the open-note marker in TakeNoteActivity to -99, then refreshes the note lists
        // and the empty-home widgets.
        TakeNoteActivity.setNoteOpened(-99L);
        onMultiposClientNotifyNotes();
        if (homePagerAdapter.emptyHomeFragment != null) {
            homePagerAdapter.emptyHomeFragment.initWidgets();
        }
    }

    @Override
    public void onUpdateTab(int position, int count) {
        Debug.d(TAG, "onUpdateTab / count = " + count);
        // Called by the pager's fragments with their tab position and count to set that tab's
        // badge.
        homePagerAdapter.updateBadge(position, count);
    }

    /**
     * Opens the order screen for a sale method and client. Orderables and an open service are
     * needed first. Each missing prerequisite is handled by an asynchronous step whose success
     * callback calls this method again.
     */
    public void launchOrderActivity(final SaleMethod saleMethod, final long idClient) {
        // With no orderables loaded they are loaded first, and the order screen is opened once
        // they are available.
        if (MyApplication.getInstance().isEmptyOrderables()) {
            new InitOrderablesTask(ctx) {
                @Override
                public void onSuccess() {
                    if (!MyApplication.getInstance().isEmptyOrderables()) {
                        launchOrderActivity(saleMethod, idClient);
                    }
                }
            };
        } else {
            // Client mode needs no local service; otherwise serviceHandler opens one and then
            // retries this method.
            if(MultiPosClientService.isMultiposClientActive(ctx) || ServiceManager.getInstance().hasServiceOpened()){
                Intent intent = new Intent(ctx, TakeNoteActivity.class);
                intent.putExtra("SALE_METHOD", saleMethod.getId());
                intent.putExtra("CLIENT", idClient);

                // -99 marks that no number was typed. Keyboard text "12" gives 12 and clears the
                // keyboard, while empty or non-numeric text, or a missing keyboard view, keeps
                // -99.
                int infoNote = -99;
                try {
                    infoNote = Integer.parseInt(numericKeyboardView.getInputText().trim());
                    numericKeyboardView.setInputText("");
                    Debug.d(TAG, "infoNote = " + infoNote);
                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }

                try {
                    // When no number was typed, a positive value held by the pager is used and the
                    // keyboard fragment is reset. Failures are logged and leave the value as it
                    // was.
                    if(infoNote == -99 && homePagerAdapter.getInfoValue() > 0) {
                        infoNote = homePagerAdapter.getInfoValue();
                        if(homePagerAdapter.keyboardHomeFragment != null) {
                            homePagerAdapter.keyboardHomeFragment.reset();
                        }
                    }
                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
                final int finalInfoNote = infoNote;

                // The number is attached only when it is zero or more and the sale method asks for
                // keyboard information, meaning getKeyboardInfo is above zero. -99 or a negative
                // entry opens the order without it.
                if (finalInfoNote >= 0 && saleMethod.getKeyboardInfo() > 0) {
                    final long tableID = MerchantAccount.Companion.getInstance().getID_TableAttribute();
                    // When the sale method's keyboard information equals the account's table
                    // attribute, the number is a table. GetTableTask then opens the table's
                    // existing note through selectItemIndex or, when there is none, starts a new
                    // order with that number as the only entry in LOCATIONS.
                    if (tableID == saleMethod.getKeyboardInfo()) {
                        new GetTableTask(getProgressDialog()) {
                            @Override
                            public void onSuccess(NoteTicket noteTicket) {
                                Debug.d(TAG, "GetTableTask onSuccess noteTicket / " + noteTicket.toString());
                                selectItemIndex(ctx, noteTicket);
                            }

                            @Override
                            public void onNotFound() {
                                Debug.d(TAG, "GetTableTask onNotFound");
                                Debug.d(TAG, "INFO_NOTE_ID " + tableID);
                                Debug.d(TAG, "INFO_NOTE_VALUE " + finalInfoNote);
                                Intent intent = new Intent(ctx, TakeNoteActivity.class);
                                intent.putExtra("SALE_METHOD", saleMethod.getId());
                                intent.putExtra("CLIENT", idClient);
                                ArrayList<Integer> locs = new ArrayList<>();
                                locs.add(finalInfoNote);
                                intent.putExtra("LOCATIONS", locs);
                                startActivity(intent);
                            }

                            @Override
                            public void onError() {
                                Debug.d(TAG, "GetTableTask onError");
                            }
                        }.launch(this, -99L, saleMethod.getId(), finalInfoNote);

                        // Returns so that the plain order intent built above is not started as
                        // well; the task decides which screen opens.
                        return;
                    }

                    // Any other keyboard information is passed as an id/value pair, for example
                    // INFO_NOTE_ID = getKeyboardInfo() and INFO_NOTE_VALUE = 12.
                    intent.putExtra("INFO_NOTE_ID", saleMethod.getKeyboardInfo());
                    intent.putExtra("INFO_NOTE_VALUE", finalInfoNote);
                }
                startActivity(intent);
            } else {
                serviceHandler._execute(ctx, () -> {
                    launchOrderActivity(saleMethod, idClient);
                    return null;
                });
            }
        }
    }

    /* ************************************* NFC CASHLESS ********************************* */
    public void _displayNFCMenu(Client client) {
        // Shows the cashless card menu for a known client; every callback starts its action and
        // then returns false.
        new CashlessListIconDialog(this, client) {
            @Override
            public boolean onNewNote() {
                // A new note uses the first loaded sale method; with none loaded, nothing happens.
                if (saleMethodsList.size() > 0) {
                    launchOrderActivity(saleMethodsList.get(0), client.getId());
                }
                return false;
            }

            @Override
            public boolean onAdvancePayment() {
                Intent intent = new Intent(HomeActivity.this, AdvancePaymentActivity.class);
                intent.putExtra("CLIENT", client.getId());
                startActivity(intent);
                return false;
            }

            @Override
            public boolean onBlockCard() {
                new ConfirmDialog(R.string.valid, R.string.action_cancel,
                        ctx.getResources().getString(R.string.block_card)
                        , ctx.getResources().getString(R.string.block_card_confirmation), ctx) {
                    @Override
                    public void onCancel() {
                        Toast.makeText(ctx, R.string.cancel_1, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onValid() {
                        launchClientNumberManagement(ClientNumberManagement.STATE_DIALOG.BLOCK_CARD_WITHOUT_NUMBER, client);
                    }
                }.show();
                return false;
            }

            @Override
            public boolean onModifyNumber() {
                launchClientNumberManagement(ClientNumberManagement.STATE_DIALOG.MODIFY_CLIENT_NUMBER, client);
                return false;
            }

            @Override
            public boolean onAddNumber() {
                launchClientNumberManagement(ClientNumberManagement.STATE_DIALOG.GET_NUMBER_FROM_CLIENT, client);
                return false;
            }

            @Override
            public boolean onEditClient() {
                Intent editClient = new Intent(ctx, EditClientActivity.class);
                editClient.putExtra("CLIENT", client.getId());
                ctx.startActivity(editClient);
                return false;
            }

            @Override
            public boolean onDeblockCard() {
                // A client without a mobile number goes to the DEBLOCK_CARD state, and one with a
                // number goes to BLOCK_CARD_WITH_NUMBER.
                if (client.getMobile() == null || client.getMobile().isEmpty()) {
                    launchClientNumberManagement(ClientNumberManagement.STATE_DIALOG.DEBLOCK_CARD, client);
                } else {
                    launchClientNumberManagement(ClientNumberManagement.STATE_DIALOG.BLOCK_CARD_WITH_NUMBER, client);
                }
                return false;
            }
        };
    }

    // check if card is an existing card
    public void _handleNFC(String serial) {
        // si le module cashless est activé
        if (MerchantAccount.Companion.getInstance().hasCashlessOption()) {
            // Works only with the cashless option. A card serial that resolves to a client opens
            // the cashless menu, and an unknown serial creates a new client for the card.
            new GetClientRefTask(serial, false, this) {
                @Override
                public void onValidate(Client client) {
                    if (client != null) {
                        Debug.d(TAG, "onExistingCard client = " + client.getFullName());
                        _displayNFCMenu(client);
                    } else {
                        _createCardNFC(serial);
                    }
                }
            }.execute();
        }
    }

    // create card
    public void _createCardNFC(final String serial) {
        new ApiFulleAppsAsyncTask(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // A positive code means the client was created: it is built from "object", and
                    // the phone-number dialog opens in the GET_NUMBER_FROM_CLIENT state. Any other
                    // code, a parse error or onError leaves the screen unchanged.
                    if (jsonObject.getInt("code") > 0) {
                        Client client = new Client(jsonObject.getJSONObject("object"));
                        launchClientNumberManagement(ClientNumberManagement.STATE_DIALOG.GET_NUMBER_FROM_CLIENT, client);
                    }
                } catch (JSONException e) {
                    Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
                }
            }

            @Override
            public void onError() {

            }
        }.executeRoutine(new ApiFulleApps(this).createClientByReference(serial), getProgressDialog());
    }

    @Override
    public void _handleBarCode(final String barcode) {
       Debug.d(TAG, "_handleBarCode " + barcode);
        // intercepter les codes barres fullewebshop en commandes
        if(Tools.isFulleWebshopBarcode(barcode)) {
            // Webshop barcodes open the orders screen with the barcode as reference, except for a
            // multi-POS client, where nothing opens.
            if (!MultiPosClientService.isMultiposClientActive(this)) {
                Intent intent = new Intent(this, OrdersActivity.class);
                intent.putExtra("reference", barcode);
                startActivity(intent);
            }
        }

        // intercepter les codes barres clients
        else if(Tools.isFulleClientBarcode(barcode)) {
            // A client barcode is resolved and starts an order with the first sale method; an
            // unknown one shows an alert titled with the barcode.
            new GetFulleClientRefTask(barcode, ctx) {
                @Override
                public void onValidate(Client client) {
                    if(client != null) {
                        // lanceur de nouvelle commande
                        if(saleMethodsList.size() > 0) launchOrderActivity(saleMethodsList.get(0), client.getId());
                    } else {
                        AlertView.showAlert(barcode, ctx.getString(R.string.unknow_barcode_client), ctx, null);
                    }
                }
            }.execute();
        } else {
            // search client, gift card et check card
            ArrayList<MyListDialog.MyListOption> myListOptions = new ArrayList<>();
            // Any other barcode offers three lookups: client search, gift card and check card. The
            // list dialog is titled with the barcode.
            myListOptions.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HOME_BARCODE_SEARCH_CLIENT,
                    ctx.getString(R.string.search_client), "", MyIcons.Companion.getPersonSearch()));
            myListOptions.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HOME_BARCODE_GIFT_CARD,
                    ctx.getString(R.string.dialog_context_barcode_gift_card), "", MyIcons.Companion.getGift(),
                    Tools.colorIntToHex(this, R.color.gold)));

            myListOptions.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HOME_BARCODE_CHECK_CARD,
                    ctx.getString(R.string.dialog_context_barcode_check_card), "", MyIcons.Companion.getGift(),
                    Tools.colorIntToHex(this, R.color.gold)));


            MyListDialog myListDialog = new MyListDialog(ctx, myListOptions) {
                @Override
                public void onListItemClick(int adapterPosition) {
                    // CLIENT
                    if(adapterPosition == MyListDialog.MyListOption.HOME_BARCODE_SEARCH_CLIENT) {

                        // The clicked adapter position is compared with the same option constants
                        // used to build the list; a client search that finds nothing shows the
                        // unknown-client alert.
                        new GetClientRefTask(barcode, true, ctx) {
                            @Override
                            public void onValidate(Client client) {
                                if (client != null) {
                                    // lanceur de nouvelle commande
                                    if (saleMethodsList.size() > 0)
                                        launchOrderActivity(saleMethodsList.get(0), client.getId());
                                } else {
                                    AlertView.showAlert(barcode, ctx.getString(R.string.unknow_barcode_client), ctx, null);
                                }
                            }
                        }.execute();
                    } else if(adapterPosition == MyListDialog.MyListOption.HOME_BARCODE_GIFT_CARD) {
                        // A gift card is looked up with today's date; once it is marked as used, a
                        // toast confirms that it was archived.
                        new GiftCardManager(ctx) {
                            @Override
                            public void onSetUsed() {
                                Toast.makeText(ctx, R.string.gift_card_archived, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSaved(String result) {

                            }
                        }.execute(barcode, Tools.today());
                    }  else if(adapterPosition == MyListDialog.MyListOption.HOME_BARCODE_CHECK_CARD) {
                        new CheckCardManager(ctx) {
                            @Override
                            public void onSaved(JSONObject obj) {
                            }

                            @Override
                            public void onValid(Asset asset) {

                            }
                        }.search(barcode);
                    }

                }
            };
            myListDialog.setTitle(barcode);
            myListDialog.show();

        }
    }

    private void launchClientNumberManagement(ClientNumberManagement.STATE_DIALOG state, Client client) {
        // The client is kept under a second name for onCancel, which restarts the card lookup for
        // the original reference.
        Client cpyClient = client;
        // onGetClient, onCancel and a successful transfer or update end by calling _handleNFC with
        // a client reference. The card is then looked up again, and its menu reflects the change.
        CallbackForAskNumberPhone callback = new CallbackForAskNumberPhone() {
            @Override
            public void onGetClient(Client model) {
                Log.e(TAG, "Client avec numberPhone : " + model.getPhones());
                Toast.makeText(ctx, R.string.get_client_with_phone, Toast.LENGTH_LONG).show();
                _handleNFC(model.getReference());
            }

            @Override
            public void onCancel() {
                _handleNFC(cpyClient.getReference());
                Toast.makeText(ctx, R.string.cancel_update_phone_client, Toast.LENGTH_LONG).show();
            }

            // A transfer removes the old client from the local database; only a successful removal
            // restarts the lookup for the new client.
            @Override
            public void onTransfer(Client oldClient, Client newClient) {
                // delete old client
                if (MyApplication.getInstance().getDatabase().clientHelper.remove(oldClient.getId())) {
                    Toast.makeText(ctx, R.string.transfer_client_with_phone, Toast.LENGTH_LONG).show();
                    _handleNFC(newClient.getReference());
                } else {
                    Toast.makeText(ctx, R.string.transfer_client_with_phone_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onUpdate(Client clientUpdated) {
                // Updated, blocked and unblocked clients are stored through clientHelper.insert,
                // and its boolean result picks the success or error toast.
                if (MyApplication.getInstance().getDatabase().clientHelper.insert(clientUpdated)) {
                    _handleNFC(clientUpdated.getReference());
                    Toast.makeText(ctx, R.string.update_phone_client, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ctx, R.string.update_phone_client_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onBlock(Client blockedClient) {
                if (MyApplication.getInstance().getDatabase().clientHelper.insert(blockedClient)) {
                    Toast.makeText(ctx, R.string.block_client_with_phone, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ctx, R.string.block_client_with_phone_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onDeblock(Client blockedClient) {
                if (MyApplication.getInstance().getDatabase().clientHelper.insert(blockedClient)) {
                    Toast.makeText(ctx, R.string.deblock_client_with_phone, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ctx, R.string.deblock_client_with_phone_error, Toast.LENGTH_LONG).show();
                }
            }
        };
        new ClientNumberManagement(ctx, state, client, callback).show(ctx.getSupportFragmentManager(), "AskPhoneNumber");
    }
    /* ************************************* NFC CASHLESS ********************************* */

    // SYNCHRONISER
    public void lSynchronize(boolean userHasClicked) {
        Debug.d(TAG, "lSynchronize() is called");
        // Clears the pending client flag before starting, so onStart does not run this
        // synchronization again.
        MULTIPOS_CLIENT_SYNC = false;
        AnalyticsManager.INSTANCE.addCustomAnalytic(ctx, userHasClicked ? "manual" : "automatic", "general_synchronisation");
        progressDialog.setTitle(getString(R.string.synchronization_in_progress));
        progressDialog.show();
        // The progress dialog opened here is closed by the Handler, either on the message that
        // shows the success toast or on one of the two error messages.
        Synchronization.synchronizeAll(ctx, getHandler());
    }

    public void lSynchronizePrinters() {
        Debug.d(TAG, "lSynchronizePrinters() is called");
        MULTIPOS_PRINTERS_SYNC = false;
        Toast.makeText(getApplicationContext(), R.string.synchronization_printers, Toast.LENGTH_SHORT).show();
        // printerHelper.get(true) supplies the list that syncPrinters consumes in place.
        ArrayList<MyPrinter> printers = MyApplication.getInstance().getDatabase().printerHelper.get(true);
        syncPrinters(printers);
    }

    public void lSynchronizeSettings() {
        Debug.d(TAG, "lSynchronizeSettings() is called");
        new SyncSettingTask().execute(ctx);
    }

    /**
     * Synchronizes printers one at a time: each update or delete removes the head of the list and
     * recurses. With three printers, three tasks run in turn, and the fourth call finds the list
     * empty and reinitializes the print service with null.
     */
    private void syncPrinters(ArrayList<MyPrinter> printers) {
        Debug.d(TAG, "syncPrinters " + printers.size() );
        if (printers.isEmpty()) {
            try {
                MyApplication.getInstance().getPrintService().initialize(null);
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }

            return;
        }
        new SyncPrinterTask() {
            @Override
            public void onUpdate(MyPrinter mPrinter) {
                printers.remove(0);
                syncPrinters(printers);
            }

            @Override
            public void onDelete() {
                printers.remove(0);
                syncPrinters(printers);
            }

            // An error stops the chain: the remaining printers are left as they are and the print
            // service is not reinitialized.
            @Override
            public void onError() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), R.string.error_retry, Toast.LENGTH_SHORT).show();
            }
        }.execute(ctx, printers.get(0));
    }


    public void lPrinters(View v) {
        // The printers and settings screens both use permission code 3.
        PermissionManager.execute(ctx, 3,
                () -> startActivity(new Intent(ctx, DeviceActivity.class)));
    }

    private void lArchives() {
        startActivity(new Intent(ctx, ArchivesActivity.class));
    }

    private void lTracing() {
        PermissionManager.execute(ctx, 18,
                () -> startActivity(new Intent(ctx, TracingActivity.class)));
    }

    public void lClients(View v) {
        startActivity(new Intent(ctx, ClientActivity.class));
    }

    /**
     * The settings screen is launched for a result so that a RESULT_OK return can rebuild the home
     * screen.
     */
    public void lSettings(View v) {
        PermissionManager.execute(ctx, 3,
                () -> someActivityResultLauncher.launch(new Intent(ctx, SettingsActivity.class))
        );
    }

    private void lMultipos() {
        // Opens only in server mode, the same condition under which the drawer shows the multi-POS
        // item.
        if(MultiPosServerService.isMultiposServerActive(this)) {
            startActivity(new Intent(ctx, MultiPosActivity.class));
        }
    }

    /**
     * Registered as a field initializer, before the activity is started, which
     * registerForActivityResult requires. On RESULT_OK it resets the home screen and reapplies the
     * orientation.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Debug.d(TAG, "StartActivityForResult Activity.RESULT_OK");
                    resetHomeScreen();
                    setOrientation();
                }
            });

    public void lBookings() {
        startActivity(new Intent(ctx, BookingActivity.class));
    }

    public void lOrders() {
        // Any of the three order options opens the orders screen, first opening a service when
        // none is open. Without any of them, a webshop form dialog is shown.
        if(MerchantAccount.Companion.getInstance().hasOption("ORDER_GESTION")
                || MerchantAccount.Companion.getInstance().hasOption("DELIVERECT_GESTION")
                || MerchantAccount.Companion.getInstance().hasOption("ONLINE_ORDER_GESTION")) {
            if (ServiceManager.getInstance().hasServiceOpened()) {
                startActivity(new Intent(ctx, OrdersActivity.class));
            } else {
                serviceHandler._execute(ctx, () -> {
                    startActivity(new Intent(ctx, OrdersActivity.class));
                    return null;
                });
            }
        } else {
            new TypeFormDialog(ctx, TypeFormDialog.TypeFormEnum.webshop).show();
        }
    }

    public void lStock(View v) {
        // A multi-POS client goes straight to the stock state screen; otherwise StockUtility shows
        // its menu.
        if(MultiPosClientService.isMultiposClientActive(this)) {
            launchStateStock(this);
        } else {
            new StockUtility(ctx).displayMenu();
        }
    }

    public void lStatistics() {
        // The licence check comes before the permission check, so a restricted licence shows its
        // dialog without asking for permission.
        if(!LicenceManager.hasStatisticAccess(ctx)) {
            new LicenceRestrictedDialog(this, R.string.restricted_statistics).show();
            return;
        }

        PermissionManager.execute(ctx, 2, () -> {
            startActivity(new Intent(ctx, StatisticActivity.class));
        });
    }

    public void lDatas(View v) {
        PermissionManager.execute(this, 1, () -> {
            startActivity(new Intent(ctx, ItemListActivity.class));
        });
    }

    public void lCashflow(View v) {
        PermissionManager.execute(ctx, 14, this::launchCashflow);
    }

    private void launchCashflow() {
        startActivity(new Intent(ctx, CashFlowActivity.class));
    }

    private void launchSupport() {
        SupportActivity.Companion.openMenu(this);
    }

    // tout dépend de quelle activité on se trouve
    public static void launchStateStock(Activity ctx) {
        // Static so other activities can call it with their own context. The licence is checked
        // first, then permission 21, and only then does StateStockActivity open.
        if(!LicenceManager.hasStockMangement(ctx)) {
            new LicenceRestrictedDialog(ctx, R.string.restriction).show();
            return;
        }

        PermissionManager.execute(ctx, 21,
                () -> ctx.startActivity(new Intent(ctx, StateStockActivity.class))
        );
    }

    /**
     * After the licence and permission checks, SSOLinkGenerator produces a URL that opens in
     * WebViewActivity; nothing opens until getCustomToken reports success.
     */
    public void launchBackOffice() {
        if(!LicenceManager.hasBackOfficeManagement(ctx)) {
            new LicenceRestrictedDialog(this, R.string.restricted_backoffice).show();
            return;
        }

        PermissionManager.execute(this, 16,
                () -> new SSOLinkGenerator(ctx) {
                    @Override
                    public void onSuccess(String url) {
                        Debug.d("SSOLinkGenerator", "onSuccess() is called");
                        Debug.d("SSOLinkGenerator", url);
                        Intent intent = new Intent(ctx, WebViewActivity.class);
                        intent.putExtra("URL", url);
                        startActivity(intent);
                    }
                }.getCustomToken());
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Bound to the main looper, so messages posted by synchronization code are handled on the UI
     * thread whichever thread sends them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new IncomingHandlerCallback());
    class IncomingHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message, unknown codes included, returns true as handled.
            switch (msg.what) {
                // Closes the progress dialog if the activity still exists, reloads sale methods
                // with the new data, and shows the success toast. In server mode it also passes
                // the synchronization on through dispatch_sync.
                case 2:
                    if(!isDestroyed()) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                    //recharge les sale-method avec les nouveaux produits
                    new LoadSmTask(HomeActivity.this, saleMethodsList).execute();
                    Toast.makeText(getApplicationContext(), getString(R.string.successful_synchronization), Toast.LENGTH_LONG).show();


                    if(MyApplication.getInstance().getMultiposServerService() != null) {
                        MyApplication.getInstance().getMultiposServerService().dispatch_sync();
                    }
                    break;
                case 11:
                    // msg.obj carries a string resource id that becomes the progress title, so a
                    // sender must pass an Integer here.
                    progressDialog.setTitle(ctx.getString((int) msg.obj));
                    break;
                // Both codes end the wait and show the synchronization error dialog.
                case 47:
                case 50:
                    if(progressDialog.isShowing()) progressDialog.dismiss();
                    new MyAlertDialog(R.string.error,R.string.error_synchronize,ctx, null).show();
                    break;
                // Records a terminal-close tracing entry with data_1 set to LOGOUT before reading
                // the result. msg.obj must be the JSONObject answer. A positive LoginActivity.CODE
                // stops the client socket and, if LoginActivity.logout succeeds, returns to the
                // login screen; otherwise, or on a read error, an alert is shown.
                case 10:
                    HashMap<String, String> eventData = new HashMap<>();
                    eventData.put("data_1", "LOGOUT");
                    MyApplication.getInstance().getTracing().addNF525Operation(ctx, NF525_Events.AUDIT_TERMINAL_CLOSE, TracingDatabaseManager.getJsonLine(ctx, NF525_Events.AUDIT_TERMINAL_CLOSE, eventData).toString());
                    if(progressDialog.isShowing()) progressDialog.dismiss();
                    final JSONObject object = (JSONObject) msg.obj;
                    try {
                        if(object.getInt(LoginActivity.CODE) > 0) {
                            if(MyApplication.getInstance().getMultiposClientservice() != null) MyApplication.getInstance().getMultiposClientservice().stopSocket();
                            if (LoginActivity.logout(ctx)) {
                                launchLoginActivity();
                            }
                        } else {
                            AlertView.showAlert(ctx.getString(R.string.error), ctx.getString(R.string.error_retry), ctx, null);
                        }
                    } catch (Exception e) {
                        AlertView.showAlert(ctx.getString(R.string.error), ctx.getString(R.string.error_synchronize), ctx, null);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createResponsiveOptionsMenu(menu, R.menu.activity_main);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Either item may be missing from the inflated menu; in client mode both are hidden when
        // present. Outside France and its overseas territories, the archive item is hidden as
        // well.
        MenuItem menuItemArchive = menu.findItem(R.id.menu_archive);
        MenuItem menuWhatsNew = menu.findItem(R.id.menu_whats_new);
        if(MultiPosClientService.isMultiposClientActive(this)){
            if(menuItemArchive !=null) menuItemArchive.setVisible(false);
            if(menuWhatsNew !=null) menuWhatsNew.setVisible(false);
        }

        if(!Country.Companion.isFranceAndDomTom()) {
            menuItemArchive.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * These three callbacks let the multi-POS client trigger the same synchronizations as the
     * menu, with the general one logged as automatic.
     */
    @Override
    public void onMultiposClientSync() {
        lSynchronize(false);
    }

    @Override
    public void onMultiposClientPrintersSync() {
        lSynchronizePrinters();
    }

    @Override
    public void onMultiposClientSettingsSync() {
        lSynchronizeSettings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem action) {
        Debug.d(TAG, "onOptionsItemSelected is called");
        int itemId = action.getItemId();
        // The home button toggles the crossfader, the same as the toolbar navigation click.
        if (itemId == android.R.id.home) {
            if (crossFader != null) {
                crossFader.crossFade();
            }
            return true;
        } else if (itemId == R.id.menu_settings) {
            lSettings(null);
            return true;
        } else if (itemId == R.id.menu_tracing) {
            lTracing();
            return true;
        } else if (itemId == R.id.menu_support) {
            launchSupport();
            return true;
        } else if (itemId == R.id.menu_log_out) {
            AnalyticsManager.INSTANCE.addCustomAnalytic(this, "log_out", "button");
            homeProcedure._askLogOut();
            return true;
        } else if (itemId == R.id.menu_archive) {
            lArchives();
            return true;
        } else if (itemId == R.id.menu_printers) {
            lPrinters(null);
            return true;
        } else if (itemId == R.id.menu_synchronize) {
            lSynchronize(true);
            return true;
        } else if (itemId == R.id.menu_about) {
            AnalyticsManager.INSTANCE.addCustomAnalytic(this, "about_app", "button");
            new AboutDialog(this).show();
            return true;
        } else if (itemId == R.id.menu_quit) {
            AnalyticsManager.INSTANCE.addCustomAnalytic(this, "exit_app", "button");
            // Quit goes through onBackPressed, so an expanded crossfader is collapsed instead of
            // asking to close.
            onBackPressed();
            return true;
        } else if (itemId == R.id.menu_whats_new) {
            AnalyticsManager.INSTANCE.addCustomAnalytic(this, "whats_new", "button");
            new NewVersionDialog(ctx);
            return true;
        } else {
            return super.onOptionsItemSelected(action);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // When a coin acceptor is available, events it does not claim as widget events still
            // reach the normal dispatch, and its getMotionEventFromSolvovex result becomes the
            // return value. Any exception, such as getCoinAcceptor returning null, falls back to
            // the normal dispatch and returns false.
            if(!MyApplication.getInstance().getCoinAcceptor(this).getIsWidgetEvent(event)) super.dispatchTouchEvent(event);
            return MyApplication.getInstance().getCoinAcceptor(this).getMotionEventFromSolvovex(event);
        } catch(Exception e) {
            super.dispatchTouchEvent(event);
        }
        return false;
    }

    @Override
    public Activity getServerContext() {
        return this;
    }
}
