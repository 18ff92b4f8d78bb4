/*
 * Fetches one note ticket, either from the multipos server over a websocket or from the local
 * shared-note table, and reports it through onSuccess or onError. In the multipos case it shows a
 * progress dialog and sends a request built by getNote. It then parses the response into a
 * NoteTicket on the UI thread and warns the user when the note is blocked. onError always receives
 * an empty string.
 */
package com.evvador.asynctask.multipos;

import android.app.Activity;

import com.evvador.R;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.datas.NoteTicket;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

public abstract class GetNoteTask {
    private static final String TAG = "GetNoteTask";

    private boolean blockNote;
    private ProgressDialog progressDialog;

    /**
     * Being private, it cannot be called from subclasses outside this class, which must use the
     * constructor below.
     */
    private GetNoteTask() {

    }

    public GetNoteTask(ProgressDialog progressDialog, boolean blockNote) {
        this.progressDialog = progressDialog;
        this.blockNote = blockNote;
    }

    private JsonObject getNote(long id) {
        JsonObject requestObject = new JsonObject();
        try {
            requestObject.addProperty("action", "get");
            requestObject.addProperty("type", "note");
            requestObject.addProperty("block_note", blockNote);
            requestObject.addProperty("n_log", MyApplication.getInstance().getUserLogManager().getLoggedOperatorName());
            requestObject.addProperty("id", id);
        } catch (Exception ex) {
            Debug.e(TAG, "Exception " + ex.getMessage());
        }
        return requestObject;
    }

    public void launch(Activity ctx, long id) {
        if (MultiPosClientService.isMultiposClientActive(ctx)) {
            // Replaces the dialog passed to the constructor, so the multipos path shows a new one.
            progressDialog = new ProgressDialog(ctx, null);
            progressDialog.withIcon(R.drawable.ic_multipos);
            progressDialog.show();
            WebSocketTask task = new WebSocketTask(getNote(id)) {
                @Override
                public void onResponseCallback(JsonObject jsonObject) {
                    ctx.runOnUiThread(() -> {
                        // The dialog is closed only while the Activity is alive and the dialog is
                        // showing.
                        if (!ctx.isDestroyed() && progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        try {
                            NoteTicket noteTicket = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(jsonObject.getAsJsonObject("response").toString(), NoteTicket.class);
                            // A blocked note is refused unless it is the note TakeNoteActivity has
                            // open. For example, a blocked note 7 still reaches onSuccess while
                            // note 7 is open.
                            if (noteTicket.blocked && TakeNoteActivity.NOTE_OPENED != noteTicket.getIdNote()) {
                                // The alert title joins the blocking device name and operator, or
                                // is null when no blocking device is given; the alert's callback
                                // ends the task with onError.
                                final MyAlertDialog dialog = new MyAlertDialog(((noteTicket.blockedDevice != null) ? noteTicket.blockedDevice.deviceName + " / " + noteTicket.blockedDevice.nLog : null), ctx.getString(R.string.error_used_note), ctx, () -> {
                                    onError("");
                                    return null;
                                });
                                dialog.show();
                            } else {
                                onSuccess(noteTicket);
                            }

                        } catch (Exception ex) {
                            Debug.e(TAG, "Exception " + ex.getMessage());
                            // Any parse failure, including a missing response object, ends in
                            // onError.
                            onError("");
                        }
                    });
                }
            };
            // The service may not be bound yet; in that case the task ends in onError.
            if (MyApplication.getInstance().getMultiposClientservice() != null) {
                MyApplication.getInstance().getMultiposClientservice().sendTask(ctx.getApplicationContext(), task);
            } else {
                progressDialog.dismiss();
                onError("");
            }
        } else {
            // Without multipos, the note is read from the local shared notes, and a missing note
            // gives onError.
            NoteTicket noteTicket = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(id);
            if (noteTicket != null) {
                onSuccess(noteTicket);
            } else {
                onError("");
            }
        }
    }

    public abstract void onSuccess(NoteTicket information);

    public abstract void onError(String error);
}
