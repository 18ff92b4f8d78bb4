/*
 * Runs card payments and refunds by starting an external payment app's activity with an intent,
 * then turns that app's reply back into a Movement. pay and refund put the amount in hundredths
 * into the extras, together with the currency number, fraction digits and alphabetic code, and
 * call startActivityForResult with a request code from RequestCodeManager. The host activity must
 * pass the returned result code and intent, along with the PaymentParams it kept, to payResult or
 * refundResult. Those methods convert POS_FINAL_AMOUNT back to major units, store the holder
 * ticket for payments, and return a Movement, or null when anything fails. A lazily created
 * instance is shared through getInstance.
 */
package com.pax;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.CBReceipt;
import com.evvador.datas.payment.Movement;
import com.evvador.dialogs.AlertView;
import com.evvador.manager.RequestCodeManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.velrelin.CreditCardPaymentManager;
import com.velrelin.PaymentParams;
import com.branono.devicerecognizer.POSDevices;

public class SylavexAndroidPaymentManager {

    public static final String TAG = "SylavexAndroidPaymentManager";
    /**
     * Package name checked by isEligible; the requests themselves are addressed by the Intent_Name
     * action, not by this package.
     */
    public static final String PACKAGE_SYLAVEX_ANDROID = "com.sylavex.android.pfn.payment";

    public static final String Intent_Name = "com.sylavex.android.REQUEST";
    /**
     * Possible GLOBAL_STATUS values in the payment reply; payResult compares only against
     * Global_Status_Success and treats every other value as a failure.
     */
    public static final String Global_Status_Unknown = "0";
    public static final String Global_Status_Success = "1";
    public static final String Global_Status_Refused = "2";
    public static final String Global_Status_Aborted = "3";
    public static final String Global_Status_Error = "4";
    protected static SylavexAndroidPaymentManager mInstance;;

    /**
     * Get unique SylavexAndroidPaymentManager instance
     * @return {@link SylavexAndroidPaymentManager} instance
     */
    public static SylavexAndroidPaymentManager getInstance(){
        if(mInstance == null){
            mInstance = new SylavexAndroidPaymentManager();
        }
        return mInstance;
    }

    /**
     * Both conditions must hold: a PAX or LePhone device, and the payment app installed.
     */
    public static boolean isEligible(Context context){
        return (POSDevices.INSTANCE.isPax() || POSDevices.INSTANCE.isLePhone())
                && Tools.isApplicationInstalled(context, PACKAGE_SYLAVEX_ANDROID);
    }

    public void confirmRefund(Activity activity, float value){
        // A non-positive amount returns without showing the alert, so no refund is started.
        if(value <= 0)
            return;
        AlertView.confirmAlert(
                R.string.ok,
                R.string.action_cancel, Tools.roundDecimals(activity, value)+ MerchantAccount.Companion.getInstance().currency.getSymbol(),
                activity.getString(R.string.confirm_refund),
                activity,
                () -> {
                        refund(activity, value);
                        return null;
                },
                null);
    }

    private void refund(Activity activity, float value){

        Intent intent = new Intent(Intent_Name);

        Debug.d(TAG, "pay is called / value = "+value);
        // The amount is sent in hundredths as a rounded whole number, so 12.34 becomes "1234".
        value *= 100;
        Debug.d(TAG, "AMOUNT = "+String.valueOf(Math.round(value)));
        Debug.d(TAG, "CURRENCY_CODE = "+ MerchantAccount.Companion.getInstance().currency.getNumber());
        Debug.d(TAG, "CURRENCY_FRACTION = "+ MyApplication.getDecimals());
        Debug.d(TAG, "CURRENCY_ALPHA = "+ MerchantAccount.Companion.getInstance().currency.getCode());
        intent.putExtra("MESSAGE_TYPE", "Refund");
        intent.putExtra("AMOUNT", String.valueOf(Math.round(value)));
        intent.putExtra("CURRENCY_CODE", String.valueOf(MerchantAccount.Companion.getInstance().currency.getNumber()));
        intent.putExtra("CURRENCY_FRACTION", String.valueOf(MyApplication.getDecimals()));
        intent.putExtra("CURRENCY_ALPHA", MerchantAccount.Companion.getInstance().currency.getCode());
        intent.putExtra("MERCHANT_TRS_ID", "123456");

        // The reply arrives in the activity's onActivityResult under
        // REFUND_WITH_SYLAVEX_INTENT_CODE, where it must be handed to refundResult.
        activity.startActivityForResult(intent, RequestCodeManager.REFUND_WITH_SYLAVEX_INTENT_CODE);

    }

