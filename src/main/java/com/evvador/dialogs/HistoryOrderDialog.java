/*
 * Shows the level history of one order as a read-only list. A GetOrderLevelsTask is built with the
 * order id and started at once. It delivers a JSONArray to onPostRequest, which turns each entry
 * into a three-line string of level name, formatted date and comment and sets the strings on the
 * ListView. The positive button is hidden, so the only action left is the negative button, which
 * dismisses.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvador.R;
import com.evvador.asynctask.GetOrderLevelsTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryOrderDialog extends MyDialog {
    public static final String TAG = "HistoryOrderDialog";
    protected Context activity;
    private ListView listViewLevels;
    public HistoryOrderDialog(Context context, final long id){
        super(context, View.inflate(context, R.layout.dialog_order,null));
        this.activity = context;
        setTitle(R.string.history);

        listViewLevels = getView().findViewById (R.id.listViewLevels);

        (new GetOrderLevelsTask(activity, id){
            @Override
            public void onPostRequest(JSONArray list) {
                try {
                    List<String> values = new ArrayList<>();
                    JSONObject order_level;
                    for (int i = 0; i < list.length(); i++) {
                        order_level = list.getJSONObject(i);

                        String date = "N/A";
                        SimpleDateFormat sdf = new SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault());

                        try {
                            // optString yields "" for a missing date. That text fails to parse, so
                            // the row shows "N/A" and the rest of the list is still built.
                            Date temp = sdf.parse(order_level.optString("date"));
                            if (temp != null) {
                                // The parsed millisecond value is rendered with the full
                                // date-and-hour pattern, and its first letter is upper-cased.
                                date = StringUtils.capitalize(Tools.secondsToString(temp.getTime(), Tools.STRING_FULL_DATE_HOUR_PATTERN));
                            }
                        } catch (ParseException e) {
                            Debug.e("GetOrderLevelsTask", "ParseException", e);
                        } catch (NullPointerException e) {
                            Debug.e("GetOrderLevelsTask", "NullPointerException", e);
                        }

                        // A missing "order_level" object, "name" or "comment" throws JSONException
                        // into the outer catch. No adapter is set then, and the list stays empty.
                        String str = order_level.getJSONObject("order_level").getString("name") + "\n" + date + "\n" + order_level.getString("comment");

                        values.add(str);
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_activated_1, values);
                    listViewLevels.setAdapter(adapter);
                } catch (Exception e) {
                    // Log lines in this callback use the "GetOrderLevelsTask" tag rather than TAG.
                    Debug.e("GetOrderLevelsTask", "Exception "+e.getMessage());
                }
            }
        }).execute();

        setPositiveVisibility(View.GONE);
        setNegativeListener(v -> dismiss());
    }
}
