/*
 * Fetches a barcode for an orderable item from the LENI URL built from an external id, behind a
 * progress dialog. An accepted barcode is passed with a clone of the item to the subclass through
 * onValidate. A rejected value, a parse error or a null reply each ends in an alert dialog titled
 * LENI instead.
 */
package com.evvador.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.evvador.R;
import com.evvador.datas.Orderable;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class GetLeniBarcodeTask extends AsyncTask<JSONObject, Void, JSONObject> {
    protected static String TAG = "GetLeniBarcodeTask";

    private String externalId;
    private WeakReference<Context> context;
    private ProgressDialog progressDialog;
    private Orderable orderable;


    public GetLeniBarcodeTask(final Orderable orderable, final String externalId, final Context context) {

        this.externalId = externalId;
        this.orderable = orderable;
        this.context = new WeakReference<>(context);
        // The context must still be reachable here, because the progress dialog is built from it
        // immediately.
        this.progressDialog = new ProgressDialog(this.context.get(), this.context
                .get().getString(R.string.is_handling));
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setTitle(context.get().getString(R.string.is_handling));
        progressDialog.show();
    }

    @Override
    protected JSONObject doInBackground(JSONObject... jsonObjects) {
        // The request carries no parameters; the external id travels only in the URL.
        return new MyHttpConnection(context.get()).launchURLRequest(MyHttpConnection.getLeniUrl(externalId), new ContentValues());
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        progressDialog.dismiss();

        if(json != null) {
            try {
                String barcode = json.getString("CODE_BARRES");
                // A barcode is accepted only when it is non-empty and equals neither of the two
                // sentinel strings ERREUR and TIMEOUT.
                if(!barcode.isEmpty() && !barcode.equals("ERREUR") && !barcode.equals("TIMEOUT")) {
                    Debug.e(TAG, barcode);
                    // The subclass receives a clone, not the orderable passed to the constructor.
                    this.onValidate(orderable.clone(), barcode);
                }else {
                    new MyAlertDialog("LENI", context.get().getString(R.string.error_retry), context.get(), null).show();
                }

            } catch (Exception e) {
                // Catches a missing CODE_BARRES key as well as anything thrown by clone or
                // onValidate, and shows all of them as the same retry alert.
                new MyAlertDialog("LENI", context.get().getString(R.string.error_retry), context.get(), null).show();
            }
        } else {
            new MyAlertDialog("LENI", context.get().getString(R.string.error_internet_ok), context.get(), null).show();
        }
    }

    /**
     * Called on the main thread, and only for an accepted barcode.
     */
    public abstract void onValidate(final Orderable orderable, String barcode);

}
