/*
 * Describes a payment method: id, name, favorite and archived flags, a list of values, a
 * conversion factor, an icon resource, a cash-drawer flag and a type. It is built from fields, a
 * JSON object or a Parcel, and written with toJSON in a short or full form; Movement embeds one
 * per payment line. Static helpers match a payment mean id against MovementConstant card and cash
 * ids.
 */
package com.evvador.datas.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvador.R;
import com.evvador.tools.Tools;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMean implements Serializable, Cloneable, Parcelable {

    @Expose
    @SerializedName("b")
    private long id;

    @Expose()
    @SerializedName("d")
    private String name;

    @Expose()
    @SerializedName("f")
    private boolean favorite;

    @Expose()
    @SerializedName("g")
    private boolean archived;

    @Expose()
    @SerializedName("i")
    private ArrayList<Float> values;

    @Expose()
    @SerializedName("e")
    private float conversion;

    @Expose()
    @SerializedName("c")
    private int ressource;


    @Expose
    @SerializedName("h")
    private boolean triggerCashDrawer = false;

    /**
     * Public and serialized under "a", so its state travels with Gson output.
     */
    @Expose()
    @SerializedName("a")
    public boolean selected = false;

    private PaymentMeanTypeConstant type;

    /**
     * ressource is set to the list icon here whatever the caller passes.
     */
    public PaymentMean(long id, String name, boolean favorite, boolean archived, boolean triggerCashDrawer, float conversion, ArrayList<Float> values, PaymentMeanTypeConstant type) {
        this.id = id;
        this.name = name;
        this.favorite = favorite;
        this.triggerCashDrawer = triggerCashDrawer;
        this.archived = archived;
        this.values = values;
        this.conversion = conversion;
        this.ressource = R.drawable.ic_list_payment_mean;
        this.type = type;
    }

    public PaymentMean(Parcel in) {
        getFromParcel(in);
    }

    public static final Creator<PaymentMean> CREATOR = new Creator<PaymentMean>() {
        @Override
        public PaymentMean createFromParcel(Parcel in) {
            return new PaymentMean(in);
        }

        @Override
        public PaymentMean[] newArray(int size) {
            return new PaymentMean[size];
        }
    };

    public PaymentMeanTypeConstant getType() {
        return type;
    }

    public void setType(PaymentMeanTypeConstant type) {
        this.type = type;
    }

    /**
     * archive and cash_drawer count as true only when equal to 1. The values array is joined with
     * ";" and split back by Tools.explodeFloat, so [5, 10] becomes "5;10". Favorite is false and
     * type is TYPE_CUSTOM; a missing key throws JSONException.
     */
    public PaymentMean(JSONObject jsonObject) throws JSONException {
        this(jsonObject.getLong("id"),
            jsonObject.getString("name"),
            false,
            jsonObject.getInt("archive") == 1,
            jsonObject.getInt("cash_drawer") == 1,
            Float.parseFloat(jsonObject.getString("conversion")),
            Tools.explodeFloat(jsonObject.getJSONArray("values").join(";")),
            PaymentMeanTypeConstant.TYPE_CUSTOM);
    }

    /**
     * With internal false only id and name are written. With internal true, cash_drawer is added
     * as 1 or 0 along with a values array, which is empty when values is null.
     */
    public JSONObject toJSON(boolean internal) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", this.id);
            obj.put("name", this.name);
            if(internal) {
                obj.put("cash_drawer", this.triggerCashDrawer ? 1 : 0);
                JSONArray values = new JSONArray();
                if(this.values != null) {
                    for (Float value : this.values) {
                        values.put(value);
                    }
                }
                obj.put("values", values);
            }

            return obj;
        } catch (JSONException e) {
            // Callers get null rather than an exception and must handle it.
            return null;
        }

    }

    public float getConversion() {
        return conversion;
    }

    /**
     * Values of 0 or below are ignored, so the previous conversion stays.
     */
    public void setConversion(float conversion) {
        if(conversion > 0)
            this.conversion = conversion;
    }

    public boolean canTriggerCashDrawer() {
        return triggerCashDrawer;
    }

    public void setTriggerCashDrawer(boolean triggerCashDrawer) {
        this.triggerCashDrawer = triggerCashDrawer;
    }

    public ArrayList<Float> getValues() {
        return values;
    }

    public void setValues(ArrayList<Float> values) {
        this.values = values;
    }

    public PaymentMean(long id, String name) {
        this(id, name, false);
    }

    /**
     * Defaults: not archived, no cash drawer, conversion 1, an empty values list and
     * TYPE_UNDEFINED.
     */
    public PaymentMean(long id, String name, boolean favorite) {
        this(id, name, favorite, false, false, 1, new ArrayList<>(), PaymentMeanTypeConstant.TYPE_UNDEFINED);
    }

    public boolean isArchived() { return archived; }

    public int getArchived() { return this.archived ? 1 : 0; }

    public int getRessource() {
        return ressource;
    }

    public void setRessource(int ressource) {
        this.ressource = ressource;
    }

    public int getFavorite() {
        return favorite ? 1 : 0;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Compares by name only. As an overload taking PaymentMean, it is chosen only when the
     * argument's static type is PaymentMean, not by code calling equals(Object).
     */
    public boolean equals(PaymentMean paymentMean)
    {
        return (this.name.equals(paymentMean.getName()));
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * A null name throws NullPointerException here rather than returning false.
     */
    public boolean isValid() {
        return !this.name.isEmpty();
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    @Override
    public PaymentMean clone() {
        try {
            return (PaymentMean) super.clone();
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only id, name and conversion are written; getFromParcel reads them in this same order.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeFloat(conversion);
    }

    public void getFromParcel(Parcel in) {
        setId(in.readLong());
        setName(in.readString());
        // Goes through setConversion, so a parcelled value of 0 or below leaves conversion at its
        // Java default of 0.
        setConversion(in.readFloat());
    }

    public static boolean isCardPayment(long idPaymentMean) {
        // True for the four card-type ids in MovementConstant and false for every other id.
        if(idPaymentMean == MovementConstant.CONSTANT_CREDIT_CARD
            || idPaymentMean == MovementConstant.CONSTANT_AMERICAN_EXPRESS
            || idPaymentMean == MovementConstant.CONSTANT_DINERS_CLUB
            || idPaymentMean == MovementConstant.CONSTANT_SUMUP)
            return true;
        else
            return false;
    }

    public static boolean isMoneyPayment(long idPaymentMean) {
        // True only for the cash id.
        if(idPaymentMean == MovementConstant.CONSTANT_CASH)
            return true;
        else
            return false;
    }
}
