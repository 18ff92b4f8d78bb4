/*
 * Presents a cash payment through a coin acceptor and turns each device outcome into a call on the
 * manager's callback, an alert or a toast. The parent dialog calls back into payment, cancel,
 * error, incompleteTransaction and listStackerInformations. Error codes arrive as integers in a
 * Bundle and pick the alert to show. Most alerts are handed a Callable that either settles the
 * movement through payment or reports failure through onError. The stored online preference is
 * read once at construction and written by payment and by the auto-recovery and no-network
 * branches, so its value outlives this dialog.
 */
package com.solvovex;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import com.evvador.datas.MyCurrency;
import com.evvador.datas.payment.Movement;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.MyApplication;
import com.solvovex.dialog.DialogErrorGif;
import com.solvovex.dialog.DialogStatusCoinAcceptor;
import com.solvovex.dialog.DialogTransactionPayment;
import com.solvovex.glory.Tools;
import com.solvovex.utility.cash.Stacker;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class DialogCoinAcceptor extends DialogTransactionPayment {
    private final String TAG = "DialogTransactionPayment";
    private final CoinAcceptorManager manager;
    private final Movement movement;
    /**
     * Snapshot of the online preference taken in the constructor (false when the key is unset);
     * later writes to the preference by this instance do not change it, so the NOT_INTERNET branch
     * decides on the value as it was when the dialog was built.
     */
    private final boolean isCoinAcceptorOnline;
    /**
     * Kept so that a second PROGRAM_INNER_ERROR arriving while this dialog is still showing can be
     * recognised, and so AUTO_RECOVERY_FAILURE can close it.
     */
    private DialogErrorGif dialogErrorGif;
    /**
     * Set only by AUTO_RECOVERY_FAILURE and never reset here; once true, payment no longer marks
     * the acceptor online and PROGRAM_INNER_ERROR is ignored for the rest of this dialog.
     */
    private boolean errorIsOccur = false;

    public DialogCoinAcceptor(Activity context, CoinAcceptorManager manager, Movement movement, float total, CoinAcceptor coinAcceptorFromPrincipaleModule) {
        super(context, total, coinAcceptorFromPrincipaleModule);
        Tools.writeLogCoinAcceptor("DialogTransactionPayment in DialogCoinAcceptor()");
        this.movement = movement;
        this.manager = manager;
        isCoinAcceptorOnline = LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false);
    }

    @Override
    public void payment(String paymentMode, float amountTaken, float amountRefundByCoinAcceptor) {
        Tools.writeLogCoinAcceptor("DialogTransactionPayment in payment()");
        // Unless auto-recovery failed earlier, a settled payment stores the acceptor as online;
        // after that failure the false written by that branch is left in place.
        if (!errorIsOccur) {
            Tools.writeLogCoinAcceptor("DialogTransactionPayment in payment()/ erreur survenue avant / mode manuelle off");
            LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, true);
        }
        movement.setComment("solvovex");
        // A negative sum is a refund and is reported as a success whatever amountTaken holds.
        if (movement.getSum() < 0) {
            Tools.writeLogCoinAcceptor("DialogTransactionPayment in payment()/ refund");
            manager.getCallback().onSuccess(movement, false, "solvovex");
        } else {
            // With a non-negative sum and nothing taken (zero or less), no callback is made at
            // all, neither onSuccess nor onError.
            if (amountTaken > 0) {
                // Exact float comparison: if 10.00 was taken against 8.50 due, the movement amount
                // becomes 10.00 before it is reported; an equal amount leaves the movement
                // untouched.
                if (amountTaken != amountToPay)
                    movement.setAmount(amountTaken);
                Tools.writeLogCoinAcceptor("DialogTransactionPayment in payment()/ success avec/sans rendu monnaie");
                manager.getCallback().onSuccess(movement, false, "solvovex");
            }
        }
    }

    @Override
    public void cancel(String message) {
        Tools.writeLogCoinAcceptor("DialogTransactionPayment in cancel()");
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void error(Bundle bundle) {
        Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()");
        // Bundle.getInt yields 0 for a missing key, which matches no case and falls to the default
        // branch, doing nothing.
        int typeError = bundle.getInt("TypeError");
        final String msg = bundle.getString("TypeErrorMessage");
        HashMap<String, String> infos = new HashMap<>();

        switch (typeError) {
            // Acts only when no auto-recovery failure has happened and both errorCode and urlOfGif
            // are non-empty; otherwise the error is dropped silently.
            case 99: // PROGRAM_INNER_ERROR
                Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/PROGRAM_INNER_ERROR  ");
                if (!errorIsOccur) {
                    String errorCode = bundle.getString("errorCode");
                    String urlOfGif = bundle.getString("urlOfGif");
                    if (errorCode != null && !errorCode.isEmpty() && urlOfGif != null && !urlOfGif.isEmpty()) {
                        // A second inner error while the gif dialog is still open means the reset
                        // it showed did not work, so that dialog is closed and an alert whose
                        // action reports onError replaces it.
                        if (dialogErrorGif != null && dialogErrorGif.isShowing()) {
                            dialogErrorGif.dismiss();
                            Callable action = new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/PROGRAM_INNER_ERROR / reset from dialog gif failed ");
                                    manager.getCallback().onError();
                                    return null;
                                }
                            };
                            new MyAlertDialog(R.string.coin_acceptor, com.evvador.R.string.coin_acceptor_exclusive_error_transaction, ctx, action).show();
                        } else {
                            Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/PROGRAM_INNER_ERROR /Show dialog gif ");
                            // The first inner error is written to the tracing log before the gif
                            // dialog opens; the later branch that replaces the dialog writes no
                            // trace.
                            infos.put("data_1", ctx.getResources().getString(com.evvador.R.string.coin_acceptor_error));
                            MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, infos).toString());
                            dialogErrorGif = new DialogErrorGif(ctx, coinAcceptorFromPrincipaleModule, errorCode, urlOfGif);
                            dialogErrorGif.show();
                        }
                    }
                }
                break;
            // Closes this dialog and shows an alert with no action, so no callback is made for
            // this code.
            case 3: // OCCUPATION_BY_OTHER
                Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/OCCUPATION_BY_OTHER  ");
                dismiss();
                new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(ctx.getResources().getString(com.evvador.R.string.coin_acceptor_occupy_by_other)).toString(), ctx, null).show();
                break;
            // Traced, then an alert whose action reports onError, so the sale is failed rather
            // than settled.
            case 11: // EXCLUSIVE_ERROR
                Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/EXCLUSIVE_ERROR  ");
                dismiss();
                Callable action = new Callable() {
                    @Override
                    public Object call() throws Exception {
                        manager.getCallback().onError();
                        return null;
                    }
                };
                infos.put("data_1", ctx.getResources().getString(com.evvador.R.string.coin_acceptor_exclusive_error_transaction));
                MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, infos).toString());
                new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(ctx.getResources().getString(com.evvador.R.string.coin_acceptor_exclusive_error_transaction)).toString(), ctx, action).show();
                break;
            // The steps run in order: close this dialog, mark the error, store the acceptor as
            // offline, then close any gif dialog still showing.
            case 13: // AUTO_RECOVERY_FAILURE
                Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/AUTO_RECOVERY_FAILURE  ");
                dismiss();
                errorIsOccur = true;
                LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false);
                if (dialogErrorGif != null && dialogErrorGif.isShowing())
                    dialogErrorGif.dismiss();
                final String msgAutoRecoveryFailure = bundle.getString("TypeErrorMessage");
                // Bundle.getFloat yields 0 for a missing key, so a Bundle without the inserted
                // amount leads to onError when the alert's action runs.
                final float amountPieceInserted = bundle.getFloat("amountPieceInserted");
                final float amountRefund = bundle.getFloat("amountRefund");
                Callable actionAutoRecoveryFailure = new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // If coins went in, they are settled through payment so the takings are
                        // recorded; because errorIsOccur is already true, payment keeps the stored
                        // offline state.
                        if(amountPieceInserted != 0) {
                            payment(msgAutoRecoveryFailure, amountPieceInserted, amountRefund);
                        } else{
                            manager.getCallback().onError();
                        }
                        return null;
                    }
                };
                // The trace records the tracing text, while the alert below shows the transaction
                // text.
                infos.put("data_1", ctx.getResources().getString(com.evvador.R.string.coin_acceptor_exclusive_error_tracage));
                MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, infos).toString());
                new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(ctx.getResources().getString(com.evvador.R.string.coin_acceptor_exclusive_error_transaction)).toString(), ctx, actionAutoRecoveryFailure).show();
                break;
            case 10: // CHANGE_SHORTAGE
                Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/CHANGE_SHORTAGE  ");
                dismiss();
                // Rounded to two decimals and made positive, then captured as final so the action
                // uses the shortfall at the time of the error, e.g. -1.234 becomes 1.23.
                final float copyAbsoluteValueRestToPayByCustomer = Math.abs(com.evvador.tools.Tools.round(restoToPayByCustomer, 2));

                Callable action1 = new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // Unlike the other branches, this trace is written only when the alert's
                        // action runs, not when the error arrives.
                        infos.put("data_1", ctx.getResources().getString(com.evvador.R.string.coin_acceptor_change_shortage_error, String.valueOf(copyAbsoluteValueRestToPayByCustomer)));
                        MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, infos).toString());
                        // amountInsertedByCustomer is a field read when the action runs, not a
                        // copy taken at the time of the error.
                        payment(msg, amountInsertedByCustomer, copyAbsoluteValueRestToPayByCustomer);
                        return null;
                    }
                };
                new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(ctx.getResources().getString(com.evvador.R.string.coin_acceptor_no_enough_change, String.valueOf(copyAbsoluteValueRestToPayByCustomer))).toString(), ctx, action1).show();
                break;
            // The message and trace quote the amount inserted; the alert has no action, so no
            // callback is made for this code.
            case 9: // CANCEL_SHORT_SHORTAGE
                Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/CANCEL_SHORT_SHORTAGE  ");
                dismiss();
                float absoluteValueRestToPayByCustomer = Math.abs(restoToPayByCustomer);
                infos.put("data_1", ctx.getResources().getString(com.evvador.R.string.coin_acceptor_change_shortage_error, String.valueOf(amountInsertedByCustomer)));
                MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, infos).toString());
                new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(ctx.getResources().getString(com.evvador.R.string.coin_acceptor_no_enough_change, String.valueOf(amountInsertedByCustomer))).toString(), ctx, null).show();
                break;
            case 23: // NOT_INTERNET
                Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/Not internet");
                // Closes the dialog only if it is still showing, since this code can arrive after
                // the dialog has gone.
                if (isShowing())
                    dismiss();
                // Only an acceptor stored as online at construction gets the choice below;
                // otherwise the sale fails at once through onError.
                if (isCoinAcceptorOnline) {
                    Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/Not internet / solvovex connct\u00e9 ");
                    new ConfirmDialog(R.string.valid, com.torterio.R.string.cancel, ctx.getResources().getString(R.string.coin_acceptor), Html.fromHtml(ctx.getResources().getString(com.evvador.R.string.coin_acceptor_disable_from_error)).toString(), ctx, true) {
                        @Override
                        public void onCancel() {
                            // Inserted coins are still settled, and payment stores the acceptor as
                            // online again unless auto-recovery failed; with nothing inserted only
                            // the toast appears and no callback is made.
                            if(amountInsertedByCustomer != 0) {
                                Tools.writeLogCoinAcceptor("ConfirmDialog in error()/Not internet / onCancel / refus du mode manuelle ");
                                payment(msg, amountInsertedByCustomer, 0);
                            }
                            Toast.makeText(DialogCoinAcceptor.this.ctx, "Solvovex d\u00e9connect\u00e9", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onValid() {
                            if(amountInsertedByCustomer != 0) {
                                Tools.writeLogCoinAcceptor("ConfirmDialog in error()/Not internet / onValid /mode manuelle ");
                                payment(msg, amountInsertedByCustomer, 0);
                            } else {
                                manager.getCallback().onError();
                            }
                            // Written after payment, which would otherwise have stored true, so
                            // the final stored value is always false.
                            LocalPreferenceManager.getInstance(DialogCoinAcceptor.this.ctx).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false);
                        }
                    }.show();
                } else {
                    Tools.writeLogCoinAcceptor("DialogTransactionPayment in error()/Not internet / solvovex d\u00e9co / pas de mode manuelle ");
                    manager.getCallback().onError();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void incompleteTransaction(final float amountTaken, final float amountRefundByCoinAcceptor, float amountRest) {
        Tools.writeLogCoinAcceptor("DialogTransactionPayment in incompleteTransaction  ");
        Callable action = new Callable() {
            @Override
            public Object call() throws Exception {
                payment("", amountTaken, amountRefundByCoinAcceptor);
                return null;
            }
        };
        HashMap<String, String> infos = new HashMap<>();
        // amountRest is formatted with String.valueOf, so 2.5 reads "2.5", followed by the ISO
        // 4217 code; the same text is built again below for display.
        infos.put("data_1", Html.fromHtml(ctx.getResources().getString(com.evvador.R.string.coin_acceptor_incomplete_transaction, String.valueOf(amountRest), MyCurrency.getISO4217(ctx))).toString());
        MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, infos).toString());
        String message = Html.fromHtml(ctx.getResources().getString(com.evvador.R.string.coin_acceptor_incomplete_transaction, String.valueOf(amountRest), MyCurrency.getISO4217(ctx))).toString();
        new MyAlertDialog(R.string.coin_acceptor, message, ctx, action).show();
    }

    @Override
    public void listStackerInformations(List<Stacker> list) {
        Tools.writeLogCoinAcceptor("DialogTransactionPayment in listStackerInformations  ");
        new DialogStatusCoinAcceptor(ctx, list).show();
    }
}
