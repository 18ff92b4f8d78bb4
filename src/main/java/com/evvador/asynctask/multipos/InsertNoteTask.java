/*
 * Saves a note ticket either by sending it to a multi-POS server over a web socket or by writing
 * it to this device's database, then reports the stored note through the abstract onSuccess or
 * onError. launch picks the route from MultiPosClientService; the socket route sends getSaveNote's
 * payload and parses the reply on the UI thread. The local route stores the note as a ticket or as
 * a shared note depending on its level, and reads the saved row back before calling back.
 */
package com.evvador.asynctask.multipos;

import android.app.Activity;

import com.evvador.R;
import com.evvador.datas.NoteTicket;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.http._TicketSync;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.HashMap;

public abstract class InsertNoteTask {
    private static final String TAG = "InsertNoteTask";

    /**
     * Holds the socket task built by the latest launch in client mode; each such call replaces it.
     */
    private WebSocketTask webSocketTask;
    /**
     * Used only on the socket route, where setTitle is called on it with no null check, so it must
     * be non-null whenever client mode is active.
     */
    private ProgressDialog progressDialog;
    private boolean unlockNote;

    private InsertNoteTask() {

    }

    public InsertNoteTask(ProgressDialog progressDialog, boolean unlockNote) {
        this.progressDialog = progressDialog;
        this.unlockNote = unlockNote;
    }

    public JsonObject getSaveNote(NoteTicket ticketToEdit) {
        JsonObject sendData = new JsonObject();
        try {
            sendData.addProperty("action", "add");
            sendData.addProperty("type", "note");
            sendData.addProperty("unlock_note", unlockNote);
            sendData.addProperty("n_log", MyApplication.getInstance().getUserLogManager().getLoggedOperatorName());
            sendData.add("note", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(ticketToEdit).getAsJsonObject());
        } catch (Exception e) {
            Debug.e(TAG, "Exception "+e.getMessage());
        }
        return sendData;
    }

    /* externe */

    public abstract void onSuccess(NoteTicket ticketToEdit);
    public abstract void onError();

    public void launch(Activity ctx, NoteTicket ticketToEdit) {
        Debug.d(TAG,"launch() is called");

        if (MultiPosClientService.isMultiposClientActive(ctx)) { // MODE MULTI POS O POS CONNECTE
            progressDialog.setTitle(null);
            progressDialog.withIcon(R.drawable.ic_multipos);
            progressDialog.show();
            webSocketTask = new WebSocketTask(getSaveNote(ticketToEdit)) {
                @Override
                public void onResponseCallback(JsonObject socketResponse) {
                    // The reply is handled on the UI thread so that the dialog and the callbacks
                    // can touch views.
                    ctx.runOnUiThread(() -> {
                        // ON MASQUE LE PROGRESS DIALOG
                        if (!ctx.isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        try {
                            Debug.d(TAG, socketResponse.toString());

                            // Parses the response member; if it is absent, getAsJsonObject yields
                            // null and the toString call throws, which the catch turns into
                            // onError.
                            NoteTicket saved_note = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(socketResponse.getAsJsonObject("response").toString(), NoteTicket.class);

                            if (saved_note != null) {
                                Debug.d(TAG, socketResponse.getAsJsonObject("response").toString());
                                InsertNoteTask.this.onSuccess(saved_note);
                            } else {
                                InsertNoteTask.this.onError();
                            }

                        } catch (Exception e) {
                            Debug.e(TAG, "Exception "+e.getMessage());
                            InsertNoteTask.this.onError();
                        }
                    });
                }
            };

            // The service may not be bound yet; in that case the task ends in onError.
            if (MyApplication.getInstance().getMultiposClientservice() != null) {
                MyApplication.getInstance().getMultiposClientservice().sendTask(ctx.getApplicationContext(), webSocketTask);
            } else {
                progressDialog.dismiss();
                onError();
            }
        } else {
            // Both ids start at 0 and only the one matching the note's level is assigned; the
            // read-back below repeats the same level test so it uses that id.
            long idTicket = 0L;
            long idNote = 0L;

            if (ticketToEdit.getLevel() > NoteTicket.PAYABLE) {
                // AUDIT TRAIL -----------------------------------------------------------------------------------------------------------------
                if (Debug.debug) {
                    MyApplication.getInstance().getDatabase().sharedNoteHelper.insert(ctx, ticketToEdit);
                }

                // The audit line is added only when getNbPrintN is -1 and the note has no positive
                // ticket id yet, and it carries the rNote value as data_1.
                if (ticketToEdit.getNbPrintN() == -1 && ticketToEdit.getIdTicket() <= 0) {
                    Debug.d(TAG, "AUDIT_NOT_PRINTING_NOTE");
                    HashMap<String, String> datas = new HashMap<>();
                    datas.put("data_1", String.valueOf(ticketToEdit.getrNote()));
                    MyApplication.getInstance().getTracing().addNF525Operation(ctx, NF525_Events.AUDIT_NOT_PRINTING_NOTE, TracingDatabaseManager.getJsonLine(ctx, NF525_Events.AUDIT_NOT_PRINTING_NOTE, datas).toString());
                }
                // TRAITEMENT ---------------------------------------------------------------------------------------------------------------------
                idTicket = MyApplication.getInstance().getDatabase().noteHelper.insert(ctx, ticketToEdit);
                // Links the shared note row, found by the note's existing id, to the new ticket
                // id.
                MyApplication.getInstance().getDatabase().sharedNoteHelper.setTicketID(ticketToEdit.getIdNote(), idTicket);

                Debug.d(TAG, "idNote = " + ticketToEdit.getIdNote());
                Debug.d(TAG, "idTicket = " + idTicket);

                ticketToEdit.setIdTicket(idTicket);

                // With a positive order id the sync runs on the calling thread and launch waits
                // for it; otherwise it runs on a new thread and launch continues at once.
                if (ticketToEdit.orderId > 0) {
                    Debug.d(TAG, "ticketToEdit.orderId > 0");
                    MyHttpConnection connection = new MyHttpConnection(ctx);
                    _TicketSync.send(ctx, connection, null);
                } else {
                    Debug.d(TAG, "_TicketSync Thread");
                    Thread thread_sync = new Thread(() -> {
                        MyHttpConnection connection = new MyHttpConnection(ctx);
                        _TicketSync.send(ctx, connection, null);
                    });
                    thread_sync.start();
                }
            } else {
                idNote = MyApplication.getInstance().getDatabase().sharedNoteHelper.insert(ctx, ticketToEdit);
                Debug.d(TAG, "idNote = " + idNote);
                ticketToEdit.setIdNote(idNote);
            }

            // The note is reloaded from the database, so onSuccess receives the stored copy rather
            // than ticketToEdit; a null read ends in onError.
            NoteTicket saved;
            if (ticketToEdit.getLevel() > NoteTicket.PAYABLE) {
                saved = MyApplication.getInstance().getDatabase().noteHelper.get(idTicket);
            } else {
                saved = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(idNote);
            }

            // When this device also runs the server service, that service is asked to dispatch all
            // notes before the callback fires.
            if (MyApplication.getInstance().getMultiposServerService() != null) {
                MyApplication.getInstance().getMultiposServerService().dispatch_all_notes();
            }

            if (saved != null) {
                onSuccess(saved);
            } else {
                Debug.d(TAG, "ticketToEdit == null");
                onError();
            }
        }
    }

}
