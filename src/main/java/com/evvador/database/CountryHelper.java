/*
 * Keeps a local SQLite copy of countries on the shared database of _MainDatabaseHelper. The
 * constructor creates the countries table, insertFast replaces its whole content from a JSON
 * array, and get and getById read rows back as Country objects. Rows carry both a surrogate _id
 * and the country's own ID, and every read orders and filters by that ID column rather than _id.
 */
package com.evvador.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.evvador.datas.Country;
import com.evvador.utility.Debug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryHelper {

    private final static String TABLE = "countries";
    private final String COLUMN_ID = "ID";
    private final String COLUMN_NAME = "name";
    private final String COLUMN_CODE = "code";
    private final String COLUMN_PHONECODE = "phone_code";
    private final String COLUMN_FLAG = "flag";
    private String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_NAME,
            COLUMN_CODE,
            COLUMN_PHONECODE,
            COLUMN_FLAG};
    private SQLiteDatabase myDataBase;
    private _MainDatabaseHelper activity;

    /**
     * Package-private, so only code in this package builds it; it relies on the helper's
     * myDataBase already being set, because the table is created right here.
     */
    CountryHelper(_MainDatabaseHelper activity) {
        myDataBase = activity.myDataBase;
        this.activity = activity;
        initialize();
    }

    /**
     * The CREATE TABLE has no IF NOT EXISTS, so once the table exists each later call throws
     * SQLException, which is logged and swallowed, leaving the existing rows untouched.
     */
    private void initialize(){
        try {
            String sql = " CREATE TABLE " + TABLE + " ( _id integer primary key AUTOINCREMENT,"
                    + COLUMN_ID + " INTEGER, "
                    + COLUMN_NAME + " TEXT, "
                    + COLUMN_CODE + " TEXT, "
                    + COLUMN_PHONECODE + " TEXT, "
                    + COLUMN_FLAG + " TEXT )";
            activity.myDataBase.execSQL(sql);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }


    /**
     * Returns null, not an empty list, when the table has no rows, so callers must check for null
     * before iterating; right after remove() this returns null.
     */
    public List<Country> get(){
        Cursor cursor = myDataBase.query(TABLE,
                COLUMNS,
                null, null, null, null,
                COLUMN_ID);

        List <Country> countries = null;

        if (cursor.moveToFirst()) {
            countries = new ArrayList<>();
            do {
                Country country = new Country(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_CODE)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_PHONECODE)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_FLAG)));
                countries.add(country);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return countries;
    }

    /**
     * The WHERE clause is built by concatenating the numeric id, so id 33 gives "ID = 33"; returns
     * the first matching row, or null when none matches.
     */
    public Country getById(long id){
        String selection = COLUMN_ID + " = " + id;
        Cursor cursor = myDataBase.query(TABLE,
                COLUMNS,
                selection, null, null, null,
                COLUMN_ID);

        Country country = null;
        if (cursor.moveToFirst()) {
            country = new Country(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_CODE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_PHONECODE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_FLAG)));
        }
        cursor.close();

        return country;


    }

    public void remove(){
        myDataBase.delete(TABLE, null, null);
    }
    /**
     * Replaces the whole table with the array: remove() runs first, then each element is inserted
     * inside one transaction through a single precompiled statement that is reused for every row.
     */
    public void insertFast(JSONArray array) {
        String sql = " INSERT OR REPLACE INTO " + TABLE + " ( "
                + COLUMN_ID + ","
                + COLUMN_NAME + ","
                + COLUMN_CODE + ","
                + COLUMN_PHONECODE + ","
                + COLUMN_FLAG
                + ") VALUES ( ?,?,?,?,?)";


        // Runs before the transaction begins, so the delete is applied on its own, outside the
        // transaction that wraps the inserts.
        remove();

            //start transaction block
            myDataBase.beginTransactionNonExclusive();

            SQLiteStatement stmt = myDataBase.compileStatement(sql);

            for (int i = 0; i < array.length(); i++) {
                try {
                    // Each element is reparsed from its string form; an element missing any of id,
                    // name, code, phone_code or flag raises JSONException, is logged and skipped,
                    // and the loop goes on with the next element.
                    JSONObject jsonObject = new JSONObject(array.get(i).toString());

                    Country country = new Country(jsonObject.getInt("id"),
                            jsonObject.getString("name"),
                            jsonObject.getString("code"),
                            jsonObject.getString("phone_code"),
                            jsonObject.getString("flag"));

                    stmt.bindLong(1, country.getId());
                    stmt.bindString(2, country.getName());
                    stmt.bindString(3, country.getCode());
                    stmt.bindString(4, country.getPhone_code());
                    stmt.bindString(5, country.getFlag());

                    stmt.execute();
                    // Clears the bound values so the next row starts from an empty set of
                    // bindings.
                    stmt.clearBindings();

                } catch (JSONException e) {
                    Debug.e("CountryHelper", "JSONException", e);
                }

            }

            // Marks the transaction successful so that endTransaction commits all the inserts
            // together rather than rolling them back.
            myDataBase.setTransactionSuccessful();

            myDataBase.endTransaction();

    }
}
