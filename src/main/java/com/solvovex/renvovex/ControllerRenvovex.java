/*
 * Drives a networked cash recycler through the ApiManager singleton and reports every outcome to
 * the app by posting HandlerFCC messages on callbackFromEvvador. The constructor reads widget
 * preferences and immediately starts a background connection. A successful start sets isStarted,
 * which both executePayTransaction and executeStop require before they do anything. Each device
 * call runs on its own new thread and answers only through messages such as CONNECTED, PAYMENT,
 * ERROR, CANCEL_PAYMENT and STOP, often with a Bundle carrying a TypeError code or amounts. A
 * signal listener registered at start keeps isOnline and amountInserted current, and
 * getControlPanel applies the stored widget settings to the shared control panel.
 */
package com.solvovex.renvovex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.evvador.utility.Debug;
import com.solvovex.renvovex.handler.HandlerFCC;
import com.solvovex.utility.CoinAcceptorTypeConstant;
import com.solvovex.utility.error.ErrorCoinAcceptor;

import fr.renvovex.android.libraries.model.Dimension;
import fr.renvovex.widgets.library.ControlPanel;
import fr.renvovex.widgets.model.ControlPanelProperties;
import fr.renvovex.widgets.model.Orientation;
import fr.selranor.api.ApiManager;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.model.RequestStatus;
import fr.selranor.api.signal.MessageSignal;
import fr.selranor.api.signal.SignalListener;
import fr.selranor.api.signal.SignalParam;
import fr.selranor.api.signal.SignalType;
import fr.selranor.generated.API;
import fr.selranor.generated.CashRecycler;
import fr.selranor.generated.enumeration.EventStateType;
import fr.selranor.generated.enumeration.EventType;
import fr.selranor.generated.enumeration.key.PayTransaction;
import fr.selranor.generated.structure.Amount;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ControllerRenvovex {

    private final String TAG = "ControllerRenvovex";

    /**
     * Becomes true only after cashRecycler.start() returns a valid status, and false again after a
     * valid stop. Payments and stops are ignored or refused while it is false.
     */
    private boolean isStarted;
    /**
     * Written only by the signal listener when a STATE signal for DEVICE_ONLINE arrives, so it
     * stays false until the server reports YES.
     */
    private boolean isOnline;

    private CashRecycler cashRecycler ;
    private Handler callbackFromEvvador;

    private CoinAcceptorTypeConstant modelRenvovex;
    private String userConnected;

    private Context ctx;

    private int port;
    private String ipAddress;
    /**
     * Shared between the deposit signal handler, which rebuilds it from each deposit signal, and
     * the change-shortage branch of a payment, which sets it to the total deposited.
     */
    protected float amountInserted;
    /**
     * Set only in the change-shortage branch of executePayTransaction; every other outcome leaves
     * the 0 written when the payment began.
     */
    private float restToPay = 0;

    private PreferenceManagerRenvovex preferenceManagerRenvovex;
    /**
     * Held as ints rather than enums: compact is 1 or 0, and orientation is 0 for auto, 1 for
     * horizontal, 2 for vertical, as mapped in getControlPanel.
     */
    private int widgetOpenDefaultCompact, widgetOrientation, widgetDelayToClose;
    private String terminalName;

    /**
     * Default panel look, pushed to the control panel once start succeeds; getControlPanel
     * rewrites its orientation, auto-close delay and opening mode from the preference fields.
     */
    private final ControlPanelProperties widgetProperties = new ControlPanelProperties()
            .withAutoCloseDelay(0)
            .withOpeningMode(ControlPanelProperties.OpeningMode.EXPANDED)
            .withCompactSideLength(60)
            .withDimensionWhenExpanded(new Dimension(160, 190), Orientation.VERTICAL)
            .withDimensionWhenExpanded(new Dimension(190, 160), Orientation.HORIZONTAL)
            .withOrientation(Orientation.HORIZONTAL)
            .withOpacity(0.90f);

    /**
     * Constructeur
     *
     * @param ctx                        context
     * @param ipAddress                  L'adresse ip du serveur CashRecycler
     * @param port                       Le port d'écoute du serveur
     * @param userConnected              Utilisateur connecté
     * @param modelRenvovex               Modèle du solvovex
     * @param callbackFromEvvador     Handler pour messagerie vers l'application
     * @param preferenceManagerRenvovex   Objet PreferenceManagerRenvovex
     */
    public ControllerRenvovex(Context ctx, final String ipAddress, final int port, final String userConnected,  final CoinAcceptorTypeConstant modelRenvovex, final Handler callbackFromEvvador, PreferenceManagerRenvovex preferenceManagerRenvovex) {

        this.isStarted = false;
        this.cashRecycler = new CashRecycler();
        this.isOnline = false;

        this.ctx = ctx;
        this.port = port;
        this.ipAddress = ipAddress;
        this.userConnected = userConnected;
        this.callbackFromEvvador = callbackFromEvvador;

        this.preferenceManagerRenvovex = preferenceManagerRenvovex;
        // The preference stores a boolean, but the field keeps 1 or 0 so that setWidgetparameter
        // and getControlPanel can use the same int form.
        this.widgetOpenDefaultCompact = preferenceManagerRenvovex.isCompactMode() ? 1 : 0;
        this.widgetOrientation = this.preferenceManagerRenvovex.getOrientationWidget();
        this.widgetDelayToClose = this.preferenceManagerRenvovex.getDelaiCloseAuto();
        this.terminalName = this.preferenceManagerRenvovex.getTerminalName();

        this.modelRenvovex = modelRenvovex;

        // Connecting starts as soon as the object is built, so every field the start thread reads
        // (terminalName, userConnected, callbackFromEvvador) must already be assigned above.
        executeStart();
    }

    /** @return true if the server is online */
    public boolean isOnline() {
        return this.isOnline;
    }

    /** Start the communication with the CashRecycler */
    private void executeStart() {

        // Configures the ApiManager singleton with host, port, context and listener on the calling
        // thread, before the start thread runs, so signals can be received once the link is open.
        ApiManager.getInstance().withHostname(this.ipAddress)
                .withPort(this.port)
                .withAndroidActivity(this.ctx)
                .withSignalListener(new SignalListener() {

                    /**
                     * Listener with each signal receipt
                     *
                     * @param signal message signal
                     */
                    @Override
                    public void onSignalReceived(MessageSignal signal) {
                        // Only deposit and STATE signals change any field; the other signal types
                        // are received and left without effect.
                        if (signal.getType().equals(SignalType.MESSAGE)) {

                        } else if (signal.getType().equals(SignalType.DIALOG)) {

                        } else if (signal.getType().equals(SignalType.SIGNAL_DEPOSIT)) {

                                        // The inserted total is recomputed from scratch for each
                                        // deposit signal, not added to the previous one.
                                        amountInserted = 0.0f;

                                        // Every parameter whose value is an ArrayList is summed,
                                        // and elements that are not Amount are skipped. For
                                        // example, one list holding 2 × 1.00 and 1 × 0.50 gives
                                        // amountInserted = 2.50.
                                        for (SignalParam signalParam : signal.getParams()) {
                                            Debug.e(TAG, "KEY : " + signalParam.getKey().toString());

                                            if (signalParam.getValue() instanceof ArrayList) {
                                                ArrayList valuesList = (ArrayList) signalParam.getValue();

                                                if (valuesList.size() > 0)
                                                    for (int i = 0; i < valuesList.size(); i++) {
                                                        if (valuesList.get(i) instanceof Amount) {
                                                            Amount currValue = (Amount) valuesList.get(i);
                                                            amountInserted += currValue.getValue().floatValue()*currValue.getQty()  ;
                                                        }
                                                    }
                                            }
                                        }
                        } else if (signal.getType().equals(SignalType.NOTIFICATION)) {

                        } else if (signal.getType().equals(SignalType.QUESTION)) {

                        } else if (signal.getType().equals(SignalType.STATE)) {
                            // Expects at least two params, with the event at index 0 and its state
                            // at index 1. Any event other than DEVICE_ONLINE, or a state other
                            // than YES or NO, leaves isOnline unchanged.
                            if (signal.getParams().get(0).getValue().equals(EventType.DEVICE_ONLINE)) {
                                if (signal.getParams().get(1).getValue().equals(EventStateType.YES)) {
                                    isOnline = true;
                                } else if (signal.getParams().get(1).getValue().equals(EventStateType.NO)) {
                                    isOnline = false;
                                }
                            }
                        }
                    }
                });

        // Network calls run off the calling thread. The result comes back only as a CONNECTED or
        // ERROR message, so callers must not assume the device is started when the constructor
        // returns.
        new Thread() {

            @Override
            public void run() {
                try {
                    API apiCall = new API();

                    //Change the information about the user name and the terminal name
                    apiCall.setTerminal(terminalName).isValid();
                    // A null user is replaced by an empty string before it is sent to the server
                    // as the user name.
                    if (userConnected == null)
                        userConnected = "";
                    apiCall.setUserName(userConnected).isValid();


                    if (cashRecycler == null)
                        cashRecycler = new CashRecycler();

                    //Start communication
                    RequestStatus statusStart = cashRecycler.start();
                    Log.e(TAG, "cashRecycler.start()");
                    if (statusStart.isValid()) {
                        // The panel receives widgetProperties only after a valid start, and
                        // isStarted is set before CONNECTED is posted, so a handler reacting to
                        // CONNECTED can already pay.
                        ApiManager.getInstance().getControlPanel().setProperties(widgetProperties);
                            Log.e(TAG, "statusStart.isValid()");
                            isStarted = true;
                            callbackFromEvvador.sendMessage(callbackFromEvvador.obtainMessage(HandlerFCC.CONNECTED, "Connected"));
                    } else {
                        // A refused start and a thrown exception are both reported as
                        // NOT_INTERNET; only the TypeErrorMessage text tells them apart.
                        Log.e(TAG, "statusStart.isValid() FALSE" );
                        Bundle bundleError = new Bundle();
                        bundleError.putInt("TypeError", ErrorCoinAcceptor.NOT_INTERNET);
                        bundleError.putString("TypeErrorMessage", "statusStart.isValid() FALSE" );
                        callbackFromEvvador.sendMessage(callbackFromEvvador.obtainMessage(HandlerFCC.ERROR, bundleError));
                    }
                } catch (InterruptedException | ServerException | IllegalAccessException  | InstantiationException e) {

                    Bundle bundleError = new Bundle();
                    bundleError.putInt("TypeError", ErrorCoinAcceptor.NOT_INTERNET);
                    bundleError.putString("TypeErrorMessage", " exception : " + e.getMessage() );
                    callbackFromEvvador.sendMessage(callbackFromEvvador.obtainMessage(HandlerFCC.ERROR, bundleError));
                }
            }
        }.start();
    }

    /**
     * Purchase method
     *
     * @param amountToPay amount to pay
     */
    public void executePayTransaction(final float amountToPay) {

        // If the device has not started, the call returns without posting any message, so the
        // caller gets no reply at all.
        if (isStarted) {
            // Both amounts are cleared on the calling thread before the worker starts, so the
            // getters read 0 until the shortage branch writes new values.
            amountInserted = 0.0f;
            restToPay = 0.0f;
            new Thread() {
                @Override
                public void run() {
                    try {

                        BigDecimal paidAmount = new BigDecimal(0);
                        ArrayList<Amount> listDeposit, listDispensed;
                        Bundle bundle;
                        // Going through String.valueOf keeps the decimal the float prints as. For
                        // example, 2.3f becomes exactly 2.3, while new BigDecimal(2.3f) would
                        // carry the float's binary expansion 2.2999999523….
                        BigDecimal amountToDispensedInCmDecimal = new BigDecimal(String.valueOf(amountToPay));
                        RequestStatus RequestStatus;
                        String currency = modelRenvovex.getDefaultCurrency().getISO4217();
                        BigDecimal balanceAmount;
                        ArrayList<Amount> listTransactionDeposits = new ArrayList<>();
                        ArrayList<Amount> listTransactionDispensed = new ArrayList<>();
                        listTransactionDeposits.add(new Amount());
                        listTransactionDispensed.add(new Amount());
                        RequestStatus = cashRecycler.payTransaction(amountToDispensedInCmDecimal, currency);
                        if (RequestStatus.isValid()) {
                            // The sign of the balance returned by payTransaction picks one of
                            // three outcomes: zero means fully paid, negative means change could
                            // not be given in full, and positive means a partial payment.
                            balanceAmount = (BigDecimal) RequestStatus.getResult().getFieldValues().get(PayTransaction.TRANSACTION_AMOUNT_BALANCE.getId());

                            // compareTo ignores scale, so a balance of 0.00 also counts as zero.
                            if (balanceAmount.compareTo(new BigDecimal("0")) == 0) {

                                // Each list total is the sum of value × qty. For example, deposits
                                // of 2 × 2.00 and dispensed change of 1 × 0.50 give coinInserted =
                                // 4.00 and overPm = 0.50 in the PAYMENT bundle.
                                listDeposit = new ArrayList<>((ArrayList<Amount>) RequestStatus.getResult().getFieldValues().get(PayTransaction.LIST_TRANSACTION_DEPOSITS.getId()));
                                BigDecimal listDepositPaidAmount = new BigDecimal("0");

                                for (Amount currAmount : listDeposit){
                                    listDepositPaidAmount = listDepositPaidAmount.add(
                                            currAmount.getValue().multiply(
                                            BigDecimal.valueOf(currAmount.getQty())));
                                }

                                listDispensed = new ArrayList<>((ArrayList<Amount>) RequestStatus.getResult().getFieldValues().get(PayTransaction.LIST_TRANSACTION_DISPENSED.getId()));
                                BigDecimal listDispensedPaidAmount = new BigDecimal("0");


                                for (Amount currAmount : listDispensed){
                                    listDispensedPaidAmount = listDispensedPaidAmount.add(
                                            currAmount.getValue().multiply(
                                                    BigDecimal.valueOf(currAmount.getQty())));
                                }


                                bundle = new Bundle();
                                bundle.putFloat("overPm",listDispensedPaidAmount.floatValue());
                                bundle.putFloat("coinInserted", listDepositPaidAmount.floatValue());

                                bundle.putString("msg", "payed");
                                callbackFromEvvador.sendMessage(callbackFromEvvador.obtainMessage(HandlerFCC.PAYMENT, bundle));

                            } else if (balanceAmount.compareTo(new BigDecimal("0")) < 0){
                                // The requested amount is reused here, not the balance, as the
                                // reference for working out how much change is still owed.
                                BigDecimal BalanceAmountInCmDecimal = new BigDecimal(String.valueOf(amountToPay));

                                listDispensed = new ArrayList<>((ArrayList<Amount>) RequestStatus.getResult().getFieldValues().get(PayTransaction.LIST_TRANSACTION_DISPENSED.getId()));


                                BigDecimal totalDispensedAmount = new BigDecimal("0");

                                for (Amount currAmount : listDispensed){
                                    totalDispensedAmount = totalDispensedAmount.add(
                                            currAmount.getValue().multiply(
                                                    BigDecimal.valueOf(currAmount.getQty())));
                                }


                                listDeposit = new ArrayList<>((ArrayList<Amount>) RequestStatus.getResult().getFieldValues().get(PayTransaction.LIST_TRANSACTION_DEPOSITS.getId()));
                                BigDecimal totalDepositsAmount = new BigDecimal("0");

                                for (Amount currAmount : listDeposit){
                                    totalDepositsAmount = totalDepositsAmount.add(
                                            currAmount.getValue().multiply(
                                                    BigDecimal.valueOf(currAmount.getQty())));
                                }

                                Log.e(TAG, "MONTANT RENDU : " + totalDispensedAmount + " Pour un total : " + BalanceAmountInCmDecimal  );

                                // For a positive request the amount owed is deposits − request −
                                // dispensed. For example, paying 2.50 with 5.00 deposited and 2.00
                                // returned leaves restToPay = 0.50.
                                if(BalanceAmountInCmDecimal.floatValue()>0){
                                    BigDecimal temp = new BigDecimal(totalDepositsAmount.subtract(BalanceAmountInCmDecimal).toString());
                                    restToPay = temp.subtract(totalDispensedAmount).floatValue();
                                }

                                else{
                                    // For a zero or negative request the amount owed is |request|
                                    // − dispensed. For example, −3.00 with 1.00 dispensed gives
                                    // restToPay = 2.00.
                                    restToPay = BalanceAmountInCmDecimal.abs().subtract(totalDispensedAmount).floatValue();
                                }

                                amountInserted = totalDepositsAmount.floatValue();

                                Log.e(TAG, "Montant à rendre : " + restToPay);
                                bundle = new Bundle();
                                // This branch is reported as an ERROR carrying CHANGE_SHORTAGE
                                // rather than as a PAYMENT. The handler is expected to read
                                // getRestToPay and getAmountInserted to learn the amounts.
                                bundle.putInt("TypeError", ErrorCoinAcceptor.CHANGE_SHORTAGE);
                                bundle.putString("TypeErrorMessage", " exception : " + new ErrorCoinAcceptor(ctx).getString(ErrorCoinAcceptor.CHANGE_SHORTAGE) );
                                callbackFromEvvador.sendMessage(callbackFromEvvador.obtainMessage(HandlerFCC.ERROR, bundle));
                                Log.e(TAG, "to see");

                            }else {
                                //End partial transaction
                                listDeposit = new ArrayList<>((ArrayList<Amount>) RequestStatus.getResult().getFieldValues().get(PayTransaction.LIST_TRANSACTION_DEPOSITS.getId()));
                                // With an empty deposit list no PAYMENT message is sent, so a
                                // positive balance with nothing inserted produces only a log line.
                                if (listDeposit.size() > 0) {

                                    BigDecimal totalDepositsAmount = new BigDecimal("0");

                                    for (Amount currAmount : listDeposit){
                                        totalDepositsAmount = totalDepositsAmount.add(
                                                currAmount.getValue().multiply(
                                                        BigDecimal.valueOf(currAmount.getQty())));
                                    }

                                    bundle = new Bundle();
                                    // In a partial payment overPm is always 0 and coinInserted
                                    // carries the deposited total.
                                    bundle.putFloat("overPm", 0);
                                    bundle.putFloat("coinInserted", totalDepositsAmount.floatValue());
                                    bundle.putString("msg", "parital_payed");
                                    callbackFromEvvador.sendMessage(callbackFromEvvador.obtainMessage(HandlerFCC.PAYMENT, bundle));
                                }
                                Log.e(TAG, "partial payment to see");
                            }

                        } else {
                            //Payment failed
                            callbackFromEvvador.sendMessage(callbackFromEvvador.obtainMessage(HandlerFCC.CANCEL_PAYMENT, "Can't pay : " + RequestStatus.getErrorMessage()));
                            Log.e(TAG, "cancel to see");
                        }
                    } catch (InterruptedException | InstantiationException | IllegalAccessException | ServerException e) {
                        // Exceptions during payment share the NOT_INTERNET code used for start
                        // failures, with the exception message appended.
                        Bundle bundleError = new Bundle();
                        bundleError.putInt("TypeError", ErrorCoinAcceptor.NOT_INTERNET);
                        bundleError.putString("TypeErrorMessage", " exception : " + e.getMessage() );
                        callbackFromEvvador.sendMessage(callbackFromEvvador.obtainMessage(HandlerFCC.ERROR, bundleError));
                        Log.e(TAG, e.toString());
                    }
                }
            }.start();
        }
    }

 /** Stop communication with the CashRecycler */
    public void executeStop() {
            // Stopping runs only when started. Otherwise a Toast is shown from the calling thread
            // and no HandlerFCC message is sent.
            if (isStarted) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            RequestStatus RequestStatus = cashRecycler.stop();
                            if (RequestStatus.isValid()) {
                                // isStarted is cleared only on a valid stop. A refused stop keeps
                                // it true, so executeStop can be called again.
                                isStarted  = false;
                                callbackFromEvvador.sendMessage(callbackFromEvvador.obtainMessage(HandlerFCC.STOP, "Has stopped"));
                            } else {
                                Bundle bundleError = new Bundle();
                                bundleError.putInt("TypeError", ErrorCoinAcceptor.NOT_STOPPING);
                                bundleError.putString("TypeErrorMessage", "Can't stop : " + RequestStatus.getErrorMessage() );
                                callbackFromEvvador.sendMessage(callbackFromEvvador.obtainMessage(HandlerFCC.ERROR, bundleError));
                            }
                            // The disconnect runs after both a valid and a refused stop, but is
                            // skipped when stop() throws.
                            ApiManager.getInstance().disconnect();
                        } catch (InterruptedException | ServerException e) {

                            Bundle bundleError = new Bundle();
                            bundleError.putInt("TypeError", ErrorCoinAcceptor.NOT_STOPPING);
                            bundleError.putString("TypeErrorMessage", " exception : " + e.getMessage() );
                            callbackFromEvvador.sendMessage(callbackFromEvvador.obtainMessage(HandlerFCC.ERROR, bundleError));
                        }
                    }
                }.start();
            } else {
                Toast.makeText(ctx.getApplicationContext(), "The server is already stopped", Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Changer l'utilisateur connecté au server
     * @param userConnected Nom d'utilisateur
     */
    public void setUserConnected(final String userConnected){
        // The preference is saved on the calling thread. The server update below runs in the
        // background, and its failures are only printed, never reported through the handler.
        this.preferenceManagerRenvovex.setUserConnected(userConnected);
        new Thread() {
            @Override
            public void run() {
                API apiCall = new API();

                //Change current user
                try {
                    apiCall.setUserName(userConnected);
                } catch (ServerException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Retourne le control panel
     * @return ControlPanel
     */
    public ControlPanel getControlPanel() {
        Orientation orientation = Orientation.AUTO;
        // Maps the stored int to an orientation: 1 is horizontal, 2 is vertical, and 0 or any
        // other value falls back to auto.
        switch (this.widgetOrientation) {
            case 1:
                orientation = Orientation.HORIZONTAL;
                break;
            case 2:
                orientation = Orientation.VERTICAL;
                break;
            case 0:
            default:
                orientation = Orientation.AUTO;
                break;
        }

        this.widgetProperties.withOrientation(orientation);
        this.widgetProperties.withAutoCloseDelay(this.widgetDelayToClose);
        // Any nonzero compact value selects COMPACT here, while setWidgetparameter saves only 1 as
        // compact in the preferences.
        this.widgetProperties.withOpeningMode((this.widgetOpenDefaultCompact == 0) ? ControlPanelProperties.OpeningMode.EXPANDED : ControlPanelProperties.OpeningMode.COMPACT);
        // The shared widgetProperties object is changed and pushed to the singleton's panel on
        // every call, so changes made through setWidgetparameter take effect only when this method
        // next runs.
        ApiManager.getInstance().getControlPanel().setProperties(this.widgetProperties);

        return ApiManager.getInstance().getControlPanel();
    }

    /** @return an instance of ApiManager */
    public ApiManager getRenvovexControlConnectApi() {
        return ApiManager.getInstance();
    }

    /**
     * cette méthode retourne vrai si l'événement vient du widget
     * @param event MotionEvent
     */
    public boolean isWidgetEvent(MotionEvent event) {
        // Lets the caller's touch handling decide whether a MotionEvent belongs to the floating
        // control panel.
        return ApiManager.getInstance().getControlPanel().isMotionFromWidget(event);
    }

    /**
     * Affectation de l'activity à l'API Renvovex
     * @param activity android.app.Activity
     */
    public void setAdnroidActivity(Activity activity) {
        // Replaces the activity given to the singleton in executeStart, so later panel display
        // uses this activity rather than the constructor's context.
        ApiManager.getInstance()
                .withAndroidActivity(activity);
    }

    /** @return the amount to be returned */
    public float getRestToPay() {
        return restToPay;
    }

    /** @return the amount inserted  */
    public float getAmountInserted() {
        return amountInserted;
    }

    public void setWidgetparameter(final int widgetOpenDefaultCompact, final int widgetDelayToClose, final int widgetOrientation) {

        // Updates the preference object and the local fields only; nothing reaches the control
        // panel until getControlPanel is called again.
        this.preferenceManagerRenvovex.setPreference(widgetOpenDefaultCompact == 1,widgetDelayToClose,widgetOrientation);
        this.widgetDelayToClose = widgetDelayToClose;
        this.widgetOpenDefaultCompact = widgetOpenDefaultCompact;
        this.widgetOrientation = widgetOrientation;
    }
}
