package com.evvador.http;

import android.content.Context;
import android.os.Handler;

import com.evvador.R;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.database.shared_tickets.TicketHelper;
import com.evvador.datas.GetTicketsFilter;
import com.evvador.datas.NoteTicket;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the closed tickets (level CLOSED: paid, or edited since they were sent) to the back end;
 * each accepted ticket keeps the id that the back end gave it and goes to level SYNCHRONIZED. Then the notes
 * transferred to a hotel booking and not yet sent (POST /thais/tickets), each marked sent once accepted.
 */
public class _TicketSync {

    public static final String TAG = "_TicketSync";

    /**
     * False when a ticket could not be sent; it and the next ones wait for the next call.
     */
    public static synchronized boolean send(Context ctx, MyHttpConnection connection, Handler handler) {
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        if (db == null)
            return false;
        if (connection == null)
            connection = new MyHttpConnection(ctx);
        Synchronization.send(handler, HandlerMessage.SHOW_MESSAGE, R.string.synchronize_tickets);

        // Only tickets at level CLOSED are sent, oldest first by date.
        GetTicketsFilter closed = new GetTicketsFilter(null, null, -1, " = " + NoteTicket.CLOSED,
                TicketHelper.SORT_BY_DATE, true, 0L, 0L, 0L, null, new int[]{0, 0}, 0);
        for (NoteTicket ticket : db.noteHelper.getAll(closed)) {
            JSONObject answer = connection.apiFulleApps(ctx, "POST", "/tickets", ticket.toJSON(ctx));
            // Stops at the first refusal. Earlier tickets are already SYNCHRONIZED, while this one
            // and the later ones stay CLOSED for the next call. No hotel transfer is sent on that
            // call.
            if (answer == null || answer.optInt("code") <= 0) {
                Debug.e(TAG, "ticket " + ticket.getIdTicket() + " not sent");
                return false;
            }
            // An answer without a positive id keeps the ticket's existing id, but the level still
            // changes.
            if (answer.optLong("id") > 0)
                db.noteHelper.updateCloudId(ticket.getIdTicket(), answer.optLong("id"));
            // Set only after acceptance, so a ticket leaves CLOSED only once the back end has
            // taken it.
            db.noteHelper.updateLevel(ticket.getIdTicket(), NoteTicket.SYNCHRONIZED);
        }
        JSONArray transfers = db.hotelTransferHelper.getThaisTransfer();
        for (int i = 0; i < transfers.length(); i++) {
            JSONObject transfer = transfers.optJSONObject(i);
            // Kept aside because it is needed after the send to mark this transfer.
            long id = transfer.optLong("id");
            transfer.remove("id"); // the till's row, not an id of the back end
            JSONObject answer = connection.apiFulleApps(ctx, "POST", "/thais/tickets", transfer);
            // Stops at the first refusal. This transfer and the later ones stay unsent for the
            // next call.
            if (answer == null || answer.optInt("code") <= 0) {
                Debug.e(TAG, "hotel transfer " + id + " not sent");
                return false;
            }
            db.hotelTransferHelper.updateThaisTransferSynchronized(id);
        }
        return true;
    }
}
