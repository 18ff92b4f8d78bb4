/*
 * Runs card payments and refunds on a device that the POS detector reports as PAX E, through a
 * transaction dialog from the fenmeza library, and hands the outcome to a subclass. execute sends
 * a payment straight to pay; a refund first goes through a confirmation alert and then to refund.
 * Both paths build the resulting Movement before the transaction starts. Each then wraps the
 * amount and currency in a TransactionObject and shows MainDialog with a ResultTransactionPax
 * callback. That callback stores the terminal tickets as a CBReceipt, shows a toast, then calls
 * onPayed or onFailed. Both paths need the application's E600 manager; without it only a
 * login-failed toast is shown and neither callback runs.
 */
package com.pax;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.CBReceipt;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.dialogs.AlertView;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.velrelin.CreditCardPaymentManager;
import com.branono.devicerecognizer.POSDevices;
import com.fenmeza.Manager;
import com.fenmeza.ReceiptResponse;
import com.fenmeza.TransactionObject;
import com.fenmeza.dialog.MainDialog;
import com.fenmeza.dialog.interfaces.results.ResultTransactionPax;

/**
 * Subclasses receive the result through onPayed and onFailed, which fire from the dialog callback
 * after execute returns.
 */
public abstract class SDKAndroidPaymentManager {

    /**
     * True only when POSDevices reports a PAX E terminal; callers can use it to pick this manager
     * over other payment paths.
     */
    public static boolean isEligible(){
        return POSDevices.INSTANCE.isPaxE();
    }

    public static final String TAG = "SDKAndroidPaymentManager";

    /**
     * Receives the Movement built before the dialog opened: sign 1 with tips set for a payment,
     * sign -1 for a refund. It is called even when the success response is null.
     */
    public abstract void onPayed(Movement movement);
    /**
     * Called after a failed transaction; onCancel is empty, so a cancelled dialog reaches neither
     * onPayed nor this method.
     */
    public abstract void onFailed();

    private void confirmRefund(Activity activity, long idNote, String serviceDate, float value, PaymentMean paymentMean){

        Debug.d(TAG, "confirmRefund() is called");
        Debug.d(TAG, "serviceDate = "+serviceDate);
        Debug.d(TAG, "value = "+value);

        // The alert shows the amount rounded for display followed by the currency symbol; only the
        // positive button runs refund, and the negative button has no action.
        AlertView.confirmAlert(
                R.string.ok,
                R.string.action_cancel, Tools.roundDecimals(activity, value) + MerchantAccount.Companion.getInstance().currency.getSymbol(),
                activity.getString(R.string.confirm_refund),
                activity, () -> {
                    refund(activity, idNote, serviceDate, value, paymentMean);
                    return null;
                },
                null);
    }

