/*
 * Keeps a local SQLite copy of info notes and of their links to sale methods, in two tables
 * created on the main helper's shared database when this object is built. insert replaces both
 * tables with the contents of a JSON array. The read methods rebuild InfoNote objects from those
 * tables: get lists the notes with their sale-method links, getInBySm lists the notes attached to
 * one sale method with a compulsory flag, and getInByID looks up a single note. Link rows point to
 * a note through its ID column, not through the autoincrement _id.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.InfoNote;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.SaleMethodInfoNote;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoNoteHelper {
    public static final String INFOS_NOTES = "infos_notes";
    public static final String INFOS_NOTES_SALE_METHODS = "infos_notes_sale_methods";
    private static final String COLUMN_ARCHIVE = "ARCHIVE";
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_IS_NUMERIC = "IS_NUMERIC";
    private static final String COLUMN_IS_AVERAGE = "IS_AVERAGE";
    private static final String COLUMN_SM_ID_SALE_METHOD = "ID_SALE_METHOD";
    private static final String COLUMN_SM_ID_INFO_NOTE = "ID_INFO_NOTE";
    public static String TAG = "InfoNoteHelper";
    /**
     * Holds the id that comes from the JSON payload; the table's own autoincrement key is the
     * separate _id column.
     */
    private static final String COLUMN_ID = "ID";
    public static final String COLUMN_SM_IS_COMPULSORY = "IS_COMPULSORY";
    private static final String COLUMN_SM_ID = "_id";


    /**
     * Taken from the main database helper, which opens the database; this class only reads and
     * writes through it.
     */
    private final SQLiteDatabase myDataBase;

    public InfoNoteHelper(Context context, _MainDatabaseHelper mainDatabaseHelper) {
        myDataBase = mainDatabaseHelper.myDataBase;

        initialize();
    }

    private void initialize() {
        // The statement has no IF NOT EXISTS, so once the table exists every later construction
        // throws here. The SQLException is only logged, and the existing rows are left untouched.
        try {
            myDataBase.execSQL("CREATE TABLE " + INFOS_NOTES + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ID + " INTEGER, " +
                    COLUMN_NAME + " TEXT, " +
                    COLUMN_IS_NUMERIC + " INTEGER, " +
                    COLUMN_IS_AVERAGE + " INTEGER, " +
                    COLUMN_ARCHIVE + " INTEGER)");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            myDataBase.execSQL("CREATE TABLE " + INFOS_NOTES_SALE_METHODS + " (" +
                    COLUMN_SM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_SM_ID_INFO_NOTE + " INTEGER, " +
                    COLUMN_SM_ID_SALE_METHOD + " INTEGER, " +
                    COLUMN_SM_IS_COMPULSORY + " INTEGER)");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * Loads the sale-method links of one info note, matched on its ID column value. Each
     * SaleMethod is built from its id alone, with a null second argument. The compulsory flag is
     * true only when IS_COMPULSORY is exactly 1, and an unknown note id gives an empty list.
     */
    private ArrayList<SaleMethodInfoNote> getSmIn(long idIn) {
        ArrayList<SaleMethodInfoNote> list = new ArrayList<>();
        String sWhere = COLUMN_SM_ID_INFO_NOTE + " = ?";
        String[] asWhere = {String.valueOf(idIn)};
        String[] fields = {COLUMN_SM_ID_SALE_METHOD, COLUMN_SM_IS_COMPULSORY};
        Cursor cursor = myDataBase.query(INFOS_NOTES_SALE_METHODS, fields, sWhere, asWhere, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                list.add(new SaleMethodInfoNote(true, new SaleMethod(cursor.getLong(0), null), cursor.getInt(1) == 1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public List<InfoNote> get(int rescue_date) {
        List<InfoNote> list = new ArrayList<>();
        // insert only ever writes 0 or 1 into ARCHIVE, so every row it stores passes this filter.
        // Archived notes are therefore included here, unlike in getInBySm.
        String sWhere = COLUMN_ARCHIVE + " < 2";
        String fields[] = new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_IS_NUMERIC, COLUMN_IS_AVERAGE, COLUMN_ARCHIVE};
        Cursor cursor = myDataBase.query(INFOS_NOTES, fields, sWhere, null, null, null, COLUMN_NAME);
        if (cursor.moveToFirst()) {
            do {
                // Each note triggers one more query through getSmIn, so a list of N notes costs N
                // + 1 queries. Each boolean is true only when the stored value is 1.
                list.add(new InfoNote(cursor.getLong(0), cursor.getString(1),
                        cursor.getInt(2) == 1, cursor.getInt(3) == 1, cursor.getInt(4) == 1, getSmIn(cursor.getLong(0))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public ArrayList<InfoNote> getInBySm(long idSm) {
        Debug.d(TAG, "getInBySm() is called");
        ArrayList<InfoNote> infoNotes = new ArrayList<>();
        // Inner join between notes and links: only notes linked to the given sale method and with
        // ARCHIVE = 0 come back, sorted by name. The sixth column carries the link's IS_COMPULSORY
        // value.
        String query = " SELECT i." + COLUMN_ID + " , i." + COLUMN_NAME + ", i." + COLUMN_IS_NUMERIC + ", i." + COLUMN_IS_AVERAGE + ", i." + COLUMN_ARCHIVE + ", ism." + COLUMN_SM_IS_COMPULSORY +
                "   FROM " + INFOS_NOTES + " i, " + INFOS_NOTES_SALE_METHODS + " ism " +
                " WHERE i." + COLUMN_ID + " = ism." + COLUMN_SM_ID_INFO_NOTE + " AND ism." + COLUMN_SM_ID_SALE_METHOD + " = ? AND i." + COLUMN_ARCHIVE + " = ? ORDER BY i." + COLUMN_NAME + " ";
        Cursor cursor = myDataBase.rawQuery(query, new String[]{String.valueOf(idSm), String.valueOf(0)});
        if (cursor.moveToFirst()) {
            do {
                InfoNote infoNote = new InfoNote(cursor.getLong(0), cursor.getString(1),
                        cursor.getInt(2) == 1, cursor.getInt(3) == 1, cursor.getInt(4) == 1, new ArrayList<SaleMethodInfoNote>());
                // The returned notes carry an empty sale-method list; the link data is reduced to
                // this required flag, which is true only when IS_COMPULSORY is 1.
                infoNote.setRequired(cursor.getInt(5) == 1);
                infoNotes.add(infoNote);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Debug.d(TAG, "count = " + infoNotes.size());
        return infoNotes;
    }

    public InfoNote getInByID(long id) {
        InfoNote infoNote = null;
        String query = " SELECT i." + COLUMN_ID + " , i." + COLUMN_NAME + ", i." + COLUMN_IS_NUMERIC + ", i." + COLUMN_IS_AVERAGE + ", i." + COLUMN_ARCHIVE +
                "    FROM " + INFOS_NOTES + " i " +
                " WHERE i." + COLUMN_ID + " = ? ";
        Cursor cursor = myDataBase.rawQuery(query, new String[]{String.valueOf(id)});
        // Only the first matching row is used; null is returned when no note has this ID.
        if (cursor.moveToFirst()) {
            infoNote = new InfoNote(cursor.getLong(0), cursor.getString(1),
                    cursor.getInt(2) == 1, cursor.getInt(3) == 1, cursor.getInt(4) == 1, new ArrayList<SaleMethodInfoNote>());
        }
        cursor.close();
        return infoNote;
    }

    public void insert(JSONArray jsonArray) throws JSONException {
        Debug.d(TAG, "insert() is called");
        Debug.d(TAG, "jsonArray = " + jsonArray.toString());
        // Both tables are cleared through the application-wide database instance before being
        // refilled, so the array must hold the complete set of notes.
        MyApplication.getInstance().getDatabase().infoNoteHelper.remove();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
            InfoNote in = new InfoNote(jsonObject);
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, in.getId());
            values.put(COLUMN_NAME, in.getName());
            values.put(COLUMN_IS_NUMERIC, in.isNumeric() ? 1 : 0);
            values.put(COLUMN_IS_AVERAGE, in.isAverage() ? 1 : 0);
            values.put(COLUMN_ARCHIVE, in.isArchived() ? 1 : 0);
            myDataBase.insert(INFOS_NOTES, null, values);
            // getJSONArray throws JSONException when an item has no sale_methods array. The
            // exception leaves this method, so the tables stay emptied and keep only the rows
            // inserted before that item.
            JSONArray sms = jsonObject.getJSONArray("sale_methods");
            for (int j = 0; j < sms.length(); j++) {
                ContentValues v = new ContentValues();
                SaleMethodInfoNote sm = new SaleMethodInfoNote(new JSONObject((sms.get(j)).toString()));
                // The link's note id is read straight from the item's "id" field, while the note
                // row above takes its ID from the parsed InfoNote.
                v.put(COLUMN_SM_ID_INFO_NOTE, jsonObject.getLong("id"));
                v.put(COLUMN_SM_ID_SALE_METHOD, sm.getSaleMethod().getId());
                v.put(COLUMN_SM_IS_COMPULSORY, sm.isCompulsory() ? 1 : 0);
                myDataBase.insert(INFOS_NOTES_SALE_METHODS, null, v);
            }
        }
        Debug.d(TAG, "insert() is finished");
    }

    /**
     * Deletes every row of both tables, with no condition.
     */
    public void remove() {
        myDataBase.delete(INFOS_NOTES, null, null);
        myDataBase.delete(INFOS_NOTES_SALE_METHODS, null, null);
    }

}
