/*
 * Holds one log entry (id, tag, name, date) and writes it out as a JSON object with those four
 * keys. If a put fails, the exception is logged and the object is returned with the keys added so
 * far.
 */
package com.evvador.datas;

import com.evvador.utility.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public class LogCat {
    private long id;
    private String name;
    private String tag;
    private String date;

    public LogCat(long id, String tag, String name, String date) {
        this.id = id;
        this.tag = tag;
        this.date = date;
        this.name = name;
    }

    public JSONObject writeJSON() {
        JSONObject out = new JSONObject();
        try {
            out.put("id", id);
            out.put("tag", tag);
            out.put("name", name);
            out.put("date", date);
        } catch (JSONException exJTID) {
            Debug.e("JSONException", exJTID.getMessage());
        }
        return out;
    }
}
