/*
 * Represents one coin or bill as a currency and a float amount in major units. It converts to and
 * from three forms: a Parcel (ISO string, then float), JSON (integer cents plus currency) and
 * integer cents via valueInInt. In every form the currency travels as its ISO code and is resolved
 * with Currency.getCurrencyFromIso.
 */
package com.solvovex.utility.cash;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Denomination implements Parcelable {
    private final String TAG = "Denomination";
    protected Currency devise;
    protected float value;

    public static final Creator<Denomination> CREATOR = new Creator<Denomination>() {
        @Override
        public Denomination createFromParcel(Parcel in) {
            return new Denomination(in);
        }

        @Override
        public Denomination[] newArray(int size) {
            return new Denomination[size];
        }
    };

    public Denomination(Currency devise, float value) {
        this.devise = devise;
        this.value = value;
    }

    public Denomination (JSONObject jsonObject) {
        try {
            // "value" is read in cents, so 250 becomes 2.5f. If a key is missing, the exception is
            // only printed, and fields not yet assigned keep their defaults of 0 and null.
            this.value = jsonObject.getInt("value")/100f;
            String iso4217 = jsonObject.getString("devise");
            this.devise = Currency.getCurrencyFromIso(iso4217);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Denomination(Parcel in) {
        // The read order must match writeToParcel: the ISO string first, then the float.
        String iso4217 = in.readString();
        devise = Currency.getCurrencyFromIso(iso4217);
        value = in.readFloat();
    }

    /**
     * Both branches multiply by 100 and truncate toward zero, so 2.5f gives 250 cents.
     */
    public int valueInInt(){
        switch (devise){
            case EURO: return (int)(value * 100);
            default: return (int)(value * 100);
        }
    }

    public Currency getDevise() {
        return devise;
    }

    public float getValue() {
        return value;
    }

    public String getCurrencySymbol(){
        return devise.getSymbol();
    }

    @Override
    public String toString() {
        return " devise : " + devise.getISO4217() + " value : " + value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(devise.getISO4217());
        dest.writeFloat(value);
    }

    public JSONObject toJson(){
        JSONObject obj = new JSONObject();
        try {
            // Written in cents, to match the JSON constructor, which divides by 100.
            obj.put("value",(int)(this.value *100));
            obj.put("devise",this.devise);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
