/*
 * Builds the Gson JSON messages sent to connected devices to request printing or a duplicata
 * update. Each builder sets an action field, a numeric what code and the ids it needs. Nested
 * objects are serialised with a Gson that keeps only fields marked @Expose. Errors while building
 * are logged, and the partly filled object is still returned, so callers always receive a non-null
 * object.
 */
package com.evvador.multipos;

import com.evvador.datas.NoteTicket;
import com.evvador.printing.DevicePrinter;
import com.evvador.printing.model.Justificatif;
import com.evvador.utility.Debug;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class MyWebSocketRequest {
    private static final String TAG = "MyWebSocketRequest";

    /**
     * Sends id_ticket when the note has a positive ticket id and id_note otherwise, so a note that
     * already has a ticket is referenced by that ticket. A null printer list becomes an empty
     * printers array. A null note throws inside the try, and the result then holds only action and
     * what.
     */
    public JsonObject getPreparePrintTask(int what, NoteTicket note, int quantity, ArrayList<DevicePrinter> invalidatedPrintingDevicesChoice) {
        JsonObject json = new JsonObject();
        try {
            json.addProperty("action", "print");
            json.addProperty("what", what);

            if (note.getIdTicket() > 0L) {
                json.addProperty("id_ticket", note.getIdTicket());
            } else {
                json.addProperty("id_note", note.getIdNote());
            }

            json.addProperty("quantity", quantity);

            JsonElement cancellationJsonTree = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(note.getCancellation());

            // getAsJsonArray throws if the cancellations do not serialise to an array. The result
            // then lacks both cancellations and printers.
            json.add("cancellations", cancellationJsonTree.getAsJsonArray());

            if (invalidatedPrintingDevicesChoice != null) {
                JsonElement printerDeviceJsonTree = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(invalidatedPrintingDevicesChoice);
                json.add("printers", printerDeviceJsonTree.getAsJsonArray());
            } else {
                json.add("printers", new JsonArray());
            }

            Debug.d(TAG, "getPreparePrintTask " + json.toString());
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return json;
    }

    /**
     * Uses the fixed what code 17 and names one printer directly instead of sending a printer
     * list.
     */
    public JsonObject getKitchenMessageTask(long idNote, String message, String printerName) {
        JsonObject json = new JsonObject();
        try {
            json.addProperty("action", "print");
            json.addProperty("what", 17);
            json.addProperty("printer", printerName);
            json.addProperty("id_note", idNote);
            json.addProperty("message", message);
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return json;
    }

    public JsonObject getReprintPrepareTask(long idNote) {
        JsonObject json = new JsonObject();
        try {
            json.addProperty("action", "print");
            json.addProperty("what", 23);
            // The note id goes under the key id, not id_note as in the other print builders.
            json.addProperty("id", idNote);

        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return json;
    }

    public JsonObject getPrintNoteTicketTask(NoteTicket note, String printerName) {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("action", "print");
            jsonObject.addProperty("what", 0);
            jsonObject.addProperty("printer", printerName);

            // Notes above the PAYABLE level are sent by ticket id and all others by note id.
            if (note.getLevel() > NoteTicket.PAYABLE) {
                jsonObject.addProperty("id_ticket", note.getIdTicket());
            } else {
                jsonObject.addProperty("id_note", note.getIdNote());
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return jsonObject;
    }

    public JsonObject getPrintJustificatifTask(ArrayList<Justificatif> items, String printerName) {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("action", "print");
            jsonObject.addProperty("what", 2);
            jsonObject.addProperty("printer", printerName);

            // convert idTicket
            jsonObject.addProperty("id_ticket", items.get(0).getTicket().getIdTicket());

            JsonElement justificatifJsonTree = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(items);
            jsonObject.add("items", justificatifJsonTree.getAsJsonArray());
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Unlike the print builders, this one uses action update with type duplicata, and the caller
     * supplies the what code.
     */
    public JsonObject getDuplicataTask(int what, long idNote) {
        JsonObject json = new JsonObject();
        try {
            json.addProperty("action", "update");
            json.addProperty("type", "duplicata");
            json.addProperty("what", what);
            json.addProperty("id", idNote);
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return json;
    }
}
