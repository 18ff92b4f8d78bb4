package com.evvador.datas.payment;

import com.evvador.datas.clients.Client;
import com.evvador.utility.Debug;
import com.evvador.utility.PaymentArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A settlement of a client's account (/account_balance): the amount due, the ids of the account
 * lines it settles and the payments taken for it.
 */
public class CreditTransaction {

    public static final String TAG = "CreditTransaction";

    private final Client client;
    private final float amount;
    private final String[] lines;
    private final PaymentArrayList payments;

    /**
     * The array and the list are kept as passed, so the caller and this object share them.
     */
    public CreditTransaction(Client client, float amount, String[] lines, PaymentArrayList payments) {
        this.client = client;
        this.amount = amount;
        this.lines = lines;
        this.payments = payments;
    }

    /**
     * The amount is sent as given, not summed from the payments, and the line ids go out as
     * strings under "ids". A JSONException is logged and the object returned as far as it was
     * filled.
     */
    public JSONObject writeJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id_client", client.getId());
            json.put("amount", amount);
            JSONArray ids = new JSONArray();
            for (String line : lines)
                ids.put(line);
            json.put("ids", ids);
            JSONArray array = new JSONArray();
            for (Movement movement : payments)
                array.put(movement.toJSON());
            json.put("payments", array);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        return json;
    }

    public Client getClient() {
        return client;
    }

    public float getAmount() {
        return amount;
    }

    public String[] getLines() {
        return lines;
    }

    public PaymentArrayList getPayments() {
        return payments;
    }
}
