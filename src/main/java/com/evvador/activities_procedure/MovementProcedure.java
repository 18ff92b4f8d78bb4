package com.evvador.activities_procedure;

import com.evvador.R;
import com.evvador.activities.MovementActivity;
import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.dialogs.AlertView;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

public class MovementProcedure {

    public static final String TAG = "MovementProcedure";

    private final MovementActivity activity;

    public MovementProcedure(MovementActivity movementActivity) {
        this.activity = movementActivity;
    }

    /**
     * The list is emptied and refilled in place, so adapters keeping the same reference see the
     * change. The stored payment means come first, then the prepared static entries are put at
     * index 0.
     */
    public void _initializeMovementList(ArrayList<PaymentMean> paymentMeanArrayListToClear) {
        paymentMeanArrayListToClear.clear();
        paymentMeanArrayListToClear.addAll(MyApplication.getInstance().getDatabase().paymentMeanHelper.get(false));
        // On y sjoute les champs vide déjà tout préparé
        paymentMeanArrayListToClear.addAll(
                0,
                MovementConstant.getStatic(activity, activity.getTicket().getClient() != null && activity.getTicket().getClient().getId() > 0, true, false, true)
        );
    }

    public void _executeCashTicket(boolean cashDrawer) {
        activity.cashDrawer = cashDrawer;
        // sauvegarde des données
        if (activity.getTicket().getListPayer() != null) activity.updatePayerList();
        // calcul reste a payer
        double difference = activity.getTicket().getChange();
        // si il n'y a pas eu de changement de statut (note à payer)
        if (difference > 0 && activity.getTicket().getLevel() >= NoteTicket.CLOSED)
            AlertView.showError(R.string.incomplete_payment, activity);
        else {
            // A positive balance leaves the ticket payable. Zero or a negative balance (change
            // due) closes it.
            activity.getTicket().setLevel(difference > 0 ? NoteTicket.PAYABLE : NoteTicket.CLOSED);
            insertTicket(difference);
        }
    }

    // enregistrement du ticket.
    private void insertTicket(final double difference) {
        // The activity gets the saved ticket and the difference only on success. On error the
        // user is told that the save failed and may try again.
        new InsertNoteTask(activity.getProgressDialog(), true) {
            @Override
            public void onSuccess(NoteTicket _ticket) {
                Debug.d(TAG, "InsertNoteTask onSuccess");
                activity.ticketToEdit = _ticket;
                activity.onCallbackCash(difference);
            }

            @Override
            public void onError() {
                Debug.d(TAG, "InsertNoteTask onError");
                // erreur d'enregistrement
                AlertView.showError(R.string.error_retry, activity);
            }
        }.launch(activity, activity.ticketToEdit);
    }
}
