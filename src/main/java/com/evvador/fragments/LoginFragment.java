/*
 * Collects an email and password and hands them to the host LoginActivity. The sign-in button,
 * Enter on the password field and the fragment's key callbacks all go through attemptLogin.
 * attemptLogin checks both fields, marks the errors and focuses the field in error, or else shows
 * the activity's progress dialog and calls doLogin.
 */
package com.evvador.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.evvador.R;
import com.evvador.activities.LoginActivity;
import com.evvador.utility.Debug;

/**
 * Permet de demander une connexion
 */
public class LoginFragment extends Fragment implements KeyEvent.Callback {

    private EditText mLoginEmailView;
    private EditText mLoginPasswordView;

    public final static String TAG = "LoginFragment";

    LoginActivity loginActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        // The host must be a LoginActivity; its progressDialog and doLogin are used on submit.
        this.loginActivity = (LoginActivity)getActivity();

        this.mLoginEmailView = rootView.findViewById(R.id.email);
        this.mLoginPasswordView = rootView.findViewById(R.id.password);
        rootView.findViewById(R.id.sign_in_button).setOnClickListener(v -> attemptLogin());

        // Only Enter key-down is consumed; other keys return false so the field still handles
        // them.
        mLoginPasswordView.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                if (keyCode == KeyEvent.KEYCODE_ENTER) {

                    Debug.e("OnKeyCodeEnter", event.getCharacters());
                    attemptLogin();

                    return true;
                }
            }
            return false;
        });


        return rootView;
    }

    public void attemptLogin() {

        // Reset errors.
        mLoginEmailView.setError(null);
        mLoginPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mLoginEmailView.getText().toString();
        String password = mLoginPasswordView.getText().toString();

        // cancel turns true on any failed check, and focusView is the last field that failed.
        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            mLoginPasswordView.setError(getString(R.string.error_field_required));
            focusView = mLoginPasswordView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mLoginEmailView.setError(getString(R.string.error_field_required));
            focusView = mLoginEmailView;
            cancel = true;
        } else if (!email.contains("@")) {
            mLoginEmailView.setError(getString(R.string.invalid_email));
            focusView = mLoginEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Runs only when both fields passed, with the values read at the start of the attempt.
            loginActivity.progressDialog.setTitle(getString(R.string.connecting));
            loginActivity.progressDialog.show();

            loginActivity.doLogin(email, password);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter key-down submits the form in the same way as the button.
        Debug.e("OnKeyDown", event.getCharacters());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            if (keyCode == KeyEvent.KEYCODE_ENTER) {

                attemptLogin();

                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Debug.e("OnKeyUp", event.getCharacters());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            if (keyCode == KeyEvent.KEYCODE_ENTER) {

                attemptLogin();

                return true;
            }
        }
        return false;
    }
}
