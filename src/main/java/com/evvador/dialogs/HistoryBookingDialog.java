/*
 * Shows the level history of one booking as a read-only list. The constructor inflates the dialog
 * layout and asks Observable to run requestLevel, which issues a GET to /bookings/level/{id}. The
 * JSON response goes to a callback that turns each entry of its "list" array into a multi-line
 * string and fills the ListView with these strings. The positive button is hidden, so the negative
 * button, which dismisses, is the only action left.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.http.MyHttpConnection;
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
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryBookingDialog extends MyDialog {
    public static final String TAG = "HistoryBookingDialog";
    private long id;
    protected Context activity;
    private ListView listViewLevels;
    public HistoryBookingDialog(Context context, final long aId){
        super(context, View.inflate(context, R.layout.dialog_order,null));
        this.activity = context;
        this.id = aId;
        setTitle(R.string.history);

        listViewLevels = getView().findViewById(R.id.listViewLevels);

        // The response argument is what requestLevel returned. If building the list throws
        // anywhere, the outer catch logs it and the ListView gets no adapter at all.
        Observable.Companion.fromCallable(this::requestLevel, response -> {
            try {
                JSONArray list = response.getJSONArray("list");

                List<String> values = new ArrayList<>();
                JSONObject order_level;
                for (int i = 0; i < list.length(); i++) {
                    order_level = list.getJSONObject(i);

                    // The row shows "N/A" when the date text doesn't parse. A missing "date" key
                    // instead throws JSONException, which these inner catches don't cover, so the
                    // outer catch drops the whole list.
                    String date = "N/A";
                    SimpleDateFormat sdf = new SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault());

                    try {
                        Date temp = sdf.parse(order_level.getString("date"));
                        if (temp != null) {
                            // The parsed Date's millisecond value is rendered again with the full
                            // date-and-hour pattern, and its first letter is upper-cased.
                            date = StringUtils.capitalize(Tools.secondsToString(temp.getTime(), Tools.STRING_FULL_DATE_HOUR_PATTERN));
                        }
                    } catch (ParseException e) {
                        Debug.e(TAG, "ParseException", e);
                    } catch (NullPointerException e) {
                        Debug.e(TAG, "NullPointerException", e);
                    }

                    // Each row has the level name, then the date, then the comment on separate
                    // lines; name "Open" and comment "ok" give "Open\n<date>\nok".
                    String str = order_level.getJSONObject("order_level").getString("name") + "\n" + date + "\n" + order_level.getString("comment");

                    try {

                        // The reason is optional. Without a "reason" object the JSONException is
                        // logged and the row keeps its three lines.
                        JSONObject reason = order_level.getJSONObject("reason");
                        str += "\n" + reason.getString("description");
                    } catch (JSONException e) {
                        Debug.e(TAG, "JSONException " + e.getMessage());
                    }

                    values.add(str);
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_activated_1, values);
                listViewLevels.setAdapter(adapter);
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }

            // The callback has to return a value, and nothing here passes one on.
            return null;
        });

        setPositiveVisibility(View.GONE);
        setNegativeListener(v -> dismiss());
    }

    private JSONObject requestLevel() {
        Debug.d(TAG, "requestLevel() is called");

        JSONObject params = new JSONObject();
        MyHttpConnection conn = new MyHttpConnection(activity);
        // params stays empty, so the booking id travels only in the path: id 42 gives
        // "/bookings/level/42".
        return conn.apiFulleApps(activity, "GET", "/bookings/level/" + id, params);
    }

}
