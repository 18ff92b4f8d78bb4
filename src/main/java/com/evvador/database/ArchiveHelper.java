/*
 * Keeps a table of fiscal archive records, each holding a date, a period, a file reference, a
 * signature and a synchronization flag. insert adds a row as unsynchronized and, when it succeeds,
 * records a traced NF525 audit event, choosing the exercise or the period event. setSync marks a
 * row as synchronized, and getCursor(false) returns the rows not yet marked. get reads one row by
 * id, and getLastRow returns the newest row's id and signature.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ArchiveHelper {
    private final static String TABLE = "nf525_fisc_archives";

    private final static String COLUMN_ID = "_id";
    private final static String COLUMN_PERIOD = "PERIOD";
    private final static String COLUMN_DATE = "DATE";
    private final static String COLUMN_FILE = "FILE";
    private final static String COLUMN_SYNCHRONIZED = "SYNCHRONIZED";
    private final static String COLUMN_ID_TOTAL_PERIOD = "ID_TOTAL_PERIOD";
    private final static String COLUMN_SIGNATURE = "SIGNATURE";

    /**
     * Both fields point to the shared database; activity is also kept for its myContext, which
     * insert passes to the tracing calls.
     */
    private SQLiteDatabase myDataBase;
    private _MainDatabaseHelper activity;

    /**
     * The order of this array fixes the positions that generate reads; ID_TOTAL_PERIOD is not in
     * it, so that column is written but never read back here.
     */
    private String[] COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_DATE,
            COLUMN_PERIOD,
            COLUMN_SIGNATURE,
            COLUMN_FILE,
            COLUMN_SYNCHRONIZED
    };

    /**
     * The table is created at construction, so every helper instance tries the CREATE.
     */
    ArchiveHelper(_MainDatabaseHelper evvadorDatabaseHelper) {

        this.myDataBase = evvadorDatabaseHelper.myDataBase;
        this.activity = evvadorDatabaseHelper;

        initialize();
    }

    private void initialize() {
        // Once the table exists, CREATE throws SQLException, which is caught and logged so that
        // construction still succeeds.
        try {
            activity.myDataBase.execSQL(" CREATE TABLE "+TABLE+" (" +
                    COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    COLUMN_DATE+" TEXT, "+ // created date
                    COLUMN_PERIOD+" TEXT, "+
                    COLUMN_SIGNATURE+" TEXT, "+
                    COLUMN_FILE+" TEXT, "+
                    COLUMN_SYNCHRONIZED+" INTEGER, " +
                    COLUMN_ID_TOTAL_PERIOD+" INTEGER" +
                    ")");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * Returns true when a row with that _id exists and was updated; setting the flag on a row that
     * already has it still counts as an update.
     */
    public boolean setSync(long id) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SYNCHRONIZED, 1);
        return myDataBase.update(TABLE,
                values,
                COLUMN_ID+" = ?",
                new String[]{String.valueOf(id)}) > 0;
    }


    /**
     * Plain holder for one row. Each field is filled by generate from the column at the matching
     * position in COLUMNS.
     */
    public class ArchiveCursor {
        public long idLine;
        public String date;
        public String period;
        public String signature;
        public String file;
        public int isSynchronized;
    }

    /**
     * Returns null when no row has that id.
     */
    public ArchiveCursor get(long id) {

        // The long id is concatenated straight into the selection, which is possible because it
        // can only hold digits and a sign.
        String selection = COLUMN_ID+" = "+id;

        Cursor c = myDataBase.query(TABLE,
                COLUMNS,
                selection,
                null,
                null,
                null,
                COLUMN_ID);
        ArchiveCursor archiveCursor = null;
        if (c.moveToFirst()) {
            archiveCursor = generate(c);
        }
        c.close();
        return archiveCursor;
    }

    /**
     * Reads by position, relying on the COLUMNS order: 0 _id, 1 DATE, 2 PERIOD, 3 SIGNATURE, 4
     * FILE, 5 SYNCHRONIZED. Reordering COLUMNS without changing these indexes would put values in
     * the wrong fields.
     */
    private ArchiveCursor generate(Cursor c) {
        ArchiveCursor archiveCursor = new ArchiveCursor();
        archiveCursor.idLine = c.getLong(0);
        archiveCursor.date = c.getString(1);
        archiveCursor.period = c.getString(2);
        archiveCursor.signature = c.getString(3);
        archiveCursor.file = c.getString(4);
        archiveCursor.isSynchronized = c.getInt(5);
        return archiveCursor;
    }


    /**
     * Rows come back in ascending _id order, which is insertion order, and an empty table gives an
     * empty list.
     */
    public ArrayList<ArchiveCursor> getCursor(boolean isAll) {

        String selection = null;
        // With isAll false, only rows still at the 0 that insert writes are returned; rows already
        // passed to setSync are left out.
        if(!isAll) {
            selection = COLUMN_SYNCHRONIZED + " = 0";
        }

        ArrayList<ArchiveCursor> archives = new ArrayList<>();
        Cursor c = myDataBase.query(TABLE,
                COLUMNS,
                selection,
                null,
                null,
                null,
                COLUMN_ID);
        if (c.moveToFirst()) {
            do {
                archives.add(generate(c));
            } while (c.moveToNext());
        }
        c.close();

        return archives;
    }

    /**
     *
     * @return [0] = idArchive
     *         [1] = signature
     */
    public String[] getLastRow() {
        // The newest row is the one with the highest _id, which AUTOINCREMENT keeps increasing.
        // Both values are returned as text.
        String query = " SELECT "+COLUMN_ID+", "+COLUMN_SIGNATURE+" FROM "+TABLE+" ORDER BY "+COLUMN_ID+" DESC LIMIT 1 ";
        Cursor c = myDataBase.rawQuery(query, null);
        String[] lastRow = null;
        // An empty table leaves lastRow null, so callers must handle null rather than an empty
        // array.
        if (c.moveToFirst()) {
            lastRow = new String[]{
                c.getString(0),
                c.getString(1)
            };
        }
        c.close();
        return lastRow;
    }

    /**
     * The xades argument is stored as the row's signature; isExercise only decides which audit
     * event is traced.
     */
    public long insert(String date, String file, long idTotal, String period, String xades, boolean isExercise) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_DATE, date);
        values.put(COLUMN_FILE, file);
        values.put(COLUMN_PERIOD, period);
        values.put(COLUMN_ID_TOTAL_PERIOD, idTotal);
        values.put(COLUMN_SIGNATURE, xades);
        // Every new archive starts unsynchronized, so getCursor(false) picks it up until setSync
        // is called for its id.
        values.put(COLUMN_SYNCHRONIZED, 0);

        long idLine = myDataBase.insert(TABLE, null, values);

        // SQLiteDatabase.insert returns -1 on error, so a failed insert returns -1 with no audit
        // event.
        if (idLine > 0) {

            // The audit line carries the period, the file and the signature, in data_1 to data_3.
            Map<String, String> sup_data = new HashMap<>();
            sup_data.put("data_1", period);
            sup_data.put("data_2", file);
            sup_data.put("data_3", xades);

            // An exercise archive and a period archive are traced under different NF525 events
            // with the same data.
            if (isExercise) {
                MyApplication.getInstance().getTracing().addNF525Operation(
                        activity.myContext,
                        NF525_Events.AUDIT_ARCHIVE_EXERCICE,
                        TracingDatabaseManager.getJsonLine(activity.myContext, NF525_Events.AUDIT_ARCHIVE_EXERCICE, sup_data).toString()
                );
            } else {
                MyApplication.getInstance().getTracing().addNF525Operation(
                        activity.myContext,
                        NF525_Events.AUDIT_ARCHIVE_PERIOD,
                        TracingDatabaseManager.getJsonLine(activity.myContext, NF525_Events.AUDIT_ARCHIVE_PERIOD, sup_data).toString()
                );
            }

        }

        return idLine;
    }

}
