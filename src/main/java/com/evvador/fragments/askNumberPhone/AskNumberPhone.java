/*
 * Collects a customer's phone number and country, either in a compact text field or on a numeric
 * keypad screen with a title, depending on the mode given at construction. A country spinner lists
 * the names from ListCountry; the matching region code is used to parse the typed number with
 * libphonenumber. The number is accepted only if it is a valid mobile number, and then it is
 * returned in E.164 form. setClient pre-fills the input, setText changes the keypad screen's
 * title, and failures are shown through setError in whichever widget the mode uses.
 */
package com.evvador.fragments.askNumberPhone;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvador.R;
import com.evvador.datas.clients.Client;
import com.evvador.datas.views.ListCountry;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.NumericKeyboardView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class AskNumberPhone extends Fragment {
    public static final String TAG = "AskNumberPhone";

    private Client client;
    private final Activity ctx;
    private String phone;
    private String country;
    /**
     * Decides which layout is inflated and which input widget every method reads or writes; the
     * widgets that belong to the other mode stay null.
     */
    private boolean modeCompact = false;
    private TextInputLayout phoneTextView;
    private TextView title;
    private TextView or_clibk_btn_client;

    private Spinner spinnerCountry;
    private ArrayAdapter<String> spinnerAdapter;
    private ListCountry listCountry;

    private NumericKeyboardView keyboardView;

    public AskNumberPhone(Activity context, Client client, boolean modeCompact){
        ctx = context;
        this.client = client;
        this.modeCompact = modeCompact;
    }

    /**
     * Can be called before the view exists: the null checks then skip the widgets, and
     * onViewCreated calls it again. A null client clears the input instead of filling it with the
     * mobile number.
     */
    public void setClient(Client client){
        this.client = client;
        if (client != null){
            if (modeCompact) {
                if (phoneTextView != null && phoneTextView.getEditText() != null) {
                    phoneTextView.getEditText().setText(this.client.getMobile());
                }
            }else{
                if (keyboardView != null) {
                    keyboardView.setInputText(client.getMobile());
                }
            }
        }else{
            if (modeCompact) {
                if (phoneTextView != null && phoneTextView.getEditText() != null)
                    phoneTextView.getEditText().setText("");
            } else {
                if (keyboardView != null)
                    keyboardView.setInputText("");
            }
        }
    }

    public AskNumberPhone(Activity context, Client client){
        this(context, client, false);
    }

    /**
     * Written only by validNumber when a number passes, and read by getNumberPhone right after
     * that check.
     */
    private String phoneNumberInternational = "";

    @Override
    public View onCreateView(final @NonNull LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return  modeCompact ? inflater.inflate(R.layout.ask_number_phone_compact_fragment, container, false) : inflater.inflate(R.layout.dialog_ask_number_phone, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Debug.d(TAG, "onViewCreated() is called");

        if(modeCompact) {
            phoneTextView = view.findViewById(R.id.phone);
            phoneTextView.setHelperText(requireContext().getResources().getString(R.string.help_phone_number));
        } else {
            title = view.findViewById(R.id.title_ask_number_phone);
            or_clibk_btn_client = view.findViewById(R.id.or_clibk_btn_client);
            or_clibk_btn_client.setVisibility(View.VISIBLE);

            keyboardView = view.findViewById(R.id.MyKeyboardView);
        }
        // Reapplies the client now that the widgets have been found, because a call made earlier
        // had nothing to write into.
        setClient(client);

        spinnerCountry = view.findViewById(R.id.spinnerCountry);

        listCountry = new ListCountry(ctx);
        // Country display names are the map's keys and feed the spinner; the values are the region
        // codes that validNumber and getNumberPhone look up from the selected name.
        String[] countries = listCountry.getHashmap().keySet().toArray(new String[0]);

        spinnerAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, countries);
        spinnerCountry.setAdapter(spinnerAdapter);

        // Must run after the adapter is set, because it looks up positions in spinnerAdapter.
        setPositionSpinner();
    }

    /**
     * Only affects keypad mode; null or empty text is ignored. The marker "RAZ" restores the
     * default prompt and shows the client button. Any other text becomes the title and hides that
     * button, and both cases clear the typed digits.
     */
    public void setText(String text){
        if(text!= null && !text.isEmpty() && !modeCompact) {
            if(text.equals("RAZ")) {
                keyboardView.setInputText("");
                or_clibk_btn_client.setVisibility(View.VISIBLE);
                title.setText(ctx.getResources().getString(R.string.ask_number_phone));
            }else{
                keyboardView.setInputText("");
                or_clibk_btn_client.setVisibility(View.GONE);
                title.setText(text);
            }
        }
    }

    /**
     * Codes accepted by showErrorPhoneNumber to choose the message; any other value falls back to
     * the generic invalid-number text.
     */
    private static final int CODE_ERR_PHONE_USED = -14;
    private static final int CODE_ERR_PHONE_NOT_VALID = -15;
    private static final int CODE_ERR_PHONE_NOT_MOBILE = -16;

    /**
     * Returns true only when the number parses for the selected region, is valid, and is of type
     * MOBILE. Every failure path shows its own error before false is returned.
     */
    private boolean validNumber(String str) {
        boolean condition2 = false;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber phonenumber = phoneUtil.parse(str, listCountry.getHashmap().get(spinnerCountry.getSelectedItem().toString()));
            boolean isValid = phoneUtil.isValidNumber(phonenumber);
            if (!isValid) {
                showErrorPhoneNumber(CODE_ERR_PHONE_NOT_VALID);
                return isValid;
            }
            PhoneNumberUtil.PhoneNumberType phoneNumberType = phoneUtil.getNumberType(phonenumber);
            if (phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.MOBILE)){
                condition2 = isValid;
                // With region code FR, for example, the entry 06 12 34 56 78 is formatted as
                // +33612345678.
                phoneNumberInternational = phoneUtil.format(phonenumber, PhoneNumberUtil.PhoneNumberFormat.E164);
            } else {
                // Any type other than MOBILE reported by the library, even for a valid number,
                // ends here and the method returns false.
                showErrorPhoneNumber(CODE_ERR_PHONE_NOT_MOBILE);
            }
        } catch (NumberParseException e) {
            Debug.e("NumberParseException was thrown: ", e.toString());
            showErrorPhoneNumber(CODE_ERR_PHONE_NOT_VALID);
        }
        return condition2;
    }

    public void showErrorPhoneNumber(int errorCode){
        switch (errorCode){
            case CODE_ERR_PHONE_NOT_MOBILE :
                setError(ctx.getString(R.string.error_phone_number_not_mobile));
                break;
            case CODE_ERR_PHONE_NOT_VALID :
                setError(ctx.getString(R.string.error_phone_number));
                break;
            case CODE_ERR_PHONE_USED :
                setError(ctx.getString(R.string.error_phone_number_is_already_used));
                break;
            default :
                setError(ctx.getString(R.string.error_phone_number));
        }
    }

    /**
     * In keypad mode the typed digits are cleared along with showing the message; in compact mode
     * the text is kept and the error is shown under the field.
     */
    public void setError(String text){
        if (modeCompact) {
            phoneTextView.setErrorEnabled(true);
            phoneTextView.setError(text);
        } else {
            keyboardView.setInputText("");
            keyboardView.setErrorText(text);
        }
    }

    /**
     * Preselects the point of sale's country. If its code is not among the map's values, the entry
     * named by the country_french string is chosen instead.
     */
    private void setPositionSpinner(){
        String currentCountryOSCode = MyApplication.getPointOfSaleInfos().getCountry().getCode();
        int position;
        if (!listCountry.getHashmap().containsValue(currentCountryOSCode) ) {
            position = spinnerAdapter.getPosition(ctx.getResources().getString(R.string.country_french));
        } else {
            String country = listCountry.getCountryByCode(currentCountryOSCode);
            position = spinnerAdapter.getPosition(country);
        }
        spinnerCountry.setSelection(position);
    }

    /**
     * Returns a pair of values: the selected region code first, then the number in E.164 form.
     * Otherwise it throws NotAPhoneNumberException.
     */
    public String[] getNumberPhone() throws NotAPhoneNumberException {
        String[] tab = new String[2];
        country = listCountry.getHashmap().get(spinnerCountry.getSelectedItem().toString());

        if (modeCompact) {
            if (phoneTextView.getEditText() != null)
                phone = phoneTextView.getEditText().getText().toString();
        } else {
            phone = keyboardView.getInputText();
        }
        // An empty entry throws without calling setError, so no message appears in the widget;
        // only a non-empty number goes through validNumber, which shows one.
        if (!phone.isEmpty()) {
            if (validNumber(phone)){
                Debug.d(TAG, "getNumberPhone : "+" / phone "+phone+" / country "+country);
                tab[0] = country;
                tab[1] = phoneNumberInternational;
                return tab;
            }
        }
        throw new NotAPhoneNumberException();
    }

    /**
     * Declared as an inner class so that getMessage can read the fragment's ctx and return the
     * localized text.
     */
    public class NotAPhoneNumberException extends Exception {
        private final String TAG = "NotAPhoneNumberException";
        @Override
        public String getMessage(){
            return ctx.getResources().getString(R.string.ask_number_error);
        }
    }
}
