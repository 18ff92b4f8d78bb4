/*
 * Mirrors a list of order levels, each an id, name and color, in the order_levels table.
 * insert(JSONArray) replaces the whole table with the given list. delete removes one level or all
 * of them, and get reads the levels back ordered by ID, optionally leaving one ID out. The
 * constructor creates the table and logs the error when it already exists.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.webshop.OrderLevel;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderLevelHelper {

    public static final String TAG = "OrderLevelHelper";

    // Table name
    private static final String TABLE = "order_levels";

    // Table column names
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_COLOR = "COLOR";

    private static String[] COLUMNS = {COLUMN_ID, COLUMN_NAME, COLUMN_COLOR};

    private SQLiteDatabase myDataBase;


    OrderLevelHelper(_MainDatabaseHelper activity){

        this.myDataBase = activity.myDataBase;
        this.initialize();
    }

    private void initialize(){
        // order levels table create statement
        try {
            // _id is a local autoincrement key. ID holds the level's own id and has no unique
            // constraint, so the same ID can be stored twice.
            String DATABASE_CREATE =  "CREATE TABLE "+ TABLE +" ("+
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ID + " INTEGER, "+
                    COLUMN_NAME+" TEXT, " +
                    COLUMN_COLOR+" TEXT"+
                    ")";
            myDataBase.execSQL(DATABASE_CREATE);
        }catch (SQLException e){
            Debug.e("_MainDatabaseHelper","SQLException",e);
        }
    }


    public void insert(JSONObject item) throws JSONException{

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID,item.getLong("id"));
        values.put(COLUMN_NAME,item.getString("name"));
        values.put(COLUMN_COLOR,item.getString("color"));

        // insert returns -1 on failure, and the item is then only logged.
        if(myDataBase.insert(TABLE, null, values)<0){
            Debug.e(TAG,"insert "+item.getLong("id")+" : an error occurred");
        }
    }

    public void insert(JSONArray list){

        Debug.d(TAG,"insert() is called / "+list.toString());

        // delete(0) takes the branch that clears the whole table.
        this.delete(0);

        try {
            // Each element is re-parsed from its string form. A JSONException, such as a missing
            // "color", stops the loop: the table is already cleared, earlier items stay inserted
            // and later ones are skipped.
            for (int i = 0; i < list.length(); i++) {
                this.insert(new JSONObject(list.get(i).toString()));
            }
        }catch (JSONException e){
            Debug.e(TAG,"JSONException : "+e.getMessage());
        }

    }

    public void delete(long id){
        // Ids of zero or below clear the whole table rather than matching a row.
        if(id>0){
            myDataBase.delete(TABLE, " "+COLUMN_ID+" = "+id, null);
        }else{
            myDataBase.delete(TABLE, null,null);
        }
    }

    private OrderLevel generate(Cursor cursor){
        return new OrderLevel(cursor.getLong(0),
                cursor.getString(1),
                cursor.getString(2)
        );
    }

    public ArrayList<OrderLevel> get(){
        // -99 serves as the exclusion value, so only a level whose ID is exactly -99 would be left
        // out.
        return this.get(-99);
    }

    public ArrayList<OrderLevel> get(int exclude_id) {

        // 1. build list to return
        ArrayList<OrderLevel> toReturn = new ArrayList<>();

        // 2. build query
        Cursor cursor = myDataBase.query(TABLE, // a. table
                COLUMNS, // b. column names
                null, // c. selections
                null, // d. selections args
                null, // e. group by
                null, // f. having
                COLUMN_ID, // g. order by
                null); // h. limit

        // 3. go over each row, build an order level and add it to list
        if (cursor.moveToFirst()) {
            do {
                // The int is widened to long for the comparison. For example, exclude_id 3 with
                // stored IDs 1, 3 and 5 yields levels 1 and 5.
                if(cursor.getLong(0)!=exclude_id){
                    toReturn.add(this.generate(cursor));
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return toReturn;
    }

}
