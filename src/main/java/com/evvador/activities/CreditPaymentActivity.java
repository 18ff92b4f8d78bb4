/*
 * Lets the operator settle a client's credit by collecting one or more payments and posting them
 * to the server. onCreate checks the licence and the open service, builds a CreditTransaction from
 * the intent extras, and shows a grid of payment means. A tap on a mean opens PaymentMeanDialog
 * pre-filled with the remaining amount; validated movements pass through _addMovementToList, which
 * may block or defer them, and then update() redraws the totals. Cashing is allowed only when
 * nothing remains to pay; AddClientCreditTask then posts the transaction, stores each payment
 * locally as synced, prints and closes the screen.
 */
package com.evvador.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.PaymentAdapter;
import com.evvador.adapter.PaymentMeanAdapter;
import com.evvador.asynctask.CheckClientAccountTask;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.database.CashFundHelper;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.Service;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.CreditTransaction;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.PaymentMeanDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.MyHttpConnectionError;
import com.evvador.manager.PermissionManager;
import com.evvador.manager.ServiceManager;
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

import java.util.ArrayList;
import java.util.concurrent.Callable;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the cash screen host and the barcode handler, although the barcode, reverse and
 * payer-removal callbacks below do nothing.
 */
public class CreditPaymentActivity extends MyAppCompatActivity implements CashInterface, BarcodeHandlerInterface {
    public static final String TAG = "CreditPaymentActivity";

    private PaymentAdapter adapterForMovementList;
    private PaymentMeanAdapter adapterForPaymentMeanList;
    private CreditTransaction creditTransaction;
    /**
     * Total to settle, read from the "AMOUNT" extra; a negative value switches the cash button
     * label to refund in update().
     */
    private float amountToCash;
    private TextView toReceivedValue;
    private TextView textViewforAmountToCash;
    private RecyclerView listViewForPaymentMeanList;
    private String serviceDate;
    private Button buttonForCash;
    private Button buttonForMemorize;
    private TextView emptyView;

    private Context context;
    private BottomNavigationView bottomNavigationView;
    /**
     * Passed to every PaymentMeanDialog; it is set to true at the end of onCreate, before any grid
     * tap can happen.
     */
    private boolean INITIAL_ADD;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // COMPTATIBILITÉ DE LA LICENCE
        if (!LicenceManager.hasCreditManagement(this)) {
            new LicenceRestrictedDialog(this, R.string.restricted_credit, true).show();
            return;
        }

