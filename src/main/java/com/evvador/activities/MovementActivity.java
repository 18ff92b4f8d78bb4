/*
 * Runs the payment screen for one note held in ticketToEdit: it loads the note from the intent
 * extras, shows the payment means in a grid and the movements already taken in a list, and turns
 * each tap, scan or coin-acceptor result into a Movement. New movements go through
 * _addMovementToList, which checks per-payer and global over-payment and the cash fund, then calls
 * processPayment. That method either opens an OverPaymentDialog or calls memorize, which hands
 * recording to MovementProcedure. Shared state such as amountToCash, INITIAL_ADD, payerSetByScan
 * and paymentMeanDialog links these steps, and the per-payer split mode reuses the payment
 * dialog's spinner. After any change to the payments, update must run so totals, buttons and the
 * menu match the note.
 */
package com.evvador.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.datas.ClientActivity;
import com.evvador.activities_procedure.MovementProcedure;
import com.evvador.adapter.PayerSpinnerAdapter;
import com.evvador.adapter.PaymentAdapter;
import com.evvador.adapter.PaymentMeanAdapter;
import com.evvador.alliance_reseaux.AllianceReseauxHandler;
import com.evvador.asynctask.CheckClientAccountTask;
import com.evvador.asynctask.multipos.GetNoteTask;
import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.database.CashFundHelper;
import com.evvador.datas.Asset;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.TicketScan;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.Payer;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.OverPaymentDialog;
import com.evvador.dialogs.PaymentMeanDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.dialogs.ScInvoiceDialog;
import com.evvador.dialogs.SplitNotePerPayerDialog;
import com.evvador.manager.AssetManager;
import com.evvador.manager.CheckCardManager;
import com.evvador.manager.ContextClientManager;
import com.evvador.manager.DisplayScreenManager;
import com.evvador.manager.NoteManagement;
import com.evvador.manager.PermissionManager;
import com.evvador.manager.SplitNoteListManager;
import com.evvador.multipos.BroadcastMultiPosClient;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.presentations.PaymentPresentationManager;
import com.evvador.printing.DevicePrinter;
import com.evvador.tools.BarCodeScannerIntent;
import com.evvador.tools.IntentResult;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.FidelityPopupClickListener;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.evvador.utility.SnackBarWrapper;
import com.velrelin.CreditCardPaymentManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.solvovex.CoinAcceptor;
import com.solvovex.payment.CoinAcceptorInterface;
import com.solvovex.payment.PaymentCoinAcceptorManager;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;
import com.galvivan.PmsConfigurationManager;
import com.galvivan.geho.data.HotelInvoice;
import com.galvivan.geho.dialog.SelectCustomerGehoDialog;
import com.galvivan.geho.dialog.TransferHotelInvoiceDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides being the payment screen, the activity answers multi-POS broadcast callbacks, the cash
 * callbacks (update, setEmptyView, removePayer, performReverse, getTicket) used by its adapters
 * and helpers, and barcode input through _handleBarCode.
 */
public class MovementActivity extends MyAppCompatActivity implements BroadcastMultiPosClientInterface, CashInterface, BarcodeHandlerInterface {

    /**
     * Number of columns in the payment-mean grid built in onCreate.
     */
    public static  final int COLUMNS = 3;
    public static final String TAG = "MovementActivity";

    private Context context;
    private MyAlertDialog myAlertDialog;
    protected PaymentPresentationManager paymentPresentationManager;

    /**
     * Stays true until processPayment opens the cash drawer automatically. _addMovementToList only
     * computes a drawer request while it is true, and the same flag is passed into every
     * PaymentMeanDialog.
     */
    private boolean INITIAL_ADD;
    private PaymentMeanDialog paymentMeanDialog;
    /**
     * Raised only around the _addMovementToList calls made from scans, so the payer number already
     * put on the scanned movement is not replaced by the payment dialog spinner's selection.
     */
    private boolean payerSetByScan;
    private ScInvoiceDialog overViewDialog;
    /**
     * Filled from the "REVERSE" extra each time update runs. A positive value hides the memorize
     * button, and onCallbackCash uses it as the id of the note to close and link as a reversal.
     */
    private long reverseMode = 0;
    /**
     * Read by onCallbackCash to decide whether to open the drawer after payment ends; it is
     * separate from the cashDrawer local in _addMovementToList and the parameter of processPayment
     * and memorize.
     */
    public boolean cashDrawer;

    private RecyclerView listViewForMovementList;
    private RecyclerView listViewForPaymentMeanList;
    private TextView emptyView;
    public PaymentAdapter adapterForMovementList;
    private PaymentMeanAdapter adapterForPaymentMeanList;


    private Button splitNoteAction;
    private TextView toReceivedValue;
    private TextView textViewforAmountToCash;
    private TextView nameAmountPerPerson, amountPerPerson;
    private LinearLayout AmountPerPersonLayout;
    private LinearLayout layoutSplitNotePerPayerOn;
    private TextView tipsAmount;
    private LinearLayout tipsContainer;
    private LinearLayout layoutSplitNote;
    private TextView effectSplitNote;



    private MovementProcedure paymentProcedure;
    public Bundle getExtras;
    private Button buttonForCash;
    private Button buttonForMemorize;

    private LinearLayout linearLayoutForOverView;

    /**
     * Note total rounded to two decimals, set in _initScreenTicket. The generic tap path subtracts
     * the sum of listed movements from it to prefill each new movement.
     */
    private float amountToCash;

    /**
     * Registered in onResume and unregistered in onPause; the two calls must stay paired, because
     * unregistering a receiver that is not registered throws.
     */
    private final BroadcastMultiPosClient clientReceiver = new BroadcastMultiPosClient(this, this);
    public Menu menu;

