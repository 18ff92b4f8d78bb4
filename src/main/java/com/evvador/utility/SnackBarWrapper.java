/*
 * After a payment is saved, offers a one-time snackbar to print the invoice whose id was stored in
 * SNACKBAR_INVOICE. Its print action fetches the ticket with GetTicketTask and builds the list of
 * print formats allowed for this device and ticket. The chosen format is then routed to the print
 * service, a dialog or A4 web printing.
 */
package com.evvador.utility;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.multipos.GetTicketTask;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.dialogs.JustificatifDialog;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.manager.InvoiceManagement;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.A4Printing;
import com.evvador.printing.DevicePrinter;
import com.evvador.tools.Tools;
import com.evvador.utility.drawer_utility.MyIcons;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class SnackBarWrapper {
    public static final String TAG = "SnackBarWrapper";
    /**
     * Id of the invoice to offer, where any value ≤ 0 means nothing to offer. showPrintTicket
     * reads it and resets it to -99.
     */
    public static long SNACKBAR_INVOICE = -99;
    public static int SNACKBAR_LONG_DURATION = 8000;
    public static int SNACKBAR_STANDARD_DURATION = 4000;

    public static void showPrintTicket(final View view, final Activity ctx, int duration) {

        if(view==null || SNACKBAR_INVOICE <= 0)
            return;

        // Copied before the reset below, so the print action still uses this invoice id when it is
        // tapped later.
        final long invoiceId = SNACKBAR_INVOICE;
        final Snackbar snackbar = Snackbar.make(view, R.string.saved_payment, duration);
        snackbar.setAction(R.string.print, v -> {
            new GetTicketTask(){
                @Override
                public void onSuccess(NoteTicket ticket) {
                    // Posted to the UI thread, where the options dialog is built and shown.
                    ctx.runOnUiThread(() -> showSelection(ctx, ticket));
                }

                @Override
                public void onError() {
                    Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.error_multipos_connect), Toast.LENGTH_SHORT).show();
                }
            }.launch(ctx, invoiceId);
        });
        // Tapping the snackbar body only dismisses it; printing needs the action button.
        snackbar.getView().setOnClickListener(view1 -> snackbar.dismiss());
        snackbar.show();
        // on supprime le snackbar_invoice, afin qu'on ne retiens la popup par la suite
        SNACKBAR_INVOICE = -99;
    }


    /**
     * Ticket and justificatif are always offered. Without an active multipos client, the ticket
     * without price is added too, plus the invoice when the ticket has a client and the country
     * allows invoices. The A4 option needs a cloud id greater than 1. With more than one option a
     * list dialog asks the user; otherwise the single option runs at once.
     */
    private static void showSelection(Activity ctx, NoteTicket noteTicket) {
        ArrayList<MyListDialog.MyListOption> arrayList = new ArrayList<>();
        arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_PRINT_TICKET, ctx.getString(R.string.ticket),null, MyIcons.Companion.getPrint()));
        arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_PRINT_JUSTIFICATIF, ctx.getString(R.string.justificatif),null, MyIcons.Companion.getPrint()));
        if(!MultiPosClientService.isMultiposClientActive(ctx)) {
            arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_PRINT_NO_PRICE, ctx.getString(R.string.ticket_no_price), LocalPreferenceManager.getInstance(ctx).getTicketGiftTitle(), MyIcons.Companion.getPrint()));

            if(noteTicket.getClient() != null && CountrySpecification.canInvoice()) {
                arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_PRINT_INVOICE, ctx.getString(R.string.invoice),null, MyIcons.Companion.getPrint()));
            }
        }
        if(noteTicket.getCloudId() > 1) {
            arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_PRINT_A4, ctx.getString(R.string.print_a4),null, MyIcons.Companion.getPrint()));
        }
        if(arrayList.size() > 1) {
            new MyListDialog(ctx,arrayList){
                @Override
                public void onListItemClick(int selected) {
                    onItemClick(ctx, noteTicket, selected);
                }
            }.show();
        } else
            onItemClick(ctx, noteTicket, arrayList.get(0).id);
    }

    /**
     * Dispatches the chosen option id; an id matching none of the branches does nothing.
     */
    private static void onItemClick(Activity ctx, NoteTicket noteTicket, int selected) {

        if(selected ==  MyListDialog.MyListOption.HISTORY_PRINT_TICKET) {
            MyApplication.getInstance().getPrintService().noteOrTicket(noteTicket);
        } else if(selected ==  MyListDialog.MyListOption.HISTORY_PRINT_NO_PRICE) {
            // Needs the ticket-without-price licence; without it a restricted-feature dialog is
            // shown instead.
            if(LicenceManager.hasTicketNoPriceMangement(ctx)) {
                new PromptDialog(ctx, R.string.ticket_no_price, LocalPreferenceManager.getInstance(ctx).getTicketGiftTitle(), InputType.TYPE_CLASS_TEXT, 0) {
                    @Override
                    public boolean onOkClicked(String string, boolean isChecked) {
                        // An empty title is refused. A non-empty one is saved as the new default
                        // gift title before printing.
                        if(!string.isEmpty()) {
                            LocalPreferenceManager.getInstance(ctx).putTicketGiftTitle(string);
                            MyApplication.getInstance().getPrintService().ticketWithoutPrice(noteTicket);
                            return true;
                        } else
                            return false;
                    }
                }.show();
            } else {
                new LicenceRestrictedDialog(ctx, R.string.restricted_ticket_no_price, true).show();
            }
        } else if(selected == MyListDialog.MyListOption.HISTORY_PRINT_INVOICE) {
            // Without client details, the invoice creation flow starts instead of printing. With
            // them, the invoice prints only if a ticket printer is configured; otherwise nothing
            // happens.
            if(noteTicket.getNoteClientInformation() == null) {
                new InvoiceManagement(ctx, noteTicket) {
                    public void onSuccess() { /* do nothing */ }
                }.preCreateInvoice();
            } else if(MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DevicePrinter.DeviceType.Ticket))
                MyApplication.getInstance().getPrintService().invoice(noteTicket);
        } else if(selected == MyListDialog.MyListOption.HISTORY_PRINT_JUSTIFICATIF) {
            new JustificatifDialog(ctx, noteTicket);
        } else if(selected == MyListDialog.MyListOption.HISTORY_PRINT_A4) {
            // The A4 version is printed from a link built from the ticket's cloud id.
            new A4Printing(ctx, Tools.getA4Link(ctx, noteTicket.getCloudId()), noteTicket.getIdentification()).doWebViewPrint();
        }
    }
}
