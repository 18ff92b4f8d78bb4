/*
 * Immutable triple that links a barcode variation id to a category id and an option id, serialized
 * by Gson under the keys a, b and c.
 */
package com.evvador.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductBarcodeVariation implements Serializable {
    @SerializedName("a")
    @Expose
    private final long id;
    @SerializedName("b")
    @Expose
    private final long idCategory;
    @SerializedName("c")
    @Expose
    private final long idOption;
    /**
     * All three ids are fixed at construction, and no setters exist.
     */
    public ProductBarcodeVariation(long id, long idCategory, long idOption) {
        this.id = id;
        this.idCategory = idCategory;
        this.idOption = idOption;
    }

    public long getId() {
        return id;
    }

    public long getIdCategory() {
        return idCategory;
    }

    public long getIdOption() {
        return idOption;
    }
}
