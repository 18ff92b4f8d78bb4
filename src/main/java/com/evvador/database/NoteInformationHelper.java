/*
 * Stores, per note, the values entered for configurable information fields. insert rewrites a
 * note's rows, remove deletes them, and get joins them with the infos_notes table to rebuild
 * InfoNote objects that carry the field's name and flags plus the stored value. The table is
 * created when the helper is constructed and lives in the database held by _MainDatabaseHelper.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.InfoNote;
import com.evvador.utility.Debug;

import java.util.ArrayList;
import java.util.List;

public class NoteInformationHelper {

    private static final String TAG = "NoteInformationHelper";

    private final static String COLUMN_ID = "_id";
    private final static String COLUMN_ID_NOTE = "ID_NOTE";
    public final static String COLUMN_ID_INFO_NOTE = "ID_INFO_NOTE";
    private final static String COLUMN_VALUE = "VALUE";

    public final static String TABLE = "note_details_infos";

    private final SQLiteDatabase myDataBase;
    private final _MainDatabaseHelper activity;

    NoteInformationHelper(_MainDatabaseHelper activity) {
        this.myDataBase = activity.myDataBase;
        this.activity = activity;
        initialize();
    }

    /**
     * Without IF NOT EXISTS this throws once the table exists; the SQLException is logged and
     * ignored.
     */
    private void initialize() {
        String CREATE_NOTE_DETAILS_INFO_TABLE = " CREATE TABLE " + TABLE + " ( " +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_ID_NOTE + " INTEGER, " +
                COLUMN_ID_INFO_NOTE + " INTEGER, " +
                COLUMN_VALUE + " TEXT) ";
        try {
            this.activity.myDataBase.execSQL(CREATE_NOTE_DETAILS_INFO_TABLE);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * Deletes every existing row for idNote first, so the list passed in becomes the note's
     * complete set. Entries whose first value is null or only whitespace are dropped, so "  "
     * stores nothing, and an empty list simply clears the note.
     */
    public void insert(long idNote, List<InfoNote> informations) {

        remove(idNote);

        for (InfoNote note : informations) {

            if(!(note.getFirstValue() == null || note.getFirstValue().trim().isEmpty())){
                ContentValues values = new ContentValues();
                values.put(COLUMN_ID_NOTE, idNote);
                values.put(COLUMN_ID_INFO_NOTE, note.getId());
                values.put(COLUMN_VALUE, note.getFirstValue());
                myDataBase.insert(TABLE, null, values);
            }


        }
    }

    public void remove(long idNote){
        myDataBase.delete(TABLE, COLUMN_ID_NOTE + " = " + idNote, null);
    }

    public ArrayList<InfoNote> get(long idNote){

        ArrayList<InfoNote> list = new ArrayList<>();

        // This is an inner join on the info id, so stored values whose field has no row in
        // infos_notes are left out of the result; the column order here fixes the cursor indices 0
        // to 5 that are read below.
        String query = " SELECT nd." + COLUMN_ID_INFO_NOTE + " , if.NAME"
                + ", if.IS_NUMERIC"
                + ", if.IS_AVERAGE"
                + ", if.ARCHIVE"
                + ", nd." + COLUMN_VALUE
                + " FROM " + TABLE + " nd, infos_notes if "
                + " WHERE if.ID = nd." + COLUMN_ID_INFO_NOTE
                + " AND nd." + COLUMN_ID_NOTE + " = " + idNote;

        Cursor cursor = myDataBase.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                // The three flag columns are read as integers, and only the value 1 counts as
                // true.
                InfoNote infoNote = new InfoNote(cursor.getLong(0), cursor.getString(1), cursor.getInt(2) == 1, cursor.getInt(3) == 1, cursor.getInt(4) == 1, null);
                infoNote.addValue(cursor.getString(5));
                list.add(infoNote);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Returns an empty list, never null, when the note has no values.
        return list;

    }

}
