/*
 * Moves a client card's balance to another client after the user confirms. The screen shows the
 * old client's credit, with the merchant currency symbol, and the old mobile number. A click shows
 * the progress indicator and, in the background, posts both clients' id and reference. The result
 * callback hides the progress and reports either the transfer, with the client returned by the
 * server, or a cancel to ClientNumberManagement.
 */
package com.evvador.fragments.askNumberPhone;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.dialogs.ClientNumberManagement;
import com.evvador.http.MyHttpConnection;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferCardFragment extends Fragment implements View.OnClickListener {
    private final String TAG = "TransferCardFragment";

    private final Activity ctx;
    private final Client oldClient;
    private final Client newClient;

    private final ClientNumberManagement mainWindow;

    public TransferCardFragment (Activity context, ClientNumberManagement mainWindow, Client oldClient, Client newClient) {
        this.oldClient = oldClient;
        this.newClient = newClient;
        this.mainWindow = mainWindow;
        this.ctx = context;
    }

    /**
     * Constructor used by the system when the fragment is recreated; ClientNumberManagement, which
     * holds the clients, then closes without restoring it.
     */
    public TransferCardFragment() {
        this(null, null, null, null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_transfer_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = view.findViewById(R.id.text_transfer_card);
        // Depends on ctx and oldClient being set, which is true only when the four-argument
        // constructor was used.
        String creditAmount = Tools.roundDecimals(ctx, oldClient.getCreditAmount()) + MerchantAccount.Companion.getInstance().currency.getSymbol();
        String message = ctx.getResources().getString(R.string.transfer_card_title, creditAmount, oldClient.getMobile());

        title.setText(message);
    }

    @Override
    public void onClick(@NonNull View view) {
        mainWindow.getProgressDialog().show();
        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, this::onError);
    }

    private Client doInBackground(){
        try {
            JSONObject body = new JSONObject();
            // The old client's id is sent as a string, while the new client's id is put as
            // returned by getId.
            String cardNumberOld = String.valueOf(oldClient.getId());
            String cardNumberNew = oldClient.getReference();

            JSONObject oldObject = new JSONObject();
            oldObject.put("id", cardNumberOld);
            oldObject.put("reference", cardNumberNew);

            JSONObject newObject = new JSONObject();
            newObject.put("id", newClient.getId());
            newObject.put("reference", newClient.getReference());

            body.put("old_client", oldObject);
            body.put("new_client", newObject);

            MyHttpConnection connection = new MyHttpConnection(ctx);
            JSONObject result = connection.apiFulleApps(ctx, "POST", "/client_cards/transfer", body);
            Debug.e(TAG, result.toString());

            // Only a positive code leads to reading the "object" field and building a Client from
            // it. A non-positive code or a JSON error gives null.
            if(result.getInt("code") > 0) {
                JSONObject json = result.getJSONObject("object");
                return new Client(json);
            }

        }catch(JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    private Unit onPostExecute(Client client){
        mainWindow.getProgressDialog().hide();
        if (client != null)
            mainWindow.onTransfer(oldClient, client);
        else
            mainWindow.onCancel();
        return null;
    }

    /**
     * Treats any failure like a rejected transfer: the progress is hidden and onCancel is called.
     */
    private Unit onError(Throwable throwable) {
        onPostExecute(null);
        return null;
    }

}
