package com.evvador.http;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sends the room plans (rooms and their tables) edited here.
 */
public class _RoomPlanSync {

    private final Context ctx;

    public _RoomPlanSync(Context ctx) {
        this.ctx = ctx;
    }

    /** Sends every room; false when one fails. */
    public boolean execute() {
        return false;
    }

    /** Creates a room on the back end; its id there, or 0 on failure. */
    public long create(JSONObject room) {
        return 0;
    }
}
