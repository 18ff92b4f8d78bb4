/*
 * Collects and stores the card-reader account credentials, then either logs in through
 * SumUpManager or, when built with a movement, refunds that movement. The constructor loads the
 * saved username and Base64-decoded password into the form. It checks the device location mode,
 * opening a ConfirmDialog when location is off, and decides whether the credential fields and the
 * enable button are shown. show() either displays the form or, when a refresh token is stored and
 * no refund is pending, skips it and runs onValid directly. onValid validates the input, fetches
 * tokens, persists them and calls loginSumUp, while toPay charges only when SumUpAPI reports a
 * login and location is on.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.activities.DeviceActivity;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.SumUpManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.android.material.textfield.TextInputEditText;
import com.fenvevo.merchant.reader.api.SumUpAPI;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class SumUpDialog extends MyDialog {

    public static final String TAG = "SumUpDialog";

    /** jetons d'accès SumUp (accès, rafraîchissement) **/
    protected String[] accessToken = new String[2];

    private final SumUpManager manager;

    private final Activity activity;
    /** Variables de l'interface **/
    private final TextInputEditText mail, password;
    /**
     * When non-null, onValid refunds this movement instead of logging in, the password field
     * starts empty, and show() never skips the form.
     */
    private final Movement paymentToRefound;
    /**
     * Passed through to manager.refund. It is null when the dialog is built with the one-argument
     * constructor.
     */
    private final Callable<Void> ncallable;
    private String mailString, passwordString;
    /**
     * Set by requestGMSLocalisation during construction; toPay does nothing while it is false.
     */
    boolean isGps = false;
    /**
     * Becomes true only when SumUpAPI.isLoggedIn throws. It then forces the fields and the enable
     * button visible, and the constructor sets it back to false.
     */
    boolean firstlaunch = false;

    /**
     * Non-null only when location was off at construction. While it is set, show() does nothing,
     * so the form never appears behind the location prompt.
     */
    private ConfirmDialog askGps;

    /**
     * Configuration mode: no movement to refund and no refund callback.
     */
    public SumUpDialog(Activity context) {
        this(context, (Movement)null, null);
    }

    /**
     * Constructeur donnant la possibilité d'éditer ou pas les valeurs.
     *
     */
    public SumUpDialog(final Activity activity, final Movement paymentToRefound, Callable<Void> ncallable) {
        super(activity, View.inflate(activity, R.layout.sumup_informations_dialog, null),
                R.string.enable, R.string.disable, R.string.back);

        setTitle(R.string.payment_sumup);
        this.activity = activity;

        this.manager = new SumUpManager(activity);

        setSubTitle(LocalPreferenceManager.getInstance(activity).getString(LocalPreferenceConstant.SUM_UP_USERNAME, ""));

        // le paiement que l'on dois rembourser
        this.paymentToRefound = paymentToRefound;

        this.ncallable = ncallable;

        // firstlaunch already starts false, so only the catch changes anything. The finally runs
        // the location check whether or not the SDK query throws.
        try{
            if(SumUpAPI.isLoggedIn() && paymentToRefound == null) firstlaunch = false;
        } catch (Exception e) {
            firstlaunch = true;
        } finally {
            requestGMSLocalisation();
        }

        mailString = LocalPreferenceManager.getInstance(activity).getString(LocalPreferenceConstant.SUM_UP_USERNAME, "");
        String encodePassword = LocalPreferenceManager.getInstance(activity).getString(LocalPreferenceConstant.SUM_UP_PASSWORD, "");
        // The stored value is the Base64 text written by onValid. Decoding and getBytes both use
        // the platform default charset, so the round trip restores the typed password. An empty
        // preference gives "".
        if (!encodePassword.isEmpty()) {
            byte[] passwordByte = Base64.decode(encodePassword, Base64.DEFAULT);

            passwordString = new String(passwordByte);
        } else passwordString = "";

        mail = getView().findViewById(R.id.mail);
        mail.setText(mailString);

        password = getView().findViewById(R.id.password);

        // A refund makes the user type the password again; the saved one is prefilled only in
        // configuration mode.
        if(paymentToRefound == null)
            password.setText(passwordString);

        // permet d'afficher les outils de configuration
        LinearLayout textField = getView().findViewById(R.id.textField);

        setButtonsVertical();
        setNeutralVisibility(View.VISIBLE);

        // cancel
        setNeutralListener(v -> {
            dismiss();
        });
        // deconnection et suppression des données
        setNegativeListener(v -> {
            Toast.makeText(activity.getApplicationContext(), R.string.saved_configuration, Toast.LENGTH_SHORT).show();
            resetPreferenceSumUp();
            try {
                if(SumUpAPI.isLoggedIn())
                    SumUpAPI.logout();
            } catch (Exception e) {
                // nothing
            }
            dismiss();
        });
        // onValid can return early on bad input, but the dialog closes either way.
        setPositiveListener(v -> {
            onValid();
            dismiss();
        });

        int visibility = View.GONE;

        // In configuration mode, SUM_UP_GESTION (set true by onValid) hides the fields and the
        // enable button, leaving only disable and back. A refund or a failed SDK query always
        // shows both.
        if(paymentToRefound == null && !firstlaunch) {
            // enable / disable informations Sumup
            boolean isGestion = LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.SUM_UP_GESTION, false);
            textField.setVisibility(isGestion ? View.GONE : View.VISIBLE);
            visibility = isGestion ? View.GONE : View.VISIBLE;
        } else {
            textField.setVisibility(View.VISIBLE);
            firstlaunch = false;
            visibility = View.VISIBLE;
        }

        setPositiveVisibility(visibility);
    }

    /**
     * Reverts what onValid writes, except activatePaymentTerminal, which keeps its value.
     */
    private void resetPreferenceSumUp() {
        LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.SUM_UP_GESTION, false);

        LocalPreferenceManager.getInstance(activity).putString(LocalPreferenceConstant.SUM_UP_USERNAME, "");
        LocalPreferenceManager.getInstance(activity).putString(LocalPreferenceConstant.SUM_UP_PASSWORD, "");
        LocalPreferenceManager.getInstance(activity).putString(LocalPreferenceConstant.SUM_UP_REFRESH_TOKEN, "");
    }

    private void requestGMSLocalisation() {
        try
        {
            // Any of the three active location modes counts as on. If the setting cannot be read,
            // the exception is ignored and isGps stays false, so the prompt is shown.
            int locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
            Debug.d(TAG,"locationMode = "+locationMode);
            if (locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
                    || locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING
                    || locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY)
            {
                isGps = true;
            } else isGps = false;
        } catch (Exception e) {
        }

        if(!isGps) {
             askGps = new ConfirmDialog(R.string.valid, R.string.action_cancel,
                    activity.getResources().getString(R.string.payment_sumup),
                    activity.getResources().getString(R.string.description_activate_localisation_sumup), activity) {
                @Override
                public void onValid() {
                    try {
                        // Opens the system location settings; if no activity handles the intent, a
                        // Toast is shown instead.
                        SumUpDialog.this.activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(SumUpDialog.this.activity, R.string.unavailable_feature, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancel() {
                }
            };

            // Replaces the message with its HTML-rendered form, so markup in the string resource
            // is displayed rather than shown raw.
            askGps.getTextView().setText(Tools.fromHtml( activity.getResources().getString(R.string.description_activate_localisation_sumup)));
            askGps.show();
        }
    }

    private boolean requestConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // True as soon as the system knows any network. It does not test internet reachability.
        Network[] activeNetwork = cm.getAllNetworks();
        return activeNetwork.length > 0;
    }

    @Override
    public void show() {
        // When no network exists, a warning is shown and the dialog dismissed. DeviceActivity
        // always gets the form. Elsewhere, a stored refresh token with no pending refund dismisses
        // the form and calls onValid silently, reusing the credentials loaded into the fields by
        // the constructor.
        if(askGps == null) {
            if(!requestConnectivity()) {
                Toast.makeText(activity.getApplicationContext(), R.string.warning_internet_required, Toast.LENGTH_LONG).show();
                dismiss();
            } else {
                if (activity instanceof DeviceActivity) super.show();
                else if (!LocalPreferenceManager.getInstance(activity).getString(LocalPreferenceConstant.SUM_UP_REFRESH_TOKEN, "").isEmpty() && paymentToRefound == null) {
                    dismiss();
                    onValid();
                } else super.show();
            }
        }
    }

    public void toPay(float amount, String transactionCode, String orderRef, float amountWithoutTips) {
        // Nothing happens, and no message appears, when not logged in or location is off. Any
        // exception from the SDK or the manager falls back to show(), so the user can reconfigure.
        try {
            if(SumUpAPI.isLoggedIn() && isGps) {
                manager.preparePayment();
                manager.payment(amount, transactionCode, orderRef, amountWithoutTips);
            }
        } catch (Exception e) {
            show();
        }
    }

    public void loginSumUp() {
        // Uses the access token from the most recent onValid.
        manager.loginSumUp(accessToken[0]);
    }

    /** Action du clic bouton valid */
    private void onValid() {

        // The field contents take over from the values loaded in the constructor.
        if(mail.getText() != null && password.getText() != null) {
            mailString = mail.getText().toString();
            passwordString = password.getText().toString();
        }

        if(mailString == null || mailString.isEmpty() || passwordString == null ||  passwordString.isEmpty()) {
            Toast.makeText(activity.getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
            return;
        }
        // An invalid email address shows two Toasts, the specific one and then the generic error.
        if(!Tools.isValidEmail(mailString)) {
            Toast.makeText(activity.getApplicationContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
            Toast.makeText(activity.getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
            return;
        }

        // The movement's comment must be JSON holding transaction_code. If it is not, no refund is
        // attempted and only the stack trace is printed. Nothing is saved on this path.
        if(paymentToRefound != null) {
            try {
                manager.refund(mailString, passwordString, paymentToRefound.getAmount(), new JSONObject(paymentToRefound.getComment()).getString("transaction_code"), ncallable);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        accessToken = manager.getTokenByEmail(mailString, passwordString);

        // A missing or empty access token shows an error and leaves every preference untouched.
        if(accessToken[0] == null || accessToken[0].isEmpty()) {
            Toast.makeText(activity.getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
            return;
        }

        // These are saved only after a token is obtained. SUM_UP_GESTION hides the fields next
        // time, and a non-empty refresh token lets show() skip the form outside DeviceActivity.
        LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, true);
        LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.SUM_UP_GESTION, true);

        LocalPreferenceManager.getInstance(activity).putString(LocalPreferenceConstant.SUM_UP_USERNAME, mailString);

        // Plain Base64 encoding, reversed by the constructor when the form is prefilled.
        String encodedHash = Base64.encodeToString(passwordString.getBytes(), Base64.DEFAULT);

        LocalPreferenceManager.getInstance(activity).putString(LocalPreferenceConstant.SUM_UP_PASSWORD, encodedHash);
        LocalPreferenceManager.getInstance(activity).putString(LocalPreferenceConstant.SUM_UP_REFRESH_TOKEN, accessToken[1]);

        loginSumUp();
    }
}
