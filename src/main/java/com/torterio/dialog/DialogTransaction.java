package com.torterio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.torterio.Controller;
import com.torterio.R;
import com.torterio.RequestParameters;
import com.torterio.Result;
import com.torterio.utility.ConcertModel;

/**
 * The class DialogTransaction used to show a dialog for the transaction for the payment
 *
 * @see Dialog
 */

public abstract class DialogTransaction extends Dialog {
    /**
     * Collects the optional contact details, then starts a payment or refund with a fixed
     * terminal, amount and currency.
     */
    private final String TAG = "DialogTransaction";
    private final LinearLayout phoneField, mailField;
    private final EditText phoneNumberEditText, emailEditText;
    private final Switch isWantToSendSmsSwitch;
    private final Button cancel, valid;
    private final String jsonVivaWalletParams;

    // tpe
    private final String ipAddress, portAddress;
    private final ConcertModel modelTpe;
    private final boolean getLogs;
    private final String currency;

    private int amountInInteger = 0;
    private boolean refund = false;
    private Controller controller;
    private boolean isWantToSendSms;

    // The activity who start the class
    private final Activity activity;

    // Callback for the result of the transaction.
    private final Result callback;


    /**
     * This constructor requires some element to be used, else it will throw a NullPointerException.
     * The elements is required for send a payment request : All tpe informations, amount and currency.
     * Mail and phone are optional.
     *
     * @param activity           The activity who instantiate the class
     * @param ipAddress          The TPE IP Address
     * @param portAddress        The TPE Port Address
     * @param phone              The customer phone
     * @param mail               The customer Mail
     * @param tpeModel           The TPE Model
     * @param amount             The amount in float
     * @param currency           The currency in long ISO (Euro : 978)
     * @param jsonVivaWalletParams Private data sent with the request to a VivaWallet TPE
     * @param getLogs boolean to enable console logs
     * @throws NullPointerException If:
     *                              - TPE IP Address is null or empty
     *                              - TPE Port Address is null or empty
     *                              - Tpe Model TPE is null
     *                              - Currency is less than or equal to zero
     */

    public DialogTransaction(Activity activity, String ipAddress, String portAddress,
                             String phone, String mail, ConcertModel tpeModel,
                             float amount, long currency, String jsonVivaWalletParams, boolean getLogs) throws NullPointerException {
        super(activity, R.style.ConcertAlertDialogStyle);

        setContentView(R.layout.dialog_transaction_parameters);
        setCancelable(false);

        // Every missing required argument is reported with the same NullPointerException, as the
        // constructor's Javadoc states.
        if (ipAddress == null || ipAddress.isEmpty() || portAddress == null || portAddress.isEmpty()
                || tpeModel == null || currency <= 0) {
            throw new NullPointerException();
        }

        this.jsonVivaWalletParams = jsonVivaWalletParams;

        this.ipAddress = ipAddress;
        this.portAddress = portAddress;
        this.modelTpe = tpeModel;
        this.getLogs = getLogs;
        // Kept as text because the request parameters take the currency as a string, for example
        // 978 becomes "978".
        this.currency = String.valueOf(currency);

        phoneField = findViewById(R.id.phone_field);
        mailField = findViewById(R.id.mail_field);

        phoneNumberEditText = findViewById(R.id.phone_number);
        isWantToSendSmsSwitch = findViewById(R.id.is_want_to_send_sms);
        isWantToSendSmsSwitch.setOnClickListener(this::setShowAskPhone);
        emailEditText = findViewById(R.id.email);
        cancel = findViewById(R.id.cancel_button);
        valid = findViewById(R.id.valid);
        cancel.setOnClickListener(v -> dismiss());
        valid.setOnClickListener(this::onValid);

        if (phone != null && !phone.isEmpty())
            phoneNumberEditText.setText(phone);
        else
            phoneNumberEditText.setText("");

        if (mail != null && !mail.isEmpty())
            emailEditText.setText(mail);
        else
            emailEditText.setText("");

        // the amount in integer (example : 5.15F become 515 in integer)
        this.amountInInteger = Math.round(Math.abs(amount) * 100);

        this.activity = activity;
        // The callback keeps a reference to this dialog, so results come back to payment, cancel
        // or error.
        callback = new CallbackForTransaction(this);

    }

