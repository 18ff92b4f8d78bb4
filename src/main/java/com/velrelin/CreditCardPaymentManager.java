/*
 * Picks one card-terminal integration from the device, the installed apps and the local
 * preferences, then starts a payment or a refund on it and reports the outcome to a
 * caller-supplied RunnableArg. A caller goes through getInstance and launch, which runs execute.
 * execute resolves a CreditCardType with getType and stores the PaymentParams and the RunnableArg
 * in the singleton's fields. It then either waits for an in-process callback or starts another
 * activity. Results from started activities come back through handleActivityResult, which reads
 * those same fields, so it must run after the launch it answers. Each successful path wraps one or
 * more Movement objects in a PaymentResult, calls runnable.success, and usually also inserts a
 * CBReceipt row tagged with a CBReceiptType.
 */
package com.velrelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.CBReceipt;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.SumUpManager;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.SumUpDialog;
import com.evvador.manager.RequestCodeManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.branono.devicerecognizer.POSDevices;
import com.gallavio.GallaVioManager;
import com.zalsavel.payments.android.payment.Transaction;
import com.zalsavel.payments.android.payment.TransactionReference;
import com.zalsavel.payments.android.payment.refunds.CardPaymentPayload;
import com.zalsavel.payments.android.payment.refunds.RefundsManager;
import com.zalsavel.payments.android.payment.refunds.RetrieveCardPaymentFailureReason;
import com.zalsavel.payments.android.sdk.ZalsaVelSDK;
import com.zalsavel.payments.android.ui.payment.CardPaymentActivity;
import com.zalsavel.payments.android.ui.payment.CardPaymentResult;
import com.zalsavel.payments.android.ui.refunds.RefundResult;
import com.zalsavel.payments.android.ui.refunds.RefundsActivity;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;
import com.pax.SylavexAndroidPaymentManager;
import com.pax.SDKAndroidPaymentManager;
import com.pax.SmileAndPayPaymentManager;
import com.lornerex.dialog.DialogTransaction;
import com.lornerex.dialog.DialogTransactionInterface;
import com.lornerex.utility.PreferencesManager;
import com.lornerex.utility.RepeatLastMessageResponse;
import com.fenmeza.FenmeZa;
import com.fenvevo.merchant.reader.models.TransactionInfo;
import com.beltelin.VivaWalletActivity;
import com.alrotro.AlrotroManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds at most one payment in flight. Each execute call overwrites the stored runnable and
 * paymentParams, so any later result is matched against the most recent launch, whichever launch
 * started it.
 */
public class CreditCardPaymentManager {

    private final String TAG = "CreditCardPaymentM";

    /**
     * Created on the first getInstance call and kept for the life of the process, so the fields
     * below persist between payments.
     */
    private static CreditCardPaymentManager mInstance = null;

    /**
     * Only the PayBridge and Ingenico_BT branches of execute create it. Their completion lambdas
     * dismiss it, and handleActivityResult also dismisses it if it is still showing.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Caller callback saved by execute before any branch runs. handleActivityResult and
     * handleAlrotroResult use it, and it is also passed to AlrotroManager, to report success,
     * failure or cancellation.
     */
    private com.velrelin.RunnableArg runnable = null;
    /**
     * Request data saved by execute alongside runnable. The result handlers read the note id,
     * operator, payment mean, service date, tips and comment from it when they build Movement and
     * CBReceipt objects.
     */
    private PaymentParams paymentParams = null;

    /**
     * Private so that every instance comes from getInstance and shares the stored payment state.
     */
    private CreditCardPaymentManager() {
    }

    /**
     * Integration kinds returned by getTpeConnected and getType. The order of checks in those
     * methods, not the order of these constants, decides which kind wins when several are
     * available.
     */
    public enum CreditCardType {
        Sylavex_Payment,
        Sylavex_SDK_Payment,
        Sum_UP,
        Ingenico_BT,
        Concert_Protocol,
        Alrotro,
        CCV_Protocol,
        PayBridge,
        ZalsaVel,
        VIVA_WALLET,
        Smile_And_Payment,
        Ingenico_Axium
    }

    /**
     * Tag stored with each CBReceipt row. This class writes SUMUP_SUCCESS, ZALSAVEL_SUCCESS,
     * PAYBRIGE_SUCCESS, PAYBRIGE_ERROR, INGENICO_PCL_SUCCESS, VIVA_WALLET_SUCCESS, CCV_SUCCESS,
     * ALROTRO_SUCCESS and ALROTRO_ERROR. The other constants are not written here.
     */
    public enum CBReceiptType {
        INGENICO_PCL_SUCCESS,
        PAX_CARD_SUCCESS,
        SUMUP_SUCCESS,
        PAX_CARD_ERROR,
        CCV_SUCCESS,
        PAYBRIGE_SUCCESS,
        PAYBRIGE_ERROR,
        ALROTRO_ERROR,
        ALROTRO_SUCCESS,
        SYLAVEX_SUCCESS,
        CONCERT_SUCCESS,
        TAP_TO_PHONE_SUCCESS,
        ZALSAVEL_SUCCESS,
        VIVA_WALLET_SUCCESS,
    }

    /**
     * Lazily creates the single instance on the first call and returns the same object afterwards.
     */
    public static CreditCardPaymentManager getInstance() {
        if(mInstance == null)
            mInstance = new CreditCardPaymentManager();
        return mInstance;
    }

    /**
     * True when a payment app or integration is available on the device (Alrotro app, an eligible
     * Sylavex setup, or Viva Wallet activated). Other terminal types are not considered here.
     */
    public Boolean isApplicationPaymentInstalled(Context context) {

        // Each check returns true as soon as it matches, so the order changes only which lookups
        // run, not the result.
        if(AlrotroManager.isAlrotroAppInstalled(context))
            return true;

        if(SylavexAndroidPaymentManager.isEligible(context))
            return true;

        if(MyApplication.getInstance().isVivaWalletActivated())
            return true;

        return false;
    }

