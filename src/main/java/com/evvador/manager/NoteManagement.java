/*
 * Abandons a note in two stages. cDestroy checks permission code 19, possibly through an
 * authorising login dialog, then asks for a cancellation comment; a non-empty comment records sent
 * or claimed lines as cancellations, clears the ticket and calls destroy. destroy refuses notes
 * above PAYABLE or with payments, prints any cancellations, writes a tracing entry and removes the
 * note either through the multipos server or locally. The callable runs only after a removal.
 */
package com.evvador.manager;

import android.app.Activity;
import android.text.InputType;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.multipos.WebSocketTask;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.PromptDialog;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.JsonObject;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class NoteManagement {

    private static final String TAG = "NoteManagement";

    static public void cDestroy(final Activity context, final NoteTicket myNote,
                                final Callable<Void> callable) {
        Debug.d(TAG, "cDestroy is called");
        PermissionManager.execute(context, 19, () -> cDestroyConfirm(context, myNote, callable));
    }

    private static void cDestroyConfirm(final Activity context, final NoteTicket myNote,
                                        final Callable<Void> callable) {
        new PromptDialog(context, R.string.enter_cancel_comment, "", InputType.TYPE_CLASS_TEXT, 0) {
            @Override
            public boolean onOkClicked(String text, boolean force) {
                // An empty comment returns false and nothing is changed.
                if (!text.isEmpty()) {
                    // A note that destroy will not remove keeps its lines.
                    if (myNote.getLevel() > NoteTicket.PAYABLE || !myNote.getPayments().isEmpty()) {
                        destroy(context, myNote, text, callable);
                        return true;
                    }
                    // Add Cancellation
                    for (OrderDetail or : myNote.getDetails()) {
                        // Only claimed or sent lines are copied into the cancellation list; other
                        // lines disappear with clear without any record.
                        if (or.isClaimed() || or.isSended()) {
                            myNote.getCancellation().add(or);
                        }
                    }

                    // clear ticket
                    myNote.clear();

                    // run the destruction
                    destroy(context, myNote, text, callable);
                    return true;
                }
                return false;
            }
        }.show();
    }

    public static void destroy(final Activity context, final NoteTicket myNote, String comment,
                               final Callable<Void> callable) {
        // Returns silently, and the callable is not run.
        if (myNote.getLevel() > NoteTicket.PAYABLE) {
            Debug.d(TAG, "myNote.getLevel() > NoteTicket.PAYABLE");
            return;
        }

        if (!myNote.getPayments().isEmpty()) {
            // Existing payments block the removal; the callable is not run.
            Toast.makeText(context, R.string.cancel_payment_to_remove_note, Toast.LENGTH_SHORT).show();
            return;
        }

        if (myNote.getCancellation() != null && !myNote.getCancellation().isEmpty()) {
            // A cancellation ticket is prepared for printing only when at least one line was
            // cancelled.
            MyApplication.getInstance().getPrintService().prepare(PrintingTask.PREPARE, myNote);
        }

        // Notes with a hotel payment get a hotel-transfer entry; all others get an NF525
        // abandonment entry with reference, the larger of the two totals with currency symbol, and
        // the comment or N/A.
        if (myNote.getPayments().hasHotelPayment()){
            HashMap<String, String> mapData = new HashMap<>();
            mapData.put("data_1", myNote.getrNote());

            MyApplication.getInstance().getTracing().addCustomOperation(context, CustomEvents.HOTEL_TRANSFER,
                    TracingDatabaseManager.getJsonLine(context,
                            CustomEvents.HOTEL_TRANSFER, mapData).toString());
        } else {
            HashMap<String, String> mapData = new HashMap<>();
            mapData.put("data_1", myNote.getrNote());
            mapData.put("data_2", Tools.roundDecimals(context, Math.max(myNote.getTotalTTC(), myNote.getDynamicTotalTTC())) +
                    MerchantAccount.Companion.getInstance().currency.getSymbol());
            mapData.put("data_3", comment == null ? "N/A" : comment);

            MyApplication.getInstance().getTracing().addNF525Operation(context, NF525_Events.AUDIT_ABANDONMENT_NOTE,
                    TracingDatabaseManager.getJsonLine(context,
                            NF525_Events.AUDIT_ABANDONMENT_NOTE, mapData).toString());

            // The service's deleted-note count only rises when the larger total is non-zero, and
            // never for hotel-payment notes.
            if (Math.max(myNote.getTotalTTC(), myNote.getDynamicTotalTTC()) != 0.0f)
                ServiceManager.getInstance().updateDeletedNotes(myNote.getService());
        }

        // As a multipos client, deletion is sent to the server and the callable runs on the UI
        // thread once it answers; otherwise the note is removed locally, the server re-sends all
        // notes when running, and the callable runs at once on the current thread.
        if (MultiPosClientService.isMultiposClientActive(context)) {
            WebSocketTask webSocketTask = new WebSocketTask(WebSocketTask.getDeleteNote(myNote)) {
                @Override
                public void onResponseCallback(JsonObject json) {
                    context.runOnUiThread(() -> {
                        try {
                            // Exceptions thrown by the callable are only logged, on both paths.
                            callable.call();
                        } catch (Exception e) {
                            Debug.e(TAG, "Exception " + e.getMessage());
                        }
                    });
                }
            };
            MyApplication.getInstance().getMultiposClientservice().sendTask(context.getApplicationContext(),
                    webSocketTask);
        } else {
            MyApplication.getInstance().getDatabase().sharedNoteHelper.remove(myNote.getIdNote(), myNote.getrNote());
            if (MyApplication.getInstance().getMultiposServerService() != null) {
                MyApplication.getInstance().getMultiposServerService().dispatch_all_notes();
            }
            try {
                callable.call();
            } catch (Exception e) {
                Debug.d(TAG, "Exception " + e.getMessage());
            }
        }
    }
}
