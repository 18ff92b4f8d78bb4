/*
 * Builds a new customer order or edits one loaded from the server, with a product grid grouped by
 * rubric beside the list of order lines. initialize reads the launch extras (POINT_OF_SALE,
 * SALE_METHOD, ORDER, COPY_MODE) and creates the NoteTicket held in ticketToEdit. It then either
 * fetches an existing order through GetOrderTask, converted by getJsonOrder and
 * getJsonOrderDetails, or starts an empty ticket and asks for a client. Grid taps, typed barcodes
 * and scale scans all reach addOrderable, which opens the quantity, price, menu or option dialogs
 * before addToList applies client-group discounts or stacking onto an existing line.
 * onOrderChanged redraws totals and empty-state views, and cash sends the ticket to the server
 * through EditOrderTask.
 */
package com.evvador.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.datas.ClientActivity;
import com.evvador.activities.datas.EditClientActivity;
import com.evvador.activities.datas.EditProductActivity;
import com.evvador.activities.datas.ItemProductActivity;
import com.evvador.adapter.NoteDetailAdapter;
import com.evvador.adapter.OrderableRecyclerView;
import com.evvador.asynctask.EditOrderTask;
import com.evvador.asynctask.GetOrderTask;
import com.evvador.asynctask.LoadOrderableTask;
import com.evvador.asynctask.clients.GetClientRefTask;
import com.evvador.datas.BalanceScan;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Order;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.datas.Product;
import com.evvador.datas.ProductBarcode;
import com.evvador.datas.Rubric;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.TaxGrouping;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Addresse;
import com.evvador.datas.clients.Client;
import com.evvador.datas.clients.GroupDiscount;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.datas.scans.ExaQRScan;
import com.evvador.datas.scans.HelmacQRScan;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.AskPriceDialog;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.OptionsDialog;
import com.evvador.dialogs.OrderConfigurationDialog;
import com.evvador.dialogs.OrderSavedDialog;
import com.evvador.dialogs.ProductStateDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.PromptBarCodeDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.dialogs.productoptions.ChooseMenuProductDialog;
import com.evvador.dialogs.productoptions.ChooseProductOptionDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.manager.DisplayScreenManager;
import com.evvador.manager.LogManager;
import com.evvador.manager.ScannerManager;
import com.evvador.manager.ServiceManager;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.presentations.OrderPresentationManager;
import com.evvador.tools.DateFormatter;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.OnStartDragListener;
import com.evvador.utility.OrderNotifyAdapter;
import com.evvador.utility.PaymentArrayList;
import com.evvador.utility.RecyclerViewItemClickInterface;
import com.evvador.utility.drawer_utility.MyIcons;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interfaces so the menu and option dialogs, the line adapter, the product
 * grid, the barcode scanner and the volume keys can all call back into this screen and the ticket
 * it edits.
 */
public class TakeOrderActivity extends MyAppCompatActivity implements ChooseMenuProductDialog.DialogMenuSelectionInterface, OrderNotifyAdapter, OnStartDragListener, RecyclerViewItemClickInterface, TakeOrderInterface, BarcodeHandlerInterface, VolumeHandlerInterface {

    /**
     * Static so the static converters getJsonOrder and getJsonOrderDetails can log under the same
     * tag as the instance methods.
     */
    protected static String TAG = "TakeOrderActivity";
    private OrderableRecyclerView recyclerViewAdapterForProducts;
    public NoteDetailAdapter orderAdapter;
    private RecyclerView recyclerViewForProducts;
    public RecyclerView listOrderItems;
    public LinearLayout progressBar;
    public PromptBarCodeDialog promptBarCodeDialog;
    /**
     * Set to true by initialize for a fresh ticket and to false by getOrder once a server order
     * has been loaded into the ticket.
     */
    public boolean creationMode = false;
    /**
     * When this dialog is visible, onBackPressed only dismisses it and does not leave the screen.
     */
    public ChooseMenuProductDialog formulaSliding;
    private Button smBtn, memorizeBtn, chargeBtn, logBtn, closeBtn;
    /**
     * Launch extras read in onCreate, initialize and getOrder; they are dereferenced without a
     * null check, so the activity expects to be started with extras.
     */
    private Bundle bundle;
    /**
     * This activity as an Activity, used as the context inside the many anonymous dialog and task
     * classes below.
     */
    private Activity ctx;
    private GridLayoutManager gridLayoutManagerForProducts;
    private ProgressDialog progressDialog;
    /**
     * Sale method from the SALE_METHOD extra, used once to create the ticket and set up the rubric
     * fragment; later choices from smBtn change the ticket's sale method, not this field.
     */
    private SaleMethod currentSaleMethod;
    private LinearLayout empty_order_list;
    private TextView headerDetail, totalOrder, quantityOrder, discountTextView;
    private RubricListFragment rubricListFragment;
    private ScannerManager scannerManager;
    private OrderConfigurationDialog orderConfigurationDialog;
    /**
     * Main-looper handler whose callback is an EditDataHandler with every notification hook left
     * empty.
     */
    private Handler handler;
    /**
     * Passed to each EditOrderTask; falls back to the application's point of sale when the extra
     * is missing or not positive.
     */
    private long idPointOfSale;
    /**
     * Created lazily in onStart unless the customer display is disabled, so every use below checks
     * it for null.
     */
    private OrderPresentationManager orderPresentationManager;
    private BottomNavigationView bottomNavigationView;
    private FloatingActionButton bottom_fab;

    private LogManager logManager;
    private MaterialToolbar toolbarTop;

