/*
 * Models one priced line of a formula: a Product with a unit price, a quantity, category and VAT
 * group ids, plus nested FormulaProduct entries kept as options. The price getters derive totals
 * from price times quantity passed through Tools.round with 2. getTotalWithDetail adds each
 * option's own total on top of the line total.
 */
package com.evvador.datas;

import com.evvador.tools.Tools;

import java.io.Serializable;
import java.util.ArrayList;

public class FormulaProduct implements Cloneable, Serializable {

    public static final String TAG = "FormulaProduct";
    protected long id;
    protected Product product;
    protected float price;
    protected int quantity;
    private long vatGroup;
    protected long category;
    public ArrayList<DetailTVACursor> tvas;
    /**
     * Starts as an empty list in the constructor. setOptions replaces it wholesale, even with
     * null, and getTotalWithDetail would then throw when it iterates.
     */
    private ArrayList<FormulaProduct> options;

    public FormulaProduct(long idd, Product prod, float montant, int qte, long category, long vatGroup) {
        this.id = idd;
        this.product = prod;
        this.price = montant;
        this.quantity = qte;
        this.vatGroup = vatGroup;
        this.category =category;
        options = new ArrayList<>();
    }

    public void setVatGroup(long vatGroup) {
        this.vatGroup = vatGroup;
    }

    public long getVatGroup() {
        return vatGroup;
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the same product, options list and
     * tvas list, and adding an option to one shows in the other.
     */
    @Override
    public FormulaProduct clone() throws CloneNotSupportedException {
        return (FormulaProduct) super.clone();
    }

    public long getId() {
        return id;
    }

    public ArrayList<FormulaProduct> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<FormulaProduct> options) {
        this.options = options;
    }

    public long getCategory() {
        return category;
    }

    public void setCategory(long id) {
        this.category = id;
    }

    public int getQuantity() {
        return quantity;
    }

    public Product getProduct() {
        return product;
    }

    /**
     * Prix unitaire
     *
     * @return prix
     */
    public float getUnitTTCInPoints() {
        return Tools.round(price, 2);
    }

    /**
     * Prix Total
     *
     * @return prix
     */
    public float getTotalTTCInPoints() {
        // Quantity multiplies the raw price before rounding, e.g. price 2.5 and quantity 3 give
        // 7.5.
        return Tools.round(price * quantity, 2);
    }

    /**
     * Prix Total
     *
     * @return prix
     */
    public float getTotalTTCInEuros(float barPointValue) {
        // Takes the already rounded points total, multiplies it by the given per-point value and
        // rounds again; a total of 7.5 with a value of 2 gives 15.
        return Tools.round(getTotalTTCInPoints()  * barPointValue, 2);
    }

    /**
     * Prix Total + options
     *
     * @return prix
     */
    public float getTotalWithDetail() {
        // Starts from the same rounded price times quantity as getTotalTTCInPoints. Each option
        // adds only its own price times quantity, so options nested inside an option are not
        // counted.
        float total = Tools.round(price * quantity, 2);
        for(FormulaProduct option : getOptions()) {
            total += option.getTotalTTCInPoints();
        }
        return total;
    }

    /**
     * Unlike getUnitTTCInPoints, returns the stored price without rounding.
     */
    public float getPoints() {
        return this.price;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    /**
     * Delegates to the product's short name, so a null product makes this throw.
     */
    @Override
    public String toString() {
        return product.getShortName();
    }

}