    /**
     * Reports which terminal integration is present, without regard to the payment mean, by
     * testing the sources in a fixed priority and returning the first match. For example, with the
     * Alrotro app installed and the SUM_UP_GESTION preference also set, it returns Alrotro because
     * that check comes first. It returns null when nothing is configured.
     */
    public CreditCardPaymentManager.CreditCardType getTpeConnected(Context context) {

        // The Axium device check comes before any app or preference, so on that hardware every
        // other integration is ignored.
        if(POSDevices.INSTANCE.isAxiumDX8000())
            return CreditCardPaymentManager.CreditCardType.Ingenico_Axium;

        if(AlrotroManager.isAlrotroAppInstalled(context))
            return CreditCardPaymentManager.CreditCardType.Alrotro;

        if(SylavexAndroidPaymentManager.isEligible(context)) {
            // Agency id 238 routes an eligible Sylavex setup to Smile_And_Payment instead of
            // Sylavex_Payment. The same rule is repeated in getType().
            if (MerchantAccount.Companion.getInstance().getIdAgency() == 238)
                return CreditCardPaymentManager.CreditCardType.Smile_And_Payment;
            else
                return CreditCardPaymentManager.CreditCardType.Sylavex_Payment;
        }

        if(MyApplication.getInstance().isVivaWalletActivated())
            return CreditCardPaymentManager.CreditCardType.VIVA_WALLET;

        // Unlike getType's card branch, this method counts the SUM_UP_GESTION preference as a
        // connected terminal and ranks it above a Bluetooth device, a PayBridge address and the
        // remaining protocols.
        if(LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.SUM_UP_GESTION, false))
            return CreditCardPaymentManager.CreditCardType.Sum_UP;

        // A non-null device from the Ingenico manager is treated as a connected Bluetooth
        // terminal.
        if(MyApplication.getInstance().getIngenicoManager().getDevice() != null)
            return CreditCardPaymentManager.CreditCardType.Ingenico_BT;

