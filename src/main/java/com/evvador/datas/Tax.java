package com.evvador.datas;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A tax rate of the country (VAT): its name and percentage, as /taxes lists it.
 */
public class Tax implements Serializable {

    private final long id;
    private final String name;
    private final float percent;

    public Tax(long id, String name, float percent) {
        this.id = id;
        this.name = name;
        this.percent = percent;
    }

    /**
     * Throws when id, name or percent is missing. The percent is read as a double and narrowed to
     * float.
     */
    public Tax(JSONObject json) throws JSONException {
        this(json.getLong("id"), json.getString("name"), (float) json.getDouble("percent"));
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        json.put("percent", percent);
        return json;
    }

    /**
     * A named rate from 0 to 100 %.
     */
    public boolean isValid() {
        // Both ends count, so 0 and 100 are valid. A blank or spaces-only name is not.
        return name != null && !name.trim().isEmpty() && percent >= 0 && percent <= 100;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getPercent() {
        return percent;
    }

    @Override
    public String toString() {
        return name;
    }
}
