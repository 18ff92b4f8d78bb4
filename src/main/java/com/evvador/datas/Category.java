/*
 * Describes a category within a product set: a name, a maximum quantity, compulsory and automatic
 * flags, a kitchen level, and lists of FormulaProduct and ProductOption. clone gives an
 * independent products list but shares the options list with the original. toJSON writes the
 * category fields and its options for sending, but not its products.
 */
package com.evvador.datas;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Cloneable, Serializable {

    protected long id;
    protected String name;
    protected int quantity;
    protected boolean compulsory;
    protected long id_kitchen_level;
    protected ArrayList<FormulaProduct> products;
    protected ArrayList<ProductOption> options;

    public void setCompulsory(boolean compulsory) {
        this.compulsory = compulsory;
    }

    /**
     * Both lists start empty, never null, unless a setter later replaces them.
     */
    public Category(long id, String name, int quantity, boolean compulsory, boolean automatic, long id_kitchen_level) {
        this.id = id;
        this.name = name;
        this.quantity = quantity;
        this.automatic = automatic;
        this.compulsory = compulsory;
        this.id_kitchen_level = id_kitchen_level;
        products = new ArrayList<>();
        options = new ArrayList<>();
    }

    public long getId_kitchen_level() {
        return id_kitchen_level;
    }

    public void setId_kitchen_level(long id_kitchen_level) {
        this.id_kitchen_level = id_kitchen_level;
    }

    public ArrayList<ProductOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<ProductOption> options) {
        this.options = options;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setProducts(ArrayList<FormulaProduct> products) {
        this.products = products;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isCompulsory() {
        return compulsory;
    }

    /**
     * This field is set in the constructor even though it is declared down here.
     */
    protected boolean automatic;

    public void setAutomatic(boolean automatic) {
        this.automatic = automatic;
    }

    public boolean isAutomatic() {
        return automatic;
    }

    public ArrayList<FormulaProduct> getProducts() {
        return products;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public Category clone() throws CloneNotSupportedException {
        // super.clone copies the fields shallowly; the products list is then replaced with clones
        // of each FormulaProduct, so editing them does not touch the original, while options
        // remains the same shared list.
        Category clone = (Category) super.clone();
        ArrayList<FormulaProduct> list = new ArrayList<>();
        for (FormulaProduct fp : products) {
            list.add(fp.clone());
        }
        clone.setProducts(list);
        return clone;
    }

    public JSONObject toJSON() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            // Booleans are sent as 1 or 0, quantity goes under max_quantity, callback is always 1,
            // and the options go under "details".
            jsonObject.put("compulsory", (compulsory) ? 1 : 0);
            jsonObject.put("automatic", (automatic) ? 1 : 0);
            jsonObject.put("id_kitchen_level", id_kitchen_level);
            jsonObject.put("max_quantity", quantity);
            jsonObject.put("callback", 1);

            JSONArray options = new JSONArray();
            for(ProductOption po : this.options) {
                options.put(po.toJSON());
            }

            jsonObject.put("details", options);

            return jsonObject;
        } catch (JSONException e) {
            // Any JSON error gives null instead of a partial object, so callers must check for
            // null.
            return null;
        }
    }
}
