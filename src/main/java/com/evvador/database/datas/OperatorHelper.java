/*
 * Keeps the operator records in the SQLite table logs on the connection shared by
 * _MainDatabaseHelper. The constructor creates the table and adds any missing columns.
 * insert(JSONArray) then replaces the whole table with the operators from a JSON sync. The lookups
 * by reference, ID and password all build their result through generate, which reads columns by
 * position and asks the shared helper's profileHelper for the operator's profile. isUsed checks
 * the notes and waiting_notes_v5 tables for rows that point at an operator ID.
 */
package com.evvador.database.datas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.logs.UserLog;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperatorHelper {
    public static String TAG = "OperatorHelper";
    private final _MainDatabaseHelper activity;
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_FIRSTNAME = "FIRSTNAME";
    private static final String COLUMN_LASTNAME = "LASTNAME";
    private static final String COLUMN_PASSWORD = "PASSWORD";
    public static final String COLUMN_ID_PROFILE = "ID_PROFILE";
    private static final String COLUMN_IS_DEFAULT = "IS_DEFAULT";
    private static final String COLUMN_MAIL = "MAIL";
    private static final String COLUMN_PHONE = "PHONE";
    private static final String COLUMN_REFERENCE = "REFERENCE";
    /**
     * generate reads the cursor by position, so this order is fixed: 0 ID, 1 FIRSTNAME, 2
     * LASTNAME, 3 PASSWORD, 4 ID_PROFILE, 5 IS_DEFAULT, 6 REFERENCE, 7 PHONE, 8 MAIL; reordering
     * it breaks every lookup.
     */
    public static String[] COLUMNS = new String[]{COLUMN_ID, COLUMN_FIRSTNAME, COLUMN_LASTNAME, COLUMN_PASSWORD, COLUMN_ID_PROFILE, COLUMN_IS_DEFAULT, COLUMN_REFERENCE, COLUMN_PHONE, COLUMN_MAIL};
    private final SQLiteDatabase myDataBase;

    /**
     * The helper passed in must already have its myDataBase open, since initialize runs DDL on it
     * straight away on every construction.
     */
    public OperatorHelper(_MainDatabaseHelper activity) {
        this.myDataBase = activity.myDataBase;
        this.activity = activity;

        initialize();
    }

    /**
     * Can run on every start: when the table already exists, CREATE throws an SQLException that is
     * logged and ignored, and each ALTER for an existing column fails on its own.
     */
    private void initialize() {
        try {
            // Only the base columns are created here; PHONE, MAIL, REFERENCE and IS_DEFAULT always
            // come from the ALTERs below, so new and existing tables end with the same shape.
            String request = "CREATE TABLE logs ( _id INTEGER PRIMARY KEY AUTOINCREMENT, ID INTEGER, FIRSTNAME TEXT, LASTNAME TEXT, PASSWORD TEXT, ID_PROFILE INTEGER)";
            this.myDataBase.execSQL(request);
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException "+e.getMessage());
        }

        // Each ALTER runs on its own, so a column that already exists only skips its own
        // statement; a new column must get its own entry to reach existing tables.
        _MainDatabaseHelper.execEach(this.myDataBase,
                "ALTER TABLE logs ADD COLUMN PHONE TEXT",
                "ALTER TABLE logs ADD COLUMN MAIL TEXT",
                "ALTER TABLE logs ADD COLUMN REFERENCE TEXT",
                "ALTER TABLE logs ADD COLUMN IS_DEFAULT INTEGER");
    }

    /**
     * Replaces every operator: the table is emptied first, then each element is inserted in array
     * order. If a JSONException is thrown part way, the old rows are already gone and only the
     * rows inserted before the failing element remain.
     */
    public void insert(JSONArray operators) throws JSONException {
        delete();
        for(int i=0;i<operators.length();i++){
            // Re-parsing the element's string form accepts both a JSONObject element and a string
            // holding a JSON object.
            JSONObject userLogs = new JSONObject(operators.get(i).toString());

            UserLog operator = new UserLog(userLogs);

            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, operator.getId());
            values.put(COLUMN_FIRSTNAME, operator.getFirstname());
            values.put(COLUMN_LASTNAME, operator.getLastName());
            values.put(COLUMN_REFERENCE, operator.getReference());
            values.put(COLUMN_PHONE, operator.getPhone());
            values.put(COLUMN_MAIL, operator.getMail());
            values.put(COLUMN_PASSWORD, operator.getPassword());
            // Stored as 1 or 0; generate treats only 1 as true.
            values.put(COLUMN_IS_DEFAULT, operator.isDefault() ? 1 : 0);

            // Only the profile ID is kept; generate rebuilds the full profile through
            // profileHelper on every read.
            values.put(COLUMN_ID_PROFILE, operator.getProfile().getId());

            myDataBase.insert("logs", null, values);
        }
    }

    public void delete() {
        myDataBase.delete("logs", null, null);
    }

    /**
     * True when any row's REFERENCE differs from the empty string; under SQL rules a NULL
     * REFERENCE gives NULL for != and is not counted.
     */
    public boolean hasUserWithReference() {
        Cursor c = myDataBase.query("logs", COLUMNS, " REFERENCE != '' ", null, null, null, COLUMN_ID);

        // moveToFirst is false on an empty cursor, so b is exactly "at least one matching row".
        boolean b = c.moveToFirst();

        c.close();

        Debug.e(TAG, "hasUserWithReference is called / "+b);

        return b;
    }

    /**
     * Returns every operator ordered by ID, or an empty list when the table is empty.
     */
    public ArrayList<UserLog> get() {
        ArrayList<UserLog> logs = new ArrayList<>();
        Cursor users = myDataBase.query("logs", COLUMNS, null, null, null, null, COLUMN_ID);

        if (users.moveToFirst()) {
            do {
                UserLog user = generate(users);
                logs.add(user);
            } while (users.moveToNext());
        }

        users.close();

        return logs;
    }

    /**
     * Returns null for a null or empty reference, when no row matches, or when the query throws
     * (the exception is only logged); if several rows share the reference, the one with the lowest
     * ID wins.
     */
    public UserLog getByReference(String id) {
        Debug.d(TAG, "getByReference is called / "+id);

        UserLog log = null;

        if(id == null || id.isEmpty()) {
            return log;
        }

        try {
            String where = COLUMN_REFERENCE+" = ?";
            String[] args = new String[]{id};

            Cursor users = myDataBase.query("logs", COLUMNS, where, args, null, null, COLUMN_ID);
            if (users.moveToFirst()) {
                log = generate(users);
            }
            users.close();
        } catch (Exception e) {
            Debug.e(TAG, "Exception "+e.getMessage());
        }

        return log;
    }

    /**
     * The super admin is answered from the in-memory object without touching the database, and
     * this check runs before the id > 0 test, so it applies whatever its ID is. Any other ID of 0
     * or below gives null. A positive ID with no row gives new UserLog(id), so callers always get
     * a non-null result for positive IDs.
     */
    public UserLog get(long id) {
        if (id == UserLog.SUPER_ADMIN_OBJECT.getId())
            return UserLog.SUPER_ADMIN_OBJECT;
        UserLog log = null;
        if(id > 0) {
            String where = "ID = ?";
            String[] args = new String[]{String.valueOf(id)};
            Cursor users = myDataBase.query("logs", COLUMNS, where, args, null, null, COLUMN_ID);
            if (users.moveToFirst()) {
                log = generate(users);
            }
            users.close();

            if(log == null) {
                log = new UserLog(id);
            }
        }
        return log;
    }

    /**
     * Maps the current cursor row, laid out as COLUMNS, to a UserLog. IS_DEFAULT is true only for
     * 1. The profile comes from ProfileHelper.get, which returns null when no profile has that ID.
     */
    private UserLog generate(Cursor c) {
        UserLog log;

        log = new UserLog(
                c.getInt(0),
                c.getString(1),
                c.getString(2),
                c.getString(3),
                c.getString(6), // reference
                c.getString(7), // phone
                c.getString(8), // mail
                c.getInt(5) == 1 ? true : false,
                activity.profileHelper.get(c.getLong(4)));
        return log;
    }

    /**
     * Returns the first operator by ID whose stored password equals the argument, or null when
     * none matches.
     */
    public UserLog get(String password) {
        String where = "PASSWORD = ?";
        String[] args = new String[]{password};
        Cursor users = myDataBase.query("logs", COLUMNS, where, args, null, null, COLUMN_ID);

        UserLog log=null;
        if (users.moveToFirst()) {
            log = generate(users);
        }
        users.close();

        return log;
    }

    /**
     * Checks notes first; only when none reference the ID does it check waiting_notes_v5, where
     * rows with a non-NULL DELETED are ignored.
     */
    public boolean isUsed(long id) { //check si l'user n'est pas déjà associé à un/des tickets
        boolean result = false;
        Cursor c;

        // This local array shadows the static COLUMNS; only _id is selected because the rows are
        // just counted.
        String[] COLUMNS = new String[] {"_id"};
        String WHERE = " ID_LOG = ? ";
        c = this.myDataBase.query("notes", COLUMNS,
                WHERE,
                new String[] {String.valueOf(id)},
                null,
                null,
                null);
        if(c.getCount() > 0)
            result = true;

        c.close();

        if(!result) {
            String[] COLUMNS_WAITING = new String[]{"_id"};
            String WHERE_WAITING = " DELETED IS NULL AND ID_LOG = ? ";
            Cursor cWaiting = this.myDataBase.query("waiting_notes_v5", COLUMNS_WAITING,
                    WHERE_WAITING,
                    new String[]{String.valueOf(id)},
                    null,
                    null,
                    null);
            if(cWaiting.getCount() > 0)
                result = true;

            cWaiting.close();
        }

        return result;
    }
}
