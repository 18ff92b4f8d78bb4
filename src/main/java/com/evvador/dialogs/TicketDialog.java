/*
 * A read-only dialog showing a NoteTicket: it borrows the view built by ScInvoiceDialog and places
 * it in its own scroll view, with only the negative button left to dismiss.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evvador.R;
import com.evvador.datas.NoteTicket;

public class TicketDialog extends MyDialog {

    public static final String TAG = "TicketDialog";

    /** Contexte appelant */
    private Activity context;
    /** Bill du ticket visible */
    private NoteTicket note;
    private ScrollView scrollView;

    public TicketDialog(Activity context, NoteTicket note) {
        super(context, View.inflate(context, R.layout.overview_dialog, null));
        this.scrollView = (ScrollView) getView().findViewById(R.id.scrollView1);
        this.context = context;
        this.note = note;
        // With a null note, the buttons and content are not set up and the inflated layout stays
        // as it is.
        if(note == null)
            return;
        setPositiveVisibility(View.GONE);

        setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setUpWindow();
    }

    /** Initialise la fenètre principale. **/
    private void setUpWindow() {
        // ScInvoiceDialog is used only to build the view. The view must leave its parent
        // LinearLayout first, because Android rejects adding a view that already has a parent, and
        // the ScrollView is emptied since it holds a single child.
        ScInvoiceDialog messageTicket = new ScInvoiceDialog(context, note);
        ((LinearLayout)messageTicket.getView().getParent()).removeView(messageTicket.getView());
        scrollView.removeAllViews();
        scrollView.addView(messageTicket.getView());
    }
}
