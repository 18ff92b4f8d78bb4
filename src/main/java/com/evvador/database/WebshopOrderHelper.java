/*
 * Keeps one row per webshop order ID in the webshop_orders table, holding the order's reference,
 * its date and a print counter, N_PRINT. The helper reuses the SQLiteDatabase that
 * _MainDatabaseHelper has already opened, so it must be built after that connection exists, and
 * its constructor tries to create the table. insert adds a row only for an order ID it has not
 * seen and starts N_PRINT at -1. updateNPrint adds one to that counter, and getPrint reads it
 * back, returning 1 when the order has no row. The public methods are synchronized, so on one
 * instance a read and the write that follows it are not interleaved with another caller's.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.Order;
import com.evvador.utility.Debug;

import org.json.JSONException;

public class WebshopOrderHelper {
    public static final String TABLE = "webshop_orders";
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_N_PRINT = "N_PRINT";

    private static final String COLUMN_REFERENCE = "REFERENCE";
    private static final String COLUMN_DATE = "DATE";

    private final _MainDatabaseHelper activity;
    public static final String TAG = "WebshopOrderHelper";
    private final SQLiteDatabase myDataBase;

    WebshopOrderHelper(_MainDatabaseHelper activity)
    {
        this.activity = activity;
        // Takes the connection from the owner at construction time; openDataBase assigns it before
        // building this helper, otherwise this field would hold null for every query below.
        myDataBase = activity.myDataBase;
        try {
            initialize();
        } catch (SQLException sqle)
        {
            Debug.e(TAG , "SQLException" , sqle);
        }
    }

    private void initialize()
    {
        Debug.d(TAG , "initialize is called");
        try
        {
            // A plain CREATE TABLE with no IF NOT EXISTS: once the table exists this throws
            // SQLException, which is logged and ignored, so rows from earlier runs are kept.
            activity.myDataBase.execSQL(" CREATE TABLE "+TABLE+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "+COLUMN_ID+" INTEGER, "+COLUMN_REFERENCE+" TEXT, "+COLUMN_DATE+" TEXT, "+COLUMN_N_PRINT+" INTEGER)");
        }
        catch (SQLException sqle)
        {
            Debug.e(TAG , "SQLException" , sqle);
        }
    }

    public synchronized int getPrint(long order) {
        // The default of 1 is what a caller gets for an order with no row; if several rows share
        // the ID, only the first one returned is read.
        int result = 1;
        Cursor cursor = myDataBase.query(TABLE,
                new String[]{COLUMN_N_PRINT},
                COLUMN_ID + " = ?",
                new String[]{String.valueOf(order)},
                null, null, null);

        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    public synchronized void updateNPrint(Order order) throws JSONException {
        // Récupérer l'enregistrement existant
        Cursor cursor = myDataBase.query(TABLE,
                new String[]{"_id", COLUMN_N_PRINT},
                COLUMN_ID + " = ?",
                new String[]{String.valueOf(order.getId())},
                null, null, null);

        long rowId = -1;
        long currentPrint = 0;
        boolean exists = cursor.moveToFirst();

        if (exists) {
            rowId = cursor.getLong(0);
            currentPrint = cursor.getInt(1);
        }
        cursor.close();

        if (exists) {
            // Mettre à jour N_PRINT
            ContentValues values = new ContentValues();
            // Example: a row inserted with N_PRINT -1 reads 0 after one call and 1 after two. When
            // the order has no row, nothing is written.
            values.put(COLUMN_N_PRINT, currentPrint + 1);

            myDataBase.update(TABLE, values,
                    "_id = ?",
                    new String[]{String.valueOf(rowId)});
        }
    }

    public synchronized void insert(Order order) throws JSONException {
        Debug.d(TAG , "insert is called");
        // Vérifier si l'ID existe déjà
        Cursor cursor = myDataBase.query(TABLE,
                new String[]{"_id"},
                COLUMN_ID + " = ?",
                new String[]{String.valueOf(order.getId())},
                null, null, null);

        boolean exists = cursor.moveToFirst();
        long rowId = -1;

        if (exists) {
            rowId = cursor.getLong(0);
        }
        cursor.close();

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, order.getId());
        values.put(COLUMN_REFERENCE, order.getReference());
        values.put(COLUMN_DATE, order.getDate());
        // Only an unseen ID gets a row, so calling insert again for the same order leaves its
        // stored reference, date and counter as they were.
        if (!exists) {
            // Nouvel enregistrement : INSERT
            values.put(COLUMN_N_PRINT, -1);
            myDataBase.insert(TABLE, null, values);
        }
    }
}
