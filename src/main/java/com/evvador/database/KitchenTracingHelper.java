/*
 * Stores per-printer history entries in the kitchen_history_v5 table, each holding a Prepare
 * payload serialized to JSON with Gson. Construction creates the table if needed and then purges
 * entries dated before yesterday, so every new instance trims old history. getByID and getByIDNote
 * read rows back and rebuild the payload. insert writes a new entry keyed by the note id of the
 * ticket inside the payload. Both directions serialize only @Expose fields, so a payload
 * round-trips through the same field set.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.KitchenHistory;
import com.evvador.printing.model.Prepare;
import com.evvador.utility.Debug;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class KitchenTracingHelper {


    public static final String TABLE = "kitchen_history_v5";

    // Table column names
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_PRINTER = "PRINTER";
    private static final String COLUMN_PRINTER_NAME = "PRINTER_NAME";
    private static final String COLUMN_ID_NOTE = "ID_NOTE";
    private static final String COLUMN_BYTES = "BYTES";
    private static final String COLUMN_DATE = "DATE";

    private static final String TAG = "KitchenTracingHelper";

    /**
     * The cursor indices used below follow this projection order: 0 _id, 1 PRINTER, 2 ID_NOTE, 3
     * BYTES, 4 DATE, 5 PRINTER_NAME. Index 2 is never read back.
     */
    private static final String[] COLUMNS = {COLUMN_ID, COLUMN_PRINTER, COLUMN_ID_NOTE, COLUMN_BYTES, COLUMN_DATE,COLUMN_PRINTER_NAME};

    private final SQLiteDatabase myDataBase;
    private final _MainDatabaseHelper activity;

    /**
     * Shares the connection of the given helper. initialize runs on every construction, so the
     * purge also runs each time an instance is made.
     */
    KitchenTracingHelper(_MainDatabaseHelper activity){
        this.myDataBase = activity.myDataBase;
        this.activity = activity;
        this.initialize();
    }

    private void initialize(){

        Debug.d(TAG,"initialize() is called");

        try {
            String DATABASE_CREATE = " CREATE TABLE "+ TABLE +" ( "+
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    COLUMN_PRINTER+" TEXT, " +
                    COLUMN_PRINTER_NAME+" TEXT, " +
                    COLUMN_ID_NOTE+" INTEGER, " +
                    COLUMN_BYTES+" TEXT, "+
                    COLUMN_DATE+" TEXT"+
                    ")";
            // When the table already exists this throws SQLException, which is swallowed so that
            // construction still reaches the purge.
            activity.myDataBase.execSQL(DATABASE_CREATE);
        }catch (SQLException e){

        }

        this.clear();
    }

    private void clear(){

        Debug.d(TAG,"clear() is called");

        // date() yields NULL for text it cannot parse, and a NULL comparison is never true, so
        // such rows are never purged. date('now') is in UTC. Rows dated yesterday or today are
        // kept and anything earlier is removed.
        String whereClause = " date("+COLUMN_DATE+") < date('now','-1 day') "; // 1 day ago => 0 today
        myDataBase.delete( TABLE, whereClause,null);
    }



    public KitchenHistory getByID(long idNote) {

        Debug.d(TAG,"getByID() is called / idNote = "+idNote);

        // The filter compares the argument with _id, not ID_NOTE, so at most one row matches and
        // the DESC ordering has no effect. null is returned when nothing matches.
        KitchenHistory toReturn = null;
        // 2. build query
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, COLUMN_ID + " = "+idNote, null, null, null, COLUMN_DATE+" DESC");

        // 3. build the history entry from the first row
        if (cursor.moveToFirst()) {

            Prepare prepare = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create()
                    .fromJson(cursor.getString(3), Prepare.class);

            toReturn = new KitchenHistory(cursor.getLong(0), // ID
                    cursor.getString(1), // printer
                    cursor.getString(5), // printer name
                    prepare,
                    cursor.getString(4) // date
            );
        }

        cursor.close();
        return toReturn;
    }

    public ArrayList<KitchenHistory> getByIDNote(long idNote, int limit) {

        Debug.d(TAG,"getByIDNote() is called / idNote = "+idNote);

        // A limit of zero or less becomes null, which means no LIMIT clause. For example, limit 3
        // returns the three rows that sort highest by the DATE text.
        String _limit = (limit>0)? String.valueOf(limit) : null;

        ArrayList<KitchenHistory> toReturn = new ArrayList<>();
        // 2. build query
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, COLUMN_ID_NOTE + " = " + idNote, null, null, null, COLUMN_DATE+" DESC", _limit);

        // 3. go over each row, build a history entry and add it to list
        if (cursor.moveToFirst()) {
            do {
                Prepare prepare = new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create()
                        .fromJson(cursor.getString(3), Prepare.class);

                KitchenHistory tmp = new KitchenHistory(cursor.getLong(0), // ID
                        cursor.getString(1), // printer
                        cursor.getString(5), // printer name
                        prepare,
                        cursor.getString(4) // date
                );
                toReturn.add(tmp);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return toReturn;
    }


    public long insert(KitchenHistory item){

        Debug.d(TAG,"insert() is called");

        ContentValues values = new ContentValues();

        JsonObject bytes = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
                .toJsonTree(item.getPrepare())
                .getAsJsonObject();


        values.put(COLUMN_PRINTER,item.getPrinter());
        values.put(COLUMN_PRINTER_NAME, item.getPrinterName());
        values.put(COLUMN_BYTES,bytes.toString());
        // ID_NOTE comes from the ticket inside the payload rather than from item, and that is the
        // value getByIDNote filters on. The item's own id is not written, because SQLite assigns
        // _id.
        values.put(COLUMN_ID_NOTE,item.getPrepare().getTicket().getIdNote());
        values.put(COLUMN_DATE,item.getDate());

        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return myDataBase.insert(TABLE, null, values);
    }


}
