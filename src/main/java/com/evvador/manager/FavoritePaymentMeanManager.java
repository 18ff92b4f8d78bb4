/*
 * Shows a scrolling strip of one-tap payment buttons for the current note, and settles the note's
 * whole outstanding balance with the mean the user taps. The constructor loads the stored favorite
 * means and puts the built-in means in front of them. init then builds one button per mean in the
 * same order, so paymentsMeans and paymentsMeanViews share indices. A tap runs a stock check and
 * an optional fidelity popup, then calls cash. cash routes to one of several flows: an amount
 * dialog, a hotel or client-account flow, the coin acceptor, the card payment manager, or a direct
 * movement. Completed flows end in finish, which closes and saves the note, while the isCashing
 * flag drops taps that arrive while a flow is running.
 */
package com.evvador.manager;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.evvador.R;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.asynctask.CheckClientAccountTask;
import com.evvador.asynctask.CheckStockTask;
import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.database.CashFundHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.country.Country;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.datas.payment.PaymentMeanIcon;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.OverPaymentDialog;
import com.evvador.dialogs.PaymentMeanDialog;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.FidelityPopupClickListener;
import com.evvador.utility.ItemFilledButton;
import com.evvador.utility.MyApplication;
import com.velrelin.CreditCardPaymentManager;
import com.velrelin.PaymentParams;
import com.velrelin.PaymentResult;
import com.velrelin.RunnableArg;
import com.solvovex.CoinAcceptor;
import com.solvovex.payment.CoinAcceptorInterface;
import com.solvovex.payment.PaymentCoinAcceptorManager;
import com.solvovex.utility.CoinAcceptorTypeConstant;
import com.galvivan.PmsConfigurationManager;
import com.galvivan.geho.data.HotelInvoice;
import com.galvivan.geho.dialog.SelectCustomerGehoDialog;

import java.util.ArrayList;
import java.util.List;

/*
 * Gère l'encaissement rapide d'une note, avec une
 * liste de modes de paiement accessible par un scroll
 */
public class FavoritePaymentMeanManager {

    public static final String TAG = "FavoritePaymentMeanManager";

    /**
     * Means in button order, with built-in ones first and stored ones after; index i here matches
     * index i in paymentsMeanViews.
     */
    private final List<PaymentMean> paymentsMeans;
    /**
     * Rebuilt on every init and null until init first runs, so notifyDataChanged must not be
     * called before init.
     */
    private List<ItemFilledButton> paymentsMeanViews;
    private final TakeNoteActivity activity;
    /**
     * Note being cashed; init sets it and every callback below reads it.
     */
    private NoteTicket myNote;

    // somme restant à encaisser
    private float toCash;
    /**
     * Set when cash starts a flow and cleared when that flow is cancelled, fails or hands off;
     * init also clears it, but finish does not.
     */
    private boolean isCashing;
    /**
     * Recomputed by finish(true) from the last payment's mean and the autoCashDrawer preference;
     * both over-payment dialogs clear it before closing the note.
     */
    public boolean cashDrawer = false;

    /**
     * Normally true, which lets cash send cash payments to the coin acceptor; a coin acceptor
     * error briefly sets it false, so its retry goes through the dialog or card path instead.
     */
    private boolean isCoinAcceptorCalledCashMethod = true;

    public boolean isCashing() {
        return isCashing;
    }

    /**
     * Built-in means are inserted at index 0, so they come before the stored favorites and keep
     * their own relative order.
     */
    public FavoritePaymentMeanManager(TakeNoteActivity activity) {
        this.activity = activity;
        paymentsMeans = MyApplication.getInstance().getDatabase().paymentMeanHelper.get(true);
        // ajout des moyens de paiement par défaut
        paymentsMeans.addAll(0, MovementConstant.getStatic(activity.getContext(), true, true, true, true));
    }