    @Override
    public LinearLayout getProgressBar() {
        return progressBar;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public boolean isCreationMode() {
        return creationMode;
    }

    public NoteDetailAdapter getNoteDetailAdapter() {
        return orderAdapter;
    }

    @Override
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onValidMenuSelection(boolean recycle, OrderDetail orderDetail) {
        Debug.d(TAG, "onValidMenuSelection");
        Debug.d(TAG, "item id = " + orderDetail.getId());
        if (recycle)
            orderAdapter.notifyDataSetChanged(-99);
        else
            addToList(-1, 1, orderDetail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_order);
        // Extras must be read before initialize, which takes the point of sale, sale method and
        // order id from them.
        bundle = getIntent().getExtras();
        ctx = this;
        progressDialog = new ProgressDialog(ctx, null);

        recyclerViewForProducts = findViewById(R.id.recycler_view);
        listOrderItems = findViewById(R.id.list_order_items);

        // Order lines are stacked vertically, one row per detail.
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        listOrderItems.setLayoutManager(llm);

        progressBar = findViewById(R.id.progressBar);
        headerDetail = findViewById(R.id.headerDetail);
        smBtn = findViewById(R.id.button_sale_method);
        memorizeBtn = findViewById(R.id.memorizeBtn);
        empty_order_list = findViewById(R.id.empty_order_list);
        totalOrder = findViewById(R.id.total_order);
        quantityOrder = findViewById(R.id.quantity_order);
        discountTextView = findViewById(R.id.discount_textView);
        chargeBtn = findViewById(R.id.chargeBtn);
        logBtn = findViewById(R.id.button_log);
        closeBtn = findViewById(R.id.closeBtn);

        // The rubric fragment is optional in some layouts, so initialize checks it for null before
        // using it.
        rubricListFragment = (RubricListFragment) getSupportFragmentManager().findFragmentById(R.id.RubricListFragment);
        toolbarTop = findViewById(R.id.toolbar_top);

        // Many of these views exist only in some layout variants, so each is null-checked before
        // it is configured.
        if (headerDetail != null)
            headerDetail.setText(R.string.detail_order);

        if (logBtn != null) {
            // The log button is managed by LogManager with an empty onLogged; initialize must run
            // before updateLogButton draws the current operator state.
            logManager = new LogManager(this, logBtn, false) {
                @Override
                public void onLogged() {
                }
            };
            logManager.initialize();
            logManager.updateLogButton();
        }

        // The toolbar must become the action bar before initialize runs, because updateSaleMethod
        // writes the sale method to the action bar subtitle when there is no sale method button.
        setSupportActionBar(toolbarTop);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bottom_fab = findViewById(R.id.bottom_fab);

        if (bottom_fab != null) {
            // The floating button saves the order through the same path as the save menu entry.
            bottom_fab.setOnClickListener(v -> cash(null));
        }

        bottomNavigationView = findViewById(R.id.bottom_navigation);

        if (bottomNavigationView != null) {
            bottomNavigationView.inflateMenu(R.menu.activity_new_order);
            bottomNavigationView.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
            // Bottom bar items go to the int overload of onOptionsItemSelected, so they behave the
            // same as the toolbar menu entries.
            bottomNavigationView.setOnItemSelectedListener(item -> {

                return onOptionsItemSelected(item.getItemId());

            });
        }

        // Column count comes from GridSizeSettings, the same setting _handleVolume changes later.
        gridLayoutManagerForProducts = new GridLayoutManager(this, GridSizeSettings.getColumns(ctx));
        gridLayoutManagerForProducts.setOrientation(RecyclerView.VERTICAL);
        // Header rows fill a whole row and products take one cell each; with 5 columns a header
        // spans 5 and each product spans 1. The lookup reads the adapter assigned further down,
        // which is set before any layout pass.
        gridLayoutManagerForProducts.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return recyclerViewAdapterForProducts.isItemHeader(position) ? gridLayoutManagerForProducts.getSpanCount() : 1;
            }
        });

        // Le Scanner
        scannerManager = new ScannerManager();
        // Must run before the product adapter is built, because initialize creates ticketToEdit
        // and the adapter receives it.
        initialize();

        recyclerViewForProducts.setLayoutManager(gridLayoutManagerForProducts);
        recyclerViewForProducts.setHasFixedSize(true);
        // The grid adapter starts with an empty list and is filled by LoadOrderableTask.
        recyclerViewAdapterForProducts = new OrderableRecyclerView(this, ticketToEdit, new ArrayList<>());
        recyclerViewForProducts.setAdapter(recyclerViewAdapterForProducts);

        if (memorizeBtn != null)
            memorizeBtn.setVisibility(View.GONE);

        if (chargeBtn != null)
            chargeBtn.setText(R.string.valid_order);

        if (closeBtn != null)
            closeBtn.setText(R.string.close_order);

        // Lists the enabled sale methods in their configured order; picking one stores it on the
        // ticket, updates the label, then reloads the products of the selected rubric so prices
        // follow the new method.
        if (smBtn != null)
            smBtn.setOnClickListener(v -> {
                final List<SaleMethod> saleMethods = MyApplication.getInstance().getDatabase().saleMethodHelper.getEnabledInOrder();
                ArrayAdapter adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, saleMethods);
                new AlertDialog.Builder(ctx)
                        .setTitle(getString(R.string.sale_method))
                        .setAdapter(adapter, (dialog, which) -> {
                            ticketToEdit.setSaleMethod(saleMethods.get(which));
                            updateSaleMethod();
                            new LoadOrderableTask(this, rubricListFragment.getLoadRubricTask().getSelected()).execute();
                        }).show();
            });

        // EditDataHandler callbacks are all empty here, so messages posted to this handler have no
        // visible effect on the screen.
        handler = new Handler(Looper.getMainLooper(), new EditDataHandler(this, progressDialog) {


            @Override
            public void onAddError(JSONObject datas) {

            }

            @Override
            public void onSynchronized(JSONObject datas) {
            }

            @Override
            public void onSynchronizeError(JSONObject o) {
            }

            @Override
            public void onDeleted(JSONObject datas) {

            }

            @Override
            public void onShowMessage(int resId) {

            }

            @Override
            public void onAdded(JSONObject datas) {

            }
        });

        // Si on a pas encore choisi le client
        if (ticketToEdit.getClient() == null && bundle.getLong("ORDER") == 0)
            _launchChooseClient();
    }

    /**
     * Opens ClientActivity in pick mode, preselecting the current client or Client.UNDEFINED_ID.
     * The result returns under request code 9866, where an empty result while the ticket still has
     * no client closes this screen.
     */
    public void _launchChooseClient() {
        final Intent client;
        client = new Intent(this, ClientActivity.class);
        client.putExtra("PICK_CLIENT", true);
        client.putExtra("CLIENT", ticketToEdit.getClient() == null ? Client.UNDEFINED_ID : ticketToEdit.getClient().getId());
        startActivityForResult(client, 9866);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.d(TAG, "onDestroy() is called");
        if (orderPresentationManager != null)
            orderPresentationManager.dismiss();
    }

    /**
     * Copies a server order into noteTicket in order: ids, reference, operator, comment, execution
     * date, time slot, client and addresses, then the detail tree, one shipping or delivery line,
     * captured charges, payments and info notes. Returns false when a product, rubric or tax
     * grouping cannot be resolved locally; malformed JSON or dates throw instead.
     */
    public static boolean getJsonOrder(@NonNull Context context, NoteTicket noteTicket, @NonNull Order order) throws Exception {
        Debug.d(TAG, "getJsonOrder");
        noteTicket.orderId = order.getId();
        noteTicket.setOrderReference(order.getReference());
        noteTicket.setLog(MyApplication.getInstance().getUserLogManager().getLoggedOperator());
        noteTicket.setComment(order.getComment());

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // A missing hour is stored as the text "null" and becomes midnight, so a date D with hour
        // "null" is parsed as "D 00:00:00".
        calendar.setTime(DateFormatter.parse(DateFormatter.DATETIME, order.getDateExecution() + " " + (order.getHourExecution().equals("null") ? "00:00:00" : order.getHourExecution())));
        noteTicket.setDateExecution(calendar);

        if (order.getTimeSlot() != null)
            noteTicket.timeSlot = MyApplication.getInstance().getDatabase().timeSlotHelper.get(order.getTimeSlot().getId());

        Client client = order.getClient();
        // The order's client is written to the local database before being attached; getOrder
        // later reads it back by cloud id to apply its group discount.
        MyApplication.getInstance().getDatabase().clientHelper.insert(client);
        noteTicket.setClient(context, client, false);

        // Checks if the order has a client receiver who is different from the original customer.
        if (order.getClientReceiver() != null && order.getClientReceiver().getId() != order.getClient().getId())
            noteTicket.setClientShipping(MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(order.getClientReceiver().getId()));

        // The destination address is optional and is only parsed when the key holds a non-null
        // value.
        if (!order.isNull("destination_address")) {
            Debug.d(TAG, "destination_address = " + order.getJSONObject("destination_address").getLong("id"));
            noteTicket.shippingAddress = Addresse.fromJSON(order.getJSONObject("destination_address"));
        }

        // Gets details
        if (!getJsonOrderDetails(noteTicket, null, noteTicket.getDetails(), order.getJSONArray("details")))
            return false;

        // Checks if there are shipping costs
        if (order.getShippingPrice() > 0) {
            // Shipping and delivery are mutually exclusive: when both prices are positive only the
            // shipping line is added.
            Debug.d(TAG, "shipping_price = " + order.getShippingPrice());
            // The shipping line uses the merchant's shipping tax grouping; if it is not in the
            // local database the whole conversion fails with false.
            TaxGrouping shippingTaxGrouping = MyApplication.getInstance().getDatabase().tvaCodeHelper.get(MerchantAccount.Companion.getInstance().getIdShippingTaxGrouping());
            if (shippingTaxGrouping == null)
                return false;
            // A one-off Orderable with id -2 (delivery uses -3), rubric -99 and a base price equal
            // to the order's shipping price, sold as a single unit.
            Orderable orderable = new Orderable(-2L, -99L, context.getString(R.string.shipping), context.getString(R.string.shipping), shippingTaxGrouping, 0, 0, false, false, 0, "", 0, false, false);
            orderable.setBasePrice(order.getShippingPrice());
            OrderDetail item = new OrderDetail(-99L, noteTicket.getCodeDevice(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), 0, Tools.now(), orderable, 1, 0, "In", "");
            // The stored totals are computed from the line itself, the total first and then the
            // unit price, before the line joins the ticket.
            item.setTotalTTC(item.getDynamicTotalTTC(false));
            item.setUnitTTC(item.getDynamicUnitTTC());
            noteTicket.addDetail(item);
        }
        // there are delivery costs?
        else if (order.getDeliveryPrice() > 0) {
            Debug.d(TAG, "delivery_price = " + order.getDeliveryPrice());
            // Delivery costs use the separate delivery tax grouping and fail the conversion the
            // same way when it is missing.
            TaxGrouping shippingTaxGrouping = MyApplication.getInstance().getDatabase().tvaCodeHelper.get(MerchantAccount.Companion.getInstance().getIdDeliveryTaxGrouping());
            if (shippingTaxGrouping == null)
                return false;
            Orderable orderable = new Orderable(-3L, -99L, context.getString(R.string.delivery), context.getString(R.string.delivery), shippingTaxGrouping, 0, 0, false, false, 0, "", 0, false, false);
            orderable.setBasePrice(order.getDeliveryPrice());
            OrderDetail item = new OrderDetail(-99L, noteTicket.getCodeDevice(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), 0, Tools.now(), orderable, 1, 0, "In", "");
            item.setTotalTTC(item.getDynamicTotalTTC(false));
            item.setUnitTTC(item.getDynamicUnitTTC());
            noteTicket.addDetail(item);;
        }

        // charges
        JSONArray charges = order.getJSONArray("charges");
        // Only charges whose captured flag equals 1 become payments; each keeps its charge uuid
        // and total.
        for (int i = 0; i < charges.length(); i++) {
            JSONObject charge = charges.getJSONObject(i);
            if (charge.getInt("captured") != 1)
                continue;
            Movement movement = new Movement(1, 1, new PaymentMean(charge.getJSONObject("payment_mean")), Float.parseFloat(charge.getString("total")),  noteTicket.getDate(), noteTicket.getService().getDate(), "", noteTicket.getLog().getId(), charge.getString("uuid"));
            movement.setIdOrder(order.getId());
            String old = movement.getPaymentMean().getName();
            // The deposit payment mean is cloned so the rename below changes this movement's copy,
            // not the object returned by MovementConstant; the new name is the advance-payment
            // label, " / ", then the original mean's name.
            movement.setPaymentMean(MovementConstant.getDeposit(context).clone());
            movement.getPaymentMean().setName(context.getString(R.string.audit_use_advance_payment) + " / " + old);
            noteTicket.getPayments().add(movement);
        }

        // payments
        JSONArray payments = order.getJSONArray("payments");
        // Every payment is imported whatever its state, with no uuid, its date kept as the
        // movement comment, and its mean replaced by a renamed clone of the client-credit mean.
        for (int i = 0; i < payments.length(); i++) {
            JSONObject payment = payments.getJSONObject(i);
            Movement movement = new Movement(1, 1, new PaymentMean(payment.getJSONObject("payment_mean").getLong("id"), payment.getJSONObject("payment_mean").getString("name")), Float.parseFloat(payment.getString("total")),  noteTicket.getDate(), noteTicket.getService().getDate(), "", noteTicket.getLog().getId(), null);
            movement.setComment(payment.getString("date"));
            String old = movement.getPaymentMean().getName();
            movement.setPaymentMean(MovementConstant.getCreditClient(context).clone());
            movement.getPaymentMean().setName(context.getString(R.string.audit_use_advance_payment) + " / " + old);
            noteTicket.getPayments().add(movement);
        }

        // information notes
        if (order.has("attributes")) {
            // Info notes are first reset to those defined for the ticket's sale method, then each
            // attribute's value is written to the note with the matching id.
            noteTicket.setInfoNotes(MyApplication.getInstance().getDatabase().infoNoteHelper.getInBySm(noteTicket.getSaleMethod().getId()));
            JSONArray attributes = order.getJSONArray("attributes");
            for (int i = 0; i < attributes.length(); i++) {
                JSONObject attribute = attributes.getJSONObject(i);
                noteTicket.setInfoNote(attribute.getLong("id"), attribute.getString("value"));
            }
        }

        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (orderPresentationManager != null)
            orderPresentationManager.updatePresentation(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.DISABLE_CUST_DISPLAY, false)) {
            if (orderPresentationManager == null)
                orderPresentationManager = new OrderPresentationManager(this);
            orderPresentationManager.updatePresentation(true);
        }
    }

    /**
     * Appends each JSON detail to orderDetails as an OrderDetail and recurses into its nested
     * "details" array with the new line as parent, so menu components end up in the parent's
     * attributes. The first unresolved product, rubric or tax code stops the walk with false, and
     * callers abort the whole conversion.
     */
    public static boolean getJsonOrderDetails(NoteTicket noteTicket, OrderDetail parentItem, @NonNull List<OrderDetail> orderDetails, @NonNull JSONArray detailsJson) throws Exception {
        Debug.d(TAG, "getJsonOrderDetails");
        if (parentItem != null)
            Debug.d(TAG, "parentDetail = " + parentItem.getOrderable().getShortName());
        Debug.d(TAG, detailsJson.toString());

        for (int i = 0; i < detailsJson.length(); i++) {

            JSONObject detailJson = detailsJson.getJSONObject(i);
            // The usual case: the product already has a price for this sale method and is found
            // directly as an Orderable.
            Orderable orderable = MyApplication.getInstance().getDatabase().productHelper.getOrderable(noteTicket.getSaleMethod().getId(), detailJson.getLong("id_product"));
            // if not found we search product and rubric
            if (orderable == null) {
                Debug.e(TAG, "orderable is null " + detailJson.getLong("id_product"));
                Product product = MyApplication.getInstance().getDatabase().productHelper.get(detailJson.getLong("id_product"), false);
                if (product == null) {
                    Debug.d(TAG, "product is null " + detailJson.getLong("id_product"));
                    return false;
                }
                Debug.d(TAG, "product is not null " + product.getShortName());

                Rubric rubric;
                // A product with no rubric borrows the rubric of its parent line's orderable.
                if (product.getRubric() > 0)
                    rubric = MyApplication.getInstance().getDatabase().rubricHelper.get(product.getRubric());
                else
                    rubric = MyApplication.getInstance().getDatabase().rubricHelper.get(parentItem.getOrderable().getRubric());

                if (rubric == null) {
                    Debug.d(TAG, "rubric is null " + detailJson.getLong("id_product"));
                    return false;
                }

                Debug.d(TAG, "rubric is not null " + rubric.getName());

                // We set the rubric tax grouping because orderable doesn't have
                if (rubric.getTvaCode() == null) {
                    Debug.d(TAG, "rubric.getTvaCode() is null " + detailJson.toString());
                    return false;
                }
                Debug.d(TAG, "rubric.getTvaCode() is not null " + rubric.getName());

                // Builds the Orderable from the product's name, stock and external id and the
                // rubric's tax code, decimals and excluded flag.
                orderable = new Orderable(product.getId(), rubric.getId(), product.getName(), product.getShortName(), rubric.getTvaCode(), 0, rubric.getDecimals(), false, rubric.isExcluded(), product.getMinimumStock(), product.getExternalID(), product.getType(), false, false);

            }
            Debug.d(TAG, "orderable is not null " + detailJson.getLong("id_product"));
            // The order's own price always replaces the local base price, whichever way the
            // orderable was found.
            orderable.setBasePrice(Float.parseFloat(detailJson.getString("price")));

            // Quantity, discount and date come from the JSON detail; the line gets an empty uuid.
            OrderDetail orderDetail = new OrderDetail(
                    -99L,
                    noteTicket.getCodeDevice(),
                    MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                    0,
                    detailJson.getString("date"),
                    orderable, detailJson.getInt("quantity"),
                    Float.parseFloat(detailJson.getString("discount")),
                    "In",
                    ""
            );

            orderDetail.setFree(detailJson.getInt("free"));
            orderDetail.setComment(detailJson.getString("comment"));
            orderDetail.setQuantityDecimal(Float.parseFloat(detailJson.getString("quantity_decimal")));

            // Gets child items
            if (!getJsonOrderDetails(noteTicket, orderDetail, orderDetail.getAttributes(), detailJson.getJSONArray("details")))
                return false;

            // Totals are computed only after the child lines have been attached.
            orderDetail.setTotalTTC(orderDetail.getDynamicTotalTTC(false));
            orderDetail.setUnitTTC(orderDetail.getDynamicUnitTTC());

            orderDetails.add(orderDetail);

        }

        return true;
    }

    /**
     * Shows the ticket's sale method on the dedicated button when the layout has one, otherwise as
     * the action bar subtitle.
     */
    private void updateSaleMethod() {
        if (smBtn != null)
            smBtn.setText(ticketToEdit.getSaleMethod().getName());
        else
            getSupportActionBar().setSubtitle(ticketToEdit.getSaleMethod().getName());
    }

    public void initialize() {
        // Le point de vente revelent
        idPointOfSale = bundle.getLong("POINT_OF_SALE");
        // A missing POINT_OF_SALE extra reads as 0, so it falls back to the application's current
        // point of sale.
        if (idPointOfSale <= 0) {
            idPointOfSale = MyApplication.getPointOfSaleInfos().getId();
        }

        // The rubric fragment is initialized with this sale method so it lists the matching
        // rubrics.
        currentSaleMethod = MyApplication.getInstance().getDatabase().saleMethodHelper.get(bundle.getLong("SALE_METHOD"));

        if (rubricListFragment != null)
            rubricListFragment.initialize(currentSaleMethod.getId());

        // on crée le ticket
        ticketToEdit = NoteTicket.newInstance(this, ServiceManager.getInstance().getCurrent(), currentSaleMethod, true);

        // Runs after the ticket exists, because the label is read from the ticket's sale method.
        updateSaleMethod();

        // Existing orders load asynchronously; getOrder calls fInitialize once the data arrives,
        // so this path returns before the defaults below.
        if (bundle.getLong("ORDER") != 0) {
            getOrder(bundle.getLong("ORDER"));
            return;
        }

        // A new order is due now, starts at level 0 and is marked as being created.
        ticketToEdit.setDateExecution(Calendar.getInstance());
        ticketToEdit.setLevel(0L);
        creationMode = true;

        fInitialize();

    }

    /**
     * Fetches the order, resets the ticket's lines and payments, fills it with getJsonOrder, then
     * rebuilds the line adapter through fInitialize. Any exception shows an error and closes the
     * screen, and a null result closes it silently.
     */
    private void getOrder(long id) {
        Debug.d(TAG, "BundleExtraManager.ORDER = " + id);
        progressDialog.show();
        new GetOrderTask(this, id) {
            @Override
            public void onPostRequest(Order returnValues) {
                progressDialog.dismiss();
                if (returnValues != null) {
                    try {
                        // In copy mode the ticket gets the not-handled level and the source
                        // order's id is not copied onto it.
                        if (bundle.getBoolean("COPY_MODE")) {
                            ticketToEdit.setLevel(NoteTicket.ORDER_NOT_HANDLED);
                        } else {
                            // A closed order ends the activity.
                            if (returnValues.isClosed())
                                finish();
                            ticketToEdit.setIdTicket(returnValues.getId());
                            ticketToEdit.setLevel(returnValues.getOrderLevel().getId());
                        }

                        // Clearing lines and payments first lets getOrder reload a ticket already
                        // on screen, as after the client save in onActivityResult, without
                        // duplicating anything.
                        ticketToEdit.getDetails().clear();
                        ticketToEdit.setPayments(new PaymentArrayList());
                        getJsonOrder(ctx, ticketToEdit, returnValues);
                        // A client group with a positive flat discount sets that discount on the
                        // whole ticket.
                        Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(ticketToEdit.getClient().getId());
                        if (client.getGroup() != null && client.getGroup().getDiscount() > 0)
                            ticketToEdit.setDiscount(client.getGroup().getDiscount(), true);

                        // A copy drops the payments getJsonOrder just imported, so the new order
                        // starts unpaid.
                        if (bundle.getBoolean("COPY_MODE"))
                            ticketToEdit.setPayments(new PaymentArrayList());

                        setTitle(ticketToEdit.getOrderReference());

                        creationMode = false;

                        fInitialize();
                    } catch (Exception e) {
                        Debug.e("GetOrderTask", "Exception" + e.getMessage());
                        AlertView.showError(R.string.error_retry, ctx);
                        finish();
                    }
                } else finish();
            }
        }.execute();
    }

    /**
     * Binds a new line adapter to the current ticket with this activity as both click and order
     * delegate; it must run after the ticket is fully loaded, because the adapter reads it
     * directly.
     */
    private void fInitialize() {
        orderAdapter = new NoteDetailAdapter(this, ticketToEdit, false, false);
        orderAdapter.clickDelegate = this;
        orderAdapter.orderDelegate = this;
        orderAdapter.notifyDataChanged();
        listOrderItems.setAdapter(orderAdapter);

        setUpClient();
    }

    @Override
    public OrderableRecyclerView getRecyclerViewAdapterForProducts() {
        return recyclerViewAdapterForProducts;
    }

    @Override
    public void onItemClick(int id, Orderable orderable) {
        addOrderable(orderable, true, 1, 0.0f);
        if (rubricListFragment != null)
            rubricListFragment.resetSearchField();
    }

    /**
     * Applies the stored column count to the grid and redraws it.
     */
    private void setUpGridSize() {
        int columns = GridSizeSettings.getColumns(ctx);
        gridLayoutManagerForProducts.setSpanCount(columns);
        recyclerViewAdapterForProducts.notifyDataSetChanged();
    }

    /**
     * Refreshes everything that shows the client: the open configuration dialog, the options menu
     * and the line list.
     */
    public void setUpClient(){
        if (orderConfigurationDialog != null)
            orderConfigurationDialog.refresh();
        invalidateOptionsMenu();
        orderAdapter.notifyDataChanged();
    }

    /**
     * Offered when a scanned code matches neither a product, a scale format nor a client: create
     * or edit a product (result code 9865) or create or edit a client (result code 9866), each
     * screen receiving the code.
     */
    private void contextBarCodeMenu(String barcode) {
        final ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();
        options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.BARCODE_ADD_PRODUCT, ctx.getString(R.string.dialog_context_barcode_add_product), "", MyIcons.Companion.getPlus()));
        options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.BARCODE_EDIT_PRODUCT, ctx.getString(R.string.dialog_context_barcode_update_product), "", MyIcons.Companion.getEdit()));
        options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.BARCODE_ADD_CLIENT, ctx.getString(R.string.dialog_context_barcode_add_client), "", MyIcons.Companion.getPlus()));
        options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.BARCODE_EDIT_CLIENT, ctx.getString(R.string.dialog_context_barcode_update_client), "", MyIcons.Companion.getEdit()));

        MyListDialog myListDialog = new MyListDialog(ctx, options) {
            @Override
            public void onListItemClick(int id) {
                if (id == MyListDialog.MyListOption.BARCODE_ADD_PRODUCT) {
                    launchProductInterface(barcode, true);
                } else if (id == MyListDialog.MyListOption.BARCODE_EDIT_PRODUCT) {
                    launchProductInterface(barcode, false);
                } else if (id == MyListDialog.MyListOption.BARCODE_ADD_CLIENT) {
                    final Intent client = new Intent(ctx, EditClientActivity.class);
                    client.putExtra("product_barcode", barcode);
                    client.putExtra("TICKET_MODE", true);
                    startActivityForResult(client, 9866);
                } else if (id == MyListDialog.MyListOption.BARCODE_EDIT_CLIENT) {
                    final Intent client = new Intent(ctx, ClientActivity.class);
                    client.putExtra("product_barcode", barcode);
                    client.putExtra("instant_edit", true);
                    startActivityForResult(client, 9866);
                }
            }
        };

        myListDialog.setTitle(barcode);
        myListDialog.show();
    }

    @Override
    public void addOrderable(final Orderable orderable, boolean withOptions, int quantity, float qtyDecimals) {
        // product has decimal quantity?
        if (orderable.getDecimals() > Orderable.NO_DECIMALS && withOptions) {
            new PromptDialog(ctx, R.string.change_quantity, "1", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL, orderable.getDecimals()) {
                @Override
                public boolean onOkClicked(String value, boolean close) {
                    try {
                        float quantity = Float.parseFloat(value);
                        if (quantity != 0) {
                            OrderDetail item = new OrderDetail(
                                    -99L,
                                    ticketToEdit.getCodeDevice(),
                                    MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                                    ticketToEdit.getDetails().size() + 1,
                                    Tools.now(),
                                    orderable.clone(),
                                    1,
                                    0.0f,
                                    "In", UUID.randomUUID().toString());
                            item.setQuantityDecimal(quantity);

                            addToList(-1, 1, item);
                        }
                        return true;
                    } catch (Exception e) {
                        Debug.e("MyDialog", "Exception", e);
                        return false;
                    }
                }
            }.show();
            return;
        } else if (orderable.isFreePrice() && withOptions) {
            // Each price and quantity pair becomes its own cloned orderable, added again with
            // withOptions false so the price is not asked twice.
            new AskPriceDialog(this, orderable) {
                @Override
                public void onValid(ArrayList<Detail> details) {
                    for (Detail detail : details) {
                        orderable.setBasePrice(detail.price);
                        try {
                            Orderable orderable1 = orderable.clone();
                            orderable1.setBasePrice(detail.price);
                            addOrderable(orderable1, false, detail.quantity, 0.0f);
                        } catch (CloneNotSupportedException e) {
                            Debug.e("AskPriceDialog", "CloneNotSupportedException", e);
                        }
                    }
                    dismiss();
                }
            }.show();
            return;
        }

        OrderDetail item;

        try {
            item = new OrderDetail(
                    -99L, ticketToEdit.getCodeDevice(),
                    MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                    ticketToEdit.getDetails().size() + 1,
                    Tools.now(),
                    orderable.clone(), quantity,
                    0.0f,
                    "In",
                    UUID.randomUUID().toString()
            );

            // Stays -1 unless cumulation finds a matching line.
            int itemIndex = -1;

            // Products scanned through a barcode with variations are resolved by
            // OrderDetail.handleVariations; a toast reports when it fails.
            if (item.getOrderable().getProductBarcode() != null && !item.getOrderable().getProductBarcode().getVariations().isEmpty()) {
                if (!OrderDetail.handleVariations(item)) {
                    Toast.makeText(ctx.getApplicationContext(), R.string.impossible_operation, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Type 2 opens the menu composer, type 1 without optional selection opens the
                // option chooser, and type 3 is refused; those dialogs add the line themselves, so
                // this method returns. Any other type is added directly.
                if (item.getOrderable().getType() == 2) {
                    // Menu product
                    ChooseMenuProductDialog.newInstance(ticketToEdit, item, false).show(getSupportFragmentManager(), "ChooseMenuProductDialog");
                    return;
                } else if (!item.getOrderable().isOptionalSelection() && item.getOrderable().getType() == 1) {
                    chooseOption(item);
                    return;
                } else if (item.getOrderable().getType() == 3) {
                    Toast.makeText(ctx, R.string.impossible_operation, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // forced quantity decimal
            if (qtyDecimals != 0)
                item.setQuantityDecimal(qtyDecimals);

            // With cumulation enabled (the default), testCumul may return the index of an existing
            // matching line. addToList treats -1 as a new line and any other value as the line to
            // increase.
            itemIndex = LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.autoCumulOrder, true) ? OrderDetail.testCumul(ticketToEdit, item) : itemIndex;
            addToList(itemIndex, quantity, item);
        } catch (Exception e) {
            // Errors such as a failed clone are only logged, and no line is added.
            Debug.e(TAG, "Exception", e);
        }
    }

    /**
     * Adds the finished line when the user validates, or recurses with the next item when the
     * dialog moves on to another option step.
     */
    private void chooseOption(OrderDetail formula) {
        new ChooseProductOptionDialog(this, formula, false, ChooseProductOptionDialog.MAX_QTY) {
            @Override
            public void onValid(boolean recycle, OrderDetail detail_) {
                addToList(-1, 1, detail_);
            }

            @Override
            public void onNext(int idF, OrderDetail item) {
                chooseOption(item);
            }
        };
    }

    /**
     * With index -1 the line is appended at the end; otherwise the existing line's quantity grows,
     * so a line of 2 plus quantity 1 becomes 3. Either way the presentation, the customer display
     * and the adapter are refreshed and the list scrolls to the line.
     */
    public void addToList(int index, int quantity, OrderDetail item) {
        // the article is not listed, we add it
        if (index == -1) {
            index = ticketToEdit.getDetails().size();

            // Without a ticket-wide discount, the client's group gives a flat discount if it has
            // one, otherwise the first group discount whose rubric matches the product. With a
            // ticket-wide discount, the line gets the automatic discount for its product and
            // rubric.
            if (!ticketToEdit.hasDiscount()) {
                Debug.d(TAG, "this.ticketToEdit.getDiscount() == 0.0f");
                // if we have selected a client
                if (ticketToEdit.getClient() != null) {
                    Client client = ticketToEdit.getClient();
                    // We check if it has a group and if it has one, if the group has a discount.
                    if (client.getGroup() != null && client.getGroup().getDiscount() > 0) {
                        Debug.d(TAG, "client.getGroup().getDiscount() " + client.getGroup().getDiscount());
                        // if so, we'll use it.
                        item.setManualDiscount(client.getGroup().getDiscount());
                    }
                    // If not, we check if they have a group and if the group is linked to any discounts.
                    else if (client.getGroup() != null && client.getGroup().getDiscounts().size() > 0) {
                        // if so, we check to see if it has a discount in this category.
                        for (GroupDiscount groupDiscount : client.getGroup().getDiscounts())
                            // if so, we apply, otherwise no.
                            if (item.getOrderable().getRubric() == groupDiscount.getRubric()) {
                                item.setManualDiscount(groupDiscount.getDiscount());
                                break;
                            }
                    }
                }
            } else
                item.setAutomaticDiscount(ticketToEdit.getDiscountForObject(item.getOrderable().getId(), item.getOrderable().getRubric()), ticketToEdit.getDiscountGroup().getId());
            ticketToEdit.addDetail(item);
        } else {
            item = ticketToEdit.getDetails().get(index);
            item.setQuantity(item.getQuantity() + quantity);
        }
        if (orderPresentationManager != null)
            orderPresentationManager.setSelectedItem(item);
        DisplayScreenManager.order(ctx, ticketToEdit, item);
        orderAdapter.notifyDataSetChanged(index);
        listOrderItems.smoothScrollToPosition(index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent datas) {
        super.onActivityResult(requestCode, resultCode, datas);

        // The presentation is shown again because onStop hid it while the other screen was open.
        if (orderPresentationManager != null)
            orderPresentationManager.updatePresentation(true);

        // Client picked or edited: it becomes the shipping client when the configuration dialog
        // requested one, otherwise the ordering client. The order is then saved, reloaded from the
        // id the server returns, and the configuration dialog is opened.
        if (requestCode == 9866) {
            if (datas != null) {
                Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(datas.getLongExtra("CLIENT", -1L));
                if (orderConfigurationDialog != null && orderConfigurationDialog.clientShipping)
                    ticketToEdit.setClientShipping(client);
                else {
                    Toast.makeText(getApplicationContext(), String.format(ctx.getString(R.string.associated_client), client.toString()), Toast.LENGTH_SHORT).show();
                    ticketToEdit.setClient(ctx, client, true);
                }

                new EditOrderTask(this, idPointOfSale) {
                    @Override
                    public void onSaved(JSONObject o) throws JSONException {
                        getOrder(o.getLong("id"));
                        _launchEditInformations(false);
                    }

                    @Override
                    public void onError() {
                        finish();
                    }

                }.execute();
            } else if (ticketToEdit.getClient() == null)
                finish();
        } else if (datas != null && requestCode == 9865) {
            // A returned product is only added when it has a price for the ticket's sale method;
            // the -99 default finds nothing.
            long idProduct = datas.getLongExtra("PRODUCT", -99L);
            Orderable orderable = MyApplication.getInstance().getDatabase().productHelper.getOrderable(ticketToEdit.getSaleMethod().getId(), idProduct);
            if (orderable != null) {
                addOrderable(orderable, true, 1, 0.0f);
            }
        }
        else if (requestCode == 9867) {
            // Reloads the current client from the local database so changes made elsewhere show on
            // the ticket.
            ticketToEdit.setClient(ctx, MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(ticketToEdit.getClient().getId()), true);
            setUpClient();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        onBackPressed(null);
    }

    /**
     * A visible menu dialog is closed first. Otherwise a non-empty order asks whether to save,
     * where saving runs cash and not saving closes the screen, and an empty order closes at once.
     */
    public void onBackPressed(View v) {
        if (formulaSliding != null && formulaSliding.isVisible()) {
            formulaSliding.dismiss();
            return;
        }

        if (ticketToEdit.getDetails().size() > 0) {
            AlertView.confirmAlert(R.string.memorize, R.string.do_not_save, null, getString(R.string.confirm_save_order),
                    ctx,
                    () -> {
                cash(null);
                return null;
            },
                    () -> {
                finish();
                return null;
            }
            );

        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toolbar menu is built only when there is no bottom bar, so actions never appear in
        // both places.
        if (bottomNavigationView == null)
                createResponsiveOptionsMenu(menu, R.menu.activity_new_order);
        return true;
    }

    @Override
    public void onItemLongClick(Orderable orderable) {
        // Popup the dialogue box for setting the product status
        new ProductStateDialog(orderable, ticketToEdit, ctx).show();
    }



    /**
     * If OrderConfigurationDialog rejects the ticket, the configuration dialog opens with next
     * set, so validating it calls cash again. On success a dialog shows the order's reference and
     * link, and confirming it closes the activity.
     */
    public void cash(View v) {
        if (!OrderConfigurationDialog.isValid(ticketToEdit))
            _launchEditInformations(true);
        else {
            new EditOrderTask(this, idPointOfSale) {
                @Override
                public void onSaved(JSONObject object) throws JSONException {
                    new OrderSavedDialog(ctx, object, getString(R.string.successful_synchronization), object.getString("reference"), object.getString("link")) {
                        @Override
                        public void onValid() {
                            dismiss();
                            activity.finish();
                        }

                    }.show();
                }

                @Override
                public void onError() {

                }
            }.execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item is handled by the int overload, then passed on to the superclass.
        onOptionsItemSelected(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by the toolbar and the bottom bar; it returns true for every id, so the bottom bar
     * marks any tapped item as selected. The payment entry passes the client id, ticket id and
     * current total, so it needs a client on the ticket.
     */
    public boolean onOptionsItemSelected(int itemId) {
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.menu_save_order) {
            cash(null);
            return true;
        } else if (itemId == R.id.menu_payment_order) {
            Intent i = new Intent(this, TakeOrderPaymentActivity.class);
            i.putExtra("CLIENT", ticketToEdit.getClient().getId());
            i.putExtra("ID", ticketToEdit.getIdTicket());
            i.putExtra("AMOUNT", ticketToEdit.getDynamicTotalTTC());
            startActivity(i);
            return true;
        } else if (itemId == R.id.menu_comment_order) {
            _launchEditInformations(false);
            return true;
        } else if (itemId == R.id.menu_barcode) {
            _launchAskBarCode();
        }
        return true;
    }

    public void _launchAskBarCode() {
        promptBarCodeDialog = new PromptBarCodeDialog(ctx) {
            @Override
            public boolean onOkClicked(final String s, boolean close) {
                // Surrounding spaces are trimmed, and blank input is ignored.
                if (!s.trim().isEmpty())
                    _handleBarCode(s.trim());
                return true;
            }
        };
        promptBarCodeDialog.show();
    }

    @Override
    public void _handleBarCode(final String read) {
        boolean found = false;
        // On verifie que le barcode soit applique a un produit.
        ProductBarcode barcode = MyApplication.getInstance().getDatabase().barCodeHelper.getProduct(read);
        if (barcode != null) {
            found = true;
            Orderable orderable = MyApplication.getInstance().getDatabase().productHelper.getOrderable(ticketToEdit.getSaleMethod().getId(), barcode.getIdProduct());
            // A barcode whose product has no price for this sale method still counts as found: an
            // error names the product, and the scale and client checks are skipped.
            if (orderable != null) {
                orderable.setProductBarcode(barcode);
                addOrderable(orderable, true, 1, 0.0f);
            } else {
                Product product = MyApplication.getInstance().getDatabase().productHelper.get(barcode.getIdProduct(), false );
                new MyAlertDialog(R.string.error,
                        String.format(ctx.getString(R.string.used_barcode_no_price), product != null ? product.getShortName() : "Undefined"), ctx, null)
                        .show();
            }
        }

        if (!found && !found && LocalPreferenceManager.getInstance(this).getBalanceGestionType() == 3) {
            // The scale scan supplies both the orderable and its decimal quantity, so it is added
            // without the quantity prompt.
            BalanceScan scan = new BalanceScan(read, ticketToEdit.getSaleMethod().getId());
            scan.analyze(ctx);
            if (scan.getOrderable() != null) {
                addOrderable(scan.getOrderable(), false, 1, scan.getQtyDecimal());
                found = true;
            }
        }

        if (!found && LocalPreferenceManager.getInstance(this).getBalanceGestionType() == 1) {
            HelmacQRScan qrScan = new HelmacQRScan(this, read, ticketToEdit.getSaleMethod().getId());
            if (qrScan.analyze())
                found = true;
        }

        if (!found && LocalPreferenceManager.getInstance(this).getBalanceGestionType() == 2) {
            ExaQRScan exaScan = new ExaQRScan(this, read, ticketToEdit.getSaleMethod().getId());
            found = exaScan.analyze();
        }

        if (!found){
            // On verifie que le barcode soit applique a un client.
            new GetClientRefTask(read, true, ctx) {
                @Override
                public void onValidate(Client client) {
                    if (client != null) {
                        ticketToEdit.setClient(ctx, client, true);
                        setUpClient();
                    }
                    else // Menu create product or client.
                        contextBarCodeMenu(read);
                }
            }.execute();
        }
    }

    /**
     * Both branches pass the barcode and use request code 9865, so onActivityResult adds the
     * returned product to the order.
     */
    public void launchProductInterface(final String barcode, boolean newProduct) {
        Intent i;
        if (newProduct) {
            i = new Intent(ctx, EditProductActivity.class);
            i.putExtra("product_barcode", barcode);
            i.putExtra("instant_edit", true);
            startActivityForResult(i, 9865);
        } else {
            i = new Intent(ctx, ItemProductActivity.class);
            i.putExtra("product_barcode", barcode);
            startActivityForResult(i, 9865);
        }

    }

    /**
     * The dialog is kept in a field so onActivityResult can read its shipping-client flag and
     * setUpClient can refresh it. With next set, validating it continues straight to cash.
     */
    public void _launchEditInformations(boolean next) {
        orderConfigurationDialog = new OrderConfigurationDialog(this, ticketToEdit) {
            @Override
            public void onValid() {
                dismiss();
                if (next)
                    cash(null);
            }
        };
        orderConfigurationDialog.show();
    }

    @Override
    public void _handleVolume(int keyCode) {
        // Volume up removes a column down to a minimum of 4 and volume down adds one up to 8, so 5
        // columns become 4 on volume up. The value is stored as text and then applied to the grid.
        int columns = GridSizeSettings.getColumns(ctx);

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && columns > 4)
            LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.GRID_PRODUCT_SIZE, String.valueOf(columns - 1));
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && columns < 8)
            LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.GRID_PRODUCT_SIZE, String.valueOf(columns + 1));

        setUpGridSize();
    }


    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

    }

    /**
     * Rows clicking event
     *
     * @param orderDetail item
     */
    @Override
    public void onItemClicked(OrderDetail orderDetail) {
        // The dialog gets the line adapter so it can redraw the list after changing the line.
        new OptionsDialog(this, orderDetail, ticketToEdit, orderAdapter).show();

    }

    @Override
    public void onHeaderClicked(OrderDetail orderDetail) {

    }

    @Override
    public void onRowLongClicked(OrderDetail orderDetail) {
        // A long press on a line removes it through the ticket, which is also given both adapters
        // so it can update them.
        ticketToEdit.remove(ctx, orderAdapter, recyclerViewAdapterForProducts, orderDetail);
    }

    @Override
    public void onOrderChanged() {

        if (empty_order_list != null && listOrderItems != null) {
            if (ticketToEdit.getDetails().size() == 0) {
                empty_order_list.setVisibility(View.VISIBLE);
                listOrderItems.setVisibility(View.GONE);
            } else {
                empty_order_list.setVisibility(View.GONE);
                listOrderItems.setVisibility(View.VISIBLE);
            }
        }

        if (discountTextView != null)
        {
            if (ticketToEdit.hasDiscount())
            {
                discountTextView.setVisibility(View.VISIBLE);
                discountTextView.setText(ticketToEdit.getDiscountString());
                // Tapping the discount label asks for confirmation, then removes the ticket's
                // discount and redraws the lines.
                discountTextView.setOnClickListener(v -> new ConfirmDialog(R.string.valid, R.string.back, ticketToEdit.getDiscountString(), getString(R.string.confirm_delete_discount), ctx) {
                    @Override
                    public void onValid() {
                        ticketToEdit.resetDiscount();
                        orderAdapter.notifyDataChanged();
                    }

                    @Override
                    public void onCancel() {

                    }
                }.show());
            } else {
                discountTextView.setVisibility(View.GONE);
            }
        }
        if (totalOrder != null) {
            // The total including tax is rounded by Tools.roundDecimals and followed by the
            // merchant currency symbol.
            String total = Tools.roundDecimals(this, ticketToEdit.getDynamicTotalTTC()) + MerchantAccount.Companion.getInstance().currency.getSymbol();
            totalOrder.setText(total);
        }
        if (quantityOrder != null) {
            // Shows the ticket's quantity followed by the localized word for items.
            quantityOrder.setText(ticketToEdit.getQuantity() + " " + getString(R.string.items));
        }
        // The presentation is refreshed only while the customer display is enabled and has been
        // created.
        if (!LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.DISABLE_CUST_DISPLAY, false)) {
            if (orderPresentationManager != null)
                orderPresentationManager.refresh(ticketToEdit);
        }
    }


    @Override
    public MyAppCompatActivity getContext() {
        return this;
    }

    public long saveOrder(long orderToEdit)
    {
    return -1;
    }

    public void setClientCallable(Runnable runnable) {

    }
}
