/*
 * Mirrors a JSON list of time slots in a local SQLite table. The constructor creates the table,
 * insert replaces its whole content from a JSON array, and get returns every slot sorted by name
 * or one slot by its remote id. Rows carry a local autoincrement _ID next to the remote ID.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evvador.datas.webshop.TimeSlot;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSlotHelper {

    public static final String TAG = "TimeSlotHelper";

    // Database table
    private static final String TABLE = "time_slots";

    // Table columns
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_HOUR_BEGIN = "HOUR_BEGIN";
    private static final String COLUMN_HOUR_END = "HOUR_END";

    /**
     * Order here fixes the indexes generate reads: 0 remote ID, 1 name, 2 begin hour, 3 end hour.
     */
    private static String[] columns = {COLUMN_ID, COLUMN_NAME, COLUMN_HOUR_BEGIN, COLUMN_HOUR_END};

    private SQLiteDatabase myDataBase;

    /**
     * Creates the table at construction; an existing table makes CREATE fail, and that is only
     * logged.
     */
    TimeSlotHelper( _MainDatabaseHelper dh ){
        myDataBase = dh.myDataBase;
        initialize();
    }

    private void initialize(){
        try {
            String query = "CREATE TABLE " + TABLE + " ("
                    // local id
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    // remote id
                    + COLUMN_ID + " INTEGER, "
                    + COLUMN_NAME+" TEXT, "
                    + COLUMN_HOUR_BEGIN+" TEXT, "
                    + COLUMN_HOUR_END+" TEXT)";
            // execute query
            myDataBase.execSQL(query);
        }catch (SQLException e){
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * Deletes by the remote ID, not by the local _ID.
     */
    public void delete( long id ){
        myDataBase.delete(TABLE, COLUMN_ID+" = "+id, null);
    }

    /**
     * Clears the table first; the catch sits outside the loop, so the first element missing id,
     * name, start_hour or end_hour ends the run. Example: with three elements and the second
     * lacking name, only the first is stored.
     */
    public void insert(JSONArray object){

        // vidage de la table
        myDataBase.delete(TABLE, null, null );
        // parcours du tableau
        int i=0;
        try {
            while (i < object.length()) {
                JSONObject joTimeSlot = new JSONObject(object.get(i).toString());

                ContentValues values = new ContentValues();
                values.put(COLUMN_ID, joTimeSlot.getLong("id"));
                values.put(TimeSlotHelper.COLUMN_NAME, joTimeSlot.getString("name"));
                values.put(TimeSlotHelper.COLUMN_HOUR_BEGIN, joTimeSlot.getString("start_hour"));
                values.put(TimeSlotHelper.COLUMN_HOUR_END, joTimeSlot.getString("end_hour"));

                // insertion
                long lastid = myDataBase.insert(TABLE, null, values);

                // SQLiteDatabase.insert returns −1 on failure; the slot is logged and the loop
                // goes on.
                if (lastid < 0) Debug.e(TAG, "insert " + joTimeSlot.getLong("id") + " : an error occurred");

                i++;
            }
        }catch (JSONException e){
            Debug.e(TAG, "JSONException : "+e.getMessage());
        }

    }

    private TimeSlot generate( Cursor cursor ){
        return new TimeSlot(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
    }

    public ArrayList<TimeSlot> get(){

        ArrayList<TimeSlot> timeSlotArrayList = new ArrayList<>();

        Cursor cursor = myDataBase.query(TABLE, columns, null, null, null, null, COLUMN_NAME );

        if (cursor.moveToFirst()) {
            do {
                timeSlotArrayList.add(generate(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return timeSlotArrayList;

    }

    public TimeSlot get(long id_timeslot){

        TimeSlot timeSlot = null;

        // If several rows share the remote id, the loop keeps the last one; no match gives null.
        Cursor cursor = myDataBase.query(TABLE, columns, COLUMN_ID+"="+id_timeslot, null, null, null, null );
        if (cursor.moveToFirst()) {
            do {
                timeSlot = generate(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return timeSlot;

    }

}
