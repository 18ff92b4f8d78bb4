/*
 * Caches kitchen levels in a local SQLite table on the main helper's shared database. insert
 * replaces the whole table from a JSON array. The getters rebuild KitchenLevel objects through
 * generate, returning either all levels ordered by position or one level matched by id or by
 * position.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.KitchenLevel;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KitchenLevelHelper {
    public static final String TAG = "KitchenLevelHelper";
    public static final String TABLE = "kitchen_levels_v2";
    private static final String COLUMN_POSITION = "POSITION";
    private static final String COLUMN_COLOR = "COLOR";
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_ID = "ID";
    private static final String[] COLUMNS = {COLUMN_ID, COLUMN_NAME, COLUMN_COLOR, COLUMN_POSITION};
    private final SQLiteDatabase myDataBase;

    KitchenLevelHelper(_MainDatabaseHelper mainDatabaseHelper) {
        this.myDataBase = mainDatabaseHelper.myDataBase;
        initialize();
    }

    private void initialize() {
        try {
            // With no IF NOT EXISTS, later constructions throw here and the SQLException is only
            // logged.
            myDataBase.execSQL("CREATE TABLE " + TABLE + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ID + " INTEGER, " +
                    COLUMN_POSITION + " INTEGER, " +
                    COLUMN_NAME + " TEXT, " +
                    COLUMN_COLOR + " TEXT)");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    private KitchenLevel generate(Cursor cursor) {
        // Maps by COLUMNS index, ID (0), COLOR (2), NAME (1), POSITION (3), so the constructor
        // receives the color before the name.
        return new KitchenLevel(cursor.getLong(0), cursor.getString(2), cursor.getString(1), cursor.getInt(3));
    }

    public ArrayList<KitchenLevel> get() {
        ArrayList<KitchenLevel> datas = new ArrayList<>();
        // Sorted in ascending order of POSITION.
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, null, null, null, null, COLUMN_POSITION);
        if (cursor.moveToFirst()) {
            do {
                datas.add(generate(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return datas;
    }

    public KitchenLevel get(long id) {
        Debug.d(TAG, "get() is called / " + id);
        KitchenLevel data = null;
        // When several rows share the id, the loop keeps the last one read; null is returned when
        // nothing matches.
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, COLUMN_ID + "=" + id, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                data = generate(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

    public KitchenLevel getByPosition(int position) {
        KitchenLevel data = null;
        // Same rule as get(long): the last matching row wins, and null is returned when no row has
        // this position.
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, COLUMN_POSITION + "=" + position, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                data = generate(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

    public void insert(JSONArray jsonArray) {
        // The table is emptied before any parsing, so a failure below leaves it holding only the
        // items inserted before that point.
        myDataBase.delete(TABLE, null, null);
        try {
            // Every item needs id, name, color and position. A missing key throws JSONException,
            // which ends the loop silently.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_ID, jsonObject.getLong("id"));
                contentValues.put(COLUMN_NAME, jsonObject.getString("name"));
                contentValues.put(COLUMN_COLOR, jsonObject.getString("color"));
                contentValues.put(COLUMN_POSITION, jsonObject.getInt("position"));
                myDataBase.insert(TABLE, null, contentValues);
            }
        } catch (JSONException ignored) {

        }
    }
}
