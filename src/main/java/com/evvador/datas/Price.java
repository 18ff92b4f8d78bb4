/*
 * Holds one price of a product for a sale method and a price period, together with its tax
 * grouping and for-sale flag. The JSON constructor and toJSON read and write the same key names.
 * On output, NO_PRICE and a negative tax-grouping id become absent values.
 */
package com.evvador.datas;

import org.json.JSONException;
import org.json.JSONObject;

public class Price implements Cloneable {
    protected long idPricePeriod;
    protected long saleMethod;
    protected TaxGrouping tvaCode;
    protected float price;
    protected boolean forSale;
    /**
     * Sentinel price; toJSON writes no price when the float equals it exactly.
     */
    public static int NO_PRICE = -999999;

    public boolean displayHeader = true;

    public Price(float price, long saleMethod, long idPricePeriod, TaxGrouping tvaCode, boolean forSale) {
        this.price = price;
        this.saleMethod = saleMethod;
        this.idPricePeriod = idPricePeriod;
        this.tvaCode = tvaCode;
        this.forSale = forSale;
    }

    /**
     * price arrives as a string and is parsed, so a non-numeric value throws
     * NumberFormatException; missing period and tax-grouping ids become 0, and for_sale counts as
     * true only when it equals 1.
     */
    public Price(JSONObject jsonP) throws JSONException {
        this(
            Float.valueOf(jsonP.getString("price")),
            jsonP.getLong("id_sale_method"),
            jsonP.isNull("id_price_period") ? 0 : jsonP.getLong("id_price_period"),
            new TaxGrouping(jsonP.isNull("id_tax_grouping") ? 0 : jsonP.getLong("id_tax_grouping")),
            jsonP.getInt("for_sale") == 1
        );
    }

    public boolean isForSale() {
        return forSale;
    }

    public void setForSale(boolean forSale) {
        this.forSale = forSale;
    }

    public JSONObject toJSON() {
        try {
            JSONObject jsonP = new JSONObject();
            jsonP.put("id_sale_method", saleMethod);
            jsonP.put("id_price_period", idPricePeriod);
            // In org.json, putting null removes the key, so a negative id or a NO_PRICE price
            // leaves that key out; tvaCode must be non-null here.
            jsonP.put("id_tax_grouping", tvaCode.getId() < 0 ? null : tvaCode.getId());
            jsonP.put("price", price == NO_PRICE ? null : price);
            jsonP.put("for_sale", forSale ? 1 : 0);
            return jsonP;
        } catch (JSONException err) {
            return null;
        }
    }

    public long getIdPricePeriod() {
        return idPricePeriod;
    }

    public void setIdPricePeriod(long idPricePeriod) {
        this.idPricePeriod = idPricePeriod;
    }

    public float getPrice(){
        return this.price;
    }

    public void setPrice(float price){
        this.price = price;
    }

    public void setTvaCode(TaxGrouping tvaCode) {
        this.tvaCode = tvaCode;
    }

    public long getSaleMethod(){
        return this.saleMethod;
    }

    public TaxGrouping getTvaCode(){
        return tvaCode;
    }

    /**
     * Shallow copy: the clone shares the same TaxGrouping instance.
     */
    @Override
    public Price clone() throws CloneNotSupportedException {
        return (Price) super.clone();
    }
}