    private void setShowAskPhone(View v) {
        if (getIsWantToSendSms()) {
            phoneNumberEditText.setEnabled(true);
        } else {
            phoneNumberEditText.setEnabled(false);
        }
    }

    /**
     * Builds the request from the current field values and starts the transaction, then shows the
     * in-progress layout. The View argument is unused, so show() can pass null.
     */
    private void onValid(View v) {
        RequestParameters params = new RequestParameters();
        params.setIpAddress(ipAddress);
        params.setPort(portAddress);
        params.setModelTpe(modelTpe);
        params.setEmail(getEmailString());
        params.setPhoneNumber(getPhoneNumberString());
        params.setAmount(amountInInteger);
        params.setRefund(refund);
        params.setCurrency(currency);
        // Private data is attached only for VivaWallet terminals.
        if (this.modelTpe.equals(ConcertModel.VIVAWALLET)) {
            params.setPrivateData(jsonVivaWalletParams);
        }

        // A new Controller is created on every validation, so pressing the button twice sends two
        // requests.
        controller = new Controller(activity, params, callback, this.getLogs);
        controller.sendRequest();

        setContentView(R.layout.dialog_in_transaction);

    }

    /**
     * Method to get the isWantToSendSms Switch value
     *
     * @return isWantToSendSms
     */
    private boolean getIsWantToSendSms() {
        // Caches the switch state as a side effect of reading it.
        isWantToSendSms = isWantToSendSmsSwitch.isChecked();
        return isWantToSendSms;
    }

    /**
     * Method to get the Email
     *
     * @return String email
     */
    private String getEmailString() {
        // An email is sent only when its field is shown; otherwise an empty string is sent.
        if (mailField.getVisibility() == View.VISIBLE) {
            if (emailEditText.getText().toString() != null && !emailEditText.getText().toString().isEmpty()) {
                return emailEditText.getText().toString().trim();
            }
        }
        return "";
    }

    /**
     * Method to get the Phone Number
     *
     * @return String phone number
     */
    private String getPhoneNumberString() {
        // A phone number is sent only when its field is shown and the SMS switch is on.
        if (phoneField.getVisibility() == View.VISIBLE
                && getIsWantToSendSms()) {
            if (phoneNumberEditText.getText().toString() != null && !phoneNumberEditText.getText().toString().isEmpty()) {
                return phoneNumberEditText.getText().toString().trim();
            }
        }
        return "";
    }

    /**
     * Method to set the type of request to refund
     */
    public void setRefund(Boolean refund) {
        this.refund = refund;
    }

    /**
     * Method to know if this is a refund request or not
     * @return refund
     */
    public boolean isRefund() {
        return refund;
    }

    /**
     * This method is called if the transaction is cancelled.
     */
    @Override
    public abstract void cancel();

    /**
     * This method is called if the TPE sent a status error or if the TPE return a error message
     *
     * @param errorCode Status code or return message indicate the error occurred
     * @param errorMsg  Message describe the error occurred
     */
    public abstract void error(int errorCode, String errorMsg);

    /**
     * This method is called if the payment is sent successfully.
     *
     * @param amountAccepted The amount ACCEPTED
     * @param ticket         The ticket of the payment
     * @param last4Digits    The 4 last digits of the credit card
     */
    public abstract void payment(float amountAccepted, String ticket, String last4Digits);


    /**
     * Set if show a Phone Field to input an phone number for send sms
     */
    public void setGestionSms(boolean showPhoneField) {
        // The visibility set here also decides whether show() skips the form.
        if (showPhoneField) {
            phoneField.setVisibility(View.VISIBLE);
        } else {
            phoneField.setVisibility(View.GONE);
        }
    }

    /**
     * Set if show an Email Field to input an email for send the ticket of payment
     */
    public void setGestionMail(boolean showMailField) {
        if (showMailField) {
            mailField.setVisibility(View.VISIBLE);
        } else {
            mailField.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        super.show();
        // When both contact fields are hidden there is nothing to enter, so the request starts at
        // once. The field visibility must therefore be set before show() is called.
        if (phoneField.getVisibility() == View.GONE
                && mailField.getVisibility() == View.GONE) {
            onValid(null);
        }
    }

}