        // The empty-string default stands for an unset preference, so PayBridge is chosen only
        // when an IP address has been saved.
        String ip = LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_IP_ADDRESS, "");
        if(!ip.isEmpty())
            return CreditCardPaymentManager.CreditCardType.PayBridge;

        if(SDKAndroidPaymentManager.isEligible())
            return CreditCardPaymentManager.CreditCardType.Sylavex_SDK_Payment;

        if(MyApplication.getInstance().isProtocolConcertActivated())
            return CreditCardPaymentManager.CreditCardType.Concert_Protocol;

        if(MyApplication.getInstance().isProtocolCCVActivated())
            return CreditCardType.CCV_Protocol;

        if(MyApplication.getInstance().isZalsaVelInitialised())
            return CreditCardType.ZalsaVel;

        // Reached when no integration is set up. Callers must handle null.
        return null;
    }

    /**
     * Maps a payment mean id to the integration that should process it. Id -39, when the
     * SUM_UP_GESTION preference is on, always gives Sum_UP before any other test. Otherwise only
     * the four card-type means in MovementConstant reach the terminal checks, and any other id
     * yields null.
     */
    private CreditCardType getType(Activity activity, long idPaymentMean) {

        // PRIORITY PAYMENT OF SUM UP
        if((idPaymentMean == -39L)
                && LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.SUM_UP_GESTION, false))
            return CreditCardType.Sum_UP;

        // payment means handled by a card terminal
        if(idPaymentMean == MovementConstant.CONSTANT_CREDIT_CARD || idPaymentMean == MovementConstant.CONSTANT_CARTE_RESTAURANT
                || idPaymentMean == MovementConstant.CONSTANT_AMERICAN_EXPRESS || idPaymentMean == MovementConstant.CONSTANT_DINERS_CLUB) {

            // Same priority as getTpeConnected except that Sum_UP is absent. For example, a
            // credit-card mean with only SUM_UP_GESTION enabled falls through every test and
            // returns null, so execute returns false.
            if(POSDevices.INSTANCE.isAxiumDX8000())
                return CreditCardType.Ingenico_Axium;

            if(AlrotroManager.isAlrotroAppInstalled(activity))
                return CreditCardType.Alrotro;

            if(SylavexAndroidPaymentManager.isEligible(activity)) {
                if (MerchantAccount.Companion.getInstance().getIdAgency() == 238)
                    return CreditCardPaymentManager.CreditCardType.Smile_And_Payment;
                else
                    return CreditCardType.Sylavex_Payment;
            }

            if(MyApplication.getInstance().isVivaWalletActivated())
                return CreditCardPaymentManager.CreditCardType.VIVA_WALLET;

            if(MyApplication.getInstance().getIngenicoManager().getDevice() != null)
                return CreditCardType.Ingenico_BT;

            // Same empty-default rule as in getTpeConnected: an unset address skips PayBridge.
            String ip = LocalPreferenceManager.getInstance(activity).getString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_IP_ADDRESS, "");
            if(!ip.isEmpty())
                return CreditCardType.PayBridge;

            if(SDKAndroidPaymentManager.isEligible())
                return CreditCardType.Sylavex_SDK_Payment;

            if(MyApplication.getInstance().isProtocolConcertActivated())
                return CreditCardType.Concert_Protocol;

            if(MyApplication.getInstance().isProtocolCCVActivated())
                return CreditCardType.CCV_Protocol;

            // zalsaVel is tried last, so any other configured integration takes precedence over
            // it.
            if(MyApplication.getInstance().isZalsaVelInitialised())
                return CreditCardType.ZalsaVel;
        }
        // Also reached for a card mean when none of the integrations above is available.
        return null;
    }

    /**
     * True only for the integrations that report tips themselves (Alrotro app installed, or the CCV
     * protocol activated).
     */
    public static boolean isHandleTips(Context activity) {
        if(AlrotroManager.isAlrotroAppInstalled(activity))
            return true;

        if(MyApplication.getInstance().isProtocolCCVActivated())
            return true;

        return false;
    }

    /**
     * Dispatches activity results from the terminal apps by request code. Each code matches a
     * startActivityForResult call: 9505 for zalsaVel payment and 9506 for zalsaVel refund, started
     * below. 2222, 986, 987, 988 and 989 are started by the Alrotro, Sum Up, Sylavex and Smile and
     * Pay managers. Only 989 reports the result as consumed by returning true.
     */
    public boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Logs every call's request and result codes before dispatching, which helps trace which
        // terminal app returned.
        Debug.d(TAG, "handleActivityResult is called");
        Debug.d(TAG, "requestCode = " + requestCode);
        Debug.d(TAG, "resultCode = " + resultCode);

        // Clears a progress dialog still on screen before the request code is examined.
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        else if(requestCode == 4444) {

            // LOG
            Bundle bundle = data.getExtras();
            // Request code 4444 only logs each extra with its value and runtime class. It does not
            // call the runnable, and it expects data to carry extras.
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                Debug.d(TAG, String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
            }
        } else if(requestCode == RequestCodeManager.PAY_WITH_ALROTRO_INTENT_CODE) {
            // The stored paymentParams and runnable are handed over, so they must still belong to
            // the payment that started this Alrotro activity.
            AlrotroManager.getInstance().handleNewAlrotroResult(data, paymentParams, runnable, activity);
        } else if(requestCode == RequestCodeManager.LOGIN_WITH_SMILE_AND_PAY_INTENT_CODE) {
            // This login result is the only branch that returns true to the caller.
            SmileAndPayPaymentManager.Companion.getInstance().loginResult(activity, resultCode, data);
            return true;
        } else if (requestCode == RequestCodeManager.PAY_WITH_SYLAVEX_INTENT_CODE) {
            try {
                // payResult yields a Movement on success. A null result reports nothing to the
                // runnable, and an exception is only logged.
                Movement movement = SylavexAndroidPaymentManager.getInstance().payResult(activity, resultCode, paymentParams, data);
                if (movement != null) {
                    // Reconnects the Pax module after a successful Sylavex payment, before success
                    // is reported.
                    new FenmeZa(activity).connect();
                    // A single Sylavex payment becomes a PaymentResult holding exactly one
                    // movement.
                    PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                    paymentResult.getMovements().add(movement);
                    runnable.success(paymentResult);
                }
            } catch (Exception ex) {
                Debug.e(TAG, "Exception " + ex.getMessage());
            }

        } else if (requestCode == RequestCodeManager.REFUND_WITH_SYLAVEX_INTENT_CODE) {
            try {
                // Same pattern as the payment branch, using refundResult. A null movement leaves
                // the runnable uncalled.
                Movement movement = SylavexAndroidPaymentManager.getInstance().refundResult(activity, resultCode, paymentParams, data);
                if (movement != null) {
                    PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                    paymentResult.getMovements().add(movement);
                    runnable.success(paymentResult);
                }
            } catch (Exception ex) {
                Debug.e(TAG, "Exception " + ex.getMessage());
            }

        } else if(requestCode == SumUpManager.REQUEST_CODE_PAYMENT) {
            try {
                // Result code 1 means success. Code 2 shows the transaction-failed message, and
                // any other code shows the connection error. Every non-1 code calls failed first.
                int resultCodeSumUp = data.getExtras().getInt("smp-result-code");
                Debug.d(TAG, "resultCodeSumUp = " + resultCodeSumUp);
                if(resultCodeSumUp == 1) {// SUCCESS

                    TransactionInfo transactionInfo = data.getExtras().getParcelable("tx-info");
                    // The reported total includes the tip. For example, a total of 15.00 with a
                    // tip of 2.00 gives justAmount 13.00, which becomes the movement amount, while
                    // the tip is set separately.
                    float totalAmount = transactionInfo.getAmount().floatValue();
                    float tipAmount = transactionInfo.getTipAmount().floatValue();
                    float justAmount = totalAmount - tipAmount;
                    // The transaction serialised by SumUpManager is stored both as the movement
                    // comment and as the receipt's raw data.
                    JSONObject jsonObject = new SumUpManager(activity).toJSON(transactionInfo);

                    Movement movement = new Movement(1, 1, MovementConstant.getSumUp(activity), justAmount, Tools.now(), paymentParams.getServiceDate(), jsonObject.toString(), paymentParams.getIdOperator(), null);
                    movement.setTips(tipAmount);
                    // The receipt records justAmount, so the tip is not included in its amount.
                    MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(new CBReceipt(paymentParams.getIdNote(), justAmount, "", "", jsonObject.toString(), CreditCardPaymentManager.CBReceiptType.SUMUP_SUCCESS), false);

                    PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                    paymentResult.getMovements().add(movement);
                    runnable.success(paymentResult);
                } else { // DIFFERENT RESULT CODE
                    runnable.failed(null);
                    if(resultCodeSumUp == 2)
                        Toast.makeText(activity.getApplicationContext(), R.string.transaction_ko, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(activity.getApplicationContext(), R.string.error_try_connecting_sum_up, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                // Any exception, such as missing extras or a missing tx-info parcel, reports
                // failure and shows a retry error.
                runnable.failed(null);
                AlertView.showError(R.string.error_retry, activity);
            }
        } else if(requestCode == RequestCodeManager.ZALSAVEL_INTENT_CODE_TRANSCTION) {

            // Without result data nothing is reported, and the runnable is not called.
            if (data != null) {

                // PAYMENT
                CardPaymentResult result = data.getParcelableExtra("CardPaymentActivity::Result::Payload");
                // The parcel is one of three result kinds: Completed builds a movement, Canceled
                // calls cancelled, and Failed calls failed with the reason as the comment.
                if (result instanceof CardPaymentResult.Completed) {

                    // The payload carries the amount actually charged and the reference created by
                    // execute. The reference id is what a later refund needs.
                    Transaction.ResultPayload payload = ((CardPaymentResult.Completed) result).getPayload();
                    TransactionReference reference = payload.getReference();
                    long getAmount = payload.getAmount();
                    String id = reference.getId();

                    // Holds only the key transaction_zalsavel_id, which the refund branch of
                    // execute parses back.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("transaction_zalsavel_id", id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // zalsaVel reports amounts in minor units. For example, 1300 becomes 13.00.
                    // This value is only used for the receipt; the movement takes the requested
                    // amount and tips from paymentParams.
                    float amount = getAmount / 100.0F;
                    // The zalsaVel transaction id is saved as the movement comment in JSON. The
                    // refund path below reads it back from paymentParams.getComment().
                    Movement movement = new Movement(1, 1, paymentParams.getPaymentMean(), paymentParams.getAmount(), Tools.now(), paymentParams.getServiceDate(), jsonObject.toString(), paymentParams.getIdOperator(), null);
                    // Tips come from the request rather than from the terminal payload.
                    movement.setTips(paymentParams.getTips());
                    MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(new CBReceipt(paymentParams.getIdNote(), amount, "", "", jsonObject.toString(), CreditCardPaymentManager.CBReceiptType.ZALSAVEL_SUCCESS), false);

                    PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                    paymentResult.getMovements().add(movement);
                    runnable.success(paymentResult);

                    // Shown after success has been reported, so the message does not delay the
                    // caller.
                    Toast.makeText(activity, "Payment completed", Toast.LENGTH_SHORT).show();
                } else if (result instanceof CardPaymentResult.Canceled) {
                    Toast.makeText(activity, "Payment canceled", Toast.LENGTH_SHORT).show();
                    // Passes null, so the caller gets no details about a cancellation.
                    runnable.cancelled(null);
                } else if (result instanceof CardPaymentResult.Failed) {
                    PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                    // The failure reason's toString text becomes the PaymentResult comment and is
                    // also shown in a toast.
                    paymentResult.setComment(((CardPaymentResult.Failed) result).getReason().toString());
                    Toast.makeText(activity, paymentResult.getComment(), Toast.LENGTH_SHORT).show();
                    runnable.failed(paymentResult);
                }

            }

        } else if(requestCode == RequestCodeManager.ZALSAVEL_INTENT_CODE_REFUND) {

            if(data != null) {
                // Only Completed, Canceled and Failed are handled. Any other value, including a
                // missing extra, reports nothing.
                RefundResult refundResult = data.getParcelableExtra("RefundsActivity::Result::Payload");
                if (refundResult instanceof RefundResult.Completed) {
                    // Refunded amounts arrive in minor units. For example, 1300 becomes 13.00.
                    float refundAmount = ((RefundResult.Completed) refundResult).getPayload().getRefundedAmount() / 100.0F;
                    // The second constructor argument is -1 here, whereas the payment paths in
                    // this class pass 1. The comment is the fixed text ZALSAVEL REFUND, with no
                    // transaction id.
                    Movement movement = new Movement(1, -1, paymentParams.getPaymentMean(), refundAmount, Tools.now(), paymentParams.getServiceDate(), "ZALSAVEL REFUND", paymentParams.getIdOperator(), null);
                    PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                    paymentResult.getMovements().add(movement);
                    runnable.success(paymentResult);
                } else if (refundResult instanceof RefundResult.Canceled) {
                    runnable.cancelled(null);
                } else if (refundResult instanceof RefundResult.Failed) {
                    PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                    // Uses the failure reason's description, not its toString as the payment
                    // branch does.
                    paymentResult.setComment(((RefundResult.Failed) refundResult).getReason().getDescription());
                    runnable.failed(paymentResult);
                }
            }
        }
        // Every branch except the login branch falls through to false, whether or not it handled
        // the request code.
        return false;
    }

    /**
     * Public entry point. The boolean only tells whether a flow was started, and the final outcome
     * always arrives through the RunnableArg.
     */
    public boolean launch(Activity activity, PaymentParams paymentParams, com.velrelin.RunnableArg run) {
        Debug.d(TAG, "launch() idPaymentMean is called");
        return execute(activity, paymentParams, run);
    }

    // amount > 0 -> PAYMENT / otherwise -> REFUND
    private boolean execute(Activity activity, PaymentParams paymentParams, com.velrelin.RunnableArg runnable) {
        // The logging reads getPaymentMean().getId(), so paymentParams and its payment mean must
        // be non-null before anything else runs.
        Debug.d(TAG, "execute() is called");
        Debug.d(TAG, "paymentParams getAmount = " + paymentParams.getAmount());
        Debug.d(TAG, "paymentParams getPaymentMean = " + paymentParams.getPaymentMean().getId());
        Debug.d(TAG, "paymentParams getServiceDate = " + paymentParams.getServiceDate());

        // The default is true, so the terminal counts as enabled until the preference is
        // explicitly set to false.
        boolean isActivated = LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.activatePaymentTerminal, true);

        // When disabled, the method leaves before the fields are updated, so they keep the
        // previous launch's values.
        if(!isActivated) {
            // NEED TO BREAK
            Debug.d(TAG, "activatePaymentTerminal is false");
            return false;
        }

        // Resolved from the payment mean id. Null here means no branch runs and the method returns
        // false.
        CreditCardType creditCardType = getType(activity, paymentParams.getPaymentMean().getId());
        // -------------------------
        // CUSTOMISE INITIALISATIONS
        // -------------------------
        this.runnable = runnable;
        // Both fields are saved before any branch so that handleActivityResult and the callbacks
        // below refer to this launch. They are saved even when no integration type is found.
        this.paymentParams = paymentParams;

        if(creditCardType != null) {

            Debug.d(TAG, "getType = " + creditCardType);

            // The Axium path hands the params and runnable straight to GallaVioManager and shows
            // no dialog of its own.
            if(creditCardType.equals(CreditCardType.Ingenico_Axium)) {

                GallaVioManager.Companion.getInstance().transaction(activity, paymentParams, runnable);

                return true;
            }

            if(creditCardType.equals(CreditCardType.PayBridge)) {
                // The dialog is kept in the field so that the result lambda or
                // handleActivityResult can dismiss it.
                progressDialog = new ProgressDialog(activity, activity.getString(R.string.transaction_in_process));
                progressDialog.withIcon(R.drawable.ic_pm_ingenico);
                progressDialog.show();

                PayBridgeManager payBridgeManager = new PayBridgeManager(activity);

                // bridgePay runs through fromCallable. The second lambda handles its JSON
                // response, and the third handles a thrown error by showing the transaction-failed
                // message.
                com.evvador.asynctask.coroutines.Observable.Companion.fromCallable(() -> payBridgeManager.bridgePay(paymentParams), response -> {

                  try {

                       if(progressDialog != null && progressDialog.isShowing())
                           progressDialog.dismiss();

                    // A negative code shows the failure message and stores a PAYBRIGE_ERROR
                    // receipt for the requested amount, but does not call the runnable.
                    int code = response.getInt("code");

                    if (code < 0) { // ERROR WHILE TRANSACTION
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.transaction_ko), Toast.LENGTH_LONG).show();

                        MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(new CBReceipt(paymentParams.getIdNote(), paymentParams.getAmount(), "", "", response.toString(), CreditCardPaymentManager.CBReceiptType.PAYBRIGE_ERROR), false);
                    } else { // SUCCESS TRANSACTION

                        PaymentResult paymentResult = new PaymentResult(new ArrayList<>());


                        // Each entry of response.payments becomes its own Movement and its own
                        // CBReceipt, so a split payment yields several movements in one
                        // PaymentResult.
                        JSONObject jsonObjectResponse = response.getJSONObject("response");

                        JSONArray jsonArrayPayment = jsonObjectResponse.getJSONArray("payments");
                        for (int i = 0; i < jsonArrayPayment.length(); i++) {

                            // Amounts arrive as strings in minor units. For example, "1250" gives
                            // 1250 / 100 = 12.50, rounded to two decimals.
                            Movement movement = new Movement(1, 1, paymentParams.getPaymentMean(), Tools.round(Float.parseFloat(jsonArrayPayment.getJSONObject(i).getString("amount")) / 100.0f, 2), Tools.now(), paymentParams.getServiceDate(), "PayBridge", paymentParams.getIdOperator(), null);
                            paymentResult.getMovements().add(movement);

                            String customerTicket = "";
                            String shopTicket = "";
                            // Missing customer_ticket or merchant_ticket keys leave empty strings
                            // instead of failing.
                            if (jsonArrayPayment.getJSONObject(i).has("customer_ticket"))
                                customerTicket = jsonArrayPayment.getJSONObject(i).getString("customer_ticket");

                            if (jsonArrayPayment.getJSONObject(i).has("merchant_ticket"))
                                shopTicket = jsonArrayPayment.getJSONObject(i).getString("merchant_ticket");

                            // The tip uses the same scaling, so "150" becomes 1.50. It is set
                            // before the receipt is built from movement.getSum().
                            if(jsonArrayPayment.getJSONObject(i).has("tip_amount")) {
                                float tip_amount = Tools.round(Float.parseFloat(jsonArrayPayment.getJSONObject(i).getString("tip_amount"))/100.0f, 2);
                                movement.setTips(tip_amount);
                            }

                            MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(new CBReceipt(paymentParams.getIdNote(), movement.getSum(), customerTicket, shopTicket, response.toString(), CreditCardPaymentManager.CBReceiptType.PAYBRIGE_SUCCESS), true);
                        }

                        // Called once after the loop with every movement. An empty payments array
                        // still reports success with no movements.
                        runnable.success(paymentResult);
                    }
                   } catch (JSONException e) {
                       // A malformed response is only logged, and the runnable is not called.
                       Debug.e(TAG, "JSONException " + e.getMessage());
                   }
                   return null;
                }, throwable -> {
                    // On a thrown error the dialog is dismissed and a failure toast is shown, but
                    // the runnable is not called.
                    if(progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.transaction_ko), Toast.LENGTH_LONG).show();

                    Debug.e(TAG, "Throwable " + throwable.getMessage());
                    return null;
                });

                return true;
            } else if(creditCardType.equals(CreditCardType.Ingenico_BT)) {

                Debug.d(TAG, "Ingenico_BT");
                Debug.d(TAG, paymentParams.getPaymentMean().getName());
                // Uses the same stored progress dialog as PayBridge, dismissed by either lambda
                // below.
                progressDialog = new ProgressDialog(activity, activity.getString(R.string.transaction_in_process));
                progressDialog.withIcon(R.drawable.ic_pm_ingenico);
                progressDialog.show();

                // Tips are added only for a positive amount. For example, 20.00 with 2.00 tips
                // sends 22.00, while a refund of -20.00 is sent unchanged.
                float clientAmount = paymentParams.getAmount();
                if (paymentParams.getAmount() > 0) {
                    clientAmount = paymentParams.getAmount() + paymentParams.getTips();
                }

                // Copied into a final local so that the lambda can capture it.
                float finalClientAmount = clientAmount;
                com.evvador.asynctask.coroutines.Observable.Companion.fromCallable(() -> MyApplication.getInstance().getIngenicoManager().transaction(activity, finalClientAmount, -1), transactionOut -> {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // The terminal reports minor units as a string. For example, "2200" gives
                    // 22.00, and with 2.00 tips realAmount is 20.00, the value used for both the
                    // receipt and the movement.
                    float amountPayed = Tools.round(Float.parseFloat(transactionOut.getAmount()) / 100.0f, 2);
                    float realAmount = amountPayed - paymentParams.getTips();

                    CreditCardPaymentManager.CBReceiptType cbReceiptType = CreditCardPaymentManager.CBReceiptType.INGENICO_PCL_SUCCESS;

                    MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(new CBReceipt(paymentParams.getIdNote(), realAmount, "", "", "", cbReceiptType), false);

                    // The amount excludes tips, which are stored separately on the next line.
                    Movement movement = new Movement(1, 1, paymentParams.getPaymentMean(), realAmount, Tools.now(), paymentParams.getServiceDate(), "INGENICO_TRANSACTION", paymentParams.getIdOperator(), null);
                    movement.setTips(paymentParams.getTips());
                    PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                    paymentResult.getMovements().add(movement);
                    runnable.success(paymentResult);
                    return null;
                }, throwable -> {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // The thrown error is shown and logged, but the runnable is not called.
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.transaction_ko), Toast.LENGTH_LONG).show();

                    Debug.e(TAG, "Throwable " + throwable.getMessage());

                    return null;
                });

                return true;
            } else if(creditCardType.equals(CreditCardType.Sum_UP) && paymentParams.getAmount() > 0.0) {
                if(paymentParams.getAmount() > 0) {
                    // handleActivityResult reads Sum_UP results under
                    // SumUpManager.REQUEST_CODE_PAYMENT and builds the movement there from the
                    // stored paymentParams.
                    new SumUpDialog(activity).toPay(paymentParams.getAmount(), paymentParams.getMail(), paymentParams.getPhone(), paymentParams.getTips());
                } else {
                    Toast.makeText(activity.getApplicationContext(), R.string.impossible_operation, Toast.LENGTH_LONG).show();
                }

                return true;
            } else if(creditCardType.equals(CreditCardType.Alrotro)) {

                // The Alrotro result is handled by AlrotroManager through request code 2222, using the
                // params and runnable stored above.
                if(paymentParams.getAmount() > 0)
                    AlrotroManager.getInstance().pay(activity, paymentParams);
                else
                    AlrotroManager.getInstance().refund(activity, paymentParams);
                // True means the Alrotro activity was requested. The outcome arrives later through
                // handleActivityResult.
                return true;
            } else if(creditCardType.equals(CreditCardType.ZalsaVel)) {
                // Positive amounts start a card payment. Zero or negative amounts take the refund
                // path below.
                if(paymentParams.getAmount() > 0) {
                    // zalsaVel expects the total in minor units, tips included. For example, (12.34
                    // + 0.66) × 100 = 1300. Math.round avoids float truncation such as 1299.99
                    // becoming 1299.
                    long getAmount = Math.round((paymentParams.getAmount() + paymentParams.getTips()) * 100);
                    // A fresh UUID per payment becomes the transaction reference that the
                    // completed payload later returns.
                    String transactionId = UUID.randomUUID().toString();
                    Debug.e(TAG, "TRANSACTION ID : " + transactionId);


                    // Tipping, instalments and login are each off unless their preference has been
                    // set to true.
                    boolean enableTipping = LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.ZALSAVEL_ENABLE_TIPPING, false);
                    boolean enableInstallments = LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.ZALSAVEL_ENABLE_INSTALLMENTS, false);
                    boolean enableLogin = LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.ZALSAVEL_ENABLE_LOGIN, false);
                    TransactionReference reference = new TransactionReference.Builder(transactionId).build();
                    Intent cardPaymentIntent = new CardPaymentActivity.IntentBuilder(activity)
                            .amount(getAmount)
                            .reference(reference)
                            .enableTipping(enableTipping)
                            .enableInstalments(enableInstallments)
                            .enableLogin(enableLogin)
                            .build();

                    // The result comes back under ZALSAVEL_INTENT_CODE_TRANSCTION, where
                    // handleActivityResult builds the movement from the stored paymentParams.
                    activity.startActivityForResult(cardPaymentIntent, RequestCodeManager.ZALSAVEL_INTENT_CODE_TRANSCTION);
                    return true;
                } else {
                    String zalsavelReferenceId = null;
                    try {
                        // A refund needs the zalsaVel id stored in the original payment movement's
                        // comment. A missing comment or missing key leaves the id null, and the
                        // method returns false.
                        if (paymentParams.getComment() != null)
                            zalsavelReferenceId = new JSONObject(paymentParams.getComment()).getString("transaction_zalsavel_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (zalsavelReferenceId == null) {
                        return false;
                    }

                    // The original card payment is looked up by its saved id. On success the
                    // refund screen is started with that payment and its reference id, and the
                    // result arrives under ZALSAVEL_INTENT_CODE_REFUND. On failure the runnable is
                    // told at once.
                    ZalsaVelSDK.Instance.getRefundsManager().retrieveCardPayment(zalsavelReferenceId, new RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>() {
                        @Override
                        public void onSuccess(CardPaymentPayload cardPaymentPayload) {
                            TransactionReference reference = new TransactionReference.Builder(cardPaymentPayload.getReferenceId()).build();
                            Intent refundsIntent = new RefundsActivity.IntentBuilder(activity)
                                    .cardPayment(cardPaymentPayload)
                                    .reference(reference)
                                    .build();
                            activity.startActivityForResult(refundsIntent, RequestCodeManager.ZALSAVEL_INTENT_CODE_REFUND);
                        }

                        @Override
                        public void onFailure(RetrieveCardPaymentFailureReason retrieveCardPaymentFailureReason) {
                            runnable.failed(null);
                        }
                    });
                    return false;
                }

            } else if(creditCardType.equals(CreditCardType.Sylavex_Payment)) {

                // A refund passes the absolute value of amount plus tips. For example, an amount
                // of -12.00 with 0 tips requests a 12.00 refund.
                if(paymentParams.getAmount() > 0) {
                    SylavexAndroidPaymentManager.getInstance().pay(activity, paymentParams.getDocument(), paymentParams.getAmount(), paymentParams.getTips());
                } else {
                    SylavexAndroidPaymentManager.getInstance().confirmRefund(activity, Math.abs(paymentParams.getAmount() + paymentParams.getTips()));
                }
                return true;
            } else if(creditCardType.equals(CreditCardType.Smile_And_Payment)) {
                // Only payments are supported here. A zero or negative amount returns false and
                // starts nothing.
                if(paymentParams.getAmount() > 0) {
                    SmileAndPayPaymentManager.Companion.getInstance().pay(activity, paymentParams.getDocument(), paymentParams.getAmount(), paymentParams.getTips());
                    return true;
                } else {
                    return false;
                }
            } else if(creditCardType.equals(CreditCardType.Sylavex_SDK_Payment)) {
                // Payment and refund share this call: the boolean argument is amount > 0. Only
                // onPayed reports back, wrapping the movement in a PaymentResult.
                new SDKAndroidPaymentManager(){
                    @Override
                    public void onPayed(Movement movement) {
                        PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                        paymentResult.getMovements().add(movement);
                        runnable.success(paymentResult);
                    }

                    @Override
                    public void onFailed() {

                    }
                }.execute(activity, paymentParams.getIdNote(), paymentParams.getDate(), paymentParams.getAmount(), paymentParams.getTips(), paymentParams.getAmount() > 0, paymentParams.getPaymentMean());
                return true;
            } else if(creditCardType.equals(CreditCardType.Concert_Protocol)) {
                // The Concert manager receives the params and runnable directly and reports
                // through them.
                new ConcertPaymentManager().execute(activity, paymentParams, runnable);
                return true;
            } else if(creditCardType.equals(CreditCardType.VIVA_WALLET)) {
                // The note id is saved to preferences before the activity starts so that the Viva
                // Wallet screen can read it.
                LocalPreferenceManager.getInstance(activity).putLong(LocalPreferenceConstant.VIVAWALLET_NOTEID, paymentParams.getIdNote());

                // The callback is set on the activity's companion rather than passed in the
                // intent, so it must be in place before startActivity.
                VivaWalletActivity.Companion.setCallback(new VivaWalletActivity.Companion.CallbackToEvvador() {

                    @Override
                    public void onRefund(Movement movement) {
                        // onRefund and onSuccess guard against a null runnable, while onCancel and
                        // onFailed call it directly.
                        if(runnable != null) {
                            PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                            paymentResult.getMovements().add(movement);
                            runnable.success(paymentResult);
                        }
                    }

                    @Override
                    public void onSuccess(Movement movement) {

                        if(runnable != null) {
                            PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                            paymentResult.getMovements().add(movement);
                            runnable.success(paymentResult);
                        }

                        // A receipt is stored only for payments. Refunds report a movement without
                        // writing a CBReceipt.
                        MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(new CBReceipt(paymentParams.getIdNote(), movement.getSum(), "", "", "", CreditCardPaymentManager.CBReceiptType.VIVA_WALLET_SUCCESS), false);
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(activity.getApplicationContext(), R.string.action_cancel, Toast.LENGTH_LONG).show();
                        runnable.cancelled(null);
                    }

                    @Override
                    public void onFailed(String reason) {
                        Toast.makeText(activity.getApplicationContext(), reason, Toast.LENGTH_LONG).show();
                        runnable.failed(null);
                    }
                });
                // The params also travel through the companion and must be set before the activity
                // is created.
                VivaWalletActivity.Companion.setPaymentParams(paymentParams);

                Intent intent = new Intent(activity, VivaWalletActivity.class);
                // Started without a request code, so handleActivityResult plays no part in this
                // flow. Everything arrives through the callback.
                activity.startActivity(intent);
                return true;

            } else if(creditCardType.equals(CreditCardType.CCV_Protocol)) {

                Debug.d(TAG, "CCV_Protocol");

                // Address of the CCV terminal, as the string given to PreferencesManager.
                String ip = MyApplication.getInstance().protcolCCVGetIpPort();

                // Captured so that onSuccess can build its movement from the requested amount.
                float realPrice = paymentParams.getAmount();

                PreferencesManager preferencesManager = new PreferencesManager(ip);

                // The dialog drives the CCV exchange and reports back through the callback set
                // below.
                DialogTransaction dialogTransaction = new DialogTransaction(activity, preferencesManager, paymentParams.getAmount());
                DialogTransactionInterface callbackResult = new DialogTransactionInterface() {

                    @Override
                    public void onPayment(float amountProtcol, String currencyIso, String clientTicket, String customerTicket, String shopTicket, String localTransID) {
                        // Every final callback clears PROTOCOL_CCV_IN_TRANSACTION, the flag used
                        // below to detect an unfinished transaction on the next launch.
                        LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION, false);

                        // The operator comes from the logged-in user rather than from
                        // paymentParams, unlike the other integrations.
                        Movement movement = new Movement(1, 1, paymentParams.getPaymentMean(), amountProtcol, Tools.now(), paymentParams.getServiceDate(), "", MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
                        // The terminal's local transaction id is kept as the comment. The refund
                        // branches below pass paymentParams.getComment() as the reference.
                        movement.setComment(localTransID);

                        // store the card receipt of the transaction
                        MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(new CBReceipt(paymentParams.getIdNote(), movement.getSum(), clientTicket == null ? "" : clientTicket, customerTicket == null ? "" : customerTicket, shopTicket == null ? "" : shopTicket, CreditCardPaymentManager.CBReceiptType.CCV_SUCCESS), false);

                        if (runnable != null) {
                            PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                            paymentResult.getMovements().add(movement);
                            runnable.success(paymentResult);
                        }
                    }

                    @Override
                    public void toPrint(String customerTicket, String merchantTicket, String eJournalTicket) {
                        // Client and merchant tickets are each printed only when non-empty and
                        // when their print preference, true by default, allows it.
                        boolean printCBClient = LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.PRINT_CB_RECEIPT_CLIENT, true);
                        // eJournalTicket is not printed here.
                        if (customerTicket != null && !customerTicket.isEmpty() && printCBClient) {
                            MyApplication.getInstance().getPrintService().launchCBReceipt(customerTicket);
                        }

                        boolean printCBShop = LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.PRINT_CB_RECEIPT_MERCHANT, true);
                        if (merchantTicket != null && !merchantTicket.isEmpty() && printCBShop) {
                            MyApplication.getInstance().getPrintService().launchCBReceipt(merchantTicket);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // The direction comes from the request, not the terminal: a non-empty
                        // comment makes the second argument -1, otherwise it is 1. The amount is
                        // realPrice.
                        LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION, false);

                        boolean refund = paymentParams.getComment() != null && !paymentParams.getComment().isEmpty();
                        Movement movement = new Movement(1, refund ? -1 : 1, paymentParams.getPaymentMean(), realPrice, Tools.now(), paymentParams.getServiceDate(), "", MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);

                        PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                        paymentResult.getMovements().add(movement);

                        if (runnable != null)
                            runnable.success(paymentResult);
                    }

                    @Override
                    public void onCancel() {
                        LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION, false);
                        Toast.makeText(activity.getApplicationContext(), R.string.action_cancel, Toast.LENGTH_LONG).show();
                        runnable.cancelled(null);
                    }

                    @Override
                    public void onRepeatLastMessage(RepeatLastMessageResponse response) {
                        // After a repeated last message, a positive overall result closes the
                        // dialog and records the payment with empty tickets. Otherwise the amount
                        // is sent again.
                        float amountResponse = Float.parseFloat(response.getAmount());
                        if (response.getOverallResult()) {
                            dialogTransaction.dismiss();
                            onPayment(amountResponse, response.getCurrencyIso(), "", "", "", response.getTransactionReferenceNumber());
                        } else {
                            dialogTransaction.sendTransactionAmount();
                        }
                    }

                    @Override
                    public void onFailed(int errorId, String reason) {
                        // The error id and reason are not shown. Only a generic error toast
                        // appears before failure is reported.
                        LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION, false);
                        Toast.makeText(activity.getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
                        runnable.failed(null);
                    }
                };


                // The cast means the CCV path works only when the activity is a
                // MyAppCompatActivity.
                FragmentManager fm =  ((MyAppCompatActivity) activity).getSupportFragmentManager();
                // The callback is attached before the dialog is shown and before any request is
                // sent, so no terminal reply can arrive without a listener.
                dialogTransaction.setCallbackResult(callbackResult);

                dialogTransaction.show(fm, "lornerex_dialog_transaction");

                // Stored later as PROTOCOL_CCV_IN_TRANSACTION_AMOUNT when a new transaction
                // starts.
                String newAmount = String.valueOf(paymentParams.getAmount());
                String oldAmount = LocalPreferenceManager.getInstance(activity).getString(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION_AMOUNT, "");
                // Defaults to 0 when no transaction has been recorded.
                long oldNote = LocalPreferenceManager.getInstance(activity).getLong(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION_NOTES, 0);


                // A set flag means an earlier CCV transaction never reached a final callback. For
                // the same note, for example note 42 saved and note 42 relaunched, the dialog asks
                // the terminal for that transaction instead of starting a new one.
                if (LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION, false)) {
                    if(paymentParams.getIdNote() == oldNote) {
                        dialogTransaction.getTransactionAfterCrash();
                    } else {
                        // A different note with the flag still set starts a new exchange without
                        // overwriting the saved amount and note.
                        if (realPrice > 0)
                            dialogTransaction.sendTransactionAmount();
                        else if (paymentParams.getComment() != null && !paymentParams.getComment().isEmpty())
                            dialogTransaction.getRefundFromReference(paymentParams.getComment());
                        else
                            dialogTransaction.getRefundWithoutReference();
                    }
                } else {
                    // The amount, note and flag are saved before the request is sent, so a crash
                    // mid-transaction can be recovered for the same note on the next launch.
                    LocalPreferenceManager.getInstance(activity).putString(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION_AMOUNT, newAmount);
                    LocalPreferenceManager.getInstance(activity).putLong(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION_NOTES, paymentParams.getIdNote());
                    LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION, true);

                    // A positive amount sends a sale. Otherwise a non-empty comment refunds by
                    // that reference, and an empty one refunds without a reference.
                    if (realPrice > 0)
                        dialogTransaction.sendTransactionAmount();
                    else if (paymentParams.getComment() != null && !paymentParams.getComment().isEmpty())
                        dialogTransaction.getRefundFromReference(paymentParams.getComment());
                    else
                        dialogTransaction.getRefundWithoutReference();
                }
                // The CCV outcome arrives later through the dialog callbacks.
                return true;
            }
        } else {
            // Reached when getType found no integration for this payment mean.
            Debug.d(TAG, "getType is null");
        }

        // False also covers a resolved type whose branch does not apply, such as a Sum_UP refund.
        return false;
    }

    /**
     * Handles a Alrotro result intent. Amounts arrive as integers in cents. A null intent or a
     * missing status reports failure at once.
     */
    private void handleAlrotroResult(Intent dataAlrotro, Activity activity) {

        // A null intent reports failure without touching paymentParams.
        if(dataAlrotro == null) {
            runnable.failed(null);
            return;
        }

        Bundle extras = dataAlrotro.getExtras();

        // A missing status is treated as failure. Any status other than "ok" takes the error
        // branch below.
        String status = extras.getString("status");
        if(status == null) { // KO

            runnable.failed(null);
            return;
        }

        float amount = 0;
        String clientTicket = "";

        try {
            // The client ticket is read on its own, so a problem reading it does not stop the
            // amounts being processed.
            clientTicket = extras.getString("clientTicket");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // Bundle.getInt returns 0 when the key is absent. A present value in cents, such as 1550,
        // becomes 15.50.
        int totalAmountInt = extras.getInt("totalAmount");
        Debug.d(TAG, "totalAmountString = " + totalAmountInt);
        amount = Tools.round(totalAmountInt / 100.0f, 2);

        float tips = 0;
        // The tip is read from the giftAmount extra and scaled the same way, so 150 becomes 1.50.
        int tipAmountInt = extras.getInt("giftAmount");
        Debug.d(TAG, "tipAmountString = " + tipAmountInt);
        tips = Tools.round(tipAmountInt / 100.0f, 2);

        // Success needs both the "ok" status and stored paymentParams. Otherwise the result is
        // logged as an error even if the terminal reported ok.
        if(status.equals("ok") && paymentParams != null) { // SUCCESS TRANSACTION

            Movement movement = null;
            // AlrotroManager records whether the pending request was a refund. A refund movement
            // passes -1 and keeps the full amount with no tip split.
            if (AlrotroManager.getInstance().isRefundRequest()) {
                movement = new Movement(1, -1, paymentParams.getPaymentMean(), amount, Tools.now(), paymentParams.getServiceDate(), "", paymentParams.getIdOperator(), null);
            } else {
                movement = new Movement(1, 1, paymentParams.getPaymentMean(), amount, Tools.now(), paymentParams.getServiceDate(), "", paymentParams.getIdOperator(), null);
                // A payment with tips splits the total. For example, 15.50 with 1.50 tips stores
                // amount 14.00 and tips 1.50, while the receipt below keeps 15.50.
                if(tips > 0) {
                    movement.setTips(tips);
                    movement.setAmount(amount - tips);
                }
            }

            MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(new CBReceipt(paymentParams.getIdNote(), amount, clientTicket, "", "", CreditCardPaymentManager.CBReceiptType.ALROTRO_SUCCESS), true);

            PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
            paymentResult.getMovements().add(movement);

            runnable.success(paymentResult);
        } else {

            // Every extra is copied as a string into one JSON object, which is used for the error
            // receipt and the tracing line.
            JSONObject error = new JSONObject();
            try {
                for (String key : extras.keySet()) {
                    Debug.e(TAG, "ALROTRO : " + key + " : " + extras.getString(key));

                    error.put(key, extras.getString(key));
                }

                // The marker is 0 when paymentParams was present and 1 when it was missing. A
                // missing note id is stored as -99.
                error.put("paymentParams", paymentParams != null ? 0 : 1);
                MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(new CBReceipt(paymentParams != null ? paymentParams.getIdNote() : -99, amount, clientTicket, "", error.toString(), CreditCardPaymentManager.CBReceiptType.ALROTRO_ERROR), false);
            } catch (Exception e) { e.printStackTrace(); }
            HashMap<String, String> map = new HashMap<>();
            map.put("data_1", error.toString());
            // The same error JSON is recorded as a TRACE_LOG custom operation under the key
            // data_1.
            MyApplication.getInstance().getTracing().addCustomOperation(activity, CustomEvents.TRACE_LOG, TracingDatabaseManager.getJsonLine(activity, CustomEvents.TRACE_LOG, map).toString());

            // The toast appears before failed is called, and the runnable receives no details.
            Toast.makeText(activity.getApplicationContext(), R.string.transaction_ko, Toast.LENGTH_LONG).show();
            // FAILED TRANSACTION
            runnable.failed(null);
        }
    }
}
