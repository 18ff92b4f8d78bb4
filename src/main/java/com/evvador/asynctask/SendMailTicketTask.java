/*
 * Emails a ticket to an address. execute shows a progress dialog and builds the body {"mail":
 * address}, then the background step POSTs it to "/tickets/mail/<idNote>". The post step dismisses
 * the dialog and shows the server's "message", a retry error, or a connection error as a toast.
 */
package com.evvador.asynctask;

import android.content.Context;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.MyHttpConnection;

import java.lang.ref.WeakReference;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMailTicketTask {

    private WeakReference<Context> activity;
    private long idNote;
    private String mail;
    private ProgressDialog progressDialog;
    private JSONObject nvps;

    public SendMailTicketTask(Context activity, long idNote, String mail) {
        this.activity = new WeakReference<>(activity);
        this.idNote = idNote;
        this.mail = mail;
        // The dialog is created from the context at construction time, so the task must be built
        // while that context is alive.
        progressDialog = new ProgressDialog(this.activity.get(), this.activity.get().getString(R.string.is_handling));
    }

    public void execute() {
        progressDialog.show();

        try {
            // The body is built on the caller's thread before the background step starts, which
            // only reads nvps.
            nvps = new JSONObject();
            nvps.put("mail", mail);
        } catch(JSONException err) {}

        // The lambda adapts the varargs method to the no-argument callable; c is never used.
        Observable.Companion.fromCallable(() -> this.doInBackground(), this::onPostExecute);
    }

    protected JSONObject doInBackground(JSONObject... c) {
        return new MyHttpConnection(activity.get()).apiFulleApps(activity.get(), "POST", "/tickets/mail/" + idNote, nvps);
    }

    protected Unit onPostExecute(JSONObject result) {
        progressDialog.dismiss();
        // A null result means the request got no response, so the connection error is shown; a
        // response without "message" shows the retry error.
        if(result != null) {
            try {
                Toast.makeText(activity.get().getApplicationContext(), result.getString("message"), Toast.LENGTH_SHORT).show();
            } catch (JSONException err) {
                Toast.makeText(activity.get().getApplicationContext(), R.string.error_retry, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity.get().getApplicationContext(), R.string.error_internet_ok, Toast.LENGTH_SHORT).show();
        }

        return null;
    }
}
