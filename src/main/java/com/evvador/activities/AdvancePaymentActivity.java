/*
 * Screen where an operator records an advance payment for one client, collecting payment movements
 * and, on confirmation, syncing them and returning the advance payment id to the caller. onCreate
 * stops early without the advance-payment licence, operator permission 35 or an open service, then
 * loads the client from the CLIENT extra and starts an empty AdvancePayment. Tapping a payment
 * mean opens a payment dialog, a coin acceptor, an asset prompt or a Normera dialog, and accepted
 * movements pass through onValidation and _addMovementToList, which call update to refresh the
 * total, the empty view and the optional customer display. Scanned or typed codes reach
 * _handleBarCode, and finalizeCash runs SyncAdvancePaymentTask before saving and finishing.
 */
package com.evvador.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.PaymentAdapter;
import com.evvador.adapter.PaymentMeanAdapter;
import com.evvador.asynctask.SyncAdvancePaymentTask;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.Service;
import com.evvador.datas.TicketScan;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.payment.AdvancePayment;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.PaymentMeanDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.manager.AssetManager;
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

public class AdvancePaymentActivity extends MyAppCompatActivity implements CashInterface, BarcodeHandlerInterface {

    public final static String TAG = "AdvancePaymentActivity";

    /**
     * Stays null when the customer display is disabled in preferences, and every use below is
     * null-checked.
     */
    protected PaymentPresentationManager paymentPresentationManager;
    private PaymentMeanAdapter adapterForPaymentMeanList;
    private RecyclerView listViewForPaymentMeanList;
    private Context context;
    private PaymentAdapter adapterForMovementList;
    private TextView emptyView, textViewforAmountToCash, toReceivedLabel;
    private LinearLayout toReceivedLayout;
    private ViewGroup cardviewOverView;
    private String dateService;
    protected Client client;
    private AdvancePayment advancePayment;
    /**
     * False while onCreate builds the screen and set to true at its end, so payment dialogs opened
     * by later taps receive true.
     */
    private boolean INITIAL_ADD;
    private BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Each guard shows its dialog and returns before setContentView, so the view fields stay
        // unset; the permission and open-service dialogs finish the activity from their callbacks.
        if(!LicenceManager.hasAdvancePaymentManagement(this)){
            new LicenceRestrictedDialog(this, R.string.restricted_advancepayment, true).show();
            return;
        }

        if (!MyApplication.getInstance().getUserLogManager().hasPermission(35)) {
            // ACCÈS INTERDIT
            AlertView.showAlert(getString(R.string.error), getString(R.string.error_authorization_log), this, ()->{
                finish();
                return null;
            });
            return;
        }

        Service service = ServiceManager.getInstance().getCurrent();

        if(service == null){
            MyAlertDialog dialog = new MyAlertDialog(R.string.error, R.string.error_open_service, context, ()->{
                finish();
                return null;
            });
            dialog.show();
            return;
        }

        setContentView(R.layout.activity_cash);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toReceivedLabel = findViewById(R.id.toReceivedLabel);
        textViewforAmountToCash = findViewById(R.id.toCashValue);
        RecyclerView listViewForPaymentMovementList = findViewById(R.id.list_payments);
        listViewForPaymentMeanList = findViewById(R.id.list_payment_mean);
        listViewForPaymentMeanList.setHasFixedSize(true);
        // Payment means are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(),3);
        listViewForPaymentMeanList.setLayoutManager(gridLayoutManager);

        toReceivedLayout = findViewById(R.id.toReceivedLayout);
        cardviewOverView = findViewById(R.id.cardview_overView);

        dateService = service.getDate();

