/*
 * Lets the user start a new stock screen or load a saved stock model chosen from a spinner filled
 * from the local database. Either button opens the stock screen through StockUtility and closes
 * this dialog, but only loading a model calls onValid. The constructor shows the dialog itself and
 * hides the model area when no model is stored.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.evvador.R;
import com.evvador.datas.stock.StockModel;
import com.evvador.utility.MyApplication;
import com.evvador.utility.StockUtility;

import java.util.ArrayList;

public abstract class LoadStockDialog extends MyDialog {

    private static String TAG = "LoadStockDialog";

    private AlertDialog dialog;
    protected Activity context;

    private Button btnNewModel;
    private Button btnLoadModel;
    private LinearLayout layoutModel;
    private Spinner spinnerModels;

    public LoadStockDialog(Activity context) {
        super(context, View.inflate(context, R.layout.dialog_load_stock, null));

        setNeutralVisibility(View.GONE);
        setPositiveVisibility(View.GONE);

        btnNewModel = getView().findViewById(R.id.btnNewModel);
        btnLoadModel = getView().findViewById(R.id.btnLoadModel);
        spinnerModels = getView().findViewById(R.id.spinnerModels);
        layoutModel = getView().findViewById(R.id.layoutModel);

        ArrayList<StockModel> listModels = MyApplication.getInstance().getDatabase().stockModelHelper.get();
        spinnerModels.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, listModels));

        // Passes -99L as the model id for a new model, where loading passes a stored model's id.
        btnNewModel.setOnClickListener(view -> {
            dismiss();
            // New model and dismiss popup
            StockUtility.openStockScreen(context, 0, -99L);
        });

        btnLoadModel.setOnClickListener(view -> {
            // The spinner's selected position indexes listModels, the same list its adapter shows.
            StockUtility.openStockScreen(context, 0, listModels.get(spinnerModels.getSelectedItemPosition()).getId());
            dismiss();

            onValid();
        });

        setNegativeListener(v -> dismiss());

        // With no stored models, the model area is hidden.
        if(listModels.isEmpty()){
            layoutModel.setVisibility(View.GONE);
        }

        // Shown from the constructor, so callers do not call show().
        show();
    }

    abstract public void onValid();
}
