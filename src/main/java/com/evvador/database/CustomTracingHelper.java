/*
 * Keeps a signed, chained log of tracing events in the custom_events_v3 table of the SQLite
 * database passed in. The constructor creates the table. insert reads the signature of the newest
 * row, stores it as the new event's previous signature, signs the event and writes it with
 * synchronized = 0. The readers build their SQL through getQuery, whose column order fixes the
 * cursor indexes they read. getNotSynchronized hands out pending rows, setSynchronized flags them
 * as sent, and reset deletes flagged rows up to a service date.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evvador.manager.ServiceManager;
import com.evvador.utility.Debug;
import com.nf_525.encryption.RSASignatureGenerator;
import com.nf_525.tracing.Event;
import com.nf_525.tracing._MainTracingManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class CustomTracingHelper {

    public static final String TAG = "CustomTracingHelper";

    /**
     * Column names shared by the CREATE TABLE, the hand-written queries and the ContentValues
     * keys; because an existing table is never recreated, renaming one here does not rename it in
     * a table that already exists.
     */
    private static final String TABLE = "custom_events_v3",
            COLUMN_INTERN_OPERATION = "code",
            COLUMN_DESCRIPTION = "description",
            COLUMN_LOG = "operateur",
            COLUMN_DATE = "horodatage",
            COLUMN_SERVICE_DATE = "SERVICE_DATE",
            COLUMN_SIGNATURE = "signature",
            COLUMN_PREVIOUS_SIGNATURE = "PREVIOUS_SIGNATURE",
            COLUMN_FIRST_SIGNATURE = "FIRST_SIGNATURE",
            COLUMN_CODE_DEVICE = "terminal",
            COLUMN_SYNCHRONIZED = "synchronized";

    /**
     * Formatter for COLUMN_DATE as yyyy-MM-dd HH:mm:ss, a layout that SQLite's date() and
     * strftime('%H') in getQuery can parse.
     */
    private DateFormat dateTimeFormat;
    /**
     * Day-only formatter, used for the service date when no current service exists.
     */
    private DateFormat dateFormat;
    private SQLiteDatabase myDataBase;

    /**
     * Package-private; runs initialize on every construction, so the table is created on first
     * use.
     */
    CustomTracingHelper(SQLiteDatabase database) {
        myDataBase = database;
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        initialize();
    }

    /**
     * When the table already exists CREATE TABLE throws; the SQLException is logged and the
     * existing table is kept unchanged.
     */
    private void initialize() {
        try {
            myDataBase.execSQL("CREATE TABLE " + TABLE + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_INTERN_OPERATION + " INTEGER, "
                    + COLUMN_DESCRIPTION + " TEXT, "
                    + COLUMN_LOG + " TEXT, "
                    + COLUMN_DATE + " TEXT, "
                    + COLUMN_SERVICE_DATE + " TEXT, "
                    + COLUMN_CODE_DEVICE + " TEXT, "
                    + COLUMN_SYNCHRONIZED + " INTEGER, "
                    + COLUMN_SIGNATURE + " TEXT, "
                    + COLUMN_PREVIOUS_SIGNATURE + " TEXT, "
                    + COLUMN_FIRST_SIGNATURE + " TEXT" +
                    ")");
        } catch(SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    // When date is not null, the query expects it as its single bound argument
    private String getQuery(String date, boolean onlyNonSynchronized, int[] limit, List<Integer> listCodePossible, boolean descOrder) {
        // This column order fixes the cursor indexes read in get and getNotSynchronized: 0 _id, 1
        // description, 2 horodatage, 3 operateur, 4 terminal, 5 hour of horodatage, 6 code, 7
        // SERVICE_DATE, 8 synchronized, 9 signature, 10 PREVIOUS_SIGNATURE, 11 FIRST_SIGNATURE;
        // WHERE 1 lets every filter be appended as AND.
        String query = " SELECT " + BaseColumns._ID + ", " + COLUMN_DESCRIPTION + ", " + COLUMN_DATE + ", " + COLUMN_LOG + ", " + COLUMN_CODE_DEVICE + ", strftime('%H', " + COLUMN_DATE + "), " + COLUMN_INTERN_OPERATION + ", " + COLUMN_SERVICE_DATE + ", " + COLUMN_SYNCHRONIZED + ", " + COLUMN_SIGNATURE + ", " + COLUMN_PREVIOUS_SIGNATURE + ", " + COLUMN_FIRST_SIGNATURE+" FROM " + TABLE + " WHERE 1 ";
        // Code filter: for example [3, 7] appends AND code IN (3,7) and [3] appends AND code = 3,
        // while null or an empty list adds no filter; both branches rebuild the same base text.
        if (listCodePossible != null && listCodePossible.size() > 0 ) {
            if (listCodePossible.size() > 1) {
                Iterator<Integer> iterator = listCodePossible.iterator();
                query = " SELECT " + BaseColumns._ID + ", " + COLUMN_DESCRIPTION + ", " + COLUMN_DATE + ", " + COLUMN_LOG + ", " + COLUMN_CODE_DEVICE + ", strftime('%H', " + COLUMN_DATE + "), " + COLUMN_INTERN_OPERATION + ", " + COLUMN_SERVICE_DATE + ", " + COLUMN_SYNCHRONIZED + ", " + COLUMN_SIGNATURE + ", " + COLUMN_PREVIOUS_SIGNATURE + ", " + COLUMN_FIRST_SIGNATURE + " FROM " + TABLE + " WHERE 1 ";
                query += " AND " + COLUMN_INTERN_OPERATION + " IN (";
                while (iterator.hasNext()) {
                    query += iterator.next();
                    if (iterator.hasNext())
                        query += ",";
                }
                query += ")";
            } else {
                query = " SELECT " + BaseColumns._ID + ", " + COLUMN_DESCRIPTION + ", " + COLUMN_DATE + ", " + COLUMN_LOG + ", " + COLUMN_CODE_DEVICE + ", strftime('%H', " + COLUMN_DATE + "), " + COLUMN_INTERN_OPERATION + ", " + COLUMN_SERVICE_DATE + ", " + COLUMN_SYNCHRONIZED + ", " + COLUMN_SIGNATURE + ", " + COLUMN_PREVIOUS_SIGNATURE + ", " + COLUMN_FIRST_SIGNATURE + " FROM " + TABLE + " WHERE 1 ";
                query += " AND " + COLUMN_INTERN_OPERATION + " = "+listCodePossible.get(0);
            }
        }
        // The date filter takes precedence over onlyNonSynchronized; with neither, the query has
        // no ORDER BY.
        if (date != null) {
            if (!descOrder)
                query += " AND date("+COLUMN_DATE+") = date(?) ORDER BY "+BaseColumns._ID+" ASC";
            else
                query += " AND date("+COLUMN_DATE+") = date(?) ORDER BY "+BaseColumns._ID+" DESC";
        } else if (onlyNonSynchronized)
            query += " AND "+COLUMN_SYNCHRONIZED+" = 0 ORDER BY "+BaseColumns._ID+" ASC";
        // SQLite reads LIMIT a , b as offset a and count b, so {0, 50} returns the first 50 rows;
        // a non-empty array needs at least two elements or limit[1] throws.
        if (limit != null && limit.length > 0) {
            query += " LIMIT " + limit[0] + " , " + limit[1];
        }
        return query;
    }

    /**
     * Returns one day's events newest id first, optionally restricted to the given codes and paged
     * by limit; a null date means no day filter and no ordering, otherwise the date is the single
     * bound argument getQuery expects.
     */
    public ArrayList<Event> get(String date, int[] limit, List<Integer> listCodePossible) {
        ArrayList<Event> result = new ArrayList<>();
        Cursor cursor = myDataBase.rawQuery(getQuery(date, false, limit, listCodePossible, true), date != null ? new String[]{date} : null);
        if (cursor.moveToFirst()) {
            do {
                Debug.d(TAG, cursor.getString(3));
                // Built from the indexes listed in getQuery; column 5, the hour, is not read.
                Event event = new Event(cursor.getInt(0), cursor.getInt(6), cursor.getInt(6), cursor.getString(1), cursor.getString(7), _MainTracingManager.getDate(cursor.getString(2)), cursor.getString(3), cursor.getString(4), cursor.getString(9));
                // Only a stored 1 counts as synchronized.
                event.setSync((cursor.getInt(8) == 1));
                event.setPreviousSignature(cursor.getString(10));
                event.setHasReportSignature(cursor.getString(11));
                result.add(event);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
     }

    /**
     * The string is spliced into IN (...) as it stands, so it must be a comma-separated id list
     * such as 4,5,9; all those rows get synchronized = 1.
     */
    public void setSynchronized(String listIdCommaSeparate) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_SYNCHRONIZED, 1);

        myDataBase.update(TABLE, cv, BaseColumns._ID+" IN ("+listIdCommaSeparate+")", null);
    }

    /**
     * Returns at most 50 pending rows, oldest id first, each serialised by Event.writeJSON; once
     * their ids go through setSynchronized, the next call returns the following batch.
     */
    public JSONArray getNotSynchronized() {
        JSONArray result = new JSONArray();
        Cursor cursor = myDataBase.rawQuery(getQuery(null, true, new int[]{0, 50}, null, false), null);
        if (cursor.moveToFirst()) {
            do {
                Event event = new Event(cursor.getInt(0), cursor.getInt(6), cursor.getInt(6), cursor.getString(1), cursor.getString(7), _MainTracingManager.getDate(cursor.getString(2)), cursor.getString(3), cursor.getString(4), cursor.getString(9));
                result.put(event.writeJSON());
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    public void reset(String label) {
        Debug.e(TAG, "reset() is called");
        // Only rows already synchronized are removed, so pending rows stay whatever their date;
        // SERVICE_DATE is compared as text with date(label), which follows calendar order only
        // when both are yyyy-MM-dd.
        int affected = myDataBase.delete(TABLE, COLUMN_SERVICE_DATE + " <= date(?)" + " AND " + COLUMN_SYNCHRONIZED + " = 1 ", new String[]{label});
        Debug.e(TAG, "affected = "+affected);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(Context context, Event event) {
        ContentValues contentValues = new ContentValues();

        // The newest row by id holds the last signature of the chain; LIMIT 1 means the loop below
        // runs at most once.
        Cursor cursor = myDataBase.rawQuery("SELECT " + COLUMN_SIGNATURE + " FROM " + TABLE + " ORDER BY " + BaseColumns._ID + " DESC LIMIT 1", null);
        String signature = "";
        if (cursor.moveToFirst()) {
            do {
                signature = cursor.isNull(0)?"":(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Previous signature and the N/O flag are set before jet is called, so they are on the
        // event when it is signed; the flag is N only when there is no earlier signature, from an
        // empty table or a null value.
        event.setPreviousSignature(signature);
        event.setHasReportSignature(signature.isEmpty()?"N":"O");

        String signatureGenerated = RSASignatureGenerator.jet(context, event);
        event.setSignature(signatureGenerated);

        contentValues.put(COLUMN_INTERN_OPERATION, event.getCode());
        contentValues.put(COLUMN_DESCRIPTION, event.getDescription());
        contentValues.put(COLUMN_DATE, dateTimeFormat.format(event.getHorodatage()));
        // Service date comes from the current service when one exists, otherwise from the event's
        // own day as yyyy-MM-dd.
        if (ServiceManager.getInstance().getCurrent() != null) {
            contentValues.put(COLUMN_SERVICE_DATE, ServiceManager.getInstance().getCurrent().getDate());
        } else {
            contentValues.put(COLUMN_SERVICE_DATE, dateFormat.format(event.getHorodatage()));
        }
        contentValues.put(COLUMN_LOG, event.getOperateur());
        contentValues.put(COLUMN_CODE_DEVICE, event.getTerminal());
        // New rows always start unsynchronized, which is what getNotSynchronized selects.
        contentValues.put(COLUMN_SYNCHRONIZED, 0);

        contentValues.put(COLUMN_PREVIOUS_SIGNATURE, event.getPreviousSignature());
        contentValues.put(COLUMN_SIGNATURE, event.getSignature());
        contentValues.put(COLUMN_FIRST_SIGNATURE, event.hasReportSignature());

        return myDataBase.insert(TABLE, null, contentValues);
    }

}
