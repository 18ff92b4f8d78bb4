/*
 * Carries the criteria of a ticket query as public fields that Gson writes under one-letter keys.
 * @Expose marks every field for a Gson instance that only serializes exposed fields. The
 * constructor just copies each argument, so the object is filled once and then serialized as is.
 */
package com.evvador.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetTicketsFilter {

    @Expose
    @SerializedName("a")
    public String date;
    @Expose
    @SerializedName("b")
    public String serviceDate;
    @Expose
    @SerializedName("c")
    public int hour;
    @Expose
    @SerializedName("d")
    public String activatedTypes;
    @Expose
    @SerializedName("e")
    public int sortBy;
    @Expose
    @SerializedName("f")
    public boolean getAll;
    @Expose
    @SerializedName("g")
    public long saleMethod;
    @Expose
    @SerializedName("h")
    public long paymentMean;
    /**
     * Keys are set per field, so declaration order has no bearing on the JSON; this field uses "l"
     * even though it sits before the "i" field.
     */
    @Expose
    @SerializedName("l")
    public long operator;
    @Expose
    @SerializedName("i")
    public CustomSearch customSearch;
    /**
     * The array is stored by reference, so later writes by the caller to the same array change
     * what gets serialized.
     */
    @Expose
    @SerializedName("j")
    public int[] arrayLimit;
    @Expose
    @SerializedName("k")
    public int serviceNumber;

    public GetTicketsFilter(String date, String serviceDate, int hour, String activatedTypes,
                            int sortBy, boolean getAll, long saleMethod, long paymentMean, long operator,
                            CustomSearch customSearch, int[] arrayLimit, int serviceNumber) {
        this.date = date;
        this.serviceDate = serviceDate;
        this.hour = hour;
        this.activatedTypes = activatedTypes;
        this.sortBy = sortBy;
        this.getAll = getAll;
        this.saleMethod = saleMethod;
        this.paymentMean = paymentMean;
        this.operator = operator;
        this.customSearch = customSearch;
        this.arrayLimit = arrayLimit;
        this.serviceNumber = serviceNumber;
    }
}
