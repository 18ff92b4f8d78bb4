package com.drabenia;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.datas.clients.Client;
import com.evvador.dialogs.ProgressDialog;

import org.json.JSONObject;

/**
 * Subclasses receive card results on the handler's thread; the progress dialog is always dismissed
 * before any callback runs.
 */
public abstract class CashlessDataHandler implements Handler.Callback {
    protected static String TAG = "CashlessDataHandler";
    private ProgressDialog progressDialog;
    private Context ctx;

    public CashlessDataHandler(Context ctx) {
        this.ctx = ctx;
        // The dialog is built once here and reused for every show and dismiss.
        progressDialog = new ProgressDialog(ctx, ctx.getString(R.string.is_handling));
    }

    public void progressDialog(boolean b) {
        if (b) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Dispatches the result of a cashless card request.
     * @param msg 1 = existing card, 2 = new card, -1 = network error
     * @return always true
     */
    @Override
    public boolean handleMessage(Message msg) {
        JSONObject response;
        // A message with any other "what" is ignored, and the dialog stays in whatever state it
        // was in.
        switch (msg.what) {
            case 1:
                progressDialog(false);
                // The casts assume a Client for code 1 and a JSONObject for codes 2 and -1;
                // another type throws ClassCastException.
                onExistingCard((Client)msg.obj);
                break;
            case 2:
                response = (JSONObject)msg.obj;
                progressDialog(false);
                onNewCard(response);
                break;
            case -1:
                response = (JSONObject)msg.obj;
                progressDialog(false);
                // Uses the application context so the toast does not hold onto the context passed
                // in.
                Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.error_synchronize), Toast.LENGTH_SHORT).show();
                onNetworkError(response);
                break;
        }
        return true;
    }

    public abstract void onExistingCard(Client client);

    public abstract void onNewCard(JSONObject client);

    public abstract void onNetworkError(JSONObject client);
}
