/*
 * Lets the user connect to or disconnect from a coin acceptor by IP and port, and edit and save
 * the settings of its control panel widget. Connecting goes through the application, which takes
 * this fragment as its Connections listener. onSuccessConnection then fetches the controller,
 * attaches a HandlerInventory and shows the control panel view, while onErrorConnection drops it.
 * Disconnecting is reported back to the handler, which asks the application to reset its
 * controller. Settings are built by the coin acceptor from the form, written to the coin acceptor
 * preference file and read back into the form by updateUI.
 */
package com.evvador.fragments.devices;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.interfaces.Connections;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.solvovex.CoinAcceptor;
import com.solvovex.HandlerInventoryCoinAcceptor;
import com.solvovex.utility.CoinAcceptorModel;
import com.solvovex.utility.cash.Denomination;
import com.solvovex.utility.cash.Stacker;
import com.solvovex.utility.cash.StackerCollect;
import com.solvovex.utility.preference.PreferenceFieldConstant;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen for a Renvovex coin acceptor. A single button connects or disconnects depending
 * on whether the application holds a controller. Once connected, the widget parameters and the
 * control panel view become visible.
 */
public class EditRenvovexFragment extends Fragment implements Connections {

    private final String TAG = "EditRenvovexFragment";
    private LinearLayout widget; // widget
    /**
     * Holds either the preferences loaded by updateUI or the connection parameters built in
     * setConnection; each assignment replaces the previous object.
     */
    private JSONObject preferenceToSave;
    private Context ctx;
    /**
     * Local copy of the application's controller. It is refreshed in onCreateView and
     * onSuccessConnection and set to null in onErrorConnection.
     */
    private CoinAcceptor coinAcceptor;
    private Button connection; // connection
    private EditText ip; // ipAddress
    private EditText port; // portAddress
    private LinearLayout widgetParameters; // widgetParameters

    private RadioGroup widgetOrientationGroup; // widgetOrientationGroup
    private RadioButton widgetOrientationHorizontal; // widgetOrientationHorizontal
    private RadioButton widgetOrientationVertical; // widgetOrientationVertical
    private ImageView helpButtonOrientationWidget; // helpButtonOrientationWidget
    private ImageView helpButtonDelayAutoCloseWidget; // helpButtonDelayAutoCloseWidget
    private EditText widgetDelayAutoClose; // delayAutoCloseWidget
    private SwitchMaterial widgetDefaultMode; // widgetDefaultMode
    private Button saveWidgetConfiguration; //saveWidgetConfiguration

    /**
     * Created only once a controller exists, in onCreateView or onSuccessConnection; the
     * disconnect path of setConnection calls into it.
     */
    private HandlerInventory handlerInventory;

    /**
     * Receives the device callbacks for this screen. Only disconnection and error are acted on,
     * and all other callbacks are left empty. Both of those end in finishTransaction, which
     * dismisses the progress dialog and, after a disconnection, resets the application controller.
     */
    private class HandlerInventory extends HandlerInventoryCoinAcceptor {

        private final ProgressDialog progressDialog;
        /**
         * Tells finishTransaction what to do: true after a disconnection so the controller is
         * reset, false after an error so the controller is kept.
         */
        private boolean isDeconnect = false;

        private HandlerInventory(Context ctx) {
            super(ctx);
            // Titled with the coin acceptor string; setConnection shows it before a disconnection
            // and finishTransaction dismisses it.
            progressDialog = new ProgressDialog(ctx, ctx.getResources().getString(R.string.coin_acceptor));
        }

        private void showProgressDialog() {
            progressDialog.show();
        }

        @Override
        public void cassetteCollectionInventory(StackerCollect collect, boolean isMessageEmpty) {

        }

        @Override
        public void fillCoinAcceptor(String message, Map<Denomination, Integer> list, boolean isMessageEmpty) {

        }

        @Override
        public void prohibitBillsAndCoins(Bundle args) {

        }

        @Override
        public void lockUnlockUnit(String message) {

        }

        @Override
        public void disconnectCoinAccetor(String messageError) {
            // Must be set before finishTransaction runs, because that call reads it to decide
            // whether to reset the controller.
            isDeconnect = true;
            connection.setText(ctx.getResources().getString(R.string.connect));
            finishTransaction(messageError);
        }

        @Override
        public void collectDenomination(Map<Denomination, Integer> list, float totalAmount) {

        }

        @Override
        public void collectDenominationFull() {

        }

        @Override
        public void collectVerification(Map<Denomination, Integer> list, float totalAmount, Map<Denomination, Integer> billDenomination) {

        }

        @Override
        public void openExitCover(String message) {

        }

        @Override
        public void closeExitCover(String messageError) {

        }

        @Override
        public void resetCoinAcceptor(String message) {

        }

        @Override
        public void returnCoins(String messageError) {

        }

        @Override
        public void cassetteInserted(String message) {

        }

        @Override
        public void status(String currentStatus) {

        }

        @Override
        public void statusEvent(int errorCode, String messageError) {

        }

