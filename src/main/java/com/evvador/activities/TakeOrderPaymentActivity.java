/*
 * Records advance payments against an existing order for one client, using the order id, client
 * cloud id and amount passed in the launching intent. A three-column grid lists the payment means;
 * tapping one builds a default movement for the remaining balance and routes it to a coin
 * acceptor, a Normera dialog or the generic PaymentMeanDialog. Accepted movements return through
 * onValidation into the movement list, and update() then recomputes the totals and mirrors them
 * onto the optional customer display. Scanned tickets add movements the same way. The floating
 * button posts every movement to the server, and on success each one is stored locally and the
 * screen closes.
 */
package com.evvador.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.PaymentAdapter;
import com.evvador.adapter.PaymentMeanAdapter;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.TicketScan;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.PaymentMeanDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.fragments.OrderPaymentListFragment;
import com.evvador.http.MyHttpConnection;
import com.evvador.manager.PermissionManager;
import com.evvador.manager.ServiceManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.presentations.PaymentPresentationManager;
import com.evvador.tools.BarCodeScannerIntent;
import com.evvador.tools.IntentResult;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.velrelin.CreditCardPaymentManager;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.normera.DialogParametersNormera;
import com.normera.NormeraConstant;
import com.solvovex.CoinAcceptor;
import com.solvovex.payment.CoinAcceptorInterface;
import com.solvovex.payment.PaymentCoinAcceptorManager;

