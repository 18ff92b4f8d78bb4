/*
 * Keeps the merchant account as a single JSON text value in the ACCOUNT table, using the
 * SQLiteDatabase owned by _MainDatabaseHelper. The constructor creates the table. insert replaces
 * whatever row is there and then reinitializes the MerchantAccount singleton. getGson parses the
 * stored row back with Gson, and hasOption forwards to MerchantAccount. The string constants are
 * option keys, and the integer constants are reseller and agency identifiers.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.account.MerchantAccount;
import com.evvador.utility.Debug;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class AccountHelper {
    // gestion des commandes web
    public static final String ORDER_GESTION = "ORDER_GESTION";
    public static final String STOCK_GESTION = "STOCK_GESTION";
    // gestion des recycleurs RenvoVex
    public static final String RENVOVEX_RECYCLER_GESTION = "RENVOVEX_RECYCLER_GESTION";
    // gestion des recycleurs SolviTec
    public static final String SOLVITEC_RECYCLER_GESTION = "SOLVITEC_RECYCLER_GESTION";
    // gestion des recycleurs Glory
    public static final String GLORY_RECYCLER_GESTION = "GLORY_RECYCLER_GESTION";
    // gestion des commandes en ligne (web et borne)
    public static final String ONLINE_ORDER_GESTION = "ONLINE_ORDER_GESTION";
    public static final String THAIS_GESTION = "THAIS_GESTION";
    // gestion des comptes cashless
    public static final String CASHLESS_GESTION = "CASHLESS_GESTION";
    public static final String NORMERA_GESTION = "NORMERA_GESTION";
    public static final String DELIVERECT_GESTION = "DELIVERECT_GESTION";
    public static final String RESERVE_GESTION = "RESERVE_GESTION";
    public static final String FIDELITY_GESTION = "FIDELITY_GESTION";
    public static final String STOCK_PARTS_GESTION = "STOCK_PARTS_GESTION";
    public static final String KITCHEN_DISPLAY_GESTION = "KITCHEN_DISPLAY_GESTION";
    public static final String SHARED_NOTE_GESTION = "SHARED_NOTE_GESTION";
    public static final String GEHO_GESTION = "GEHO_GESTION";

    // Revendeurs

    public static final int RESALER_EVVADOR = 1;
    public static final int RESALER_MONEY30 = 54;
    // Agency
    public static final int AGENCY_ALROTRO = 178;
    public static final int AGENCY_SMILE_AND_PAY = 238;
    private final static String TAG = "AccountHelper";
    private static final String COLUMN_JSON_DATA = "JSON_VALUE";
    /**
     * One text column and no key: this class treats the table as a slot for a single JSON
     * document.
     */
    private final String TABLE = "ACCOUNT";
    private final SQLiteDatabase myDataBase;

    /**
     * Building the helper also runs table creation, so it can be read or written as soon as it
     * exists.
     */
    public AccountHelper(_MainDatabaseHelper activity) {
        Debug.d(TAG, "AccountHelper is called");
        this.myDataBase = activity.myDataBase;

        this.initialize();
    }

    private void initialize() {
        Debug.d(TAG, "initialize() is called");
        try {
            String create = " CREATE TABLE " + TABLE + " (" +
                    COLUMN_JSON_DATA + " TEXT)";

            // Fails when the table already exists; the error is logged and the existing data is
            // kept.
            this.myDataBase.execSQL(create);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * Returns an empty JsonObject when the table has no row; otherwise it parses only the first
     * row. For example, a stored {"a":1} returns an object with a=1.
     */
    public JsonObject getGson() {
        Debug.d(TAG, "getGson() is called");
        JsonObject object = new JsonObject();

        String[] projection = { // get all columns
                COLUMN_JSON_DATA };
        Cursor cursor = this.myDataBase.query(TABLE, projection, null, null, null, null, null);
        if(cursor.moveToFirst()) { // get only the first line
            object = new Gson().fromJson(cursor.getString(0), JsonObject.class);
        }
        cursor.close();
        return object;
    }

    public void insert(JSONObject value) {
        Debug.d(TAG, "insert() is called");
        // Clearing before inserting means the table holds at most the one row this method writes,
        // as far as this class writes to it.
        this.myDataBase.delete(TABLE, null, null);
        ContentValues values = new ContentValues();
        values.put(COLUMN_JSON_DATA, value.toString());
        this.myDataBase.insert(TABLE, null, values);

        // The singleton is reinitialized after every write, including writes whose insert failed.
        MerchantAccount.Companion.getInstance().initialize();
    }

    /**
     * Does not read the table; the answer comes from the MerchantAccount singleton, typically
     * checked with keys such as ORDER_GESTION.
     */
    public boolean hasOption(String option) {
        return MerchantAccount.Companion.getInstance().hasOption(option);
    }

    /**
     * Returns a fixed string; no stored data is used.
     */
    public String getSubscriptionLink() {
        Debug.d(TAG, "getSubscriptionLink() is called");
        return "https://cloud.portal.example/login/#!/?continue=%2Fmy%2F";
    }
}