        @Override
        public void error(int errorCode, String messageError) {
            // Cleared first so the error path only dismisses the dialog and leaves the controller
            // in place; the alert needs a context, so it is skipped when none is held.
            isDeconnect = false;
            finishTransaction(messageError);
            if(ctx != null) {
                new MyAlertDialog(R.string.error, messageError, ctx, null).show();
            }
        }

        @Override
        public void listInventory(String errorMessage, List<Stacker> stackers, List<StackerCollect> stackerCollects) {

        }

        @Override
        public void finishTransaction(String errorMessage) {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The cast relies on ctx being the hosting activity taken in onCreateView.
            if(isDeconnect) {
                MyApplication.getInstance().resetControllerCoinAcceptor((Activity) ctx);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_renvovex, container, false);
        // The hosting activity; the handler, the dialogs and the controller reset all use it.
        ctx = getActivity();
        // Null when the application holds no controller, and the null check further down sets the
        // screen's starting state from it.
        coinAcceptor = MyApplication.getInstance().getCoinAcceptor(getActivity());
        widget = view.findViewById(R.id.widget);
        connection = view.findViewById(R.id.connection);

        Context baseContext = getActivity();
        saveWidgetConfiguration = view.findViewById(R.id.saveWidgetConfiguration);
        saveWidgetConfiguration.setOnClickListener(this::saveOnPreferenceFile);

        helpButtonOrientationWidget = view.findViewById(R.id.helpButtonOrientationWidget);
        helpButtonOrientationWidget.setOnClickListener(v -> new MyAlertDialog(baseContext.getResources().getString(R.string.help),
                baseContext.getString(R.string.renvovex_coin_acceptor_help_orientation_widget), baseContext,true,null).show());
        helpButtonDelayAutoCloseWidget = view.findViewById(R.id.helpButtonDelayAutoCloseWidget);
        helpButtonDelayAutoCloseWidget.setOnClickListener(v -> new MyAlertDialog(baseContext.getResources().getString(R.string.help),
                baseContext.getString(R.string.renvovex_coin_acceptor_help_delai_close_auto_widget), baseContext,true,null).show());
        widgetDefaultMode = view.findViewById(R.id.widgetDefaultMode);
        widgetDelayAutoClose = view.findViewById(R.id.delayAutoCloseWidget);
        widgetOrientationHorizontal = view.findViewById(R.id.widgetOrientationHorizontal);
        widgetOrientationVertical = view.findViewById(R.id.widgetOrientationVertical);
        widgetOrientationGroup = view.findViewById(R.id.widgetOrientationGroup);
        widgetParameters = view.findViewById(R.id.widgetParameters);

        connection.setOnClickListener(this::setConnection);

        ip = view.findViewById(R.id.ipAddress);
        port = view.findViewById(R.id.portAddress);
        // Must run after ip and port are looked up, because it writes the saved address into them
        // and the widget settings into the other views.
        updateUI();

        // Already connected: a new handler is attached so callbacks reach this screen, the button
        // offers log out, and the control panel and parameters are shown. Otherwise the parameters
        // keep their layout visibility and the button offers connect.
        if(coinAcceptor != null) {
            handlerInventory = new HandlerInventory(ctx);
            coinAcceptor.setHandlerCoinAccpetor(handlerInventory);

            connection.setText(baseContext.getResources().getString(R.string.log_out));
            widget.removeAllViews();
            widget.addView(coinAcceptor.getViewForControlPanel());
            widgetParameters.setVisibility(View.VISIBLE);
        }
        else {
            connection.setText(ctx.getResources().getString(R.string.connect));
        }

        return view;
    }

