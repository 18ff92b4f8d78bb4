/*
 * Turns a note ticket into an invoice through two dialogs and a server call. preCreateInvoice
 * checks that the ticket has a client with an invoicing name, then asks for an address and then
 * for invoicing terms, and the terms dialog hands both to preCreateInvoiceAd, which starts a
 * CreateInvoiceTask. The task syncs tickets, posts the terms, address and client name to the
 * invoice endpoint and, on a positive response code, stores the invoice number and reference and
 * converts the note locally. It may then print and mail the invoice before calling onSuccess, the
 * one member subclasses must supply.
 */
package com.evvador.manager;

import android.content.Context;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Service;
import com.evvador.datas.clients.Addresse;
import com.evvador.datas.clients.Client;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.AskAddresseClient;
import com.evvador.dialogs.AskInvoiceTermsDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.http._TicketSync;
import com.evvador.printing.DevicePrinter;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InvoiceManagement {

    /**
     * The inner task declares its own TAG, so log lines written from inside CreateInvoiceTask
     * carry "CreateInvoiceTask" rather than this value.
     */
    private final String TAG = "InvoiceManagement";
    private final NoteTicket noteTicket;
    private final Context ctx;

    protected InvoiceManagement(Context ctx, NoteTicket noteTicket) {
        Debug.d(TAG, "InvoiceManagement is called");
        this.ctx = ctx;
        this.noteTicket = noteTicket;
    }

    /**
     * With no client it returns with only a log line; with an empty invoicing name it shows a
     * toast instead, and no dialog opens in either case.
     */
    public void preCreateInvoice() {
        if(noteTicket.getClient() == null) {
            Debug.d(TAG, "client is null !!");
            return;
        }
        if(noteTicket.getClient().getInvoicingName().isEmpty()) {
            Debug.d(TAG, "getInvoicingName is empty");
            Toast.makeText(ctx, R.string.error_name_client_required, Toast.LENGTH_SHORT).show();
            return;
        }

        Debug.d(TAG, "preCreateInvoice() is called");
        new AskAddresseClient(ctx, noteTicket.getClient()) {
            @Override
            public void onValid(final Addresse addresse) {
                // The current service is read here only to log its date.
                Service service = ServiceManager.getInstance().getCurrent();
                Debug.d(TAG, "adresse = " + addresse.toString());
                Debug.d(TAG, "service date = " + service.getDate());
                new AskInvoiceTermsDialog(ctx, noteTicket) {
                    @Override
                    public void onValid(JSONObject invoicingTerms) {
                        preCreateInvoiceAd(invoicingTerms, addresse);
                    }
                }.show();
            }
        }.show();
    }

    /**
     * inv is the terms object built by AskInvoiceTermsDialog; the client is read again from the
     * ticket, not passed in by the dialogs.
     */
    private void preCreateInvoiceAd(JSONObject inv, Addresse addresse) {
        Debug.d(TAG, "preCreateInvoiceAd() is called");
        Debug.d(TAG, noteTicket.getOrderReference());
        new CreateInvoiceTask(this.noteTicket, noteTicket.getClient(), addresse, inv).execute();
    }

    /**
     * Declared as an inner class, so it reads the outer ctx and ends by calling the outer
     * onSuccess.
     */
    public class CreateInvoiceTask {

        public static final String TAG = "CreateInvoiceTask";

        private final NoteTicket current;
        private final Client client;
        private final Addresse address;
        private final JSONObject invoicingTerms;
        /**
         * Assigned in execute and dismissed in onPostExecute or in the error handler, so execute
         * must run before either of them.
         */
        private ProgressDialog progressDialog;

        CreateInvoiceTask(NoteTicket note, Client client, Addresse address, JSONObject invoicingTerms) {
            this.current = note;
            this.client = client;
            this.invoicingTerms = invoicingTerms;
            this.address = address;
        }

        protected void execute() {
            progressDialog = new ProgressDialog(ctx, ctx.getString(R.string.is_handling));
            progressDialog.show();
                // Fidelity points are copied onto the ticket only when non-zero, so a zero balance
                // leaves the ticket's own value untouched.
                if(client.getFidelityPoints() != 0)
                    current.setCurrentFidelityPoints(client.getFidelityPoints());
                current.setTypeDocument(ctx.getResources().getString(R.string.invoice));
                // doInBackground's result goes to onPostExecute; the error lambda closes the
                // progress dialog and shows a sync error, and returns null to satisfy its Kotlin
                // Unit return type.
                Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, e -> {
                    Debug.e(TAG, "Throwable " + e.getMessage());
                    progressDialog.dismiss();
                    Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show();
                    return null;
                });
        }

        /**
         * Returns null when the ticket sync fails or the JSON cannot be built; onPostExecute
         * reports null as a connection error.
         */
        protected JSONObject doInBackground() {
           if(!_TicketSync.send(ctx, new MyHttpConnection(ctx), null)) {
               Debug.e(TAG, "!_TicketSync.send");
               return null;
           }
            try {
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("invoicing_terms", invoicingTerms);
                jsonParams.put("address", address.toJSON());
                // A person-category client is invoiced under the full name, any other category
                // under the society name.
                jsonParams.put("name", (client.getCategory() == Client.CATEGORY_PERSON ? client.getFullName() : client.getSociety()));
                // The path uses the ticket's cloud id looked up from its local id, so a cloud id
                // of 42 posts to "/invoice/42".
                return new MyHttpConnection(ctx).apiFulleApps(ctx, "POST", "/invoice/" + MyApplication.getInstance().getDatabase().noteHelper.getCloudId(current.getIdTicket()), jsonParams);
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException = " + e.getMessage());
                return null;
            }
        }

        /**
         * Four outcomes: null shows the internet error, a code above zero runs the success path, a
         * code of zero or below shows the server's message, and any exception, such as a missing
         * key, shows the retry error.
         */
        protected Unit onPostExecute(JSONObject result) {
            Debug.d(TAG, "onPostExecute() is called");
            progressDialog.dismiss();
            try {
                if (result != null) {
                    Debug.d(TAG, result.toString());
                    if (result.getInt("code") > 0) {
                        // Number and reference are set on the ticket before transformToInvoice so
                        // that the local conversion stores them.
                        current.setInvoiceNumber(result.getJSONObject("ticket").getInt("n_invoice"));
                        current.setInvoiceReference(result.getJSONObject("ticket").getString("r_invoice"));
                        MyApplication.getInstance().getDatabase().noteHelper.transformToInvoice(current, address, invoicingTerms);
                        // Client details are reloaded from the database after the conversion so
                        // printing and mailing use the stored values.
                        current.setNoteClientInformation(MyApplication.getInstance().getDatabase().noteClientHelper.get(current.getIdTicket()));
                        // Printing happens only when a ticket-type printer is configured; mailing
                        // depends on the licence.
                        if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DevicePrinter.DeviceType.Ticket)) {
                            MyApplication.getInstance().getPrintService().invoice(current);
                        }

                        if (LicenceManager.hasMailTicketsAccess(ctx)) new InvoiceMailManagement(ctx).sendMail(current);
                        // Reached only if printing and mailing threw nothing; otherwise the catch
                        // shows the retry error and onSuccess is skipped.
                        InvoiceManagement.this.onSuccess();
                    } else AlertView.showAlert(ctx.getString(R.string.error), result.getString("message"), ctx, null);
                } else AlertView.showError(R.string.error_internet_ok, ctx);

            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
                AlertView.showError(R.string.error_retry, ctx);
            }
            return null;
        }
    }

    /**
     * Called once the invoice is stored locally and the print and mail steps have returned.
     */
    public abstract void onSuccess();
}
