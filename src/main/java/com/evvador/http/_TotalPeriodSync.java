package com.evvador.http;

import android.content.Context;
import android.os.Handler;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.TotalPeriod;
import com.evvador.utility.MyApplication;

import org.json.JSONObject;

/**
 * Sends the period totals (days, months, years) not yet synchronized, as the requests that
 * TotalPeriod builds for the back end's form API.
 */
public class _TotalPeriodSync {

    /**
     * Stops at the first total that gets no answer or a non-positive code. Totals sent before it
     * stay marked as synced; the rest are retried on the next call.
     */
    public static synchronized boolean send(Context ctx, MyHttpConnection connection, Handler handler) {
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        if (db == null)
            return false;
        if (connection == null)
            connection = new MyHttpConnection(ctx);
        for (TotalPeriod totalPeriod : db.totalPeriodHelper.get(false, null, null)) {
            JSONObject answer = connection.launchURLRequest("/api.php", totalPeriod.getParameters(ctx));
            if (answer == null || answer.optInt("code") <= 0)
                return false;
            // A total is marked only after a positive code, so a refused send leaves it pending.
            db.totalPeriodHelper.setSync(totalPeriod.getId());
        }
        return true;
    }
}
