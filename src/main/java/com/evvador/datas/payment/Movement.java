/*
 * Holds one payment line: a payment mean, a unit amount, a quantity and optional tips, plus
 * operator, dates, currency and bookkeeping fields. Instances come from the field constructor, a
 * JSON object, a Parcel or another Movement. They leave through toJSON, toMovementJson,
 * writeInternalJSON, Gson on the exposed fields, or writeToParcel. Totals are worked out from
 * amount and quantity each time they are asked for, never stored. The Parcel constructor and
 * writeToParcel must keep one field order, and the JSON writers need paymentMean to be non-null.
 */
package com.evvador.datas.payment;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvador.datas.account.MerchantAccount;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Movement implements Cloneable, Serializable, Parcelable {

    public static final String TAG = "Movement";

    /**
     * The field and copy constructors store only these two values, turning any action other than
     * ACTION_MOVEMENT into ACTION_CASH.
     */
    public static final int ACTION_CASH = 1;
    public static final int ACTION_MOVEMENT = 2;

    /**
     * Exposed fields go through Gson under their one-letter keys; id, idOrder, type and client
     * start at -99 until their setters run.
     */
    @Expose
    @SerializedName("a")
    private long id = -99;

    @Expose
    @SerializedName("b")
    private long idOrder = -99;
    @Expose
    @SerializedName("c")
    private int type = -99;
    @Expose
    @SerializedName("h")
    private long client = -99;
    @Expose
    @SerializedName("u")
    private int nPayer = 0;
    @Expose
    @SerializedName("v")
    private float tips = 0f;
    /**
     * Final, so each constructor must assign it exactly once.
     */
    @Expose
    @SerializedName("e")
    private final int action;
    @Expose
    @SerializedName("d")
    private int quantity;
    @Expose
    @SerializedName("m")
    private final String date;
    @Expose
    @SerializedName("p")
    private String serviceDate;
    @Expose
    @SerializedName("q")
    private PaymentMean paymentMean;
    @Expose
    @SerializedName("s")
    private float amount;
    @Expose
    @SerializedName("n")
    private String comment;
    @Expose
    @SerializedName("i")
    private final long log;
    @Expose
    @SerializedName("j")
    private int idCurrency;
    @Expose
    @SerializedName("f")
    private int codeDevice;
    @Expose
    @SerializedName("g")
    private long bank;
    @Expose
    @SerializedName("k")
    private String nCurrency;
    @Expose
    @SerializedName("l")
    private String document;
    @Expose
    @SerializedName("r")
    private String codeOperation;
    @Expose
    @SerializedName("o")
    private String profitCenter;
    @Expose
    @SerializedName("w")
    private String uuid;

    /**
     * Action 0 or 3, for example, is stored as ACTION_CASH. Currency, device and bank start at
     * -99, the text fields start empty, and codeOperation starts as "Encaissement". A null uuid is
     * replaced with a random one, so each Movement built here carries a uuid.
     */
    public Movement(int action, int quantity, PaymentMean paymentMean, float amount, String date, String serviceDate, String comment, long log, String uuid) {
        this.action = (action != ACTION_MOVEMENT) ? ACTION_CASH : ACTION_MOVEMENT;
        this.quantity = quantity;
        this.date = date;
        this.serviceDate = serviceDate;
        this.paymentMean = paymentMean;
        this.amount = amount;
        this.comment = comment;
        this.log = log;
        this.idCurrency = -99;
        this.codeDevice = -99;
        this.bank = -99;
        this.nCurrency = "";
        this.document = "";
        this.codeOperation = "Encaissement";
        this.profitCenter = "";
        this.uuid = uuid;
        if(this.uuid == null) {
            this.uuid = UUID.randomUUID().toString();
        }
    }

    /**
     * Reads back in exactly the order writeToParcel writes. Moving a line on either side shifts
     * every later read onto the wrong field.
     */
    public Movement(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        quantity = in.readInt();
        action = in.readInt();
        codeDevice = in.readInt();
        bank = in.readLong();
        client = in.readLong();
        log = in.readLong();
        idCurrency = in.readInt();
        nCurrency = in.readString();
        document = in.readString();
        date = in.readString();
        comment = in.readString();
        profitCenter = in.readString();
        serviceDate = in.readString();
        // The PaymentMean class loader is needed to rebuild the nested parcelable.
        paymentMean = in.readParcelable(PaymentMean.class.getClassLoader());
        codeOperation = in.readString();
        amount = in.readFloat();
        tips = in.readFloat();
    }

    public static final Creator<Movement> CREATOR = new Creator<Movement>() {
        @Override
        public Movement createFromParcel(Parcel in) {
            return new Movement(in);
        }

        @Override
        public Movement[] newArray(int size) {
            return new Movement[size];
        }
    };

    /**
     * Copies the payment data and currency from model. paymentMean is shared, not cloned, so a
     * change to it shows in both objects. Fields not listed here keep their declaration defaults.
     */
    public Movement(Movement model) {
        this.action = (model.getAction() != ACTION_MOVEMENT) ? ACTION_CASH : ACTION_MOVEMENT;
        this.quantity = model.getQuantity();
        this.date = model.getDate();
        this.serviceDate = model.getServiceDate();
        this.paymentMean = model.getPaymentMean();
        this.amount = model.getAmount();
        this.comment = model.getComment();
        this.log = model.getLog();
        this.bank = model.getBank();
        this.idCurrency = model.getIdCurrency();
        this.nCurrency = model.getnCurrency();
    }

    /**
     * quantity, date, service_date, payment_mean, amount, comment and id_operator are required; a
     * missing key throws JSONException. amount and tip_amount are read as strings and parsed, so
     * "12.50" gives 12.5f, and a non-numeric string throws NumberFormatException. The action is
     * always ACTION_CASH.
     */
    public Movement(JSONObject paymentMeanJson) throws JSONException {
        this.action = ACTION_CASH;
        this.quantity = paymentMeanJson.getInt("quantity");
        this.date = paymentMeanJson.getString("date");
        this.serviceDate = paymentMeanJson.getString("service_date");
        this.paymentMean = new PaymentMean(paymentMeanJson.getJSONObject("payment_mean"));
        this.amount = Float.parseFloat(paymentMeanJson.getString("amount"));
        this.comment = paymentMeanJson.getString("comment");
        this.log = paymentMeanJson.getLong("id_operator");
        // Tips stay 0 when the key is absent.
        if(paymentMeanJson.has("tip_amount")) {
            this.tips = Float.parseFloat(paymentMeanJson.getString("tip_amount"));
        }
        if(paymentMeanJson.has("uuid"))
            this.uuid = paymentMeanJson.getString("uuid");
        // A uuid that is absent from the JSON is generated, as in the field constructor.
        if(this.uuid == null) {
            this.uuid = UUID.randomUUID().toString();
        }
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setnPayer(int nPayer) {
        this.nPayer = nPayer;
    }

    public int getnPayer() {
        return nPayer;
    }

    public void setIdOrder(long idOrder) {
        this.idOrder = idOrder;
    }

    public long getIdOrder() {
        return idOrder;
    }

    public void setPaymentMean(PaymentMean paymentMean) { this.paymentMean = paymentMean; }

    public String getProfitCenter() {
        return profitCenter;
    }

    public void setProfitCenter(String centerProfit) {
        this.profitCenter = centerProfit;
    }

    public int getCodeDevice() {
        return codeDevice;
    }

    public void setCodeDevice(int codeDevice) {
        this.codeDevice = codeDevice;
    }

    public String getCodeOperation() {
        return codeOperation;
    }

    public void setCodeOperation(String codeOperation) {
        this.codeOperation = codeOperation;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    private int getIdCurrency() {
        return idCurrency;
    }

    public void setIdCurrency(int currency) {
        this.idCurrency = currency;
    }

    public String getnCurrency() {
        return nCurrency;
    }

    public void setnCurrency(String nCurrency) {
        this.nCurrency = nCurrency;
    }

    public long getId() { return this.id; }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeText() {
        return "";
    }

    public long getLog() {
        return log;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setServiceDate(String serviceDate) {
        this.serviceDate = serviceDate;
    }

    public String getServiceDate() {
        return serviceDate;
    }

    public String getDate() {
        return date;
    }

    public int getAction() {
        return action;
    }

    public float getAmount() { return amount; }

    /**
     * Tips are added only when neither the tips nor the order sum is negative. Example: amount 10,
     * quantity 2 and tips 1.5 give 20 + 3 before Tools.round. With tips -1, or amount -10, only
     * the order sum comes back.
     */
    public float getSum() {
        if(this.tips < 0 || getSumForOrder() < 0) {
            return Tools.round((getSumForOrder()), 2);
        }
        return Tools.round((getSumForOrder()+getSumForTips()), 2);
    }

    /**
     * Unit amount times quantity, passed to Tools.round with 2.
     */
    public float getSumForOrder() {
        return Tools.round((amount*quantity), 2);
    }

    /**
     * Tips scale with quantity, like the amount, and any negative result is clamped to 0, so it
     * cannot lower getSum.
     */
    public float getSumForTips() {
        float tips = Tools.round((this.tips*quantity), 2);
        return tips > 0 ? tips : 0;
    }

    public void setAmount(float amount) { this.amount = amount; }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public PaymentMean getPaymentMean() {
        return paymentMean;
    }

    public long getBank() {
        return bank;
    }

    public void setBank(long bank) {
        this.bank = bank;
    }

    public long getClient() {
        return client;
    }

    public void setClient(long client) {
        this.client = client;
    }

    public float getTips() {
        return tips;
    }

    public void setTips(float tips) {
        this.tips = tips;
    }

    /**
     * Builds a display summary: payment mean name, quantity, and total_value. total_value is
     * getSum formatted by Tools.roundDecimals with the merchant currency symbol appended. It needs
     * paymentMean set and a MerchantAccount instance that has a currency.
     */
    public JSONObject writeInternalJSON(Context context) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("name", paymentMean.getName());
        obj.put("quantity", this.quantity);
        obj.put("total_value", Tools.roundDecimals(context, getSum())+ MerchantAccount.Companion.getInstance().currency.getSymbol());
        return obj;
    }

    /**
     * The payment mean is written in its short form, id and name only, along with order link,
     * operator, unit amount, tips and uuid.
     */
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("payment_mean", paymentMean.toJSON(false));
            obj.put("quantity", this.quantity);
            obj.put("date", this.date);
            obj.put("comment", this.comment);
            obj.put("id_order", this.idOrder);
            obj.put("id_operator", this.log);
            obj.put("amount", this.amount);
            obj.put("tip_amount", this.tips);
            obj.put("uuid", this.uuid);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException", e);
        }
        return obj;
    }


    /**
     * Unlike toJSON, this adds the full payment mean with cash_drawer and values, plus id, type,
     * service date, bank, client and currency fields.
     */
    public JSONObject toMovementJson() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("id", this.id);
            obj.put("payment_mean", this.paymentMean.toJSON(true));
            obj.put("quantity", this.quantity);
            obj.put("date", this.date);
            obj.put("service_date", this.serviceDate);
            obj.put("type", this.type);
            obj.put("amount", this.amount);
            obj.put("comment", this.comment);
            obj.put("id_bank", this.bank);
            obj.put("id_client", this.client);
            obj.put("id_operator", log);
            obj.put("id_currency", idCurrency);
            obj.put("n_currency", nCurrency);
            obj.put("tip_amount", this.tips);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException", e);
        }

        return obj;
    }

    @Override
    public String toString() {
        return quantity
                + " " + paymentMean.getName() ;
    }

    /**
     * Object.clone is shallow: final fields are copied, but paymentMean and the strings are shared
     * with the original.
     */
    @Override
    public Movement clone() throws CloneNotSupportedException {
        return (Movement) super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor read for read.
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeInt(quantity);
        dest.writeInt(action);
        dest.writeInt(codeDevice);
        dest.writeLong(bank);
        dest.writeLong(client);
        dest.writeLong(log);
        dest.writeInt(idCurrency);
        dest.writeString(nCurrency);
        dest.writeString(document);
        dest.writeString(date);
        dest.writeString(comment);
        dest.writeString(profitCenter);
        dest.writeString(serviceDate);
        dest.writeParcelable(paymentMean, flags);
        dest.writeString(codeOperation);
        dest.writeFloat(amount);
        dest.writeFloat(tips);
    }
}
