/*
 * Stores per-line tax breakdown rows for a note in the SQLite table nf525_note_detail_tvas. Each
 * row ties a note id and a line id to a rate, a repartition value, unit and total prices, a
 * discount, and a tax name and id. The constructor takes the shared database handle from
 * _MainDatabaseHelper and runs schema setup, and every other method then works on that one handle.
 * Rows are written one at a time by insert, read back per note and line by getCursor, and removed
 * either per note by delete or all at once by reset.
 */
package com.evvador.database.shared_tickets;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.DetailTVACursor;
import com.evvador.utility.Debug;

import java.util.ArrayList;

public class NoteDetailTVAHelper {

    private static String TAG = "NoteDetailTVAHelper";

    private _MainDatabaseHelper activity;

    public static final String TABLE = "nf525_note_detail_tvas";

    private static String COLUMN_ID                   = "_id";
    private static String COLUMN_ID_LINE              = "ID_LINE";
    private static String COLUMN_ID_NOTE              = "ID_NOTE";

    private static String COLUMN_ID_TVA                  = "ID_TVA";

    private static String COLUMN_N_TVA              = "N_TVA";
    private static String COLUMN_RATE               = "RATE";
    private static String COLUMN_REPARTITION        = "REPARTITION";
    private static String COLUMN_HT_UNIT_PRICE      = "UNIT_HT";
    private static String COLUMN_TTC_UNIT_PRICE     = "UNIT_TTC";
    private static String COLUMN_HT_TOTAL_PRICE     = "TOTAL_HT";
    private static String COLUMN_TTC_TOTAL_PRICE    = "TOTAL_TTC";
    private static String COLUMN_DISCOUNT_PRICE     = "DISCOUNT_PRICE";

    /**
     * Projection used by getCursor. Its order, not the CREATE TABLE order, fixes the column
     * positions read there, so position 1 is the line id, position 2 the note id, and ID_TVA comes
     * last at position 11.
     */
    private static String[] COLUMNS = { COLUMN_ID, COLUMN_ID_LINE, COLUMN_ID_NOTE,
            COLUMN_RATE, COLUMN_REPARTITION,
            COLUMN_HT_UNIT_PRICE, COLUMN_TTC_UNIT_PRICE,
            COLUMN_HT_TOTAL_PRICE, COLUMN_TTC_TOTAL_PRICE ,
            COLUMN_DISCOUNT_PRICE, COLUMN_N_TVA, COLUMN_ID_TVA};

    private SQLiteDatabase myDataBase;

    public NoteDetailTVAHelper(_MainDatabaseHelper activity) {
        this.activity   = activity;
        myDataBase      = activity.myDataBase;
        try {
            initialize();
        }catch(SQLException sqle){
            Debug.e("nf_payments", "SQLException", sqle);
        }
    }

    /**
     * Each schema step sits in its own try block, so a failing step is only logged and the later
     * steps still run. For example, CREATE TABLE fails on a database where the table already
     * exists. This is what lets setup run on every construction.
     */
    private void initialize() throws SQLException {

        try {
            String creationQuery =
                    " CREATE TABLE " + TABLE +
                            " (" +
                            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            // line and note
                            COLUMN_ID_LINE + " INTEGER, " + COLUMN_ID_NOTE + " INTEGER, " +
                            // detail about TVA
                            COLUMN_RATE + " REAL, " + COLUMN_REPARTITION + " REAL, " +
                            // details about price (unit and total)
                            COLUMN_HT_UNIT_PRICE + " REAL, " + COLUMN_TTC_UNIT_PRICE + " REAL, " +
                            COLUMN_HT_TOTAL_PRICE + " REAL, " + COLUMN_DISCOUNT_PRICE + " REAL, " +
                            // last details
                            COLUMN_N_TVA + " TEXT, " + COLUMN_TTC_TOTAL_PRICE + " REAL)";
            myDataBase.execSQL(creationQuery);
        } catch (SQLException sqle) {
            Debug.e(TABLE, "SQLException", sqle);
        }

        // SQLite index names are shared across the whole database, which is why this index and the
        // one in NoteTVAHelper use different names.
        try {
            String creationQuery =
                    " CREATE INDEX index_note" +
                            " ON " + TABLE + "(" + COLUMN_ID_NOTE + ")";
            myDataBase.execSQL(creationQuery);
        } catch (SQLException sqle) {
            Debug.e(TAG, "SQLException", sqle);
        }

        try {
            String creationQuery =
                    " CREATE INDEX index_line" +
                            " ON " + TABLE + "(" + COLUMN_ID_LINE + ")";
            myDataBase.execSQL(creationQuery);
        } catch (SQLException sqle) {
            Debug.e(TAG, "SQLException", sqle);
        }

        // ID_TVA is not in the CREATE TABLE statement and is added here instead. A freshly created
        // table and an older one both end up with the column. On a table that already has it, the
        // ALTER fails and is only logged.
        try {
            String alterQuery = " ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_ID_TVA + " INTEGER";
            myDataBase.execSQL(alterQuery);
        } catch (SQLException sqle) {
            Debug.e(TAG, "SQLException", sqle);
        }

    }

