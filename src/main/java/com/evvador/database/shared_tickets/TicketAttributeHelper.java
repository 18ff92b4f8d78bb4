/*
 * Stores attribute values attached to a note in the table note_details_infos, one row per value,
 * keyed by note id and info id. insert replaces all of a note's rows with those taken from a list
 * of InfoNote. get joins the rows with the infos_notes table to rebuild InfoNote objects carrying
 * the info's name and flags. An InfoNote saved with an empty value list writes no row, so get
 * returns only infos that had at least one value.
 */
package com.evvador.database.shared_tickets;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.InfoNote;
import com.evvador.utility.Debug;

import java.util.ArrayList;
import java.util.List;

public class TicketAttributeHelper {

    public static final String TABLE 					= "note_details_infos";
    private static final String TAG = "TicketAttributeHelper";

    private static final String COLUMN_ID 				= "_id";
    private static final String COLUMN_ID_NOTE 			= "ID_NOTE";
    public static final String COLUMN_ID_INFO_NOTE 	= "ID_INFO_NOTE";
    private static final String COLUMN_VALUE 				= "VALUE";

    private final SQLiteDatabase myDataBase;
    private final _MainDatabaseHelper activity;

    public TicketAttributeHelper(_MainDatabaseHelper activity) {
        this.myDataBase = activity.myDataBase;
        this.activity = activity;
        // initialisation
        this.initialize();
    }

    /**
     * The statement has no IF NOT EXISTS, so on an existing database the CREATE fails and the
     * exception is only logged.
     */
    private void initialize() {
        try {
            activity.myDataBase.execSQL(
                    " CREATE TABLE " + TABLE + " ( "+
                            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            COLUMN_ID_NOTE +  " INTEGER, " +
                            COLUMN_ID_INFO_NOTE +  " INTEGER, " +
                            COLUMN_VALUE + " TEXT) ");

        } catch (SQLException sqle) {
            Debug.e(_MainDatabaseHelper.class.getSimpleName(), "SQLException", sqle);
        }
    }

    /**
     * Removing first gives replace semantics: calling insert twice for the same note leaves only
     * the second list, not both. Each string in an InfoNote's values becomes its own row, so an
     * info with three values adds three rows.
     */
    public void insert(long noteId, final List<InfoNote> informations) {

        // on supprime les informations déjà existantes
        remove(noteId);
        // on remplit avec les nouveaux arguments
        for (InfoNote info:informations) {
            for(String u:info.getValues()) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_ID_NOTE, noteId);
                values.put(COLUMN_ID_INFO_NOTE, info.getId());
                values.put(COLUMN_VALUE, u);
                myDataBase.insert(TABLE, null, values);
            }
        }
    }

    public void remove(long idnote) {
        myDataBase.delete(TABLE, COLUMN_ID_NOTE + " = " + idnote, null);
    }

    public ArrayList<InfoNote> get(long idNote) {

        // recupération des informations
        ArrayList<InfoNote> informations = new ArrayList<>();
        // The inner join drops rows whose ID_INFO_NOTE has no matching infos_notes.ID. The three
        // flags come from infos_notes at positions 2 to 4, and the stored value is at position 5.
        String query = " SELECT nd." + COLUMN_ID_INFO_NOTE + " , if.NAME"
                +", if.IS_NUMERIC"
                +", if.IS_AVERAGE"
                +", if.ARCHIVE"
                +", nd." + COLUMN_VALUE
                +" FROM " + TABLE + " nd, infos_notes if " +
                " WHERE if.ID = nd." + COLUMN_ID_INFO_NOTE +
                " AND nd." + COLUMN_ID_NOTE + " = " + idNote;

        Cursor c = myDataBase.rawQuery( query, null );
        // parcourt des résultats
        if (c.moveToFirst()) {
            do {

                // Rows with the same info id are merged into one InfoNote. For rows (7, "a") and
                // (7, "b"), the first creates info 7 with value "a", and the second finds it and
                // appends "b". The list is scanned linearly for every row.
                boolean found = false;
                // si l'information a déjà été ajoutée à la liste
                for (InfoNote info:informations) {
                    if ( info.getId() == c.getLong(0) ) {
                        found = true;
                        info.addValue(c.getString(5));
                    }
                }
                // création d'une info
                if ( !found ) {
                    // Each flag is true only when the stored integer is exactly 1; 0 or any other
                    // number gives false.
                    InfoNote info = new InfoNote(c.getLong(0), c.getString(1),
                            c.getInt(2) == 1,
                            c.getInt(3) == 1,
                            c.getInt(4) == 1, null );


                    info.addValue(c.getString(5));
                    informations.add(info);

                }

            } while (c.moveToNext());
        }
        c.close();

        return informations;
    }

}
