/*
 * Holds one barcode reference of a product and the option variations tied to it, serialized by
 * Gson under one-letter keys. The short constructors use id 0 and an empty variation list. The
 * reference also serves as the display text.
 */
package com.evvador.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductBarcode implements Serializable {
    @Expose @SerializedName("a")
    private final long id;
    @Expose @SerializedName("b")
    private final long idProduct;
    @Expose @SerializedName("c")
    private final String reference;
    @Expose @SerializedName("d")
    private final ArrayList<ProductBarcodeVariation> variations;
    public ProductBarcode(String reference) {
        this(0, 0, reference, new ArrayList<>());
    }

    public ProductBarcode(String reference, long idProduct) {
        this(0, idProduct, reference, new ArrayList<>());
    }
    public ProductBarcode(long id, long idProduct, String reference, ArrayList<ProductBarcodeVariation> variations) {
        this.id = id;
        this.idProduct = idProduct;
        this.reference = reference;
        this.variations = variations;
    }

    public long getId() {
        return id;
    }

    public long getIdProduct() {
        return idProduct;
    }

    public String getReference() {
        return reference;
    }

    /**
     * The field is final, but the list itself is mutable and returned as is, so callers can add
     * variations in place.
     */
    public ArrayList<ProductBarcodeVariation> getVariations() {
        return variations;
    }

    @Override
    public String toString() {
        return reference;
    }
}
