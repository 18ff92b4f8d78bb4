/*
 * Mirrors client groups and their per-rubric discounts into two tables and reads them back as
 * Group objects. The constructor creates both tables. insert wipes both and rewrites them from a
 * JSON array, linking each discount to its group by the JSON group id rather than the table's _id.
 * The get methods build groups through generate and attach discounts through getDiscounts when
 * asked.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.clients.Group;
import com.evvador.datas.clients.GroupDiscount;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientGroupHelper {
    public static final String TAG = "ClientGroupHelper";

    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_DISCOUNT = "DISCOUNT";
    private static final String COLUMN_CREDIT_EXCESS = "CREDIT_EXCESS";
    public static final String GROUPS = "client_groups";
    private static final String COLUMN_DISCOUNT_ID_GROUP = "ID_GROUP";
    private static final String COLUMN_DISCOUNT_ID_RUBRIC = "ID_RUBRIC";
    private static final String COLUMN_DISCOUNT_DISCOUNT = "DISCOUNT";
    public static final String GROUPS_DISCOUNTS = "client_groups_discounts";
    /**
     * generate reads by this order: 0 ID, 1 NAME, 2 DISCOUNT, 3 CREDIT_EXCESS.
     */
    private static final String[] COLUMNS = {COLUMN_ID, COLUMN_NAME, COLUMN_DISCOUNT, COLUMN_CREDIT_EXCESS};
    /**
     * getDiscounts reads index 1 as the rubric and 2 as the discount.
     */
    private static final String[] COLUMNS_DISCOUNTS = {COLUMN_DISCOUNT_ID_GROUP, COLUMN_DISCOUNT_ID_RUBRIC, COLUMN_DISCOUNT_DISCOUNT};
    private final SQLiteDatabase myDataBase;

    ClientGroupHelper(_MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
        initialize();
    }

    /**
     * Each CREATE has its own try, so if the first table already exists the second is still
     * created.
     */
    private void initialize() {
        try {
            myDataBase.execSQL("CREATE TABLE "+GROUPS+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ID INTEGER, NAME TEXT, DISCOUNT REAL, CREDIT_EXCESS REAL)");
        } catch (android.database.SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }

        try {
            myDataBase.execSQL("CREATE TABLE "+GROUPS_DISCOUNTS+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ID_RUBRIC INTEGER, ID_GROUP INTEGER, DISCOUNT REAL)");
        } catch (android.database.SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * Both tables are emptied before parsing. An exception part way through leaves only the
     * groups, and the discounts of those groups, written before the failing entry.
     */
    public void insert(JSONArray groups) {
        // on va tout effacer pour tout remettre à jour
        myDataBase.delete(GROUPS, null, null);
        myDataBase.delete(GROUPS_DISCOUNTS, null, null);

        try {
            for(int i = 0; i < groups.length(); i++){
                // Each element is reparsed from its string form, so it must be JSON object text.
                JSONObject object_g = new JSONObject(groups.get(i).toString());
                Debug.d(TAG, "group = "+object_g.toString());

                ContentValues group = new ContentValues();
                group.put(COLUMN_ID, object_g.getLong("id"));
                group.put(COLUMN_NAME, object_g.getString("name"));
                group.put(COLUMN_DISCOUNT, object_g.getInt("discount"));
                // credit_excess is read as a string and parsed; a non-numeric value throws
                // NumberFormatException, which the general catch below logs.
                group.put(COLUMN_CREDIT_EXCESS, Float.parseFloat(object_g.getString("credit_excess")));
                myDataBase.insert(GROUPS, null, group);

                // on va parcourir les discounts
                if (object_g.has("discounts")){
                    // "discounts" is optional; a group without it gets no discount rows.
                    JSONArray discounts = object_g.getJSONArray("discounts");
                    for(int j = 0; j < discounts.length(); j++){
                        JSONObject object_dc = new JSONObject(discounts.get(j).toString());

                        ContentValues discount = new ContentValues();
                        discount.put(COLUMN_DISCOUNT_ID_GROUP, object_g.getLong("id"));
                        discount.put(COLUMN_DISCOUNT_ID_RUBRIC, object_dc.getLong("id_rubric"));
                        discount.put(COLUMN_DISCOUNT_DISCOUNT, object_dc.getInt("discount"));
                        myDataBase.insert(GROUPS_DISCOUNTS, null, discount);
                    }
                }
            }
        } catch (JSONException j) {
            Debug.e(TAG, "JSONException = "+j.getMessage());
        } catch (Exception e) {
            Debug.e(TAG, "Exception = "+e.getMessage());
        }
    }

    /**
     * Constructor order differs from column order: credit excess (index 3) comes before discount
     * (index 2), and the REAL discount is read as an int.
     */
    private Group generate(Cursor c) {
        return new Group(c.getLong(0), c.getString(1), c.getFloat(3), c.getInt(2));
    }

    /**
     * With get_discounts, this makes one extra query per group.
     */
    public ArrayList<Group> get(boolean get_discounts) {
        ArrayList<Group> groups = new ArrayList<>();
        Cursor cursor = myDataBase.query(GROUPS, COLUMNS, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Group group = generate(cursor);
                if (get_discounts) {
                    group.setDiscounts(getDiscounts(group.getId()));
                }
                groups.add(group);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return groups;
    }

    public Group get(long id_group, boolean get_discounts) {
        // Ids of zero or below return null without querying; an id that is not found also returns
        // null.
        if (id_group <= 0) return null;

        Debug.d(TAG, "get() is called / "+id_group+" / "+get_discounts);
        Group group = null;
        Cursor cursor = myDataBase.query(GROUPS, COLUMNS, COLUMN_ID+" = ?", new String[]{String.valueOf(id_group)}, null, null, null);
        if (cursor.moveToFirst()) {
            group = generate(cursor);
            if (get_discounts) {
                group.setDiscounts(getDiscounts(group.getId()));
            }
        }
        cursor.close();
        return group;
    }

    /**
     * Returns an empty list when the group has no discount rows.
     */
    public ArrayList<GroupDiscount> getDiscounts(long id_group) {
        Debug.d(TAG, "getDiscounts() is called / "+id_group);
        ArrayList<GroupDiscount> discounts = new ArrayList<>();

        Cursor cursor = myDataBase.query(GROUPS_DISCOUNTS, COLUMNS_DISCOUNTS, "ID_GROUP="+id_group, null,
                null, null, null);
        if (cursor.moveToFirst()) {
            do {
                discounts.add(new GroupDiscount(cursor.getLong(1), cursor.getFloat(2)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        Debug.d(TAG, "discounts = "+discounts.size());
        return discounts;
    }
}
