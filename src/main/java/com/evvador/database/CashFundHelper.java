/*
 * Keeps a running balance per payment mean in the cash_fund table, where each row stores the new
 * total (VALUE) and the amount that produced it (ADD_VALUE), and the row with the highest _id is
 * the current balance. The constructor takes the shared database from _MainDatabaseHelper and runs
 * initialize, which creates the table, prunes old rows and adds two later columns. update reads
 * the balance through get, adds the amount and inserts a new row. diff, the history query and the
 * JSON exports read the same rows. In get and update, cash, money and cashback share one balance
 * stored under the cash id.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.payment.MovementConstant;
import com.evvador.dialogs.CashFundHistoryDialog;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashFundHelper {
    public static final String TAG = "CashFundHelper";
    public static final String TABLE = "cash_fund";
    /**
     * ADD_VALUE and SYNCHRONIZED are missing from the CREATE statement; initialize adds them with
     * ALTER TABLE.
     */
    private static String COLUMN_ID = "_id",
            COLUMN_ID_PAYMENT_MEAN = "ID_PAYMENT_MEAN",
            COLUMN_VALUE = "VALUE",
            COLUMN_DATE = "DATE",
            COLUMN_COMMENT = "COMMENT",
            COLUMN_NAME = "NAME",
            COLUMN_ADD_VALUE = "ADD_VALUE",
            COLUMN_SYNCHRONIZED = "SYNCHRONIZED";
    /**
     * Order matters: get reads VALUE by index 2 of this array.
     */
    private static String[] COLUMNS = {COLUMN_ID, COLUMN_ID_PAYMENT_MEAN, COLUMN_VALUE, COLUMN_DATE, COLUMN_COMMENT, COLUMN_NAME, COLUMN_ADD_VALUE, COLUMN_SYNCHRONIZED};
    private SQLiteDatabase myDataBase;
    private Context ctx;

    CashFundHelper(Context context, _MainDatabaseHelper helper) {
        ctx = context;
        myDataBase = helper.myDataBase;
        initialize();
    }

    private void initialize() {
        try {

            // With no IF NOT EXISTS, this fails on every run after the first; the catch logs the
            // error and lets the pruning and column steps still run.
            String query = " CREATE TABLE " + TABLE + " ( "
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_ID_PAYMENT_MEAN + " INTEGER, "
                    + COLUMN_DATE + " TEXT, "
                    + COLUMN_VALUE + " REAL, "
                    + COLUMN_COMMENT + " TEXT, "
                    + COLUMN_NAME + " TEXT)";
            myDataBase.execSQL(query);
        } catch (android.database.SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }

        // on supprime toutes les écritures de plus de 10 jours
        // sauf la dernière écriture de chaque moyen de paiement
        myDataBase.execSQL(" DELETE FROM " + TABLE
                + " WHERE DATE(" + COLUMN_DATE + ") <= date('now','-10 day') "
                + " AND "+COLUMN_ID+" NOT IN "
                + "(SELECT max("+COLUMN_ID+") FROM "+TABLE+" " +
                "GROUP BY "+COLUMN_ID_PAYMENT_MEAN+") ");

        // Adds the columns the CREATE lacks; existing rows get SYNCHRONIZED 0, which the filter in
        // the history query treats as not yet synchronized, and ADD_VALUE null.
        _MainDatabaseHelper.execEach(myDataBase,
                " ALTER TABLE " + TABLE + " ADD COLUMN "+COLUMN_SYNCHRONIZED+" INTEGER DEFAULT 0  ",
                " ALTER TABLE " + TABLE + " ADD COLUMN "+COLUMN_ADD_VALUE+" REAL  "); // montant ajouté par l'écriture

    }

    public static boolean isEnable(Context context) {
        return LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.CASHFLOW, false);
    }

    /**
     * The key built here matches the one getAutomaticOutput reads (CASH_FLOW_AUTOMATIC_OUTPUT +
     * "_" + id).
     */
    public static boolean setAutomaticOutput(Context context, long id_payment_mean, boolean state) {
        return LocalPreferenceManager.getInstance(context).putBoolean("cash_flow_automatic_output_"+id_payment_mean, state);
    }

    private static final String CASH_FLOW_AUTOMATIC_OUTPUT = "cash_flow_automatic_output";

    /**
     * A stored flag wins; without one, credit card, American Express, Diners Club and transfer
     * default to true and every other mean to false, so an unset transfer id returns true.
     */
    public boolean getAutomaticOutput(Context context, long id_payment_mean) {
        boolean defaultAutomaticOutput = false;
        if (id_payment_mean == MovementConstant.CONSTANT_CREDIT_CARD
            || id_payment_mean == MovementConstant.CONSTANT_AMERICAN_EXPRESS
            || id_payment_mean == MovementConstant.CONSTANT_DINERS_CLUB
            || id_payment_mean == MovementConstant.CONSTANT_TRANSFER){
            defaultAutomaticOutput = true;
        }

        return LocalPreferenceManager.getInstance(context).getBoolean(CASH_FLOW_AUTOMATIC_OUTPUT+"_"+id_payment_mean, defaultAutomaticOutput);
    }

    /**
     * Amount minus the current balance, with money and cashback mapped to cash by get: a balance
     * of 120 and an amount of 150 give 30.
     */
    public float diff(Context context, long id_payment_mean, float amount) {
        return amount - get(id_payment_mean);
    }

    /**
     * Builds rows for the history dialog; unlike get, the id is used as given, with no cash
     * aliasing.
     */
    public ArrayList<CashFundHistoryDialog.CashFundHistory> getAll(long id_payment_mean, boolean reverse, boolean filter_synchronized) {
        ArrayList<CashFundHistoryDialog.CashFundHistory> history = new ArrayList<>();

        String sql = " SELECT cf."+COLUMN_ID+", cf."+COLUMN_ID_PAYMENT_MEAN+", cf."+COLUMN_NAME+", cf."+COLUMN_DATE+", cf."+COLUMN_VALUE+", cf."+COLUMN_COMMENT+", cf."+COLUMN_ADD_VALUE+" "
                        + " FROM "+TABLE+" cf "
                        + " WHERE 1 ";

        // 99999 skips the payment-mean filter, so rows of every mean are returned.
        if (id_payment_mean != 99999L) {
            sql += " AND cf."+COLUMN_ID_PAYMENT_MEAN+" = "+id_payment_mean;
        }

        if (filter_synchronized) {
            sql += " AND cf."+COLUMN_SYNCHRONIZED+" = 0 ";
        }

        sql += " ORDER BY cf."+COLUMN_ID;

        if (reverse) {
            sql += " DESC ";
        }

        Cursor cursor = myDataBase.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                // Indexes follow the SELECT order: 1 payment mean, 4 value, 6 added value, 2 name,
                // 3 date, 5 comment.
                CashFundHistoryDialog.CashFundHistory hist = new CashFundHistoryDialog.CashFundHistory(cursor.getLong(1), cursor.getFloat(4), cursor.getFloat(6), cursor.getString(2), cursor.getString(3), cursor.getString(5));
                history.add(hist);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return history;
    }

    /**
     * Returns one object per payment mean. With a single max() aggregate, SQLite takes the bare
     * VALUE from the row holding the greatest DATE text.
     */
    public JSONArray getAllNew() {

        JSONArray result = new JSONArray();

        String sql = " SELECT cf."+COLUMN_ID_PAYMENT_MEAN+", max(cf."+COLUMN_DATE+"), cf."+COLUMN_VALUE+" "
                + " FROM "+TABLE+" cf "
                + " GROUP BY cf."+COLUMN_ID_PAYMENT_MEAN;
        Cursor cursor = myDataBase.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                try {
                    JSONObject object = new JSONObject();
                    object.put("id_payment_mean", cursor.getLong(0));
                    object.put("value", cursor.getDouble(2));
                    result.put(object);
                } catch (JSONException j) {
                    Debug.e(TAG, "JSONException "+j.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return result;
    }

    /**
     * "id" is the payment-mean id (index 1), not the row _id at index 0, and "date" is the
     * greatest DATE of that mean.
     */
    public JSONArray getAll() {

        JSONArray result = new JSONArray();

        String sql = " SELECT cf."+COLUMN_ID+", cf."+COLUMN_ID_PAYMENT_MEAN+", cf."+COLUMN_NAME+", max(cf."+COLUMN_DATE+"), cf."+COLUMN_VALUE+", cf."+COLUMN_COMMENT+" "
                + " FROM "+TABLE+" cf "
                + " GROUP BY cf."+COLUMN_ID_PAYMENT_MEAN;
        Cursor cursor = myDataBase.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                try {
                    JSONObject object = new JSONObject();
                    object.put("id", cursor.getLong(1));
                    object.put("name", cursor.getString(2));
                    object.put("date", cursor.getString(3));
                    object.put("value", cursor.getDouble(4));
                    result.put(object);
                } catch (JSONException j) {
                    Debug.e(TAG, "JSONException "+j.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return result;
    }

    public double get() {
        return (double) get(MovementConstant.CONSTANT_CASH);
    }
    /**
     * Money and cashback are read from the cash balance. The LIMIT rides in the orderBy argument
     * so only the newest row comes back. With no row, the result is 0.
     */
    public float get(long id_payment_mean) {
        String where = COLUMN_ID_PAYMENT_MEAN+" = ? ";
        String[] args = {String.valueOf((id_payment_mean == MovementConstant.CONSTANT_CASH || id_payment_mean == MovementConstant.CONSTANT_MONEY || id_payment_mean == MovementConstant.CONSTANT_CASHBACK ? MovementConstant.CONSTANT_CASH : id_payment_mean))};
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, where, args, null, null, COLUMN_ID+" DESC LIMIT 1 ");
        float cash_fund = 0;
        if (cursor.moveToFirst()) {
            cash_fund = cursor.getFloat(2);
        }
        cursor.close();
        return cash_fund;
    }

    /**
     * Appends a row rather than editing one. For example, a balance of 10.5 plus a value of 2.25
     * with 2 decimals stores 12.75 with ADD_VALUE 2.25. Returns the id from SQLiteDatabase.insert,
     * which is -1 on failure.
     */
    public long update(Context context, long id_payment_mean, String name, float value) {
        // The alias mapping must happen before the insert so that the row is filed under the id
        // get reads from.
        if (id_payment_mean == MovementConstant.CONSTANT_MONEY || id_payment_mean == MovementConstant.CONSTANT_CASHBACK || id_payment_mean == MovementConstant.CONSTANT_CASH) {
            id_payment_mean = MovementConstant.CONSTANT_CASH;
        }

        float current_value = this.get(id_payment_mean);
        float new_value = Tools.round(current_value + value, MyApplication.getDecimals());

        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_ID_PAYMENT_MEAN, id_payment_mean);
        newValues.put(COLUMN_VALUE, new_value);
        newValues.put(COLUMN_ADD_VALUE, value);
        newValues.put(COLUMN_DATE, Tools.now());
        newValues.put(COLUMN_COMMENT, "");
        newValues.put(COLUMN_NAME, name);
        return myDataBase.insert(TABLE, null, newValues);
    }
}
