/*
 * Reverses a ticket chosen in the history fragment. A permission check comes first, then a
 * mandatory comment and an optional stock choice. The ticket is then copied into a reversed ticket
 * that is stored, linked to the original, printed, traced and synchronised in the background. When
 * part of the ticket was paid through a coin acceptor, _launchReverse first detours through
 * refundByCoinAcceptor, which pays that share back in a transaction dialog and re-enters
 * _launchReverse afterwards. The launchReverseByCoinAcceptor flag, shared by these two methods,
 * lets that second pass skip the refund.
 */
package com.evvador.activities_procedure;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.fragments.HistoryFragment;
import com.evvador.http.MyHttpConnection;
import com.evvador.http._TicketSync;
import com.evvador.manager.PermissionManager;
import com.evvador.manager.ServiceManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;
import com.evvador.utility.StockUtility;
import com.solvovex.CoinAcceptor;
import com.solvovex.dialog.DialogErrorGif;
import com.solvovex.dialog.DialogStatusCoinAcceptor;
import com.solvovex.dialog.DialogTransactionPayment;
import com.solvovex.utility.cash.Stacker;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class HistoryProcedure {
    /**
     * The activity captured at construction. refundByCoinAcceptor casts it to Activity, and it
     * also serves as the Context for preferences, toasts and tracing.
     */
    private Context context;
    private HistoryFragment fragment;
    /**
     * One-shot bypass. It is set true once the payout dialog is shown, and the next
     * refundByCoinAcceptor call consumes and resets it so the re-entered _launchReverse goes
     * straight to the reversal. Cancel paths and blocking error paths reset it, so a later attempt
     * asks for the refund again.
     */
    private Boolean launchReverseByCoinAcceptor = false;

    public HistoryProcedure(HistoryFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
    }

    // appel de la méthode de demande d'habilitation.
    public void _askForReverse(final long id) {
        // The reversal flow starts only from the callback given to PermissionManager.execute with
        // code 9.
        PermissionManager.execute(fragment.getActivity(), 9, () -> _confirmReverse(id));
    }

    /**
     * Returns true when it has taken over the reversal, in which case the caller must stop because
     * the dialog callbacks relaunch it. Returns false when the caller should reverse at once: on
     * the bypass pass, with no coin acceptor, or with no positive coin acceptor amount.
     */
    private boolean refundByCoinAcceptor(NoteTicket tempTicket, final long idToReverse, final String comment, final boolean handleStock) {
        if(launchReverseByCoinAcceptor) {
            launchReverseByCoinAcceptor = false;
            return false;
        }

        final CoinAcceptor coinAcceptor = MyApplication.getInstance().getCoinAcceptor(((Activity) context));
        if(coinAcceptor == null) return false;

        final float amountByCoinAcceptorFinal = tempTicket.getAmountByCoinAcceptor();
        // Written as a negated comparison so that zero, negative amounts and NaN all lead to an
        // ordinary reversal.
        if(!(amountByCoinAcceptorFinal > 0)) return false;

        // Nothing is refunded until the user validates, and cancelling only clears the flag.
        ConfirmDialog confirmDialog = new ConfirmDialog(R.string.valid, R.string.action_cancel, context.getResources().getString(R.string.warning), context.getResources().getString(R.string.confirm_delete), context ) {
            @Override
            public void onCancel() {
                launchReverseByCoinAcceptor = false;
            }

            @Override
            public void onValid() {
                final CoinAcceptor coinAcceptor1 = MyApplication.getInstance().getCoinAcceptor(((Activity) context));
                // The amount is negated to make the transaction a payout, so a ticket with 12.50
                // taken by the coin acceptor opens the dialog with -12.50.
                new DialogTransactionPayment(
                        fragment.getActivity(),
                        -amountByCoinAcceptorFinal,
                        coinAcceptor1
                ) {
                    @Override
                    public void payment(String reference, float amount, float paymentRemain) {
                        // A completed payout marks the acceptor online again, then relaunches the
                        // reversal, which now passes refundByCoinAcceptor because the flag is set.
                        LocalPreferenceManager.getInstance(context).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, true);
                        _launchReverse(idToReverse, comment, handleStock);
                    }

                    @Override
                    public void cancel(String reference) {
                        launchReverseByCoinAcceptor = false;
                        Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.error_reversal, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void error(Bundle bundle) {
                        // Codes not listed here do nothing, leaving the dialog open and the flag
                        // as it is.
                        int errorCode =  bundle.getInt("TypeError");
                        String errorMessage =  bundle.getString("TypeErrorMessage");
                        switch (errorCode) {
                            // Records a cash recycler trace entry and shows an error animation
                            // dialog built from the bundle's errorCode and urlOfGif. It neither
                            // dismisses the payment dialog nor relaunches the reversal.
                            case 99:
                                HashMap<String, String> data = new HashMap<>();
                                data.put("data_1", ctx.getResources().getString(R.string.coin_acceptor_error));
                                MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, data).toString());
                                String gifErrorCode = bundle.getString("errorCode");
                                String urlOfGif = bundle.getString("urlOfGif");
                                new DialogErrorGif(
                                        context,
                                        coinAcceptorFromPrincipaleModule,
                                        gifErrorCode,
                                        urlOfGif
                                ).show();
                                break;
                            // Closes the payment dialog and traces the change shortage with the
                            // absolute amount. It then hands the alert a callback that runs the
                            // reversal, and since the flag stays true that run skips the coin
                            // refund.
                            case 10:
                                this.dismiss();
                                HashMap<String, String> data1 = new HashMap<>();
                                data1.put("data_1", ctx.getResources().getString(R.string.coin_acceptor_change_shortage_error, String.valueOf(Math.abs(amountToPay))));
                                MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, data1).toString());
                                Callable<Void> callbackUpdateCashDialog = new Callable<Void>() {
                                    @Override
                                    public Void call() throws Exception {
                                        _launchReverse(idToReverse, comment, handleStock);
                                        return null;
                                    }
                                };
                                new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_no_enough_change, String.valueOf(Math.abs(amountToPay)))).toString(), ctx, callbackUpdateCashDialog).show();
                                break;
                            // Clears the flag and only traces and alerts, so no reversal is made.
                            case 11:
                                this.dismiss();
                                launchReverseByCoinAcceptor = false;
                                HashMap<String, String> data2 = new HashMap<>();
                                data2.put("data_1", ctx.getResources().getString(R.string.coin_acceptor_exclusive_error_transaction));
                                MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, data2).toString());
                                new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_exclusive_error_transaction)).toString(), ctx, null).show();
                                break;
                            // While the online preference is true (the default), the user is asked
                            // whether to take the acceptor offline. Validating, behind
                            // PermissionManager code 28, stores offline and reverses without a
                            // refund, while cancelling clears the flag. If the acceptor is already
                            // offline, the reversal runs at once.
                            case 23:
                                this.dismiss();
                                if(LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, true)) {
                                    new ConfirmDialog(
                                            R.string.valid,
                                            R.string.action_cancel,
                                            ctx.getResources().getString(R.string.coin_acceptor),
                                            Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_disable_from_error)).toString(),
                                            ctx,
                                            true
                                    ) {
                                        @Override
                                        public void onValid() {
                                            PermissionManager.execute(ctx, 28, () -> {
                                                LocalPreferenceManager.getInstance(context).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false);
                                                _launchReverse(idToReverse, comment, handleStock);
                                            });
                                        }

                                        @Override
                                        public void onCancel() {
                                            launchReverseByCoinAcceptor = false;
                                            Toast.makeText(context, "Solvovex déconnecté", Toast.LENGTH_LONG).show();
                                        }
                                    }.show();
                                } else {
                                    _launchReverse(idToReverse, comment, handleStock);
                                }
                                break;
                            // Clears the flag and only alerts, so no reversal is made.
                            case 3:
                                this.dismiss();
                                launchReverseByCoinAcceptor = false;
                                new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_occupy_by_other)).toString(), ctx, null).show();
                                break;
                        }
                    }

                    @Override
                    public void incompleteTransaction(float amount, float totalCoinsValue, float amountLeftToPay) {
                        // Accepting the alert calls payment directly, which marks the acceptor
                        // online and relaunches the reversal.
                        Callable<Void> callbackCoins = new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                payment("", amount, totalCoinsValue);
                                return null;
                            }
                        };
                        HashMap<String, String> data = new HashMap<>();
                        // The trace stores the message with its HTML stripped by Html.fromHtml,
                        // while the alert receives the raw resource string.
                        data.put("data_1", Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_incomplete_transaction, String.valueOf(amountLeftToPay), MerchantAccount.Companion.getInstance().currency.getCode())).toString());
                        MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, data).toString());
                        String msg = ctx.getResources().getString(R.string.coin_acceptor_incomplete_transaction, String.valueOf(amountLeftToPay), MerchantAccount.Companion.getInstance().currency.getCode());
                        new MyAlertDialog(R.string.coin_acceptor, msg, ctx, callbackCoins).show();
                    }

                    @Override
                    public void listStackerInformations(List<Stacker> listStackerInformations) {
                        new DialogStatusCoinAcceptor(ctx, listStackerInformations).show();
                    }

                    @Override
                    public void coinsInserted(float amountInserted, String urlOfGif) {
                    }
                }.show();

                // Set after the payment dialog is shown. The payment callback and the code 10 and
                // 23 paths need it true when they relaunch the reversal.
                launchReverseByCoinAcceptor = true;
            }
        };
        confirmDialog.show();

        return true;
    }

    // Dialog de demande de confirmation.
    private void _confirmReverse(final long id) {
        // demander le commentaire
        new PromptDialog(fragment.getActivity(), R.string.enter_cancel_comment, "", InputType.TYPE_CLASS_TEXT, 0) {
            @Override
            public boolean onOkClicked(String input, boolean isCB) {
                // Trimmed so a comment of only spaces counts as empty, and returning false for it
                // starts no reversal.
                final String comment = input.trim();
                if (comment.isEmpty()) {
                    return false;
                } else {
                    // With local stock enabled, valid passes stockUpdate true and skip passes
                    // false. Otherwise stock is never updated.
                    if (StockUtility.isEnabledLocal(fragment.getActivity())) {
                        new ConfirmDialog(R.string.valid, R.string.skip, null, fragment.getActivity().getString(R.string.stock_reversal_confirmation), fragment.getActivity()) {
                            @Override
                            public void onValid() {
                                _launchReverse(id, comment, true);
                                this.dismiss();
                            }

                            @Override
                            public void onCancel() {
                                _launchReverse(id, comment, false);
                                this.dismiss();
                            }
                        }.show();
                    } else {
                        _launchReverse(id, comment, false);
                    }
                    return true;
                }
            }
        }.show();
    }

    // Lancement de la suppression.
    private void _launchReverse(long id, String comment, boolean stockUpdate) {
        final String operationType = "Annulation";
        // The loaded ticket is modified below to become the reversal copy, so after those steps it
        // no longer describes the original.
        NoteTicket tempTicket = MyApplication.getInstance().getDatabase().noteHelper.get(id);

        // When the ticket has a coin acceptor share, this call ends here and the same method runs
        // again after the payout.
        if (refundByCoinAcceptor(tempTicket, id, comment, stockUpdate)) {
            return;
        }

        // copie du ticket
        long ticketNumber = tempTicket.getTicketNumber();
        // The original ticket number, read just above, has to be saved before being reset to 0
        // here, because setReversal links the new ticket to it. The id -99, zeroed numbers, print
        // counters of -1 and empty invoice fields prepare the copy for insertion as its own closed
        // record, of the current service and dated now.
        tempTicket.setIdTicket(-99L);
        tempTicket.setService(ServiceManager.getInstance().getCurrent());
        tempTicket.setLevel(NoteTicket.CLOSED);
        tempTicket.setTicketNumber(0);
        tempTicket.setNbPrintN(-1);
        tempTicket.setNbPrintT(-1);
        tempTicket.setNbPrintF(-1);
        tempTicket.setNbPrintJ(-1);
        tempTicket.setTypeOperation(operationType);
        tempTicket.setDate(Tools.now());
        // Fidelity points are refreshed only when the ticket has a client; otherwise the copied
        // value stays.
        if (tempTicket.getClient() != null)
            tempTicket.setCurrentFidelityPoints(MyApplication.getInstance().getDatabase().clientHelper.getFidelityPoints(tempTicket.getClient().getId()));
        tempTicket.setInvoiceNumber(0);
        tempTicket.setInvoiceReference("");
        tempTicket.reversal();
        tempTicket.setComment(comment);

        // insert returns the new row id, and stockUpdate decides whether stock is adjusted. A
        // result of zero or less counts as failure: only a toast is shown and the original's level
        // is left unchanged.
        long idNewTicket = MyApplication.getInstance().getDatabase().noteHelper.insert(fragment.getActivity(), tempTicket, stockUpdate);
        // Only now is the original closed and linked to the new ticket. The new ticket is then
        // read back from the database for printing, so the printout reflects what was stored.
        if (idNewTicket > 0) {
            // update -> cloturer pour ne plus pouvoir l'enlever
            MyApplication.getInstance().getDatabase().noteHelper.updateLevel(id, NoteTicket.CLOSED);
            // update -> annuler
            MyApplication.getInstance().getDatabase().noteHelper.setReversal(fragment.getActivity(), idNewTicket, ticketNumber, id, comment);

            // printer
            MyApplication.getInstance().getPrintService().noteOrTicket( MyApplication.getInstance().getDatabase().noteHelper.get(idNewTicket));

            // The audit trace records the copy's identification as data_1 and the comment as
            // data_2.
            HashMap<String, String> data = new HashMap<>();
            data.put("data_1", tempTicket.getIdentification());
            data.put("data_2", comment);
            MyApplication.getInstance().getTracing().addNF525Operation(context, NF525_Events.AUDIT_REVERSE_TICKET, TracingDatabaseManager.getJsonLine(context, NF525_Events.AUDIT_REVERSE_TICKET, data).toString());

            Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.successful_reversal, Toast.LENGTH_SHORT).show();

            fragment.onRefresh();

            // Ticket sync runs on a plain background thread with a null handler, so its result is
            // not reported back here.
            Thread thread = new Thread(() -> _TicketSync.send(fragment.getActivity(), new MyHttpConnection(fragment.getActivity()), null));
            thread.start();

        } else
            Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.error_reversal, Toast.LENGTH_SHORT).show();
    }
}
