/*
 * Lists the scan history of an order. Each element of its "scans" array becomes one list row, with
 * the date, the point of sale name and an optional comment joined by newlines. Only a close button
 * is offered.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvador.R;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderScanDialog extends MyDialog {

    public static final String TAG = "OrderScanDialog";

    protected Activity activity;

    private ListView listViewLevels;

    private JSONObject order;

    public OrderScanDialog(Activity activity, JSONObject order) {
        super(
                activity,
                View.inflate(activity, R.layout.dialog_order, null)
        );

        this.activity = activity;

        this.order = order;

        // listview scan
        listViewLevels = (ListView) getView().findViewById(R.id.listViewLevels);

        try {

            ArrayList<String> lines = new ArrayList<>();

            // A missing "scans" array, or an entry without "date" or "point_of_sale.name", throws.
            // The error is logged and the dialog still opens with the rows already set.
            JSONArray scans = order.getJSONArray("scans");

            for(int i = 0 ; i < scans.length(); i++) {
                JSONObject scan = scans.getJSONObject(i);

                ArrayList<String> lineElements = new ArrayList<>();

                lineElements.add(scan.getString("date"));

                lineElements.add(scan.getJSONObject("point_of_sale").getString("name"));

                // Only the comment is optional; without it the row has two lines.
                if(scan.has("comment")) {
                    lineElements.add(scan.getString("comment"));
                }

                lines.add(Tools.implode("\n", lineElements));

                // generate
                listViewLevels.setAdapter(new ArrayAdapter<>(
                        activity,
                        android.R.layout.simple_list_item_activated_1,
                        lines
                ));

            }


        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        // cancel
        setPositiveVisibility(View.GONE);
        setNegativeListener(view -> this.dismiss());

    }

}