import java.util.ArrayList;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeOrderPaymentActivity extends MyAppCompatActivity implements
        CashInterface, BarcodeHandlerInterface {
    public final static String TAG = "TakeOrderPaymentActivity";

    private ProgressDialog progressDialog;
    private Context context;

    private RecyclerView listViewForPaymentMeanList;
    private PaymentMeanAdapter adapterForPaymentMeanList;
    private PaymentAdapter adapterForMovementList;

    /**
     * Handed to the movement adapter at creation; _executeCash only sends the payments when this
     * list is non-empty.
     */
    private PaymentArrayList paymentArrayList;
    private TextView toReceivedValue;
    private TextView toReceivedLabel;
    private LinearLayout toReceivedLayout;
    private TextView textViewforAmountToCash;
    private TextView emptyView;

    private ViewGroup cardviewOverView;
    private ViewGroup fragment_order_payments;
    private OrderPaymentListFragment firstFragment;
    private BottomNavigationView bottomNavigationView;

    /**
     * Order amount from the "AMOUNT" extra; the remaining balance everywhere is this minus the sum
     * of recorded movements, rounded to two decimals, e.g. 50.00 with 30.25 recorded leaves 19.75.
     */
    private float amountToCash;
    private long idOrder;
    private Client client;
    private String serviceDate;
    /**
     * Stays false until the end of onCreate and is then passed unchanged to every
     * PaymentMeanDialog.
     */
    private boolean INITIAL_ADD;

    // Cashdisplay
    protected PaymentPresentationManager paymentPresentationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        context = this;
        setSupportActionBar((MaterialToolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toReceivedValue = (TextView) findViewById(R.id.toReceivedValue);
        toReceivedLabel = (TextView) findViewById(R.id.toReceivedLabel);
        textViewforAmountToCash = (TextView) findViewById(R.id.toCashValue);
        RecyclerView listViewMovementList = (RecyclerView) findViewById(R.id.list_payments);
        listViewForPaymentMeanList = (RecyclerView) findViewById(R.id.list_payment_mean);
        fragment_order_payments = findViewById(R.id.fragment_order_payments);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        listViewForPaymentMeanList.setHasFixedSize(true);

        // Payment means are shown three per row.
        GridLayoutManager terminalsLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        listViewForPaymentMeanList.setLayoutManager(terminalsLayoutManager);
        toReceivedLayout = findViewById(R.id.toReceivedLayout);
        cardviewOverView = findViewById(R.id.cardview_overView);
        progressDialog = new ProgressDialog(this, null);
        paymentArrayList = new PaymentArrayList();

        // Without credit management the restricted dialog is shown and onCreate stops here,
        // leaving the client, adapters and click handlers unset.
        if (!LicenceManager.hasCreditManagement(context)) {
            new LicenceRestrictedDialog(this, R.string.restricted_credit, true).show();
            return;
        }

        serviceDate = ServiceManager.getInstance().getCurrent().getDate();

        // CLIENT is looked up as a cloud id below, ID is the order id used in the server path, and
        // a non-positive order id calls finish().
        Bundle extras = getIntent().getExtras();
        long idClient = extras.getLong("CLIENT");
        idOrder = extras.getLong("ID");
        if (idOrder <= 0) {
            finish();
        }
        amountToCash = extras.getFloat("AMOUNT");

        // The fragment container exists only in some layouts; when present, the fragment receives
        // the same extras as this activity.
        if (fragment_order_payments != null) {
            fragment_order_payments.setVisibility(View.VISIBLE);
            firstFragment = new OrderPaymentListFragment();
            firstFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_order_payments, firstFragment).commit();
        }

        // Load selected client
        client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(idClient);
        // A client id of zero or less means the cloud id did not match a local client, so the
        // screen is finished.
        if (client.getId() <= 0) {
            finish();
        }

        getSupportActionBar().setTitle(client.toString());
        getSupportActionBar().setSubtitle(getString(R.string.audit_add_advance_payment));

        toReceivedLabel.setText(R.string.order);
        if (bottomNavigationView != null){
            // The bottom bar reuses the int-based onOptionsItemSelected, so bottom bar and toolbar
            // actions share one dispatch.
            bottomNavigationView.setOnNavigationItemSelectedListener(item -> onOptionsItemSelected(item.getItemId()));
        }
        if (cardviewOverView != null) {
            cardviewOverView.setVisibility(View.GONE);
        }
        // The adapter starts empty; _initializeMovementList then clears and refills the list
        // returned by getList() with the order-payment means.
        adapterForPaymentMeanList = new PaymentMeanAdapter(this, client, new ArrayList<>());

        adapterForMovementList = new PaymentAdapter(this, this, paymentArrayList);

        _initializeMovementList(adapterForPaymentMeanList.getList());
        listViewForPaymentMeanList.setAdapter(adapterForPaymentMeanList);

        ItemClickSupport.addTo(listViewForPaymentMeanList).setOnItemClickListener((recyclerView, position, v) -> {

            final long id = adapterForPaymentMeanList.getList().get(position).getId();
            // Remaining balance at the moment of the tap: with 40.00 due and 15.50 recorded this
            // is 24.50; it goes negative once movements exceed the amount.
            final float value = Tools.round(amountToCash - adapterForMovementList.getSum(), 2);
            // Built with a clone() of the tapped mean; this default movement is what the dialog or
            // coin acceptor starts from.
            final Movement defaultMovement = new Movement(1,
                    1,
                    adapterForPaymentMeanList.getList().get(position).clone(),
                    value,
                    Tools.now(),
                    serviceDate,
                    "",
                    MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                    null);
            defaultMovement.setnCurrency(MerchantAccount.Companion.getInstance().currency.getSymbol());
            // The coin acceptor path is taken only for the cash mean when a device is available;
            // otherwise cash falls through to the generic dialog.
            if (MyApplication.getInstance().getCoinAcceptor((Activity) context) != null && id == MovementConstant.CONSTANT_CASH) {
                final CoinAcceptor coinAcceptor = MyApplication.getInstance().getCoinAcceptor((Activity) context);
                if (coinAcceptor != null){
                    final PaymentCoinAcceptorManager paymentCoinAcceptorManager = new PaymentCoinAcceptorManager(new CoinAcceptorInterface() {
                        @Override
                        public void onSuccess(Movement movement, boolean addMovement, String dataCsv) {
                            // Overpayment is turned into a negative cash movement for the change:
                            // with 7.30 due and 10.00 inserted, a movement of -2.70 is added
                            // before the inserted movement is validated.
                            if (movement.getSum() > value) {
                                PaymentMean paymentMean = MovementConstant.getMoney(context);
                                Movement sendMovement = new Movement(
                                        1,
                                        1,
                                        paymentMean,
                                        - Tools.round((movement.getSum() - value), 2),
                                        Tools.now(),
                                        serviceDate,
                                        dataCsv,
                                        MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                                        null
                                );
                                adapterForMovementList.getList().add(sendMovement);
                                adapterForMovementList.notifyDataChanged();
                            }
                            onValidation(movement, addMovement, dataCsv);
                        }
                        @Override
                        public void onError() {
                            showPaymentMeanDialog(defaultMovement, value);
                        }
                        @Override
                        public void getCoinsInserted(float totalAmount, String dataCsv) {
                            if ( (paymentPresentationManager != null)){
                                paymentPresentationManager.refreshCashRecycler(getResources().getString(R.string.client_coin_inserted), totalAmount, dataCsv, 0);
                            }
                        }
                    });

                    paymentCoinAcceptorManager.showCoinAcceptor((Activity) context, value, coinAcceptor, defaultMovement);

                    // Resets the customer display to zero inserted as soon as the acceptor is
                    // opened.
                    if ( (paymentPresentationManager != null)){
                        paymentPresentationManager.refreshCashRecycler(getResources().getString(R.string.client_coin_inserted), 0, "", 0);
                    }
                } else {
                    new MyAlertDialog(R.string.error, R.string.retry, context, null).show();
                }
            } else if (id == MovementConstant.CONSTANT_NORMERA) {
                // The Normera dialog gets the order-payment type, the client and idOrder; no
                // movement is added here.
                final DialogParametersNormera normeraDialog = new DialogParametersNormera(NormeraConstant.Companion.getTYPE_ORDER_PAYMENT(), client);
                normeraDialog.setIdOrder(idOrder);
                normeraDialog.show(getSupportFragmentManager(), "DIALOG_NORMERA");
            } else {
                showPaymentMeanDialog(defaultMovement, value);
            }
        });

        listViewMovementList.setAdapter(adapterForMovementList);
        listViewMovementList.setLayoutManager(new LinearLayoutManager(this));
        emptyView = (TextView) findViewById(R.id.empty_cash_list);

        FloatingActionButton bottomFAB = (FloatingActionButton) findViewById(R.id.bottom_fab);
        if (bottomFAB != null) {
            // The floating button is the only trigger for sending payments to the server.
            bottomFAB.setOnClickListener(v -> _executeCash());
        }

        // The customer display is shown unless DISABLE_CUST_DISPLAY is set;
        // updatePresentation(true) displays it right away.
        if (!LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.DISABLE_CUST_DISPLAY, false)) {
            if ( (paymentPresentationManager == null)) {
                paymentPresentationManager = new PaymentPresentationManager(this);
                paymentPresentationManager.updatePresentation(true);
            }
        }

        // Renders the initial totals with no movements recorded.
        update();
        INITIAL_ADD = true;
    }

    @Override
    public void onResume(){
        super.onResume();
        Debug.d(TAG, "onResume() is called");
        if (paymentPresentationManager != null){
            paymentPresentationManager.updatePresentation(true);
        }


    }


    @Override
    public void onStop(){
        super.onStop();
        Debug.d(TAG, "onStop() is called");
        if (paymentPresentationManager != null){
            paymentPresentationManager.updatePresentation(false);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        if (firstFragment != null) {
            firstFragment.refresh();
        }
    }

    /**
     * A negative remaining balance is clamped to 0 before reaching the dialog; its onValid result
     * flows into onValidation with no CSV data, and onRemove is ignored.
     */
    private void showPaymentMeanDialog(Movement movement, float value) {
        PaymentMeanDialog paymentMeanDialog = new PaymentMeanDialog(this,
                idOrder,
                client,
                movement,
                value > 0 ? value : 0,
                -1,
                INITIAL_ADD) {
            @Override
            public void onValid(Movement movement, boolean closeActivity) {
                onValidation(movement, closeActivity, "");
            }

            @Override
            public void onRemove(int index) {

            }

        };
        paymentMeanDialog.show();
    }

    @Override
    public void setEmptyView(){
        if (adapterForMovementList.getList().isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean performReverse(float defaultAmount, String reason) {
        return false;
    }

    @Override
    public void removePayer(int position) {

    }

    /**
     * Clearing first keeps repeated calls from duplicating entries; the static order-payment means
     * are inserted at the front.
     */
    public void _initializeMovementList(ArrayList<PaymentMean> list) {
        list.clear();
        list.addAll(0, MovementConstant.getStaticforOrderPayment(this));
    }

    /**
     * A true flag does not close the screen here; it only re-runs update(), while false adds the
     * movement to the list.
     */
    private void onValidation(Movement movement, boolean closeActivity, String dataCsv) {
        if (closeActivity) {
            update();
        } else {
            _addMovementToList(movement, dataCsv);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * A zero amount is rejected and returns false; non-empty CSV data from the coin acceptor is
     * stored as the movement's comment, and the list change is followed by update().
     */
    public boolean _addMovementToList(final Movement movement, String cvsData){
        if (movement.getAmount() == 0) {
            return false;
        }
        Debug.d(TAG,"_addMovementToList() is called");
        Debug.d(TAG,"getName = " + movement.getPaymentMean().getName());
        Debug.d(TAG,"getAmount = " + movement.getAmount());
        if ((cvsData != null) && (!cvsData.isEmpty())){
            movement.setComment(cvsData);
        }

        adapterForMovementList.getList().add("", 0, movement);
        update();
        return true;
    }

    @Override
    public void update() {
        String to_show;

        adapterForMovementList.notifyDataChanged();

        to_show = Tools.roundDecimals(this, amountToCash) + MerchantAccount.Companion.getInstance().currency.getSymbol();
        textViewforAmountToCash.setText(to_show);
        // Same two-decimal remainder as in the click handler, e.g. 12.00 due and 12.50 recorded
        // shows -0.50.
        final float to_received = Tools.round(amountToCash - adapterForMovementList.getSum(), 2);
        to_show = Tools.roundDecimals(this, to_received) + MerchantAccount.Companion.getInstance().currency.getSymbol();
        toReceivedValue.setText(to_show);

        // The to-receive row is hidden when the order amount is zero or less.
        if (amountToCash > 0) {
            toReceivedLayout.setVisibility(View.VISIBLE);
        } else {
            toReceivedLayout.setVisibility(View.GONE);
        }

        // This second setText replaces the one above, so the label ends up showing the sum of
        // recorded movements.
        to_show = Tools.roundDecimals(this, adapterForMovementList.getSum()) + MerchantAccount.Companion.getInstance().currency.getSymbol();
        textViewforAmountToCash.setText(to_show);

        // Triggers onPrepareOptionsMenu so item visibility is re-evaluated after each change.
        invalidateOptionsMenu();

        if (paymentPresentationManager != null){
            // The customer display receives an empty list as its second argument, the movements,
            // the order amount and the remaining balance.
            paymentPresentationManager.refresh(client, new ArrayList<>(), adapterForMovementList.getList(),
                    amountToCash,
                    to_received);
        }
        setEmptyView();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(R.id.menu_cash_drawer) != null) {
            if (!LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.enableCashDrawer, false)) {
                menu.findItem(R.id.menu_cash_drawer).setVisible(false);
            }
        }

        if (menu.findItem(R.id.menu_client_order) != null) {
            menu.findItem(R.id.menu_client_order).setVisible(false);
        }

        if (menu.findItem(R.id.menu_edit_order) != null) {
            menu.findItem(R.id.menu_edit_order).setVisible(false);
        }

        if (menu.findItem(R.id.menu_print_order) != null) {
            menu.findItem(R.id.menu_print_order).setVisible(false);
        }

        if (menu.findItem(R.id.menu_scan) != null) {
            menu.findItem(R.id.menu_scan).setVisible(false);
        }

        if (menu.findItem(R.id.menu_split) != null) {
            menu.findItem(R.id.menu_split).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createResponsiveOptionsMenu(menu, R.menu.activity_cash);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.d(TAG, "onOptionsItemSelected() is called");
        onOptionsItemSelected(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    /**
     * Home goes back, scan opens the barcode capture screen with beep and locked orientation, and
     * the cash drawer command runs through PermissionManager; every id returns true, including
     * unknown ones.
     */
    public boolean onOptionsItemSelected(int itemId) {
        Debug.d(TAG, "onOptionsItemSelected() is called");
        if (itemId == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        else if (itemId == R.id.menu_scan){
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(MyCaptureActivity.class);
            integrator.setBeepEnabled(true);
            integrator.setOrientationLocked(true);
            integrator.initiateScan();
            return true;
        } else if (itemId == R.id.menu_cash_drawer) {
            PermissionManager.execute(this, 33,()-> MyApplication.getInstance().getPrintService().cashDrawerManual());
            return true;
        }
        return true;
    }

    private double getChange(){
        return Tools.round(amountToCash - adapterForMovementList.getSum(), 2);
    }

    /**
     * Overload taking a View so it can serve as a click callback; it just delegates.
     */
    public void _executeCash(View v){ _executeCash(); }

    private void _executeCash(){
        Debug.d(TAG,"_executeCash() is called");

        // Nothing is sent with an empty payment list; an error alert is shown instead.
        if (paymentArrayList.size() > 0){
            new EditPaymentOrderTask().execute();
        } else {
            AlertView.showAlert(getString(R.string.error), getString(R.string.error_retry), this, null);
        }
    }

    @Override
    public void _handleBarCode(String result){
        TicketScan ticket = new TicketScan(result);
        if (ticket.analyze()){
            if (!ticket.isExpired()){
                Movement movement = new Movement(1,
                        1,
                        ticket.getType(context),
                        ticket.getAmount(),
                        Tools.now(),
                        serviceDate,
                        result,
                        MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                        null);
                _addMovementToList(movement, "");
            } else {
                AlertView.showAlert(result, this.getString(R.string.error_invalid_ticket), this, null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(CreditCardPaymentManager.getInstance().handleActivityResult(this, requestCode, resultCode, intent)){
            return;
        }

        if (requestCode == 49374) {
            IntentResult scanResult = BarCodeScannerIntent.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null) {
                if (scanResult.getContents() != null){
                    _handleBarCode(scanResult.getContents());
                }
            }
        }
    }

    /**
     * Sends the recorded movements to the server as {"payments": [...]} and keeps the request body
     * in nvps between execute and doInBackground.
     */
    private class EditPaymentOrderTask {
        JSONObject nvps;

        public void execute(){
            progressDialog.setTitle(context.getString(R.string.is_handling));
            progressDialog.show();

            JSONArray paymentListToSend = new JSONArray();
            for (Movement movement : adapterForMovementList.getList()) {
                paymentListToSend.put(movement.toJSON());
            }
            try {
                nvps = new JSONObject();
                nvps.put("payments", paymentListToSend);

                // doInBackground runs through Observable.fromCallable and its result is handed to
                // onPostExecute.
                Observable.Companion.fromCallable(this::doInBackground,
                        this::onPostExecute);

            } catch (JSONException e) {
                Debug.e(TAG, e.getMessage());
            }
        }

        protected JSONObject doInBackground() {
            MyHttpConnection myHttpConnection = new MyHttpConnection(context);
            // POSTs the payments to /order_payments/ followed by the order id.
            return myHttpConnection.apiFulleApps(context, "POST", "/order_payments/" + idOrder, nvps);
        }

        /**
         * The progress dialog is dismissed first; a positive "code" stores every movement locally
         * tagged with idOrder and closes the screen, otherwise an error is shown, and a null
         * result is reported as a connection error.
         */
        protected Unit onPostExecute(JSONObject result) {
            progressDialog.dismiss();
            if (result != null){
                try {
                    Debug.text(TAG, result.toString());
                    if (result.getInt("code") > 0){
                        for (Movement movement : adapterForMovementList.getList()) {
                            movement.setIdOrder(idOrder);
                            MyApplication.getInstance().getDatabase().paymentHelper.insert(context, -99L, movement, true);
                        }
                        finish();
                    } else {
                        AlertView.showError(R.string.error_retry, context);
                    }
                } catch (JSONException e) {
                    Debug.e(TAG,"JSONException : " + e.getMessage());
                }
            } else {
                AlertView.showError(R.string.error_internet_ok, context);
            }
            return null;

        }
    }


}