        // Lecture des valeurs envoyées par le process parent
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with the client's cloud id under CLIENT, since
        // extras is dereferenced without a check.
        long idClient = extras.getLong("CLIENT");

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        this.bottomNavigationView = bottomNavigationView;
        if(bottomNavigationView != null){
            Menu menu = bottomNavigationView.getMenu();
            // Drops the order-editing and client-order entries from the bottom bar before it is
            // shown.
            prepareOptionsMenu(menu);
            bottomNavigationView.setOnNavigationItemSelectedListener(
                    new BottomNavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                            // Bottom bar taps go through the same id switch as the toolbar; that
                            // method returns true, so the tapped item is accepted as selected.
                            return AdvancePaymentActivity.this.onOptionsItemSelected(item.getItemId());
                        }
                    }
            );
        }

        // L'ID client est passé par l'activité parente à cette activité via l'intent.
        this.client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(idClient);

        if (this.client.getId() <= 0) {
            finish();
        }

        // Starts an unsaved advance payment for the client with the client's credit amount, the
        // service date and an empty payment list; finalizeCash later syncs and stores it.
        this.advancePayment = new AdvancePayment(-99, client.getId(), client.getCreditAmount(), dateService, Tools.now(), false, new PaymentArrayList());

        getSupportActionBar().setTitle(this.client.toString() + " / " + this.client.getAccountText(this));
        getSupportActionBar().setSubtitle((getString(R.string.client_do_advance_payment)));

        toReceivedLabel.setText(R.string.remaining);
        if (this.cardviewOverView != null)
            this.cardviewOverView.setVisibility(View.GONE);

        // The payment mean adapter starts with an empty list, which _initializeMovementList fills
        // through getList() before the adapter is attached.
        this.adapterForPaymentMeanList = new PaymentMeanAdapter(this, this.client, new ArrayList<>());
        this.adapterForMovementList = new PaymentAdapter(this, this, this.advancePayment.getPayments());

        this._initializeMovementList(adapterForPaymentMeanList.getList());
        this.listViewForPaymentMeanList.setAdapter(adapterForPaymentMeanList);
        ItemClickSupport.addTo(this.listViewForPaymentMeanList)
                .setOnItemClickListener((recyclerView, position, v) -> {

                    // The id of the tapped payment mean picks the flow: -20 opens the asset
                    // prompt, cash with a coin acceptor opens the coin flow, Normera opens its own
                    // dialog, and anything else opens the plain payment dialog.
                    final long paymentMeanSelected = adapterForPaymentMeanList.getList().get(position).getId();

                    if (adapterForPaymentMeanList.getList().get(position).getId() == -20L){
                        if (!LicenceManager.hasAssetManagement(context)) {
                            new LicenceRestrictedDialog(this, R.string.restricted_assets).show();
                            return;
                        }
                        // The typed asset code is passed to _handleBarCode, so asset codes and
                        // ticket codes share one path.
                        PromptDialog promptDialog = new PromptDialog(AdvancePaymentActivity.this, R.string.asset, "", InputType.TYPE_CLASS_NUMBER, 0) {
                            @Override
                            public boolean onOkClicked(String input, boolean isCheck) {
                                AdvancePaymentActivity.this._handleBarCode(input);
                                return true;
                            }
                        };
                        promptDialog.setSubTitle(R.string.enter_asset_code);
                        promptDialog.show();
                    } else {

                        // The movement is built on a clone of the tapped mean with amount 0 and
                        // the logged operator; the dialog sets the amount, and a movement still at
                        // 0 is refused later by _addMovementToList.
                        Movement movement = new Movement(1, 1, adapterForPaymentMeanList.getList().get(position).clone(), 0.0f, Tools.now(), dateService, "", MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
                        movement.setnCurrency(MerchantAccount.Companion.getInstance().currency.getSymbol());

                        // Cash goes to the coin acceptor flow only when the application returns a
                        // coin acceptor for this activity.
                        if (paymentMeanSelected == MovementConstant.CONSTANT_CASH && MyApplication.getInstance().getCoinAcceptor(this) != null) {
                            // RECUPERE ET TEST LA CONFIGURATION COIN ACCEPTOR
                            CoinAcceptor coinAcceptor = MyApplication.getInstance().getCoinAcceptor((Activity) context);
                            Bundle dataCoinAcceptor = new Bundle();
                            dataCoinAcceptor.putBoolean(PaymentCoinAcceptorManager.KeyInfos.SolviTecOpenPaymentMeanDialog.toString(), false);

                            new PaymentMeanDialog(AdvancePaymentActivity.this, -99, null, movement, 0.0f, -1, INITIAL_ADD) {

                                @Override
                                public void onRemove(int idRowLongClick) {
                                    // Only positive row ids are removed from the movement list.
                                    if (idRowLongClick > 0)
                                        adapterForMovementList.remove(idRowLongClick);
                                }

                                @Override
                                public void onValid(Movement originalPayment, boolean isChecked) {
                                    LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false);

                                    if (MyApplication.getInstance().getCoinAcceptor(context) != null && paymentMeanSelected == MovementConstant.CONSTANT_CASH) {
                                        // IF COIN ACCEPTOR CONFIGURED
                                        if (coinAcceptor == null){
                                            new MyAlertDialog(R.string.error, R.string.retry, context, null).show();
                                            return;
                                        }

                                        PaymentCoinAcceptorManager paymentCoinAcceptorManager = new PaymentCoinAcceptorManager(new CoinAcceptorInterface() {
                                            @Override
                                            public void onSuccess(Movement movement, boolean isChecked, String nReference) {
                                                // When more was inserted than asked, a cash refund
                                                // movement is added; for example 10.00 asked and
                                                // 12.50 inserted gives a refund amount of -2.50,
                                                // rounded to two decimals.
                                                if (movement.getSum() > originalPayment.getSum()) {
                                                    PaymentMean moneyForRefund = MovementConstant.getMoney(context);
                                                    Movement cashRefund = new Movement(1, 1, moneyForRefund, Tools.round(originalPayment.getSum() - movement.getSum(), 2), Tools.now(), dateService, nReference, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
                                                    adapterForMovementList.getList().add(cashRefund);
                                                    adapterForMovementList.notifyDataChanged();
                                                }
                                                // The inserted movement is then validated like any
                                                // other payment.
                                                onValidation(movement, isChecked, nReference);
                                            }

                                            @Override
                                            public void onError() {
                                                // If the coin acceptor fails, the amount chosen in
                                                // the dialog is validated instead.
                                                onValidation(originalPayment, isChecked, "");
                                            }

                                            @Override
                                            public void getCoinsInserted(float coinInserted, String nReference) {
                                                if(paymentPresentationManager != null){
                                                    // Mirrors each coin insertion on the customer
                                                    // display with its reference.
                                                    paymentPresentationManager.refreshCashRecycler(AdvancePaymentActivity.this.getResources().getString(R.string.client_coin_inserted), coinInserted, nReference,0);
                                                }
                                            }
                                        });

                                        paymentCoinAcceptorManager.showCoinAcceptor(context, payment.getSum(), coinAcceptor, originalPayment, dataCoinAcceptor);

                                        if(paymentPresentationManager != null){
                                            // Resets the customer display's inserted amount to
                                            // zero as the coin acceptor opens.
                                            paymentPresentationManager.refreshCashRecycler(AdvancePaymentActivity.this.getResources().getString(R.string.client_coin_inserted), 0.0f, "",0);
                                        }
                                    } else {
                                        onValidation(payment, isChecked, "");
                                    }
                                }

                            }.show();
                        } else if(paymentMeanSelected == MovementConstant.CONSTANT_NORMERA) {
                            // Normera handles the payment in its own dialog fragment, given the
                            // advance-payment type and the client; nothing is added to the
                            // movement list here.
                            DialogParametersNormera dialogParametersNormera = new DialogParametersNormera(NormeraConstant.Companion.getTYPE_ADVANCE_PAYMENT(), client);
                            dialogParametersNormera.show(getSupportFragmentManager(),"DIALOG_NORMERA");
                        } else {
                            new PaymentMeanDialog(AdvancePaymentActivity.this, -99, null, movement, 0.0f, -1, INITIAL_ADD) {

                                @Override
                                public void onRemove(int idRowLongClick) {
                                    if (idRowLongClick > 0)
                                        adapterForMovementList.remove(idRowLongClick);
                                }

                                @Override
                                public void onValid(Movement movement, boolean isChecked) {
                                    // Non-cash means, and cash without a coin acceptor, go
                                    // straight to onValidation.
                                    onValidation(movement, isChecked, "");
                                }
                            }.show();
                        }
                    }
                });
        listViewForPaymentMovementList.setAdapter(this.adapterForMovementList);
        listViewForPaymentMovementList.setLayoutManager(new LinearLayoutManager(this));

        emptyView = findViewById(R.id.empty_cash_list);

        // The floating button and _executeCash both end in finalizeCash.
        FloatingActionButton fabCash = findViewById(R.id.bottom_fab);
        if (fabCash != null)
            fabCash.setOnClickListener(view -> {
                finalizeCash();
            });

        // The customer display is created and shown only when preferences do not disable it;
        // onResume and onStop toggle it afterwards.
        if(!(LocalPreferenceManager.getInstance(this)).getBoolean(LocalPreferenceConstant.DISABLE_CUST_DISPLAY, false)){
            if(paymentPresentationManager == null){
                paymentPresentationManager = new PaymentPresentationManager(this);
                paymentPresentationManager.updatePresentation(true);
            }
        }

        // The first refresh shows the empty view and a zero total before any payment exists.
        this.update();

        INITIAL_ADD = true;
    }

    public void prepareOptionsMenu(Menu bottomMenu) {

        bottomMenu.removeItem(R.id.menu_edit_order);
        bottomMenu.removeItem(R.id.menu_client_order);
    }

    /**
     * Clears the given list and refills it from index 0 with the static advance-payment means;
     * onCreate passes the payment mean adapter's own list.
     */
    public void _initializeMovementList(ArrayList<PaymentMean> movementList) {
        movementList.clear();
        movementList.addAll(0, MovementConstant.getStaticforAdvancePayment(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        Debug.d(TAG, "onResume() is called");
        // Shows the customer display again when the screen returns to the foreground.
        if(paymentPresentationManager != null){
            paymentPresentationManager.updatePresentation(true);
        }
    }

    @Override
    public void onStop() {
        // call the superclass method first
        super.onStop();
        Debug.d(TAG, "onStop() is called");
        // Hides the customer display while the screen is not visible.
        if(paymentPresentationManager != null){
            paymentPresentationManager.updatePresentation(false);
        }
    }

    /**
     * A checked dialog result only refreshes the screen; otherwise the movement and its reference
     * go to _addMovementToList.
     */
    private void onValidation(Movement payment, boolean isChecked, String nReference){
        if (isChecked) {
            this.update();
        } else {
            this._addMovementToList(payment, nReference);
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    public boolean _addMovementToList(Movement payment, String nReference) {

        // Zero-amount movements are rejected with false and leave the list and screen unchanged.
        if (payment.getAmount() == 0) return false;

        // New movements are added to the adapter's list with 0 as the position argument, then
        // update refreshes the totals and displays.
        this.adapterForMovementList.getList().add("", 0, payment);
        this.update();
        return true;
    }

    @Override
    public void update() {
        // Refreshes the list, hides the remaining-amount block and shows the movement sum followed
        // by the currency symbol; for example a sum of 12.5 with the symbol € shows
        // Tools.roundDecimals' form of 12.5 followed by €.
        this.adapterForMovementList.notifyDataChanged();
        this.toReceivedLayout.setVisibility(View.GONE);
        this.textViewforAmountToCash.setText(Tools.roundDecimals(this, this.adapterForMovementList.getSum()) + MerchantAccount.Companion.getInstance().currency.getSymbol());
        // Rebuilding the menu makes onPrepareOptionsMenu reapply item visibility.
        this.invalidateOptionsMenu();

        if(this.paymentPresentationManager != null) {
            // The customer display receives the client, an empty line list, the advance payment's
            // payments and amount, and 0 for the last value.
            this.paymentPresentationManager.refresh(this.client, new ArrayList<>(), advancePayment.getPayments(), advancePayment.getAmount(), 0.0f);
        }
        this.setEmptyView();
    }

    @Override
    public void setEmptyView(){
        // The empty message shows only while the movement list has no entries.
        if(adapterForMovementList.getList().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemCashDrawer = menu.findItem(R.id.menu_cash_drawer);
        // The cash drawer entry stays only when the cash drawer preference is on; the
        // order-related entries below are always hidden here.
        if (itemCashDrawer != null && !LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.enableCashDrawer, false))
            itemCashDrawer.setVisible(false);

        MenuItem itemClient = menu.findItem(R.id.menu_client_order);
        if (itemClient != null) itemClient.setVisible(false);
        MenuItem setting = menu.findItem(R.id.menu_edit_order);
        if (setting != null) setting.setVisible(false);
        setting = menu.findItem(R.id.menu_print_order);
        if (setting != null) setting.setVisible(false);
        setting = menu.findItem(R.id.menu_split);
        if (setting != null) setting.setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the cash screen's menu, and onPrepareOptionsMenu hides the entries that do not
        // apply.
        getMenuInflater().inflate(R.menu.activity_cash, menu);
        return true;
    }

    /**
     * Shared id switch for the toolbar and the bottom bar; it always returns true, even for ids it
     * does not handle.
     */
    public boolean onOptionsItemSelected(int id) {
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_scan:
                // Starts a barcode scan in MyCaptureActivity with beep and locked orientation, and
                // the result comes back through onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.setCaptureActivity(MyCaptureActivity.class);
                integrator.setBeepEnabled(true);
                integrator.setOrientationLocked(true);
                integrator.initiateScan();
                break;
            case R.id.menu_cash_drawer:
                try {
                    // The cash drawer opens only through PermissionManager with permission 33; a
                    // NullPointerException from the call is logged instead of crashing the screen.
                    PermissionManager.execute(this, 33, () -> MyApplication.getInstance().getPrintService().cashDrawerManual());
                } catch (NullPointerException e) {
                    Debug.e(TAG, "NullPointerException " + e.getMessage());
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The id switch runs first, then the framework handler supplies the return value.
        this.onOptionsItemSelected(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    public void _executeCash(View v) {
        finalizeCash();
    }

    public void finalizeCash(){

        // Nothing happens until at least one payment exists.
        if(advancePayment.getPayments().isEmpty()){
            return;
        }

        // Syncs first; only on success is the advance payment created locally, its id returned
        // under ADVANCE_PAYMENT with result code 9868, and the activity finished.
        SyncAdvancePaymentTask syncAdvancePaymentTask = new SyncAdvancePaymentTask(context, advancePayment, false) {
            @Override
            public void onSuccess() {
                AdvancePayment.create(AdvancePaymentActivity.this, AdvancePaymentActivity.this.advancePayment, false);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("ADVANCE_PAYMENT", AdvancePaymentActivity.this.advancePayment.getId());
                setResult(9868, returnIntent);
                finish();
            }
        };
        syncAdvancePaymentTask.execute();
    }

    @Override
    public boolean performReverse(float sum, String nReference){
        // Reversals are not offered on this screen, so this always reports false.
        return false;
    }

    /**
     * Does nothing on this screen.
     */
    @Override
    public void removePayer(int position){}

    @Override
    public void _handleBarCode(String barCode) {
        // A code that TicketScan recognizes becomes a movement of the ticket's type and amount
        // with the code as its reference, and an expired ticket shows an alert; an unrecognized
        // code is checked as an asset against the current movements and the service date.
        TicketScan ticketScan = new TicketScan(barCode);
        if (ticketScan.analyze()) {
            if (!ticketScan.isExpired()) {
                Movement movement = new Movement(1, 1, ticketScan.getType(context), ticketScan.getAmount(), Tools.now(), dateService, barCode, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
                this._addMovementToList(movement, "");
            } else {
                AlertView.showAlert(barCode, getString(R.string.error_invalid_ticket), this, null);
            }
        } else {
            AssetManager assetManager = new AssetManager(this) {
                @Override
                public void onVerified(Movement movement) {
                    AdvancePaymentActivity.this._addMovementToList(movement, "");
                }
            };
            assetManager.verify(adapterForMovementList.getList(), dateService, barCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The card payment manager sees the result first, and if it handles it nothing else runs.
        if (CreditCardPaymentManager.getInstance().handleActivityResult(this, requestCode, resultCode, intent))
            return;

        // Only this request code is parsed as a barcode scan, and results with no contents are
        // ignored.
        if (requestCode == 49374) {
            IntentResult scanResult = BarCodeScannerIntent.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null && scanResult.getContents() != null)
                _handleBarCode(scanResult.getContents());
        }
    }


}
