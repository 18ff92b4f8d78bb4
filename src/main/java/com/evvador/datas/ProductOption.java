package com.evvador.datas;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One option of an option category as it is being edited: its name and its extra price.
 */
public class ProductOption {

    private final String name;
    private final float price;

    public ProductOption(String name, float price) {
        this.name = name;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    /**
     * The keys name and price are part of the payload, so renaming them changes what is sent.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("price", price);
        return json;
    }
}
