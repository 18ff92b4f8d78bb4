/*
 * A dialog that asks for a stock input type and a supplier before a stock entry, then hands the
 * choice to the subclass through onValid. The type list is fixed with ids 1 to 3. The supplier
 * list is loaded by GetSuppliersTask and can be extended from a PromptDialog: AddSupplierTask
 * creates the supplier, and the list is reloaded with the new id preselected. Cancel finishes the
 * hosting activity, not just the dialog.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.evvador.R;
import com.evvador.asynctask.AddSupplierTask;
import com.evvador.asynctask.GetSuppliersTask;
import com.evvador.datas.clients.Client;

import java.util.ArrayList;

public abstract class SupplierStockDialog extends MyDialog {

    public static final String TAG = "SupplierStockDialog";

    private final Activity context;
    private final Spinner supplierSpinner;
    private final Spinner typeSpinner;
    private final Button supplierButton;
    private final CheckBox resetStocksCheckBox;
    private ArrayList<Client> suppliers;
    /**
     * Ids are 1 delivery, 2 invoice and 3 initial. Only id 3 exposes the reset checkbox, and
     * onValid receives the id, not the spinner position.
     */
    private final ArrayList<StockInputType> stockInputTypes;

    public SupplierStockDialog(Activity context) {
        super(context, View.inflate(context, R.layout.dialog_supplier_stock, null),
                R.string.valid, R.string.action_cancel, R.string.valid, Gravity.CENTER);

        setTitle(R.string.stock_input);

        this.context = context;

        supplierSpinner = getView().findViewById(R.id.supplierSpinner);
        supplierButton = getView().findViewById(R.id.supplierButton);
        typeSpinner = getView().findViewById(R.id.typeSpinner);
        resetStocksCheckBox = getView().findViewById(R.id.resetStocksCheckBox);

        stockInputTypes = new ArrayList<>();
        stockInputTypes.add(new StockInputType(1, context.getString(R.string.STOCK_T_DELIVERY)));
        stockInputTypes.add(new StockInputType(2, context.getString(R.string.STOCK_T_INVOICE)));
        stockInputTypes.add(new StockInputType(3, context.getString(R.string.STOCK_T_INITIAL)));

        ArrayAdapter<StockInputType> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, stockInputTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setSelection(0);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The position indexes stockInputTypes, so the checkbox is visible only for the
                // initial type. Hiding it does not uncheck it, which is why the positive listener
                // checks the type again.
                int selecteId = stockInputTypes.get(position).id;
                if(selecteId == 3) {
                    resetStocksCheckBox.setVisibility(View.VISIBLE);
                } else resetStocksCheckBox.setVisibility(View.GONE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        supplierButton.setOnClickListener(v -> new PromptDialog(context, R.string.associed_provider,"", 1, 0) {
            @Override
            public boolean onOkClicked(String input, boolean positive) {
                // Blank input returns false to the prompt. Otherwise the supplier is created, and
                // its returned id drives the reload and the preselection.
                if(!input.trim().isEmpty()) {
                    new AddSupplierTask(context, input) {
                        @Override
                        public void onSuccess(long id) {
                            initSuppliers(id);
                        }
                    }.execute();
                    return true;
                } else return false;
            }
        }.show());

        setNeutralVisibility(View.GONE);
        setPositiveListener(v -> {
            // While suppliers are not loaded or are empty, the click does nothing and the dialog
            // stays open. The dialog is dismissed before onValid runs. resetStocks is true only
            // for type 3 with the box checked; type 1 with the box left checked from earlier gives
            // false.
            if(suppliers != null && !suppliers.isEmpty()) {
                dismiss();
                boolean resetStocks = false;
                if(stockInputTypes.get(typeSpinner.getSelectedItemPosition()).id == 3) {
                    resetStocks = resetStocksCheckBox.isChecked();
                }
                onValid(stockInputTypes.get(typeSpinner.getSelectedItemPosition()).id, suppliers.get(supplierSpinner.getSelectedItemPosition()), resetStocks);
            }
        });
        setNegativeListener(v -> context.finish());

        // Id 0 asks for no particular supplier, so the first entry is selected.
        initSuppliers(0);
    }

    /**
     * Each success replaces the list and the adapter. With a positive supplierId, the matching
     * entry is selected; if none matches, the spinner keeps the adapter's default position. An
     * empty list selects nothing, and the valid button then does nothing.
     */
    private void initSuppliers(long supplierId) {
        new GetSuppliersTask(context) {
            @Override
            public void onSuccess(ArrayList<Client> suppliers) {
                SupplierStockDialog.this.suppliers = suppliers;

                ArrayAdapter<Client> adapter = new ArrayAdapter<>(SupplierStockDialog.this.context, android.R.layout.simple_spinner_item, SupplierStockDialog.this.suppliers);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                supplierSpinner.setAdapter(adapter);
                if(SupplierStockDialog.this.suppliers.size() > 0) {
                    if (supplierId > 0) {
                        for (int i = 0; i < SupplierStockDialog.this.suppliers.size(); i++) {
                            if (supplierId == SupplierStockDialog.this.suppliers.get(i).getId()) {
                                supplierSpinner.setSelection(i);
                            }
                        }
                    } else supplierSpinner.setSelection(0);
                }
            }
        }.execute();
    }

    public abstract void onValid(int stockInputType, Client supplier, boolean resetStocks);

    static class StockInputType {
        public int id;
        public String name;

        public StockInputType(int id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * ArrayAdapter uses this text as the spinner label.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
