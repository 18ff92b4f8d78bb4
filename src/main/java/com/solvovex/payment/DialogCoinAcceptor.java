/*
 * Turns the coin acceptor's results into calls on the callback of the PaymentCoinAcceptorManager
 * for one Movement. payment reports a refund or a finished payment through onSuccess, and error
 * switches on the error type from a Bundle: it writes a tracing entry and shows an alert whose
 * confirm Callable either closes out a partial payment through payment or calls onError.
 * incompleteTransaction follows the same alert-then-payment path, and coinsInserted passes amounts
 * straight through. errorIsOccur, set by an auto-recovery failure, keeps payment from marking the
 * acceptor online again and silences later inner-error GIF dialogs. dialogErrorGif remembers the
 * GIF dialog so that a second inner error closes it and shows a fallback alert.
 */
package com.solvovex.payment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.Movement;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.MyApplication;
import com.solvovex.CoinAcceptor;
import com.solvovex.dialog.DialogErrorGif;
import com.solvovex.dialog.DialogStatusCoinAcceptor;
import com.solvovex.dialog.DialogTransactionPayment;
import com.solvovex.glory.Tools;
import com.solvovex.utility.cash.Stacker;
import com.solvovex.utility.error.ErrorCoinAcceptor;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class DialogCoinAcceptor  extends DialogTransactionPayment {
    private final Movement movement;
    private final String TAG = "DialogTransactionPayment";
    /**
     * Read once when the dialog is built; later writes of the preference here do not change it, so
     * the no-internet branch goes by the state when the dialog opened.
     */
    private final boolean isCoinAcceptorOnline;
    private final PaymentCoinAcceptorManager manager ;

    /**
     * Set only by an auto-recovery failure and never cleared, so it holds for the rest of this
     * dialog's life.
     */
    private boolean errorIsOccur = false ;
    /**
     * Holds the last GIF error dialog so later errors can check whether it is still showing and
     * close it.
     */
    private DialogErrorGif dialogErrorGif ;

    public DialogCoinAcceptor(Activity ctx, PaymentCoinAcceptorManager callBack, Movement movement, float amountToPay, CoinAcceptor coinAcceptor) {
        super(ctx, amountToPay, coinAcceptor);
        Tools.writeLogCoinAcceptor("DialogTransactionPayment in DialogCoinAcceptor()");
        this.movement = movement;
        this.manager = callBack;

        isCoinAcceptorOnline = LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE,false);
    }

    @Override
    public void payment(String typePayment, float userAmount, float restToPay) {
        Tools.writeLogCoinAcceptor("DialogTransactionPayment in payment()");

        // After an auto-recovery failure the acceptor stays marked offline; otherwise each payment
        // marks it online again.
        if (!errorIsOccur){
            Tools.writeLogCoinAcceptor("DialogTransactionPayment in payment()/ erreur survenue avant / mode manuelle off");
             LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE,true);
        }
        movement.setComment("solvovex");

        // A negative sum is a refund and is reported as a success without touching the amount;
        // userAmount is not checked on this path.
        if (movement.getSum() < 0){
            Tools.writeLogCoinAcceptor("DialogTransactionPayment in payment()/ refund");
            manager.getCallback().onSuccess(movement, false,"solvovex");
        }
        else if (userAmount > 0) {
            if (userAmount != amountToPay) {
                // The amount actually taken replaces the requested one, e.g. amountToPay 10.0 and
                // userAmount 7.5 give a movement amount of 7.5. The check is an exact float
                // comparison.
                movement.setAmount(userAmount);
            }
            Tools.writeLogCoinAcceptor("DialogTransactionPayment in payment()/ success avec/sans rendu monnaie" );
            manager.getCallback().onSuccess(movement, false,"solvovex");
        }
    }

    @Override
    public void cancel(String typePayment) {
        Tools.writeLogCoinAcceptor("DialogTransactionPayment in cancel()");
        Toast.makeText(ctx,typePayment,Toast.LENGTH_LONG).show();
    }

    @Override
    public void error(Bundle bundle) {
        Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()");

        // Bundle.getInt returns 0 when the key is missing, and such a value falls to the default
        // case unless a constant equals 0.
        int typeError = bundle.getInt("TypeError");
        String msg = bundle.getString("TypeErrorMessage");

        // One map is shared by all branches; each branch that traces puts its own text under
        // data_1 just before writing the tracing entry.
        HashMap<String,String> infos = new HashMap<>();


        switch (typeError) {
            case ErrorCoinAcceptor.CANCEL_SHORT_SHORTAGE:
                Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/CANCEL_SHORT_SHORTAGE  ");
                dismiss();
                float absoluteValueRestToPayByCustomer = Math.abs(restoToPayByCustomer);
                infos.put("data_1",ctx.getResources().getString(R.string.coin_acceptor_change_shortage_error, String.valueOf(amountInsertedByCustomer)));
                MyApplication.getInstance().getTracing().addCustomOperation(ctx,
                        CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx,CustomEvents.CASH_RECYCLER ,infos).toString());
                // The alert has no callback, so this branch never reports success or error to the
                // manager.
                new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_no_enough_change, String.valueOf(amountInsertedByCustomer))).toString(), ctx, null).show();
                break;

            case ErrorCoinAcceptor.CHANGE_SHORTAGE:
                Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/CHANGE_SHORTAGE  ");
                dismiss();
                // The remaining amount is rounded with a precision argument of 2 and then made
                // positive, e.g. -1.5 is shown as 1.5. Copies into locals are needed so the
                // anonymous Callable can capture them.
                float copyA = com.evvador.tools.Tools.round(restoToPayByCustomer, 2);
                float copyAbsoluteValueRestToPayByCustomer = Math.abs(copyA);

                Callable callbackChangeShortage = new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // Tracing and the final payment happen only once the alert runs this
                        // Callable. amountInsertedByCustomer is read at that moment, not when the
                        // error arrived.
                        infos.put("data_1",ctx.getResources().getString(R.string.coin_acceptor_change_shortage_error, String.valueOf(copyAbsoluteValueRestToPayByCustomer)));
                        MyApplication.getInstance().getTracing().addCustomOperation(ctx,
                                CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx,CustomEvents.CASH_RECYCLER ,infos).toString());
                        payment(msg,amountInsertedByCustomer,copyAbsoluteValueRestToPayByCustomer);
                        return  null;
                    }
                };
                new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_no_enough_change, String.valueOf(copyAbsoluteValueRestToPayByCustomer))).toString(), ctx, callbackChangeShortage).show();
                break;

            case ErrorCoinAcceptor.AUTO_RECOVERY_FAILURE:
                Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/AUTO_RECOVERY_FAILURE  ");
                dismiss();
                // Marks the acceptor offline both in the preference and for this dialog, so later
                // payments keep it offline and later inner errors are ignored.
                errorIsOccur = true ;
                LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE,false);
                // Any GIF dialog still open from an earlier inner error is closed so that only the
                // recovery alert stays on screen.
                if (null != dialogErrorGif && dialogErrorGif.isShowing())
                    dialogErrorGif.dismiss();

                String msgAutoRecoveryFailure =bundle.getString("TypeErrorMessage");
                // Missing keys read as 0.0, which sends the callback to onError instead of
                // payment.
                float amountPieceInserted = bundle.getFloat("amountPieceInserted");
                float amountRefund = bundle.getFloat("amountRefund");

                Callable callback = new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // If coins went in, the payment is closed out with what was inserted, e.g.
                        // 5.0 inserted sets the movement amount to 5.0 unless that equals
                        // amountToPay; with nothing inserted the manager gets onError.
                        if (amountPieceInserted != 0)
                            payment(msgAutoRecoveryFailure,amountPieceInserted,amountRefund);
                       else
                            manager.getCallback().onError();
                        return  null;
                    }
                };
                infos.put("data_1",ctx.getResources().getString(R.string.coin_acceptor_exclusive_error_tracage));
                MyApplication.getInstance().getTracing().addCustomOperation(ctx,
                        CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx,CustomEvents.CASH_RECYCLER ,infos).toString());
                new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_exclusive_error_transaction)).toString(), ctx, callback).show();
                break;

            case ErrorCoinAcceptor.OCCUPATION_BY_OTHER:
                Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/OCCUPATION_BY_OTHER  ");
                dismiss();
                // Only an alert with no callback and no tracing entry, so the manager is not told
                // of this outcome.
                new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_occupy_by_other)).toString(), ctx, null).show();

                break;

            case ErrorCoinAcceptor.EXCLUSIVE_ERROR:
                Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/EXCLUSIVE_ERROR  ");
                dismiss();
                Callable callbackExclusive = new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // Runs only after the user confirms the alert, so onError waits for that
                        // confirmation.
                        manager.getCallback().onError();
                        return  null;
                    }
                };
                infos.put("data_1",ctx.getResources().getString(R.string.coin_acceptor_exclusive_error_transaction));
                MyApplication.getInstance().getTracing().addCustomOperation(ctx,
                        CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx,CustomEvents.CASH_RECYCLER ,infos).toString());
                new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_exclusive_error_transaction)).toString(), ctx, callbackExclusive).show();
                break;

            case ErrorCoinAcceptor.PROGRAM_INNER_ERROR:
                Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/PROGRAM_INNER_ERROR  ");
                // Ignored after an auto-recovery failure. Unlike the other errors, this one does
                // not dismiss the payment dialog.
                if (!errorIsOccur) {
                    String errorCode = bundle.getString("errorCode");
                    String urlOfGif = bundle.getString("urlOfGif");
                    // Both a non-empty error code and a non-empty GIF URL are needed; otherwise
                    // the error is dropped without any dialog.
                    if (errorCode != null && !errorCode.isEmpty() && urlOfGif != null && !urlOfGif.isEmpty()) {
                        // A second inner error that arrives while the GIF dialog is still showing
                        // is treated as a failed reset: the GIF dialog closes and an alert leads
                        // to onError.
                        if (null != dialogErrorGif && dialogErrorGif.isShowing()) {
                            dialogErrorGif.dismiss();
                            Callable callbackFromGif = new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/PROGRAM_INNER_ERROR / reset from dialog gif failed ");
                                    manager.getCallback().onError();
                                    return null;
                                }
                            };
                            new MyAlertDialog(R.string.coin_acceptor, R.string.coin_acceptor_exclusive_error_transaction, ctx, callbackFromGif).show();

                        } else {
                            Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/PROGRAM_INNER_ERROR /Show dialog gif ");
                            infos.put("data_1",ctx.getResources().getString(R.string.coin_acceptor_error));
                            MyApplication.getInstance().getTracing().addCustomOperation(ctx,
                                    CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx,CustomEvents.CASH_RECYCLER ,infos).toString());
                            // The first inner error shows a GIF dialog built from the acceptor
                            // held by the superclass, and the reference is kept for the check
                            // above.
                            dialogErrorGif = new DialogErrorGif(ctx, coinAcceptorFromPrincipaleModule, errorCode, urlOfGif);
                            dialogErrorGif.show();
                        }
                    }
                }
                break;

            case ErrorCoinAcceptor.NOT_INTERNET:
                Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/Not internet");

                if (isShowing()){
                    dismiss();
                }
                // The choice between closing out the payment and stopping rests on the state read
                // at construction, not on the current preference.
                if (isCoinAcceptorOnline) {
                    Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/Not internet / solvovex connct\u00e9 ");
                    new ConfirmDialog(com.torterio.R.string.valid, R.string.action_cancel
                            , ctx.getResources().getString(R.string.coin_acceptor)
                            , Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_disable_from_error)).toString()
                            , ctx
                            , true) {
                        @Override
                        public void onCancel() {
                            // Cancel closes out the payment with any inserted coins but leaves the
                            // online preference unchanged; with nothing inserted the manager is
                            // not notified.
                            if (amountInsertedByCustomer != 0) {
                                Tools.writeLogCoinAcceptor("ConfirmDialog in error()/Not internet / onCancel / refus du mode manuelle ");
                                payment(msg, amountInsertedByCustomer, 0);
                            }
                            Toast.makeText(ctx, "Solvovex d\u00e9connect\u00e9", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onValid() {
                            // Valid closes out the payment with the inserted amount, or reports
                            // onError when nothing was inserted, and in both cases marks the
                            // acceptor offline for later dialogs.
                            if (amountInsertedByCustomer != 0) {
                                Tools.writeLogCoinAcceptor("ConfirmDialog in error()/Not internet / onValid /mode manuelle ");
                                payment(msg, amountInsertedByCustomer, 0);
                            }
                            else {
                                manager.getCallback().onError();
                            }
                            LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false);
                        }
                    }.show();
                }
                else{
                    Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/Not internet / solvovex d\u00e9co / pas de mode manuelle ");
                    // If the acceptor was already offline when the dialog opened, there is no
                    // prompt: the manager gets onError straight away.
                    manager.getCallback().onError();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void incompleteTransaction(float lastCoinAccepted, float restToPay, float amountInserted) {
        Tools.writeLogCoinAcceptor("DialogTransactionPayment in incompleteTransaction  ");

        Callable callbackIncompleteTrans = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Confirming closes out the payment using the last coin accepted as the user
                // amount, not the total inserted; e.g. lastCoinAccepted 2.0 makes the movement
                // amount 2.0 unless that equals amountToPay.
                payment("",lastCoinAccepted,restToPay);
                return null;
            }
        };
        HashMap<String, String> infos = new HashMap<>();
        // The same formatted text, the inserted total plus the merchant currency code, is built
        // twice: once for the tracing entry and once for the alert.
        infos.put("data_1", Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_incomplete_transaction
                , String.valueOf(amountInserted)
                , MerchantAccount.Companion.getInstance().currency.getCode())).toString());
        MyApplication.getInstance().getTracing().addCustomOperation(ctx
                , CustomEvents.CASH_RECYCLER
                , TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, infos).toString());

        String message = Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_incomplete_transaction
                , String.valueOf(amountInserted)
                , MerchantAccount.Companion.getInstance().currency.getCode())).toString();
        new MyAlertDialog(R.string.coin_acceptor, message, ctx, callbackIncompleteTrans).show();
    }

    @Override
    public void listStackerInformations(List<Stacker> messageInformations) {
        Tools.writeLogCoinAcceptor("DialogTransactionPayment in listStackerInformations  ");

        // Shown on top of the payment dialog without dismissing it, and nothing is reported to the
        // manager.
        DialogStatusCoinAcceptor dialogStatusCoinAcceptor = new DialogStatusCoinAcceptor(ctx, messageInformations);
        dialogStatusCoinAcceptor.show();
    }

    @Override
    public void coinsInserted(float amountInserted, String errorDescription) {
        // Passed straight to the manager's callback with no checks, so the amount and description
        // reach it unchanged.
        manager.getCallback().getCoinsInserted(amountInserted, errorDescription);
    }
}
