package com.lornerex.dialog.fragmentsParameters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.lornerex.R;
import com.lornerex.utility.PreferencesManager;

import org.json.JSONObject;

public class IpPortDialogInterface extends Fragment {
    private final String TAG = "IpPortDialogInterface";
    private Context ctx;
    private DialogInterface dialogInterface;
    private EditText ipAddressEditText;
    private EditText portEditText;
    private MaterialButton reset;
    private MaterialButton valid;
    private TextView ipPortMissing;
    private JSONObject preferences;
    /**
     * Kept non-null by setIp and setPort so the edit text is never filled with null.
     */
    private String ipString = "";
    private String portString = "";
    private MaterialButton params;

    /**
     * Constructor. It initializes the attributes ctx and dialogInterface with DialogInterface
     *
     * @param  ctx Activity class
     * @param dialogInterface DialogInterface
     */
    public IpPortDialogInterface(Activity ctx, DialogInterface dialogInterface) {
        this.ctx = ctx;
        this.dialogInterface = dialogInterface;
    }

    /**
     * Constructor used by the system when the fragment is recreated.
     */
    public IpPortDialogInterface() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (ctx == null)
            ctx = context;
        if (dialogInterface == null) {
            if (getParentFragment() instanceof DialogInterface)
                dialogInterface = (DialogInterface) getParentFragment();
            else if (context instanceof DialogInterface)
                dialogInterface = (DialogInterface) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ccv_ip_port_dialog_interface, container, false);
        return view;
    }

    /**
     * This method is called after onCreateView method. Several attributes are instantiated. Three button listeners are created.
     * Several information are displayed. Button listeners are created.
     *
     * @param view View class
     * @param savedInstanceState Bundle class
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ipAddressEditText = view.findViewById(R.id.address_ip);
        portEditText = view.findViewById(R.id.port);
        reset = view.findViewById(R.id.reset);
        reset.setOnClickListener(this::reset);
        valid = view.findViewById(R.id.valid);
        valid.setOnClickListener(this::valid);
        ipPortMissing = view.findViewById(R.id.ip_port_missing);
        params = view.findViewById(R.id.params);
        params.setOnClickListener(this::parentParams);
        // The fields are filled only when the view is created, from values set beforehand.
        ipAddressEditText.setText(ipString);
        portEditText.setText(portString);
    }

    /**
     * This method is used in order to reset the element in the view of DialogInterface
     *
     * @param view View class
     */
    private void reset(View view) {
        dialogInterface.reset();
    }


    /**
     * This method is used to open the AdministrationFragment
     * @param view
     */
    private void parentParams(View view) {
        instantiatePreference();
        dialogInterface.goToAdministrationFragment();
    }

    /**
     * This method is used in order to validate the whole information of this Dialog
     * @param view
     */
    private void valid(View view) {
        instantiatePreference();
        dialogInterface.valid();
    }

    /**
     * This method is used to build the JSONObject of preferences
     */
    private void instantiatePreference() {
        // The missing-field warning is shown but never hidden, and preferences are still built
        // from the empty values.
        if (getIpString().isEmpty() || getPortString().isEmpty())
            ipPortMissing.setVisibility(View.VISIBLE);
        // Read the fields on each call, so the result reflects the current text and is empty
        // before the view exists.
        preferences = PreferencesManager.createPreferences(getIpString(), getPortString());
    }

    /**
     * This method is used to get the ip field string
     */
    private String getIpString() {
        if (ipAddressEditText != null && !ipAddressEditText.getText().toString().isEmpty()) {
            // Emptiness is tested before trimming, so a field holding only spaces returns an empty
            // string instead of being treated as missing.
            return ipAddressEditText.getText().toString().trim();
        } else {
            return "";
        }
    }

    /**
     * This method is used to get the port field string
     */
    private String getPortString() {
        if (portEditText != null && !portEditText.getText().toString().isEmpty()) {
            return portEditText.getText().toString().trim();
        } else {
            return "";
        }
    }

    /**
     * This method is used to initialise the attribute ipString
     * @param ip
     */
    public void setIp(String ip) {
        // A null value is stored as an empty string, which leaves the field blank.
        if (ip == null)
            ipString = "";
        else
            ipString = ip;
    }

    /**
     * This method is used to initialise the attribute portString
     * @param port
     */
    public void setPort(String port) {
        if (port == null)
            portString = "";
        else
            portString = port;
    }

    /**
     * This method is used to get the JSONObject of preferences
     */
    public JSONObject getPreferences() {
        // Calling this before the view exists makes instantiatePreference use ipPortMissing while
        // it is still null.
        instantiatePreference();
        return preferences;
    }
}
