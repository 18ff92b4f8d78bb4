package com.evvador.http;

import android.content.Context;

import com.evvador.utility.MyApplication;
import com.nf_525.tracing.Event;
import com.nf_525.tracing.TracingDatabaseManager;
import com.nf_525.tracing._MainTracingManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sends the NF525 tracing journal lines not yet synchronized.
 */
public class _TracingSync {

    public static synchronized boolean send(Context ctx) {
        _MainTracingManager tracing = MyApplication.getInstance().getTracing();
        if (tracing == null)
            return false;
        try {
            ArrayList<Event> events = new ArrayList<>();
            JSONArray list = new JSONArray();
            // Every unsynced event is gathered first so the whole batch goes in one POST and is
            // marked only if that POST succeeds.
            for (Event event : tracing.get(null, null)) {
                if (!event.isSync()) {
                    events.add(event);
                    list.put(event.writeJSON());
                }
            }
            // With nothing pending the call succeeds without a request.
            if (events.isEmpty())
                return true;
            JSONObject answer = new MyHttpConnection(ctx).apiFulleApps(ctx, "POST", "/tracing", new JSONObject().put("list", list));
            if (answer == null || answer.optInt("code") <= 0)
                return false;
            TracingDatabaseManager database = tracing.getDatabase();
            database.connect();
            for (Event event : events)
                database.setSync(event.getAuditId());
            database.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
