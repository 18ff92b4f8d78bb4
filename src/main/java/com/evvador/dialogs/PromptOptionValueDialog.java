/*
 * Prompts for a text value and a price, labelled with the currency code of the default locale. On
 * confirmation it passes both values to the abstract onOkClicked, whose result decides whether the
 * dialog closes.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvador.R;

import java.util.Currency;
import java.util.Locale;

public abstract class PromptOptionValueDialog extends MyDialog {

	private TextView textViewCurrency;
    private EditText editText1;
    private EditText editText2;

    public PromptOptionValueDialog(final Context context, int stringId) {

        super(context, View.inflate(context, R.layout.prompt_option_value_dialog, null));

        this.setTitle(stringId);
        this.textViewCurrency = (TextView) getView().findViewById(R.id.textViewCurrency);
        this.editText1 = (EditText) getView().findViewById(R.id.editText1);
        this.editText2 = (EditText) getView().findViewById(R.id.editText2);

        textViewCurrency.setText(Currency.getInstance(Locale.getDefault()).getCurrencyCode());

        editText1.requestFocus();
        editText1.selectAll();

        this.setPositiveListener(new View.OnClickListener() {
            public void onClick(View v) {
                valid();
            }
        });

        this.setNegativeListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void valid() {

        // The text is trimmed and upper-cased with the default locale, so " red " becomes "RED".
        String text = this.editText1.getText().toString().trim().toUpperCase(Locale.getDefault());
        // The price stays 0 when the field is empty or unparseable. For example, "1,5" also gives
        // 0, because Float.valueOf accepts only a dot separator.
        float price = 0f;
        try {
            price = Float.valueOf(this.editText2.getText().toString());
        } catch(NumberFormatException e) {
            // ignored
        }

        // Returning false keeps the dialog open with the inputs intact so they can be corrected.
        if(onOkClicked(text, price))
            dismiss();
    }

    public abstract boolean onOkClicked(String text, float price);
}
