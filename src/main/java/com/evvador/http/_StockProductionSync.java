package com.evvador.http;

import android.content.Context;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.utility.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the current production stock sheet (per product: initial stock, inputs, outputs, current
 * stock), which replaces the one the back end holds.
 */
public class _StockProductionSync {

    public static synchronized boolean send(Context ctx) {
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        // With no current sheet there is nothing to send, which counts as success. Without a
        // database it is a failure.
        if (db == null || !db.stockModelHelper.hasCurrent())
            return db != null;
        try {
            JSONArray list = new JSONArray();
            // Columns used: 0 name, 1 stock, 2 initial, 3 input, 4 output, 6 product id, 7
            // minimum, 8 last update. Column 5 is not sent. A product id that is not a number
            // fails the whole send.
            for (String[] row : db.stockModelHelper.getCurrent(false, 0, false)) {
                list.put(new JSONObject().put("id_product", Long.parseLong(row[6])).put("name", row[0])
                        .put("stock", row[1]).put("initial", row[2]).put("input", row[3]).put("output", row[4])
                        .put("minimum", row[7]).put("last_update", row[8]));
            }
            JSONObject answer = new MyHttpConnection(ctx).apiFulleApps(ctx, "POST", "/stock_productions", new JSONObject().put("list", list));
            // The sheet is sent as one list, so it is accepted or refused as a whole.
            return answer != null && answer.optInt("code") > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
