/*
 * Prefills the IP and port from the saved coin acceptor preferences. When the save button is
 * pressed, it resets any current controller and starts a new connection with the entered values.
 * verifyIpPortField checks the input, and if a value is missing the error view is shown instead of
 * connecting. The application reports back through onSuccessConnection and onErrorConnection,
 * which store the online flag and tell the user.
 */
package com.evvador.fragments.devices;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.interfaces.Connections;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.MyApplication;
import com.solvovex.CoinAcceptor;
import com.solvovex.utility.CoinAcceptorModel;
import com.solvovex.utility.preference.PreferenceFieldConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen for a SolviTec coin acceptor: it edits the IP address and port, then asks the
 * application to open a connection with them. The outcome comes back through the Connections
 * callbacks.
 */
public class EditSolviTec extends Fragment implements Connections {
    private final String TAG = "EditSolviTec";
    /**
     * Kept as an Activity because resetControllerCoinAcceptor and initControllerCoinAcceptor take
     * one.
     */
    private Activity ctx;
    private EditText ipField; // ip_field
    private EditText portField; // port_field
    private TextView ipPortMissing; // ip_port_missing

    /**
     * The context is kept so the callbacks can show toasts and write preferences. It is set when
     * the fragment is attached, also when the system recreates it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ctx = requireActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_solvitec, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        JSONObject parametersCoinAcceptor = MyApplication.getInstance().getPreferencesFileCoinAcceptor(ctx);
        Button save = view.findViewById(R.id.save_button);
        ipField = view.findViewById(R.id.ip_field);
        portField = view.findViewById(R.id.port_field);
        ipPortMissing = view.findViewById(R.id.ip_port_missing);

        // An empty object counts as having no saved settings. Both strings are read before either
        // setText, so if either key is missing a JSONException leaves both fields empty.
        if(parametersCoinAcceptor != null && parametersCoinAcceptor.length() > 0) {
            try {
                String ipAdress = parametersCoinAcceptor.getString(PreferenceFieldConstant.IPSERVERADDRESS.toString());
                String portAdress = parametersCoinAcceptor.getString(PreferenceFieldConstant.PORTSERVERADDRESS.toString());
                ipField.setText(ipAdress);
                portField.setText(portAdress);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        save.setOnClickListener(this::setConnection);

    }

    /**
     * The existing controller is reset before the fields are checked, so a click with a missing
     * field still drops any current connection. The operator reference and device name are also
     * read before that check.
     */
    private void setConnection(View view) {
        try {
            MyApplication.getInstance().resetControllerCoinAcceptor(ctx);
            String reference = MyApplication.getInstance().getUserLogManager().getLoggedOperator().getReference();
            String deviceName = LocalPreferenceManager.getInstance(getActivity()).getString(LocalPreferenceConstant.DEVICE_NAME, "");
            String[] ipAndPort =verifyIpPortField();
            if(ipAndPort == null) {
                ipPortMissing.setVisibility(View.VISIBLE);
            }
            else {
                ipPortMissing.setVisibility(View.GONE);
                // Uses the fixed model constant, the merchant currency code and the device name,
                // which is empty when unset. This fragment receives the result.
                JSONObject preferenceToSave = CoinAcceptor.setConnectionParameters(ipAndPort[0], ipAndPort[1], reference, CoinAcceptorModel.SolviTec_CK900, MerchantAccount.Companion.getInstance().currency.getCode(), deviceName);
                MyApplication.getInstance().initControllerCoinAcceptor(ctx, preferenceToSave, this);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the trimmed ip and port, or null when either field is empty; the port is read only
     * after the ip passes. For example, a port field of " 8080 " gives "8080".
     */
    private String[] verifyIpPortField() {
        String[] valueToreturn = null;
        String ipString = ipField.getEditableText().toString();
        if(ipString != null && !ipString.isEmpty()) {
            String portString = portField.getEditableText().toString();
            if(portString != null && !portString.isEmpty()) {
                valueToreturn = new String[] {ipString.trim(),portString.trim()};
            }
        }

        return valueToreturn;
    }


    @Override
    public void onSuccessConnection() {
        // The online flag is set to true only here, after the application reports a successful
        // connection.
        LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, true);
        Toast.makeText(ctx, R.string.solvitec_successful, Toast.LENGTH_LONG).show();
        Log.e(TAG, "Connexion reussie");
    }

    @Override
    public void onErrorConnection() {
        LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false);
        // Reuses the missing-field view to show the connection error, replacing its text.
        ipPortMissing.setText(R.string.solvitec_error_connection);
        ipPortMissing.setVisibility(View.VISIBLE);
        Toast.makeText(ctx, R.string.solvitec_error, Toast.LENGTH_LONG).show();
        Log.e(TAG, "Connexion FAILED");
    }
}
