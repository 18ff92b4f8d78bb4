/*
 * Shows a full-screen table of one product's stock movements at the current point of sale. The
 * constructor shows a progress dialog and chains two requests: the stocks request for the product,
 * then its stock history. Each response is stored in a shared two-slot array. handleProduct then
 * reads both slots, builds the table, dismisses the progress dialog and only then shows this
 * dialog. When the product has a nonzero used_note, a row for pending notes is placed before the
 * history rows.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.evvador.R;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import ir.dratetec.datatable.DataTable;
import ir.dratetec.datatable.enums.Gravity;
import ir.dratetec.datatable.model.DataTableComplexRow;
import ir.dratetec.datatable.model.DataTableHeader;
import ir.dratetec.datatable.model.DataTableRow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductHistoryStockDialog extends MyDialog {

    public static final String TAG = "ProductStateDialog";
    private final Context ctx;
    private final long idPointOfSale;
    private final DataTable dataTable;
    private final ProgressDialog progressDialog;

    public ProductHistoryStockDialog(final Context ctx, long id) {
        super(ctx, View.inflate(ctx, R.layout.dialog_product_history_stock, null), R.string.back, R.string.back, R.string.back);

        this.ctx = ctx;
        // The point of sale comes from the application's stored info, not from a parameter; the
        // constructor's id is the other key sent with both requests.
        this.idPointOfSale = MyApplication.getPointOfSaleInfos().getId();

        dataTable = (DataTable) findViewById(R.id.data_table);

        progressDialog = new ProgressDialog(ctx, ctx.getString(R.string.is_handling));
        // The same progress dialog is handed to both executeRoutine calls and is dismissed at the
        // end of handleProduct, so it stays up across both requests.
        progressDialog.show();

        // Slot 0 receives the stocks response and slot 1 the history response. An array is used
        // because the anonymous callbacks cannot reassign a captured local, but they can write
        // into its slots.
        final JSONObject[] responses = new JSONObject[2];

        // The requests run one after the other, since the history request starts only inside the
        // first success. On an error executeRoutine dismisses the progress dialog and shows its
        // error toast; this dialog is not shown.
        new ApiFulleAppsAsyncTask(ctx) {
            @Override
            public void onSuccess(JSONObject resultProduct) {
                responses[0] = resultProduct;

                new ApiFulleAppsAsyncTask(ctx) {
                    @Override
                    public void onSuccess(JSONObject resultStocks) {
                        responses[1] = resultStocks;

                        handleProduct(responses);
                    }

                    @Override
                    public void onError() {

                    }
                }.executeRoutine(new ApiFulleApps(ctx).
                        getStockHistory(idPointOfSale, id), progressDialog);

            }

            @Override
            public void onError() {

            }
        }.executeRoutine(new ApiFulleApps(ctx).getStocks(idPointOfSale, id, false, false), progressDialog);


        // All three button labels are the back string. The positive button only dismisses, and the
        // negative one is hidden.
        setPositiveListener(v -> dismiss());
        setNegativeVisibility(View.GONE);
        setFullScreen();
    }

    /**
     * Expects responses[0] to hold a "list" with at least one product object whose n_product,
     * minimum_stock, stock and used_note are strings, the last three parseable as floats. If
     * reading the product or building the header throws, the outer catch logs it and the table is
     * left unset, yet the progress dialog is still dismissed and the dialog is still shown.
     */
    private void handleProduct(JSONObject[] responses) {

        try {
            JSONObject result = responses[0];
            JSONObject product = result.getJSONArray("list").getJSONObject(0);
            JSONArray historyResult = responses[1].getJSONArray("list");

            this.setTitle(product.getString("n_product"));
            this.setSubTitle(ctx.getString(R.string.history));

            // There are five columns, in the same order as the cells of each row below: date,
            // type, comment, an unlabeled quantity-change column and the resulting stock.
            DataTableHeader header = new DataTableHeader.Builder()
                    .item(new DataTableComplexRow(ctx.getString(R.string.date)
                            , Color.BLACK, 0, Gravity.LEFT), 2)
                    .item(new DataTableComplexRow(ctx.getString(R.string.type)
                            , Color.BLACK, 0, Gravity.LEFT), 1)
                    .item(new DataTableComplexRow(ctx.getString(R.string.comment)
                            , Color.BLACK, 0, Gravity.LEFT), 2)
                    .item(new DataTableComplexRow(""
                            , Color.BLACK, 0, Gravity.RIGHT), 2)
                    .item(new DataTableComplexRow(ctx.getString(R.string.n_stock)
                            , Color.BLACK, 0, Gravity.RIGHT), 1)
                    .build();

            dataTable.setHeaderBackgroundColor(ctx.getResources().getColor(R.color.light_grey));
            dataTable.setHeaderGravity(Gravity.LEFT);
            dataTable.setHeader(header);
            // minimum_stock is the threshold that colours stock values. A value equal to the
            // minimum already counts as low.
            final float minStock = Float.parseFloat(product.getString("minimum_stock"));
            final float stockQuantityMinStock = Float.parseFloat(product.getString("stock"));

            List<DataTableRow> rows = new ArrayList<>();

            // The synthetic row is dated now and shows used_note negated. For example, used_note
            // "3" gives "-3.0". Its stock cell shows the raw stock string, in dark red when stock
            // <= minimum (stock 2 with minimum 5 is red) and in black otherwise.
            if(Float.parseFloat(product.getString("used_note")) != 0) {

                int color = stockQuantityMinStock <= minStock ?
                        ctx.getResources().getColor(R.color.dark_red) : Color.BLACK;

                DataTableRow.Builder rowBuilder = new DataTableRow.Builder();

                rows.add(rowBuilder
                        .value(new DataTableComplexRow(Tools.now()))
                        .value(new DataTableComplexRow(ctx.getString(R.string.note)))
                        .value(new DataTableComplexRow(ctx.getString(R.string.notes_waiting_list)))
                        .value(new DataTableComplexRow(String.valueOf(-Float.parseFloat(product.getString("used_note"))), Color.BLACK, 1, Gravity.RIGHT).setMediumFontSize())
                        .value(new DataTableComplexRow(product.getString("stock"), color, 1, Gravity.RIGHT))
                        .build());

            }


            // A bad history line is logged and skipped on its own, so the remaining lines still
            // appear. Its resulting-stock cell turns dark red when new_quantity_decimal <=
            // minStock.
            for (int i = 0; i < historyResult.length(); i++) {
                try {
                    JSONObject line = historyResult.getJSONObject(i);

                    int color = line.getDouble("new_quantity_decimal") <= minStock ?
                            ctx.getResources().getColor(R.color.dark_red) : Color.BLACK;

                    DataTableRow.Builder rowBuilder = new DataTableRow.Builder();

                    rows.add(rowBuilder
                            .value(new DataTableComplexRow(line.getString("date")))
                            .value(new DataTableComplexRow(Tools.getStringResourceByName(ctx, line.getString("type_text"))))
                            .value(new DataTableComplexRow(line.getString("comment")))
                            .value(new DataTableComplexRow(line.getString("quantity_decimal"), Color.BLACK, 1, Gravity.RIGHT).setMediumFontSize())
                            .value(new DataTableComplexRow(line.getString("new_quantity_decimal"), color, 1, Gravity.RIGHT))
                            .build());

                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
            }

            // The rows are set before inflate, which builds the table's views from the header and
            // rows given so far.
            dataTable.setRows(rows);
            dataTable.inflate(ctx);

        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        if(progressDialog != null)
            progressDialog.dismiss();

        show();
    }
}
