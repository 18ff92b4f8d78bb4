/*
 * Runs the order-taking screen where a point-of-sale note is created or reopened, filled with
 * products and then saved, sent to the kitchen or taken to payment. onCreate reads the intent
 * extras, and then either loads an existing note with GetNoteTask or passes through initialize,
 * which inserts a new note first. Both paths end in fInitialize, which builds the order-line
 * adapter and the product grid around the shared ticketToEdit. Products arrive by grid tap,
 * barcode, scale, photo-free voice search or activity results, and all of them go through
 * addOrderable and then addToList. Saving and cashing run a stock check, then InsertNoteTask, then
 * a callback that prints and closes the screen. The static NOTE_OPENED records which note is open
 * so that multi-device locks can be sent.
 */
package com.evvador.activities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicResize;
import android.renderscript.Type;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabenia.CashlessManager;
import com.evvador.R;
import com.evvador.activities.datas.ClientActivity;
import com.evvador.activities.datas.EditClientActivity;
import com.evvador.activities.datas.EditProductActivity;
import com.evvador.activities.datas.ItemProductActivity;
import com.evvador.adapter.NoteDetailAdapter;
import com.evvador.adapter.OrderableRecyclerView;
import com.evvador.alliance_reseaux.AllianceReseauxHandler;
import com.evvador.asynctask.CheckStockTask;
import com.evvador.asynctask.GetProductRefTask;
import com.evvador.asynctask.clients.GetClientRefTask;
import com.evvador.asynctask.clients.GetFulleClientRefTask;
import com.evvador.asynctask.multipos.GetNoteTask;
import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.asynctask.multipos.WebSocketTask;
import com.evvador.datas.BalanceScan;
import com.evvador.datas.InfoNote;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.datas.Product;
import com.evvador.datas.ProductBarcode;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.Service;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.clients.GroupDiscount;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.datas.discount.DiscountGroup;
import com.evvador.datas.logs.UserLog;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.datas.scans.ExaQRScan;
import com.evvador.datas.scans.HelmacQRScan;
import com.evvador.datas.stock.StockDetail;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.AskPriceDialog;
import com.evvador.dialogs.ClientNumberManagement;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.InfoNoteDialog;
import com.evvador.dialogs.KitchenMessageDialog;
import com.evvador.dialogs.KitchenMessagePrinterDialog;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.OptionsDialog;
import com.evvador.dialogs.ProductStateDialog;
import com.evvador.dialogs.PromptBarCodeDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.dialogs.productoptions.ChooseMenuProductDialog;
import com.evvador.dialogs.productoptions.ChooseProductOptionDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.interfaces.asknumberphone.CallbackForAskNumberPhone;
import com.evvador.manager.AutomaticPrintingManager;
import com.evvador.manager.BalanceManager;
import com.evvador.manager.ContextClientManager;
import com.evvador.manager.DisplayScreenManager;
import com.evvador.manager.FavoritePaymentMeanManager;
import com.evvador.manager.GiftCardManager;
import com.evvador.manager.KitchenLevelManager;
import com.evvador.manager.LogManager;
import com.evvador.manager.NoteManagement;
import com.evvador.manager.OrientationManager;
import com.evvador.manager.PermissionManager;
import com.evvador.manager.ServiceManager;
import com.evvador.multipos.BroadcastMultiPosClient;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.presentations.OrderPresentationManager;
import com.evvador.printing.DevicePrinter;
import com.evvador.tools.BarCodeScannerIntent;
import com.evvador.tools.IntentResult;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.Expander;
import com.evvador.utility.FidelityPopupClickListener;
import com.evvador.utility.MyApplication;
import com.evvador.utility.MyMovingLinearLayout;
import com.evvador.utility.OrderNotifyAdapter;
import com.evvador.utility.RecyclerViewItemClickInterface;
import com.evvador.utility.RecyclerViewItemTouchHelperCallback;
import com.evvador.utility.SaveImageUtility;
import com.evvador.utility.SnackBarWrapper;
import com.evvador.utility.StockUtility;
import com.evvador.utility.drawer_utility.MyIcons;
import com.velrelin.CreditCardPaymentManager;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.gson.JsonObject;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TakeNoteActivity extends MyAppCompatActivity implements ChooseMenuProductDialog.DialogMenuSelectionInterface, BroadcastMultiPosClientInterface, ValueAnimator.AnimatorUpdateListener, OrderNotifyAdapter, RecyclerViewItemClickInterface, TakeOrderInterface, BarcodeHandlerInterface, VolumeHandlerInterface, AutomaticLogOutInterface {
    protected static String TAG = "TakeNoteActivity";

    /**
     * Marker stored in actionCallback while a client is being picked, so that setClient can resume
     * the reservation flow; 0 in actionCallback means nothing is pending.
     */
    public static int CALLBACK_ALLIANCE_RESEAUX = 1;
    public static boolean HAS_FAVORITES;
    /**
     * Sentinel for "no note open"; setNoteOpened only sends lock messages for ids above zero, so
     * this negative value never reaches the dispatcher.
     */
    public static final long NOTE_OPENED_DEFAULT = -99;

    @Override
    public MyAppCompatActivity getContext() {
        return this;
    }
    @Override
    public MyAppCompatActivity getServerContext() {
        return this;
    }
    /**
     * Holds this same activity once onCreate has run, so lambdas and anonymous dialogs can reach
     * it without qualifying TakeNoteActivity.this.
     */
    private MyAppCompatActivity ctx;
    /**
     * Id of the note being edited: -99 until onCreate reads the "NOTE" extra, and 0 or less for a
     * new note. onBackPressed(View) uses it to choose between destroying an unsaved new note and
     * simply closing.
     */
    private long editNote;
    public View empty_order_list;
    public RecyclerView listOrderItems;
    public LinearLayout progressBar;
    public LinearLayout container;
    public Expander expander;
    private TextView SplitTotalOrder, NameSplitTotalOrder;
    private TextView totalOrder, quantityOrder;
    private TextView discountTextView;
    private LinearLayout SplitTotalOrderLayout;
    private TextView headerDetail;
    private Button chargeBtn, logBtn , reclamBtn;
    private LogManager logManager;
    private BottomNavigationView bottomNavigationView;
    /**
     * creationMode becomes true only when initialize builds a new note, and it makes fInitialize
     * open the required-information dialog. orderMode is reset to false by initialize and is read
     * when backing out and after a fast cash.
     */
    public boolean creationMode = false, orderMode = false;
    private NoteDetailAdapter noteDetailAdapter;
    private GridLayoutManager gridLayoutManagerForProducts;
    private OrderableRecyclerView recyclerViewAdapterForProducts;
    private OrderPresentationManager orderPresentationManager;
    private RecyclerView recyclerViewForProducts;
    private RubricListFragment rubricListFragment;
    /**
     * One-shot action run by setClient right after a client is attached, then cleared so it cannot
     * run twice.
     */
    private Runnable clientCallable = null;
    private int actionCallback = 0;
    private SaleMethod currentSaleMethod;
    private MyAlertDialog myAlertDialog;
    public InfoNoteDialog infoNoteDialog;
    public PromptBarCodeDialog promptBarCodeDialog;
    private KitchenLevelManager kitchenLevelManager;
    private ClientNumberManagement clientNumberManagement;
    /**
     * Only created in onResume on scale devices and released in onPause. When it is non-null,
     * addOrderable reads the live weight for products that take decimals.
     */
    protected BalanceManager balanceManager;
    /**
     * Guard set by onCallbackCash so that a second call during the same payment does nothing.
     */
    public boolean onCallbackCash = false;
    /**
     * Copy of the note's cancellation list taken before each insert. InsertNoteTask replaces
     * ticketToEdit with the note it returns, so the callbacks add this list back onto the new
     * object.
     */
    private List<OrderDetail> cancellation;
    private Bundle bundle;
    private FavoritePaymentMeanManager favoritePaymentMeanManager;
    /**
     * Static, so it is shared by every instance and read elsewhere to know which note is on
     * screen; it must only be changed through setNoteOpened so the locks stay in step.
     */
    public static long NOTE_OPENED = NOTE_OPENED_DEFAULT;

    private Service service; // active service

    /**
     * Records the newly opened note and, when this device runs the multi-device server service,
     * sends a lock for the new note and then an unlock for the previous one. For example, moving
     * from note 12 to note 15 sends lock(15) and then unlock(12). Ids of 0 or below are stored but
     * produce no message, which is how NOTE_OPENED_DEFAULT is handled.
     */
    public static void setNoteOpened(long noteOpened) {
        Debug.d(TAG, "setNoteOpened() is called / idNote = " + noteOpened);
        long last = TakeNoteActivity.NOTE_OPENED;
        TakeNoteActivity.NOTE_OPENED = noteOpened;
        if(MyApplication.getInstance().getMultiposServerService() != null) {
            if(noteOpened > 0)
                MyApplication.getInstance().getMultiposServerService().dispatch_lock_note(noteOpened, true);
            if(last > 0)
                MyApplication.getInstance().getMultiposServerService().dispatch_lock_note(last, false);
        }
    }

    @Override
    public void onMultiposClientLockNote(long idNote, boolean locked) {
        Debug.d(TAG, "onMultiposClientLockNote() is called");
        Debug.d(TAG, "idNote = "+idNote);
        Debug.d(TAG, "locked = "+locked);
    }

    public void onMultiposClientNotifyNotes() {

    }

    @Override
    public void onMultiposClientRegistered(String client, long idClient) {
        Debug.d(TAG, "onRegistered() is called");

        if(this.myAlertDialog != null && this.myAlertDialog.isShowing())
            this.myAlertDialog.dismiss();
        Toast.makeText(getApplicationContext(), getString(R.string.connection_multipos), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMultiposClientPrintersSync() {

    }

    @Override
    public void onMultiposClientSettingsSync() {

    }

    @Override
    public void onMultiposClientSync() {

    }

    /**
     * Server messages can arrive off the UI thread, so the alert and the ringing are posted with
     * runOnUiThread.
     */
    @Override
    public void onMultiposClientMessage(String message) {
        Debug.d(TAG, "onMultiposClientMessage() is called");
        Debug.d(TAG, "message = "+message);

        Activity activity = this;
        this.runOnUiThread(() -> {
            MyAlertDialog dialog = new MyAlertDialog(getString(R.string.multipos), message, activity, null);
            dialog.setImageView(R.drawable.ic_message);
            dialog.show();
            Tools.ring(activity);
        });
    }

    /**
     * stopped == true means the server is busy, so the progress dialog blocks input until a later
     * call dismisses it.
     */
    @Override
    public void onMultiposHandling(boolean stopped) {
        if(getProgressDialog() != null) {
            if(stopped)
                getProgressDialog().show();
            else
                getProgressDialog().dismiss();
        }
    }

    /**
     * The error code passed in stopped decides what the strict alert does when it is closed: -1
     * restarts the client socket if the client service exists, -5 closes this screen, and any
     * other code just dismisses the alert. Strict mode is set so the user has to acknowledge the
     * error.
     */
    @Override
    public void onMultiposClientError(int stopped, String message) {
        Debug.d(TAG, "onMultiposError() is called");
        Debug.d(TAG, "code = "+stopped);
        Debug.d(TAG, "message = "+message);

        if(getProgressDialog() != null)
            getProgressDialog().dismiss();

        // Any earlier alert is dismissed first so that only one error dialog is on screen and
        // myAlertDialog refers to the visible one.
        if(this.myAlertDialog != null && this.myAlertDialog.isShowing())
            this.myAlertDialog.dismiss();
        this.myAlertDialog = new MyAlertDialog(getString(R.string.error), message, ctx, () -> {
            if(MyApplication.getInstance().getMultiposClientservice() != null && stopped == -1) {
                MyApplication.getInstance().getMultiposClientservice().startSocket();
            } else if(stopped == -5) {
                myAlertDialog.dismiss();
                finish();
            } else
                myAlertDialog.dismiss();
            return null;
        });
        this.myAlertDialog.setStrictMode(true);
        this.myAlertDialog.show();
    }

    public LinearLayout getProgressBar() {
        return progressBar;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public NoteDetailAdapter getNoteDetailAdapter() {
        return noteDetailAdapter;
    }

    /**
     * Created once with this activity as context and listener. It is registered in onResume and
     * unregistered in onPause, so server callbacks reach this screen only while it is in the
     * foreground.
     */
    private final BroadcastMultiPosClient clientReceiver = new BroadcastMultiPosClient(this, this);

    /**
     * Permet de lancer la recherche de produit par commande vocale
     */
    public void speech(Context context, ArrayList<String> resultPhrases) {
        // The network request cannot run on the main thread, so a plain thread does the call and
        // only the cart update is posted back with runOnUiThread.
        new Thread() {
            @Override public void run() {
                try {

                    JSONObject params = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    // Every recognised phrase is sent, not just the best one, under the "speechs"
                    // key, and the server chooses the match.
                    for(int i = 0; i < resultPhrases.size(); i++) {
                        jsonArray.put(resultPhrases.get(i));
                    }
                    params.put("speechs", jsonArray);

                    MyHttpConnection myHttpConnection = new MyHttpConnection(context);
                    JSONObject jsonObject = myHttpConnection.apiFulleApps(context, "POST", "/speech/products", params);

                    Debug.d(TAG, "speech");
                    Debug.d(TAG, jsonObject.toString());

                    // Only the first entry of "list" is used; its "id" picks the product, and the
                    // quantity comes from the top-level "quantity" field. An empty list adds
                    // nothing, and a missing field throws and is only logged.
                    JSONArray jsonArray1 = jsonObject.getJSONArray("list");
                    if(jsonArray1.length() > 0) {
                        long idProduct = jsonArray1.getJSONObject(0).getLong("id");
                        int quantity = jsonObject.getInt("quantity");
                        runOnUiThread(() -> {
                            try {
                                // The product is looked up within the current sale method and
                                // added with user = true, so free-price, decimal and reference
                                // prompts still apply, and with a decimal quantity of 1.
                                Orderable orderable = MyApplication.getInstance().getDatabase().productHelper.getOrderable(ticketToEdit.getSaleMethod().getId(), idProduct);
                                if (orderable != null) {

                                    addOrderable(orderable, true, quantity ,1);
                                }
                            } catch(Exception ex) {
                                Debug.e(TAG, "Exception " + ex.getMessage());
                            }
                        });
                    }


                } catch(Exception ex) {
                    Debug.e(TAG, "Exception " + ex.getMessage());
                }
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_order);

        Debug.d(TAG, "onCreate() is called");
        Debug.d(TAG, "savedInstanceState = "+(savedInstanceState != null));

        bundle = getIntent().getExtras();
        editNote = -99;
        ctx = this;

        // Stock checks in addToList happen when stock handling is enabled on this device or when
        // the account has the stock option.
        stockMode = StockUtility.isEnabledLocal(this) || MerchantAccount.Companion.getInstance().hasStockOption();

        MyMovingLinearLayout myMovingLinearLayout = findViewById(R.id.ImageButtonExpand);

        if(myMovingLinearLayout != null) {
            Debug.d(TAG, "myMovingLinearLayout != null");
            myMovingLinearLayout.setMyMovingListener(findViewById(R.id.topWeightLinearLayout), findViewById(R.id.bottomWeightLinearLayout));
            // Restores the saved split between the product area and the order area, falling back
            // to the default weight from resources.
            myMovingLinearLayout.onMove(LocalPreferenceManager.getInstance(getContext()).getFloat(LocalPreferenceConstant.NOTE_WEIGHT_LAYOUT, (float) getResources().getInteger(R.integer.default_note_weight_layout)));
        }
        service = ServiceManager.getInstance().getCurrent();
        recyclerViewForProducts = findViewById(R.id.recycler_view);
        listOrderItems = findViewById(R.id.list_order_items);

        LinearLayoutManager listOrderItemsLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        listOrderItems.setLayoutManager(listOrderItemsLayoutManager);

        progressBar = findViewById(R.id.progressBar);
        headerDetail = findViewById(R.id.headerDetail);
        Button memorizeBtn = findViewById(R.id.memorizeBtn);
        empty_order_list = findViewById(R.id.empty_order_list);

        kitchenLevelManager = new KitchenLevelManager(this);

        chargeBtn = findViewById(R.id.chargeBtn);
        container = findViewById(R.id.container);
        totalOrder = findViewById(R.id.total_order);
        quantityOrder = findViewById(R.id.quantity_order);
        SplitTotalOrderLayout = findViewById(R.id.SplitTotalOrderLayout);
        NameSplitTotalOrder = findViewById(R.id.NameSplitTotalOrder);
        SplitTotalOrder = findViewById(R.id.NameSplitTotalOrder_total);
        discountTextView = findViewById(R.id.discount_textView);
        logBtn = findViewById(R.id.button_log);
        Button saleMethodBtn = findViewById(R.id.button_sale_method);
        this.reclamBtn = findViewById(R.id.reclamBtn);
        rubricListFragment = (RubricListFragment) this.getSupportFragmentManager().findFragmentById(R.id.RubricListFragment);

        logManager = new LogManager(this, logBtn, false) {
            @Override
            public void onLogged() {

            }
        };
        logManager.initialize();
        logManager.updateLogButton();

        MaterialToolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
        }

        FloatingActionButton fab = findViewById(R.id.bottom_fab);
        if(fab != null) {
            fab.setImageResource(R.drawable.ic_action_cash);
            fab.setOnClickListener(v -> cash(null));
        }

        // getExtras() must be non-null because "SALE_METHOD" is read without a check; every later
        // step depends on currentSaleMethod.
        currentSaleMethod = MyApplication.getInstance().getDatabase().saleMethodHelper.get(bundle.getLong("SALE_METHOD"));
        long bundleGetLong = bundle.getLong("SALE_METHOD");
        Debug.e(TAG, "Bundle getLong : " + bundleGetLong);

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        if(bottomNavigationView != null) {
            bottomNavigationView.inflateMenu(R.menu.activity_new_note_1);
            bottomNavigationView.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
            // Bottom-bar taps go through the same id-based handler as the toolbar menu. That
            // handler returns true in every case, so the tapped item always shows as selected.
            bottomNavigationView.setOnItemSelectedListener(item -> onOptionsItemSelected(item.getItemId()));
            prepareOptionsMenu(bottomNavigationView.getMenu());
        }

        gridLayoutManagerForProducts = new GridLayoutManager(this, GridSizeSettings.getColumns(ctx));
        gridLayoutManagerForProducts.setOrientation(GridLayoutManager.VERTICAL);
        // Header rows of the product grid take the full row and products take one cell; with 4
        // columns, a header spans 4 and each product spans 1.
        gridLayoutManagerForProducts.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return recyclerViewAdapterForProducts.isItemHeader(position) ? gridLayoutManagerForProducts.getSpanCount() : 1;
            }
        });
        recyclerViewForProducts.setLayoutManager(gridLayoutManagerForProducts);
        recyclerViewForProducts.setHasFixedSize(true);

        // Layouts with a sale-method button show the name there, disabled because the method
        // cannot be changed on this screen; other layouts show it as the toolbar subtitle.
        if(saleMethodBtn != null) {
            saleMethodBtn.setText(currentSaleMethod.getName());
            saleMethodBtn.setEnabled(false);
        } else {
            getSupportActionBar().setSubtitle(currentSaleMethod.getName());
        }

        if(memorizeBtn != null) {
            memorizeBtn.setOnClickListener(null);
            memorizeBtn.setOnClickListener(v -> saveEvent());
        }

        // si non défini => on crée un ticket, sinon on le charge
        editNote = bundle.getLong("NOTE");
        ticketToEdit = null;
        ArrayList<Integer> locations = new ArrayList<>();
        // "LOCATIONS" is optional; when it is absent, addAll(null) throws and the catch leaves an
        // empty list, so no location is preset.
        try {
            ArrayList<Integer> integerArrayList = (ArrayList<Integer>) getIntent().getSerializableExtra("LOCATIONS");
            locations.addAll(integerArrayList);
            Debug.d(TAG, "locations size = "+locations.size());
        } catch (Exception e) {
            Debug.e(TAG, "Exception locations "+e.getMessage());
        }
        if (editNote > 0) {

            // An existing note is fetched before anything is built. If it already has a ticket id
            // it has been turned into a sale, so the screen closes instead of editing it; a fetch
            // error also closes the screen.
            new GetNoteTask(getProgressDialog(), true) {
                @Override
                public void onSuccess(NoteTicket note) {
                    if(note.getIdTicket() > 0) {
                        finish();
                    } else {
                        ticketToEdit = note;
                        // ticketToEdit is set before initialize is called, which makes initialize
                        // skip creation and go straight to fInitialize.
                        initialize(editNote, bundle.getLong("CLIENT"), bundle.getInt("INFO_NOTE_VALUE"), bundle.getLong("INFO_NOTE_ID"), bundle.getInt("N_PEOPLE"), locations);
                        if(LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.OPEN_NOTE_SWITCH_VENDOR, false))
                            logManager.setLastTicketForSwitchVendor(ticketToEdit);
                    }
                }

                @Override
                public void onError(String errorCode) {
                    finish();
                }
            }.launch(this, editNote);

        } else {

            initialize(bundle.getLong("NOTE"), bundle.getLong("CLIENT"), bundle.getInt("INFO_NOTE_VALUE"), bundle.getLong("INFO_NOTE_ID"), bundle.getInt("N_PEOPLE"), locations);

        }
}

    /**
     * Saves a reference to the current note's cancellations before an insert swaps in a new note
     * object; this must run before the insert, or the callbacks would merge the wrong list.
     */
    public void setCancellations() {
        cancellation = ticketToEdit.getCancellation();
    }

    /**
     * Called on each animation frame so the container is laid out again and its animated size is
     * applied.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        container.requestLayout();
    }

    /**
     * Creates a note when ticketToEdit is null and otherwise goes straight to fInitialize. The
     * creation path is the only one that can refuse to open: periodicity, chronology or licence
     * checks show a dialog and return without creating anything. The new note is inserted before
     * the screen is built, so it has a database id when fInitialize locks it.
     */
    public void initialize(long editNote, long clientBundle, int infoNoteValue, long infoNoteId, int nPeople, ArrayList<Integer> locations) {
        Debug.d(TAG, "initialize is called");
        DisplayScreenManager.home(ctx);
        SnackBarWrapper.showPrintTicket(findViewById(R.id.coordinator), this, SnackBarWrapper.SNACKBAR_LONG_DURATION);

        orderMode = false;
        this.editNote = editNote;

        // In per-course kitchen mode with manual level choice, the selected kitchen level goes
        // back to the first one for every new or reopened note, and the level list is reloaded.
        if(currentSaleMethod.getKitchenLevel() == 2 && LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.MANUAL_KITCHEN_LEVEL, false)) {
            LocalPreferenceManager.getInstance(this).putInt(LocalPreferenceConstant.CURRENT_SELECT_KITCHEN_LEVEL, 0);
            if(this.kitchenLevelManager != null)
                this.kitchenLevelManager.load(); // charger les niveaux
        }

        if(ticketToEdit == null) { // si création
            // The opening-day periodicity and ticket chronology checks are skipped in debug
            // builds, when there is no active service, and when the country rule reports no
            // periodicity (0).
            if(!Debug.debug && service != null && CountrySpecification.Companion.haveHourPeriodicity() > 0) {
                Service service1 = MyApplication.getInstance().getDatabase().serviceHelper.getDateOpenedOfADay(service.getDate());
                if(service1 != null && service1.exceedHourPeriodicity(CountrySpecification.Companion.haveHourPeriodicity())) {
                    String title = ctx.getString(R.string.error);
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Tools.DATE_PATTERN, Locale.getDefault());
                        Date date = simpleDateFormat.parse(service1.getDate());
                        // When the service date parses, the dialog title becomes that full date
                        // capitalised; on a parse failure the generic error title is kept.
                        title = StringUtils.capitalize(Tools.secondsToString(date.getTime(), Tools.STRING_FULL_DATE_PATTERN));
                    } catch (ParseException ex) {
                        Debug.d(TAG, "ParseException "+ex.getMessage());
                    }
                    new MyAlertDialog(title,getString(R.string.error_exceeded_periodicity), this, () -> {
                        finish();
                        return null;
                    }).show();
                    return;
                }
                if(!MyApplication.getInstance().getDatabase().noteHelper.isAfterLastTicket()) {
                    new MyAlertDialog(getString(R.string.error),getString(R.string.error_exceeded_chronology), this, () -> {
                        finish();
                        return null;
                    }).show();
                    return;
                }
            }
            // Licence quotas are counted only on the main device; a device acting as a
            // multi-device client does not check them. The trial limit is tested first and then
            // the non-premium limit, both against the number of notes for the current service
            // date.
            if(!MultiPosClientService.isMultiposClientActive(ctx)) {
                if(MerchantAccount.Companion.getInstance().isTrial() && MyApplication.getInstance().getDatabase().noteHelper.count(service.getDate()) >= LicenceManager.MAX_TICKETS_TRIAL) { // mode trial
                    new LicenceRestrictedDialog(this, R.string.restricted_tickets_trial, true).show();
                    return;
                }
                if(!MerchantAccount.Companion.getInstance().getLicence().getLevel().equals("premium") && MyApplication.getInstance().getDatabase().noteHelper.count(service.getDate()) >= LicenceManager.getTicketsMax(ctx)) {
                    new LicenceRestrictedDialog(this, R.string.restricted_tickets, true).show();
                    return;
                }
            }
            creationMode = true;
            ticketToEdit = NoteTicket.newInstance(this, service, currentSaleMethod, false);
            // Preset values from the launching screen become info notes: the info-note value under
            // its id, and the people count under the account's people attribute when that
            // attribute is configured (id above 0).
            if(infoNoteValue > 0) {
                ticketToEdit.setInfoNote(infoNoteId, infoNoteValue);
            }
            if(nPeople > 0) {
                long idPeopleAttribute = MerchantAccount.Companion.getInstance().getID_PeopleAttribute();
                if(idPeopleAttribute > 0) {
                    ticketToEdit.setInfoNote(idPeopleAttribute, nPeople);
                }
            }
            // Locations are added as strings to the note's locations info note; if the note has no
            // such info note, they are dropped.
            if(locations != null && !locations.isEmpty()) {
                InfoNote locationsInfo = ticketToEdit.getLocations();
                if(locationsInfo != null) {
                    for(Integer i : locations) {
                        locationsInfo.addValue(String.valueOf(i));
                    }
                }
            }
            // The note is inserted before any product is added so that it has an id; a failed
            // insert closes the screen because nothing can be edited without that id.
            new InsertNoteTask(getProgressDialog(), false) {
                @Override
                public void onSuccess(NoteTicket inserted) {
                    Debug.d(TAG, "InsertNoteTask onSuccess");
                    Debug.d(TAG, "getIdNote "+ inserted.getIdNote());

                    ticketToEdit = inserted;

                    // The automatic discount, if any, is applied only to newly created notes;
                    // reopened notes keep whatever discount they have.
                    DiscountGroup discountGroup = MyApplication.getInstance().getDatabase().discountsHelper.getAutomaticDiscount();
                    if(discountGroup != null)
                        ticketToEdit.setDiscount(discountGroup);

                    if(LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.OPEN_NOTE_SWITCH_VENDOR, false))
                        logManager.setLastTicketForSwitchVendor(ticketToEdit);

                    fInitialize(clientBundle);
                }

                @Override
                public void onError() {
                    Debug.d(TAG, "InsertNoteTask onError");
                    finish();
                }
            }.launch(this, ticketToEdit);
        } else { // si edit
            fInitialize(clientBundle);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(this.orderPresentationManager != null)
            this.orderPresentationManager.updatePresentation(false);
    }

    /**
     * Builds the header from the locations, or from the service note number when there are no
     * locations, followed by the people count when it is set, joined with " / ". For example,
     * locations "3,4" and people value "4" give "3,4 / <attribute name> 4".
     */
    private void refreshNoteInformations() {

        ArrayList<String> infos = new ArrayList<>();

        String locations = ticketToEdit.getLocationsImplode(true, true, ",");

        InfoNote PeopleInformations = ticketToEdit.getPeopleInformation(ctx);

        if(!locations.isEmpty())
            infos.add(locations);
        else
            infos.add(getString(R.string.service_note)+" "+ticketToEdit.getrServiceNote());

        if(PeopleInformations != null && PeopleInformations.getFirstValue() != null && !PeopleInformations.getFirstValue().isEmpty())
            infos.add(PeopleInformations.getName() + ' ' + PeopleInformations.getFirstValue());
        if(headerDetail != null)
            headerDetail.setText(Tools.implode(" / ", infos));
        else if(getSupportActionBar() != null)
            getSupportActionBar().setTitle(Tools.implode(" / ", infos));
    }

    /**
     * Builds the screen around ticketToEdit, which must already hold an inserted note. The steps
     * are: log an edit trace for non-empty notes, lock the note, wire the order-line adapter,
     * attach the client passed in, set up the payment shortcuts and the reclaim button, prompt for
     * required information on new notes, and finally attach the product grid, which starts empty
     * and is filled by the rubric fragment.
     */
    private void fInitialize(long clientBundle) {
        Debug.d(TAG, "fInitialize is called");
        Debug.d(TAG, "ticketToEdit.getInfoNotes() "+ticketToEdit.getInfoNotes().size());

        // A tracing event is written only when an existing note with lines is reopened; it records
        // the note reference and its total with the currency symbol.
        if(!ticketToEdit.getDetails().isEmpty()) { // si on a des entrées
            HashMap<String, String> map = new HashMap<>();
            map.put("data_1", ticketToEdit.getrNote());
            map.put("data_2", Tools.roundDecimals(this, ticketToEdit.getTotalTTC()) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.ORDER_EDIT, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.ORDER_EDIT, map).toString());
        }

        setNoteOpened(ticketToEdit.getIdNote());

        // finish() only schedules the close, so the rest of this method still runs for a note that
        // is already paid.
        if(ticketToEdit.getLevel() >= NoteTicket.CLOSED) {
            finish(); // si déjà payé
        }

        refreshNoteInformations();

        noteDetailAdapter = new NoteDetailAdapter(this, ticketToEdit, false, true);
        // This activity is registered as the adapter's click and order delegate, which is how
        // onItemClicked, onRowLongClicked and the other list callbacks reach it.
        noteDetailAdapter.clickDelegate = this;
        noteDetailAdapter.orderDelegate = this;
        noteDetailAdapter.notifyDataChanged();

        // Swipe gestures on order lines are attached only in per-course kitchen mode (level 2).
        if(ticketToEdit.getSaleMethod().getKitchenLevel() == 2) {
            RecyclerViewItemTouchHelperCallback swipeHandler = new RecyclerViewItemTouchHelperCallback(noteDetailAdapter);
            new ItemTouchHelper(swipeHandler).attachToRecyclerView(listOrderItems);
        }
        listOrderItems.setAdapter(noteDetailAdapter);

        if(clientBundle > 0) {
            Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(clientBundle);
            ticketToEdit.setClient(ctx, client, true);
        }

        // Favourite payment shortcuts are created only when the reservation handler is unavailable
        // and the sale method is not per-course; elsewhere favoritePaymentMeanManager stays null,
        // and every use checks for that.
        if(!AllianceReseauxHandler.isAvailable(this) && currentSaleMethod.getKitchenLevel() != 2) {
            favoritePaymentMeanManager = new FavoritePaymentMeanManager(this);
            favoritePaymentMeanManager.init(ticketToEdit);
        }

        if(reclamBtn != null) {
            if(currentSaleMethod.getKitchenLevel() == 2) {
                reclamBtn.setVisibility(View.VISIBLE);
                reclamBtn.setOnClickListener(v -> saveEvent(7));
            }
        }

        setUpClient();

        // Only new notes get the information dialog at startup, and it opens only when some fields
        // are required.
        if(creationMode) { // au lancement
            Debug.d(TAG, "ticketToEdit.getInfoNotes().size()  = "+ticketToEdit.getInfoNotes().size());
            _launchEditInformations(true);
        }
        recyclerViewAdapterForProducts = new OrderableRecyclerView(this, ticketToEdit, new ArrayList<>());
        recyclerViewForProducts.setAdapter(recyclerViewAdapterForProducts);
        if(rubricListFragment != null) {
            rubricListFragment.initialize(ticketToEdit.getSaleMethod().getId());
        }
    }

    @Override
    public OrderableRecyclerView getRecyclerViewAdapterForProducts() {
        return recyclerViewAdapterForProducts;
    }

    @Override
    public void onItemLongClick(Orderable orderable) {
        new ProductStateDialog(orderable, ticketToEdit, ctx).show();
    }

    /**
     * The grid item is cloned so that changes made while adding, such as the price-period name
     * suffix, affect only the order line and not the grid tile.
     */
    @Override
    public void onItemClick(int position, Orderable orderable) {
        try {
            addOrderable(orderable.clone(), true, 1, 0f);
        } catch (CloneNotSupportedException e) {
            Debug.e(TAG, "CloneNotSupportedException", e);
        }
        if(rubricListFragment != null)
            rubricListFragment.resetSearchField();
    }

    /**
     * Applies the column count from settings to the grid and redraws it, because the cell size
     * depends on the span count.
     */
    private void setUpGridSize() {
        int spanCount = GridSizeSettings.getColumns(ctx);
        gridLayoutManagerForProducts.setSpanCount(spanCount);
        recyclerViewAdapterForProducts.notifyDataSetChanged();
    }

    /**
     * Refreshes everything that depends on the attached client: a toast naming it, the charge
     * label, the menu titles and the order lines. The product grid is redrawn only when the client
     * has fidelity points, since only then do tiles show client-specific content.
     */
    public void setUpClient() {
        if(ticketToEdit.getClient() != null) {
            Toast.makeText(getApplicationContext(), String.format(ctx.getString(R.string.associated_client), ticketToEdit.getClient()), Toast.LENGTH_SHORT).show();
        }
        try {
            if(chargeBtn != null) {
                    chargeBtn.setText(ctx.getString(R.string.charge_i));
            }
        }
        catch(NullPointerException e) {
            Debug.e(TAG, "NullPointerException", e);
        }
        invalidateOptionsMenu();
        noteDetailAdapter.notifyDataChanged();
        if(recyclerViewAdapterForProducts != null) {
            if(ticketToEdit.getClient() != null && ticketToEdit.getClient().getFidelityPoints() > 0) {
                recyclerViewAdapterForProducts.notifyDataSetChanged();
            }
        }
    }

    public void setClientCallable(Runnable runnable) {
        clientCallable = runnable;
    }

    /**
     * Offered for a scanned code that matched neither a product nor a client. The five choices
     * create or edit a product (result 9865), create or edit a client (result 9866, which attaches
     * that client), or open the gift-card flow with the code and the note's service date.
     */
    private void contextBarCodeMenu(String sequence) {
        ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();
        options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.BARCODE_ADD_PRODUCT, ctx.getString(R.string.dialog_context_barcode_add_product), "", MyIcons.Companion.getPlus()));
        options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.BARCODE_EDIT_PRODUCT, ctx.getString(R.string.dialog_context_barcode_update_product), "", MyIcons.Companion.getEdit()));
        options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.BARCODE_ADD_CLIENT, ctx.getString(R.string.dialog_context_barcode_add_client), "", MyIcons.Companion.getPlus()));
        options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.BARCODE_EDIT_CLIENT, ctx.getString(R.string.dialog_context_barcode_update_client), "", MyIcons.Companion.getEdit()));
        options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.BARCODE_GIFT_CARD, ctx.getString(R.string.dialog_context_barcode_gift_card), "", MyIcons.Companion.getGift(), Tools.colorIntToHex(this, R.color.gold)));
        MyListDialog dialog = new MyListDialog(ctx, options) {
            @Override
            public void onListItemClick(int action) {
                if(action == MyListDialog.MyListOption.BARCODE_ADD_PRODUCT) {
                    askProductInterface(sequence, true);
                } else if(action == MyListDialog.MyListOption.BARCODE_EDIT_PRODUCT) {
                    askProductInterface(sequence, false);
                } else if(action == MyListDialog.MyListOption.BARCODE_ADD_CLIENT) {
                    Intent intent = new Intent(ctx, EditClientActivity.class);
                    intent.putExtra("product_barcode", sequence);
                    intent.putExtra("TICKET_MODE", true);
                    startActivityForResult(intent, 9866); // ajouter un client
                } else if(action == MyListDialog.MyListOption.BARCODE_EDIT_CLIENT) {
                    Intent intent = new Intent(ctx, ClientActivity.class);
                    intent.putExtra("product_barcode", sequence);
                    intent.putExtra("instant_edit", true);
                    startActivityForResult(intent, 9866); // éditer un client
                } else if(action == MyListDialog.MyListOption.BARCODE_GIFT_CARD) {
                    GiftCardManager giftCardManager = new GiftCardManager(ctx) {
                        @Override
                        public void onSaved(String giftCardCode) {

                        }
                        @Override
                        public void onSetUsed() {
                            Toast.makeText(ctx, R.string.gift_card_archived, Toast.LENGTH_LONG).show();
                        }
                    };
                    giftCardManager.execute(sequence, ticketToEdit.getServiceDate());
                }
            }
        };
        dialog.setTitle(sequence);
        dialog.show();
    }

    /**
     * Product creation and editing are allowed only after the check run by PermissionManager for
     * code 1; the screen opens only when that check passes.
     */
    public void askProductInterface(String sequence, boolean newProduct) {
        PermissionManager.execute(this, 1, () -> launchProductInterface(sequence, newProduct));
    }

    /**
     * Both screens receive the scanned code; with newProduct set, the editor opens directly in
     * edit mode. Request 9865 makes onActivityResult add the returned product to the note.
     */
    public void launchProductInterface(String sequence, boolean newProduct) {
        if(newProduct) {
            Intent intent1 = new Intent(ctx, EditProductActivity.class);
            intent1.putExtra("product_barcode", sequence);
            intent1.putExtra("instant_edit", true);
            startActivityForResult(intent1, 9865);
        } else {
            Intent intent1 = new Intent(ctx, ItemProductActivity.class);
            intent1.putExtra("product_barcode", sequence);
            startActivityForResult(intent1, 9865);
        }
    }

    /**
     * Volume keys resize the grid: volume up removes a column so tiles grow, and volume down adds
     * one, within MIN_COLUMN and MAX_COLUMN. For example, 5 columns with volume up becomes 4; at
     * the minimum the key only redraws the grid.
     */
    @Override
    public void _handleVolume(int keyCode) {
        int nbItemsGrid = GridSizeSettings.getColumns(ctx); // nb éléments par ligne dans grille
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && nbItemsGrid > GridSizeSettings.MIN_COLUMN) {
            LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.GRID_PRODUCT_SIZE, String.valueOf(nbItemsGrid - 1));
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && nbItemsGrid < GridSizeSettings.MAX_COLUMN) {
            LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.GRID_PRODUCT_SIZE, String.valueOf(nbItemsGrid + 1));
        }
        setUpGridSize();
    }

    @Override
    public void _logIn() {
        if(logManager != null)
            logManager.logIn(true);
    }

    public void onNotesListReceived(ArrayList<NoteTicket> notes) {

        Debug.d(TAG, "onNotesListReceived() is called");
    }

    @Override
    public void onHeaderClicked(OrderDetail orderDetail) {
        Debug.d(TAG, "onHeaderClicked() is called");
        Debug.d(TAG, orderDetail.getOrderable().getKitchenLevel().getName());
    }

    /**
     * Lines created by the reservation import are identified by their comment and cannot be
     * changed through the options dialog.
     */
    @Override public void onItemClicked(OrderDetail item) {
        if(AllianceReseauxHandler.isAllResProduct(item.getComment()))
            return;
        new OptionsDialog(this, item, ticketToEdit, noteDetailAdapter).show();
    }

    /**
     * Long press removes a line, except for lines imported from a reservation; the ticket's remove
     * call updates both adapters.
     */
    @Override public void onRowLongClicked(OrderDetail orderDetail) {
        Debug.d(TAG, "onRowLongClicked is called");
        if(AllianceReseauxHandler.isAllResProduct(orderDetail.getComment())) // ne pas autoriser la suppression des produits Alliance Réseaux
            return;
        if(ticketToEdit.getClient() != null)
            orderDetail.getUsedFidelityPoints();
        ticketToEdit.remove(ctx, noteDetailAdapter, recyclerViewAdapterForProducts, orderDetail);
    }

    /**
     * The customer display is created once, on the first start, and then updated each time, unless
     * it is disabled in the preferences.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(!LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.DISABLE_CUST_DISPLAY, false)) {
            if (orderPresentationManager == null) {
                orderPresentationManager = new OrderPresentationManager(this);
            }
            orderPresentationManager.updatePresentation(true);
        }
    }

    /**
     * Central refresh after any change to the note: it recomputes the payment shortcuts, the
     * empty-state view, the discount badge, the totals, the per-person split, the reclaim button,
     * the customer display and the header. Every view is null-checked because layouts differ by
     * screen size.
     */
    public void onOrderChanged() {
        Debug.d(TAG, "onOrderChanged() is called");
        if(this.favoritePaymentMeanManager != null)
            this.favoritePaymentMeanManager.notifyDataChanged();
        if(empty_order_list != null && listOrderItems != null) {
            // The empty placeholder appears only when the note has no lines and no client, so a
            // note with only a client still shows the list.
            if (ticketToEdit.getDetails().size() == 0 && ticketToEdit.getClient() == null) {
                empty_order_list.setVisibility(View.VISIBLE);
                listOrderItems.setVisibility(View.GONE);
            } else {
                empty_order_list.setVisibility(View.GONE);
                listOrderItems.setVisibility(View.VISIBLE);
            }
        }
        if(discountTextView != null) {
            if(ticketToEdit.hasDiscount()) {
                discountTextView.setVisibility(View.VISIBLE);
                discountTextView.setText(ticketToEdit.getDiscountString());
                // Tapping the discount badge asks for confirmation and then removes the whole note
                // discount and refreshes the lines.
                discountTextView.setOnClickListener(view -> new ConfirmDialog(R.string.valid, R.string.back, ticketToEdit.getDiscountString(), getString(R.string.confirm_delete_discount), ctx) {
                    @Override
                    public void onValid() {
                        ticketToEdit.resetDiscount();
                        noteDetailAdapter.notifyDataChanged();
                    }
                    @Override
                    public void onCancel() {

                    }
                }.show());
            } else {
                discountTextView.setVisibility(View.GONE);
            }
        }
        if(this.totalOrder != null) {
            // The total shown is the dynamic total, not the stored total, so it reflects the lines
            // as they are now.
            String totalOrderStr = Tools.roundDecimals(this, ticketToEdit.getDynamicTotalTTC()) + MerchantAccount.Companion.getInstance().currency.getSymbol();
            this.totalOrder.setText(totalOrderStr);
        }
        if(this.quantityOrder != null)
            this.quantityOrder.setText(ticketToEdit.getQuantity() + " " + getString(R.string.items));
        if(this.SplitTotalOrderLayout != null) {
            // A per-person amount of 0 hides the split row; any other value shows it with the
            // note's total name.
            float splitTotalPart = ticketToEdit.getAmountPerPeople(this);
            if(splitTotalPart != 0) {
                this.SplitTotalOrderLayout.setVisibility(View.VISIBLE);
                NameSplitTotalOrder.setText(ticketToEdit.getTotalName(this));
                this.SplitTotalOrder.setText(Tools.roundDecimals(this, splitTotalPart) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            } else {
                this.SplitTotalOrderLayout.setVisibility(View.GONE);
            }
        }
        if(this.reclamBtn != null) {
            if(ticketToEdit.getSaleMethod().getKitchenLevel() == 2) {
                // The reclaim button takes the colour of the next kitchen level still to send.
                // When no level is left it becomes INVISIBLE rather than GONE, so the layout does
                // not shift.
                KitchenLevel nextLevel = ticketToEdit.getNextLevelToSend();
                if(nextLevel == null) {
                    this.reclamBtn.setVisibility(View.INVISIBLE);
                } else {
                    this.reclamBtn.setVisibility(View.VISIBLE);
                    this.reclamBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(nextLevel.getColor())));
                }
            }
        }

        if(!LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.DISABLE_CUST_DISPLAY, false)) {
            if (orderPresentationManager != null) {
                orderPresentationManager.refresh(ticketToEdit);
            }
        }
        refreshNoteInformations();
        try {
            if (ticketToEdit.getSaleMethod().getKitchenLevel() == 2)
                this.invalidateOptionsMenu(); // masquer l'option commande ou réclamation sur le menu ou dans le bottom
        } catch (Exception ex) {
            Debug.e(TAG, "Exception " + ex.getMessage());
        }
    }

    /**
     * An edited menu line is already in the note, so only the list is refreshed; a new menu
     * selection is added as a new line.
     */
    @Override
    public void onValidMenuSelection(boolean isUpdate, OrderDetail orderDetail) {
        Debug.d(TAG, "onValidMenuSelection");
        Debug.d(TAG, "isUpdate = "+isUpdate);
        if(isUpdate)
            noteDetailAdapter.notifyDataSetChanged(-99);
        else
            addToList(-1, 1, orderDetail);
    }

    public boolean isCreationMode() {
        return creationMode;
    }

    public boolean isOrderMode() {
        return orderMode;
    }

    public boolean stockMode;
    /**
     * Adds orderDetail as a new line when cIdx is -1, or adds quantity to the existing line at
     * cIdx and then discards orderDetail. Early exits: a stock shortfall for operators without
     * permission 29, and an active cash-out on the favourite payment shortcuts. After the change
     * it selects the line on the customer display, refreshes both lists, scrolls to the line and
     * updates the secondary screen.
     */
    public void addToList(int cIdx, int quantity, OrderDetail orderDetail) {
        Debug.d(TAG, "addToList() is called");
        try {
            if(stockMode && !MyApplication.getInstance().getUserLogManager().hasPermission(29)) { // si mode de gestion des stocks
                StockDetail stockDetail = MyApplication.getInstance().getDatabase().stockModelHelper.getStockForProduct(orderDetail.getOrderable().getId(), ticketToEdit,true);
                // Stock needed equals the count times the unit quantity; for example, 2 times 0.5
                // kg needs 1.0, so a stock of 0.8 refuses the add. When there is no stock record
                // the add is allowed, and lookup errors are only logged.
                float totalQty = quantity*orderDetail.getQuantityDecimal();
                if(stockDetail != null && stockDetail.getQuantity()-totalQty < 0) {
                    AlertView.showError(R.string.out_of_stock, this);
                    return;
                }
            }
        } catch (Exception ex) { Debug.e(TAG, "Exception " + ex.getMessage()); }
        // The selected kitchen level is applied only to new lines in per-course mode; a level with
        // id 0 or less leaves the product's own level.
        if (cIdx == -1 && currentSaleMethod.getKitchenLevel() == 2) { // au moment de l'ajout dans la liste, et si mode commande à la commande
            KitchenLevel kitchenLevelSelected = kitchenLevelManager.getKitchenLevelSelected();
            if(kitchenLevelSelected != null && kitchenLevelSelected.getId() > 0) {
                orderDetail.getOrderable().setKitchenLevel(kitchenLevelSelected);
            }
        }
        if(favoritePaymentMeanManager != null && favoritePaymentMeanManager.isCashing())
            return;
        // Outside per-course mode the kitchen level is cleared so no line carries a course.
        if(ticketToEdit.getSaleMethod().getKitchenLevel() != 2) {
            orderDetail.getOrderable().setKitchenLevel(null);
        }
        if (cIdx == -1) {
            Debug.d(TAG, "cIdx == -1");
            cIdx = ticketToEdit.getDetails().size();
            // A note-level discount takes priority: when there is one, the line gets the automatic
            // share for its product and rubric. Otherwise a client's group discount applies: a
            // flat group rate first, or else the first rubric-specific rate that matches the
            // product's rubric.
            if(!ticketToEdit.hasDiscount()) {
                Debug.d(TAG, "this.ticketToEdit.getDiscount() == 0.0f");
                if(ticketToEdit.getClient() != null) {
                    Client client = ticketToEdit.getClient();
                    if(client.getGroup() != null && client.getGroup().getDiscount() > 0) {
                        Debug.d(TAG, "client.getGroup().getDiscount() "+client.getGroup().getDiscount());
                        orderDetail.setManualDiscount(client.getGroup().getDiscount());
                    } else if(client.getGroup() != null && client.getGroup().getDiscounts().size() > 0) {
                        for(GroupDiscount groupDiscount : client.getGroup().getDiscounts()) {
                            if(orderDetail.getOrderable().getRubric() == groupDiscount.getRubric()) {
                                orderDetail.setManualDiscount(groupDiscount.getDiscount());
                                break;
                            }
                        }
                    }
                }
            } else {
                Debug.d(TAG, "ticketToEdit.getDiscount()");
                orderDetail.setAutomaticDiscount(ticketToEdit.getDiscountForObject(orderDetail.getOrderable().getId(), orderDetail.getOrderable().getRubric()), ticketToEdit.getDiscountGroup().getId());
            }
            ticketToEdit.addDetail(orderDetail);

        } else {
            // When a cumulated line is found, only its quantity grows; discounts and comments on
            // that line stay as they were.
            OrderDetail od = ticketToEdit.getDetails().get(cIdx);
            od.setQuantity(od.getQuantity() + quantity);

            orderDetail = od;
        }

        if(this.orderPresentationManager != null)
            this.orderPresentationManager.setSelectedItem(orderDetail);

        noteDetailAdapter.notifyDataSetChanged(cIdx);

        recyclerViewAdapterForProducts.notifyItemClickChanged();
        // The list scrolls by the line's uuid, so it finds the merged line when quantities are
        // cumulated.
        listOrderItems.smoothScrollToPosition(noteDetailAdapter.getItemPosition(orderDetail.getUuid()));
        Debug.d(TAG, "addToList() is finished");
        DisplayScreenManager.order(ctx, ticketToEdit, orderDetail);
        Debug.d(TAG, "addToList() DisplayScreenManager is finished");
    }

    @Override
    public void addOrderable(Orderable orderable, boolean user, int quantity, float quantityDecimal) {
        Debug.d(TAG, "addOrderable() is called");
        String comment = "";
        if(orderable.getIdPricePeriod() > 0) { // si la période d'application des prix est définie
            try {
                comment = MyApplication.getInstance().getDatabase().pricePeriodHelper.get(orderable.getIdPricePeriod()).getName();
                orderable.setName(orderable.getName() + " / "+comment);
            } catch (Exception ex) {
                Debug.e(TAG, "Exception "+ex.getMessage());
            }
        }
        addOrderable(orderable, user, quantity, quantityDecimal, comment);
    }

    /**
     * Checks the product in a fixed order, and each branch that needs user input returns and
     * re-enters with user = false or adds its own line: product reference, then scale weight, then
     * a decimal-quantity prompt, then a free-price prompt. Only a plain product reaches the final
     * block, which handles variations, menus (type 2), required options (type 1) and gift cards
     * (type 3) before merging or appending.
     */
    public void addOrderable(Orderable orderable, boolean user, int quantity, float quantityDecimal, String comment) {
        Debug.d(TAG, "addOrderable() is called");

        String productRef = orderable.getProductRef();
        // The reference task calls back with user = false, so this branch runs once and does not
        // loop.
        if(user && productRef != null) {
            new GetProductRefTask(orderable, ticketToEdit.getrNote(), this) {
                @Override
                public void onValidate(Orderable orderable, String comment) {
                    addOrderable(orderable, false, 1, 0f, comment);
                }
            }.execute();

            return;
        }

        // On a scale device, decimal products take the live weight. A weight of 0 means nothing is
        // on the scale and a negative weight means the reading is unstable; in both cases nothing
        // is added.
        if (balanceManager != null && orderable.getDecimals() > Orderable.NO_DECIMALS) {
            float weight = balanceManager.getWeight();
            if(weight > 0) {
                if (orderable.isFreePrice() && user) {
                    askPrice(orderable, weight);
                } else {
                    try {
                        OrderDetail orderDetail = new OrderDetail(-99L, ticketToEdit.getCodeDevice(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), ticketToEdit.getDetails().size() + 1, Tools.now(), orderable.clone(), 1, 0, "In", UUID.randomUUID().toString());
                        orderDetail.setQuantityDecimal(weight);
                        addToList(-1, 1, orderDetail);
                    } catch (Exception e) {
                        Debug.e(TAG, "Exception", e);
                    }
                }
            } else {
                if(weight < 0)
                    Toast.makeText(ctx, R.string.balance_instable, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(ctx, R.string.balance_no_item, Toast.LENGTH_SHORT).show();
            }

            return;
        } else if (orderable.getDecimals() > Orderable.NO_DECIMALS && user) {
            // Without a scale, the user types the quantity. A value of 0 closes the dialog without
            // adding anything, and text that cannot be parsed returns false so the dialog stays
            // open.
            new PromptDialog(ctx, R.string.change_quantity, "1", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL, orderable.getDecimals()) {
                @Override
                public boolean onOkClicked(String input, boolean confirm) {
                    try {
                        float quantityDecimal = Float.parseFloat(input);
                        if(quantityDecimal != 0) {
                            OrderDetail orderDetail = new OrderDetail(-99L, ticketToEdit.getCodeDevice(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), ticketToEdit.getDetails().size() + 1, Tools.now(), orderable.clone(), 1, 0, "In", UUID.randomUUID().toString());
                            orderDetail.setQuantityDecimal(quantityDecimal);
                            // ajouter dans la liste d'orderables
                            if (orderable.isFreePrice()) {
                                askPrice(orderable, quantityDecimal);
                            } else {
                                addToList(-1, 1, orderDetail);
                            }
                        }
                        return true;
                    } catch (Exception e) {
                        Debug.e("MyDialog", "Exception", e);
                        return false;
                    }
                }
            }.show();
            return;
        } else if (orderable.isFreePrice() && user) {
            askPrice(orderable,1);
            return;
        }

        try {
            // The line number is the current line count plus one, and the uuid gives the line a
            // stable key for scrolling and cumulation.
            OrderDetail orderDetail = new OrderDetail(-99L, ticketToEdit.getCodeDevice(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), ticketToEdit.getDetails().size() + 1, Tools.now(), orderable.clone(), quantity, 0, "In", UUID.randomUUID().toString());
            if(!comment.isEmpty())
                orderDetail.setComment(comment);

            // A barcode with variations is resolved on the line itself; when that fails only a
            // toast appears, and the line is still added below.
            if(orderDetail.getOrderable().getProductBarcode() != null && !orderDetail.getOrderable().getProductBarcode().getVariations().isEmpty()) {
                if(!OrderDetail.handleVariations(orderDetail))
                    Toast.makeText(ctx.getApplicationContext(), R.string.impossible_operation, Toast.LENGTH_SHORT).show();
            } else if(orderDetail.getOrderable().getType() == 2) { // si c'est un forfait
                ChooseMenuProductDialog.newInstance(ticketToEdit, orderDetail, false).show(getSupportFragmentManager(), "ChooseMenuProductDialog");
                return;
            } else if(!orderDetail.getOrderable().isOptionalSelection() && orderDetail.getOrderable().getType() == 1) { // choix des options dans la même fenêtre si la sélection n'est pas optionnelle
                chooseOption(orderDetail);
                return;
            } else if(orderDetail.getOrderable().getType() == 3) { // si carte cadeau
                GiftCardManager giftCardManager = new GiftCardManager(this) {
                    @Override
                    public void onSaved(String giftCardCode) {
                        orderDetail.setComment(giftCardCode);
                        addToList(-1, 1, orderDetail);
                    }
                    @Override
                    public void onSetUsed() {

                    }
                };
                giftCardManager.prompt();
                return;
            }
            // A decimal quantity of 0 means "not set", so the line keeps its default unit
            // quantity.
            if(quantityDecimal != 0)
                orderDetail.setQuantityDecimal(quantityDecimal);
            
            if (currentSaleMethod.getKitchenLevel() == 2) { // si mode commande par commande, associer le niveau de cuisine sélectionné s'il y en a un.
                KitchenLevel kitchenLevelSelected = kitchenLevelManager.getKitchenLevelSelected();
                if(kitchenLevelSelected != null && kitchenLevelSelected.getId() > 0) {
                    orderDetail.getOrderable().setKitchenLevel(kitchenLevelSelected);
                }
            }
            // With automatic cumulation on, which is the default, testCumul returns the index of a
            // matching line to add to, or -1 to append a new one.
            addToList(LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.autoCumulOrder, true) ? OrderDetail.testCumul(ticketToEdit, orderDetail) : -1, quantity, orderDetail);
        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
        }
    }

    /**
     * Each price entered becomes its own line, on a separate clone so the lines do not share a
     * base price. Prices above 1.0E8 are skipped. The lines re-enter addOrderable with user =
     * false, so the free-price prompt does not open again.
     */
    private void askPrice(Orderable orderable, float quantityDecimal) {
        new AskPriceDialog(this, orderable) {
            @Override
            public void onValid(ArrayList<Detail> detailAskPrices) {
                for(AskPriceDialog.Detail askPriceDetail : detailAskPrices) { // pour chaque prix => autant de lignes qu'il y a de prix différents
                    try {
                        if(askPriceDetail.price <= 1.0E8F) {
                            Orderable orderable1 = orderable.clone();
                            orderable1.setBasePrice(askPriceDetail.price);
                            addOrderable(orderable1, false, askPriceDetail.quantity, quantityDecimal);
                        }
                    } catch (CloneNotSupportedException e) {
                        Debug.e("AskPriceDialog", "CloneNotSupportedException", e);
                    }
                }
                dismiss();
            }
        }.show();
    }

    /**
     * Option choice can take several steps: onNext re-enters with the detail returned so far, and
     * onValid adds the finished detail as a new line.
     */
    private void chooseOption(OrderDetail parent) {
        new ChooseProductOptionDialog(this, parent, false, ChooseProductOptionDialog.MAX_QTY) {
            @Override
            public void onValid(boolean needNext, OrderDetail orderDetail) {
                addToList(-1, 1, orderDetail);
            }

            @Override
            public void onNext(int index, OrderDetail orderDetail) {
                chooseOption(orderDetail);
            }
        };
    }

    /**
     * Attaches the client with the given cloud id, runs and clears any pending client callable,
     * refreshes the client views, then resumes a pending action. For example, choosing the
     * reservation menu without a client stores CALLBACK_ALLIANCE_RESEAUX, the client list returns
     * 9866, and this method then launches the reservation.
     */
    private void setClient(long idClientCloud){ // choisir le client pour la note et l'associer directement
        Debug.d(TAG, "setClient() is called / id = "+idClientCloud);
        Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(idClientCloud);
        ticketToEdit.setClient(ctx, client, true);
        if(clientCallable != null) {
            clientCallable.run();
            clientCallable = null;
        }
        setUpClient();
        if(actionCallback > 0) {
            if (actionCallback == CALLBACK_ALLIANCE_RESEAUX)
                new AllianceReseauxHandler(this).launchResa(ticketToEdit);
            actionCallback = 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(this.orderPresentationManager != null)
            this.orderPresentationManager.updatePresentation(true);
        // Card-payment results are offered to the payment SDK first; when it handles the result,
        // nothing else here runs.
        if(CreditCardPaymentManager.getInstance().handleActivityResult(this, requestCode, resultCode, intent)) {
            return; // résultat géré par le SDK
        }
        if(requestCode == 9866 && intent != null){ // retour de la sélection de client
            // When "CLIENT" is missing, -1 is passed on and looked up like any other id.
            long idClientCloud = intent.getLongExtra("CLIENT", -1);
            setClient(idClientCloud);
        }
        else if(intent != null  && requestCode == 1000) { // gérer le retour d'un panier
            Bundle bundleResa = intent.getExtras();
            if(resultCode == MyAppCompatActivity.RESULT_OK) { // récupérer le panier
                // Request 1000 returns a basket as JSON; its lines are appended directly to the
                // note rather than through addToList, so stock checks, discounts and cumulation
                // are not applied to them.
                ArrayList<OrderDetail> orderDetails = (new AllianceReseauxHandler(ctx)).handle(ticketToEdit, bundleResa.getString("json"));
                if(orderDetails != null) {
                    ticketToEdit.getDetails().addAll(orderDetails);
                    noteDetailAdapter.notifyDataChanged();
                }
            }
        } else if(intent != null && requestCode == 9865) { // création > insérer dans la commande s'il y a
            long idProduct = intent.getLongExtra("PRODUCT", -99L);
            if(ticketToEdit != null) {
                Orderable orderable = MyApplication.getInstance().getDatabase().productHelper.getOrderable(ticketToEdit.getSaleMethod().getId(), idProduct);
                if (orderable != null)
                    addOrderable(orderable, true, 1, 0f);
            }
        } else if(requestCode == 9868 || requestCode == 9867) { // recharger le client associé au ticket
            ticketToEdit.setClient(ctx, MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(ticketToEdit.getClient().getId()), true);
            setUpClient();
        } else if(requestCode == 49374) {
            if(this.promptBarCodeDialog != null && this.promptBarCodeDialog.isShowing())
                this.promptBarCodeDialog.dismiss();
            // 49374 is the scanner request code; the barcode prompt is closed first so the scan
            // result is not shown under it.
            IntentResult barCode = BarCodeScannerIntent.parseActivityResult(requestCode, resultCode, intent);
            if(barCode != null && barCode.getContents() != null)
                _handleBarCode(barCode.getContents());
        } else if(requestCode == 101) {
            if(resultCode == Activity.RESULT_OK) {
                if(infoNoteDialog != null && infoNoteDialog.isShowing())
                    infoNoteDialog.dismiss();
                // A null intent means the camera wrote the full-size photo to the file prepared by
                // SaveImageUtility, and that file is read from here.
                if (intent == null) {
                    File file = SaveImageUtility.getInstance().getImageFile();
                    try {

                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(file));

                        ExifInterface exif = new ExifInterface(file.getPath());
                        int rotate_degree = 0;
                        // Only the 90, 180 and 270 tags rotate; any other orientation keeps 0
                        // degrees, which leaves the matrix unchanged.
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate_degree = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate_degree = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate_degree = 270;
                                break;
                        }
                        Matrix matrix = new Matrix();
                        if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                            matrix.preRotate(rotate_degree);
                        }
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        // Photos wider than 1920 pixels are reduced to that width, keeping the
                        // aspect ratio, before they are stored.
                        if (bitmap.getWidth() > 1920) // si trop grosse image
                            bitmap = resizeBitmap2(RenderScript.create(TakeNoteActivity.this), bitmap, 1920);

                        long note_picture_id = MyApplication.getInstance().getDatabase().notePictureHelper.insert(ticketToEdit.getIdNote(), bitmap);
                        // The media scanner is told about the file only when the picture was
                        // stored with a positive id.
                        if (note_picture_id > 0) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(file);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                        }

                        MyAlertDialog myAlertDialog = new MyAlertDialog(getResources().getString(R.string.informations), getResources().getString(R.string.picture_saved), this, true, null);
                        myAlertDialog.setNeutralVisibility(View.VISIBLE);
                        // The neutral button leads straight to the note's information dialog, and
                        // closing that dialog refreshes the order views.
                        myAlertDialog.setNeutralListener(v -> {
                            myAlertDialog.dismiss();
                            new InfoNoteDialog(ctx, ticketToEdit) {
                                @Override
                                public void onFinish() {
                                    onOrderChanged();
                                }
                            }.show();
                        });
                        myAlertDialog.setNeutralButton(getResources().getString(R.string.informations_note), null);
                        myAlertDialog.show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 102) { // REQ_CODE_SPEECH_INPUT
            Debug.d(TAG, "REQ_CODE_SPEECH_INPUT - resultCode = "+resultCode);
            if (resultCode == MyAppCompatActivity.RESULT_OK && null != intent) {
                Debug.d(TAG, "RESULT_OK");
                // Only a successful result with phrases starts the server search; an empty result
                // is logged.
                ArrayList < String > result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if(result != null && result.size() > 0)
                    speech(this, result);
                else
                    Debug.e(TAG, "result == null || result.isEmpty()");
            }
        }
    }

    /**
     * The toolbar menu and the bottom bar menu get the same visibility rules, so both are prepared
     * from here.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        prepareOptionsMenu(menu);
        if(this.bottomNavigationView != null)
            prepareOptionsMenu(this.bottomNavigationView.getMenu());
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Adjusts a menu to the current note. On landscape 720p layouts the client button shows the
     * client's name, followed by credit and points when they are not 0, for example "name\n12.50€
     * / 30pts", and the reservation item is shown only when the handler is available. Reclaim is
     * removed outside per-course mode, the prepare-print item is removed when there is no prepare
     * printer or kitchen level is 0, and the log item is hidden when the layout already has a log
     * button.
     */
    public void prepareOptionsMenu(Menu menu) {
        if(OrientationManager.isLandscape720p(ctx) && ticketToEdit != null) {

            String titleBtnClient = getString(R.string.client);
            if(ticketToEdit.getClient() != null) // si client
            {
                titleBtnClient = ticketToEdit.getClient().toString();
                ArrayList<String> infos = new ArrayList<>();
                if(ticketToEdit.getClient().getCreditAmount() != 0)
                    infos.add(Tools.roundDecimals(ctx, ticketToEdit.getClient().getCreditAmount()) + MerchantAccount.Companion.getInstance().currency.getSymbol());
                if(ticketToEdit.getClient().getFidelityPoints() != 0)
                    infos.add(Tools.roundDecimals(ctx, ticketToEdit.getClient().getFidelityPoints()) + ctx.getString(R.string.points_suffix));
                if(!infos.isEmpty()) {
                    titleBtnClient+= "\n"+Tools.implode(" / ", infos);
                }
            }
            // bouton alliance réseaux
            MenuItem button = menu.findItem(R.id.menu_alliance_reseaux);
            if(button != null) {
                button.setVisible(AllianceReseauxHandler.isAvailable(this));
            }
            button = menu.findItem(R.id.menu_client_order);
            if(button != null) {
                button.setTitle(titleBtnClient);
            }
        }

        if(menu.findItem(R.id.menu_reclam_order) != null) {
            try {
                SaleMethod saleMethod = currentSaleMethod;
                if(saleMethod == null || saleMethod.getKitchenLevel() != 2) {
                    menu.removeItem(R.id.menu_reclam_order);
                }
            } catch (NullPointerException nEx) {
                Debug.e(TAG, "NullPointerException "+nEx.getMessage());
            } catch ( Exception ex) {
                Debug.e(TAG, "Exception "+ex.getMessage());
            }
        }
        MenuItem printPrepareButton = menu.findItem(R.id.menu_print_prepare);
        if(printPrepareButton != null && !MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DevicePrinter.DeviceType.Prepare))
            menu.removeItem(R.id.menu_print_prepare);
        if(currentSaleMethod != null && currentSaleMethod.getKitchenLevel() == 0 && printPrepareButton != null) {
            menu.removeItem(R.id.menu_print_prepare);
        }
        MenuItem logBtn = menu.findItem(R.id.menu_log);
        if(logBtn != null && this.logBtn != null) {
            logBtn.setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.orderPresentationManager != null)
            this.orderPresentationManager.updatePresentation(true);

        // Registered on each resume and removed on each pause, so the receiver is never registered
        // twice.
        registerReceiver(clientReceiver, new IntentFilter("com.service.MultiPosClientService"));

        // The scale manager is created again on every resume because onPause destroys it; each
        // weight change is forwarded to the customer display.
        if(BalanceManager.Companion.isBalanceDevice()) {
            this.balanceManager = new BalanceManager(this, findViewById(R.id.sectionBalanceLayout)) {
                @Override
                public void onDataChanged(float weight) {
                    try {
                        if (orderPresentationManager != null)
                            orderPresentationManager.setWeight(weight);
                    } catch (Exception ex) {
                        Debug.e(TAG, "Exception " + ex.getMessage());
                    }
                }
            };
        }
    }

    @Override
    public void onPause() {
        // unregisterReceiver throws when the receiver is not registered, so this relies on
        // onResume always having run first.
        if (clientReceiver != null)
            unregisterReceiver(clientReceiver);
        if(balanceManager != null)
            balanceManager.onDestroy();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        onBackPressed(null);
    }

    @Override
    public void onDestroy() {
        // Glide's memory cache is cleared and the customer display is dismissed when the screen is
        // destroyed.
        super.onDestroy();
        Debug.d(TAG, "onDestroy() is called");
        MyApplication.getInstance().clearGlideMemory();
        if(orderPresentationManager != null)
            orderPresentationManager.dismiss();
    }

    /**
     * Leaving a note with lines or a client asks whether to save it. Refusing deletes a new note
     * outside order mode; for an existing note it only closes, and on a multi-device client it
     * also sends an unlock so the note can be opened elsewhere. An empty note is deleted with an
     * "empty order" message, and a screen with no note just closes.
     */
    public void onBackPressed(View view) {
        if(ticketToEdit == null) {
            finish();
            return;
        }

        if(ticketToEdit.getDetails().size() > 0 || ticketToEdit.getClient() != null) { // si la commande comporte des produits ou un client

            AlertView.confirmAlert(R.string.memorize, R.string.do_not_save, null, getString(R.string.confirm_save_order), ctx, () -> {
                saveEvent();
                return null;
            }, () -> {
                if(!orderMode && editNote <= 0) { // s'il s'agit d'un nouveau ticket hors mode commande => détruire le ticket
                    NoteManagement.destroy(this, ticketToEdit, null, () -> {
                        finish();
                        return null;
                    });
                } else { // sinon fermer l'activité sans modifier ou détruire le ticket
                    finish();
                    if(MultiPosClientService.isMultiposClientActive(this)) {
                        WebSocketTask unlockTask = new WebSocketTask(WebSocketTask.getUnlockNote(ticketToEdit)) {
                            @Override
                            public void onResponseCallback(JsonObject response) {

                            }
                        };
                        MyApplication.getInstance().getMultiposClientservice().sendTask(getApplicationContext(), unlockTask);
                    }
                }
                return null;
            });
        } else { // note vide
            NoteManagement.destroy(this, ticketToEdit, getString(R.string.empty_order), () -> {
                finish();
                return null;
            });
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_new_note, menu);
        return true;
    }

    /**
     * Passes the current client id, or UNDEFINED_ID, so the list can mark it; request 9866
     * attaches the chosen client in onActivityResult.
     */
    public void _launchChooseClient() {
        Intent intent = new Intent(this, ClientActivity.class);
        intent.putExtra("PICK_CLIENT", true);
        intent.putExtra("CLIENT",ticketToEdit.getClient() == null ? Client.UNDEFINED_ID : ticketToEdit.getClient().getId());
        startActivityForResult(intent, 9866);
    }

    /**
     * Returns true only when the note can be saved. Otherwise it opens what is missing: the client
     * list when a client is mandatory, or the information dialog, whose onFinish calls saveEvent()
     * with the default save action 2.
     */
    public boolean checkValidity() {
        Debug.d(TAG, "checkValidity() is called");
        if(MyApplication.getPointOfSaleInfos() != null && MyApplication.getPointOfSaleInfos().isMandatoryClient() && ticketToEdit.getClient() == null){
            _launchChooseClient(); // si on doit associer le ticket sur un client et qu'il est indéfini
            return false;
        } else if(ticketToEdit.hasNotValidInformations()){ // si on n'a pas renseigné les informations spéciales de la note si nécessaires
            Debug.d(TAG, "hasNotValidInformations");
            new InfoNoteDialog(this, ticketToEdit) {
                @Override
                public void onFinish() {
                    saveEvent();
                }
            }.show();
            return false;
        }
        Debug.d(TAG, "checkValidity is true");
        return true;
    }

    /**
     * Opens a new note for sale methods marked auto-open. Only "SALE_METHOD" is passed, so "NOTE"
     * reads 0 and onCreate takes the creation path.
     */
    public static void autoOpen(SaleMethod saleMethod, Activity activity) {
        Debug.d(TAG, "autoOpen() is called");
        if(saleMethod.isAutoOpen()) {
            Debug.d(TAG, "isAutoOpen");
            Intent intent = new Intent(activity, TakeNoteActivity.class);
            intent.putExtra("SALE_METHOD", saleMethod.getId());
            activity.startActivity(intent);
        }
    }

    /**
     * Action 2 saves and action 7 sends the next kitchen level. A note with no lines and no client
     * is refused; otherwise the stock task must succeed before saveEventNext runs.
     */
    private void saveEvent(int action){
        Debug.d(TAG, "saveEvent() is called");
        Debug.d(TAG, "action = "+action);
        if (ticketToEdit.getDetails().isEmpty() && ticketToEdit.getClient() == null) { // erreur si ticket vide sans client associé
            Toast.makeText(getApplicationContext(), R.string.empty_order, Toast.LENGTH_LONG).show();
            return;
        } else {
            new CheckStockTask(this, ticketToEdit) {
                @Override
                public void onSuccess() {
                    saveEventNext(action);
                }
            }.execute();
        }
    }

    /**
     * Snapshots the cancellations, validates, then inserts. On success the returned note replaces
     * ticketToEdit before the action callback runs; on failure the screen closes after an error.
     */
    private void saveEventNext(int action){
        setCancellations();
        if(checkValidity()){
            new InsertNoteTask(getProgressDialog(), true) {
                @Override
                public void onSuccess(NoteTicket note) {
                    Debug.d(TAG, "InsertNoteTask onSuccess");
                    ticketToEdit = note;
                    switch (action) {
                        case 7:
                            Debug.d(TAG, "ACTION_RECLAM");
                            onCallbackReclam();
                            break;
                        case 2:
                            Debug.d(TAG, "ACTION_SAVE");
                            onCallbackSave();
                            break;
                    }
                }

                @Override
                public void onError() {
                    Debug.d(TAG, "InsertNoteTask onError");
                    AlertView.showError(R.string.error_retry, ctx);
                    finish();
                }
            }.launch(ctx, ticketToEdit);
        }
    }

    /**
     * Unlike saving, payment needs at least one line, so a client alone is not enough. After the
     * stock check it asks in turn for a mandatory client, for missing information (which retries
     * cash), and, in per-course mode without automatic prepare printing, whether unsent courses
     * should be printed.
     */
    public void cash(View aView){
        if (ticketToEdit.getDetails().isEmpty()) { // si la commande est vide
            Toast.makeText(getApplicationContext(), R.string.empty_order, Toast.LENGTH_LONG).show();
            return;
        } else {
            setCancellations();
            new CheckStockTask(this, ticketToEdit) {
                @Override
                public void onSuccess() {
                    if (MyApplication.getPointOfSaleInfos() != null && MyApplication.getPointOfSaleInfos().isMandatoryClient() && ticketToEdit.getClient() == null) {
                        _launchChooseClient(); // demander un client si on doit associer le ticket sur un client et qu'il est indéfini
                    } else if (ticketToEdit.hasNotValidInformations()) { // si on n'a pas renseigné les informations spéciales de la note si nécessaires
                        new InfoNoteDialog(TakeNoteActivity.this, ticketToEdit) {
                            @Override
                            public void onFinish() {
                                cash(null);
                            }
                        }.show();
                    } else {
                        if (!LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PREFERENCE_PRINT_PREPARE_AUTOMATIC, false) && ticketToEdit.getSaleMethod().getKitchenLevel() == 2 && ticketToEdit.getNextLevelToSend() != null) { // payer mais l'impression des commandes n'a pas été faite
                            String title = getString(R.string.printing_prepares);
                            String message = getString(R.string.printing_not_sended);
                            ConfirmDialog confirmDialog = new ConfirmDialog(R.string.print, R.string.not_print, title, message, ctx) {
                                @Override
                                public void onCancel() { // ne pas imprimer
                                    // A note whose dynamic total is 0 and has no payments is
                                    // marked CLOSED and needs no payment screen; otherwise it is
                                    // PAYABLE. For example, a note made only of free items is
                                    // closed at once.
                                    ticketToEdit.setLevel(ticketToEdit.getDynamicTotalTTC() == 0 && ticketToEdit.getPayments().isEmpty() ? NoteTicket.CLOSED : NoteTicket.PAYABLE);
                                    insertAndGoCash(false);
                                }

                                @Override
                                public void onValid() { // imprimer
                                    ticketToEdit.setLevel(ticketToEdit.getDynamicTotalTTC() == 0 && ticketToEdit.getPayments().isEmpty() ? NoteTicket.CLOSED : NoteTicket.PAYABLE);
                                    insertAndGoCash(true);
                                }
                            };
                            confirmDialog.setButtonsVertical();
                            confirmDialog.setNeutralVisibility(View.VISIBLE);
                            confirmDialog.setNeutralButton(R.string.back, null);
                            confirmDialog.setNeutralListener(v -> confirmDialog.dismiss());
                            confirmDialog.show();
                        } else {
                            ticketToEdit.setLevel(ticketToEdit.getDynamicTotalTTC() == 0 && ticketToEdit.getPayments().isEmpty() ? NoteTicket.CLOSED : NoteTicket.PAYABLE);
                            insertAndGoCash(false);
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Saves the note and goes to payment. doBuzz asks for print type 16 on the saved note. When
     * the fidelity pop-up applies, it runs first and the level is recomputed afterwards, because
     * redeeming points can change the total.
     */
    public void insertAndGoCash(boolean doBuzz) {
        if(ticketToEdit.displayFidelityPopUp()) {
            new FidelityPopupClickListener(this, ticketToEdit) {
                @Override
                public void onFinished() {
                    noteDetailAdapter.notifyDataChanged();
                    ticketToEdit.setLevel(ticketToEdit.getDynamicTotalTTC() == 0 && ticketToEdit.getPayments().isEmpty() ? NoteTicket.CLOSED : NoteTicket.PAYABLE);
                    new InsertNoteTask(getProgressDialog(), true) {
                        @Override
                        public void onSuccess(NoteTicket note) {
                            ticketToEdit = note;
                            if(doBuzz) {
                                MyApplication.getInstance().getPrintService().prepare(16, ticketToEdit);
                            }
                            onCallbackCash();
                        }

                        @Override
                        public void onError() {
                            finish();
                        }
                    }.launch(TakeNoteActivity.this, ticketToEdit);
                }
            }.execute();
        } else {
            new InsertNoteTask(getProgressDialog(), true) {
                @Override
                public void onSuccess(NoteTicket note) {
                    ticketToEdit = note;
                    if(doBuzz) {
                        MyApplication.getInstance().getPrintService().prepare(16, ticketToEdit);
                    }
                    onCallbackCash();
                }

                @Override
                public void onError() {
                    finish();
                }
            }.launch(TakeNoteActivity.this, ticketToEdit);
        }
    }

    /**
     * Runs only for a saved note: restores the cancellations, requests print type 16 for the next
     * level, and closes.
     */
    private void onCallbackReclam() {
        if(ticketToEdit.getIdNote() > 0) {
            ticketToEdit.getCancellation().addAll(this.cancellation);
            Debug.d(TAG, "SaleMethod.LEVEL_KITCHEN / RECLAM");
            MyApplication.getInstance().getPrintService().prepare(16, ticketToEdit);
            finish();
        }
    }

    /**
     * After saving, per-course mode always prints the prepare ticket; course-free mode (level 1)
     * prints it only with automatic prepare printing or the kitchen display option; level 0 prints
     * nothing.
     */
    private void onCallbackSave() {
        if(ticketToEdit.getIdNote() > 0) {
            ticketToEdit.getCancellation().addAll(this.cancellation);

            if(ticketToEdit.getSaleMethod().getKitchenLevel() == 2) { // si mode commande à la commande
                Debug.d(TAG, "SaleMethod.LEVEL_KITCHEN / immediat");
                MyApplication.getInstance().getPrintService().prepare(1, ticketToEdit);
            } else if(ticketToEdit.getSaleMethod().getKitchenLevel() == 1 && (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PREFERENCE_PRINT_PREPARE_AUTOMATIC, false) || MerchantAccount.Companion.getInstance().hasKitchenDisplayOption())) {
                MyApplication.getInstance().getPrintService().prepare(1, ticketToEdit);
            }

            finish();
        }
    }

    /**
     * Finishes a payment made with the favourite shortcuts. Printing uses mode 2 when automatic
     * note printing and automatic ticket printing are both on, and mode 1 otherwise, and opens the
     * cash drawer if the shortcut requested it. Auto-open sale methods outside order mode then
     * start a new blank note on this same screen instead of closing.
     */
    public void onCallbackFastCash() {
        if(!ticketToEdit.getPayments().isEmpty()) {
            PaymentMean paymentMean = ticketToEdit.getPayments().get(ticketToEdit.getPayments().size() - 1).getPaymentMean();
            Debug.d(TAG, paymentMean.getName() + " triggerCashDrawer " + paymentMean.canTriggerCashDrawer());
        }
        if(this.cancellation != null)
            ticketToEdit.getCancellation().addAll(this.cancellation);
        int printMode = LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.PREFERENCE_PRINT_NOTE_AUTOMATIC, false) && LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.PREFERENCE_PRINT_TICKET_AUTOMATIC, false) ? 2 : 1;
        AutomaticPrintingManager.INSTANCE.execute(this, ticketToEdit, true, favoritePaymentMeanManager != null && favoritePaymentMeanManager.cashDrawer, printMode);
        if(ticketToEdit.getSaleMethod().isAutoOpen() && !isOrderMode()) {
            // ticketToEdit must be null before initialize so that a new note is created; the -99
            // ids and null locations mean no client and no presets.
            ticketToEdit = null;
            initialize(-99, -99, -99, -99, 0, null);
        } else {
            getContext().finish();
        }
    }

    /**
     * Runs at most once per screen because of onCallbackCash. A CLOSED note prints and closes. A
     * PAYABLE note prints and opens the movement screen for payment, unless its sale method waits
     * when cashing. Any other level does nothing, and the flag stays set.
     */
    private void onCallbackCash() {
        if(onCallbackCash)
            return;
        onCallbackCash = true;
        if(this.cancellation != null)
            ticketToEdit.getCancellation().addAll(this.cancellation);
        if(ticketToEdit.getLevel() == NoteTicket.CLOSED) { // si payé totalement
            AutomaticPrintingManager.INSTANCE.execute(ctx, ticketToEdit, false, false, 1);
            finish();
        } else if(ticketToEdit.getLevel() == NoteTicket.PAYABLE) { // si impayé ou partiel on a besoin de l'activité
            Intent intent = null;
            if(!ticketToEdit.getSaleMethod().isWaitingWhenCash()) {
                intent = new Intent(ctx, MovementActivity.class);
                intent.putExtra("NOTE", ticketToEdit.getIdNote());
            }
            AutomaticPrintingManager.INSTANCE.execute(ctx, ticketToEdit, false, false, 1);
            if(intent != null)
                startActivity(intent);

            finish();
        }
    }

    public OrderPresentationManager getOrderPresentationManager() {
        return orderPresentationManager;
    }

    private void saveEvent(){
        saveEvent(2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onOptionsItemSelected(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles both toolbar and bottom-bar actions by id and returns true in every case.
     */
    public boolean onOptionsItemSelected(int id) {
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.menu_barcode: { // capturer un code barre
                _launchAskBarCode();
                return true;
            }

            case R.id.menu_save_order: {
                saveEvent();
                return true;
            }

            case R.id.menu_reclam_order:
                // Reclaim is refused with a toast when every kitchen level has already been sent;
                // otherwise it saves with action 7.
                if(ticketToEdit != null) {
                    KitchenLevel kitchenLevel = ticketToEdit.getNextLevelToSend();
                    if(kitchenLevel == null) {
                        Debug.d(TAG, "MenuItem kitchenLevel == null");
                        Toast.makeText(ctx, getString(R.string.nothing_reclam), Toast.LENGTH_SHORT).show();
                    } else {
                        Debug.d(TAG, "MenuItem kitchenLevel == "+kitchenLevel.getName());
                        saveEvent(7);
                    }
                }
                return true;

            case R.id.menu_client_order: { // bouton clients
                // With a client attached, this opens the client context menu. Without one,
                // accounts with the fidelity option and no cashless option go to phone-number
                // lookup; every other account opens the client list.
                if(ticketToEdit.getClient() != null) {
                    new ContextClientManager(this,ticketToEdit, this::setUpClient)._contextClientMenu(); // ouvrir le menu client si la commande a un client associé

                } else if(MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION") && !MerchantAccount.Companion.getInstance().hasCashlessOption()) { // sinon lancer directement la saisie d'un numéro de téléphone
                    CallbackForAskNumberPhone callback = new CallbackForAskNumberPhone() {
                        @Override
                        public void onGetClient(Client newClient) {
                            ticketToEdit.setClient(ctx, newClient, true);
                            setUpClient();
                        }

                        @Override
                        public void onUpdate(Client editedClient) {

                        }

                        @Override
                        public void onBlock(Client blockedClient) {

                        }

                        @Override
                        public void onDeblock(Client newClient) {

                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(ctx, R.string.cancel_update_phone_client, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onTransfer(Client sourceClient, Client targetClient) {

                        }
                    };
                    clientNumberManagement = new ClientNumberManagement(ctx, ClientNumberManagement.STATE_DIALOG.GET_CLIENT_FROM_NUMBER, null, callback);
                    clientNumberManagement.show(getSupportFragmentManager(), "AskPhoneNumber");
                } else {
                    _launchChooseClient(); // par défaut afficher la liste des clients
                }
                return true;
            }

            case R.id.menu_comment_order: {
                _launchEditInformations(false);
                return true;
            }

            case R.id.menu_print_prepare: {
                // Level 1 prints the prepare ticket directly. Level 2 instead sends a free-text
                // kitchen message to the printers the user selects, and an empty message keeps the
                // dialog open.
                if(currentSaleMethod.getKitchenLevel() == 1) {
                    MyApplication.getInstance().getPrintService().prepare(1, ticketToEdit);
                } else if(currentSaleMethod.getKitchenLevel() == 2) { // envoyer un message en cuisine
                    new KitchenMessageDialog(ctx, ticketToEdit.getIdNote(), true) {
                        @Override
                        public boolean onOkClicked(String message) {
                            if(!message.isEmpty()) {
                                new KitchenMessagePrinterDialog(ctx, message) {
                                    @Override
                                    public boolean onOkClicked(ArrayList<DevicePrinter> selectedPrinters) {
                                        MyApplication.getInstance().getPrintService().kitchen_message(ticketToEdit, message, selectedPrinters);
                                        return false;
                                    }
                                };
                                return true;
                            } else
                                return false;
                        }
                    }.show();

                }
                return true;
            }

            case R.id.menu_alliance_reseaux:
                // A reservation needs a client, so without one the action is stored and resumed by
                // setClient after the client list returns.
                if(AllianceReseauxHandler.isAvailable(this)) {
                    if(ticketToEdit.getClient() != null)
                        new AllianceReseauxHandler(this).launchResa(ticketToEdit);
                    else {// avoir un client, et faire le traitement dans la fonction de retour
                        actionCallback = CALLBACK_ALLIANCE_RESEAUX;
                        _launchChooseClient();
                    }
                }

                return true;

            case R.id.menu_log: // logout / login
                if(logManager != null)
                    logManager.logIn(true);
                return true;
        }
        return true;
    }

    /**
     * The entered code is trimmed and blank input is ignored; the dialog closes in both cases.
     */
    public void _launchAskBarCode() {
        promptBarCodeDialog = new PromptBarCodeDialog(ctx) {
            @Override
            public boolean onOkClicked(String barcode, boolean checked) {
                if(!barcode.trim().isEmpty()) // si le texte n'est pas vide
                    _handleBarCode(barcode.trim());
                return true;
            }
        };
        promptBarCodeDialog.show();
    }

    /**
     * Resolves a scanned or typed code in priority order: client card format (async lookup), the
     * NFC option restriction, operator login while logging in, a product barcode, then the scale
     * label formats selected by the balance type (3, 1, 2). Anything still unmatched is looked up
     * as a client, and if that fails the context menu offers to create or edit a product or
     * client.
     */
    public void _handleBarCode(String sequence) {
        Debug.d(TAG, "_handleBarCode is called");
        Debug.d(TAG, "sequence = "+sequence);
        boolean associated = false;
        if(Tools.isFulleClientBarcode(sequence)) { // client
            new GetFulleClientRefTask(sequence, ctx) {
                @Override
                public void onValidate(Client client) {
                    if(client != null) {
                        setClient(client.getId());
                    } else {
                        AlertView.showAlert(sequence, ctx.getString(R.string.unknow_barcode_client), ctx, null);
                    }
                }
            }.execute();
            return;
        } else {
            if(CashlessManager.isMifareUltralight(sequence) && !MerchantAccount.Companion.getInstance().hasCashlessOption() && !MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION")) {
                AlertView.showError(R.string.nfc_restricted_option, this);
                return;
            }
            // fermer la gestion de numéro de téléphone si elle est affichée
            if (clientNumberManagement != null)
                clientNumberManagement.dismiss();
            // on réinitialise la boite de recherche du produit
            if(this.rubricListFragment != null)
                rubricListFragment.resetSearchField();
            // c'est une connexion
            if(logManager != null) {
                // While the log manager is waiting for a login, the code is an operator reference
                // and never a product; an unknown reference shows an error.
                if(logManager.isLogging()) {
                    Debug.d(TAG, "isLogging");
                    UserLog user = MyApplication.getInstance().getDatabase().logHelper.getByReference(sequence);
                    if (user != null) {
                        MyApplication.getInstance().getUserLogManager().setLoggedOperator(getBaseContext(), user);
                        logManager.updateLogButton();
                    } else {
                        Toast.makeText(ctx.getApplicationContext(), R.string.incorrect_password, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            }
            if (ticketToEdit == null)
                return;

            Debug.d(TAG, "getProduct is called");
            ProductBarcode productBarcode = MyApplication.getInstance().getDatabase().barCodeHelper.getProduct(sequence);

            if(productBarcode != null) { // si le code à barre est associé à un produit
                Debug.d(TAG, "associed != null");
                // A known barcode whose product has no price in this sale method cannot be added,
                // so an error naming the product is shown instead.
                Orderable orderable = MyApplication.getInstance().getDatabase().productHelper.getOrderable(ticketToEdit.getSaleMethod().getId(), productBarcode.getIdProduct());

                associated = true;
                if(orderable != null) {
                    Debug.d(TAG, "orderable != null");
                    orderable.setProductBarcode(productBarcode);
                    // The grid highlights the scanned product before it is added with user = true,
                    // so its usual prompts still apply.
                    this.recyclerViewAdapterForProducts.scanItem(orderable.getId());
                    addOrderable(orderable, true, 1, 0f);
                } else {
                    Product product = MyApplication.getInstance().getDatabase().productHelper.get(productBarcode.getIdProduct(), false);
                    new MyAlertDialog(R.string.error,String.format(ctx.getString(R.string.used_barcode_no_price), product != null ? product.getShortName() : "Undefined"), ctx, null).show();
                }
            } else if(LocalPreferenceManager.getInstance(this).getBalanceGestionType() == 3){ // ticket de balance détecté ?
                // Balance type 3 decodes a scale label into a product and a weight; only a
                // recognised product counts as matched. Types 1 and 2 add their own lines inside
                // analyze and report whether they matched.
                BalanceScan balanceScan = new BalanceScan(sequence, ticketToEdit.getSaleMethod().getId());
                balanceScan.analyze(ctx);
                if(balanceScan.getOrderable() != null) {
                    associated = true;
                    addOrderable(balanceScan.getOrderable(), false, 1, balanceScan.getQtyDecimal());
                }
            } else if(LocalPreferenceManager.getInstance(this).getBalanceGestionType() == 1 && new HelmacQRScan(this, sequence, ticketToEdit.getSaleMethod().getId()).analyze()){
                associated = true;
            } else if(LocalPreferenceManager.getInstance(this).getBalanceGestionType() == 2 && new ExaQRScan(this, sequence, ticketToEdit.getSaleMethod().getId()).analyze()) {
                associated = true;
            }

            if(!associated) { // tentative de récupérer un client
                new GetClientRefTask(sequence, true, ctx) {
                    @Override
                    public void onValidate(Client client) {
                        if(client != null) {
                            setClient(client.getId());
                        } else {
                            contextBarCodeMenu(sequence);
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * With onlyRequired, the dialog opens only when the note has required fields; otherwise it
     * always opens. Closing it refreshes the order views.
     */
    public void _launchEditInformations(boolean onlyRequired) {
        if(ticketToEdit == null)
            return;
        Debug.d(TAG, "_launchEditInformations() is called");
        infoNoteDialog = new InfoNoteDialog(this, ticketToEdit) {
            @Override
            public void onFinish() {
                onOrderChanged();
            }
        };

        if(!onlyRequired || infoNoteDialog.hasRequired())
            infoNoteDialog.show();
    }



    /**
     * Downscales to scaledWidth while keeping the aspect ratio: it blurs first in proportion to
     * the shrink factor, then resizes bicubically. For example, 4000x3000 to 1920 gives a height
     * of 1440 (1920 / 1.333) and a ratio of about 2.08.
     */
    public static Bitmap resizeBitmap2(RenderScript rs, Bitmap bitmapIn, int scaledWidth) {

        Bitmap.Config config = bitmapIn.getConfig();
        int widthIn = bitmapIn.getWidth();
        int heightIn = bitmapIn.getHeight();

        float scaleRatio = (float) widthIn / scaledWidth;
        int scaledHeight = (int) (scaledWidth / (widthIn / (float) heightIn));


        // The blur radius grows with the ratio and is clamped to the range ScriptIntrinsicBlur
        // accepts, (0, 25]. A ratio of 2.08 gives 2.08 / π × 2.5 − 1.5 ≈ 0.16, while ratios below
        // about 1.885 drop to the 0.0001 floor, which is close to no blur.
        float radius = Math.min(25F, Math.max(.0001F, ((scaleRatio / 3.1415927f) * 2.5f) - 1.5f));

        Allocation inAlloc = Allocation.createFromBitmap(rs, bitmapIn);
        Allocation smoothed = Allocation.createTyped(rs, inAlloc.getType());
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, inAlloc.getElement());
        blur.setRadius(radius);
        blur.setInput(inAlloc);
        blur.forEach(smoothed);
        // The input allocation and the blur script are released as soon as the blurred copy
        // exists; the blurred copy stays alive as input for the resize.
        inAlloc.destroy();
        blur.destroy();


        Bitmap bitmapOut = Bitmap.createBitmap(scaledWidth, scaledHeight, config);
        // The output allocation matches the target size and uses the blurred element type, so
        // copyTo can fill a bitmap with the source config.
        Allocation takenAlloc = Allocation.createTyped(rs,
                Type.createXY(rs, smoothed.getElement(), scaledWidth, scaledHeight));
        ScriptIntrinsicResize offscreenIntrinsicResizeScript = ScriptIntrinsicResize.create(rs);
        offscreenIntrinsicResizeScript.setInput(smoothed);
        offscreenIntrinsicResizeScript.forEach_bicubic(takenAlloc);
        takenAlloc.copyTo(bitmapOut);
        smoothed.destroy();
        takenAlloc.destroy();
        offscreenIntrinsicResizeScript.destroy();
        return bitmapOut;
    }

}
