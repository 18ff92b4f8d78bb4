/*
 * Holds one fidelity offer tied to a client offer id: its name, ongoing and input values, and
 * progress. setListTicket does not take a list. It sends a GET for the offer's history and, when
 * the response arrives through a handler on the main looper, appends one HistoryFidelity per
 * ticket to listTicket and then runs the caller's Runnable. Callers read getListTicket from that
 * Runnable, because before it runs the list holds only what earlier calls added.
 */
package com.evvador.datas.clients;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evvador.handler.EditDataHandler;
import com.evvador.http.Synchronization;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FidelityRules {
    private String name, TAG = "FidelityRules";
    private int input_value;
    private int ongoing_value;
    private int progress;
    private List<HistoryFidelity> listTicket;
    private long idOffersClient;
    /**
     * Kept for the response handler and the request made in setListTicket.
     */
    private Context ctx;

    public FidelityRules(Context ctx, String name, int ongoing_value, int input_value, int progress, long idOffersClient) {
        this.ctx = ctx;
        this.idOffersClient = idOffersClient;
        this.name = name;
        this.ongoing_value = ongoing_value;
        this.input_value = input_value;
        this.progress = progress;
        this.listTicket = new ArrayList<HistoryFidelity>();
    }

    public String getName() {
        return name;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The value is stored as an int and widened to float here and in getInput_value.
     */
    public float getOngoing_value() {
        return ongoing_value;
    }

    public void setOngoing_value(int ongoing_value) {
        this.ongoing_value = ongoing_value;
    }

    public float getInput_value() {
        return input_value;
    }

    public void setInput_value(int input_value) {
        this.input_value = input_value;
    }

    public List<HistoryFidelity> getListTicket() {
        return listTicket;
    }

    /**
     * Only onAdded does any work; the other callbacks are empty, so on a request error the
     * Runnable never runs. The list is not cleared first, so repeated calls add the same tickets
     * again.
     */
    public void setListTicket(final Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper(), new EditDataHandler(ctx, null) {
            @Override
            public void onShowMessage(int idMessage) {

            }

            @Override
            public void onAdded(JSONObject response) {
                try {
                    // Expects {"list":[{"date":..., "tickets":[{"id", "r_ticket", "r_invoice",
                    // "sale_method":{"name"}, "total_ht", "total_ttc"}]}]}, where each ticket
                    // takes the date of its enclosing entry.
                    JSONArray listQuote = response.getJSONArray("list");
                    for (int j = 0; j < listQuote.length(); j++) {
                        JSONArray listValTicket = listQuote.getJSONObject(j).getJSONArray("tickets");
                        for (int i = 0; i < listValTicket.length(); i++) {
                            String date = listQuote.getJSONObject(j).getString("date");
                            String r_ticket_invoice;
                            // Offer name and value are always empty for tickets read here.
                            String offerName = "";
                            String offerValue = "";
                            // The invoice reference wins when present and non-empty; e.g. a null
                            // r_invoice uses r_ticket.
                            if (listValTicket.getJSONObject(i).isNull("r_invoice") || listValTicket.getJSONObject(i).getString("r_invoice").isEmpty()) {
                                r_ticket_invoice = listValTicket.getJSONObject(i).getString("r_ticket");
                            }else{
                                r_ticket_invoice = listValTicket.getJSONObject(i).getString("r_invoice");
                            }
                            String idTicket = listValTicket.getJSONObject(i).getString("id");
                            String methodTicket = listValTicket.getJSONObject(i).getJSONObject("sale_method").getString("name");
                            String total_ht = listValTicket.getJSONObject(i).getString("total_ht");
                            String total_ttc = listValTicket.getJSONObject(i).getString("total_ttc");
                            listTicket.add(new HistoryFidelity(date, idTicket, r_ticket_invoice, offerName, offerValue, methodTicket, total_ht, total_ttc));
                        }

                    }
                    // Runs only after every entry parsed. Any exception stops parsing, keeps the
                    // tickets added so far and skips the Runnable.
                    runnable.run();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAddError(JSONObject response) {

            }

            @Override
            public void onDeleted(JSONObject response) {

            }

            @Override
            public void onSynchronized(JSONObject response) {

            }

            @Override
            public void onSynchronizeError(JSONObject response) {

            }

        });
        String route = "/fidelity_history/" + idOffersClient;
        JSONObject jsonObject = new JSONObject();
        // The GET is sent with an empty JSON body, and the handler above receives the response.
        Synchronization.operateNewAPI(ctx, "GET", route, handler, jsonObject, null);
    }
}