	@Override
    protected void onCreate(final Bundle savedInstanceState) {
		// ticketToEdit is only loaded later by initialize, often through an asynchronous task, so
		// the listeners set up below that read ticketToEdit assume the note has loaded before the
		// user taps.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash);
        context = this;

        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        layoutSplitNotePerPayerOn = findViewById(R.id.LayoutSplitNotePerPayerOn);
        splitNoteAction = findViewById(R.id.splitNoteAction);

        toReceivedValue = findViewById(R.id.toReceivedValue);
        textViewforAmountToCash = findViewById(R.id.toCashValue);
        listViewForMovementList = findViewById(R.id.list_payments);
		listViewForPaymentMeanList = findViewById(R.id.list_payment_mean);
        listViewForPaymentMeanList.setHasFixedSize(true);

        // Payment means are laid out three to a row through COLUMNS.
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), COLUMNS);
        listViewForPaymentMeanList.setLayoutManager(manager);

        linearLayoutForOverView = findViewById(R.id.layout_overView);

        buttonForCash = findViewById(R.id.cashBtnAction);

        buttonForMemorize = findViewById(R.id.saveBtnAction);

        layoutSplitNote = findViewById(R.id.layoutSplitNote);
        effectSplitNote = findViewById(R.id.effect_splitNote_textView);

        tipsContainer = findViewById(R.id.tips_container);
        tipsAmount = findViewById(R.id.tips_amount);

        this.nameAmountPerPerson = findViewById(R.id.NameAmountPerPerson);
        this.amountPerPerson = findViewById(R.id.AmountPerPerson);
        this.AmountPerPersonLayout = findViewById(R.id.AmountPerPersonLayout);

        // Built before initialize, because fInitialize calls _initScreenTicket, which needs
        // paymentProcedure to fill the payment-mean list.
        paymentProcedure = new MovementProcedure(this);

        // initialize reads ORDER, NOTE and TICKET from these extras; fInitialize and
        // prepareOptionsMenu read SPLIT_MODE.
        getExtras = getIntent().getExtras();

        // Tap handler for the payment-mean grid. The tapped id is checked against special ids in
        // order: gift cheque, asset, the licence-checked ids, hotel and -53. Most of these
        // branches return early. Ids that pass the checks fall through and become a generic
        // movement for the remaining amount.
        ItemClickSupport.addTo(listViewForPaymentMeanList).setOnItemClickListener((recyclerView, position, v) -> {
            //on recupere le type de paiement que l'on ajoute
            long id = adapterForPaymentMeanList.getList().get(position).getId();

            // ce moyen de paiement n'est pas possible si la note n'est plus payable
            if (ticketToEdit != null && ticketToEdit.getLevel() > NoteTicket.PAYABLE
                && adapterForPaymentMeanList.getList().get(position).getId() == MovementConstant.CONSTANT_CREDIT_CLIENT) {
                // A tap on the client-credit mean is ignored once the note's level is above
                // PAYABLE.
                return;
            }

            // cheque cadeau
            if (adapterForPaymentMeanList.getList().get(position).getId() == MovementConstant.CONSTANT_CHEQUE_CADEAU) {
                Debug.d(TAG, "CONSTANT_CHEQUE_CADEAU");

                // A gift cheque is only taken on a positive total. CheckCardManager checks the
                // card against the note's service date before onValid runs.
                if ( ticketToEdit.getTotalTTC() > 0) {
                    new CheckCardManager(MovementActivity.this) {
                        @Override
                        public void onValid(Asset asset) {
                            // The amount is capped by the card value: with amountToCash 30 and a
                            // card worth 50 the movement is 30; with a card worth 20 it is 20.
                            // amountToCash is the whole note total, not what remains after earlier
                            // movements.
                            Movement movement = new Movement(1, 1, MovementConstant.getChequeCadeau(context), Math.min(amountToCash, asset.getAmount()), Tools.now(), ticketToEdit.getServiceDate(), asset.getReference(),
                                    MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
                            _addMovementToList(movement, "");
                        }

                        // Nothing is done when the card manager reports a saved card on this
                        // screen.
                        @Override
                        public void onSaved(JSONObject card) {

                        }
                    }.execute(ticketToEdit.getServiceDate());
                }
                return;
            }

            // assets
            if (adapterForPaymentMeanList.getList().get(position).getId() == -20L) {

                // The asset id is refused without the asset licence, before the note total is
                // looked at.
                if (!LicenceManager.hasAssetManagement(context)) {
                    new LicenceRestrictedDialog(MovementActivity.this, R.string.restricted_assets).show();
                    return;
                }

                // For a positive total the typed asset code goes through _handleBarCode, just as a
                // scanned code would. For a zero or negative total the else branch offers to
                // generate a new asset instead.
                if ( ticketToEdit.getTotalTTC() > 0) {

                    PromptDialog promptDialog = new PromptDialog(MovementActivity.this, R.string.asset, "", InputType.TYPE_CLASS_NUMBER, 0) {
                        @Override
                        public boolean onOkClicked(String input, boolean active) {
                            _handleBarCode(input);
                            return true;
                        }
                    };
                    promptDialog.setSubTitle(R.string.enter_asset_code);
                    promptDialog.show();
                }else
                {
                    // The message shows the absolute total, so a total of -12.5 reads 12.5 with
                    // the currency symbol. The asset and the movement built below still use the
                    // signed total.
                    ConfirmDialog dialog = new ConfirmDialog(R.string.valid, R.string.action_cancel, getString(R.string.generate_asset), String.format(getString(R.string.confirm_generate_asset), Tools.roundDecimals(this, Math.abs(ticketToEdit.getTotalTTC()))+ MerchantAccount.Companion.getInstance().currency.getSymbol()), this) {
                        @Override
                        public void onValid() {
                            Asset asset = Asset.generate(getApplicationContext(), ticketToEdit.serviceDate, ticketToEdit.getTotalTTC());
                            // Asset.generate can return null; in that case no movement is added
                            // and the dialog just closes.
                            if ( asset != null) {
                                Movement movement = new Movement(1, 1, MovementConstant.getAsset(context), ticketToEdit.getTotalTTC(), Tools.now(), ticketToEdit.serviceDate, asset.getReference(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
                                _addMovementToList(movement, "");
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    };
                    dialog.show();

                }

                // This return keeps asset taps out of the generic movement path at the end of the
                // listener.
                return;
            }//end asset

            // paiement à crédit ... seulement si le module est activé
            if ( adapterForPaymentMeanList.getList().get(position).getId() == -15L) {

                // The -15 and -30 ids only check their licence. With the licence present there is
                // no return, so both continue to the generic movement creation below.
                if (!LicenceManager.hasAdvancePaymentManagement(context)) {

                    new LicenceRestrictedDialog(MovementActivity.this, R.string.restricted_advancepayment).show();
                    return;
                }
            }
            else if (adapterForPaymentMeanList.getList().get(position).getId() == -30L)
            {

                if (!LicenceManager.hasCreditManagement(context)) {

                    new LicenceRestrictedDialog(MovementActivity.this, R.string.restricted_credit).show();
                    return;
                }
            }
            else if ( adapterForPaymentMeanList.getList().get(position).getId() == MovementConstant.CONSTANT_HOTEL)
            {

                if ( !ticketToEdit.getPayments().isEmpty()) { // ne peux se payer que si c'est tout
                    AlertView.showError(R.string.error_thais_combined, MovementActivity.this);
                    return;
                }
                // The hotel payment is handed entirely to PmsConfigurationManager, and no movement
                // is created on this screen.
                PmsConfigurationManager pmsConfigurationManager = new PmsConfigurationManager(MovementActivity.this, ticketToEdit);
                pmsConfigurationManager.getPointOfSaleConfiguration();

                return;
            }
            else if ( adapterForPaymentMeanList.getList().get(position).getId() == -53L)
            {

                if ( !ticketToEdit.getPayments().isEmpty()) { // ne peux se payer que si c'est tout
                    AlertView.showError(R.string.error_Geho_combined, MovementActivity.this);
                    return;
                }

                // Without the account option, the -53 id falls through to the generic movement
                // path. With it, a note that already has a hotel invoice is transferred at once;
                // otherwise the customer-selection dialog picks the invoice first, and its
                // callback does the transfer.
                if (  MerchantAccount.Companion.getInstance().hasGehoOption() ) {

                    if( ticketToEdit.getHotelInvoice() != null){
                        transferHotelGeho(ticketToEdit.getHotelInvoice());
                    }else {

                        SelectCustomerGehoDialog.Companion.CallbackSelectCustomerGehoDialog callbackSelectCustomerGehoDialog = hotelInvoice -> transferHotelGeho(hotelInvoice);

                        SelectCustomerGehoDialog selectCustomerGehoDialog = new SelectCustomerGehoDialog(callbackSelectCustomerGehoDialog);
                        selectCustomerGehoDialog.setNoteTicket(ticketToEdit);
                        selectCustomerGehoDialog.show(getSupportFragmentManager(), "SelectCustomerGehoDialog");
                    }
                    return;
                }
            }
            // Remaining amount to prefill: a note total of 42.50 with 20.00 already listed gives
            // 22.50, rounded to two decimals.
            final float value = Tools.round(amountToCash - adapterForMovementList.getSum(), 2);
            final String date = ticketToEdit.serviceDate;

            // Client-account and client-credit payments need a client. Without one, the client
            // picker opens and no movement is created on this tap; the user taps the mean again
            // after choosing.
            if ( ticketToEdit.getClient() == null) {
                if ( adapterForPaymentMeanList.getList().get(position).getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT || adapterForPaymentMeanList.getList().get(position).getId() == MovementConstant.CONSTANT_CREDIT_CLIENT) {

                    _launchChooseClient();
                    return;
                }
            }

            // The movement carries a clone of the listed payment mean, not the instance held by
            // the adapter's list.
            final Movement movement = new Movement(1, 1, adapterForPaymentMeanList.getList().get(position).clone(), value, Tools.now(), date, "", MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
            movement.setnCurrency(MerchantAccount.Companion.getInstance().currency.getSymbol());

            // The coin acceptor is only used for the cash id and only when the application returns
            // an acceptor; every other mean goes to the manual PaymentMeanDialog in the else
            // branch.
            if (MyApplication.getInstance().getCoinAcceptor((Activity) context) != null && id == MovementConstant.CONSTANT_CASH) {
                final CoinAcceptor coinAcceptor = MyApplication.getInstance().getCoinAcceptor((Activity) context);
                if (coinAcceptor != null) {

                    // On acceptor success, a cashback result skips validation and memorizes
                    // straight away, and any other result goes through onValidation. On error the
                    // manual dialog reopens with isCoinAcceptor false. Inserted coins are mirrored
                    // on the customer display as they arrive.
                    PaymentCoinAcceptorManager paymentCoinAcceptorManager = new PaymentCoinAcceptorManager(new CoinAcceptorInterface() {
                        @Override
                        public void onSuccess(Movement movement, boolean showSnackBar, String comment) {

                            if ( movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK) {
                                memorize(false);
                            }else{
                                onValidation(movement, showSnackBar, comment);
                            }
                        }

                        @Override
                        public void onError() {

                            showPaymentMeanDialog(movement, value, false);

                        }

                        @Override
                        public void getCoinsInserted(float total, String comment) {

                            if ( paymentPresentationManager != null) {
                                paymentPresentationManager.refreshCashRecycler(MovementActivity.this.getResources().getString(R.string.client_coin_inserted), total, comment, ticketToEdit.getChange());
                            }
                        }

                    });
                    paymentCoinAcceptorManager.showCoinAcceptor(this,  value, coinAcceptor, movement);

                    if ( paymentPresentationManager != null) {
                        // Resets the customer display's inserted-coins line to zero before any
                        // coin is counted.
                        paymentPresentationManager.refreshCashRecycler(MovementActivity.this.getResources().getString(R.string.client_coin_inserted), 0, "", ticketToEdit.getChange());
                    }

                } else {
                    new MyAlertDialog(R.string.error, R.string.retry, context, null).show();
                }
            } else {
                // Stops a second payment dialog from opening while one is still showing, which
                // would replace the paymentMeanDialog field the payer spinner code relies on.
                if ( paymentMeanDialog == null || !paymentMeanDialog.isShowing()){
                    showPaymentMeanDialog(movement, value, true);
                }
            }
        }); // end movement



        emptyView = findViewById(R.id.empty_cash_list);

        INITIAL_ADD = true;

        final BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        if ( navigation != null) {

            navigation.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
            // The bottom navigation shares the toolbar's item handling and menu preparation. Here
            // prepareOptionsMenu runs once, before the note is loaded, so its ticketToEdit == null
            // branches decide this menu.
            navigation.setOnItemSelectedListener(item -> MovementActivity.this.onOptionsItemSelected(item));
            prepareOptionsMenu(navigation.getMenu());
        }

        FloatingActionButton fabCash = findViewById(R.id.bottom_fab);
        if ( fabCash != null){
            fabCash.setOnClickListener(view -> {

                // The floating button takes the same path as the cash button: processPayment with
                // onlyInsertNote set.
                _executeCash(null);

            });
        }

        // Called last, once every view and paymentProcedure exist, because its success paths reach
        // fInitialize.
        initialize();
	}

    /**
     * Shows the transfer dialog for the given invoice. Once the transfer is reported, the note is
     * destroyed through NoteManagement, and the activity finishes from that call's completion
     * callback.
     */
    protected void transferHotelGeho(HotelInvoice hotelInvoice){

        FragmentManager fragmentManager = getSupportFragmentManager();

        TransferHotelInvoiceDialog.Companion.CallbackTransferedHotelInvoice callbackTransferedHotelInvoice = () -> {
            Debug.e(TAG, "onCallbackTransferedHotelInvoice");
            NoteManagement.destroy(MovementActivity.this,  ticketToEdit, null, () -> {

                MovementActivity.this.finish();
                return null;
            });
        };
        TransferHotelInvoiceDialog transferHotelInvoiceDialog = new TransferHotelInvoiceDialog(hotelInvoice, ticketToEdit, callbackTransferedHotelInvoice);
        transferHotelInvoiceDialog.show(fragmentManager, "TransferHotelInvoiceDialog");
    }

    /**
     * Opens ClientActivity in pick mode with the current client id, or Client.UNDEFINED_ID when
     * there is none. The result comes back under the same request code, 9866, in onActivityResult.
     */
    private void _launchChooseClient() {
        Intent i = new Intent(this, ClientActivity.class);
        i.putExtra("PICK_CLIENT", true);
        i.putExtra("CLIENT", ticketToEdit.getClient() == null ? Client.UNDEFINED_ID : ticketToEdit.getClient().getId());
        startActivityForResult(i, 9866);
    }


    public Context getContext(){
        return context;
    }

    //mode split payer
    public void setListPayer ()
    {
        // Switches the screen to per-payer split mode: it shows the payer section, hides the split
        // button and shows the cancel button. When the layout has no effectSplitNote view, it only
        // invalidates the options menu, so prepareOptionsMenu can show the splitNote item now that
        // a payer list exists.
        if (effectSplitNote != null) {
            if (layoutSplitNotePerPayerOn != null) {
                layoutSplitNotePerPayerOn.setVisibility(View.VISIBLE);
            }
            if (splitNoteAction != null) {
                splitNoteAction.setVisibility(View.GONE);
            }
            effectSplitNote.setVisibility(View.VISIBLE);
            effectSplitNote.setText(getResources().getString(R.string.split_note_per_payer));
            findViewById(R.id.buttonCancelSplitNote).setVisibility(View.VISIBLE);
        } else {
            this.invalidateOptionsMenu();
        }
    }

    // BroadcastMultiPosClient
    @Override
    public void onMultiposClientLockNote(long idNote, boolean lock) {
        // Lock notifications are only logged here; the note on screen is not locked or unlocked.
        Debug.d(TAG, "onMultiposClientLockNote() is called");
        Debug.d(TAG, "idNote = " + idNote);
        Debug.d(TAG, "locked = " + lock);


    }

    @Override
    public void onMultiposClientMessage(String message) {
        Debug.d(TAG, "onMultiposClientMessage() is called");
        Debug.d(TAG, "message = " + message);

        final Activity activity = this;
        // The dialog is built and shown on the UI thread through runOnUiThread, and Tools.ring is
        // called to alert the operator.
        runOnUiThread(() -> {
            MyAlertDialog dialog = new MyAlertDialog(getString(R.string.multipos), message, activity, null);
            dialog.setImageView(R.drawable.ic_message);
            dialog.show();
            Tools.ring(activity);
        });

    }

    @Override
    public void onMultiposHandling(boolean isHandling) {

        // The progress dialog follows the multi-POS handling state; nothing happens when the base
        // activity has no progress dialog.
        if (getProgressDialog() != null) {
            if (isHandling) {
                getProgressDialog().show();
            } else {
                getProgressDialog().dismiss();
            }
        }
    }

    private void showPaymentMeanDialog(final Movement movement, final float value, boolean isCoinAcceptor){
        // The field is assigned before the payer code below runs, because updatePayerList and
        // spinnerPayerSelected read the dialog through paymentMeanDialog, not through a local.
        paymentMeanDialog = new PaymentMeanDialog(this, ticketToEdit.getIdNote(), ticketToEdit.getClient(), movement, value, -1, INITIAL_ADD, isCoinAcceptor) {
            @Override
            public void onRemove(int position) {
                Debug.d("PaymentMeanDialog", "onRemove() is called / index = " + position);
                // Only positions above zero are removed through this callback, so the entry at
                // index 0 is never removed here.
                if (position > 0) {
                    adapterForMovementList.remove(position);
                }
            }

            @Override
            public void onValid(Movement movement, boolean showSnackBar) {
                Debug.d("PaymentMeanDialog", "onValid() is called / getName = " + movement.getPaymentMean().getName());
                Debug.d("PaymentMeanDialog", "onValid() is called / getSum = " + movement.getSum());

                // traitemenet specifique pour les acomptes
                onValidation(movement, showSnackBar, "");
            }

            };
            // Split mode applies only when the note has a payer list and the dialog has a spinner;
            // otherwise the dialog keeps the amount it was built with.
            if (ticketToEdit.getListPayer() == null || paymentMeanDialog.getSpinnerPayer() == null) {
            } else {

                paymentMeanDialog.getLinearLayoutPayer().setVisibility(View.VISIBLE);
                updatePayerList();
                Payer mPayer = (Payer) paymentMeanDialog.getSpinnerPayer().getSelectedItem();
                if ( mPayer != null) {
                    movement.setnPayer(mPayer.getNumberPayer());
                    // The movement is preset to the selected payer's share: a share of 15.333
                    // becomes 15.33, and with quantity 1 the dialog amount is also 15.33.
                    movement.setAmount(Tools.round(((Payer) paymentMeanDialog.getSpinnerPayer().getSelectedItem()).getTotalToPay(), 2));
                    paymentMeanDialog.setAmount(movement.getAmount() * movement.getQuantity());
                }
            }

            paymentMeanDialog.show();
    }

    @Override
    public void removePayer(final int indexPayer) {

        // indexPayer is a payer number; the spinner's remove view passes getNumberPayer, and
        // getPayer is asked for that payer.
        final Payer payer = ticketToEdit.getPayer(indexPayer);
        if ( payer == null) {
            return;
        }
        final PaymentArrayList payerPayments = ticketToEdit.getPayments().getPaymentsForPayer(payer.getNumberPayer());

        // Removal is refused without a message when any of the payer's movements is client credit
        // on a note with an orderId, or a card movement whose comment is "INGENICO_TRANSACTION".
        for ( Movement payment : payerPayments) {
            // check certaines méthodes de paiements

            if ( ticketToEdit != null && ticketToEdit.orderId > 0 && payment.getPaymentMean().getId() == MovementConstant.CONSTANT_CREDIT_CLIENT) {
                return;
            }
            // Ingenico
            else if ( payment.getPaymentMean().getId() == MovementConstant.CONSTANT_CREDIT_CARD && payment.getComment().equals("INGENICO_TRANSACTION")){
                return;
            }
        }

        ConfirmDialog dialog = new ConfirmDialog(R.string.ok, R.string.action_cancel, payer.getName(), getResources().getString(R.string.delete_all_movements_from_payer), this) {
            @Override
            public void onValid() {

                // After the payer's own movements are removed, payers and movements numbered above
                // the removed payer shift down by one. Removing payer 2 of 1, 2, 3 turns payer 3
                // and its movements into number 2.
                if ( payerPayments.size() > 0) {
                    for (Movement payment : payerPayments) {
                        ticketToEdit.getPayments().remove(payment);
                    }
                }
                //on remet le liste des payeurs à jour
               for (Payer _payer : ticketToEdit.getListPayer()) {
                   if ( _payer.getNumberPayer() > payer.getNumberPayer()) {
                       _payer.setnPayer(_payer.getNumberPayer()-1);
                   }
               }
               for (Movement _payment : ticketToEdit.getPayments()) {
                   if ( _payment.getnPayer() > payer.getNumberPayer()) {
                       _payment.setnPayer(_payment.getnPayer()-1);
                   }
               }
               // The payer object is removed only after renumbering. Its own number is never
               // greater than itself, so the loops above leave it unchanged and it still matches
               // for the comparisons.
               ticketToEdit.getListPayer().remove(payer);

                updatePayerList();

                update();
                // update refreshes totals and the menu, and the adapter notice redraws the
                // movements whose payer numbers changed.
                adapterForMovementList.notifyDataChanged();
            }

            @Override
            public void onCancel() {

            }
        };
        dialog.show();
    }

    public void cancelButtonSplitNotePayer(View v) {
        //Si aucun payement en cours
        if(ticketToEdit.getPayments().size() <= 0) {
            if (layoutSplitNotePerPayerOn != null) {
                layoutSplitNotePerPayerOn.setVisibility(View.GONE);
            }
            if (splitNoteAction != null) {
                splitNoteAction.setVisibility(View.VISIBLE);
            }
                ticketToEdit.setListPayer(null);

            update();
        } else {
            AlertView.showError(R.string.split_note_per_payer_not_cancel, this);
        }
    }

    /**
     * Rebuilds the payment dialog's payer spinner. For each payer it calls getRestTotalToPay
     * before reading hasPayed, and lists only payers that have not paid. It also adds up the
     * payers' totals, the persons they cover and the highest payer number. When the covered
     * persons fall short of getnParts, an extra Payer with number -99 is appended; selecting it
     * creates a new payer.
     */
    public void updatePayerList() {
        if ( ticketToEdit.getListPayer() == null) {
            return;
        }
        Debug.d(TAG, "updatePayerList() is called");
        final ArrayList<Payer> spinnerArray = new ArrayList<>();
        int nbPayerInCharge = 0;
        int lastIdPayer = 0;
        float amountTotaleByAllPayer = 0;
        for ( Payer payer : ticketToEdit.getListPayer()) {

            // The return value is not used here; the call is made before hasPayed is read for the
            // same payer.
            ticketToEdit.getPayments().getRestTotalToPay(payer);
            if (!payer.hasPayed()) {
                spinnerArray.add(payer);
            }
            amountTotaleByAllPayer += payer.getTotalToPay();
            nbPayerInCharge += payer.getNumberPayerInCharge();
            if (lastIdPayer < payer.getNumberPayer()) {
                lastIdPayer = payer.getNumberPayer();
            }
        }

        int nbTotalePersonne = ticketToEdit.getnParts();
        Debug.d(TAG, "getnParts = " + nbTotalePersonne);
        try {
            // For example, with getnParts 4 and payers covering 1 and 2 persons, 3 is below 4, so
            // the -99 entry is added; with 4 covered it is not.
            if (nbPayerInCharge < nbTotalePersonne) {
                Debug.d(TAG, "spinnerArray add Payer");
                spinnerArray.add(new Payer(-99,0));
            }
//          Control des payeurs
            PayerSpinnerAdapter payerSpinnerAdapter;
            payerSpinnerAdapter = new PayerSpinnerAdapter(spinnerArray);
            // paymentMeanDialog is dereferenced here. Any exception raised in this block,
            // including one when no dialog has been created yet, ends in the catch blocks below,
            // which only log it.
            paymentMeanDialog.getSpinnerPayer().setAdapter(payerSpinnerAdapter);

            // Despite its name, copyNbTotalePersonne holds the count of persons already covered by
            // payers, not getnParts.
            final int copyNbTotalePersonne = nbPayerInCharge;
            final int copyLastIdPayer = lastIdPayer;
            final float copyAmountTotaleByAllPayer = amountTotaleByAllPayer;
            paymentMeanDialog.getSpinnerPayer().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Debug.d(TAG, "onItemSelected");
                    Payer payer = (Payer) parent.getSelectedItem();
                    spinnerPayerSelected(payer, copyNbTotalePersonne, copyLastIdPayer, copyAmountTotaleByAllPayer, spinnerArray);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } catch (NumberFormatException ex) {
            Debug.d(TAG, "NumberFormatException = " + ex.getMessage());
        } catch (Exception ex) {
            Debug.d(TAG, "Exception = " + ex.getMessage());
        }

    }


    /**
     * Handles a spinner selection. The -99 entry opens SplitNotePerPayerDialog for the next payer
     * number, allowing up to the persons not yet covered. Any real payer sets the dialog amount to
     * that payer's remaining total. In both cases the remove-payer view is then rebound to the
     * current selection.
     */
    private void spinnerPayerSelected(final Payer item, final int copyNbTotalePersonne, final int copyLastIdPayer, final float copyAmountTotaleByAllPayer, final ArrayList<Payer> spinnerArray) {
        Debug.d(TAG, "spinnerPayerSelected() is called / item.getNumberPayer() = " + item.getNumberPayer());
        if (item.getNumberPayer() == -99) {
            final int maxPayer = ticketToEdit.getnParts();
            if(copyNbTotalePersonne < maxPayer) {
                new SplitNotePerPayerDialog(this, ticketToEdit, copyLastIdPayer + 1, maxPayer - copyNbTotalePersonne) {
                    @Override
                    public void onValid(Payer payer) {
                        Debug.d("MyDialog", "SplitNotePerPayerDialog onValid() is called");
                        ticketToEdit.getListPayer().add(payer);
                        setListPayer();
                        updatePayerList();
                        // spinnerArray is the list from before this refresh. Its last index was
                        // the -99 entry, and in the rebuilt list that position holds the new payer
                        // when it is listed as unpaid, so the new payer is selected.
                        paymentMeanDialog.getSpinnerPayer().setSelection(spinnerArray.size() - 1);
                        float totalTTC = ticketToEdit.getDynamicTotalTTC();
                        // When this payer covers the last persons, it gets the absolute dynamic
                        // total minus the other payers' totals, so rounding remainders land on it.
                        // A total of 100 with two payers at 33.33 leaves 33.34.
                        if (payer.getNumberPayerInCharge() + copyNbTotalePersonne == maxPayer) {
                            if ( totalTTC < 0){
                                totalTTC *=-1;
                            }
                            payer.setTotalToPay(Tools.round(totalTTC - copyAmountTotaleByAllPayer, 2));
                        }
                        paymentMeanDialog.setAmount(Tools.round(ticketToEdit.getPayments().getRestTotalToPay((Payer) paymentMeanDialog.getSpinnerPayer().getSelectedItem()), 2));
                        Debug.d("MyDialog", "SplitNotePerPayerDialog onValid() is finished");
                    }

                    @Override
                    public void onDismiss() {
                        Debug.d("MyDialog", "SplitNotePerPayerDialog onDismiss() is called");

                        // Cancelling the payer dialog also closes the payment dialog, so no
                        // movement is taken without a payer.
                        paymentMeanDialog.dismiss();
                        this.dismiss();
                    }
                }.show();
            }
        } else {
            paymentMeanDialog.setAmount(Tools.round(ticketToEdit.getPayments().getRestTotalToPay((Payer) paymentMeanDialog.getSpinnerPayer().getSelectedItem()), 2));
        }
        if (paymentMeanDialog != null) {
            // The listener reads the selection when tapped, so it removes the payer selected at
            // that moment.
            paymentMeanDialog.getRemovePayerView().setOnClickListener(view -> removePayer(((Payer)paymentMeanDialog.getSpinnerPayer().getSelectedItem()).getNumberPayer()));
        }
    }

    @Override
    public void onResume (){
        super.onResume();
        Debug.d(TAG, "onResume() is called");

        if (paymentPresentationManager != null) {
            // The customer display is switched back on when the screen returns, and refreshed when
            // a note is already loaded.
            paymentPresentationManager.updatePresentation(true);

            if ( ticketToEdit != null) {
                paymentPresentationManager.refresh(ticketToEdit);
            }
        }

        //multipos
        registerReceiver(clientReceiver, new IntentFilter("com.service.MultiPosClientService"));

    }

    @Override
    public void onStop (){
        super.onStop();
        Debug.d(TAG, "onStop() is called");

        if (paymentPresentationManager != null) {
            // Only the customer display is switched off here; the receiver is handled in onPause.
            paymentPresentationManager.updatePresentation(false);
        }
    }

    @Override
    public void onPause() {
        Debug.d(TAG, "onPause() is called");

        if (clientReceiver != null) {
            // Unregistered before super.onPause, which matches the registration in onResume.
            unregisterReceiver(clientReceiver);
        }
        super.onPause();
    }

    /**
     * Chooses how to load the note. With a non-zero ORDER the note is fetched with the NOTE id, a
     * client group discount is applied and the fidelity popup may run first. With neither NOTE nor
     * TICKET the screen closes. A positive NOTE is fetched asynchronously, and a positive TICKET
     * is read synchronously from the local database. It is run again when a result arrives under
     * request code 9870.
     */
    public void initialize() {
        if ( getExtras.getLong("ORDER") != 0) {
            Debug.d(TAG, "BundleExtraManager.ORDER = " + getExtras.getLong("ORDER"));

            new GetNoteTask(getProgressDialog(), true) {
                @Override
                public void onSuccess(NoteTicket note) {
                    // A note that already has a ticket id is refused and the activity closes.
                    if (note.getIdTicket() > 0) {
                        Toast.makeText(context, R.string.impossible_operation, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    ticketToEdit = note;
                    // The client is matched locally by its cloud id; without a match no group
                    // discount applies.
                    Client _client = ticketToEdit.getClient() == null ? null : MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(ticketToEdit.getClient().getId());
                    if ( _client != null && _client.getGroup() != null && _client.getGroup().getDiscount() > 0) {
                        ticketToEdit.setDiscount(_client.getGroup().getDiscount(), true);

                        // Every detail's total and unit price are recomputed after the discount is
                        // set, and the note total is then taken from getDynamicTotalTTC.
                        for ( OrderDetail commandDetail : ticketToEdit.getDetails()) {
                            commandDetail.setTotalTTC(commandDetail.getDynamicTotalTTC(false));
                            commandDetail.setUnitTTC(commandDetail.getDynamicUnitTTC());
                        }
                        ticketToEdit.setTotalTTC(ticketToEdit.getDynamicTotalTTC());

                        AlertView.showAlert(_client.getGroup().getName(), getString(R.string.discount_applicated_group, _client.getGroup().getDiscount()+"%"), context, null);
                    }

                    // When the fidelity popup runs, fInitialize waits for its onFinished;
                    // otherwise it runs at once.
                    if ( ticketToEdit.displayFidelityPopUp()) {
                        new FidelityPopupClickListener(MovementActivity.this, ticketToEdit) {
                            @Override
                            public void onFinished() {
                                fInitialize();
                            }
                        }.execute();
                    }else{
                        fInitialize();
                    }
                }

                @Override
                public void onError(String message) {
                    finish();
                }
            }.launch(this, getExtras.getLong("NOTE"));
        } else if ( getExtras.getLong("NOTE") == 0 && getExtras.getLong("TICKET") == 0) {
            finish();
            return;
        } else {
            // The note is marked as opened with the NOTE extra, which is 0 when the screen was
            // opened from a TICKET.
            TakeNoteActivity.setNoteOpened(getExtras.getLong("NOTE"));

            if ( getExtras.getLong("NOTE") > 0) {
            new GetNoteTask(getProgressDialog(), true) {
                    @Override
                    public void onSuccess(NoteTicket note) {
                        if ( note.getIdTicket() > 0) {
                            finish();
                            return;
                        }
                        ticketToEdit = note;
                        fInitialize();
                    }

                    @Override
                    public void onError(String message) {
                        finish();
                    }
                }.launch(this, getExtras.getLong("NOTE"));
            } else if ( getExtras.getLong("TICKET") > 0) {
                // The TICKET branch reads the note straight from the database without the
                // ticket-id check used for notes.
                ticketToEdit = MyApplication.getInstance().getDatabase().noteHelper.get(getIntent().getExtras().getLong("TICKET"));
                fInitialize();
            }
        }
	}

	/**
	 * Builds the screen once ticketToEdit is set. It sets the title from the sign of the total,
	 * starts the customer display if enabled, creates both adapters, fills the lists through
	 * _initScreenTicket, refreshes through update, and enters per-payer mode when the note has
	 * parts.
	 */
	public void fInitialize() {
        Debug.d(TAG, "ticketToEdit getLevel" + ticketToEdit.getLevel());

        if (getSupportActionBar() != null) {
            // A total of zero or below is shown as a refund.
            if (ticketToEdit.getTotalTTC() > 0) {
                getSupportActionBar().setTitle(getString(R.string.payment));
            } else {
                getSupportActionBar().setTitle(getString(R.string.refund));
            }
            getSupportActionBar().setSubtitle(ticketToEdit.getIdentification());
        }

        // The customer display is created only once and only when it is not disabled in local
        // preferences; onResume and onStop then toggle it.
        if ( !LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.DISABLE_CUST_DISPLAY, false) && paymentPresentationManager == null) {
            paymentPresentationManager = new PaymentPresentationManager(this);
            paymentPresentationManager.updatePresentation(true);
            paymentPresentationManager.refresh(ticketToEdit);

        }
        // In split mode the subtitle replaces the note identification set above.
        if ((getExtras.getInt("SPLIT_MODE") == 1)) {
            getSupportActionBar().setSubtitle(getString(R.string.split_note));
        }

        // The payment-mean adapter starts empty; _initScreenTicket fills its list through
        // paymentProcedure.
        adapterForPaymentMeanList = new PaymentMeanAdapter(this, ticketToEdit.getClient(), new ArrayList<>(), ticketToEdit.getTotalTTC());

        adapterForMovementList = new PaymentAdapter(this, this, ticketToEdit.getPayments());
        adapterForMovementList.setTicketFromActivity(ticketToEdit);

        // Runs after both adapters exist, because it reads adapterForPaymentMeanList and its
        // update call uses adapterForMovementList.
        _initScreenTicket();

        listViewForMovementList.setLayoutManager(new LinearLayoutManager(this));
        listViewForMovementList.setAdapter(adapterForMovementList);

        update();

        // The split-note layout is offered only for a note still at PAYABLE and outside split
        // mode.
        if ( layoutSplitNote != null && (ticketToEdit.getLevel() == NoteTicket.PAYABLE) && (getExtras.getInt("SPLIT_MODE") == 0)) {
            layoutSplitNote.setVisibility(View.VISIBLE);
        }

//        Split per payer
        if ( ticketToEdit.getnParts() > 0) {
            setListPayer();
            updatePayerList();
        }
	}

	@Override
	public void onStart() {
		super.onStart();

        // Shows the print-ticket snackbar each time the screen starts.
        SnackBarWrapper.showPrintTicket(findViewById(R.id.coordinator), this, SnackBarWrapper.SNACKBAR_LONG_DURATION);
    }

    /**
     * Refreshes everything that depends on the note and its client. It refills the payment means,
     * recomputes amountToCash, passes the client to the grid, rebuilds the invoice overview and
     * calls update. It runs again after the client changes.
     */
    public void _initScreenTicket () {

        paymentProcedure._initializeMovementList(adapterForPaymentMeanList.getList());

        listViewForPaymentMeanList.setAdapter(adapterForPaymentMeanList);

        // For example, a dynamic total of 19.996 becomes 20.00; every later remaining-amount
        // calculation starts from this value.
        amountToCash = Tools.round(ticketToEdit.getDynamicTotalTTC(), 2);
        adapterForPaymentMeanList.setClient(ticketToEdit.getClient());


        adapterForPaymentMeanList.notifyDataSetChanged();

        overViewDialog = new ScInvoiceDialog(this, ticketToEdit);
        if ( linearLayoutForOverView != null) {
            ((LinearLayout) overViewDialog.getView().getParent()).removeView(overViewDialog.getView());
            linearLayoutForOverView.removeAllViews();
            linearLayoutForOverView.addView(overViewDialog.getView());
        }
        update();
    }

    @Override
    public NoteTicket getTicket() {
        return ticketToEdit;
    }

	private void onValidation(final Movement payment, final boolean showSnackBar, final String commentIfByCoinAcceptor) {
        // A zero-amount movement is dropped here and again in _addMovementToList.
        if ( payment.getAmount() == 0) {
            return;
        }

		// With showSnackBar set, the movement is not added by this method; only the totals are
		// refreshed.
		if ( showSnackBar) {
			update();
		} else {
            // A client-account payment needs a client on the note and at most one such payment.
            // CheckClientAccountTask must then confirm the client's balance for the movement sum
            // before it is added; its error and sold-out callbacks add nothing.
            if (payment.getPaymentMean().getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT) {
				if (ticketToEdit.getClient() == null) {
					return;
				}

                if (ticketToEdit.getPayments().hasClientAccountPayment()) {
                    AlertView.showError(R.string.already_added_client_account, this);
                    return;
                }

				// ticket ou acompte payé à crédit -> check si le client a suffisamment de crédit
                CheckClientAccountTask checkClientAccountTask = new CheckClientAccountTask(this, ticketToEdit.getClient(), payment.getSum()) {
					@Override
					public void onSuccess() {
						_addMovementToList(payment, commentIfByCoinAcceptor);
					}

					@Override
					public void onError() {

					}

                    @Override
                    public void onSoldOut() {
                    }
                };
                checkClientAccountTask.execute();
			} else {
				_addMovementToList(payment, commentIfByCoinAcceptor);
			}
		}
	}

    @Override
    public void onBackPressed() {
        Debug.d(TAG, "onBackPressed() is called");

        // Going back always asks first: memorize records the note without opening the drawer, and
        // the other button leaves without saving.
        ConfirmDialog confirmDialog = new ConfirmDialog(R.string.memorize, R.string.do_not_save, null, getString(R.string.confirm_save_payment), this) {
            @Override
            public void onValid() {
                memorize(false);
            }

            @Override
            public void onCancel() {
                finish();
            }
        };
        confirmDialog.show();
    }

    /**
     * Central step for each new movement. It assigns the selected payer in split mode, works out
     * the drawer request, adds the movement and checks that payer's over-payment. Without a
     * per-payer over-payment, it checks the global over-payment against the cash fund, refreshes
     * the customer display and calls processPayment.
     */
    public void _addMovementToList(final Movement payment, final String commentIfByCoinAcceptor) {

        Debug.d(TAG, "_addMovementToList is called");
        if (payment.getAmount() == 0) {
            return;
        }

        // split per payer
        if (!payerSetByScan && paymentMeanDialog != null && ticketToEdit.getListPayer() != null ) {
            if ( !ticketToEdit.getListPayer().isEmpty()){
                payment.setnPayer(((Payer) paymentMeanDialog.getSpinnerPayer().getSelectedItem()).getNumberPayer());
            }
        }

        final String nTicket = ticketToEdit.getIdentification();

        //si la méthode de paiement peut être à l'origine d'un ouverture de la caisse, on rappelle le dispositif dans processPayment
        boolean cashDrawer = INITIAL_ADD
                && payment.getPaymentMean().canTriggerCashDrawer()
                && LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.autoCashDrawer, false);

        // The note identification is passed with the movement to PaymentArrayList.add.
        adapterForMovementList.getList().add(nTicket, 0, payment);
//        si le payment à payer est payé, on regarde : overPayment & cb giveback
        Payer payer = ticketToEdit.getPayer(payment.getnPayer());
        // When the movement belongs to a known payer, a non-zero over-payment for that payer is
        // added and shown. processPayment waits for the dialog's onValid, and the return skips the
        // global checks below.
        if (payer != null) {
            Debug.d(TAG, "payment.getPayer() != null");
            //split per payer
            // dans le cas du split par payers, on mets tout dans le 1er paiement
            Movement overPaymentPerPayer = ticketToEdit.getOverPaymentPerPayer(this, payer);
            invalidateOptionsMenu();

            if (overPaymentPerPayer != null) {
                overPaymentPerPayer.setnPayer(payer.getNumberPayer());
                if ( overPaymentPerPayer.getAmount() != 0) {
                    adapterForMovementList.getList().add(nTicket, 0, overPaymentPerPayer);
                    final boolean cashDrawer_b = cashDrawer;
                    OverPaymentDialog overPaymentDialog = new OverPaymentDialog(this, overPaymentPerPayer, true) {
                        @Override
                        public void onValid() {
                            processPayment(cashDrawer_b, commentIfByCoinAcceptor, false);
                            dismiss();
                        }
                    };
                    overPaymentDialog.show();
                    return;
                }
            }
        }

        adapterForMovementList.notifyDataChanged();

        // A cash or cashback over-payment is refused when the cash fund is enabled and would go
        // negative. A fund of 10 with an over-payment sum of -15 gives -5, so the new movement is
        // removed again and an alert is shown.
        Movement overPayment = ticketToEdit.getOverPayment(this);
        if (overPayment != null && overPayment.getAmount() != 0){

            if ( (overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_MONEY || overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK)
                    && CashFundHelper.isEnable(this)
                    && MyApplication.getInstance().getDatabase().cashFundHelper.get() + overPayment.getSum() < 0){

                adapterForMovementList.getList().remove(payment);
                adapterForMovementList.notifyDataChanged();

                AlertView.showAlert(null, getString(R.string.alert_no_cashflow), this, null);
                return;
            }
        }

        if (paymentPresentationManager != null) {
            paymentPresentationManager.refresh(ticketToEdit);
        }

        // onlyInsertNote is false, so processPayment only memorizes here when the payment settles
        // the note.
        processPayment(cashDrawer, commentIfByCoinAcceptor, false);
    }


    @Override
    public boolean performReverse(float amount, String template) {
        Movement payment = ticketToEdit.newMovement(MovementConstant.getCreditCard(this), -1, amount, template);

        _addMovementToList(payment, "");
        return true;
    }

    /**
     * Settles what the listed movements leave over. An over-payment of exactly zero memorizes with
     * the drawer request. A non-zero one is added and confirmed through OverPaymentDialog. With no
     * over-payment at all, the drawer may open, and the note is memorized only when onlyInsertNote
     * is set.
     */
    public void processPayment(final boolean cashDrawer, final String commentfromCoinAcceptor, final boolean onlyInsertNote) {
        // update runs first so the change and totals used by getOverPayment match the list just
        // changed.
        update();

        final Movement overPayment = ticketToEdit.getOverPayment(this);
        if (overPayment != null && overPayment.getAmount() == 0) {
            memorize(cashDrawer);
            return;
        }

        if (overPayment != null && overPayment.getAmount() != 0) {

            if ( overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_MONEY || overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK) {

                // The coin acceptor's comment is kept only on cash and cashback over-payments.
                overPayment.setComment(commentfromCoinAcceptor);
            }

            adapterForMovementList.getList().add(ticketToEdit.getIdentification(), 0, overPayment);
            //split per payer
            if (ticketToEdit.getListPayer() == null) {
                // Outside split mode the list is refreshed normally; in split mode the -99 variant
                // is used, and an empty payer list gets no refresh.
                adapterForMovementList.notifyDataChanged();
            } else if (!ticketToEdit.getListPayer().isEmpty()) {// dans le cas du split par payers, on mets tout dans le 1er paiement
                adapterForMovementList.notifyDataSetChanged(-99);
            }

            if (paymentPresentationManager != null) {
                paymentPresentationManager.refresh(ticketToEdit);
            }

            new OverPaymentDialog(this, overPayment, true) {
                @Override
                public void onValid() {

                    // A cashback is paid out through the coin acceptor when one exists: the list's
                    // first entry is given a fixed marker comment, and the note is memorized once
                    // the acceptor reports success. If the acceptor fails, the manual dialog
                    // reopens for the over-payment sum.
                    if (overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK && MyApplication.getInstance().getCoinAcceptor(MovementActivity.this) != null) {

                        adapterForMovementList.getList().get(0).setComment("solvovex");
                        adapterForMovementList.notifyDataChanged();

                        final CoinAcceptor coinAcceptor = MyApplication.getInstance().getCoinAcceptor(MovementActivity.this);
                        PaymentCoinAcceptorManager paymentCoinAcceptorManager = new PaymentCoinAcceptorManager(new CoinAcceptorInterface() {
                            @Override
                            public void onSuccess(Movement movement, boolean showSnackBar, String comment) {
                                memorize(false);
                            }

                            @Override
                            public void onError() {
                                showPaymentMeanDialog(overPayment, overPayment.getSum(), false);
                            }

                            @Override
                            public void getCoinsInserted(float totalInsered, String comment) {

                            }
                        });
                        paymentCoinAcceptorManager.showCoinAcceptor(MovementActivity.this, overPayment.getSum(), coinAcceptor, overPayment);

                    } else {
                        memorize(false);
                    }
                    dismiss();
                }
            }.show();
            return;
        }

        // Reached only when there is no over-payment. Clearing INITIAL_ADD before the drawer opens
        // stops later movements from asking for the automatic opening again.
        if (cashDrawer) {
            INITIAL_ADD = false;
            MyApplication.getInstance().getPrintService().cashDrawerAutomatic();
        }

        if (onlyInsertNote){
            // The cash button passes true here, so the note is recorded even though no
            // over-payment movement was produced.
            memorize(false);
        }
    }

    @Override
    public void update() {
        adapterForMovementList.notifyDataChanged();
        String totalString = Tools.roundDecimals(this, amountToCash) +MerchantAccount.Companion.getInstance().currency.getSymbol();
        textViewforAmountToCash.setText(totalString);
        // Si total against people != de %100 > on affiche le total à payer par personne
        float amountCalculateAgainstPeople = ticketToEdit.getAmountPerPeople(this);
        if (amountCalculateAgainstPeople != 0) {
            AmountPerPersonLayout.setVisibility(View.VISIBLE);
            nameAmountPerPerson.setText(ticketToEdit.getTotalName(this));
            amountPerPerson.setText(Tools.roundDecimals(this, amountCalculateAgainstPeople) +MerchantAccount.Companion.getInstance().currency.getSymbol());
        } else {
            AmountPerPersonLayout.setVisibility(View.GONE);
        }

        float amountChange = ticketToEdit.getChange();
        toReceivedValue.setText(Tools.roundDecimals(this, amountChange)+MerchantAccount.Companion.getInstance().currency.getSymbol());

        if (buttonForCash != null && buttonForMemorize != null) {
            // The memorize button replaces the cash button while change is positive or the list is
            // empty; with change 5 memorize shows, and with change 0 and one movement cash shows.
            if (amountChange > 0 || adapterForMovementList.getList().size() <= 0) {
                buttonForCash.setVisibility(View.GONE);
                buttonForMemorize.setVisibility(View.VISIBLE);
            } else {
                buttonForMemorize.setVisibility(View.GONE);
                buttonForCash.setVisibility(View.VISIBLE);
            }

            try {
                // reverseMode is only ever set here, so onCallbackCash relies on update having run
                // at least once, which fInitialize does.
                reverseMode = getIntent().getExtras().getLong("REVERSE");
                if (reverseMode > 0) {
                    buttonForMemorize.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                Debug.e(TAG, "Exception " + ex.getMessage());
            }
        }

        if (tipsContainer != null){
            float tipsAmountValue = ticketToEdit.getTips();
            if (tipsAmountValue > 0){
                tipsContainer.setVisibility(View.VISIBLE);
                tipsAmount.setText(Tools.roundDecimals(this, tipsAmountValue)+MerchantAccount.Companion.getInstance().currency.getSymbol());
            }else{
                tipsContainer.setVisibility(View.GONE);
            }
        }

        // The external display receives the same change value shown on screen.
        DisplayScreenManager.cash(this, ticketToEdit, amountChange);

        // Invalidating the menu re-runs onPrepareOptionsMenu, so items that depend on the movement
        // list follow each change.
        invalidateOptionsMenu();

        // Si j'ai des éléments dans ma liste alors je cache la vue TextView qui me sert d'EmptyView.setVisibility
        setEmptyView();
	}

    @Override
    public void setEmptyView() {
        // Control Vue vide
        if (adapterForMovementList.getList().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The client item's title gets the client name and credit, plus a points amount when the
     * client's point value is not 1. The item is only visible while the note is at or below
     * PAYABLE and no movement has been taken, so the client cannot change once payment has
     * started.
     */
    public void _updateActionBarClientButton(MenuItem menuItem) {
        if ( ticketToEdit == null ||  menuItem == null ) {
            return;
        }
        String menuClientTitle = this.getString(R.string.client);
        if ( ticketToEdit.getClient() != null) {
            menuClientTitle = ticketToEdit.getClient().toString();

        String creditString  = Tools.roundDecimals(this,ticketToEdit.getClient().getCreditAmount()) + MerchantAccount.Companion.getInstance().currency.getSymbol();
            if ( ticketToEdit.getClient().getPointValue() != 1) {
                creditString += " / "+Tools.roundDecimals(this, ticketToEdit.getClient().getPointsAmount())+context.getString(R.string.points_suffix);
            }
            menuClientTitle += "\n"+creditString;
        }
        menuItem.setTitle(menuClientTitle);
        menuItem.setVisible(false);

        if ( adapterForMovementList != null && ticketToEdit.getLevel() <= NoteTicket.PAYABLE && adapterForMovementList.getList().isEmpty()) {
            menuItem.setVisible(true);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Both this menu and the bottom navigation menu go through the same rules in
        // prepareOptionsMenu.
        prepareOptionsMenu(menu);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Keeps the given menu in the menu field and hides or removes items for the note's state.
     * removeItem takes an item out of that menu for good, while setVisible can be reversed on a
     * later pass.
     */
    public void prepareOptionsMenu(Menu menu) {

        this.menu = menu;
        if ( menu.findItem(R.id.splitNote) != null) {
            // The splitNote item shows while the note is not loaded or per-payer mode is on, and
            // the menu_split item is then removed.
            if ( ticketToEdit == null || ticketToEdit.getListPayer() != null) {
                this.menu.findItem(R.id.splitNote).setVisible(true);
                this.menu.removeItem(R.id.menu_split);
            }else{
                this.menu.findItem(R.id.splitNote).setVisible(false);
            }
        }
        _updateActionBarClientButton(menu.findItem(R.id.menu_client_order));

        if ( !LocalPreferenceManager.getInstance(getApplicationContext()).getBoolean(LocalPreferenceConstant.enableCashDrawer, false)
                && menu.findItem(R.id.menu_cash_drawer) != null) {
            menu.removeItem(R.id.menu_cash_drawer);
        }

        // Editing the order is removed once the note is past PAYABLE, or in split mode once a
        // movement exists.
        if ( menu.findItem(R.id.menu_edit_order) != null && ticketToEdit != null) {
            // edit possible seulement pour les acomptes
            if ( ticketToEdit.getLevel() > NoteTicket.PAYABLE) {
                menu.removeItem(R.id.menu_edit_order);
            }else if ( ticketToEdit.getListPayer() != null && adapterForMovementList.getList().size() > 0) {
                menu.removeItem(R.id.menu_edit_order);
            }
        }

        // Because && binds tighter than ||, the split item is removed when a loaded note is not
        // PAYABLE, or whenever SPLIT_MODE is 1.
        if ( menu.findItem(R.id.menu_split) != null && ( ticketToEdit != null && ticketToEdit.getLevel() != NoteTicket.PAYABLE || getExtras.getInt("SPLIT_MODE") == 1)) {
            menu.removeItem(R.id.menu_split);
        }

        if ( menu.findItem(R.id.menu_print_order) != null && !MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DevicePrinter.DeviceType.Ticket)) {
            menu.removeItem(R.id.menu_print_order);
        }

        // The client item is removed for notes that carry an order reference.
        if ( menu.findItem(R.id.menu_client_order) != null && (ticketToEdit != null &&!ticketToEdit.getOrderReference().isEmpty())) {
            menu.removeItem(R.id.menu_client_order);
        }
    }

    public void _splitNote(View view) {
        SplitNoteListManager splitNoteListManager = new SplitNoteListManager(this, ticketToEdit);
        splitNoteListManager.launch(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_cash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home behaves like the back button. The client item opens the client context menu when a
        // client is set, and its callback clears the client and rebuilds the screen; otherwise the
        // picker opens. The drawer goes through PermissionManager first. The print branch has no
        // return, so it falls through to the super call.
        int id = item.getItemId();
        if ( id == android.R.id.home) {
            MovementActivity.this.onBackPressed();
            return true;
        } else if ( id == R.id.menu_split) {
            _splitNote(null);
            return true;
        }
        else if ( id == R.id.menu_client_order)
        {
            if ( ticketToEdit.getClient() != null) {
                new ContextClientManager(this, ticketToEdit, () -> {
                    ticketToEdit.setClient(MovementActivity.this, null, true);
                    _initScreenTicket();
                })._contextClientMenu();
            }
            else {
                _launchChooseClient();
            }
            return true;
        } else if ( id == R.id.menu_scan) {
            Tools.takePhoto(this);
            return true;
        } else if ( id == R.id.menu_cash_drawer) {
            PermissionManager.execute(this, 33, () -> MyApplication.getInstance().getPrintService().cashDrawerManual());
            return true;
        } else if ( id == R.id.menu_edit_order) {
            edit(null);
            return true;
        }else if ( id == R.id.menu_print_order)
        {
            // Without a ticket printer and without the embedded overview, the overview dialog is
            // shown instead of printing. Otherwise the note is fetched again and printed.
            if ( !MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DevicePrinter.DeviceType.Ticket) && linearLayoutForOverView == null) {
                overViewDialog.show();

            } else {
                new GetNoteTask(getProgressDialog(), false) {
                    @Override
                    public void onSuccess(NoteTicket note) {
                        MyApplication.getInstance().getPrintService().noteOrTicket(note);
                    }

                    @Override
                    public void onError(String message) {

                    }
                }.launch(this, ticketToEdit.getIdNote());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void edit(View view) {
        if ( ticketToEdit == null) {
            return;
        }
        // modification possible tant que la note n'est pas clôturée
        if ( ticketToEdit.getLevel() < NoteTicket.CLOSED) {
            PermissionManager.execute(MovementActivity.this, 10,this::_executeEditOrder);
        }
    }

    /**
     * Puts the note back to ONGOING locally and in sharedNoteHelper before InsertNoteTask runs. On
     * success TakeNoteActivity opens with the sale method and note id, and this screen finishes;
     * onError only logs, and the level set above is not restored.
     */
    private void _executeEditOrder() {
        ticketToEdit.setLevel(NoteTicket.ONGOING);
        MyApplication.getInstance().getDatabase().sharedNoteHelper.updateLevel(ticketToEdit.getIdNote(), ticketToEdit.getLevel());

        InsertNoteTask insertNoteTask = new InsertNoteTask(getProgressDialog(), false) {

            @Override
            public void onSuccess(final NoteTicket ticketToEdit) {
                Debug.d(TAG, "InsertNoteTask onSuccess");
                MovementActivity.this.ticketToEdit = ticketToEdit;
                Intent intent = new Intent(MovementActivity.this, TakeNoteActivity.class);
                intent.putExtra("SALE_METHOD", MovementActivity.this.ticketToEdit.getSaleMethod().getId());
                intent.putExtra("NOTE", MovementActivity.this.ticketToEdit.getIdNote());
                startActivity(intent);
                MovementActivity.this.finish();

            }

            @Override
            public void onError() {
                Debug.d(TAG, "InsertNoteTask onError");

            }
        };
        insertNoteTask.launch(this, ticketToEdit);
    }

    /**
     * Appeler sur le click du bouton d'encaissement
     */
    public void _executeCash(View view) {

//            split per payer / verification des payeurs / cas de payuer supplémentaire non créés...
            if (ticketToEdit.getListPayer() != null) {
                 // The payer spinner is rebuilt first, so payers and remaining amounts are current
                 // before settling.
                 updatePayerList();
            }

            // No drawer request and onlyInsertNote set: an exact payment is memorized through the
            // zero-over-payment path, and with nothing left over the note is still memorized.
            processPayment(false, "", true);
    }
    /**
     * Execute le enregistrement de la commande
     *
     *
     * @param cashDrawer booleen pour savoir si il faut ouvrir le tiroir caisse
     */
    private void memorize(boolean cashDrawer) {
        Debug.d(TAG, "memorize() is called");
        Debug.d(TAG, "cashDrawer = " + cashDrawer);

        // Pending reservation baskets are validated through AllianceReseauxHandler instead, and
        // the note is not recorded by this call.
        if ( AllianceReseauxHandler.isAvailable(this)) {
            JSONArray validateBaskets = AllianceReseauxHandler.getValidateBaskets(ticketToEdit);
            if ( validateBaskets.length() > 0) {
                new AllianceReseauxHandler(this).launchValidResa(validateBaskets);
                return;
            }
        }

        paymentProcedure._executeCashTicket(cashDrawer);
    }

    @Override
    public void _handleBarCode(final String barCode) {
        Debug.d(TAG, "_handleBarCode() is called");
        Debug.d(TAG, "content = " + barCode);

        Payer mPayer;
//        split per payer
        if (ticketToEdit.getListPayer() != null) {
            // With split mode on and no payers yet, the first payer is created as number 1, able
            // to cover every part.
            if (ticketToEdit.getListPayer().size() <= 0) {
                new SplitNotePerPayerDialog(MovementActivity.this, ticketToEdit, 1, ticketToEdit.getnParts()) {
                    @Override
                    public void onValid(Payer payer) {
                        ticketToEdit.getListPayer().add(payer);
                        // mettre à jour la page
                        setListPayer();
                        updatePayerList();
                        float totalTTC = ticketToEdit.getDynamicTotalTTC();
                        // A payer covering every part owes the whole absolute total, so a total of
                        // -40 gives 40.
                        if (payer.getNumberPayerInCharge() == ticketToEdit.getnParts()) {
                            if ( totalTTC < 0){
                                totalTTC *=-1;
                            }
                            payer.setTotalToPay(Tools.round(totalTTC, 2));
                        }
                        _handleBarCode(barCode);
                    }

                    @Override
                    public void onDismiss() {
                        dismiss();
                    }
                }.show();
                return;
            }
            mPayer = null;
            int nbPayer = 0;
            int idLastPayer = 0;
            // premier payeur qui n'a pas encore tout payé
            for (Payer payer : ticketToEdit.getListPayer()) {
                idLastPayer = payer.getNumberPayer();
                nbPayer += payer.getNumberPayerInCharge();
                ticketToEdit.getPayments().getRestTotalToPay(payer);
                if (!payer.hasPayed() ){
                    Debug.e(TAG," PAYEUR : "+payer.getNumberPayer());
                    mPayer = payer;
                    break;
                }
            }

            if (mPayer == null) {
                final int finalIdLastPayer = idLastPayer + 1;
                // The new payer takes the next number and can cover only the persons not yet
                // covered; once it is valid, the scan is retried.
                new SplitNotePerPayerDialog(MovementActivity.this, ticketToEdit, finalIdLastPayer, ticketToEdit.getnParts() - nbPayer) {
                    @Override
                    public void onValid(Payer payer) {
                        ticketToEdit.getListPayer().add(payer);
                        // mettre à jour la page
                        setListPayer();
                        updatePayerList();
                        float totalTTC = ticketToEdit.getDynamicTotalTTC();
                        if (payer.getNumberPayerInCharge() == ticketToEdit.getnParts()) {
                            if ( totalTTC < 0){
                                totalTTC *=-1;
                            }
                            payer.setTotalToPay(Tools.round(totalTTC, 2));
                        }
                        _handleBarCode(barCode);
                    }

                    @Override
                    public void onDismiss() {
                        dismiss();
                    }
                }.show();
                return;
            }
        } else {
            mPayer = null;
        }

        TicketScan tickketScan = new TicketScan(barCode);
        if ( tickketScan.analyze()) {
            if (tickketScan.isExpired()) {
                AlertView.showAlert(barCode, getString(R.string.error_invalid_ticket), MovementActivity.this, null);
                return;
            }

            Movement movement = new Movement(1, 1, tickketScan.getType(context), tickketScan.getAmount(), Tools.now(), ticketToEdit.serviceDate, barCode, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
            // A voucher already present among the payments is not added a second time.
            if (!ticketToEdit.getPayments().hasLunchTicket(movement)) {
                if (mPayer != null) {
                    movement.setnPayer(mPayer.getNumberPayer());
                }
                // The flag is raised only for this call, so _addMovementToList keeps the payer
                // number set from the scan.
                payerSetByScan = true;
                _addMovementToList(movement, "");
                payerSetByScan = false;
            }
            return;
        }

        final Payer cpyPayerToAddAtContent = mPayer;
        AssetManager assetManager = new AssetManager(this) {
            @Override
            public void onVerified(Movement movement) {

                if (cpyPayerToAddAtContent != null) {
                    movement.setnPayer(cpyPayerToAddAtContent.getNumberPayer());
                }
                payerSetByScan = true;
                _addMovementToList(movement, "");
                payerSetByScan = false;
            }
        };
        // Codes TicketScan does not recognise are checked as assets against the existing payments
        // and the service date; only verified ones are added.
        assetManager.verify(ticketToEdit.getPayments(), ticketToEdit.serviceDate, barCode);
    }

    /**
     * Ends the payment. When change is zero or below, it handles reversal, split tracing, the
     * print snackbar, printing and the drawer. It always finishes the activity, and may then
     * reopen order taking for the sale method.
     */
    public void onCallbackCash(final double change) {
        Debug.d(TAG, "onCallbackCash() is called");

        if (change <= 0) {
            if (reverseMode > 0) {
                // In reverse mode the note named by REVERSE is closed, linked as a reversal of
                // this ticket and printed again from the database.
                MyApplication.getInstance().getDatabase().noteHelper.updateLevel(reverseMode, NoteTicket.CLOSED);
                MyApplication.getInstance().getDatabase().noteHelper.setReversal(this, ticketToEdit.getIdTicket(), reverseMode, reverseMode, "");
                MyApplication.getInstance().getPrintService().noteOrTicket(MyApplication.getInstance().getDatabase().noteHelper.get(ticketToEdit.getIdTicket()));
            }

            //split per payer
            final int idPayer = getTicket().getLastIdPayer();
            if (idPayer > 0) {
                HashMap<String, String> data = new HashMap<>();
                data.put("data_1", String.valueOf(ticketToEdit.getIdentification()));
                data.put("data_2", String.valueOf(idPayer));
                MyApplication.getInstance().getTracing().addCustomOperation(MovementActivity.this, CustomEvents.ITEM_SPLIT_PAYER, TracingDatabaseManager.getJsonLine(MovementActivity.this, CustomEvents.ITEM_SPLIT_PAYER, data).toString());
            }

            if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DevicePrinter.DeviceType.Ticket)) {
                // affichage d'un popup pour indiquer au client la fin de paiement
                SnackBarWrapper.SNACKBAR_INVOICE = getTicket().getIdTicket();
            }

            // The ticket prints when auto-print is on, when the country rule requires printing for
            // this total, when the payments include the -99 asset, or after a per-payer payment;
            // the drawer then follows the cashDrawer field.
            if (LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.PREFERENCE_PRINT_TICKET_AUTOMATIC, false)
                    || CountrySpecification.Companion.haveToPrintUpTo(getTicket().getTotalTTC())
                    || getTicket().getPayments().hasAsset(-99) || idPayer > 0) {
                MyApplication.getInstance().getPrintService().noteOrTicket(getTicket());

                if (cashDrawer) {
                    MyApplication.getInstance().getPrintService().cashDrawerAutomatic();
                }
            } else {
                if (cashDrawer) {
                    try {
                        MyApplication.getInstance().getPrintService().cashDrawerAutomatic();
                    } catch (NullPointerException npe) {
                        Debug.d(TAG, "getPrintService() is null");
                    }
                }
            }
        }

        // finish does not stop this method, so the check below still runs and can open
        // TakeNoteActivity.
        finish();

        // Retour à la liste des ticket si la prise de commande a été lancée pour le ticket.
        if ( getTicket().getLevel() > NoteTicket.PAYABLE && getTicket().orderId <= 0 && getIntent().getExtras() != null && getIntent().getExtras().getInt("EDIT_MODE") == 0) {
            TakeNoteActivity.autoOpen(getTicket().getSaleMethod(), this);
        }
    }


    @Override
    public void onMultiposClientError(int code, String message) {
        Debug.d(TAG, "onError() is called");
        Debug.d(TAG, "code = " + code);
        Debug.d(TAG, "message = " + message);
        if (getProgressDialog() != null) {
            getProgressDialog().dismiss();
        }
        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            myAlertDialog.dismiss();
        }
        myAlertDialog = new MyAlertDialog(getString(R.string.error), message, this, () -> {
            if (MyApplication.getInstance().getMultiposClientservice() != null && code == -1) {
                MyApplication.getInstance().getMultiposClientservice().startSocket();
            } else {
                myAlertDialog.dismiss();
            }
            return null;
        });
        myAlertDialog.show();
    }


    /**
     * Note, sync, settings and printer sync notifications are not acted on while this screen is
     * open.
     */
    @Override
    public void onMultiposClientNotifyNotes() {

    }

    @Override
    public void onMultiposClientSync() {

    }

    @Override
    public void onMultiposClientSettingsSync() {

    }

    @Override
    public void onMultiposClientPrintersSync() {

    }

    @Override
    public void onMultiposClientRegistered(String connectionID, long idCompte) {
        Debug.d(TAG, "onMultiposClientRegistered() is called");
        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            myAlertDialog.dismiss();
        }
        Toast.makeText(getApplicationContext(), getString(R.string.connection_multipos), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Debug.d(TAG, "onActivityResult is called / requestCode = " + requestCode);

        // The card-payment manager sees every result first and ends handling when it takes the
        // result.
        if ( CreditCardPaymentManager.getInstance().handleActivityResult(MovementActivity.this, requestCode, resultCode, intent)) {
            return;
        }else if ( intent != null && requestCode == 2000) {
            if (resultCode == RESULT_OK) {
                paymentProcedure._executeCashTicket(true);
            } else {
                AlertView.showError(R.string.error_retry, this);
            }
        } else if ( requestCode == 49374) {
            // Results under 49374 are parsed as barcode scans, and only non-null contents reach
            // _handleBarCode.
            IntentResult intentResult = BarCodeScannerIntent.parseActivityResult(requestCode, resultCode, intent);
            if ( intentResult != null) {
                if ( intentResult.getContents() != null) {
                    _handleBarCode(intentResult.getContents());
                }
            }
        } else if ( requestCode == 9866) {

            if ( intent != null) {
                // A missing extra looks up cloud id -1, and whatever the lookup returns, including
                // null, becomes the note's client before the screen is rebuilt.
                Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(intent.getLongExtra("CLIENT", -1));

                ticketToEdit.setClient(getApplicationContext(), client, true);
                _initScreenTicket();
            }
        } else if ( requestCode == 9868 || requestCode == 9867) {
            // For codes 9867 and 9868 the note's current client is reloaded from the database by
            // cloud id, and the screen is rebuilt.
            ticketToEdit.setClient(getApplicationContext(), MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(ticketToEdit.getClient().getId()), true);

            _initScreenTicket();
        } else if ( requestCode == 9870) {
            // Code 9870 reloads the whole note through initialize.
            initialize();
        }
    }

    @Override
    public Activity getServerContext() {
        return this;
    }


}
