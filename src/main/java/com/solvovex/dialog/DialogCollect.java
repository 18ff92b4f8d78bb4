/*
 * Drives a coin collection on screen without showing a window of its own: show, isShowing and
 * dismiss are passed on to a parameters dialog, a progress dialog or a result dialog. In normal
 * mode the parameters dialog comes first, and its valid callback swaps it for the progress dialog.
 * In verification mode the request is sent from the constructor and only the progress dialog is
 * shown. The caller then feeds results back through showDialogDenominationCollected or
 * showDialogDenominationCollectedVerification, which close the progress dialog and open the
 * matching result dialog.
 */
package com.solvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.evvador.R;
import com.evvador.dialogs.ProgressDialog;
import com.solvovex.CoinAcceptor;
import com.solvovex.utility.cash.Denomination;

import java.util.Map;

public class DialogCollect extends Dialog {
    private final String TAG = "DialogCollect";
    /**
     * Set by waitingRetireCassette and never cleared, so from then on the progress dialog stays up
     * when the collected result is shown.
     */
    private boolean isWaitingRetireCassette = false;
    private Context ctx;

    private DialogParametersCollect dialogParametersCollect;
    private DialogDenominationCollected dialogDenominationCollected;

    private ViewSwitcher viewSwitcher;
    private LinearLayout parametersCollectView;
    private LinearLayout denominationCollectedView;

    private ProgressDialog progressDialog;

    public DialogCollect(Activity ctx, CoinAcceptor coinAcceptor, boolean isCollectVerification) {
        super(ctx);

        this.ctx = ctx;

        progressDialog = new ProgressDialog(this.ctx, this.ctx.getResources().getString(R.string.coin_acceptor));

        // In verification mode the request goes out here, before show(), so
        // dialogParametersCollect stays null and show() falls back to the progress dialog.
        if (!isCollectVerification)
            dialogParametersCollect = new DialogParametersCollect(ctx, coinAcceptor, new CallbackInterface());
        else
            coinAcceptor.collectVerificationRequest();
    }

    @Override
    public void show() {
        if (dialogParametersCollect != null)
            dialogParametersCollect.show();
        else
            progressDialog.show();
    }

    @Override
    public boolean isShowing() {
        // True if any of the three child dialogs is up; this dialog's own window plays no part.
        boolean verif = false;

        if (dialogParametersCollect != null && dialogParametersCollect.isShowing())
            verif = true;
        else if (progressDialog != null && progressDialog.isShowing())
            verif = true;
        else if (dialogDenominationCollected != null && dialogDenominationCollected.isShowing())
            verif = true;

        return verif;
    }

    @Override
    public void dismiss() {
        // Closes only the first showing dialog in this order, so if two are up at once, a second
        // call is needed to close the next one.
        if (dialogParametersCollect != null && dialogParametersCollect.isShowing())
            dialogParametersCollect.dismiss();
        else if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        else if (dialogDenominationCollected != null && dialogDenominationCollected.isShowing())
            dialogDenominationCollected.dismiss();
    }

    /**
     * Reuses the progress dialog with the error text as its title and marks the wait, so the next
     * collected result leaves this message on screen.
     */
    public void waitingRetireCassette(String error) {
        isWaitingRetireCassette = true;
        progressDialog.setTitle(error);
        progressDialog.show();
    }

    public void showDialogDenominationCollected(Map<Denomination, Integer> listDenomination, float totalCollected) {
        if (!isWaitingRetireCassette)
            progressDialog.dismiss();

        // A new result dialog is built on each call and replaces the previous reference; the
        // context is cast to Activity, which the constructor's parameter type ensures.
        dialogDenominationCollected = new DialogDenominationCollected((Activity) ctx, listDenomination, totalCollected, new CallbackInterface());
        dialogDenominationCollected.show();
    }

    public void showDialogDenominationCollectedVerification(Map<Denomination, Integer> listDenominationAfter,
                                                            float totalCollected,
                                                            Map<Denomination, Integer> listDenominationBefore) {
        // Verification results always close the progress dialog, with no check on the cassette
        // wait flag.
        progressDialog.dismiss();

        DialogCollectVerification dialogCollectVerification = new DialogCollectVerification((Activity) ctx, listDenominationAfter, totalCollected, listDenominationBefore);
        dialogCollectVerification.show();
    }

    /**
     * Inner class so it can reach the parent's dialogs; valid moves the flow from the parameters
     * form to the waiting spinner, and cancel only closes the form.
     */
    class CallbackInterface implements DialogCollectInterface {
        @Override
        public void valid() {
            dialogParametersCollect.dismiss();
            progressDialog.show();
        }

        @Override
        public void cancel() {
            dialogParametersCollect.dismiss();
        }
    }

    public interface DialogCollectInterface {
        void valid();
        void cancel();
    }
}
