package com.evvador.datas;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An accountant bank account that cash is paid into, as the back end lists it.
 */
public class Bank {

    private final long id;
    private final String name;

    public Bank(JSONObject json) throws JSONException {
        // A missing key, or a value that cannot be converted, throws JSONException out of the
        // constructor.
        this.id = json.getLong("id");
        this.name = json.getString("name");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // List adapters that call toString show the bank's name.
        return name;
    }
}