    /**
     * Fills the form from the coin acceptor preference file. Keys are read in the order ip, port,
     * compact mode, delay, orientation. A missing or mistyped key throws JSONException, so the
     * values read before it stay set and the rest keep their defaults of false and 0. With no
     * file, only the widget views get these defaults, and ip and port keep their text.
     */
    private void updateUI() {
        JSONObject preferenceFromImpactmonnaie = MyApplication.getInstance().getPreferencesFileCoinAcceptor(getActivity());
        boolean compactMode = false;
        int delayClose = 0, orientation = 0;
        if(preferenceFromImpactmonnaie != null) {
            preferenceToSave = preferenceFromImpactmonnaie;
            try {
                ip.setText(preferenceFromImpactmonnaie.getString(PreferenceFieldConstant.IPSERVERADDRESS.toString()));
                port.setText(preferenceFromImpactmonnaie.getString(PreferenceFieldConstant.PORTSERVERADDRESS.toString()));
                compactMode = preferenceFromImpactmonnaie.getBoolean(PreferenceFieldConstant.WIDGETCOMPACTMODE.toString());
                // Stored in milliseconds and shown in seconds using integer division: 5000 becomes
                // 5 and 2500 becomes 2.
                delayClose = preferenceFromImpactmonnaie.getInt(PreferenceFieldConstant.WIDGETDELAICLOSEAUTO.toString())/1000;
                orientation = preferenceFromImpactmonnaie.getInt(PreferenceFieldConstant.WIDGETORIENTATION.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        widgetDefaultMode.setChecked(compactMode);
        // 1 checks vertical and 2 checks horizontal; any other value, including the default 0,
        // leaves the radio group unchanged.
        switch (orientation) {
            case 1:
                widgetOrientationVertical.setChecked(true);
                break;
            case 2:
                widgetOrientationHorizontal.setChecked(true);
                break;
        }

        widgetDelayAutoClose.setText(String.valueOf(delayClose));
    }

    /**
     * Asks the application, not the local field, whether a controller is held.
     */
    private boolean getCoinAcceptor() {
        return MyApplication.getInstance().getCoinAcceptor(getActivity()) != null;
    }

    /**
     * Works as a toggle. With a controller it shows the progress dialog and asks the device to
     * disconnect, and the result comes back through HandlerInventory. Without one it needs both ip
     * and port to be non-empty; otherwise the click does nothing.
     */
    private void setConnection(View view) {
        if(getCoinAcceptor()) {
            handlerInventory.showProgressDialog();
            coinAcceptor.deconnect();
        }
        else if(ip != null && !ip.getText().toString().isEmpty() && port != null && !port.getText().toString().isEmpty()) {
            try {
                String reference = MyApplication.getInstance().getUserLogManager().getLoggedOperator().getReference();
                String deviceName = LocalPreferenceManager.getInstance(getActivity()).getString(LocalPreferenceConstant.DEVICE_NAME, "");
                // Uses the fixed model constant, the logged operator's reference, the merchant
                // currency code and the stored device name, which is empty when unset.
                preferenceToSave = CoinAcceptor.setConnectionParameters(ip.getText().toString(), port.getText().toString(), reference, CoinAcceptorModel.RENVOVEX_1F, MerchantAccount.Companion.getInstance().currency.getCode(), deviceName);
                // The online flag is written here, before the connection result is known.
                LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, true);
                // This fragment is passed as the listener, so the result arrives in
                // onSuccessConnection or onErrorConnection.
                coinAcceptor = MyApplication.getInstance().initControllerCoinAcceptor((Activity)ctx, preferenceToSave,this);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Writes the settings built from the form to the coin acceptor preference file through Tools,
     * then replaces the control panel view with a new one from coinAcceptor and confirms with a
     * toast. It calls coinAcceptor with no null check, so it expects a connected controller.
     */
    private void saveOnPreferenceFile(View view) {
        JSONObject configurationToSave = getValueToSaveInPreference();
        Tools.createCryptedJSONFile(ctx, configurationToSave, LocalPreferenceConstant.FILE_COIN_ACCEPTOR.toString());
        widget.removeAllViews();
        widget.addView(coinAcceptor.getViewForControlPanel());
        Toast.makeText(ctx, ctx.getResources().getString(R.string.parameters_coin_acceptor_saved), Toast.LENGTH_LONG).show();
    }

    /**
     * Turns the form into the coin acceptor's preference object: delay seconds become
     * milliseconds, and the checked radio button becomes 1 for vertical, 2 for horizontal or 0
     * when none is checked.
     */
    private JSONObject getValueToSaveInPreference() {

        boolean defaultMode = widgetDefaultMode.isChecked();
        // Empty text gives 0; otherwise the seconds are multiplied by 1000, so 3 becomes 3000.
        // Text that is not an integer makes Integer.valueOf throw NumberFormatException.
        int delayCloseAuto = widgetDelayAutoClose.getText().toString() != null && !widgetDelayAutoClose.getText().toString().isEmpty() ? Integer.valueOf(widgetDelayAutoClose.getText().toString()) * 1000 : 0;
        int orientationChecked = widgetOrientationGroup.getCheckedRadioButtonId();
        int orientationInt = 0;
        if (orientationChecked == R.id.widgetOrientationVertical) {
            orientationInt = 1;
        } else if (orientationChecked == R.id.widgetOrientationHorizontal) {
            orientationInt = 2;
        }
        return coinAcceptor.setPreferenceRenvovex(defaultMode, delayCloseAuto, orientationInt);
    }

    /**
     * Takes the controller from the application again and attaches a fresh handler so device
     * callbacks reach this screen. It then shows the parameters, reloads the form from the
     * preference file and swaps in the control panel view.
     */
    @Override
    public void onSuccessConnection() {
        connection.setText(ctx.getResources().getString(R.string.log_out));
        coinAcceptor = MyApplication.getInstance().getCoinAcceptor(getActivity());
        handlerInventory = new HandlerInventory(ctx);
        coinAcceptor.setHandlerCoinAccpetor(handlerInventory);

        widgetParameters.setVisibility(View.VISIBLE);
        updateUI();
        widget.removeAllViews();
        widget.addView(coinAcceptor.getViewForControlPanel());
    }

    /**
     * Drops the local controller, hides the parameters and resets the application's controller, so
     * the next click goes down the connect path.
     */
    @Override
    public void onErrorConnection() {
        coinAcceptor = null;
        widgetParameters.setVisibility(View.GONE);
        MyApplication.getInstance().resetControllerCoinAcceptor((Activity)ctx);
    }
}
