/*
 * Stores tax groupings in the tva_codes table, each pairing two tax rate IDs with two percentages.
 * insert first sets ARCHIVE to 2 on every row, then updates or adds the rows from the new set.
 * Groupings missing from the set therefore stay in the table but drop out of the list returned by
 * get(). Reading a row also looks up both of its tax rates through the main helper's
 * tvaRateHelper, so those rates must already be stored for the Tax objects to be found.
 */
package com.evvador.database.datas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.Tax;
import com.evvador.datas.TaxGrouping;
import com.evvador.utility.Debug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxGroupingSQLHelper {

    private final static String TAG = "TaxGroupingSQLHelper";

    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_NAME = "N_TVA_CODE";
    private static final String COLUMN_TAX_1 = "ID_TVA1";
    private static final String COLUMN_TAX_2 = "ID_TVA2";
    private static final String COLUMN_PERCENT_1 = "P_TVA1";
    private static final String COLUMN_PERCENT_2 = "P_TVA2";
    private static final String COLUMN_ARCHIVE = "ARCHIVE";

    private static final String COLUMNS[] = {
            COLUMN_ID,
            COLUMN_NAME,
            COLUMN_TAX_1,
            COLUMN_TAX_2,
            COLUMN_PERCENT_1,
            COLUMN_PERCENT_2,
            COLUMN_ARCHIVE
    };

    private SQLiteDatabase myDataBase;
    /**
     * Kept so that generate can reach tvaRateHelper when it turns rows into TaxGrouping objects.
     */
    private _MainDatabaseHelper activity;

    private void initialize(){

        try {
            myDataBase.execSQL(
                    " CREATE TABLE tva_codes (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "ID INTEGER, " +
                            "N_TVA_CODE TEXT, " +
                            "P_TVA1 REAL, " +
                            "P_TVA2 REAL, " +
                            "ID_TVA1 INTEGER, " +
                            "ID_TVA2 INTEGER, " +
                            "ARCHIVE INTEGER" +
                            ")"
            );
        }catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    public TaxGroupingSQLHelper(_MainDatabaseHelper mainDatabaseHelper){
        myDataBase = mainDatabaseHelper.myDataBase;
        activity = mainDatabaseHelper;
        initialize();
    }

    /**
     * Each row costs two extra queries, one per tax ID. The lookup returns null for an ID with no
     * matching rate, so tax1 or tax2 can be null inside the returned grouping.
     */
    private TaxGrouping generate(Cursor cursor){
        Debug.d(TAG, "generate() is called");
        Tax tax1 = activity.tvaRateHelper.get(cursor.getLong(2));

        Tax tax2 = activity.tvaRateHelper.get(cursor.getLong(3));

        return new TaxGrouping(
                cursor.getLong(0), // ID
                cursor.getString(1), // NAME
                tax1,
                tax2,
                cursor.getFloat(4),
                cursor.getFloat(5),
                cursor.getInt(6) == 1 // ARCHIVE
        );
    }

    /**
     * Returns null when no row has this ID. ARCHIVE is not checked, so a grouping set to 2 by the
     * last insert is still returned here.
     */
    public TaxGrouping get(long id){
        Cursor cursor = myDataBase.query(
                "tva_codes",
                COLUMNS,
                COLUMN_ID + " = ?",
                new String[] { String.valueOf(id) },
                null,
                null,
                null
        );
        TaxGrouping grouping = null;
        if (cursor.moveToFirst())
            grouping = generate(cursor);

        cursor.close();
        Debug.d(TAG, "get() is called");
        Debug.d(TAG, "tax_grouping / "+((grouping != null) ? grouping.getName() : "tax_grouping is null"));
        return grouping;
    }

    /**
     * Lists only groupings with ARCHIVE 0, sorted by name. The 0 is bound as the string "0", which
     * SQLite converts to a number to compare with the integer column.
     */
    public List<TaxGrouping> get(){

        List<TaxGrouping> tax_groupings = new ArrayList<>();

        final Cursor cursor = myDataBase.query(
                "tva_codes",
                COLUMNS,
                COLUMN_ARCHIVE + " = ?",
                new String[]{String.valueOf(0)},
                null,
                null,
                COLUMN_NAME
        );

        if (cursor.moveToFirst()) {
            do {
                tax_groupings.add(generate(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tax_groupings;
    }

    /**
     * Unlike a full delete, this keeps the old rows. A row whose ID appears again is updated in
     * place and takes its ARCHIVE value from the new data, while every other row keeps ARCHIVE 2.
     * The method returns false at the first failed insert, with the earlier elements already
     * written.
     */
    public boolean insert(JSONArray set) throws JSONException {

        Debug.d(TAG, "insert = "+set.length());
        // empty ...
        clear();
        // update !
        for (int i = 0; i < set.length(); i++) {
            TaxGrouping data = new TaxGrouping(
                    new JSONObject(set.get(i).toString())
            );

            final ContentValues values = new ContentValues();
            // Id
            values.put(COLUMN_ID, data.getId());
            // Name
            values.put(COLUMN_NAME, data.getName());
            // ID_TVA1
            values.put(COLUMN_TAX_1, data.getIdTva1());
            // ID_TVA2
            values.put(COLUMN_TAX_2, data.getIdTva2());
            // Percent Tax - COL_1
            values.put(COLUMN_PERCENT_1, data.getPercentTva1());
            // Percent Tax - COL_2
            values.put(COLUMN_PERCENT_2, data.getPercentTva2());
            // Archive
            values.put(COLUMN_ARCHIVE, data.getArchived());

            final String condition = COLUMN_ID + " = ?";
            final String[] args = new String[]{String.valueOf(data.getId())};
            int i_ = myDataBase.update("tva_codes", values, condition, args);
            if (i_ == 0) {
                // could not update, so we insert
                if (myDataBase.insert("tva_codes", null, values) == -1L)
                    return false;
            }
        }
        return true;
    }

    private void clear(){
        // mark every row as deleted
        final ContentValues values = new ContentValues();
        // The value 2 keeps these rows out of get(), which lists only ARCHIVE 0.
        values.put(COLUMN_ARCHIVE, 2);
        myDataBase.update("tva_codes", values, null, null);
    }
}
