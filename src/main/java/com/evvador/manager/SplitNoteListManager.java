package com.evvador.manager;

import android.app.Activity;
import android.text.InputType;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.activities.MovementActivity;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.payment.Payer;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.dialogs.SplitNoteDialog;

import java.util.ArrayList;

/**
 * The two ways of splitting a note at payment: moving some of its items to a new note, or sharing
 * its total between payers, each paying a number of parts.
 */
public class SplitNoteListManager {

    private final MovementActivity activity;
    private final NoteTicket ticket;

    public SplitNoteListManager(MovementActivity activity, NoteTicket ticket) {
        this.activity = activity;
        this.ticket = ticket;
    }

    /**
     * Any id other than the details option opens the parts prompt.
     */
    public void launch(Activity context) {
        ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();
        options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_SPLIT_DETAILS, context.getString(R.string.split_note), "", null));
        options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_SPLIT_PAYERS, context.getString(R.string.split_note_per_payer), "", null));
        MyListDialog dialog = new MyListDialog(context, options) {
            @Override
            public void onListItemClick(int id) {
                // Dismissed before the next dialog is opened.
                dismiss();
                if (id == MyListDialog.MyListOption.HISTORY_SPLIT_DETAILS)
                    new SplitNoteDialog(activity, ticket).show();
                else
                    askParts(context);
            }
        };
        dialog.setTitle(context.getString(R.string.split_note));
        dialog.show();
    }

    /**
     * Asks for the number of parts, prefilled with the number of people of the note; at least two
     * parts turn the per-payer split on.
     */
    private void askParts(Activity context) {
        InfoNote people = ticket.getPeopleInformation(context);
        // The prompt starts empty when the note has no people information.
        String nPeople = people != null && people.getFirstValue() != null ? people.getFirstValue() : "";
        new PromptDialog(context, R.string.number_parts, nPeople, InputType.TYPE_CLASS_NUMBER, 0) {
            @Override
            public boolean onOkClicked(String text, boolean force) {
                int parts;
                try {
                    // Blank or non-numeric text counts as 0 and is refused like 1, with an error
                    // toast and false.
                    parts = Integer.parseInt(text.trim());
                } catch (NumberFormatException e) {
                    parts = 0;
                }
                if (parts < 2) {
                    Toast.makeText(context.getApplicationContext(), R.string.error_entry, Toast.LENGTH_SHORT).show();
                    return false;
                }
                setParts(parts);
                return true;
            }
        }.show();
    }

    /**
     * This does no check of its own; only askParts enforces at least two parts. It resets the
     * payer list, so payers already entered are dropped whenever the number of parts is set. The
     * activity then rebuilds its payer list.
     */
    public void setParts(int parts) {
        ticket.setnParts(parts);
        ticket.setListPayer(new ArrayList<Payer>());
        activity.setListPayer();
        activity.updatePayerList();
    }
}
