/*
 * Asks for an email address, prefilled from the note's client, and starts a task that mails the
 * note's ticket, identified by its cloud id, to the address entered.
 */
package com.evvador.manager;

import android.content.Context;
import android.text.InputType;

import com.evvador.R;
import com.evvador.asynctask.SendMailTicketTask;
import com.evvador.datas.NoteTicket;
import com.evvador.dialogs.PromptDialog;

public class InvoiceMailManagement {
    private final Context ctx;

    public InvoiceMailManagement(Context ctx) {
        this.ctx = ctx;
    }

    public void sendMail(NoteTicket noteTicket) {
        String mail = null;

        // The main mail is checked after the secondary one, so it wins when both are non-empty;
        // with no client, the prompt gets null as its default.
        if(noteTicket.getClient() != null && !noteTicket.getClient().getSecondaryMail().isEmpty())
            mail = noteTicket.getClient().getSecondaryMail();

        if(noteTicket.getClient() != null && !noteTicket.getClient().getMail().isEmpty())
            mail = noteTicket.getClient().getMail();


        new PromptDialog(ctx, R.string.send_by_mail, mail, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT, 0) {
            @Override
            public boolean onOkClicked(String input, boolean isChecked) {
                // The task sends to whatever the user typed, which need not be the prefilled
                // address.
                SendMailTicketTask sendMailTicketTask = new SendMailTicketTask(ctx, noteTicket.getCloudId(), input);
                sendMailTicketTask.execute();
                return true;
            }
        }.show();
    }
}
