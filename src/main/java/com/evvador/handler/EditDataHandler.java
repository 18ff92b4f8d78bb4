/*
 * Dispatches `Message.what` codes from `HandlerMessage` to abstract callbacks, casting
 * `message.obj` to a `JSONObject`, or to an `Integer` for `SHOW_MESSAGE`. Subclasses supply the
 * success and failure reactions. A lost internet connection is handled here: the progress dialog
 * is closed, then the failure goes to `onAddError` when the handler is optional, or a generic sync
 * error alert is shown.
 */
package com.evvador.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evvador.R;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.HandlerMessage;

import org.json.JSONObject;

public abstract class EditDataHandler implements Handler.Callback {

    protected static String TAG = "EditDataHandler";

    private ProgressDialog progressDialog;
    private Context ctx;
    /**
     * When true, a lost connection is passed to `onAddError` instead of showing the fixed alert.
     */
    private boolean optional;

    public EditDataHandler(Context ctx, ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
        this.ctx = ctx;
        optional = false;
    }

    public EditDataHandler(Context ctx, ProgressDialog progressDialog, boolean optional) {
        this.progressDialog = progressDialog;
        this.ctx = ctx;
        this.optional = optional;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what){
            case HandlerMessage.END_SYNCHRONIZATION_PROCEDURE:
                onSynchronized((JSONObject)message.obj);
                break;
            case HandlerMessage.END_SYNCHRONIZATION_DELETE_PROCEDURE:
                onDeleted((JSONObject)message.obj);
                break;
            case HandlerMessage.ERROR_INTERNET_KO:
                JSONObject errorInternet = (JSONObject)message.obj;
                // Only the internet-failure branch closes the dialog here; every other branch
                // leaves that to the subclass callback.
                if(progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if(optional)
                    onAddError(errorInternet);
                else
                    AlertView.showAlert(ctx.getString(R.string.error),
                            ctx.getString(R.string.error_synchronize), ctx, null);
                break;
            case HandlerMessage.ERROR_SYNCHRONIZATION_PROCEDURE:
                onSynchronizeError((JSONObject)message.obj);
                break;
            case HandlerMessage.ERROR_SYNCHRONIZATION_ADD:
                onAddError((JSONObject)message.obj);
                break;
            case HandlerMessage.END_SYNCHRONIZATION_ADD_PROCEDURE:
                final JSONObject params = (JSONObject)message.obj;
                onAdded(params);
                break;
            case HandlerMessage.SHOW_MESSAGE:
                // `obj` must be a non-null `Integer`, because unboxing it into the `int` parameter
                // throws on null.
                onShowMessage((Integer) message.obj);
                break;
        }
        // Every message is reported as handled, including codes that match no case.
        return true;
    }

    public abstract void onSynchronized(JSONObject obj);
    public abstract void onDeleted(JSONObject obj);
    public abstract void onSynchronizeError(JSONObject obj);

    public abstract void onAdded(JSONObject obj);
    public abstract void onAddError(JSONObject obj);

    public abstract void onShowMessage(int message);
}
