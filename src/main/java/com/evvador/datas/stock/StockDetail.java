/*
 * Holds a stock quantity for one product and rubric pair. The constructor normalises the quantity,
 * but the setters store values as given.
 */
package com.evvador.datas.stock;

import com.evvador.tools.Tools;

public class StockDetail {

    private long idProduct;
    private long idRubric;
    private float quantity;

    public StockDetail(long idProduct, long idRubric, float quantity) {
        this.idProduct = idProduct;
        this.idRubric = idRubric;
        // The quantity is rounded to three decimal places on construction; for example, 1.2344 is
        // stored as 1.234.
        this.quantity = Tools.round(quantity, 3);
    }

    public long getIdProduct() {
        return idProduct;
    }

    public void setIdProduct(long idProduct) {
        this.idProduct = idProduct;
    }

    public long getIdRubric() {
        return idRubric;
    }

    public void setIdRubric(long idRubric) {
        this.idRubric = idRubric;
    }

    public float getQuantity() {
        return quantity;
    }

    /**
     * Unlike the constructor, this setter does not round, so the value may carry more than three
     * decimals.
     */
    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }
}
