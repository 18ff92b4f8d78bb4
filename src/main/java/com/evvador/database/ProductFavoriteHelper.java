/*
 * Keeps a table of favourite product IDs with the time each was marked. The constructor creates
 * the table and a unique index on the product ID, and favorite adds or deletes one product's row.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

public class ProductFavoriteHelper {
// Variables ====================================================================================================================================
    public static String TAG = "ProductFavoriteHelper";
    private SQLiteDatabase myDataBase;
    private _MainDatabaseHelper activity;

    public static String TABLE = "products_favorite";
    public static String COLUMN_ID = "ID";
    public static String COLUMN_FAVORITE = "FAVORITE";
    public static String COLUMN_DATE = "DATE";
    public static String[] COLUMNS = new String[]{COLUMN_ID, COLUMN_FAVORITE, COLUMN_DATE};

    // Constructeur =================================================================================================================================
    ProductFavoriteHelper(_MainDatabaseHelper activity){
        this.myDataBase = activity.myDataBase;
        this.activity = activity;
        initialize();
    }

    /**
     * The table and its index are created in one try block, so once the table exists the CREATE
     * TABLE throws and the index statement is skipped.
     */
    private void initialize() {
        try{
            String DATABASE_CREATE = "CREATE TABLE " + TABLE + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ID + " INTEGER, " + COLUMN_DATE + " TEXT, " +
                    COLUMN_FAVORITE+" INTEGER)";
            myDataBase.execSQL(DATABASE_CREATE);
            // The unique index allows at most one favourite row per product ID.
            myDataBase.execSQL(" CREATE UNIQUE INDEX idx_p_favorite_id ON " +
                    TABLE + " (" + COLUMN_ID + "); ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    public boolean favorite(long productId, boolean fav) {
        if (fav) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_FAVORITE, 1);
            values.put(COLUMN_ID, productId);
            values.put(COLUMN_DATE, Tools.now());
            // Marking a product that is already a favourite breaks the unique index;
            // SQLiteDatabase.insert then returns -1 instead of throwing, so the first row and its
            // date remain.
            myDataBase.insert(TABLE, null, values);
        } else {
            // Deleting a product that is not a favourite affects no rows.
            myDataBase.delete(TABLE,
                    COLUMN_ID + " = ?",
                    new String[] { String.valueOf(productId) });
        }
        // The result is true in every case; whether the insert or delete changed anything is not
        // reported.
        return true;
    }
}
