/*
 * Records a favorite rubric in the rubrics_favorite table, which is created with a unique index on
 * the rubric ID when this helper is constructed.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

public class RubricFavoriteHelper {

    public static String TABLE = "rubrics_favorite";
    public static String TAG = "RubricFavoriteHelper";

    public static String COLUMN_ID = "ID";
    public static String COLUMN_DATE = "DATE";
    public static String COLUMN_FAVORITE = "FAVORITE";

    public static String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_FAVORITE,
            COLUMN_DATE
    };


    private SQLiteDatabase myDataBase;

    private _MainDatabaseHelper activity;

    RubricFavoriteHelper(_MainDatabaseHelper activity) {
        this.myDataBase = activity.myDataBase;
        this.activity = activity;
        initialize();
    }

    private void initialize(){
        try {
            String sql = "CREATE TABLE " + TABLE +" (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ID +" INTEGER, " +
                    COLUMN_DATE+" TEXT, " +
                    COLUMN_FAVORITE+" INTEGER)";

            myDataBase.execSQL(sql);
            // The unique index allows only one row per rubric ID. It shares a try with the CREATE,
            // so it is not attempted once the table already exists.
            myDataBase.execSQL(" CREATE UNIQUE INDEX idx_r_favorite_id ON "+ TABLE +" ("+ COLUMN_ID +"); ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * Every call first empties the whole table. When activated is true, only the given rubric ends
     * up marked, with FAVORITE 1 and the current time; when it is false, no rubric stays marked.
     * The method returns true in every case.
     */
    public boolean favorite(long id, boolean activated){
        myDataBase.delete(TABLE, null, null);
        if (activated){
            ContentValues values = new ContentValues();
            values.put(COLUMN_FAVORITE, 1);
            values.put(COLUMN_ID, id);
            values.put(COLUMN_DATE, Tools.now());

            myDataBase.insert(TABLE, null, values);
        }else{
            myDataBase.delete(TABLE, COLUMN_ID+" = ?", new String[]{String.valueOf(id)});
        }
        return true;
    }
}
