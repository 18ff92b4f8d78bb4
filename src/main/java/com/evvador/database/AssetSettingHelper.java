/*
 * Stores one JSON settings object as text in a single-column table and reads individual values
 * from it. insert replaces whatever is stored, and each getter reads and parses the row again on
 * every call. When the row, the key or the JSON is missing or invalid, a getter falls back to a
 * default: 30 for expiration days, 0 for privacy, an empty list for payment means.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetSettingHelper {
    private final static String TABLE = "asset_settings";
    private final static String COLUMN_JSON_DATA = "JSON_VALUE";

    private final SQLiteDatabase myDataBase;


    public AssetSettingHelper(_MainDatabaseHelper evvadorDatabaseHelper) {
        myDataBase = evvadorDatabaseHelper.myDataBase;

        initialize();
    }

    /**
     * Once the table exists, CREATE throws SQLException, which is caught and logged so that
     * construction still succeeds.
     */
    private void initialize() {
        try {
            myDataBase.execSQL(" CREATE TABLE "+TABLE+" (" +
                    COLUMN_JSON_DATA+" TEXT "+
                    ")");
        } catch(SQLException e){
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * Only the first row is read. An empty table, or text that does not parse, yields an empty
     * JSONObject, so the getters then see missing keys and return their defaults.
     */
    private JSONObject get() {
        JSONObject settings = new JSONObject();
        Cursor c = myDataBase.query(TABLE, new String[]{COLUMN_JSON_DATA},null,null,null,null,null);
        // Without moveToFirst succeeding, settings stays as the empty object created above.
        if (c.moveToFirst()) {
            try {
                settings = new JSONObject(c.getString(0));
            } catch (JSONException e) {
                Debug.e("AccountHelper", "JSONException", e);
            }
        }
        c.close();
        return settings;
    }

    /**
     * Returns 30 unless the stored object has an "expiration" value that can be read as an int.
     */
    public int getExpirationDays() {
        JSONObject settings = get();
        int value = 30; // default value
        try {
            // getInt throws JSONException when the key is missing or its value cannot be read as
            // an int; the default then stays in value.
            value = settings.getInt("expiration");
        } catch (JSONException e) {
            Debug.e("AccountHelper", "JSONException", e);
        }
        return value;
    }

    public int getPrivacy() {
        JSONObject settings = get();
        int value = 0; // default value for privacy
        try {
            value = settings.getInt("privacy");
        } catch (JSONException e) {
            Debug.e("AccountHelper", "JSONException", e);
        }
        return value;
    }

    /**
     * Reads the "payment_means" array as a list of ids. The catch is outside the loop, so the
     * first bad element ends the reading and keeps what came before it: [3, "x", 5] gives [3].
     */
    public ArrayList<Long> getPaymentMeans() {
        ArrayList<Long> paymentMeans = new ArrayList<>();
        JSONObject settings = get();
        try {
            JSONArray jsonArray = settings.getJSONArray("payment_means");
            // A missing key makes getJSONArray throw before the loop, which leaves the list empty.
            for (int i = 0; i < jsonArray.length(); i++) {
                paymentMeans.add(
                        jsonArray.getLong(i)
                );
            }
        } catch (JSONException e) {
            Debug.e("AccountHelper", "JSONException", e);
        }
        return paymentMeans;
    }

    /**
     * Delete-then-insert keeps the table to a single row, which is the only row get reads.
     */
    public void insert(JSONObject settings) {

        // A null whereClause deletes every row.
        myDataBase.delete(TABLE, null, null);

        ContentValues values = new ContentValues();
        values.put(COLUMN_JSON_DATA, settings.toString());

        myDataBase.insert(TABLE, null, values);
    }

}
