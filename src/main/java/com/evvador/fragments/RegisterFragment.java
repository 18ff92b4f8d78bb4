/*
 * Shows the account registration form and hands a filled-in form to the host LoginActivity through
 * doRegister. onCreateView binds the fields, builds the country spinner from the ListCountry map
 * and preselects the device's country with setPositionSpinner. The register button and the Enter
 * key on the repeat-password field both run attemptRegister. It validates the fields in order and
 * either focuses the first bad field or sends the data. The country spinner shows the map's keys,
 * and the matching map value is what is sent as the country.
 */
package com.evvador.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.evvador.R;
import com.evvador.activities.LoginActivity;
import com.evvador.datas.views.ListCountry;
import com.evvador.utility.Debug;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Fragment holding the account registration form.
 */
public class RegisterFragment extends Fragment {
    private static final String TAG = "RegisterFragment";


    private ArrayAdapter spinnerAdapter;
    private ListCountry listCountry;
    private EditText mRegisterEmailView;
    private EditText mRegisterPasswordView;
    private EditText mRegisterRepeatPasswordView;
    private Spinner spinnerCountry;
    private EditText register_resaler_code;

    /**
     * Country code from the device locale. It is filled by setPositionSpinner and is "FR" when the
     * locale gives no country.
     */
    private String countryCode = null;

    /**
     * Set by casting the host activity, so this fragment must be hosted by a LoginActivity or the
     * cast in onCreateView throws.
     */
    private LoginActivity loginActivity;
    private TextInputLayout register_resaler_code_layout;

    public RegisterFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        loginActivity = (LoginActivity) getActivity();

        mRegisterEmailView = view.findViewById(R.id.register_email);

        spinnerCountry = view.findViewById(R.id.spinnerCountry);

        mRegisterPasswordView = view.findViewById(R.id.register_password);
        mRegisterRepeatPasswordView = view.findViewById(R.id.register_repeat_password);
        register_resaler_code = view.findViewById(R.id.register_resaler_code);
        register_resaler_code_layout = view.findViewById(R.id.register_resaler_code_layout);
        // The resaler code field is shown only when display_create_account is false, which is the
        // same case in which attemptRegister requires it.
        register_resaler_code_layout.setVisibility(getResources().getBoolean(R.bool.display_create_account) ? View.GONE : View.VISIBLE);

        View mRegisterButton = view.findViewById(R.id.register_button);


        mRegisterButton.setOnClickListener(v -> attemptRegister());
        // The key listener fires on every key event for Enter, so attemptRegister runs only on
        // key down to keep it to once per key press.
        mRegisterRepeatPasswordView.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    attemptRegister();
                // Enter is consumed on both key down and key up, so it never reaches the field's
                // default handling.
                return true;
            }
            return false;
        });

        listCountry = new ListCountry(getContext());

        // The spinner lists the map's keys (country names); the values are the codes looked up
        // again in setPositionSpinner and attemptRegister.
        String[] listeCountry = listCountry.getHashmap().keySet().toArray(new String[0]);
        spinnerAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, listeCountry);

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCountry.setAdapter(spinnerAdapter);


        setPositionSpinner();
        return view;
    }


    /**
     * Picks the spinner row for the locale's country. For example, with locale country "DE"
     * present as a map value, getCountryByCode gives its name and getPosition gives that name's
     * row. An empty country becomes "FR" first, and a code absent from the map falls back to the
     * row for R.string.country_french.
     */
    private void setPositionSpinner() {
        int position;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            countryCode = getResources().getConfiguration().getLocales().get(0).getCountry(); //your country code
            Debug.d(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.N");
        } else {
            countryCode = getResources().getConfiguration().locale.getCountry(); //your country code
            Debug.d(TAG, "Build.VERSION.SDK_INT < Build.VERSION_CODES.N");
        }

        if (countryCode == null || countryCode.isEmpty())
            countryCode = "FR";

        Debug.d(TAG, countryCode);


        if (listCountry.getHashmap().containsValue(countryCode)) {

            String country = listCountry.getCountryByCode(countryCode);

            position = spinnerAdapter.getPosition(country);
        } else {
            position = spinnerAdapter.getPosition(getResources().getString(R.string.country_french));
        }
        spinnerCountry.setSelection(position);
    }

    /**
     * Attempts to register the account specified by the register form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual registration attempt is made.
     */
    private void attemptRegister() {

        // Reset errors.
        mRegisterEmailView.setError(null);
        mRegisterPasswordView.setError(null);

        // Store values at the time of the registration attempt.
        String email = mRegisterEmailView.getText().toString();
        String password = mRegisterPasswordView.getText().toString();
        String passwordRepeat = mRegisterRepeatPasswordView.getText().toString();
        String resalyCode = register_resaler_code.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // The checks form an else-if chain, so only the first failing field gets an error per
        // attempt: email, then '@', then password, then resaler code.
        if (TextUtils.isEmpty(email)) {
            mRegisterEmailView.setError(getString(R.string.error_field_required));
            focusView = mRegisterEmailView;
            cancel = true;
        } else if (!email.contains("@")) {
            mRegisterEmailView.setError(getString(R.string.invalid_email));
            focusView = mRegisterEmailView;
            cancel = true;
        }else if (TextUtils.isEmpty(password)) {
            mRegisterPasswordView.setError(getString(R.string.error_field_required));
            focusView = mRegisterPasswordView;
            cancel = true;
        }else if (!getResources().getBoolean(R.bool.display_create_account) && TextUtils.isEmpty(resalyCode)) {
            register_resaler_code.setError(getString(R.string.invalid_resaler_code));
            focusView = register_resaler_code;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt registration and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // passwordRepeat is only forwarded here. The country argument is the map value for the
            // selected name, so selecting a country whose entry maps to "FR" sends "FR".
            loginActivity.doRegister(email, password, passwordRepeat, listCountry.getHashmap().get(spinnerCountry.getSelectedItem().toString()), resalyCode);
        }
    }


}
