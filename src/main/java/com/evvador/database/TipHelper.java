/*
 * Creates the SQLite table for tips, each row holding note, client, log and currency ids, a date
 * text and a real value. The constructor runs the CREATE statement and only logs the SQLException
 * raised when the table already exists. No reads or writes are defined here.
 */
package com.evvador.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evvador.utility.Debug;

public class TipHelper {

    // Database table
    private static final String TABLE = "tips";

    // Table columns
    private static final String COLUMN_ID_NOTE = "ID_NOTE";
    private static final String COLUMN_ID_CLIENT = "ID_CLIENT";
    private static final String COLUMN_ID_LOG = "ID_LOG";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_VALUE = "VALUE";
    private static final String COLUMN_ID_CURRENCY = "ID_CURRENCY";

    private static String[] columns = {COLUMN_ID_NOTE, COLUMN_ID_CLIENT, COLUMN_ID_LOG, COLUMN_DATE, COLUMN_VALUE, COLUMN_ID_CURRENCY};

    private SQLiteDatabase myDataBase;

    /**
     * Takes the database handle directly, unlike the helpers built from _MainDatabaseHelper.
     */
    TipHelper( SQLiteDatabase myDataBase ){
        this.myDataBase = myDataBase;
        initialize();
    }

    private void initialize(){
        try {
            String query = "CREATE TABLE " + TABLE + " (" + BaseColumns._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_ID_NOTE + " INTEGER, "
                    + COLUMN_ID_CLIENT + " INTEGER, "
                    + COLUMN_ID_LOG + " INTEGER, "
                    + COLUMN_DATE + " TEXT, "
                    + COLUMN_VALUE + " REAL, "
                    + COLUMN_ID_CURRENCY + " INTEGER)";
            // execute query
            myDataBase.execSQL(query);
        }catch (SQLException e){
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

}
