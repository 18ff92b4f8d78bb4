/*
 * Describes one payer: a payer number, how many parts they cover, the amount they owe and whether
 * they have paid. A label built from a string resource and the number is cached in the toString
 * field, and it is rebuilt whenever the number changes. Exposed fields are serialized by Gson
 * under one-letter keys. Payers sort in ascending number order.
 */
package com.evvador.datas.payment;

import com.evvador.R;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Payer implements Serializable, Comparable<Payer> {

    @Expose
    @SerializedName("a")
    private int id;
    @Expose
    @SerializedName("b")
    private int parts;
    @Expose
    @SerializedName("c")
    private float totalToPay;
    @Expose
    @SerializedName("d")
    private boolean hasPayed = false;
    @Expose
    @SerializedName("g")
    private int nPayer = 0;
    @Expose
    @SerializedName("h")
    private String toString = "";

    public Payer(int numberPayer) {
        this(numberPayer, 0);
    }

    /**
     * Builds the label at once, so MyApplication.getInstance() must be ready when a Payer is
     * constructed. parts defaults to 0 through the one-argument constructor.
     */
    public Payer(int numberPayer, int parts) {
        this.nPayer = numberPayer;
        this.parts = parts;
        setString();
    }

    public void setnPayer(int nPayer) {
        this.nPayer = nPayer;
        setString();
    }

    public void setHasPayed(boolean hasPayed) {
        this.hasPayed = hasPayed;
    }

    public boolean hasPayed() {
        return this.hasPayed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNumberPayer() {
        return nPayer;
    }

    public float getTotalToPay() {
        // Rounded again to the app's decimals on each read.
        return Tools.round(this.totalToPay, MyApplication.getDecimals());
    }

    public void setTotalToPay(float total) {
        // Rounds first to the app's decimal count, then applies the currency-specific rounding, so
        // the stored value is already rounded.
        this.totalToPay = MyApplication.roundForSpecificCurrency(Tools.round(total, MyApplication.getDecimals()));
    }

    public int getNumberPayerInCharge() {
        return parts;
    }

    public void setNumberPayerInCharge(int parts) {
        this.parts = parts;
    }

    public void setString() {
        // Stored in a serialized field, so a deserialized Payer keeps the label it was saved with.
        toString = MyApplication.getInstance().getString(R.string.payer) +" "+ nPayer;
    }

    public String getName() {
        return toString;
    }

    @Override
    public String toString() {
        return toString;
    }

    @Override
    public int compareTo(Payer payer) {
        // Payer 2 against payer 5 gives -3, so payer 2 sorts first.
        return this.getNumberPayer() - payer.getNumberPayer();
    }
}
