/*
 * Queues kitchen-display events in a local SQLite table that acts as an outbox for later
 * synchronisation. insert stores a saved note as a JSON document of type 1, and removeNote stores
 * a deletion of type 2; both leave SYNCHRONIZED NULL. get gathers every unsynchronised row, in
 * creation order, into one JSON object, and setSynchronized marks the sent rows with 1. reset then
 * deletes only rows that setSynchronized has marked, so it frees space only after that call.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.asynctask.GetKitchenScreens;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.logs.UserLog;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.DetailSortedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KitchenDisplayHistoryHelper {
    private static final String TAG = "KitchenDisplayHistoryHelper";
    private static final String SEPARATOR = " / ";
    private static final String TABLE = "kitchen_display_history";
    private static final String COLUMN_TYPE = "TYPE";
    private static final String COLUMN_SYNCHRONIZED = "SYNCHRONIZED";
    private static final String COLUMN_DOCUMENT = "DOCUMENT";
    private static final String COLUMN_DATE = "DATE";
    /**
     * Index order used by get: 0 is _id, 1 is the JSON document and 2 is the event type.
     */
    private static final String[] COLUMNS = {"_id", COLUMN_DOCUMENT, COLUMN_TYPE};
    private final _MainDatabaseHelper activity;
    private final SQLiteDatabase myDataBase;
    /**
     * Event types stored in TYPE and sent as "type" by get.
     */
    private static final int SAVE_NOTE = 1;
    private static final int DELETE_NOTE = 2;

    public KitchenDisplayHistoryHelper(_MainDatabaseHelper activity) {
        this.activity = activity;
        myDataBase = activity.myDataBase;
        initialize();
    }

    private void initialize() {
        try {
            // With no IF NOT EXISTS, later constructions throw here and only log the error.
            myDataBase.execSQL(" CREATE TABLE " + TABLE + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_TYPE + " TEXT, " +
                    COLUMN_SYNCHRONIZED + " INTEGER, " +
                    COLUMN_DOCUMENT + " TEXT, " +
                    COLUMN_DATE + " TEXT" +
                    ")");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * Gérer la suppression d'une note
     */
    public void removeNote(long idNote, String rNote) {
        Debug.d(TAG, "removeNote() is called");
        Debug.d(TAG, "idNote = " + idNote);
        Debug.d(TAG, "rNote = " + rNote);
        try {
            // A deletion's document holds only the note id and the rNote value. SYNCHRONIZED is
            // left unset so that get picks the row up.
            ContentValues values = new ContentValues();
            values.put(COLUMN_TYPE, DELETE_NOTE);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", idNote);
            jsonObject.put("r_note", rNote);
            values.put(COLUMN_DOCUMENT, jsonObject.toString());
            values.put(COLUMN_DATE, Tools.now());
            myDataBase.insert(TABLE, null, values);
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    /**
     * @param ids identifiants (_id) séparés par des virgules
     */
    public void setSynchronized(String ids) {
        // ids is placed as-is inside the IN clause; e.g. "3,4,7" marks those three rows. It must
        // be a comma-separated list of _id values such as those returned by get.
        Debug.d(TAG, "setSynchronized() is called / inClause = " + ids);
        ContentValues cvs = new ContentValues();
        cvs.put(COLUMN_SYNCHRONIZED, 1);
        myDataBase.update(TABLE, cvs, "_id IN (" + ids + ")", null);
    }

    /**
     * Insérer l'objet (note client) dans la table en JSON
     *
     * @param noteTicket objet à traiter
     */
    public void insert(long idNote, NoteTicket noteTicket) {
        Debug.d(TAG, "insertNoteDetails() is called / idNote = " + idNote);
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_TYPE, SAVE_NOTE);
            // Starts from the ticket's own JSON, then overwrites id, point_of_sale, sale_method
            // and operator with the values below.
            JSONObject jsonObject = noteTicket.toJSON(activity.myContext);
            Debug.d(TAG, "toJSON = " + jsonObject.toString());
            jsonObject.put("id", idNote);
            jsonObject.put("point_of_sale", new JSONObject());
            jsonObject.put("sale_method", noteTicket.getSaleMethod().toJSONID());
            UserLog userLog = noteTicket.getLog();
            jsonObject.put("operator", userLog.toJSON(false));
            // niveau de cuisine 2 : détails triés, avec le nom du parent en commentaire
            if (noteTicket.getSaleMethod() != null && noteTicket.getSaleMethod().getKitchenLevel() == 2) {
                DetailSortedList detailSortedList = new DetailSortedList(noteTicket.getDetails());
                detailSortedList.init();
                JSONArray details = new JSONArray();
                for (int i = 0; i < detailSortedList.orderedDetails.size(); i++) {
                    String originalComment = detailSortedList.orderedDetails.get(i).getComment();
                    // Only details with a parent are relabelled. For example, parent short name
                    // "Menu" with comment "no salt" gives "Menu / no salt", and with no comment
                    // gives just "Menu". Top-level details keep their comment.
                    if (detailSortedList.orderedDetails.get(i).parent != null) {
                        // commentaire
                        if (detailSortedList.orderedDetails.get(i).getComment() != null &&
                                !detailSortedList.orderedDetails.get(i).getComment().isEmpty()) {
                            // setComment changes the detail objects themselves, so the original
                            // comment is restored once the detail is serialized.
                            detailSortedList.orderedDetails.get(i).setComment(detailSortedList.orderedDetails.get(i).parent.getShortName() + SEPARATOR + detailSortedList.orderedDetails.get(i).getComment());
                        } else {
                            detailSortedList.orderedDetails.get(i).setComment(detailSortedList.orderedDetails.get(i).parent.getShortName());
                        }
                    }
                    try {
                        details.put(detailSortedList.orderedDetails.get(i).toJSON());
                    } finally {
                        // Runs even when toJSON throws, so each detail always gets its original
                        // comment back.
                        detailSortedList.orderedDetails.get(i).setComment(originalComment);
                    }
                }
                jsonObject.put("details", details);
            }

            values.put(COLUMN_DOCUMENT, jsonObject.toString());
            values.put(COLUMN_DATE, Tools.now());
            // Any exception raised above is caught below, so a note that fails is logged and not
            // queued.
            long inserted = myDataBase.insert(TABLE, null, values);
            Debug.d(TAG, "inserted = " + inserted);
        } catch (Exception e) {
            Debug.d(TAG, "Exception insertNoteDetails " + e.getMessage());
        }
    }

    /**
     * Créer le gros JSON de toutes les notes à synchroniser
     *
     * @return obj json resultat
     */
    public JSONObject get() throws JSONException {
        // init du json resultat
        JSONObject jsonObject = new JSONObject();
        // table temporaire
        JSONArray jsonArray = new JSONArray();
        // Fetched once and attached to every item, so all queued events carry the same list of
        // excluded display ids.
        JSONArray excludedIDs = GetKitchenScreens.Companion.getJSONArrayIDFromLocalDisable(activity.myContext);
        // les notes
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, "SYNCHRONIZED IS NULL ", null, null, null, "_id");
        if (cursor.moveToFirst()) {
            do {
                JSONObject item = new JSONObject();
                item.put("id", cursor.getLong(0));
                item.put("type", cursor.getInt(2));
                // The stored text is parsed back into an object; a document that does not parse
                // throws JSONException out of get.
                item.put("document", new JSONObject(cursor.getString(1)));
                item.put("excluded_displays", excludedIDs);
                jsonArray.put(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        jsonObject.put("list", jsonArray);
        Debug.d(TAG, "jsonObject = " + jsonObject.toString());
        return jsonObject;
    }

    public void reset() {
        Debug.e(TAG, "reset() is called");
        // les notes
        int affected = myDataBase.delete(TABLE, COLUMN_SYNCHRONIZED + " = 1 ", null);
        Debug.e(TAG, "affected = " + affected);
    }

}
