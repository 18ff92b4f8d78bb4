/*
 * Edits a FormulaProduct's price and VAT group. The text field is prefilled with the item's
 * points, and the spinner lists the given tax groupings. The positive button and any editor action
 * both run edit, which writes both values into the item, then call onOkClicked and dismiss. The
 * negative button dismisses without touching the item.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.datas.FormulaProduct;
import com.evvador.datas.TaxGrouping;
import com.evvador.utility.Debug;

import java.util.List;

public abstract class PromptSpinnerDialog extends MyDialog {

    public static final String TAG = "PromptSpinnerDialog";
    private EditText editText;
    private List<TaxGrouping> array;
    private FormulaProduct item;
    private Spinner spinner;

    public PromptSpinnerDialog(final Context context, int stringId, FormulaProduct item, int inputTypePrice, int inputTypeTax, List<TaxGrouping> array) {

        super(context, View.inflate(context, R.layout.prompt_spinner_dialog, null));

        this.setTitle(stringId);

        this.array = array;
        this.item = item;

        this.editText = (EditText) getView().findViewById(R.id.editText1);
        // The field starts with getPoints, while edit stores the field's content through setPrice.
        editText.setText(String.valueOf(item.getPoints()));

        // This will show keyboard on dialog startup
        editText.requestFocus();
        editText.setInputType(inputTypePrice);
        editText.selectAll();

        // Returning false means the key is only logged and not consumed, so typing still reaches
        // the field.
        editText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Debug.e("PromptDialog", "keyCode " + keyCode);
                return false;
            }
        });

        this.spinner = (Spinner) getView().findViewById(R.id.spinner1);

        // The adapter is raw, so each TaxGrouping is displayed through its toString.
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, array );
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);

        // The grouping whose id equals the item's VAT group is preselected. If the VAT group is
        // positive but matches no id, setSelection is not called at all.
        if(item.getVatGroup() > 0) {
            for(int i = 0; i < array.size(); i++)
                if(item.getVatGroup() == array.get(i).getId()) {
                    spinner.setSelection(i);
                    break;
                }
        } else {
            spinner.setSelection(0);
        }

        this.setPositiveListener(new View.OnClickListener() {
            public void onClick(View v) {
                edit();
                onOkClicked();
                dismiss();
            }
        });

        this.setNegativeListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        this.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Any editor action commits the edit exactly as the positive button does; a hardware
            // Enter commits on its key-down only, not again on its key-up.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
                    return true;
                edit();
                onOkClicked();
                dismiss();
                return true;
            }
        });
    }

    /**
     * The VAT group is always overwritten from the selected spinner position. The price changes
     * only when the text parses as a float; otherwise the old price is kept and the exception is
     * logged.
     */
    private void edit() {
        item.setVatGroup(array.get(spinner.getSelectedItemPosition()).getId());
        try {
            item.setPrice(Float.valueOf(editText.getText().toString()));
        } catch(Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    /**
     * Called after the item has already been modified and before the dialog is dismissed.
     */
    public abstract void onOkClicked();
}
