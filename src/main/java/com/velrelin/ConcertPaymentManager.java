/*
 * Runs a card payment or refund through a payment terminal dialog and turns the outcome into
 * records. execute reads the terminal address, model and SMS, mail and ticket options from the
 * application, then builds the dialog with the total to charge. The dialog's payment, cancel and
 * error callbacks act on the result. A completed payment becomes one Movement and one stored card
 * receipt, which reach the caller's runnable through success. Cancel and error only set the
 * terminal flag or show messages. The activatePaymentTerminal preference is set true after payment
 * or cancel, and false once the error dialog is confirmed.
 */
package com.velrelin;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.torterio.dialog.DialogErrorConcert;
import com.torterio.dialog.DialogTransaction;
import com.torterio.utility.ConcertModel;
import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.CBReceipt;
import com.evvador.datas.payment.Movement;
import com.evvador.manager.PermissionManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;
import com.beltelin.VivaWalletActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ConcertPaymentManager {

    public void execute(final Activity activity, final PaymentParams paymentParams, final RunnableArg runnable) {

        // The returned array is read by position: 0 is the address, 1 the port, 2 the terminal
        // model, and 3 to 5 the SMS, mail and ticket options as text; Boolean.parseBoolean gives
        // false for anything except "true" in any letter case.
        String [] strings = MyApplication.getInstance().protcolConcertGetIpPort();
        String ip = strings[0];
        String port = strings[1];
        ConcertModel model = ConcertModel.fromString(strings[2]);
        boolean gestionSms = Boolean.parseBoolean(strings[3]);
        boolean gestionMail = Boolean.parseBoolean(strings[4]);
        boolean gestionTicket = Boolean.parseBoolean(strings[5]);

        // The terminal is asked for the amount plus tips, so 20 with 2 tips charges 22; a negative
        // amount gives a negative total, and that is flagged as a refund below.
        DialogTransaction dialogTransaction = new DialogTransaction(
                activity,
                ip,
                port,
                paymentParams.getPhone(),
                paymentParams.getMail(),
                model,
                paymentParams.getAmount() + paymentParams.getTips(),
                MerchantAccount.Companion.getInstance().currency.getNumber(),
                VivaWalletActivity.Companion.getJSONVivaWalletParams(activity),
                LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.activateLogs, false)
        ) {
            @Override
            public void payment(float amount, String date, String ticket) {
                // Records the reported amount minus tips, so a reported 22 with 2 tips stores 20
                // and the tips go in through setTips; the sign is -1 when the dialog is in refund
                // mode.
                Movement movement = new Movement(
                        1,
                        isRefund() ? -1 : 1,
                        paymentParams.getPaymentMean(),
                        amount - paymentParams.getTips(), Tools.now(),
                        paymentParams.getServiceDate(),
                        "protocol concert",
                        MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                        null);
                movement.setTips(paymentParams.getTips());

                CBReceipt cbReceipt;
                // A null ticket text is stored as empty, and gestionTicket is passed to the insert
                // with the receipt.
                MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(cbReceipt = new CBReceipt(paymentParams.getIdNote(), movement.getSum(), ticket == null ? "" : ticket, "", "", CreditCardPaymentManager.CBReceiptType.CONCERT_SUCCESS), gestionTicket);

                LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, true);

                // The result holds only this movement, with code OK; success is the only path on
                // which the runnable is called.
                final PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                paymentResult.getMovements().add(movement);

                runnable.success(paymentResult);
            }

            @Override
            public void cancel() {
                LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, true);

                Toast.makeText(activity.getApplicationContext(), R.string.transaction_ko, Toast.LENGTH_LONG).show();
            }

            @Override
            public void error(int errorCode, String errorMessage) {
                new DialogErrorConcert(activity, errorCode, errorMessage) {
                    @Override
                    public void onValid() {
                        // postError is the action handed to PermissionManager.
                        PermissionManager.execute(activity, 30, () -> postError(activity));
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(activity.getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
                    }
                }.show();
            }
        };
        dialogTransaction.setGestionSms(gestionSms);
        dialogTransaction.setGestionMail(gestionMail);
        // Refund mode comes only from the sign of the base amount, without the tips.
        dialogTransaction.setRefund(paymentParams.getAmount() < 0);
        dialogTransaction.show();
    }

    private void postError(Context activity) {
        //Tracing
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("data_1", "Manual mode enabled");
        MyApplication.getInstance().getTracing().addCustomOperation(activity, CustomEvents.TPE_LINK, TracingDatabaseManager.getJsonLine(activity, CustomEvents.TPE_LINK, hashMap).toString());

        LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, false);
    }
}
