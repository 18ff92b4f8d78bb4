/*
 * Stores the accountant bank list as one JSON text value in the "accountant_banks" table, using
 * the SQLiteDatabase owned by _MainDatabaseHelper. insert clears the table and writes the new
 * value. get parses the first row's "list" array into Bank objects. The constructor creates the
 * table before either is used.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evvador.datas.Bank;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountantBankHelper {
    private static final String TABLE = "accountant_banks";
    private static final String TAG = "AccountantBankHelper";
    private static final String COLUMN_BANKS_INFORMATIONS = "INFORMATIONS";
    private final SQLiteDatabase myDataBase;
    private final _MainDatabaseHelper activity;

    /**
     * Both fields point to the same database, because myDataBase is copied from activity.
     */
    AccountantBankHelper(_MainDatabaseHelper activity) {
        this.myDataBase = activity.myDataBase;
        this.activity = activity;

        this.initialize();
    }

    private void initialize() {
        try {
            String create = " CREATE TABLE " + TABLE + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_BANKS_INFORMATIONS + " TEXT)";

            // A failed CREATE, as when the table already exists, is only logged.
            this.activity.myDataBase.execSQL(create);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * Returns true only when SQLiteDatabase.insert gives a positive row id, which excludes its -1
     * failure value. The old row is deleted even if the new insert fails.
     */
    public boolean insert(JSONObject value){
        this.myDataBase.delete(TABLE, null, null);
        ContentValues values = new ContentValues();
        values.put(COLUMN_BANKS_INFORMATIONS, value.toString());
        return this.myDataBase.insert(TABLE, null, values) > 0;
    }

    /**
     * With no row, the list comes back empty. A JSON error is logged and ends the loop, so the
     * Banks parsed before the bad entry are still returned. For example, {"list":[{...},{...}]}
     * yields two Banks.
     */
    public ArrayList<Bank> get(){
        ArrayList<Bank> list = new ArrayList<>();

        String[] projection = { COLUMN_BANKS_INFORMATIONS };
        Cursor cursor = this.myDataBase.query(TABLE, projection, null, null, null, null, null);
        if(cursor.moveToFirst()) { // get only the first line
            try {
                JSONObject json = new JSONObject(cursor.getString(0));
                JSONArray array = json.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    list.add(new Bank(array.getJSONObject(i)));
                }
            } catch (Exception e){
                Debug.e(TAG, "JSONException", e);
            }
        }
        cursor.close();

        return list;
    }
}
