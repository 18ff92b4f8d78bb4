package com.evvador.datas.payment;

import android.content.Context;

import com.evvador.datas.clients.Client;
import com.evvador.manager.ServiceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Money a client pays in advance onto their credit account, with the payments that brought it.
 * The back end gives it an id (idCloud) and a uuid; a reversal takes it back and names the
 * advance it cancels.
 */
public class AdvancePayment {

    public static final String TAG = "AdvancePayment";

    private long id;
    private final long idClient;
    private final float oldCredit;
    private final String serviceDate;
    private final String date;
    private boolean cancelled;
    private final PaymentArrayList payments;
    /**
     * -99 marks an id or link not known yet: no back-end id, or no advance cancelled.
     */
    private long idCloud = -99;
    private String uuid = "";
    private long idCancelled = -99;

    public AdvancePayment(long id, long idClient, float oldCredit, String serviceDate, String date, boolean cancelled, PaymentArrayList payments) {
        this.id = id;
        this.idClient = idClient;
        this.oldCredit = oldCredit;
        this.serviceDate = serviceDate;
        this.date = date;
        this.cancelled = cancelled;
        this.payments = payments;
    }

    /**
     * An advance as the back end lists a client's advances.
     */
    public AdvancePayment(JSONObject json) throws JSONException {
        // The local id is unknown until the advance is stored, so it starts at -99 and the
        // back-end id goes into idCloud.
        this(-99, json.getLong("id_client"), (float) json.getDouble("old_credit"), json.getString("service_date"),
                json.getString("date"), json.optInt("cancelled", 0) == 1, new PaymentArrayList());
        this.idCloud = json.getLong("id");
        this.uuid = json.optString("uuid", "");
        // A null or missing id_cancelled both give -99. A missing payments array leaves the list
        // empty.
        this.idCancelled = json.isNull("id_cancelled") ? -99 : json.optLong("id_cancelled", -99);
        JSONArray array = json.optJSONArray("payments");
        if (array != null) {
            for (int i = 0; i < array.length(); i++)
                payments.add(new Movement(array.getJSONObject(i)));
        }
    }

    /**
     * Records an advance that the back end accepted: its payments in the cash flow, the advance
     * itself, then prints its receipt.
     */
    public static void create(Context context, AdvancePayment advancePayment, boolean reverse) {
        Debug.d(TAG, "create() is called / reverse = " + reverse);
        // Each payment is tied to the client, stored, and marked synced at once, since the back
        // end already holds it. The payments are stored before the advance itself.
        for (Movement movement : advancePayment.getPayments()) {
            movement.setClient(advancePayment.getIdClient());
            movement.setId(MyApplication.getInstance().getDatabase().paymentHelper.insert(context, -99L, movement, true));
            MyApplication.getInstance().getDatabase().paymentHelper.setSync(movement.getId());
        }
        MyApplication.getInstance().getDatabase().advancePaymentHelper.insert(context, advancePayment);
        // Without a print service the advance is still recorded; only the receipt is skipped.
        if (MyApplication.getInstance().getPrintService() != null)
            MyApplication.getInstance().getPrintService().advancePayment(advancePayment);
    }

    /**
     * The advance that takes this one back: the same payments with opposite amounts, in the
     * current service, from the client's present credit.
     */
    public AdvancePayment reverse(Client client) {
        // A reversal lands in the current service. With none open, it falls back to this advance's
        // service date.
        String currentServiceDate = ServiceManager.getInstance().getCurrent() != null ? ServiceManager.getInstance().getCurrent().getDate() : serviceDate;
        PaymentArrayList reversed = new PaymentArrayList();
        for (Movement movement : payments) {
            // Each copy gets the negated amount, the present time and the logged-in operator.
            reversed.add(new Movement(movement.getAction(), movement.getQuantity(), movement.getPaymentMean(), -movement.getAmount(),
                    Tools.now(), currentServiceDate, movement.getComment(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null));
        }
        // The starting credit is the client's credit now, not this advance's, so getNewCredit
        // gives the balance after the reversal. idCancelled stays -99 if this advance never got an
        // idCloud.
        AdvancePayment advancePayment = new AdvancePayment(-99, idClient, client.getCreditAmount(), currentServiceDate, Tools.now(), false, reversed);
        advancePayment.idCancelled = idCloud;
        return advancePayment;
    }

    public JSONObject toJSON(Context context, boolean reverseMode) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id_client", idClient);
        json.put("old_credit", oldCredit);
        json.put("service_date", serviceDate);
        json.put("date", date);
        // The amount is derived from the payments, not stored, so it matches the array sent below.
        json.put("amount", getAmount());
        json.put("reverse", reverseMode ? 1 : 0);
        json.put("id_cancelled", idCancelled);
        JSONArray array = new JSONArray();
        for (Movement movement : payments)
            array.put(movement.toJSON());
        json.put("payments", array);
        return json;
    }

    /**
     * Sums each movement's getSum; an empty list gives 0.
     */
    public float getAmount() {
        float amount = 0;
        for (Movement movement : payments)
            amount += movement.getSum();
        return amount;
    }

    /**
     * For example, an old credit of 20 and payments summing to 30 give 50.
     */
    public float getNewCredit() {
        return oldCredit + getAmount();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdClient() {
        return idClient;
    }

    public float getOldCredit() {
        return oldCredit;
    }

    public String getServiceDate() {
        return serviceDate;
    }

    public String getDate() {
        return date;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public PaymentArrayList getPayments() {
        return payments;
    }

    public long getIdCloud() {
        return idCloud;
    }

    public void setIdCloud(long idCloud) {
        this.idCloud = idCloud;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getIdCancelled() {
        return idCancelled;
    }
}
