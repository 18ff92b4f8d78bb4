/*
 * Shows two spinners, one for sale method and one for product type, and calls the abstract onValid
 * on the positive button. The caller then reads getSaleMethod and getTypeProductOption, which turn
 * each selected position into an id or type code.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.evvador.R;
import com.evvador.datas.SaleMethod;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter products by product type and sale method
 */
public abstract class FilterProductDialog extends MyDialog {
    public static final String TAG = "FilterProductDialog";
    private final Spinner saleMethodSpinner;
    private final Spinner typeProductOptionSpinner;
    private final List<SaleMethod> saleMethods;
    private final ArrayAdapter smAdapter;
    private final ArrayAdapter typeProductOptionAdapter;
    private final String[] allTypeProductOptionName;
    private final int[] allTypeProductOption;

    public FilterProductDialog(Context context) {
        super(context, View.inflate(context, R.layout.dialog_product_filter, null));
        saleMethodSpinner = getView().findViewById(R.id.saleMethodSpinner);
        typeProductOptionSpinner = getView().findViewById(R.id.list_product_type);

        // Labels and codes are parallel arrays: the entry at index i shows the label at i and
        // returns the code at i. Example: "MENUS" sits at index 3 and maps to 2. Any reordering
        // must keep both arrays in step.
        allTypeProductOptionName = new String[]{context.getString(R.string.view_all).toUpperCase(),
                context.getString(R.string.product_without_options).toUpperCase(),
                context.getString(R.string.product_with_options).toUpperCase(),
                context.getString(R.string.menus).toUpperCase(),
                context.getString(R.string.gift_card).toUpperCase()};

        allTypeProductOption = new int[]{-1, 0, 1, 2, 3};

        //saleMethodSpinner
        saleMethods = MyApplication.getInstance().getDatabase().saleMethodHelper.getAll(0);

        // The raw ArrayAdapter shows each item through its toString.
        smAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList());
        // The "-" entry with id -99 comes first, so it is the default selection and gives the same
        // -99 that getSaleMethod returns when nothing is selected.
        smAdapter.add(new SaleMethod(-99, "-".toUpperCase()));
        smAdapter.addAll(saleMethods);

        //typeProductOptionSpinner
        typeProductOptionAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, allTypeProductOptionName);

        saleMethodSpinner.setAdapter(smAdapter);
        typeProductOptionSpinner.setAdapter(typeProductOptionAdapter);

        setPositiveListener(view -> {
            onValid();
        });
        setNegativeListener(view -> {
            FilterProductDialog.this.dismiss();
        });
    }

    public long getSaleMethod(){
        // getSelectedItemPosition is -1 when there is no selection, hence the -99 fallback.
        if(saleMethodSpinner.getSelectedItemPosition() >= 0)
            return ((SaleMethod)smAdapter.getItem(saleMethodSpinner.getSelectedItemPosition())).getId();
        else
            return -99;
    }

    public long getTypeProductOption() {
        // The fallback 0 equals the code at index 1, not the -1 of the first entry.
        if(typeProductOptionSpinner.getSelectedItemPosition() >= 0)
            return allTypeProductOption[typeProductOptionSpinner.getSelectedItemPosition()];
        else
            return 0;
    }

    public abstract void onValid();

    /**
     * Only delegates to the parent dismiss.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
