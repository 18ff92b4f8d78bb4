/*
 * Caches permission definitions (id, name, description) in the permissions table. insert replaces
 * the cached set with a JSON array inside one transaction. get reads them back ordered by ID,
 * either all of them or only those whose IDs appear in a given list. The constructor creates the
 * table and only logs the error when it already exists.
 */
package com.evvador.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.evvador.datas.logs.UserPermission;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionHelper {

    // Table name
    private static final String TABLE = "permissions";

    // Table column names
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    private static final String[] COLUMNS = {COLUMN_ID,COLUMN_NAME, COLUMN_DESCRIPTION};

    private final SQLiteDatabase myDataBase;

    PermissionHelper(_MainDatabaseHelper activity){
        this.myDataBase = activity.myDataBase;
        this.initialize();
    }

    private void initialize(){
        // permissions table create statement
        try {
            String DATABASE_CREATE =  "CREATE TABLE "+ TABLE +" ( "+
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ID + " INTEGER, "+
                    COLUMN_NAME+" TEXT, " +
                    COLUMN_DESCRIPTION+" TEXT"+
                    ")";
            myDataBase.execSQL(DATABASE_CREATE);
        }catch (SQLException e){
            Debug.e("_MainDatabaseHelper","SQLException",e);
        }
    }


    /**
     * ids is pasted into the SQL as written, so it must be a comma-separated list of numbers. For
     * example, "2,7" gives ID IN (2,7), and null returns every row.
     */
    public ArrayList<UserPermission> get(String ids) {

        // 1. build list to return
        ArrayList<UserPermission> permissions = new ArrayList<>();
        // 2. build query
        String selection = (ids!=null)? COLUMN_ID + " IN (" + ids + ") " : null;

        Cursor cursor = myDataBase.query(TABLE, // a. table
                COLUMNS, // b. column names
                selection, // c. selections
                null, // d. selections args
                null, // e. group by
                null, // f. having
                COLUMN_ID, // g. order by
                null); // h. limit


        // 3. go over each row, build a permission and add it to list
        if (cursor.moveToFirst()) {
            do {
                // DESCRIPTION is fetched but not passed on; only the id and name reach
                // UserPermission.
                UserPermission permission = new UserPermission(cursor.getInt(0), cursor.getString(1));
                permissions.add(permission);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return permissions;
    }


    public void insert(JSONArray list) throws JSONException {

        // The delete and all the inserts commit together at endTransaction, or none of them do.
        myDataBase.beginTransactionNonExclusive();
        try {

        SQLiteStatement del_stmt = myDataBase.compileStatement(" DELETE FROM "+TABLE);
        del_stmt.execute();

        // One compiled statement is reused for every row, and clearBindings resets its parameters
        // between executions.
        SQLiteStatement stmt = myDataBase.compileStatement(" INSERT INTO "+TABLE+" ("+COLUMN_ID+", "+COLUMN_NAME+", "+COLUMN_DESCRIPTION+") VALUES (?,?,?)");

        for(int i = 0; i < list.length(); i++){
            // A JSONException here skips setTransactionSuccessful(), so endTransaction() rolls
            // the delete back.
            JSONObject tmpObj = new JSONObject(list.get(i).toString());

            // A missing id, name or description key makes these getters throw JSONException.
            stmt.bindLong(1,tmpObj.getLong("id"));
            stmt.bindString(2,tmpObj.getString("name"));
            stmt.bindString(3,tmpObj.getString("description"));
            stmt.execute();
            stmt.clearBindings();
        }

            // Marks the transaction to commit. Any exception from an element skips this line and
            // propagates to the caller after endTransaction runs.
            myDataBase.setTransactionSuccessful();
        } finally {
            myDataBase.endTransaction();
        }
    }

}