    /**
     * Returns every row matching both the note and the line as DetailTVACursor objects, in the
     * order SQLite returns them. It returns an empty list when nothing matches, and the cursor is
     * closed before returning.
     */
    public ArrayList<DetailTVACursor> getCursor(long idNote, long idLine) {
        ArrayList<DetailTVACursor> retourCursor = new ArrayList<>();
        // query
        Cursor cursor =  myDataBase.query(TABLE,
                COLUMNS, COLUMN_ID_NOTE + " = ? AND " + COLUMN_ID_LINE + " = ? ",
                new String[] { String.valueOf(idNote), String.valueOf(idLine) }, null, null, null);
        // moveToFirst is false for an empty result, so the do-while body never runs on a cursor
        // with no rows.
        if (cursor.moveToFirst()) {
            do {
                DetailTVACursor detailTVACursor = new DetailTVACursor();
                detailTVACursor.id = cursor.getLong(0);
                detailTVACursor.idNote = cursor.getLong(2);
                detailTVACursor.idLine = cursor.getLong(1);
                detailTVACursor.rate = cursor.getFloat(3);
                detailTVACursor.repartition = cursor.getFloat(4);
                detailTVACursor.htUnit = cursor.getFloat(5);
                detailTVACursor.ttcUnit = cursor.getFloat(6);
                detailTVACursor.htTotal = cursor.getFloat(7);
                detailTVACursor.ttcTotal = cursor.getFloat(8);
                detailTVACursor.discountTotal= cursor.getFloat(9);
                detailTVACursor.nTva = cursor.getString(10);
                detailTVACursor.idTva = cursor.getLong(11);
                retourCursor.add(detailTVACursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return retourCursor;
    }

    /**
     * Clears the rows of every note, unlike delete, which only touches one note.
     */
    public void reset() {
        // delete all data
        myDataBase.delete(TABLE, null, null);
    }

    /**
     * Writes one row. The taux argument goes to the RATE column, and the generated _id is not
     * passed back to the caller.
     */
    public void insert(long idNote, long idLine, String libelle, String nTva, float repartition, float taux,
                       double ht, double ttc,
                       double totalHT, double totalTTC, double discountHT, long id_tva) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_LINE, idLine);
        values.put(COLUMN_ID_NOTE, idNote);
        values.put(COLUMN_RATE, taux);
        values.put(COLUMN_REPARTITION, repartition);
        values.put(COLUMN_HT_UNIT_PRICE, ht);
        values.put(COLUMN_TTC_UNIT_PRICE, ttc);
        values.put(COLUMN_HT_TOTAL_PRICE, totalHT);
        values.put(COLUMN_TTC_TOTAL_PRICE, totalTTC);
        values.put(COLUMN_DISCOUNT_PRICE, discountHT);
        values.put(COLUMN_N_TVA, nTva);
        values.put(COLUMN_ID_TVA, id_tva);

        myDataBase.insert(TABLE, null, values);
    }

    /**
     * Removes the note's rows for all of its lines in one statement, whatever their line id.
     */
    public void delete(long id_note) {
        myDataBase.delete(TABLE, COLUMN_ID_NOTE + " = ?", new String[] { String.valueOf(id_note) });
    }
}
