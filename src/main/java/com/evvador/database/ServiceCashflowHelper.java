/*
 * Keeps a local queue of service cash-flow snapshots waiting to be sent. insert records a
 * service's number and date together with the text of cashFundHelper.getAllNew(), and marks the
 * row unsynchronized. get returns every unsynchronized row as a JSON object whose id is the row's
 * _id. updateSynchronized takes that id and marks the row done, so later get calls leave it out.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.Service;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCashflowHelper {
    public static final String TAG = "ServiceCashflowHelper";
    private _MainDatabaseHelper activity;
    private SQLiteDatabase myDataBase;

    private static final String TABLE = "service_cashflows";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_SERVICE_DATE = "SERVICE_DATE";
    private static final String COLUMN_NUMBER = "NUMBER";
    private static final String COLUMN_JSON = "JSON";
    private static final String COLUMN_SYNCHRONIZED = "SYNCHRONIZED";

    private static String [] COLUMNS  = {COLUMN_ID, COLUMN_DATE, COLUMN_SERVICE_DATE, COLUMN_NUMBER, COLUMN_JSON,
            COLUMN_SYNCHRONIZED};

    ServiceCashflowHelper(_MainDatabaseHelper activity){
        this.activity = activity;
        myDataBase = activity.myDataBase;
        initialize();
    }

    private void initialize(){
        try
        {
            // CREATE TABLE fails once the table exists; the exception is only logged, so existing
            // rows are kept on later starts.
            myDataBase.execSQL("CREATE TABLE " + TABLE + " "
                    + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_DATE + " TEXT, "
                    + COLUMN_SERVICE_DATE + " TEXT, "
                    + COLUMN_NUMBER + " INTEGER, "
                    + COLUMN_JSON + " TEXT, "
                    + COLUMN_SYNCHRONIZED + " INTEGER)");
        } catch (SQLException mSQLException) {
            Debug.e("_MainDatabaseHelper", "SQLException", mSQLException);
        }
    }

    /**
     * Sets SYNCHRONIZED to 1 for the row with this _id; an id that matches no row changes nothing.
     */
    public void updateSynchronized(long id){
        ContentValues updatedValues = new ContentValues();
        updatedValues.put(COLUMN_SYNCHRONIZED, 1);

        String where = COLUMN_ID+" = ?";

        myDataBase.update(TABLE,updatedValues, where,new String[]{String.valueOf(id)});
    }

    public JSONArray get(){
        Debug.d(TAG, "get() is called");
        JSONArray result = new JSONArray();

        Cursor cursor = myDataBase.query(TABLE,
                COLUMNS,
                COLUMN_SYNCHRONIZED + " = 0",
                null,
                null, null, null);

        if(cursor.moveToFirst()){
            do{
                try {
                    JSONObject jObject = new JSONObject();
                    jObject.put("id", cursor.getLong(0));
                    jObject.put("date", cursor.getString(1));
                    jObject.put("service_date", cursor.getString(2));
                    jObject.put("service_number", cursor.getInt(3));
                    // The stored text is parsed back as a JSON array; a row whose text does not
                    // parse is logged and left out, while the other rows are still returned.
                    jObject.put("list", new JSONArray(cursor.getString(4)));

                    result.put(jObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }while(cursor.moveToNext());
        }
        cursor.close();
        Debug.d(TAG, "count = " + result.length());
        return result;
    }

    /**
     * DATE records when the snapshot was taken, separately from the service's own date. Returns
     * the new row ID, or -1 if the insert fails, as SQLiteDatabase.insert does.
     */
    public long insert(Service service){
        Debug.d(TAG, "insert is called");
        Debug.d(TAG, "service = " + service.getDate() + " / " + service.getNumber());
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATE, Tools.now());
        values.put(COLUMN_NUMBER, service.getNumber());
        values.put(COLUMN_SERVICE_DATE, service.getDate());
        values.put(COLUMN_JSON, activity.cashFundHelper.getAllNew().toString());
        values.put(COLUMN_SYNCHRONIZED, 0);
        return myDataBase.insert(TABLE, null, values);
    }
}
