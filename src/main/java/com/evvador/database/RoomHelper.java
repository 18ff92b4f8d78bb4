/*
 * Stores room plans in the room_plan table. Each row holds a name, a scale, the plan content as a
 * JSON array string, a local _id and a cloud ID. The constructor creates and migrates the table on
 * the database shared by _MainDatabaseHelper. get turns rows into RoomView objects, and getJSONs
 * turns them into JSONObjects carrying room type ids from local preferences. insert, update,
 * updateByID, updateCloudId and delete write rows, some keyed by local _id and others by cloud ID,
 * so callers must pass the matching id.
 */
package com.evvador.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import room.components.RoomView;

public class RoomHelper {
    private static final String COLUMN_ROOM = "ROOM";
    private static final String COLUMN_SCALE = "SCALE";
    private static final String COLUMN_CONTENT = "CONTENT";
    private static final String COLUMN_ID_CLOUD = "ID";
    private static final String COLUMN_ID = "_id";

    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_SERVICE = "SERVICE";

    public static final String TAG = "RoomHelper";
    public static final String TABLE = "room_plan";
    /**
     * Cursor index order used by getJSONs and get: 0 is _id, 1 ROOM, 2 SCALE, 3 CONTENT and 4 the
     * cloud ID. DATE and SERVICE are not read.
     */
    private static final String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_ROOM,
            COLUMN_SCALE,
            COLUMN_CONTENT,
            COLUMN_ID_CLOUD
    };
    private final SQLiteDatabase myDataBase;
    /**
     * Kept for its myContext, which getJSONs uses to reach local preferences.
     */
    private final _MainDatabaseHelper activity;

    RoomHelper(_MainDatabaseHelper activity) {
        this.activity = activity;
        this.myDataBase = activity.myDataBase;
        try {
            initialize();
        } catch (SQLException mSQLException) {
            Debug.e(TABLE, "SQLException", mSQLException);
        }
    }

    /**
     * CREATE fails once the table exists. Each of the three ALTERs runs on its own, so one that
     * throws does not stop the later ones.
     */
    private void initialize(){
        Debug.d(TAG, "initialize is called");
        try {
            activity.myDataBase.execSQL(" CREATE TABLE "+ TABLE +" ( "+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+COLUMN_ROOM+" TEXT, "+COLUMN_SCALE+" TEXT, "+COLUMN_CONTENT+" TEXT)");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        _MainDatabaseHelper.execEach(myDataBase,
                "ALTER TABLE "+TABLE+" ADD COLUMN "+COLUMN_ID_CLOUD+" INTEGER DEFAULT 0 ",
                "ALTER TABLE "+TABLE+" ADD COLUMN "+COLUMN_DATE+" TEXT",
                "ALTER TABLE "+TABLE+" ADD COLUMN "+COLUMN_SERVICE+" INTEGER");
    }

    /**
     * Matches on local _id and changes only the cloud ID column.
     */
    public void updateCloudId(long id, long cloudId){
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_CLOUD, cloudId);
        myDataBase.update(TABLE, values, COLUMN_ID+" = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Looks rows up by cloud ID, not by local _id. Because the column defaults to 0, rows holding
     * 0 there also match isset(0).
     */
    public boolean isset(long id){
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, " "+COLUMN_ID_CLOUD+" = "+id, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();

        return count > 0;
    }

    public ArrayList<JSONObject> getJSONs(){
        ArrayList<JSONObject> arrayList = new ArrayList<>();

        // Ordered by the autoincrement _id, so plans come back in insertion order.
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, null, null,  null, null, " "+COLUMN_ID+" ", null);

        // build the list
        if (cursor.moveToFirst()) {
            do {
                try {
                    JSONObject object = new JSONObject();
                    object.put("_id", cursor.getLong(0));
                    object.put("id", cursor.getLong(4));
                    object.put("name", cursor.getString(1));
                    // SCALE is a TEXT column that is read here as a float; insert and update store
                    // 1 in it.
                    object.put("scale", cursor.getFloat(2));
                    // A CONTENT value that is not a JSON array throws, and that row is left out of
                    // the result while the loop goes on.
                    object.put("room", new JSONArray(cursor.getString(3)));
                    // for types
                    object.put("type_table", LocalPreferenceManager.getInstance(activity.myContext).getLong(LocalPreferenceConstant.ROOM_PLAN_TYPE_SM_+"TYPE_TABLE", 0));
                    object.put("type_bar", LocalPreferenceManager.getInstance(activity.myContext).getLong(LocalPreferenceConstant.ROOM_PLAN_TYPE_SM_+"TYPE_BAR", 0));
                    object.put("type_transat", LocalPreferenceManager.getInstance(activity.myContext).getLong(LocalPreferenceConstant.ROOM_PLAN_TYPE_SM_+"TYPE_TRANSAT", 0));

                    arrayList.add(object);
                } catch (org.json.JSONException e) {
                    Debug.e(TAG, "JSONException "+e.getMessage());
                } catch (Exception e) {
                    Debug.e(TAG, "Exception "+e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        Debug.d(TAG, "arrayList = "+arrayList.size());
        return arrayList;
    }

    /**
     * get all saved room
     * @param activity context
     * @return all available ArrayList<RoomView>
     */
    public ArrayList<RoomView> get(Activity activity, String date, int understand){
        Debug.d(TAG, "get() is called");
        ArrayList<RoomView> arrayList = new ArrayList<>();

        Cursor cursor = myDataBase.query(TABLE, COLUMNS, null, null,  null, null, " "+COLUMN_ID+" ", null);

        // build the list
        if (cursor.moveToFirst()) {
            do {
                try {
                    Debug.d(TAG, "RoomView "+cursor.getString(1));
                    RoomView roomView = new RoomView(cursor.getLong(0), cursor.getLong(4), cursor.getString(1), cursor.getFloat(2), new ArrayList<>());

                    // the content is only loaded when an activity is given
                    if (activity != null) {
                        // When activity is null, CONTENT is never parsed, so every row gives a
                        // RoomView with an empty list. Otherwise a row with bad JSON is dropped.
                        roomView.loadFromJson(activity, new JSONArray(cursor.getString(3)));
                    }
                    arrayList.add(roomView);
                } catch (org.json.JSONException e) {
                    Debug.e(TAG, "JSONException "+e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        Debug.d(TAG, "arrayList = "+arrayList.size());
        return arrayList;
    }

    /**
     * Matches on cloud ID and writes the name plus the getRoomJsonArray content, leaving scale and
     * the cloud ID as they are. The logged result is the number of rows changed, which is 0 when
     * no row has that cloud ID.
     */
    public void updateByID(RoomView roomView){
        ContentValues values = new ContentValues();

        values.put(COLUMN_ROOM, roomView.getName());
        values.put(COLUMN_CONTENT, roomView.getRoomJsonArray().toString());

        long result = myDataBase.update(TABLE, values, COLUMN_ID_CLOUD+" = ?", new String[]{String.valueOf(roomView.getCloudId())});
        Debug.d(TAG, "updateByID() is called = "+result);
    }

    /**
     * Matches on local _id and writes all four columns, taking content from getFormsJSON rather
     * than the getRoomJsonArray used by updateByID.
     */
    public void update(RoomView roomView){
        ContentValues values = new ContentValues();

        values.put(COLUMN_ROOM, roomView.getName());
        values.put(COLUMN_SCALE, 1); // the scale that RoomView.getJSON sends
        values.put(COLUMN_ID_CLOUD, roomView.getCloudId());
        values.put(COLUMN_CONTENT, roomView.getFormsJSON().toString());

        long result = myDataBase.update(TABLE, values, COLUMN_ID+" = ?", new String[]{String.valueOf(roomView.getId())});
        Debug.d(TAG, "update() is called = "+result);
    }

    /**
     * Returns the new row's _id, or -1 if SQLite rejected the insert. That _id is the value update
     * and delete expect.
     */
    public long insert(RoomView roomView){
        // fill with values
        ContentValues values = new ContentValues();
        values.put(COLUMN_ROOM, roomView.getName());
        values.put(COLUMN_SCALE, 1); // the scale that RoomView.getJSON sends
        values.put(COLUMN_ID_CLOUD, roomView.getCloudId());
        values.put(COLUMN_CONTENT, roomView.getFormsJSON().toString());

        long result = myDataBase.insert(TABLE, null, values);
        Debug.d(TAG, "insert() is called = "+result);
        return result;
    }

    /**
     * True when at least one row with that local _id was removed.
     */
    public boolean delete(long id) {
        Debug.d(TAG, "delete() is called / id = " + id);
        int result = myDataBase.delete(TABLE, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
        return result > 0;
    }
}