    /**
     * Refreshes button labels after the total or the hotel invoice changes, using the shared
     * indices of the two lists. For a mean whose conversion is not 1, the label becomes the name
     * plus the total in that unit: a total of 30 with a conversion of 1.5 shows the name followed
     * by 30 / 1.5 = 20.
     */
    public void notifyDataChanged() {
        for (int i = 0; i < paymentsMeans.size(); i++)
        {
            if (paymentsMeans.get(i).getConversion() != 1)
                paymentsMeanViews.get(i).getBtnView().setText(String.format("%s / %s", paymentsMeans.get(i).getName(), Tools.round(myNote.getDynamicTotalTTC() / paymentsMeans.get(i).getConversion(), 2)));
            else {
                // With the hotel option on and a hotel invoice set on the note, the button for id
                // -53 shows that invoice's customer name instead.
                if (MerchantAccount.Companion.getInstance().hasGehoOption() && myNote.getHotelInvoice() != null && paymentsMeans.get(i).getId() == -53) {
                    paymentsMeanViews.get(i).getBtnView().setText(String.format("%s", myNote.getHotelInvoice().getCustomerName()));
                }
            }
        }
    }

    /**
     * Picks each button's colour and icon. Cash gets dark red when the coin acceptor is activated
     * but missing, flagged offline in preferences, or not online. Credit card gets dark red under
     * the concert protocol when the payment terminal preference is off. The two hotel means get
     * their own colours and no icon, and all other means use the default favorite colour.
     */
    private ItemFilledButton getLayoutForButton(@NonNull PaymentMean paymentMean) {
        ItemFilledButton distinctLayout;
        if (paymentMean.getId() == MovementConstant.CONSTANT_CASH
                && MyApplication.getInstance().isCoinAcceptorActivated(activity)
                && (MyApplication.getInstance().getCoinAcceptor(activity) == null
                || !LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false)
                || !MyApplication.getInstance().getCoinAcceptor(activity).coinAcceptorIsOnline()
        )
        ) {
            distinctLayout = new ItemFilledButton(activity, paymentMean.getName(), PaymentMeanIcon.INSTANCE.getIconForName(paymentMean), activity.getResources().getColor(R.color.dark_red), null);
        } else if (paymentMean.getId() == MovementConstant.CONSTANT_CREDIT_CARD && MyApplication.getInstance().isProtocolConcertActivated() && !LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.activatePaymentTerminal, false)) {
            distinctLayout = new ItemFilledButton(activity, paymentMean.getName(), PaymentMeanIcon.INSTANCE.getIconForName(paymentMean), activity.getResources().getColor(R.color.dark_red), null);
        } else if (paymentMean.getId() == MovementConstant.CONSTANT_HOTEL) {
            distinctLayout = new ItemFilledButton(activity, paymentMean.getName(), 0, activity.getResources().getColor(R.color.thais), null);
        } else if (paymentMean.getId() == MovementConstant.CONSTANT_HOTEL_GEHO) {
            distinctLayout = new ItemFilledButton(activity, paymentMean.getName(), 0, activity.getResources().getColor(R.color.geho), null);
        } else {
            distinctLayout = new ItemFilledButton(activity, paymentMean.getName(), PaymentMeanIcon.INSTANCE.getIconForName(paymentMean), activity.getResources().getColor(R.color.custom_favorite_payment_mean_button_background_color), null);
        }
        // Sets the label after construction; notifyDataChanged may replace it later.
        distinctLayout.getBtnView().setText(paymentMean.getName());
        return distinctLayout;
    }

    /**
     * Must run before any tap or notifyDataChanged. It binds the note, clears isCashing and starts
     * a new button list. When the activity has no layout_pm view it returns before creating any
     * button, which leaves paymentsMeanViews empty.
     */
    public void init(NoteTicket note) {
        this.myNote = note;
        isCashing = false;
        paymentsMeanViews = new ArrayList<>();
        LinearLayout layout = activity.getContext().findViewById(R.id.layout_pm);
        if(layout == null)
            return;
        layout.setVisibility(View.VISIBLE);

        View v = View.inflate(activity.getContext(), R.layout.horizontal_scrollview, null);
        LinearLayout scrollViewLayout = v.findViewById(R.id.scrollViewLayout);

        // Buttons are appended in paymentsMeans order, which keeps the two lists index-aligned.
        for (int i = 0; i < paymentsMeans.size(); i++) {
            PaymentMean paymentMean = paymentsMeans.get(i);
            ItemFilledButton nLayout = getLayoutForButton(paymentMean);

            paymentsMeanViews.add(nLayout);
            scrollViewLayout.addView(nLayout.getRootView());
            nLayout.getBtnView().setOnClickListener(null);
            // Each tap first checks stock. Only on success does it show the fidelity popup, when
            // the note asks for one, and then call cash with isFromFastCash true. paymentMean is
            // captured per iteration, so each button cashes its own mean.
            nLayout.getBtnView().setOnClickListener(vv -> new CheckStockTask(activity, myNote) {
                @Override
                public void onSuccess() {
                    if (myNote.displayFidelityPopUp()) {
                        new FidelityPopupClickListener(activity, myNote) {
                            @Override
                            public void onFinished() {
                                // The detail list is refreshed once the fidelity popup finishes
                                // and before cashing starts.
                                activity.getNoteDetailAdapter().notifyDataChanged();
                                cash(paymentMean, true);
                            }
                        }.execute();
                    } else {
                        cash(paymentMean, true);
                    }
                }
            }.execute());
        }

        // On 720p landscape the strip becomes the action bar's custom view; otherwise it replaces
        // the content of layout_pm.
        if (OrientationManager.isLandscape720p(activity)) {
            activity.getContext().getSupportActionBar().setCustomView(v);
            activity.getContext().getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        } else {
            layout.removeAllViews();
            layout.addView(v);
        }
    }

    /*
     * encaisser après un appui sur un paiement rapide
     */
    public void cash(final PaymentMean payment, boolean isFromFastCash) {
        // These early exits come before isCashing is set: an invalid activity state, the client
        // credit mean, and an empty note. For an empty note the drawer can still open manually
        // when the mean allows it and the cash drawer is enabled.
        if (!activity.checkValidity())
            return;

        if (payment.getId() == MovementConstant.CONSTANT_CREDIT_CLIENT)
            return;

        if (myNote.getDetails().isEmpty()) {
            Toast.makeText(activity.getApplicationContext(), R.string.empty_order, Toast.LENGTH_LONG).show();

            if (payment.canTriggerCashDrawer() && LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.enableCashDrawer, false))
                PermissionManager.execute(activity, 33, () -> MyApplication.getInstance().getPrintService().cashDrawerManual());

            return;
        }
        // Drops a tap while another flow holds the guard.
        if(isCashing)
            return;
        isCashing = true;
        Debug.d(TAG, "cash() is called");

        Debug.d(TAG, payment.getName());

        // l'utilisateur peut avoir entré un montant à encaisser manuellement puis ensuite cliquer sur un mode de paiement rapide
        if(myNote.getPayments().getTotal() != 0) {
            // Any payment already recorded sends the user to the full cash screen instead of fast
            // cash; isCashing stays set on this path.
            activity.cash(null);
            return;
        }

        // Existing payments total 0 here, so this equals the dynamic total. It can be negative,
        // and the coin acceptor branch below treats that case separately.
        toCash = myNote.getDynamicTotalTTC() - myNote.getPayments().getTotal();
        // Read once, so a coin acceptor retry that cleared the flag takes the manual route for
        // this whole call.
        boolean isAutoCash = isCoinAcceptorCalledCashMethod;
        boolean isCashBackPayment = false;

        // True when the change-on-fast-cash preference is on and the mean is not client account,
        // either hotel mean, asset or SumUp. Such means then go through the amount dialog, where
        // over-payment and change are handled.
        boolean isPaymentMeanExcludeCashBackWhenFastCash = LocalPreferenceManager
                .getInstance(activity)
                .getBoolean(LocalPreferenceConstant.CHANGE_ON_FAST_CASH, false)
                && payment.getId() != MovementConstant.CONSTANT_CLIENT_ACCOUNT && payment.getId() != MovementConstant.CONSTANT_HOTEL
                && payment.getId() != MovementConstant.CONSTANT_HOTEL_GEHO
                && payment.getId() != MovementConstant.CONSTANT_ASSET
                && payment.getId() != MovementConstant.CONSTANT_SUMUP;

        // rendu monnaie possible sur un paiement par carte hors France si activé
        if (!Country.Companion.isFranceAndDomTom()
                && LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.PREFERENCE_ENABLE_CASHBACK, false)
                && PaymentMean.isCardPayment(payment.getId())
        )
            isCashBackPayment = true;


        else if (toCash == 0) { // si le montant est à 0, on clôture directement
            // A zero balance closes the note with no movement added. This check is skipped for a
            // cashback card payment, which always gets the dialog.
            finish(true);
            return;
        }

        // sinon permet de demander à l'utilisateur s'il y a eu un échange monétaire
        if (isCashBackPayment || isPaymentMeanExcludeCashBackWhenFastCash) {
            // Cash with a coin acceptor attached skips the dialog even here, unless a coin
            // acceptor error has turned automatic cash off.
            if (isAutoCash && payment.getId() == MovementConstant.CONSTANT_CASH && MyApplication.getInstance().getCoinAcceptor(activity) != null) {
                payedWithCoinAcceptor(activity, payment, toCash);
            } else {
                // The dialog starts from a movement for the full balance. onValid also handles a
                // confirmed movement that is larger than the balance (over-payment) or smaller
                // (partial payment).
                PaymentMeanDialog paymentMeanDialog = new PaymentMeanDialog(activity.getContext(), myNote.getIdNote(),
                        myNote.getClient(), new Movement(1, 1, payment, toCash,
                        Tools.now(), myNote.getService().getDate(), "",
                        MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null), toCash, -1, true) {
                    @Override
                    public void onRemove(int index) {
                        // Removing the movement frees the manager for another tap.
                        isCashing = false;
                    }

                    @Override
                    public void onValid(final Movement movement, boolean isFast) {
                        dismiss();
                        // The confirmed movement is stored first so that getOverPayment takes it
                        // into account.
                        myNote.getPayments().add(myNote.getIdentification(), 0, movement);

                        // s'il y a trop perçu proposer de l'ajouter
                        Movement overPaymentMovement = myNote.getOverPayment(context);

                        // A null result sends the user to the full cash screen below, as a partial
                        // payment; a zero sum means the payment was exact.
                        if (overPaymentMovement != null) {
                            if (overPaymentMovement.getSum() != 0) {
                                // vérifie que le fond de caisse permet de rendre le trop perçu
                                if (overPaymentMovement.getPaymentMean().getId() == MovementConstant.CONSTANT_MONEY
                                        || overPaymentMovement.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK) {
                                    // When the cash fund is tracked, the fund plus the
                                    // over-payment sum must not go below zero; for example 20 +
                                    // (-25) = -5. In that case the confirmed movement is removed
                                    // and an alert is shown.
                                    if (CashFundHelper.isEnable(activity)) {
                                        //floatNumberFund correspond au montant total de la caisse plus le movement correction
                                        double floatNumberFund = MyApplication.getInstance().getDatabase().cashFundHelper.get() + overPaymentMovement.getSum();

                                        if (floatNumberFund < 0) {
                                            // on supprime le movement du modal de paiement, car on ne peut pas la rendre
                                            myNote.getPayments().remove(movement);

                                            dismiss();
                                            AlertView.showAlert(null, activity.getString(R.string.alert_no_cashflow), activity, null);
                                            isCashing = false;
                                            return;
                                        }
                                    }
                                }

                                // The over-payment movement is stored before its dialog opens, so
                                // it stays on the note whichever way the dialog ends.
                                myNote.getPayments().add(myNote.getIdentification(), 0, overPaymentMovement);
                                new OverPaymentDialog(activity.getContext(), overPaymentMovement, true) {
                                    @Override
                                    public void onValid() {
                                        cashDrawer = false;
                                        dismiss();
                                        // Cashback with an activated coin acceptor is paid out by
                                        // the machine, whose callbacks close the note. Otherwise
                                        // the note closes with finish(false), which keeps the
                                        // cleared drawer flag.
                                        if (overPaymentMovement.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK) {
                                            toCash = overPaymentMovement.getSum();
                                            if (MyApplication.getInstance().isCoinAcceptorActivated(activity)) {
                                                payedWithCoinAcceptor(activity, overPaymentMovement.getPaymentMean(), overPaymentMovement.getSum());
                                                return;
                                            }
                                        }
                                        finish(false);
                                    }
                                }.show();
                            } else {
                                // Exact payment: close the note and let finish decide on the
                                // drawer.
                                finish(true);
                            }
                        } else { // partial pay
                            activity.cash(null);
                        }
                    }
                };
                paymentMeanDialog.show();
            }
        }

        // sinon met le solde dû dans le moyen de paiement voulu
        else {

                /*
                    PMS / GEHO
                 */

            if (payment.getId() == MovementConstant.CONSTANT_HOTEL) {
                // The guard is released before handing the note to the PMS configuration flow; the
                // note is not closed here.
                isCashing = false;
                PmsConfigurationManager pmsConfigurationManager = new PmsConfigurationManager(activity, myNote);
                pmsConfigurationManager.getPointOfSaleConfiguration();
                return;
            } else if (payment.getId() == MovementConstant.CONSTANT_HOTEL_GEHO) {

                // A customer dialog selects the hotel invoice. Selecting one only refreshes the
                // button labels, which then show that customer's name; the note is not closed
                // here.
                isCashing = false;
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                SelectCustomerGehoDialog.Companion.CallbackSelectCustomerGehoDialog callback = new SelectCustomerGehoDialog.Companion.CallbackSelectCustomerGehoDialog() {
                    @Override
                    public void onGehoCustomerSelected(@NonNull HotelInvoice hotelInvoice) {
                        notifyDataChanged();
                    }
                };
                SelectCustomerGehoDialog selectCustomerGehoDialog = new SelectCustomerGehoDialog(callback);
                selectCustomerGehoDialog.setNoteTicket(myNote);
                selectCustomerGehoDialog.show(fragmentManager, "SelectCustomerGehoDialog");
                return;
            }
                /*
                    COMPTE CLIENT
                 */
            else if (myNote.getClient() == null && payment.getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT) {
                // With no client yet, the activity keeps a callback that retries cash once a
                // client is chosen, then opens the client picker. The retry passes isFromFastCash
                // false.
                isCashing = false;
                activity.setClientCallable(() -> cash(payment, false));
                activity._launchChooseClient();
                return;
            }
            // PAIEMENT SUR COMPTE CLIENT
            // si le mode de paiement est compte client
            else if (payment.getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT) {
                if (myNote.getClient() == null)
                    return;

                // Checks the client's account against toCash. On success it adds a client-account
                // movement for the whole balance and closes the note; sold out or an error only
                // releases the guard.
                CheckClientAccountTask accountTask = new CheckClientAccountTask(activity, myNote.getClient(), toCash) {
                    @Override
                    public void onSuccess() {
                        isCashing = false;
                        addPayment(MovementConstant.getClientAccount(activity));
                    }

                    @Override
                    public void onSoldOut() {
                        isCashing = false;
                    }

                    @Override
                    public void onError() {
                        isCashing = false;
                    }
                };
                accountTask.execute();
                return;

            } else
                // Escape this payment mean when called from the favorite payment buttons
                if (isFromFastCash && payment.getId() == MovementConstant.CONSTANT_ASSET) {
                    isCashing = false;
                    return;
                }

            // Cash with a coin acceptor attached goes to the machine. A negative balance first
            // goes through PermissionManager before the machine is started.
            if (isAutoCash && payment.getId() == MovementConstant.CONSTANT_CASH && MyApplication.getInstance().getCoinAcceptor(activity) != null) {
                if (toCash < 0) {
                    PermissionManager.execute(activity, 26, () -> payedWithCoinAcceptor(activity, payment, toCash));
                } else {
                    payedWithCoinAcceptor(activity, payment, toCash);
                }
            } else {
                // Any other mean goes to the card payment manager with the balance, plus the
                // client's mail and mobile when they are set.
                PaymentParams pParams = new PaymentParams(payment, toCash, myNote.getIdNote(), myNote.getServiceDate(), myNote.getDate(),
                        myNote.getIdentification(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), 0f);

                if (myNote.getClient() != null) {
                    if (myNote.getClient().getMail() != null)
                        pParams.setMail(myNote.getClient().getMail());

                    if (myNote.getClient().getMobile() != null)
                        pParams.setPhone(myNote.getClient().getMobile());
                }

                // When launch returns true, the guard is released at once and results come back
                // through the callbacks. When it returns false, addPayment records the whole
                // balance with this mean and closes the note.
                if (CreditCardPaymentManager.getInstance().launch(activity, pParams, new RunnableArg() {
                    @Override
                    public void success(PaymentResult o) {
                        if (o == null)
                            return;

                        // Code 0 adds every returned movement, then closes the note if the
                        // payments cover toCash and otherwise opens the full cash screen for the
                        // rest. Other codes leave the note as it is.
                        if (o.getCode() == 0) {
                            List<Movement> mov = o.getMovements();
                            for (Movement i : mov)
                                myNote.getPayments().add(myNote.getIdentification(), 0, i);

                            if (myNote.getPayments().getTotal() >= toCash)
                                finish(true);
                            else
                                activity.cash(null);
                        }
                    }

                    @Override
                    public void cancelled(PaymentResult paymentResult) {
                        isCashing = false;
                    }

                    @Override
                    public void failed(PaymentResult paymentResult) {
                        isCashing = false;
                    }
                })) {
                    isCashing = false;
                    return;
                } else {
                    addPayment(payment);
                }
            }
        }
    }

    /**
     * Records one movement for the whole toCash with the given mean, then closes the note with
     * finish(true) so the drawer flag is recomputed.
     */
    private void addPayment(PaymentMean paymentMean) {
        Movement movement = new Movement(1, 1, paymentMean, toCash, Tools.now(), myNote.getService().getDate(), "",
                MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
        myNote.getPayments().add(myNote.getIdentification(), 0, movement);
        finish(true);
    }

    /*
     * clôturer la note
     * lancer une sauvegarde
     */
    public void finish(boolean callOverPayment) {
        // The note is marked closed before the save. With callOverPayment the drawer flag is
        // recomputed from the last recorded payment; without it, the value the caller set is kept.
        myNote.setLevel(NoteTicket.CLOSED);

        if(callOverPayment) {
            cashDrawer = false;

            if(!myNote.getPayments().isEmpty()) {
                cashDrawer = myNote.getPayments().get(myNote.getPayments().size() - 1).getPaymentMean().canTriggerCashDrawer() && LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.autoCashDrawer, false);
            }
        }
        activity.setCancellations();

        // Saves the note in the background. On success the saved note becomes the activity's
        // ticket to edit and the fast-cash callback runs; on error the activity is finished.
        new InsertNoteTask(activity.getProgressDialog(), true) {
            @Override
            public void onSuccess(NoteTicket note) {
                activity.ticketToEdit = note;
                activity.onCallbackFastCash();
            }

            @Override
            public void onError() {
                activity.finish();
            }
        }.launch(activity, myNote);
    }

    /**
     * Hands originalSum to the coin acceptor screen. The movement built here goes to
     * showCoinAcceptor, and onError reuses its mean for the retry. isCashing is cleared right
     * after the screen opens, so the acceptor callbacks run with the guard off.
     */
    private void payedWithCoinAcceptor(Activity ctx, PaymentMean payment, float originalSum) {
        Movement movement = new Movement(1, 1, payment, originalSum, Tools.now(),
                myNote.getService().getDate(), "", MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
        CoinAcceptor ca = MyApplication.getInstance().getCoinAcceptor(activity);
        // With no acceptor available, the guard is released and an error dialog asks the user to
        // retry.
        if (ca == null) {
            isCashing = false;
            new MyAlertDialog(R.string.error, R.string.retry, activity, null).show();
            return;
        }

        PaymentCoinAcceptorManager paymentCoinAcceptorManager = new PaymentCoinAcceptorManager(new CoinAcceptorInterface() {
            @Override
            public void onSuccess(Movement mov, boolean refund, String refund_ref) {
                isCoinAcceptorCalledCashMethod = true;
                // Only non-cashback movements are added. A cashback payout started from the
                // over-payment dialog already had its movement stored, so it is not counted twice.
                if (mov.getPaymentMean().getId() != MovementConstant.CONSTANT_CASHBACK) {
                    myNote.getPayments().add(myNote.getIdentification(), 0, mov);
                }
                Movement overPaymentMovement = myNote.getOverPayment(activity);
                // A negative target always returns inside this branch, after choosing between the
                // full cash screen and closing the note.
                if (originalSum < 0) {
                    // For a refund through a SolviTec that gave back less than asked (a sum
                    // above a negative target), the full cash screen handles what remains.
                    if ((ca.getTypeCoinAcceptor() == CoinAcceptorTypeConstant.SolviTec) && (mov.getSum() > originalSum)) {
                        activity.cash(null);
                    } else {
                        finish(false);
                    }
                    return;
                } else if ((overPaymentMovement != null && overPaymentMovement.getSum() > 0) || mov.getSum() > originalSum) {
                    // trop perçu : on l'ajoute et on le propose
                    myNote.getPayments().add(myNote.getIdentification(), 0, overPaymentMovement);
                    // Validating the dialog tags the over-payment movement, clears the drawer flag
                    // and closes the note.
                    new OverPaymentDialog(activity.getContext(), overPaymentMovement, false) {
                        @Override
                        public void onValid() {
                            overPaymentMovement.setComment("solvovex");
                            cashDrawer = false;
                            dismiss();
                            finish(false);
                        }
                    }.show();
                }

                // An exact amount closes the note. A shortfall, for example 7 inserted for 10,
                // sends the remaining 3 to the full cash screen. An amount above the target is
                // left to the over-payment dialog.
                if (mov.getSum() == originalSum)
                    finish(false);
                else if (mov.getSum() < originalSum) {
                    activity.cash(null);
                }
            }

            @Override
            public void onError() {
                // The retry goes through the manual path because the flag is now false. The flag
                // is set back to true once that retry has started.
                isCoinAcceptorCalledCashMethod = false;
                cash(movement.getPaymentMean(), false);
                isCoinAcceptorCalledCashMethod = true;
            }

            @Override
            public void getCoinsInserted(float sum_inserted, String message) {
                if (activity.getOrderPresentationManager() != null) {
                    activity.getOrderPresentationManager().refreshCashRecycler(activity.getResources().getString(R.string.client_coin_inserted), sum_inserted, message);
                }

            }
        });
        paymentCoinAcceptorManager.showCoinAcceptor(activity, originalSum, ca, movement);

        // Resets the presentation screen to zero inserted before any coin arrives.
        if (activity.getOrderPresentationManager() != null) {
            activity.getOrderPresentationManager().refreshCashRecycler(activity.getResources().getString(R.string.client_coin_inserted), 0, "");
        }
        isCashing = false;
    }
}
