/*
 * Edits or creates a tax grouping that combines two tax rates with a percentage for each. The
 * constructor loads the tax rates from the database once and shows them in two spinners that share
 * one adapter. show decides between edit and create mode from whether a grouping was passed,
 * clears the fields and, when editing, copies the grouping in. The positive button builds a new
 * TaxGrouping and passes it to onUpdate or onAdd, leaving saving and closing to the subclass.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.datas.Tax;
import com.evvador.datas.TaxGrouping;
import com.evvador.utility.MyApplication;

import java.util.List;
import java.util.Locale;

public abstract class TvaCodeDialog extends MyDialog {

    private boolean isEditing = false;

    private TaxGrouping tvaCode;

    private EditText name;
    private EditText p1, p2;
    private Spinner spinner, spinner2;
    private TextView rate1, rate2;

    private Context ctx;

    /**
     * Loaded once at construction; spinner positions index directly into this list.
     */
    private List<Tax> tvaRates;

    public TvaCodeDialog(Context ctx) {
        super(ctx, View.inflate(ctx, R.layout.tva_code_dialog, null));
        this.ctx = ctx;

        name = getView().findViewById(R.id.editText1);
        p1 = getView().findViewById(R.id.editText2);
        p2 = getView().findViewById(R.id.editText3);

        spinner = getView().findViewById(R.id.spinner1);
        spinner2 = getView().findViewById(R.id.spinner2);

        rate1 = getView().findViewById(R.id.rate1);
        rate2 = getView().findViewById(R.id.rate2);

        tvaRates = MyApplication.getInstance().getDatabase().tvaRateHelper.get();

        setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });

        // Both spinners use the same adapter over tvaRates, so a position means the same rate in
        // either one.
        ArrayAdapter<Tax> myAdap =  (new ArrayAdapter<Tax>(ctx, android.R.layout.simple_list_item_1, tvaRates));
        myAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(myAdap);
        spinner2.setAdapter(myAdap);

        // Both labels are formatted with the point of sale's country tax name.
        rate1.setText(ctx.getString(R.string.rate_1, MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryTaxName()));
        rate2.setText(ctx.getString(R.string.rate_2, MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryTaxName()));

        get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    public void show(TaxGrouping tvaCode) {
        this.tvaCode = tvaCode;
        // A null grouping means create mode; any other grouping means edit mode, and its id is
        // kept on update.
        this.isEditing = tvaCode != null;

        // reset must run before load so that, in edit mode, the grouping's values replace the
        // defaults rather than the other way round.
        reset();
        load();
        super.show();
    }

    public void reset() {
        name.setText("");
        // The defaults put the whole amount on the first rate: 100 and 0 percent.
        p1.setText(String.valueOf(100));
        p2.setText(String.valueOf(0));

        if (!tvaRates.isEmpty()) {
            spinner.setSelection(0);
            spinner2.setSelection(0);
        }
    }

    private void validate() {
        try {
            // Empty or non-numeric percentages throw NumberFormatException, and an empty rate list
            // leaves no valid selected position, so get throws. Either way the catch shows an
            // error alert and the dialog stays open.
            float pTva1 = Float.valueOf(p1.getText().toString());
            float pTva2 = Float.valueOf(p2.getText().toString());
            // The name is trimmed and uppercased in the default locale, so " reduced " is passed
            // on as "REDUCED".
            String n = this.name.getText().toString().trim().toUpperCase(Locale.getDefault());

            Tax t1 = tvaRates.get(spinner.getSelectedItemPosition());
            Tax t2 = tvaRates.get(spinner2.getSelectedItemPosition());

            if (isEditing) {
                onUpdate(new TaxGrouping(tvaCode.getId(), n, t1, t2, pTva1, pTva2));
            } else {
                onAdd(new TaxGrouping(n, t1, t2, pTva1, pTva2));
            }

        } catch (Exception e) {
            new MyAlertDialog(R.string.error, R.string.error_entry, this.ctx, null).show();
        }

    }

    private void load() {
        if(!isEditing) return;
        name.setText(tvaCode.getName());
        p1.setText(String.valueOf(tvaCode.getPercentTva1()));
        p2.setText(String.valueOf(tvaCode.getPercentTva2()));
        // Each spinner is set to the rate whose id matches; with no match it keeps the first
        // position chosen by reset.
        for(int i = 0; i < tvaRates.size(); i++) {
            if(tvaCode.getIdTva1() == tvaRates.get(i).getId()){
                spinner.setSelection(i);
            }
            if(tvaCode.getIdTva2() == tvaRates.get(i).getId()){
                spinner2.setSelection(i);
            }
        }

    }

    public abstract void onUpdate(TaxGrouping tvaCode);
    public abstract void onAdd(TaxGrouping tvaCode);
}
