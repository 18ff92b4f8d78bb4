/*
 * Runs the checkout screen for a gift check: the amount to collect, a reference and a validity
 * come in as intent extras, and the operator picks payment means from a three-column grid. Each
 * pick builds a Movement for the remaining balance and sends it either to the coin acceptor flow
 * (cash, when a device is present) or to PaymentMeanDialog, and both paths end in onValidation and
 * _addMovementToList. processPayment then compares what was collected with amountToCash and adds a
 * change movement with an OverPaymentDialog when the customer has overpaid. memorize hands the
 * list to CheckCardManager.create, which stores the movements and prints once the response
 * arrives. update keeps the totals, buttons, empty view and optional customer display in step with
 * the list.
 */
package com.evvador.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.PaymentAdapter;
import com.evvador.adapter.PaymentMeanAdapter;
import com.evvador.database.CashFundHelper;
import com.evvador.datas.Asset;
import com.evvador.datas.MovementType;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.country.Country;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.OverPaymentDialog;
import com.evvador.dialogs.PaymentMeanDialog;
import com.evvador.manager.CheckCardManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.presentations.PaymentPresentationManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.velrelin.CreditCardPaymentManager;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solvovex.CoinAcceptor;
import com.solvovex.payment.CoinAcceptorInterface;
import com.solvovex.payment.PaymentCoinAcceptorManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCheckCashActivity extends MyAppCompatActivity implements CashInterface {

    public static final String TAG = "GiftCheckCashActivity";

    /**
     * Column count for the payment-mean grid built in onCreate.
     */
    public static final int COLUMNS = 3;

    private RecyclerView listViewForMovementList;
    public PaymentAdapter adapterForMovementList;
    private RecyclerView listViewForPaymentMeanList;
    private PaymentMeanAdapter adapterForPaymentMeanList;
    private TextView textViewforAmountToCash;
    private TextView toReceivedValue;
    private Button buttonForCash;
    private Button buttonForMemorize;
    private TextView effectSplitNote;

    /**
     * Total the gift check must collect, read once from the "AMOUNT" extra; every
     * remaining-balance figure on this screen is this value minus the movement adapter's sum.
     */
    private float amountToCash;

    public Bundle getExtras;
    public Menu menu;
    private TextView emptyView;
    private Button splitNoteAction;
    private LinearLayout layoutSplitNotePerPayerOn;
    /**
     * True until processPayment opens the cash drawer automatically; while true,
     * _addMovementToList may ask for the drawer, and the value is also passed to each
     * PaymentMeanDialog.
     */
    private boolean INITIAL_ADD;
    /**
     * Read in onCallbackCash to decide whether a non-positive return value also opens the cash
     * drawer.
     */
    public boolean cashDrawer;
    /**
     * Gift check reference from the "reference" extra; shown as the toolbar subtitle, used as the
     * key when movements are added to the PaymentArrayList, and sent to CheckCardManager.create.
     */
    private String reference;
    private int validity;
    /**
     * Customer-facing display, created in onCreate only when the DISABLE_CUST_DISPLAY preference
     * is false, so every use is null-checked.
     */
    private PaymentPresentationManager paymentPresentationManager;
    /**
     * Last manual dialog opened; kept so that a grid tap does not open a second one while it is
     * still showing.
     */
    private PaymentMeanDialog paymentMeanDialog;

    /**
     * Returns the activity itself once onCreate has stored it, and null before that.
     */
    public Context getContext() {
        return context;
    }

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);

        // Stored early because the grid click handler casts this context to Activity to look up
        // the coin acceptor.
        this.context = this;

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.layoutSplitNotePerPayerOn = findViewById(R.id.LayoutSplitNotePerPayerOn);
        this.splitNoteAction = findViewById(R.id.splitNoteAction);

        // récupération des éléments graphiques...
        this.toReceivedValue = findViewById(R.id.toReceivedValue);
        this.textViewforAmountToCash = findViewById(R.id.toCashValue);
        this.listViewForMovementList = (RecyclerView) findViewById(R.id.list_payments);

        this.listViewForPaymentMeanList = (RecyclerView) findViewById(R.id.list_payment_mean);
        listViewForPaymentMeanList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManagerForPayment = new GridLayoutManager(getApplicationContext(), COLUMNS);
        listViewForPaymentMeanList.setLayoutManager(layoutManagerForPayment);

        this.buttonForCash = findViewById(R.id.cashBtnAction);
        this.buttonForMemorize = findViewById(R.id.saveBtnAction);

        this.effectSplitNote = findViewById(R.id.effect_splitNote_textView);

        // The starting intent must carry extras, since reference, validity and AMOUNT are read
        // from this bundle further down.
        this.getExtras = this.getIntent().getExtras();

        ItemClickSupport.addTo(listViewForPaymentMeanList).setOnItemClickListener((recyclerView, position, v) -> {

            long paymentMeanSelected = this.adapterForPaymentMeanList.getList().get(position).getId();
            // Proposed amount is the remaining balance rounded to two decimals: with 50 to collect
            // and 20 already listed it is 30.0, and it drops to zero or below once the total is
            // covered.
            float value = Tools.round(this.amountToCash - adapterForMovementList.getSum(),2);

            Debug.d(TAG, "paymentMeanSelected = "+paymentMeanSelected);
            Debug.d(TAG, "value = "+value);

            String time = Tools.today();
            // The movement takes a clone of the tapped payment mean rather than the grid's own
            // object, and is tagged as a check-card movement in the merchant's currency.
            final Movement movement = new Movement(1, 1, this.adapterForPaymentMeanList.getList().get(position).clone(), value, Tools.now(), time, "", MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),null);
            movement.setType(MovementType.MOVEMENT_CHECK_CARD);
            movement.setnCurrency(MerchantAccount.Companion.getInstance().currency.getSymbol());

            // Cash goes through the device only when a coin acceptor is available; any other mean,
            // or cash without a device, opens the manual dialog instead.
            if (MyApplication.getInstance().getCoinAcceptor(((Activity) context)) != null && paymentMeanSelected == MovementConstant.CONSTANT_CASH) { // for coin acceptor
                CoinAcceptor coinAcceptor = MyApplication.getInstance().getCoinAcceptor(((Activity) context));
                if(coinAcceptor == null){
                    //Display Error
                    MyAlertDialog alertDialog = new MyAlertDialog(R.string.error, R.string.retry, context, null);
                    alertDialog.show();
                    return;
                }
                PaymentCoinAcceptorManager paymentCoinAcceptorManager = new PaymentCoinAcceptorManager(new CoinAcceptorInterface() {
                    @Override
                    public void onSuccess(Movement movement, boolean cashDrawer, String comment) {
                        // A device success that comes back with the cashback mean means change was
                        // paid out, so the payments are saved at once; any other result is added
                        // to the list like a manual entry.
                        if (movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK) { // Over Payment
                            memorize(false);
                        }else {
                            onValidation(movement, cashDrawer, comment);
                        }
                    }
                    @Override
                    public void onError() {
                        // On device failure the same movement falls back to the manual dialog,
                        // opened with isMovementRemovable set to false.
                        showPaymentMeanDialog(movement, value, false);
                    }
                    @Override
                    public void getCoinsInserted(float coinsInserted, String coinNumber) {
                        // show the coins inserted on the customer display
                        if (paymentPresentationManager != null)
                            paymentPresentationManager.refreshCashRecycler(getResources().getString(R.string.client_coin_inserted), coinsInserted, coinNumber, 0);
                    }
                });
                paymentCoinAcceptorManager.showCoinAcceptor(this, value, coinAcceptor, movement);
                // Resets the customer display to zero inserted coins before the first coin
                // arrives.
                if (paymentPresentationManager != null)
                    paymentPresentationManager.refreshCashRecycler(getResources().getString(R.string.client_coin_inserted), 0, "", 0);
            }else {
                if (paymentMeanDialog == null || !paymentMeanDialog.isShowing())
                    showPaymentMeanDialog(movement, value, true);
            }
        });

        this.emptyView = findViewById(R.id.empty_cash_list);
        this.INITIAL_ADD = true;

        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        if(navigation != null)
            navigation.setOnNavigationItemSelectedListener(this::onOptionsItemSelected);

        this.reference = this.getExtras.getString("reference");
        this.validity = this.getExtras.getInt("validity");

        getSupportActionBar().setTitle(getString(R.string.new_check_card));
        getSupportActionBar().setSubtitle(this.reference);

        this.adapterForPaymentMeanList = new PaymentMeanAdapter(this, null, new ArrayList<>()  );
        this.adapterForMovementList = new PaymentAdapter(this, this, new PaymentArrayList());

        this.adapterForPaymentMeanList.getList().clear();
        // Fills the grid with the gift-check payment means from MovementConstant, replacing
        // anything already in the adapter's list.
        this.adapterForPaymentMeanList.getList().addAll(0, MovementConstant.getStaticforGiftCheck(this));
        this.listViewForPaymentMeanList.setAdapter(this.adapterForPaymentMeanList);

        this.amountToCash = this.getExtras.getFloat("AMOUNT");
        this.adapterForPaymentMeanList.notifyDataSetChanged();

        this.listViewForMovementList.setLayoutManager(new LinearLayoutManager(this));
        this.listViewForMovementList.setAdapter(this.adapterForMovementList);

        // The customer display is built only once and only when it is not disabled in local
        // preferences.
        if(!LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.DISABLE_CUST_DISPLAY, false) && paymentPresentationManager == null) {
            paymentPresentationManager = new PaymentPresentationManager(this);
            paymentPresentationManager.updatePresentation(true);
        }
        // First refresh, so the due and remaining totals, the empty view and the buttons show
        // before any payment is added.
        this.update();
    }

    /**
     * Every manual entry goes through this dialog, and its onValid routes into onValidation, so
     * the manual and coin acceptor paths share one entry point for adding movements.
     */
    private void showPaymentMeanDialog(Movement movement, float value, boolean isMovementRemovable) {
        paymentMeanDialog = new PaymentMeanDialog(this, -99, null, movement, value, -1, INITIAL_ADD) {
            @Override
            public void onRemove(int index) {
                Debug.d("PaymentMeanDialog", "onRemove() is called / index = " + index);
                // Only positive indexes are removed from the adapter; a request for index 0 is
                // ignored.
                if (index > 0) {
                    adapterForMovementList.remove(index);
                }
            }

            @Override
            public void onValid(Movement movement, boolean cashDrawer) {
                Debug.d("PaymentMeanDialog", "onValid() is called / getName = " + movement.getPaymentMean().getName());
                Debug.d("PaymentMeanDialog", "onValid() is called / getSum = " + movement.getSum());
                onValidation(movement, cashDrawer, "");
            }

        };
        paymentMeanDialog.show();
    }

    /**
     * Split-payer mode can be left only while the ticket has no payments: the split layout is
     * hidden, the split button shown again and the payer list cleared, otherwise an error is
     * shown.
     */
    public void cancelButtonSplitNotePayer(View view) {
        if(ticketToEdit.getPayments().size() <= 0){
            if(this.layoutSplitNotePerPayerOn!=null)
                this.layoutSplitNotePerPayerOn.setVisibility(View.GONE);
            if(this.splitNoteAction !=null)
                this.splitNoteAction.setVisibility(View.VISIBLE);
            ticketToEdit.setListPayer(null);
            this.update();
        }else {
            AlertView.showError(R.string.split_note_per_payer_not_cancel, this);
        }
    }

    /**
     * Required by CashInterface; this screen takes no action.
     */
    @Override
    public void removePayer(int ind) {

    }

    @Override
    public void onResume() {
        // Turns the customer display back on whenever the screen returns to the foreground,
        // matching onStop, which turns it off.
        super.onResume();
        Debug.d(TAG, "onResume() is called");
        if(paymentPresentationManager != null){
            paymentPresentationManager.updatePresentation(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Debug.d(TAG, "onStop() is called");
        if(paymentPresentationManager != null){
            paymentPresentationManager.updatePresentation(false);
        }
    }

    /**
     * A zero amount is ignored. When the caller reports that the cash drawer was handled, only the
     * screen is refreshed and the movement is not appended; otherwise it goes to
     * _addMovementToList with its comment.
     */
    private void onValidation(Movement movement, boolean cashDrawer, String comment) {
        float sum = movement.getAmount();
        if (sum == 0)
            return;

        if(cashDrawer){
            update();
        }else{
            _addMovementToList(movement, comment);
        }
    }

    @Override
    public void onBackPressed(){
        Debug.d(TAG, "onBackPressed() is called");

        // Back does nothing while any movement is listed; with an empty list, a confirmation
        // dialog decides whether to finish.
        if(!adapterForMovementList.getList().isEmpty()){
            return;
        }

        new ConfirmDialog(R.string.action_cancel, R.string.back, null, this.getString(R.string.ignore_operation), this) {
            @Override
            public void onValid() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        }.show();
    }

    /**
     * Appends a payment and then either rolls it back for lack of cash in the fund or continues to
     * processPayment.
     */
    public void _addMovementToList(Movement m, String comment) {
        Debug.d(TAG, "_addMovementToList is called");

        if(m.getAmount() == 0)
            return;

        // Computed before the add: the drawer is requested only on the first automatic opening,
        // for a mean that can trigger it, and only when the autoCashDrawer preference is on.
        boolean cashDrawer = INITIAL_ADD && m.getPaymentMean().canTriggerCashDrawer() && LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.autoCashDrawer, false);
        // Inserted at index 0, so the newest movement is first; processPayment relies on this when
        // it later reads get(0) as the change movement.
        this.adapterForMovementList.getList().add(this.reference, 0, m);
        this.adapterForMovementList.notifyDataChanged();

        // With the cash fund enabled, change paid in money or cashback must not drive the fund
        // negative: a fund of 10 and a change sum of -15 gives -5, so the new movement is removed
        // and an alert shown.
        Movement overPayment = this.getOverPayment();
        if (overPayment != null
                && overPayment.getAmount() != 0.0
                && (overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_MONEY || overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK)
                && CashFundHelper.isEnable(this)
                && MyApplication.getInstance().getDatabase().cashFundHelper.get() + overPayment.getSum() < 0
        ) {
            this.adapterForMovementList.getList().remove(m);
            this.adapterForMovementList.notifyDataChanged();
            AlertView.showAlert(null, this.getString(R.string.alert_no_cashflow), this, null);
            return;
        }

        this.processPayment(cashDrawer, comment, false);
    }

    /**
     * Returns null while a balance remains, otherwise a movement for the change. With 50 due and
     * 60 collected, change is -10 and the movement carries -10; an exact payment yields an amount
     * of 0, which processPayment treats as paid in full.
     */
    public Movement getOverPayment(){
        float change = this.amountToCash - this.adapterForMovementList.getSum();

        Debug.d(TAG, "getOverPayment() is called");
        Debug.d(TAG, "change = "+change);

        if(change <= 0) {
            String pmComment = "";
            PaymentMean pm;
            // Mean for the change: money if the money payments cover it (money of 15 covers change
            // of -10), money always in Luxembourg, cashback if enabled and covered by cashback
            // payments, and the generic overpayment mean otherwise.
            if(Math.abs(this.adapterForMovementList.getList().getMoneyPaymentsTotal()) >= Math.abs(change)){
                pm = MovementConstant.getMoney(context);
            }else if(Country.Companion.isLuxembourg()){
                pm = MovementConstant.getMoney(context);
            }else if(LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.PREFERENCE_ENABLE_CASHBACK, false)
                    && Math.abs(this.adapterForMovementList.getList().getCashbackPaymentsTotal()) >= Math.abs(change)){
                pm = MovementConstant.getCashback(context);
            }else{
                pm = MovementConstant.getOverPayment(context);
            }

            Debug.d(TAG, "getOverPayment() is called / change = "+change);
            Debug.d(TAG, "pmComment = "+pmComment);

            Movement movement = new Movement(1, 1, pm, change, Tools.now(), Tools.today(), pmComment, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
            movement.setType(MovementType.MOVEMENT_CHECK_CARD);

            return movement;
        }else{
            return null;
        }
    }

    /**
     * Adds a credit-card movement for displayAmount through the normal add path and always reports
     * success.
     */
    @Override
    public boolean performReverse(float displayAmount, String comment) {
        Movement movement = ticketToEdit.newMovement(
                MovementConstant.getCreditCard(this), -1, displayAmount, comment
        );
        _addMovementToList(movement, "");
        return true;
    }

    /**
     * Refreshes totals first so getOverPayment sees the current list, then handles three cases:
     * exact payment saves, overpayment adds change and asks for confirmation, and an open balance
     * may open the drawer.
     */
    public void processPayment(boolean cashDrawerOpen, String comment, boolean andMemorize){
        this.update();
        Movement overPayment = getOverPayment();
        if(overPayment != null && overPayment.getAmount() == 0.0) {
            this.memorize(cashDrawerOpen);
        } else if(overPayment != null && overPayment.getAmount() != 0.0){

            // The caller's comment is kept only when the change is paid in money or cashback.
            if (overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_MONEY || overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK) {
                overPayment.setComment(comment);
            }

            // The change movement is listed before the dialog opens, so the saved list includes
            // it.
            adapterForMovementList.getList().add(this.reference, 0, overPayment);
            adapterForMovementList.notifyDataChanged();

            new OverPaymentDialog(this, overPayment, true) {
                @Override
                public void onValid() {

                    // Change of -46 with a coin acceptor present is paid out by the device and
                    // tagged "solvovex". The payments are saved only after the device reports
                    // success, and on error the manual dialog takes over.
                    if (overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK && MyApplication.getInstance().getCoinAcceptor(GiftCheckCashActivity.this) != null) {
                        // Index 0 is the change movement inserted just above.
                        adapterForMovementList.getList().get(0).setComment("solvovex");
                        adapterForMovementList.notifyDataChanged();
                        PaymentCoinAcceptorManager paymentCoinAcceptorManager = new PaymentCoinAcceptorManager(new CoinAcceptorInterface() {
                            @Override
                            public void onSuccess(Movement movement, boolean cashDrawer, String comment) {
                                memorize(false);
                            }

                            @Override
                            public void onError() {
                                // If the device cannot pay out, the change amount goes to the
                                // manual dialog with removal disabled.
                                showPaymentMeanDialog(overPayment, overPayment.getSum(), false);
                            }

                            @Override
                            public void getCoinsInserted(float coinsInserted, String coinNumber) {
                                // nothing to do
                            }
                        });
                        paymentCoinAcceptorManager.showCoinAcceptor(GiftCheckCashActivity.this, overPayment.getSum(), MyApplication.getInstance().getCoinAcceptor(GiftCheckCashActivity.this), overPayment);
                    }else {
                        GiftCheckCashActivity.this.memorize(false);
                    }
                    // The dialog closes after either branch; saving continues in the background
                    // callbacks.
                    this.dismiss();
                }
            }.show();
        }else{
            // The drawer opens at most once per screen, because INITIAL_ADD turns false here and
            // _addMovementToList then stops requesting it.
            if(cashDrawerOpen){
                INITIAL_ADD = false;
                MyApplication.getInstance().getPrintService().cashDrawerAutomatic();
            }

            // Only the cash button asks to save while a balance remains.
            if(andMemorize)
                this.memorize(false);
        }
    }

    @Override
    public void update() {
        this.adapterForMovementList.notifyDataChanged();

        float sum;

        sum = this.amountToCash;
        this.textViewforAmountToCash.setText(Tools.roundDecimals(this, sum)+ MerchantAccount.Companion.getInstance().currency.getSymbol());

        // From here sum holds the remaining balance, which drives the cash button and the customer
        // display.
        sum = this.amountToCash - this.adapterForMovementList.getSum();
        this.toReceivedValue.setText(Tools.roundDecimals(this, sum)+ MerchantAccount.Companion.getInstance().currency.getSymbol());

        if(this.buttonForCash != null && this.buttonForMemorize != null){

                // The memorize button stays hidden; the cash button shows only when nothing
                // remains to collect and at least one movement is listed.
                this.buttonForMemorize.setVisibility(View.GONE);
                if(sum <= 0 && this.adapterForMovementList.getList().size() > 0)
                    this.buttonForCash.setVisibility(View.VISIBLE);
                else
                    this.buttonForCash.setVisibility(View.GONE);

        }

        // Rebuilds the options menu, which onCreateOptionsMenu leaves empty.
        invalidateOptionsMenu();

        this.setEmptyView();

        // The customer display receives an empty first list, the movements, the total due and the
        // remaining balance.
        if(paymentPresentationManager != null)
            this.paymentPresentationManager.refresh(null, new ArrayList<>(), this.adapterForMovementList.getList(), amountToCash, sum);
    }

    @Override
    public void setEmptyView() {
        if(this.adapterForMovementList.getList().isEmpty())
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }

    public void _splitNote(View view) {

    }

    /**
     * Handler for the cash button; passes andMemorize as true so processPayment saves even when it
     * reaches the branch with no change.
     */
    public void _executeCash(View view){
        this.processPayment(false, "", true);
    }

    private void memorize(boolean cashDrawer){
        Debug.d(TAG, "memorize() is called");
        Debug.d(TAG, "cashDrawer = "+cashDrawer);

        // CheckCardManager.create receives the reference, the validity and every listed movement,
        // including change; the local work happens in onSaved.
        new CheckCardManager(this){
            @Override
            public void onSaved(JSONObject objectResponse) {
                Debug.d(TAG, "reference = "+reference);

                for (Movement movement: adapterForMovementList.getList()) {
                    // Each movement is stored locally, gets its new id and is marked as synced.
                    long id = MyApplication.getInstance().getDatabase().paymentHelper.insert(GiftCheckCashActivity.this.context, -99, movement, true);
                    movement.setId(id);
                    MyApplication.getInstance().getDatabase().paymentHelper.setSync(id);
                }

                try {

                    // Opens the drawer, prints the gift check from the response's "object" entry,
                    // shows a success message and closes the screen, in that order.
                    MyApplication.getInstance().getPrintService().cashDrawerAutomatic();

                    MyApplication.getInstance().getPrintService().giftCheck(objectResponse.getJSONObject("object"));

                    Toast.makeText(getApplicationContext(), getString(R.string.operation_success), Toast.LENGTH_LONG).show();

                    finish();

                } catch (JSONException e) {
                    // If the response lacks an "object" entry, the stack trace is printed and
                    // finish is never reached, so the screen stays open.
                    e.printStackTrace();
                }

            }

            @Override
            public void onValid(Asset asset) {

            }
        }.create(reference, validity, adapterForMovementList.getList());

    }

    /**
     * Scanned codes are only logged on this screen.
     */
    public void _handleBarCode(String contents) {
        Debug.d(TAG, "_handleBarCode() is called");
        Debug.d(TAG, "content = "+contents);
    }

    /**
     * A non-positive return value opens the drawer when cashDrawer is set, and a missing print
     * service is logged instead of thrown; the screen closes in every case.
     */
    public void onCallbackCash(double valueToReturnForCallback) {
        Debug.d(TAG, "onCallbackCash() is called");

        if(valueToReturnForCallback <= 0){
            if(this.cashDrawer) {
                try {
                    MyApplication.getInstance().getPrintService().cashDrawerAutomatic();
                }catch (NullPointerException e){
                    Debug.d(TAG, "getPrintService() is null");
                }
            }
        }
        this.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.d(TAG, "onActivityResult is called / requestCode = " + requestCode);

        // Results from other activities are passed to CreditCardPaymentManager, which handles card
        // payment results.
        CreditCardPaymentManager.getInstance().handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated leaves the options menu empty.
        return true;
    }

}