        Service service = ServiceManager.getInstance().getCurrent();
        // Without an open service there is no date to stamp on movements, so the dialog's callback
        // closes the activity.
        if (service == null) {
            new MyAlertDialog(R.string.error, R.string.error_open_service, context, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    finish();
                    return null;
                }
            }).show();
            return;
        }


        setContentView(R.layout.activity_cash);

        //setToolbar
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toReceivedValue = findViewById(R.id.toReceivedValue);
        textViewforAmountToCash = findViewById(R.id.toCashValue);

        RecyclerView listViewForMovementList = findViewById(R.id.list_payments);
        listViewForPaymentMeanList = findViewById(R.id.list_payment_mean);
        listViewForPaymentMeanList.setHasFixedSize(true);

        // Payment means are laid out three per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        listViewForPaymentMeanList.setLayoutManager(mLayoutManager);

        buttonForMemorize = findViewById(R.id.saveBtnAction);
        buttonForCash = findViewById(R.id.cashBtnAction);
        serviceDate = service.getDate();

        context = this;
        Bundle b = getIntent().getExtras();
        // The extras bundle must be present; a missing "AMOUNT" or "CLIENT" key yields 0 from
        // Bundle's getters.
        amountToCash = b.getFloat("AMOUNT");
        long ccID = b.getLong("CLIENT");

        // "CONTENT" is split on commas into separate strings, so "12,15" becomes two entries; the
        // client is looked up by its cloud id.
        creditTransaction = new CreditTransaction(MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(ccID), amountToCash, TextUtils.split(b.getString("CONTENT"), ","), new PaymentArrayList());
        Debug.d("CreditTransaction", "CONTENT = "+b.getString("CONTENT"));

        this.getSupportActionBar().setTitle(this.creditTransaction.getClient().toString());
        this.getSupportActionBar().setSubtitle(R.string.client_credit);


        // Only cashing makes sense for a credit payment, so the save button is hidden.
        if (buttonForMemorize != null) {
            buttonForMemorize.setVisibility(View.GONE);
        }

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        if (bottomNavigationView != null) {
            // Items from the bottom bar go through the same id-based handler as the toolbar menu.
            prepareOptionsMenu(bottomNavigationView.getMenu());
            bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    return onOptionsItemSelected(item.getItemId());
                }
            });
        }
        adapterForPaymentMeanList = new PaymentMeanAdapter(this, creditTransaction.getClient(), new ArrayList<>());
        listViewForPaymentMeanList.setAdapter(adapterForPaymentMeanList);

        // The adapter's list is replaced by the set of means allowed for credit payments.
        adapterForPaymentMeanList.getList().clear();
        adapterForPaymentMeanList.getList().addAll(0, MovementConstant.getStaticforCreditPayment(this));

        adapterForMovementList = new PaymentAdapter(this, this, creditTransaction.getPayments());

        RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(this);
        listViewForMovementList.setLayoutManager(mLayoutManager1);

        ItemClickSupport.addTo(listViewForPaymentMeanList).setOnItemClickListener((recyclerView, position, v) -> {
            // Asset entries cannot be chosen here; the tap is ignored.
            if (adapterForPaymentMeanList.getList().get(position).getId() == MovementConstant.CONSTANT_ASSET) {
                return;
            }
            // Entry -15 needs the advance-payment licence; when it is present, execution falls
            // through to the normal movement creation below.
            if (adapterForPaymentMeanList.getList().get(position).getId() == -15L) {  // Licence vérifier
                if (!LicenceManager.hasAdvancePaymentManagement(context)) {
                    new LicenceRestrictedDialog(this, R.string.restricted_advancepayment).show();
                    return;
                }

            } else if (adapterForPaymentMeanList.getList().get(position).getId() == MovementConstant.CONSTANT_NORMERA) {
                DialogParametersNormera dialogParametersNormera = new DialogParametersNormera(NormeraConstant.Companion.getTYPE_CREDIT_PAYMENT(), creditTransaction.getClient());
                dialogParametersNormera.setIds(creditTransaction.getLines());
                dialogParametersNormera.setAmountFixed(creditTransaction.getAmount());
                dialogParametersNormera.show(getSupportFragmentManager(), "DIALOG_NORMERA");

                return;
            }
            // Pre-fills the remaining amount; with amountToCash 50 and payments of 30 already
            // listed, the new movement starts at 20.
            float remaining = Tools.round(amountToCash - adapterForMovementList.getSum(), 2);
            // Uses a clone of the chosen mean rather than the grid's own instance, and stamps the
            // service date and the logged operator.
            Movement pay = new Movement(
                    1,
                    1,
                    adapterForPaymentMeanList.getList().get(position).clone(),
                    remaining,
                    Tools.now(),
                    serviceDate,
                    "",
                    MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
            pay.setnCurrency(MerchantAccount.Companion.getInstance().currency.getSymbol());

            // Index -1 and the -99L id are what this dialog receives for a new credit movement;
            // the same -99L is later passed when payments are stored.
            PaymentMeanDialog paymentMeanDialog = new PaymentMeanDialog(this, -99L, null, pay, remaining, -1, INITIAL_ADD) {
                @Override
                public void onRemove(int index) {
                    // Only positive indexes are removed from the movement list.
                    if (index > 0) {
                        adapterForMovementList.remove(index);
                    }
                }

                @Override
                public void onValid(Movement payment, boolean update) {
                    onValidation(payment, update);
                }
            };
            paymentMeanDialog.show();
        });

        FloatingActionButton fab = findViewById(R.id.bottom_fab);

        if (fab != null) {
            // The floating button cashes without auto print, the same as the layout's button
            // handler.
            fab.setOnClickListener(view -> _executeCash(false));
        }
        listViewForMovementList.setAdapter(adapterForMovementList);

        emptyView = findViewById(R.id.empty_cash_list);

        // Shows the totals and the empty view before any payment exists.
        update();
        INITIAL_ADD = true;
    }



    /**
     * Order editing and client order entries are removed from whatever menu is given.
     */
    public void prepareOptionsMenu(Menu menu) {
        if (menu.findItem(R.id.menu_edit_order) != null) {
            menu.removeItem(R.id.menu_edit_order);
        }
        if (menu.findItem(R.id.menu_client_order) != null) {
            menu.removeItem(R.id.menu_client_order);
        }
    }

    public CreditTransaction getCreditTransaction() {
        return creditTransaction;
    }

    /**
     * An edited existing movement only needs a redraw; a new one goes through the add checks.
     */
    private void onValidation(Movement movement, boolean update) {
        if (update) {
            update();
        } else {
            _addMovementToList(movement);
        }
    }

    /**
     * Payments of zero are dropped. Cash can be refused by the cash fund check, and client-account
     * payments are added only after an asynchronous balance check.
     */
    public void _addMovementToList(final Movement payment) {
        if(payment.getAmount() == 0){
            return;
        }
        if (payment.getPaymentMean().getId() == MovementConstant.CONSTANT_CASH && CashFundHelper.isEnable(this)) { // ESPECES
            // getChange() is negative when more than owed has been entered, so the fund must cover
            // the change to hand back; with a fund of 10 and a change of -20 the total is -10 and
            // the alert fires.
            if (MyApplication.getInstance().getDatabase().cashFundHelper.get() + getChange() < 0) {
                // When the alert is closed, the movement is removed from the list.
                AlertView.showAlert(null, getString(R.string.alert_no_cashflow), this, () -> {
                    adapterForMovementList.getList().remove(payment);
                    return null;
                });
                return;
            }
        }
        if (payment.getPaymentMean().getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT) {
            // vérifier si solde > montant à payer
            if (creditTransaction.getClient() == null) {
                return;
            }

            // The payment is added only in onSuccess; on sold out or error it is silently dropped
            // and the totals stay unchanged.
            new CheckClientAccountTask(CreditPaymentActivity.this, creditTransaction.getClient(), payment.getSum()) {
                @Override
                public void onSuccess() {
                    addPayment(payment);
                }

                @Override
                public void onSoldOut() {
                    // nothing to do
                }

                @Override
                public void onError() {
                    // nothing more to do
                }
            }.execute();
            return;
        }

        addPayment(payment);
    }

    private void addPayment(Movement payment) {
        // New movements are inserted at position 0 with an empty key, so the latest appears first.
        adapterForMovementList.getList().add("", 0, payment);
        update();
    }

    @Override
    public void update() {
        adapterForMovementList.notifyDataChanged();
        String value = Tools.roundDecimals(this, amountToCash) + MerchantAccount.Companion.getInstance().currency.getSymbol();
        textViewforAmountToCash.setText(value);
        float toCash = Tools.round(amountToCash - adapterForMovementList.getSum(), 2);


        String toReceivedlocal = Tools.roundDecimals(this, toCash) + MerchantAccount.Companion.getInstance().currency.getSymbol();

        toReceivedValue.setText(toReceivedlocal);

        // The cash button's wording depends only on the sign of the total to settle, not on what
        // has been paid.
        if (amountToCash < 0) {
            if (buttonForCash != null)
                buttonForCash.setText(R.string.to_refund);
        } else {
            if (buttonForCash != null)
                buttonForCash.setText(R.string.cash);
        }
        // Rebuilds the toolbar menu and then toggles the empty placeholder.
        invalidateOptionsMenu();
        setEmptyView();
    }

    @Override
    public void setEmptyView() {
        if (adapterForMovementList.getList().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Delegates to the id-based handler and always reports false, whatever that handler
        // returns.
        onOptionsItemSelected(item.getItemId());
        return false;
    }

    @Override
    public void onBackPressed() {
        // Entered payments would be lost on leaving, so the operator must confirm; an empty list
        // closes at once.
        if (!adapterForMovementList.getList().isEmpty())
            AlertView.confirmAlert(R.string.valid, R.string.back, null, getString(R.string.ignore_operation), this, () -> {
                finish();
                return null;
            }, () -> null);
        else
            finish();
    }

    private boolean onOptionsItemSelected(int itemId) {
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.menu_scan) {
            IntentIntegrator barcodeIntegrator = new IntentIntegrator(this);
            barcodeIntegrator.setCaptureActivity(MyCaptureActivity.class);
            barcodeIntegrator.setBeepEnabled(true);
            barcodeIntegrator.setOrientationLocked(true);
            barcodeIntegrator.initiateScan();
            return true;
        }
        else if (itemId == R.id.menu_cash_drawer) {
            // Request code 33 guards the manual drawer opening, which happens only when a print
            // service exists.
            PermissionManager.execute(this, 33, () -> {
                if (MyApplication.getInstance().getPrintService() != null)
                    MyApplication.getInstance().getPrintService().cashDrawerManual();
            });
        }
        return true;

    }

    /**
     * Positive means money is still owed, negative means overpaid; for example 50 - 50.004 rounds
     * to 0.
     */
    private double getChange() {
        return Tools.round(amountToCash - adapterForMovementList.getSum(), 2);
    }

    public void _executeCash(View view) {
        _executeCash(false);
    }

    private void _executeCash(boolean autoPrint) {

        double change = getChange();

        // With 50 to settle and 30 entered, the change is 20 and the incomplete payment error is
        // shown.
        if (change > 0) {
            AlertView.showError(R.string.incomplete_payment, this);
            return;
        }

        // An overpaid total stops here without a message.
        if (change < 0) {
            return;
        }

        // Reached only when the rounded change is exactly zero.
        new AddClientCreditTask().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CreditCardPaymentManager.getInstance().handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void _handleBarCode(String result) {

    }

    @Override
    public boolean performReverse(float amount, String reference) {
        return false;
    }

    @Override
    public void removePayer(int index) {
    }

    /**
     * Posts the whole credit transaction and, on success, mirrors its payments into the local
     * database.
     */
    private class AddClientCreditTask {

        public static final String TAG = "AddClientCreditTask";
        private final ProgressDialog progressDialog;

        private AddClientCreditTask() {
            progressDialog = new ProgressDialog(CreditPaymentActivity.this, getString(R.string.is_handling));
        }

        protected void execute() {
            progressDialog.show();
            // Shows the progress dialog, then hands both steps to Observable, which passes the
            // request result to onPostExecute where the dialog is dismissed.
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
        }

        protected JSONObject doInBackground() {
            MyHttpConnection myHttpConnection = new MyHttpConnection(context);
            // Sends the transaction JSON to the account balance endpoint; a null result is handled
            // as a connection failure.
            return myHttpConnection.apiFulleApps(context, "POST", "/account_balance", getCreditTransaction().writeJSON());
        }

        protected Unit onPostExecute(JSONObject result) {
            progressDialog.dismiss();
            if (result != null) {
                Debug.d(TAG, "result " + result.toString());
                try {
                    // A positive "code" means the server accepted the payment.
                    if (result.getInt("code") > 0) {

                        // insertion des paiements en local
                        for(Movement movement : getCreditTransaction().getPayments()){
                            // Each payment gets the client's local id and its new local row id,
                            // and is flagged as synced because the server already holds it.
                            movement.setClient(getCreditTransaction().getClient().getId());
                            movement.setId(MyApplication.getInstance().getDatabase().paymentHelper.insert(CreditPaymentActivity.this, -99L, movement, true));
                            MyApplication.getInstance().getDatabase().paymentHelper.setSync(movement.getId());
                        }


                        // impression ticket
                        if(MyApplication.getInstance().getPrintService() != null){
                            MyApplication.getInstance().getPrintService().cashDrawerAutomatic();
                            MyApplication.getInstance().getPrintService().lettering(result.getJSONObject("object"));
                        }

                        // Shows the document number returned by the server before closing the
                        // screen.
                        Toast.makeText(getApplicationContext(), result.getJSONObject("object").getString("n_document"), Toast.LENGTH_LONG).show();
                        finish();

                    } else {
                        // error CODE + MESSAGE
                        AlertView.showAlert(getString(R.string.error), MyHttpConnectionError.getErrorAPI(context, result.getString("message")), CreditPaymentActivity.this, null);
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged; the progress dialog is already gone and
                    // the activity stays open.
                    Debug.e(TAG, "JSONException " + e.getMessage());
                }

            } else {
                AlertView.showAlert(getString(R.string.error), getString(R.string.error_internet_ok), CreditPaymentActivity.this, null);
            }
            return null;
        }

    }
}
