/*
 * Saves a note's information, either by sending it to the multipos server over a websocket or by
 * writing it to a local table, then reports through onSuccess or onError. In the multipos case,
 * getSaveNote builds the request, the progress dialog shows until the reply arrives, and the reply
 * is parsed on the UI thread into the note passed to onSuccess. Locally, the note is written,
 * dispatch_all_notes is called when a server service exists, and the same note object is returned.
 */
package com.evvador.asynctask.multipos;

import android.app.Activity;

import com.evvador.R;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTicket;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

public abstract class InsertNoteInformationTask {
    private static final String TAG = "InsertNoteInformationTask";

    /**
     * Supplied by the caller, and must not be null when the multipos client is active, since
     * launch calls setTitle on it.
     */
    private ProgressDialog progressDialog;

    private InsertNoteInformationTask() {
    }

    public InsertNoteInformationTask(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * Only fields with Gson's Expose annotation are serialized into the note object, and
     * informations is set to 1.
     */
    public JsonObject getSaveNote(NoteTicket noteTicket) {
        JsonObject requestObject = new JsonObject();
        try {
            requestObject.addProperty("action", "add");
            requestObject.addProperty("type", "note");
            requestObject.addProperty("informations", 1);
            requestObject.addProperty("n_log", MyApplication.getInstance().getUserLogManager().getLoggedOperatorName());
            requestObject.add("note", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(noteTicket).getAsJsonObject());
        } catch (Exception ex) {
            Debug.e(TAG, "Exception " + ex.getMessage());
        }
        return requestObject;
    }

    public void launch(Activity ctx, NoteTicket note) {
        Debug.d(TAG, "launch() is called");
        if (MultiPosClientService.isMultiposClientActive(ctx)) {
            progressDialog.setTitle(null);
            progressDialog.withIcon(R.drawable.ic_multipos);
            progressDialog.show();

            WebSocketTask task = new WebSocketTask(getSaveNote(note)) {
                @Override
                public void onResponseCallback(JsonObject jsonObject) {
                    ctx.runOnUiThread(() -> {
                        // The dialog closes before parsing, so it also closes when parsing fails.
                        progressDialog.dismiss();
                        try {
                            Debug.d(TAG, jsonObject.toString());
                            NoteTicket noteTicket = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(jsonObject.getAsJsonObject("response").toString(), NoteTicket.class);
                            // A null result from Gson goes to onError, as does any exception,
                            // including one from a missing response object.
                            if (noteTicket != null) {
                                Debug.d(TAG, jsonObject.getAsJsonObject("response").toString());
                                onSuccess(noteTicket);
                            } else {
                                onError();
                            }


                        } catch (Exception ex) {
                            Debug.e(TAG, "Exception " + ex.getMessage());
                            onError();
                        }
                    });
                }
            };

            // The service may not be bound yet; in that case the task ends in onError.
            if (MyApplication.getInstance().getMultiposClientservice() != null) {
                MyApplication.getInstance().getMultiposClientservice().sendTask(ctx.getApplicationContext(), task);
            } else {
                progressDialog.dismiss();
                onError();
            }
        } else {
            // Notes above the PAYABLE level go to noteHelper with a table number taken from the
            // first location and a people count; all others go to sharedNoteHelper as they are.
            if (note.getLevel() > NoteTicket.PAYABLE) {
                InfoNote location = note.getLocations();
                if (location != null)
                    note.setnTable(location.getFirstIntValue());
                try {
                    // If the people value is missing or not an integer, the error is logged and
                    // nPeople keeps its earlier value.
                    note.nPeople = Integer.parseInt(note.getPeopleInformation(ctx).getFirstValue());
                } catch (Exception ex) {
                    Debug.e(TAG, "Exception", ex);
                }
                MyApplication.getInstance().getDatabase().noteHelper.updateNoteInformations(note);
            } else {
                MyApplication.getInstance().getDatabase().sharedNoteHelper.updateNoteInformations(note);
            }
            // When this device runs the multipos server service, all notes are dispatched after
            // the write.
            if (MyApplication.getInstance().getMultiposServerService() != null) {
                MyApplication.getInstance().getMultiposServerService().dispatch_all_notes();
            }
            // onSuccess receives the same note object, including any table and people fields set
            // above.
            onSuccess(note);
        }
    }

    public abstract void onSuccess(NoteTicket note);

    public abstract void onError();
}
