/*
 * Collects a quantity, a unit price, a number of parts and a comment for a stock operation on an
 * orderable. Which extra sections become visible depends on the stock option and on type: type 1
 * shows the unit price, and the parts too when STOCK_PARTS_GESTION is enabled, while type 2 shows
 * the comment. With a client, the dialog first fetches the last stock entry for that product and
 * client, prefills the fields from it, and shows itself only when that task succeeds. Without a
 * client it shows at once. The values go to the abstract onOkClicked, whose result decides whether
 * the dialog closes.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evvador.R;
import com.evvador.asynctask.stocks.GetLastStockTask;
import com.evvador.datas.Orderable;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.utility.Debug;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class PromptStockDialog extends MyDialog {

    public static final String TAG = "PromptStockDialog";

    private final EditText editTextQty;
    private final EditText editTextPU;
    private final EditText editTextParts;
    private final EditText editTextComment;

    public PromptStockDialog(final Context context, final int type, final Orderable orderable, final Client client) {

        super(context, View.inflate(context, R.layout.prompt_stock_dialog, null));

        this.setTitle(orderable.getShortName());

        LinearLayout linearLayoutPU = (LinearLayout) getView().findViewById(R.id.linearLayoutPU);
        LinearLayout linearLayoutComment = (LinearLayout) getView().findViewById(R.id.linearLayoutComment);
        LinearLayout linearLayoutParts = (LinearLayout) getView().findViewById(R.id.linearLayoutParts);

        editTextQty = (EditText) getView().findViewById(R.id.editText1);
        editTextPU = (EditText) getView().findViewById(R.id.editText2);
        editTextParts = (EditText) getView().findViewById(R.id.editText3);
        // Parts starts at "1", and 1 is also the value used when the field cannot be parsed.
        editTextParts.setText("1");
        editTextComment = (EditText) getView().findViewById(R.id.editText4);

        this.setPositiveListener((View v) -> {

            // The quantity is mandatory: an empty or unparseable quantity returns without calling
            // onOkClicked, so the dialog stays open. The price, by contrast, falls back to 0.
            float qty = 0, price = 0;
            try {
                qty = Float.parseFloat(editTextQty.getText().toString());
            }  catch (NumberFormatException e) {
                Debug.e(TAG, "NumberFormatException " + e.getMessage());
                return;
            }

            try {
                price = Float.parseFloat(editTextPU.getText().toString());
            } catch (Exception e) {
                Debug.e(TAG, "Exception is called" + e.getMessage());
            }

            int parts = 1;
            try {
                // Parts must be an integer, so "2.5" fails Integer.parseInt and the value stays at
                // 1.
                parts = Integer.parseInt(editTextParts.getText().toString());
            } catch (Exception e) {
                Debug.e(TAG, "Exception is called" + e.getMessage());
            }

            String comment = editTextComment.getText().toString();

            Debug.d(TAG, "qty = " + qty);
            Debug.d(TAG, "price = " + price);
            Debug.d(TAG, "parts = " + parts);
            Debug.d(TAG, "comment = " + comment);

            if (onOkClicked(qty, price, parts, comment))
                dismiss();
        });

        this.setNegativeListener((View v) -> dismiss());

        // These branches are the only code that makes the sections visible. Any other type, or an
        // account without the stock option, leaves them as the layout defines them.
        if(MerchantAccount.Companion.getInstance().hasStockOption()) {
            if(type == 1) {
                linearLayoutPU.setVisibility(View.VISIBLE);
                if(MerchantAccount.Companion.getInstance().hasOption("STOCK_PARTS_GESTION"))
                    linearLayoutParts.setVisibility(View.VISIBLE);
            } else if(type == 2) {
                linearLayoutComment.setVisibility(View.VISIBLE);
            }
        }

        if(client != null) {

            new GetLastStockTask(context, orderable.getId(), client.getId()) {
                @Override
                public void onSuccess(JSONArray formalStocks) {
                    // Only the first entry is used. Parts is set before quantity and unit price,
                    // so a JSON error partway through leaves the fields partly filled. show is
                    // still called whether or not anything was filled.
                    if(formalStocks.length() > 0) {

                        try {
                            editTextParts.setText(formalStocks.getJSONObject(0).getString("parts"));
                            editTextQty.setText(formalStocks.getJSONObject(0).getString("quantity_decimal"));
                            editTextPU.setText(formalStocks.getJSONObject(0).getString("unit_ht"));

                        } catch (JSONException e) {
                            Debug.e("GetSuppliersTask", "JSONException " + e.getMessage());
                        }

                    }
                    show();
                }

                // This callback does not call show, so when the lookup fails the dialog does not
                // appear from here.
                @Override
                public void onError() {

                }
            }.execute();

        } else {
                show();
        }

    }

    public abstract boolean onOkClicked(float qty, float pu, int parts, String comment);
}
