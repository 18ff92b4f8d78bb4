/*
 * Keeps the list of tax rates in the tva_rates table and reads rows back as Tax objects, either
 * all at once, by ID or by rate. insert wipes the table and refills it from a JSON array, and
 * every lookup reads whatever the last insert left behind.
 */
package com.evvador.database.datas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.Tax;
import com.evvador.utility.Debug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvaRateHelper {

    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_NAME = "N_TVA_RATE";
    private static final String COLUMN_RATE = "P_TVA_RATE";
    private static final String TABLE = "tva_rates";

    private static String COLUMNS[] = {
            COLUMN_ID,
            COLUMN_NAME,
            COLUMN_RATE
    };

    private SQLiteDatabase myDataBase;

    private void initialize(){
        try {
            myDataBase.execSQL("CREATE TABLE "+TABLE+" (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "ID INTEGER, " +
                    "N_TVA_RATE TEXT, " +
                    "P_TVA_RATE REAL" +
                    ")");
        }catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    public TvaRateHelper(SQLiteDatabase myDataBase){
        this.myDataBase = myDataBase;
        initialize();
    }

    /**
     * Deletes every row, then inserts one row per element. A JSONException is caught and logged,
     * which ends the loop: elements before the bad one stay inserted, the rest are skipped, and
     * the caller is not told. The results of the individual inserts are not checked either.
     */
    public void insert(JSONArray set){
        myDataBase.delete(TABLE, null, null);
        try {
            for (int i = 0; i < set.length(); i++) {
                JSONObject product = new JSONObject(set.get(i).toString());
                Tax data = new Tax(product);
                final ContentValues values = new ContentValues();
                values.put(COLUMN_ID, data.getId());// Id
                values.put(COLUMN_NAME, data.getName());
                values.put(COLUMN_RATE, data.getPercent());
                myDataBase.insert(TABLE, null, values);
            }
        }catch (JSONException e) {
            Debug.e("_MainDatabaseHelper", "JSONException", e);
        }

    }

    /**
     * The indices follow COLUMNS: 0 is the ID, 1 the name and 2 the rate.
     */
    private Tax generate(Cursor cursor){
        return new Tax(
                cursor.getLong(0),// ID
                cursor.getString(1),
                cursor.getFloat(2)
        );
    }

    /**
     * Returns every stored rate in no specified order, or an empty list when the table is empty.
     */
    public List<Tax> get(){
        List<Tax> taxes = new ArrayList<>();

        final Cursor cursor = myDataBase.query(
                TABLE,
                COLUMNS,
                null,
                null,
                null,
                null,
                null
        );

        if(cursor.moveToFirst()) {
            do {
                taxes.add(generate(cursor));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return taxes;
    }

    /**
     * Returns null when no rate has this ID. If several rows share the ID, the first row the query
     * returns is used.
     */
    public Tax get(long id){
        Cursor cursor = myDataBase.query(
                TABLE,
                COLUMNS,
                COLUMN_ID + " = ?",
                new String[] { String.valueOf(id) },
                null,
                null,
                null
        );

        Tax taxRate = null;
        if (cursor.moveToFirst())
            taxRate = generate(cursor);

        cursor.close();
        return taxRate;
    }

    /**
     * The rate is bound as its decimal string, so 20.0f is sent as "20.0" and SQLite converts it
     * to a number to compare with the REAL column. The match is exact, so a stored rate with a
     * slightly different binary value is not found, and the method returns null.
     */
    public Tax getByRate(float rate){
        Cursor cursor = myDataBase.query(
                TABLE,
                COLUMNS,
                COLUMN_RATE + " = ?",
                new String[] { String.valueOf(rate) },
                null,
                null,
                null
        );

        Tax taxRate = null;
        if (cursor.moveToFirst())
            taxRate = generate(cursor);

        cursor.close();
        return taxRate;
    }
}
