/*
 * Lets a payer choose how many of a note's equal parts to pay, from 1 to restPartsToPay, and shows
 * the matching amount. Each counter change updates the label and, through calculTotal, the shared
 * Payer's part count and total. Confirming dismisses the dialog and hands that Payer to the
 * subclass's onValid, while cancel calls onDismiss.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.payment.Payer;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.util.Locale;

public abstract class SplitNotePerPayerDialog extends MyDialog {

    private final EditText editTextNB;
    private final TextView totalOrder;
    private int currentNB;
    private final Payer payer;

    /**
     * Parts still left to pay; the upper bound of the counter.
     */
    private final int restPartsToPay;
    private float amountPerPart;
    private final Context ctx;

    public SplitNotePerPayerDialog(Context context, NoteTicket note, int payerNumber, int restPartsToPay) {

        super(context, View.inflate(context, R.layout.dialog_split_note_per_payer, null));
        this.ctx = context;
        this.restPartsToPay = restPartsToPay;
        setNegativeVisibility(View.VISIBLE);
        setPositiveVisibility(View.VISIBLE);
        setNeutralVisibility(View.GONE);
        totalOrder = getView().findViewById(R.id.total_order);
        editTextNB = findViewById(R.id.numberPicker2);
        int totalParts = note.getnParts();
        View topLayout = getView().findViewById(R.id.topLayout);
        Button lessBtn = getView().findViewById(R.id.lessBtn);
        Button moreBtn = getView().findViewById(R.id.moreBtn);
        currentNB = 1;
        amountPerPart = note.getAmountPerPart();
        // The per-part amount is used as a positive value even when the note reports it as
        // negative.
        if(amountPerPart<0)
            amountPerPart = amountPerPart * -1;
        TextView stringTotal = findViewById(R.id.StringTotal);
        stringTotal.setText(ctx.getResources().getString(R.string.total_per_part) + " (" + note.getnParts() + ")");
        totalOrder.setText(Tools.roundDecimals(context, amountPerPart));
        // Without parts the counter row is hidden and the payer stays at one part.
        if (totalParts <= 0)
            topLayout.setVisibility(View.GONE);
        else {
            topLayout.setVisibility(View.VISIBLE);
            editTextNB.setText(currentNB + " / " + restPartsToPay + " " + ctx.getResources().getString(R.string.part_payer));
            lessBtn.setOnClickListener(v -> {
                if (currentNB > 1) {
                    currentNB--;
                    updatePicker();
                }
            });
            moreBtn.setOnClickListener(v -> {
                try {
                    // Allows reaching restPartsToPay itself, e.g. 3 remaining parts allow 1 to 3.
                    if (currentNB + 1 <= Integer.valueOf(restPartsToPay)) {
                        currentNB++;
                        updatePicker();

                    }
                } catch (Exception e) {
                    Debug.e("MyDialog", "Exception " + e.getMessage());
                }
            });
        }
        // Created with a count of 1 before calculTotal runs, since calculTotal writes into it.
        payer = new Payer(payerNumber, currentNB);
        setPositiveListener(v -> {
            dismiss();
            onValid(payer);
        });
        setNegativeListener(v -> onDismiss());
        calculTotal();
    }

    public abstract void onDismiss();

    public abstract void onValid(Payer payer);

    /* Update picker on click "more" or "less" */
    private void updatePicker() {
        editTextNB.setText(String.format(Locale.getDefault(), "%d / %d %s", currentNB, restPartsToPay, ctx.getResources().getString(R.string.part_payer)));
        calculTotal();
    }

    /**
     * E.g. 12.50 per part with 3 parts gives 37.50, which is shown and stored as the payer's
     * total.
     */
    private void calculTotal() {
        payer.setNumberPayerInCharge(currentNB);
        float total = amountPerPart * currentNB;
        totalOrder.setText(Tools.roundDecimals(ctx, total));
        payer.setTotalToPay(total);
    }
}
