/*
 * Stores free-text comments entered for orderable items in the comments table and suggests the
 * most used ones back. add records a value together with the item's id and rubric. get groups
 * every row matching either the id or the rubric by value and returns the five most frequent.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.Orderable;
import com.evvador.utility.Debug;

import java.util.ArrayList;

public class DetailCommentHelper {

    private SQLiteDatabase myDataBase;

    private static final String DETAIL_COMMENTS = "comments",

    COLUMN_ID = "_id",
            COLUMN_ID_RUBRIC = "RUBRIC",
            COLUMN_ID_PRODUCT = "PRODUCT",
            COLUMN_VALUE = "VALUE";

    DetailCommentHelper(_MainDatabaseHelper activity) {
        this.myDataBase = activity.myDataBase;
        initialize();
    }

    /**
     * When the table already exists CREATE TABLE throws and the exception is only logged.
     */
    private void initialize() {
        try {
            myDataBase.execSQL("CREATE TABLE " + DETAIL_COMMENTS + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_VALUE + " TEXT, "
                    + COLUMN_ID_PRODUCT + " INTEGER, "
                    + COLUMN_ID_RUBRIC + " INTEGER"
                    + ")");
        } catch(SQLException e) {
            Debug.e(DETAIL_COMMENTS, "SQLException", e);
        }
    }

    /**
     * Rows match on product OR rubric, so comments saved for other items of the same rubric count
     * too; for example a value stored three times ranks above one stored twice. The limit rides in
     * orderBy as count DESC LIMIT 5.
     */
    public ArrayList<String> get(Orderable orderable) {
        ArrayList<String> results = new ArrayList<>();
        Cursor cursor = myDataBase.query(DETAIL_COMMENTS
                , new String[]{COLUMN_VALUE, "COUNT(" + COLUMN_ID + ") count"},
                COLUMN_ID_PRODUCT + " = ? OR " + COLUMN_ID_RUBRIC + " = ?",
                new String[]{String.valueOf(orderable.getId()), String.valueOf(orderable.getRubric())},
                COLUMN_VALUE,
                null, "count DESC LIMIT 5");
        if (cursor.moveToFirst()) {
            do {
                results.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    public boolean add(Orderable orderable, String value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_ID_PRODUCT, orderable.getId());
        initialValues.put(COLUMN_ID_RUBRIC, orderable.getRubric());
        initialValues.put(COLUMN_VALUE, value);
        // SQLiteDatabase.insert returns -1 on failure, so false means nothing was stored.
        long id = myDataBase.insert(DETAIL_COMMENTS, null, initialValues);
        return (id>0);
    }

}