    /**
     * Only the activity result code is checked here, not GLOBAL_STATUS; a POS_FINAL_AMOUNT of
     * "1234" yields a refund Movement of 12.34 with sign -1. No receipt is stored for refunds.
     */
    public Movement refundResult(Context context, int resultCode, PaymentParams params, Intent intent){
        Movement movement = null;
        try {


            Bundle data = intent.getExtras();
            if (resultCode == Activity.RESULT_OK) {

                Debug.d(TAG, "POS_FINAL_AMOUNT "+data.getString("POS_FINAL_AMOUNT"));

                float value = Tools.round(Float.parseFloat(data.getString("POS_FINAL_AMOUNT")) /100, 2);

                // A final amount of zero returns null without any toast.
                if(value != 0){

                    movement = new Movement(
                            1,
                            -1,
                            params.getPaymentMean(),
                            value,
                            Tools.now(),
                            params.getServiceDate(),
                            "",
                            MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                            null
                    );

                }

            }else{
                Toast.makeText(context.getApplicationContext(), R.string.transaction_ko, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Debug.d(TAG, "Exception "+e.getMessage());
        }
        return movement;
    }

    /**
     * The request's amount includes tips: 20 plus 2.5 tips becomes 22.5 and is sent as "2250".
     * customerTicket travels as MERCHANT_PRIVATE_DATA.
     */
    public void pay(Activity activity, String customerTicket, float value, float tips){

        if(value <= 0)
            return;

        Intent intent = new Intent(Intent_Name);

        Debug.d(TAG, "pay is called / value = "+value);
        value += tips;
        value *= 100;
        Debug.d(TAG, "AMOUNT = "+String.valueOf(Math.round(value)));
        Debug.d(TAG, "CURRENCY_CODE = "+ MerchantAccount.Companion.getInstance().currency.getNumber());
        Debug.d(TAG, "CURRENCY_FRACTION = "+ MyApplication.getDecimals());
        Debug.d(TAG, "CURRENCY_ALPHA = "+ MerchantAccount.Companion.getInstance().currency.getCode());
        intent.putExtra("MESSAGE_NAME", "PosRequest");
        intent.putExtra("MESSAGE_TYPE", "Debit");
        intent.putExtra("AMOUNT", String.valueOf(Math.round(value)));
        intent.putExtra("CURRENCY_CODE", String.valueOf(MerchantAccount.Companion.getInstance().currency.getNumber()));
        intent.putExtra("CURRENCY_FRACTION", String.valueOf(MyApplication.getDecimals()));
        intent.putExtra("CURRENCY_ALPHA", MerchantAccount.Companion.getInstance().currency.getCode());
        intent.putExtra("MERCHANT_PRIVATE_DATA", customerTicket);
        intent.putExtra("POS_CAPABILITIES", "4000100");

        // The reply must be routed to payResult along with the same tips in PaymentParams, because
        // payResult subtracts them from the returned total.
        activity.startActivityForResult(intent, RequestCodeManager.PAY_WITH_SYLAVEX_INTENT_CODE);

    }

    /**
     * A payment counts as successful only when GLOBAL_STATUS equals "1"; a missing status throws,
     * which is caught and yields null without a toast.
     */
    public Movement payResult(Context context, int resultCode, PaymentParams params, Intent intent){
        Movement movement = null;
        try {

            Bundle data = intent.getExtras();
            String globalStatus = data.getString("GLOBAL_STATUS");

            if (globalStatus.equals(Global_Status_Success)) {

                Debug.d(TAG, "POS_FINAL_AMOUNT "+data.getString("POS_FINAL_AMOUNT"));
                Debug.d(TAG, "HOLDER_TICKET "+data.getString("HOLDER_TICKET"));

                float value = Tools.round(Float.parseFloat(data.getString("POS_FINAL_AMOUNT")) / 100, 2);

                String ticket = data.getString("HOLDER_TICKET");
                // The holder ticket is stored whenever it is present, even when the final amount
                // is zero and no Movement is returned.
                if(ticket != null){
                    MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(
                            new CBReceipt(
                                    params.getIdNote(),
                                    value,
                                    ticket,
                                    "",
                                    "",
                                    CreditCardPaymentManager.CBReceiptType.SYLAVEX_SUCCESS
                            ),
                            false
                    );
                }

                if(value != 0){

                    // The returned total includes tips, so they are removed to recover the base
                    // amount: "2250" gives 22.5, and minus 2.5 tips leaves a movement of 20.
                    value -= params.getTips();

                    movement = new Movement(
                            1,
                            1,
                            params.getPaymentMean(),
                            value,
                            Tools.now(),
                            params.getServiceDate(),
                            "",
                            MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                            null
                    );
                    movement.setTips(params.getTips());


                }

            }else{
                // The toast appends the raw status, for example "[2]" for a refused payment, so
                // the cause is visible to the operator.
                Toast.makeText(context.getApplicationContext(), context.getString(R.string.transaction_ko)+" ["+globalStatus+"]", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Debug.d(TAG, "Exception "+e.getMessage());
        }
        return movement;
    }
}
