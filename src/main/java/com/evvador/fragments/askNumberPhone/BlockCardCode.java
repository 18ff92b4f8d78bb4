/*
 * Asks for an SMS code on a numeric keypad and sends it to the server to block, or unblock, a
 * client's card. A click reads the code on the main thread, shows the dialog's progress indicator,
 * and posts the SMS id and code in the background. The result callback hides the progress and
 * tells ClientNumberManagement to unblock or block the client, or shows an error on the keypad. An
 * archived client (archive equal to 1) switches both the title and the final callback to the
 * unblock path.
 */
package com.evvador.fragments.askNumberPhone;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.clients.Client;
import com.evvador.dialogs.ClientNumberManagement;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.NumericKeyboardView;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockCardCode extends Fragment implements View.OnClickListener {
    private final String TAG = "BlockCardCode";

    private NumericKeyboardView keyboardView;
    private Activity ctx;

    private String idSms;
    /**
     * Copied from the keypad in onClick so that the background call never touches the view.
     */
    private String pendingCode;
    private ClientNumberManagement mainDialog;

    private Client clientToBeBlocked;

    public BlockCardCode(Activity context, ClientNumberManagement dialog, String idSms, Client client) {
        this.ctx = context;
        this.idSms = idSms;
        this.mainDialog = dialog;
        this.clientToBeBlocked = client;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_block_card_code, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = view.findViewById(R.id.title_block_code);
        if (clientToBeBlocked != null && clientToBeBlocked.getArchive() == 1) {
            title.setText(ctx.getResources().getString(R.string.ask_number_phone_deblock_code));
        }
        keyboardView = view.findViewById(R.id.MyKeyboardView);
    }

    /**
     * Returns null and shows the block-code error when nothing was typed; otherwise returns the
     * digits as entered.
     */
    public String getCode () {
        String code = keyboardView.getInputText();
        if (code != null && code.isEmpty()) {
            setError(ctx.getResources().getString(R.string.block_code_card_error));
            code = null;
        }
        return code;
    }

    public void setError(String text){
        keyboardView.setInputText("");
        keyboardView.setErrorText(text);
    }

    @Override
    public void onClick(@NonNull View view) {
        // The code is read on the main thread; the background callable only uses the stored value.
        String code = getCode();
        if (code == null) {
            return;
        }
        pendingCode = code;
        mainDialog.getProgressDialog().show();
        Observable.Companion.fromCallable(this::doInBackgroundCheckCodeWithIdSms, this::onPostExecuteCheckCodeWithIdSms, this::onError);
    }

    /**
     * Returns the server's "code" field as a string, or null if the JSON fails to build or parse,
     * which the callback reports as a connection error.
     */
    private String doInBackgroundCheckCodeWithIdSms () {
        try {
            JSONObject jsonBody = new JSONObject();
            String code = pendingCode;

            if (code != null) {
                jsonBody.put("id_sms", idSms);
                jsonBody.put("code", code);

                MyHttpConnection connection = new MyHttpConnection(ctx);
                JSONObject jsonObject = connection.apiFulleApps(ctx, "POST", "/client_cards/block", jsonBody);
                String codeResult = jsonObject.getString("code");
                Log.e(TAG, "codeResult  = "+codeResult);
                return codeResult;
            }

        } catch(JSONException e){
            e.printStackTrace();
        }

        return null;
    }

    private Unit onPostExecuteCheckCodeWithIdSms(String code){
        mainDialog.getProgressDialog().hide();

        if(code != null) {
            // A positive server code means the code was accepted; zero or a negative code clears
            // the keypad and shows the block-code error.
            if(Integer.parseInt(code) > 0) {
                // Uses the same archive test as the title, so the screen the user saw decides
                // whether onDeblock or onBlock is called.
                if (clientToBeBlocked != null && clientToBeBlocked.getArchive() == 1) {
                    mainDialog.onDeblock(clientToBeBlocked);
                } else {
                    mainDialog.onBlock(clientToBeBlocked);
                }
            } else {
                setError(ctx.getResources().getString(R.string.block_code_card_error));
            }
        } else {
            setError(ctx.getResources().getString(R.string.error_internet_ok));
        }

        return null;
    }

    /**
     * Sends failures through the null-result path, so the progress is hidden and the connection
     * error text is shown.
     */
    private Unit onError(Throwable throwable) {
        onPostExecuteCheckCodeWithIdSms(null);
        return null;
    }
}
