/*
 * Links a sale method to two flags, activated and compulsory. When parsed from JSON, only the
 * nested sale method's id is kept, as a placeholder SaleMethod with a null name and defaults, and
 * activated is forced to true.
 */
package com.evvador.datas;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleMethodInfoNote implements Serializable {

    @Expose
    protected SaleMethod saleMethod;
    @Expose
    protected boolean compulsory;
    @Expose
    protected boolean activated;

    public SaleMethodInfoNote(boolean activated, SaleMethod saleMethod, boolean compulsory){
        this.saleMethod = saleMethod;
        this.compulsory = compulsory;
        this.activated = activated;

    }

    public SaleMethodInfoNote(JSONObject saleMethodInfoNote) throws JSONException{
        // Only sale_method.id and compulsory are read; compulsory is true only when it equals 1.
        // Callers needing the full sale method must replace it through setSaleMethod.
        this(true, new SaleMethod(saleMethodInfoNote.getJSONObject("sale_method").getLong("id"), null), saleMethodInfoNote.getInt("compulsory") == 1);
    }


    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public SaleMethod getSaleMethod() {
        return saleMethod;
    }

    public void setSaleMethod(SaleMethod saleMethod) {
        this.saleMethod = saleMethod;
    }

    public boolean isCompulsory() {
        return compulsory;
    }

    public void setCompulsory(boolean compulsory) {
        this.compulsory = compulsory;
    }
}
