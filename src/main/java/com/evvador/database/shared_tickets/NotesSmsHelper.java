/*
 * Records which phone number is linked to a note, in a notes_sms table created on construction in
 * the database held by _MainDatabaseHelper. insert adds a link and getPhoneNumberFromIdNote reads
 * it back. Database errors in every method are logged and swallowed rather than thrown.
 */
package com.evvador.database.shared_tickets;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.utility.Debug;

public class NotesSmsHelper {

    private static final String TAG = "NotesSmsHelper";
    private static final String TABLE = "notes_sms";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ID_NOTES = "ID_NOTES";
    private static final String COLUMN_PHONE_NUMBER = "PHONE_NUMBER";

    private SQLiteDatabase myDataBase;
    private _MainDatabaseHelper activity;



    public NotesSmsHelper(_MainDatabaseHelper manager) {
        this.myDataBase = manager.myDataBase;
        this.activity = manager;

        try {
            initialize();
        }
        catch (Exception e){
            Debug.e(TAG, "SQLException", e);
        }

    }
    /**
     * Fails with a logged exception once the table exists, which leaves existing rows intact.
     */
    private void initialize(){
        try {
            myDataBase.execSQL("CREATE TABLE " + TABLE + " ( " +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ID_NOTES + " INTEGER, " +
                    COLUMN_PHONE_NUMBER + " TEXT)");
        }
        catch (Exception e){
            Debug.e(TAG, "SQLException", e);
        }
    }

    /**
     * Adds a new row on every call; nothing stops several numbers from being stored for the same
     * note.
     */
    public void insert(long id_notes, String phoneNumber){
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_NOTES, id_notes);
        values.put(COLUMN_PHONE_NUMBER, phoneNumber);


        try {
            myDataBase.insert(TABLE, null, values);
        }
        catch (Exception e){
            Debug.e(TAG, "SQLException", e);
        }
    }

    /**
     * The id is passed as a bound argument. When several rows match, the loop keeps overwriting,
     * so the last row the cursor returns wins; null comes back when nothing matches or the query
     * fails.
     */
    public String getPhoneNumberFromIdNote(long id_notes){
        String phoneNumber = null;
        String[] params = new String[]{ String.valueOf(id_notes) };
        try {
            Cursor cursor = myDataBase.rawQuery("Select " + COLUMN_PHONE_NUMBER + " from " + TABLE + " where " + COLUMN_ID_NOTES + " = ?", params);
            if (cursor.moveToFirst()) {
                do {
                    phoneNumber = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception e){
            Debug.e(TAG, "SQLException", e);
        }

        return phoneNumber;
    }

}
