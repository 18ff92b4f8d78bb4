/*
 * Runs a phone-number dialog whose STATE_DIALOG decides what a confirmed number does: find or
 * create a client, attach a number to a client, change a client's number, block or unblock a card,
 * or hand over a card. The AskNumberPhone pane reads the number, the positive button stores it in
 * country and phone, and updateClientPhone picks a request by state. Requests run through
 * Observable.Companion.fromCallable with a work, a result and an error function. The result
 * handlers may swap in a follow-up pane that takes over the positive button. The on* methods
 * dismiss the dialog and then notify the caller's CallbackForAskNumberPhone.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvador.R;
import com.evvador.activities.datas.ClientActivity;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.clients.Client;
import com.evvador.fragments.askNumberPhone.AddCardToClient;
import com.evvador.fragments.askNumberPhone.AskNumberPhone;
import com.evvador.fragments.askNumberPhone.BlockCardCode;
import com.evvador.fragments.askNumberPhone.DeblockCard;
import com.evvador.fragments.askNumberPhone.TransferCardFragment;
import com.evvador.http.MyHttpConnection;
import com.evvador.interfaces.asknumberphone.CallbackForAskNumberPhone;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.Iterator;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientNumberManagement extends DialogFragment {

    public static final String TAG_FRAGMENT = "AskPhoneNumber";
    private static final String TAG = "ClientNumberManagement";
    /**
     * doInBackground switches GET_NUMBER_FROM_CLIENT to TRANSFER_CARD when the number belongs to
     * an archived card; every other state stays fixed for the dialog's life.
     */
    public enum STATE_DIALOG {
        TRANSFER_CARD,
        GET_CLIENT_FROM_NUMBER,
        GET_NUMBER_FROM_CLIENT,
        BLOCK_CARD_WITHOUT_NUMBER,
        BLOCK_CARD_WITH_NUMBER,
        DEBLOCK_CARD,
        MODIFY_CLIENT_NUMBER
    }

    private STATE_DIALOG stateDialog;
    /**
     * Host activity, used for resources, for the HTTP calls, for runOnUiThread and as the activity
     * that receives the client-picker result.
     */
    private Activity ctx;
    /**
     * May be null, in which case updateClientPhone sends every state to the lookup in
     * doInBackground; a by-number block request replaces it with the server's copy.
     */
    private Client client;
    /**
     * Null only when the no-argument constructor built this instance.
     */
    private CallbackForAskNumberPhone callback;
    /**
     * Built once in the constructor and reused as the number pane; its text and error line carry
     * most of the dialog's feedback.
     */
    private AskNumberPhone askNumberPhoneFragment;

    private Button negativeButton, neutralButton;

    private ProgressDialog progressDialog;
    /**
     * country and phone hold the last number the positive button accepted, and the background
     * requests read them when they run.
     */
    private String country;
    private String phone;
    private Button positiveButton;
    private BlockCardCode blockCardCodeFragment;
    private FrameLayout fidelityFrameLayout, askNumberPhoneFrameLayout;
    /**
     * Step flag for MODIFY_CLIENT_NUMBER: false while the current number is being confirmed, true
     * once it matched, after which the next entry is sent as the new number.
     */
    private boolean modifyNumber = false;

    public ClientNumberManagement(Activity ctx, STATE_DIALOG stateDialog, Client client, CallbackForAskNumberPhone callback) {
        super();
        this.ctx = ctx;
        this.stateDialog = stateDialog;
        this.client = client;
        this.callback = callback;
        askNumberPhoneFragment = new AskNumberPhone(ctx, client);
        progressDialog = new ProgressDialog(ctx, ctx.getResources().getString(R.string.is_handling));
    }

    /**
     * Constructor used by the system when the dialog is recreated: it then has neither its state
     * nor its caller's callback, and closes in onCreate without restoring its panes.
     */
    public ClientNumberManagement() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(callback == null ? null : savedInstanceState);
        if (savedInstanceState != null && callback == null)
            dismissAllowingStateLoss();
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }


    /**
     * call when a dialog is created
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);

        // Back presses and outside touches don't close the dialog, so it closes only through its
        // own buttons and result handlers.
        setCancelable(false);
        //on récupère la view précédemment créée
        View v = layoutInflater.inflate(R.layout.dialog_client_number_management, viewGroup, false);
        // The title feature must be requested before the dialog's content is set, which
        // DialogFragment does after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return v;
    }

    /**
     * call when a dialog is ready to be populated
     */
    @Override
    public void onViewCreated(View v, Bundle bundle) {
        super.onViewCreated(v, bundle);

        askNumberPhoneFrameLayout = v.findViewById(R.id.ask_number_phone);

        positiveButton = (Button) v.findViewById(R.id.positive);
        // These listeners serve only the number step; each follow-up pane replaces the positive
        // listener with itself.
        positiveButton.setOnClickListener(this::setPositiveListener);
        negativeButton = (Button) v.findViewById(R.id.negative);
        negativeButton.setOnClickListener(this::setNegativeListener);
        neutralButton = (Button) v.findViewById(R.id.neutral);
        neutralButton.setText(R.string.clients);
        neutralButton.setOnClickListener(this::setNeutralListener);
        neutralButton.setVisibility(View.GONE);

        fidelityFrameLayout = (FrameLayout) v.findViewById(R.id.fidelity_fragment);

        FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
        // Every state hides the fidelity frame and puts the number pane in place;
        // GET_CLIENT_FROM_NUMBER first shows the neutral picker button, then falls through to
        // default.
        switch (stateDialog) {
            case BLOCK_CARD_WITH_NUMBER:
                fidelityFrameLayout.setVisibility(View.GONE);

                mFragmentTransaction.replace(askNumberPhoneFrameLayout.getId(), askNumberPhoneFragment);
                mFragmentTransaction.commit();
                break;
            case GET_CLIENT_FROM_NUMBER:
                neutralButton.setVisibility(View.VISIBLE);
            default:
                fidelityFrameLayout.setVisibility(View.GONE);
                mFragmentTransaction.replace(askNumberPhoneFrameLayout.getId(), askNumberPhoneFragment);
                mFragmentTransaction.commit();
        }

    }


    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // DEBLOCK_CARD and BLOCK_CARD_WITHOUT_NUMBER need no typed number, so the dialog window is
        // never shown for them and the request starts at once behind the progress dialog.
        switch (stateDialog) {
            case DEBLOCK_CARD:
                sendDeblockCardRequest();
                break;
            case BLOCK_CARD_WITHOUT_NUMBER:
                progressDialog.show();
                Observable.Companion.fromCallable(this::doInBackgroundBlockCard, this::onPostExecuteBlockCard, this::errorInThread);
                break;
            default:
                super.show(manager, tag);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        /** On récupère la taille de l'écran **/
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        // set width of dialog
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        /** Si l'on est en paysage, on prend seulemant la moitié de l'écran**/
        float percentage = 1.0f;
        // In landscape the dialog takes half the screen width, otherwise all of it: on a
        // 2000-pixel-wide landscape display the width becomes 1000.
        if(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            percentage = 0.5f;

        layoutParams.width = (int) (size.x * percentage);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Pinned to the top, 5 pixels down, with the activity dimmed behind it.
        layoutParams.gravity = Gravity.TOP;

        layoutParams.dimAmount=0.5f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.y = 5;

        // Apply layout parameters
        window.setAttributes(layoutParams);

        // Sets the prompt for states that need their own. This runs on every resume, so it
        // replaces any text set since then; the states not listed keep the pane's own text.
        switch (stateDialog) {
            case BLOCK_CARD_WITH_NUMBER:
                // An archived client that already has a mobile gets the unblock title; any other
                // client, or no client, is asked for the old card's number.
                if(client != null && client.getMobile() != null && !client.getMobile().isEmpty() && client.getArchive()==1) {
                    askNumberPhoneFragment.setText(ctx.getResources().getString(R.string.deblock_card_title));
                }else{
                    askNumberPhoneFragment.setText(ctx.getResources().getString(R.string.ask_number_old_card));
                }
                break;
            case DEBLOCK_CARD:
                askNumberPhoneFragment.setText(ctx.getResources().getString(R.string.deblock_card_title));
                break;
            case MODIFY_CLIENT_NUMBER:
                askNumberPhoneFragment.setText(ctx.getResources().getString(R.string.ask_number_to_confirm_modification));
                break;
            case GET_NUMBER_FROM_CLIENT:
                askNumberPhoneFragment.setText(ctx.getResources().getString(R.string.ask_number_phone));
                break;
        }

    }


    /**
     * Reads the pane's number as a country and phone pair. An invalid number throws
     * NotAPhoneNumberException, which is swallowed, so no request starts.
     */
    private void setPositiveListener(View view) {
        boolean phoneIsOk = false;
        try {
            String[] fullPhone = askNumberPhoneFragment.getNumberPhone();
            country = fullPhone[0];
            phone = fullPhone[1];
            phoneIsOk = true;
        } catch (AskNumberPhone.NotAPhoneNumberException e) {
            e.getMessage();
        }
        if (phoneIsOk) updateClientPhone();

    }

    private void setNegativeListener(View view) {
        onCancel();
    }

    private void setNeutralListener(View view){
        // Closes the dialog and opens ClientActivity in pick mode, passing the current client's id
        // or UNDEFINED_ID. The host activity gets the result under request code 9866, and the
        // callback is not called here.
        dismiss();
        Intent clientActivityIntent = new Intent(ctx, ClientActivity.class);
        clientActivityIntent.putExtra("PICK_CLIENT", true);
        clientActivityIntent.putExtra("CLIENT", client == null ? Client.UNDEFINED_ID : client.getId());
        ctx.startActivityForResult(clientActivityIntent, 9866);
    }

    /**
     * dismiss sits in the try and the callback in the finally, so the caller is notified even when
     * dismiss throws IllegalStateException; every on* method below does the same, and this one
     * also hides the progress dialog first.
     */
    public void onGetClient(Client client) {
        try {
            dismiss();
        } catch (IllegalStateException illegalStateException){
            illegalStateException.printStackTrace();
        } finally {
            if (progressDialog.isShowing()) progressDialog.hide();
            callback.onGetClient(client);
        }
    }

    public void onCancel() {
        try {
            dismiss();
        } catch (IllegalStateException illegalStateException){
            illegalStateException.printStackTrace();
        } finally {
            callback.onCancel();
        }
    }

    public void onUpdated(Client client) {
        try {
            dismiss();
        } catch (IllegalStateException illegalStateException){
            illegalStateException.printStackTrace();
        } finally {
            callback.onUpdate(client);
        }
    }

    /**
     * Passes both clients of a card transfer to the caller, the receiving one first.
     */
    public void onTransfer(Client receive, Client send) {
        try {
            dismiss();
        } catch (IllegalStateException illegalStateException){
            illegalStateException.printStackTrace();
        } finally {
            callback.onTransfer(receive, send);
        }
    }

    public void onBlock(Client client) {
        try {
            dismiss();
        } catch (IllegalStateException illegalStateException){
            illegalStateException.printStackTrace();
        } finally {
            callback.onBlock(client);
        }
    }

    public void onDeblock(Client client) {
        try {
            dismiss();
        } catch (IllegalStateException illegalStateException){
            illegalStateException.printStackTrace();
        } finally {
            callback.onDeblock(client);
        }
    }

    /**
     * Runs after a valid number. With no client, every state goes to the lookup in doInBackground.
     * With a client, block and unblock require the typed phone to equal the stored mobile exactly,
     * without comparing the country, and the other states run the lookup.
     */
    private void updateClientPhone() {
        if(client != null){
            switch (stateDialog) {
                case BLOCK_CARD_WITH_NUMBER:
                    // A mismatch shows an error and keeps the dialog open for another try.
                    if(phone.equals(client.getMobile())) {
                        progressDialog.show();
                        Observable.Companion.fromCallable(this::doInBackgroundBlockCard, this::onPostExecuteBlockCard, this::errorInThread);
                    } else {
                        askNumberPhoneFragment.setError(ctx.getResources().getString(R.string.ask_number_to_confirm_modification_error));
                    }
                    break;
                case DEBLOCK_CARD:
                    // A mismatch here does nothing and shows no error.
                    if(phone.equals(client.getMobile())) {
                        sendDeblockCardRequest();
                    }
                    break;
                case MODIFY_CLIENT_NUMBER:
                    // Takes two presses. With stored mobile 123, typing 123 sets modifyNumber and
                    // shows the new-number prompt. The next press sends the newly typed number
                    // through doInBackground, without showing the progress dialog.
                    if(modifyNumber) {
                        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, this::errorInThread);
                    } else {
                        if(phone.equals(client.getMobile())) {
                            askNumberPhoneFragment.setText(ctx.getResources().getString(R.string.modify_number_title));
                            modifyNumber = true;
                        } else {
                            askNumberPhoneFragment.setError(ctx.getResources().getString(R.string.ask_number_to_confirm_modification_error));
                        }
                    }
                    break;
                default:
                    progressDialog.show();
                    Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, this::errorInThread);
            }
        }else{
            progressDialog.show();
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, this::errorInThread);
        }
    }

    /**
     * Looks the typed number up with GET /clients, then acts on whether any client already has it
     * and on the state. A non-null return is the client to hand back; null means failure or that
     * the branch already changed the UI itself. UI changes inside are posted with runOnUiThread.
     */
    private Client doInBackground() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            jsonObject.put("phone_country", country);

            JSONObject result = new MyHttpConnection(ctx).apiFulleApps(ctx, "GET", "/clients", jsonObject);

            Debug.d(TAG, "getClient = "+result.toString());
            // This branch handles a number some client already has; the else branch below handles
            // a number nobody has.
            if(result.getJSONArray("list").length() > 0)
                switch (stateDialog) {
                    case GET_CLIENT_FROM_NUMBER:
                        // Only the first match is used. It is stored locally and read back by
                        // cloud id, so the caller gets the database row.
                        Client clientFromNumber = new Client(result.getJSONArray("list").getJSONObject(0));
                        MyApplication.getInstance().getDatabase().clientHelper.insert(clientFromNumber);
                        Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(clientFromNumber.getId());
                        return client;
                    case MODIFY_CLIENT_NUMBER:
                        // Another client already holds the new number, so the change is refused.
                        ctx.runOnUiThread(() -> {
                            askNumberPhoneFragment.setError(ctx.getResources().getString(R.string.modify_number_error));
                        });
                        break;
                    case BLOCK_CARD_WITH_NUMBER:
                        Debug.d(TAG, "doInBackground BLOCK_CARD_WITH_NUMBER");
                        // Reached only with a null client, since updateClientPhone blocks directly
                        // when it has one; a known number then starts the block request.
                        Observable.Companion.fromCallable(this::doInBackgroundBlockCard, this::onPostExecuteBlockCard, this::errorInThread);
                        break;
                    case GET_NUMBER_FROM_CLIENT:
                        JSONObject jsonObject1 = result.getJSONArray("list").getJSONObject(0);
                        // The number belongs to another card. If that card's archive value is
                        // above zero, the dialog shows a transfer pane between the found client
                        // and the current one.
                        int archive = Integer.parseInt(jsonObject1.getString("archive"));
                        Client clientFromID = new Client(jsonObject1);
                        if(archive>0){
                            // Changing the state here also sends onPostExecute, which next
                            // receives this method's null return, into its TRANSFER_CARD branch.
                            stateDialog = STATE_DIALOG.TRANSFER_CARD;
                            TransferCardFragment transferCardFragment = new TransferCardFragment(ctx, this, new Client(jsonObject1), this.client);
                            positiveButton.setOnClickListener(transferCardFragment);

                            FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
                            mFragmentTransaction.replace(askNumberPhoneFrameLayout.getId(), transferCardFragment);
                            mFragmentTransaction.commit();
                            ctx.runOnUiThread(() -> progressDialog.hide());
                        }else{
                            //on s'occupe de transmettre la carte
                            if(this.client.getFullName().isEmpty() &&
                                    this.client.getCreditAmount()==0 &&
                                    clientFromID.getReference().isEmpty() &&
                                    this.client.getSociety().isEmpty()){
                                // The card is attached only when the current client has no name,
                                // no credit and no society and the found client has no reference;
                                // otherwise an error is shown.
                                AddCardToClient addCardToClient = new AddCardToClient(ctx, this, this.client, clientFromID);
                                positiveButton.setOnClickListener(addCardToClient);
                                FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
                                mFragmentTransaction.replace(askNumberPhoneFrameLayout.getId(), addCardToClient);
                                mFragmentTransaction.commit();
                            }else{
                                ctx.runOnUiThread(() -> {
                                    askNumberPhoneFragment.setError(ctx.getResources().getString(R.string.get_number_from_client_error));
                                });

                            }

                        }
                        break;
                }

            else
                switch (stateDialog) {
                    case GET_CLIENT_FROM_NUMBER:
                        // Unknown number: POST /client_phones with action ADD creates a client,
                        // which is stored and read back as in the lookup case; a code of zero or
                        // less returns null.
                        jsonObject = new JSONObject();
                        jsonObject.put("phone", phone);
                        jsonObject.put("phone_country", country);
                        jsonObject.put("action", "ADD");

                        result = new MyHttpConnection(ctx).apiFulleApps(ctx, "POST", "/client_phones", jsonObject);

                        Debug.d(TAG, "client_phones = "+result.toString());

                        if (result.getInt("code") > 0) {
                            Client client = new Client(result.getJSONObject("object"));
                            MyApplication.getInstance().getDatabase().clientHelper.insert(client);
                            Client clientFromDatabase = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(client.getId());
                            return clientFromDatabase;
                        }
                        break;
                    case MODIFY_CLIENT_NUMBER:
                        jsonObject = new JSONObject();
                        jsonObject.put("phone", phone);
                        jsonObject.put("phone_country", country);
                        // The new number is free, so the client's own record is updated; on
                        // success the in-memory client takes the new mobile and country and is
                        // returned.
                        jsonObject.put("id", this.client.getId());
                        jsonObject.put("action", "UPDATE");
                        result = new MyHttpConnection(ctx).apiFulleApps(ctx, "POST", "/clients", jsonObject);
                        Debug.d(TAG, "client_phones = "+result.toString());

                        if (result.getInt("code") > 0) {
                            this.client.setMobile(phone);
                            this.client.setPhoneCountry(country);
                            return this.client;
                        }
                        break;
                    case BLOCK_CARD_WITH_NUMBER:
                        // Blocking needs a registered number, so an unknown one is shown as a
                        // mismatch.
                        ctx.runOnUiThread(() -> {
                            progressDialog.hide();
                            askNumberPhoneFragment.setError(ctx.getResources().getString(R.string.ask_number_to_confirm_modification_error));
                        });
                        break;
                    case GET_NUMBER_FROM_CLIENT:
                        jsonObject = new JSONObject();
                        jsonObject.put("phone", phone);
                        jsonObject.put("phone_country", country);
                        jsonObject.put("id", this.client.getId());
                        jsonObject.put("action", "UPDATE");
                        // Gives the current client the typed number through /client_cards.
                        result = new MyHttpConnection(ctx).apiFulleApps(ctx, "POST", "/client_cards", jsonObject);
                        Debug.d(TAG, "client_phones = "+result.toString());
                        if (result.getInt("code") > 0) {
                            this.client.setMobile(phone);
                            this.client.setPhoneCountry(country);
                            return this.client;
                        }
                        break;
                }

        } catch (Exception e) {
            // Any exception, including a key missing from a response, ends in a null return.
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Handles doInBackground's result; block and unblock states are not handled here.
     * MODIFY_CLIENT_NUMBER and GET_NUMBER_FROM_CLIENT report success through onGetClient, and on
     * null they leave whatever error doInBackground set.
     */
    public Unit onPostExecute(@Nullable Client client) {
        switch (stateDialog) {
            case GET_CLIENT_FROM_NUMBER:
                getProgressDialog().hide();
                if (client != null) {
                    onGetClient(client);
                } else {
                    // Null here covers both a network failure and a refused creation, and both get
                    // the same message.
                    askNumberPhoneFragment.setError(ctx.getString(R.string.error_internet_ok));
                }
                break;
            case MODIFY_CLIENT_NUMBER:
            case GET_NUMBER_FROM_CLIENT:
                getProgressDialog().hide();
                if (client != null) {
                    onGetClient(client);
                }
                break;
            case TRANSFER_CARD:
                if(client == null) askNumberPhoneFragment.setError(ctx.getString(R.string.error_internet_ok));
                getProgressDialog().hide();
                break;
        }
        return null;
    }

    /**
     * Runs the block request for both block states. It returns a non-empty string on success and
     * null otherwise; only JSONException is caught here.
     */
    private String doInBackgroundBlockCard() {
        try {
            JSONObject jsonObject = new JSONObject();

            switch (stateDialog){
                case BLOCK_CARD_WITH_NUMBER:
                    jsonObject.put("phone", phone);
                    jsonObject.put("phone_country", country);

                    // Blocking by number: the server's object replaces this.client, and its id
                    // goes to the code pane.
                    JSONObject result = new MyHttpConnection(ctx).apiFulleApps(ctx, "POST", "/client_cards/block", jsonObject);

                    client = new Client(result.getJSONObject("object"));
                    Log.e(TAG, result.toString());
                    String idSMS = result.getString("id");
                    Log.e(TAG, "IDSMS : "+idSMS);
                    return idSMS;
                case BLOCK_CARD_WITHOUT_NUMBER:
                    // Without a number, the whole client record is re-sent as an update. The
                    // archive put after the copy overrides any archive value that toJSON supplied.
                    JSONObject clientInfo = client.toJSON();
                    Iterator iterator = clientInfo.keys();
                    while (iterator.hasNext()){
                        String key = (String)iterator.next();
                        jsonObject.put(key, clientInfo.get(key));
                    }
                    jsonObject.put("action", "UPDATE");
                    jsonObject.put("archive", 1);

                    Log.e(TAG, jsonObject.toString());

                    result = new MyHttpConnection(ctx).apiFulleApps(ctx, "POST", "/clients", jsonObject);

                    Log.e(TAG, result.toString());
                    if (result.getInt("code") > 0) {
                        client.setArchive(1);
                        // onPostExecuteBlockCard only checks that this string is non-empty before
                        // calling onBlock.
                        return client.toJSON().toString();
                    }
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Unit onPostExecuteBlockCard(String idSMS) {
        getProgressDialog().hide();

        // Null or empty means failure: the progress dialog closes; without a number the caller is
        // told through onCancel.
        if(idSMS != null && !idSMS.isEmpty()) {
            switch (stateDialog){
                case BLOCK_CARD_WITH_NUMBER:
                    // The code pane replaces the number pane and takes over the positive button;
                    // it holds the id and the client returned by the block request.
                    blockCardCodeFragment = new BlockCardCode(ctx, this, idSMS, client);
                    positiveButton.setOnClickListener(blockCardCodeFragment);
                    FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
                    mFragmentTransaction.replace(askNumberPhoneFrameLayout.getId(), blockCardCodeFragment);
                    mFragmentTransaction.commit();
                    break;
                case BLOCK_CARD_WITHOUT_NUMBER:
                    onBlock(client);
            }
        } else if (stateDialog == STATE_DIALOG.BLOCK_CARD_WITHOUT_NUMBER) {
            onCancel();
        }
        return null;
    }

    /**
     * Shows the progress dialog and runs DeblockCard's own work and result functions, passing this
     * dialog to it; only failures come back through errorInThread.
     */
    private void sendDeblockCardRequest() {
        progressDialog.show();
        DeblockCard deblockCard = new DeblockCard(ctx, client, this);
        Observable.Companion.fromCallable(deblockCard::doInBackground, deblockCard::onPostExecute, this::errorInThread);
    }

    /**
     * Sends a failure in any task down its state's failure path: block states go to
     * onPostExecuteBlockCard with null, unblocking hides the progress dialog and cancels, and the
     * rest go to onPostExecute with null, which shows an error where that state has one.
     */
    private Unit errorInThread(Throwable throwable) {
        throwable.printStackTrace();
        switch (stateDialog){
            case BLOCK_CARD_WITH_NUMBER:
            case BLOCK_CARD_WITHOUT_NUMBER:
                onPostExecuteBlockCard(null);
                break;
            case DEBLOCK_CARD:
                getProgressDialog().hide();
                onCancel();
                break;
            default:
                onPostExecute(null);
        }
        return null;
    }

}