    /**
     * Unlike pay, this has no check for non-positive amounts; execute passes it an absolute value.
     */
    private void refund(Activity context, long idNote, String serviceDate, float value, PaymentMean paymentMean){
        if(MyApplication.getInstance().getManagerPaxE600(null) != null) {

            // The Movement gets the amount after Tools.round(value, 2) with sign -1, while the
            // TransactionObject below gets the unrounded value.
            Movement payment = getResult(context, serviceDate, Tools.round(value, 2), -1, paymentMean);

            Manager manager = MyApplication.getInstance().getManagerPaxE600(null);
            // The cast requires the Activity to be an AppCompatActivity; any other Activity throws
            // ClassCastException here.
            FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();

            // The boolean flag is true here and false in pay, which marks this request as the
            // refund one.
            TransactionObject object = new TransactionObject(
                    value,
                    MerchantAccount.Companion.getInstance().getCurrency().getCode(),
                    MyApplication.getDecimals(),
                    (int)MerchantAccount.Companion.getInstance().currency.getNumber(),
                    true,
                    serviceDate
            );

            ResultTransactionPax result = new ResultTransactionPax() {
                @Override
                public void onSuccess(ReceiptResponse response) {
                    Log.e("Handler", "onSuccess");

                    if(response != null){
                        // Tickets are stored only for a positive note id and a non-null response;
                        // the receipt sum is the refunded movement's sum.
                        if(idNote > 0){
                            MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(
                                    new CBReceipt(
                                            idNote,
                                            payment.getSum(),
                                            response.customerTicket,
                                            response.merchantTicket,
                                            "",
                                            CreditCardPaymentManager.CBReceiptType.PAX_CARD_SUCCESS
                                    ),
                                    true
                            );
                        }

                    }
                    Toast.makeText(context, R.string.transaction_success, Toast.LENGTH_LONG).show();
                    onPayed(payment);
                }

                @Override
                public void onFailed(ReceiptResponse response) {
                    Log.e("Handler", "onFailed");

                    if(response != null){
                        if(idNote > 0){
                            MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(
                                    new CBReceipt(
                                            idNote,
                                            payment.getSum(),
                                            response.customerTicket,
                                            response.merchantTicket,
                                            "",
                                            CreditCardPaymentManager.CBReceiptType.PAX_CARD_ERROR
                                    ),
                                    true
                            );
                        }

                    }
                    Toast.makeText(context, R.string.transaction_ko, Toast.LENGTH_LONG).show();
                    // The qualified call is required: inside the anonymous class the name onFailed
                    // resolves to its own onFailed(ReceiptResponse), so an unqualified no-argument
                    // call would not compile.
                    SDKAndroidPaymentManager.this.onFailed();
                }

                @Override
                public void onCancel() {

                }
            };

            // The dialog runs the transaction with the manager and reports through result
            // asynchronously, so this method returns before any outcome is known.
            MainDialog dialog = new MainDialog(context, object, manager, result);

            dialog.show(fm, "pax_dialog_transaction");
        }else{
            Toast.makeText(context, R.string.pax_login_failed, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * A false pay flag means a refund of the absolute amount, so -8.5 becomes a refund of 8.5;
     * tips are ignored on that path.
     */
    public void execute(Activity activity, long idNote, String serviceDate, float value, float tips, boolean pay, PaymentMean paymentMean){
        Debug.d(TAG, "execute() is called");
        Debug.d(TAG, "value = "+value);
        Debug.d(TAG, "pay = "+pay);
        if(!pay){
            confirmRefund(activity, idNote, serviceDate, Math.abs(value), paymentMean);
        }else {
            pay(activity, idNote, serviceDate, value, tips, paymentMean);
        }
    }

    private void pay(Activity context, long idNote, String serviceDate, float value, float tips, PaymentMean paymentMean){
        Debug.d(TAG, "pay() is called");
        Debug.d(TAG, "serviceDate = " + serviceDate);
        Debug.d(TAG, "value = " + value);

        // Zero or negative amounts return silently, so neither onPayed nor onFailed is called.
        if(value <= 0)
            return;

        if (MyApplication.getInstance().getManagerPaxE600(null) != null) {

            // The Movement holds the amount without tips and stores the tips separately, while the
            // terminal charges both: value 20 and tips 2 give a 22 charge, a movement of 20 and
            // tips of 2.
            Movement payment = getResult(context, serviceDate, Tools.round(value, 2), 1, paymentMean);
            payment.setTips(tips);

            Manager manager = MyApplication.getInstance().getManagerPaxE600(null);

        FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();

            TransactionObject object = new TransactionObject(
                    value + tips,
                    MerchantAccount.Companion.getInstance().getCurrency().getCode(),
                    MyApplication.getDecimals(),
                    (int) MerchantAccount.Companion.getInstance().currency.getNumber(),
                    false,
                    serviceDate
            );

            ResultTransactionPax result = new ResultTransactionPax() {
                @Override
                public void onSuccess(ReceiptResponse response) {
                    Log.e("Handler", "onSuccess");

                    if (response != null) {
                        if (idNote > 0) {
                            MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(
                                    new CBReceipt(
                                            idNote,
                                            payment.getSum(),
                                            response.customerTicket,
                                            response.merchantTicket,
                                            "",
                                            CreditCardPaymentManager.CBReceiptType.PAX_CARD_SUCCESS
                                    ),
                                    true
                            );
                        }

                    }
                    Toast.makeText(context, R.string.transaction_success, Toast.LENGTH_LONG).show();
                    onPayed(payment);
                }

                @Override
                public void onFailed(ReceiptResponse response) {
                    Log.e("Handler", "onFailed");

                    if (response != null) {

                        if (idNote > 0) {
                            // A failed payment records its receipt with sum 0, whereas a failed
                            // refund records the movement's sum.
                            MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(
                                    new CBReceipt(
                                            idNote,
                                            0,
                                            response.customerTicket,
                                            response.merchantTicket,
                                            "",
                                            CreditCardPaymentManager.CBReceiptType.PAX_CARD_ERROR
                                    ),
                                    true
                            );
                        }

                    }
                    Toast.makeText(context, R.string.transaction_ko, Toast.LENGTH_LONG).show();
                    SDKAndroidPaymentManager.this.onFailed();
                }

                @Override
                public void onCancel() {

                }
            };

            MainDialog dialog = new MainDialog(context, object, manager, result);

            dialog.show(fm, "pax_dialog_transaction");
            Debug.d(TAG, "dialogPax.show");
        } else {
            Toast.makeText(context, R.string.pax_login_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the Movement reported to onPayed: sign is 1 for a payment and -1 for a refund. It is
     * stamped with Tools.now() and the logged-in operator id, and the caller passes a value
     * already rounded to two decimals.
     */
    private Movement getResult(Activity context, String serviceDate, float value, int sign, PaymentMean paymentMean){

        return new Movement(
                1,
                sign,
                paymentMean,
                value,
                Tools.now(),
                serviceDate,
                "",
                MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                null
        );
    }
}
