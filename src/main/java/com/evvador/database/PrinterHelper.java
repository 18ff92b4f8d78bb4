/*
 * Stores printer settings in the SQLite table printers_v3 and rebuilds MyPrinter objects from its
 * rows. The constructor takes the context and open database from _MainDatabaseHelper and prepares
 * the schema right away, so every other method can assume the table and its later columns exist.
 * insert works as an upsert: a printer whose positive id matches a row is updated, otherwise a new
 * row is added and its id is written back to the object. getByID and get read rows through
 * generate, which reads columns by position in COLUMNS. remove and insert also set
 * DeviceActivity.EDITED, and most writes log an analytics event.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.activities.DeviceActivity;
import com.evvador.datas.MyPrinter;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.DevicePrinter;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;

public class PrinterHelper {
    /**
     * generate reads columns by their index in this array, for example 5 is TYPES, 14 is BUZZER
     * and 16 is RECLAM_LIGHT, so reordering or inserting a name shifts every index used there.
     */
    private static final String[] COLUMNS = new String[]{"_id", "NAME", "MODEL", "CONNECTION", "ACCESS",
            "TYPES", "RUBRICS", "RUBRICS_INFORME", "ADDRESS", "BAUDRATE", "WIDTH", "ACTIVATED", "ORIGIN_ID", "ID_LOG", "BUZZER", "ID_BACKUP", "RECLAM_LIGHT"};
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_TYPES = "TYPES";
    private static final String COLUMN_RUBRICS = "RUBRICS";
    private static final String COLUMN_RUBRICS_INFORME = "RUBRICS_INFORME";
    private static final String COLUMN_ACTIVATED = "ACTIVATED";
    private static final String COLUMN_ADDRESS = "ADDRESS";
    private static final String COLUMN_BAUDRATE = "BAUDRATE";
    private static final String COLUMN_MODEL = "MODEL";
    private static final String COLUMN_CONNECTION = "CONNECTION";
    private static final String COLUMN_WIDTH = "WIDTH";
    private static final String COLUMN_ACCESS = "ACCESS";
    private static final String COLUMN_ORIGIN_ID = "ORIGIN_ID";
    private static final String COLUMN_ID_LOG = "ID_LOG";
    private static final String COLUMN_BUZZER = "BUZZER";
    private static final String COLUMN_ID_BACKUP = "ID_BACKUP";
    private static final String COLUMN_RECLAM_LIGHT = "RECLAM_LIGHT";
    private static final String TAG = "PrinterHelper";
    private static final String TABLE = "printers_v3";
    /**
     * Both fields come from _MainDatabaseHelper; this class neither opens nor closes the database.
     */
    private final Context context;
    private final SQLiteDatabase myDataBase;

    /**
     * Runs initialize on every construction, so the schema steps must be safe to repeat.
     */
    PrinterHelper(_MainDatabaseHelper mainDatabaseHelper) {
        this.context = mainDatabaseHelper.myContext;
        this.myDataBase = mainDatabaseHelper.myDataBase;
        this.initialize();
    }

    private void initialize() {
        try {
            // Without IF NOT EXISTS this throws once the table exists; the catch logs it and moves
            // on. The five later columns are left out here so that new and older tables both gain
            // them through the same ALTERs below.
            this.myDataBase.execSQL(
                    "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, TYPES " +
                            "TEXT, RUBRICS TEXT, RUBRICS_INFORME TEXT, ADDRESS TEXT, WIDTH INTEGER, " +
                            "BAUDRATE TEXT, MODEL TEXT, CONNECTION TEXT, ACCESS TEXT, ACTIVATED INTEGER)");
        } catch (SQLException sqlException) {
            Debug.e("_MainDatabaseHelper", "SQLException", sqlException);
        }
        // Each of the five ALTERs runs on its own, so one that fails because its column
        // already exists does not stop the rest. A new column goes at the end of this list.
        _MainDatabaseHelper.execEach(this.myDataBase,
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_RECLAM_LIGHT + " INTEGER DEFAULT 0",
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_ID_BACKUP + " INTEGER DEFAULT 0",
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_BUZZER + " INTEGER DEFAULT 1",
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_ID_LOG + " INTEGER DEFAULT 0",
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_ORIGIN_ID + " INTEGER");
    }

    /**
     * Deletes by primary key only; an id with no row deletes nothing and throws nothing.
     */
    public void remove(long id_) {
        AnalyticsManager.INSTANCE.addCustomAnalytic(context, "remove", "printer");
        DeviceActivity.EDITED = true;
        this.myDataBase.delete(TABLE, "_id = ? ", new String[]{String.valueOf(id_)});
    }

    /**
     * Deletes every row. SQLite's AUTOINCREMENT counter is not reset by DELETE, so rows added
     * afterwards continue from the previous highest id.
     */
    public void reset() {
        AnalyticsManager.INSTANCE.addCustomAnalytic(context, "reset", "printer");
        this.myDataBase.delete(TABLE, null, null);
    }

    public void activate(long idPrinter, boolean enabled) {
        // Ids of zero or below are skipped, matching insert, which only assigns ids from a
        // positive insert result.
        if (idPrinter > 0) {
            AnalyticsManager.INSTANCE.addCustomAnalytic(context, enabled ? "enable" : "disable", "printer");
            final ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_ACTIVATED, enabled ? 1 : 0);
            this.myDataBase.update(
                    TABLE,
                    contentValues,
                    "_id = ? ",
                    new String[]{String.valueOf(idPrinter)});
        }
    }

    public boolean insert(MyPrinter myPrinter) {
        Debug.d(TAG, "insert() is called");
        Debug.d(TAG, "getId = " + myPrinter.getId());
        DeviceActivity.EDITED = true;
        ContentValues contentValues = new ContentValues();
        // The three lists are stored as JSON array text, for example types ["Ticket"] becomes the
        // string ["Ticket"]; a null list is stored as [].
        JSONArray types = new JSONArray();
        JSONArray rubrics = new JSONArray();
        JSONArray rubricsInforme = new JSONArray();

        if (myPrinter.getTypes() != null) {
            for (String type : myPrinter.getTypes()) {
                types.put(type);
            }
        }


        if (myPrinter.getRubrics() != null) {
            for (Long rubric : myPrinter.getRubrics()) {
                rubrics.put(rubric);
            }
        }
        if (myPrinter.getRubricsToInforme() != null) {
            for (Long rubric : myPrinter.getRubricsToInforme()) {
                rubricsInforme.put(rubric);
            }
        }

        // getName() must not be null, since it is upper-cased before storing.
        contentValues.put(COLUMN_NAME, myPrinter.getName().toUpperCase());
        contentValues.put(COLUMN_ACCESS, myPrinter.getAccess());
        contentValues.put(COLUMN_TYPES, types.toString());
        contentValues.put(COLUMN_RUBRICS, rubrics.toString());
        contentValues.put(COLUMN_RUBRICS_INFORME, rubricsInforme.toString());
        contentValues.put(COLUMN_ACTIVATED, myPrinter.isActivated() ? 1 : 0);
        // originId and idBackup are read straight from the fields, not through getters.
        contentValues.put(COLUMN_ORIGIN_ID, myPrinter.originId);
        contentValues.put(COLUMN_ADDRESS, myPrinter.getAddress());
        contentValues.put(COLUMN_BAUDRATE, myPrinter.getBaudrate());
        contentValues.put(COLUMN_MODEL, myPrinter.getModel());
        contentValues.put(COLUMN_CONNECTION, myPrinter.getConnection());
        contentValues.put(COLUMN_WIDTH, myPrinter.getRealWidth());
        contentValues.put(COLUMN_ID_BACKUP, myPrinter.idBackup);
        contentValues.put(COLUMN_BUZZER, myPrinter.isBuzzer() ? 1 : 0);
        contentValues.put(COLUMN_RECLAM_LIGHT, myPrinter.isReclamLight() ? 1 : 0);
        // Only a positive id can match an existing row; anything else goes straight to the insert
        // path.
        if (myPrinter.getId() > 0) {
            long idPrinter = -1;
            long idLog = 0;
            final Cursor cursor = this.myDataBase.query(
                    TABLE,
                    new String[]{"_id", COLUMN_ID_LOG},
                    "_id = ?",
                    new String[]{String.valueOf(myPrinter.getId())},
                    null,
                    null,
                    null);
            boolean havePrinter = cursor.moveToFirst();
            if (havePrinter) {
                idPrinter = cursor.getLong(0);
                idLog = cursor.getLong(1);
            }
            cursor.close();
            if (havePrinter) {
                // When the stored ID_LOG counts as super-admin secured, the hardware fields
                // (address, baudrate, model, connection, width) are dropped, so the update keeps
                // their stored values while name, types, rubrics, activation and flags are still
                // overwritten.
                if (MyPrinter.isSuperAdminSecured(idLog)) {
                    contentValues.remove(COLUMN_ADDRESS);
                    contentValues.remove(COLUMN_BAUDRATE);
                    contentValues.remove(COLUMN_MODEL);
                    contentValues.remove(COLUMN_CONNECTION);
                    contentValues.remove(COLUMN_WIDTH);
                }
                AnalyticsManager.INSTANCE.addCustomAnalytic(context, "update", "printer");
                // ID_LOG is never in contentValues on this path, so an update keeps the operator
                // who first created the row. The row count from update is not checked; finding the
                // row is enough to return true.
                this.myDataBase.update(
                        TABLE,
                        contentValues,
                        "_id = ?",
                        new String[]{String.valueOf(idPrinter)});
                return true;
            }
        }
        // Reached for a new printer, or for a positive id with no matching row. _id is not put in
        // contentValues, so in both cases the row gets a fresh AUTOINCREMENT id rather than the
        // requested one.
        contentValues.put(COLUMN_ID_LOG, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID());
        AnalyticsManager.INSTANCE.addCustomAnalytic(context, "add", "printer");
        long response = this.myDataBase.insert(
                TABLE,
                null,
                contentValues);
        // SQLite insert returns -1 on failure, so the object's id changes only after a successful
        // insert.
        if (response > 0) {
            myPrinter.setId(response);
        }
        return response > 0;
    }

    /**
     * Each JSON column is parsed in its own try block, so unreadable text in one leaves only that
     * list empty or partial, keeping items read before the error. For example, a second element
     * that is not a number in RUBRICS keeps the first and stops there.
     */
    private MyPrinter generate(Cursor cursor) {
        ArrayList<String> types = new ArrayList<>();
        ArrayList<Long> rubrics = new ArrayList<>();
        ArrayList<Long> rubricsInforme = new ArrayList<>();
        try {
            JSONArray tmpJSONArrayTypes = new JSONArray(cursor.getString(5));
            for (int i = 0; i < tmpJSONArrayTypes.length(); i++) {
                types.add(tmpJSONArrayTypes.getString(i));
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception : " + e.getMessage());
        }

        try {
            JSONArray tmpJSONArrayRubrics = new JSONArray(cursor.getString(6));
            for (int i = 0; i < tmpJSONArrayRubrics.length(); i++) {
                rubrics.add(tmpJSONArrayRubrics.getLong(i));
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception : " + e.getMessage());
        }

        try {
            JSONArray tmpJSONArrayRubricsInforme = new JSONArray(cursor.getString(7));
            for (int i = 0; i < tmpJSONArrayRubricsInforme.length(); i++) {
                rubricsInforme.add(tmpJSONArrayRubricsInforme.getLong(i));
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception : " + e.getMessage());
        }

        // The constructor's order differs from the column order: name 1, connection 3, address 8,
        // then width 10 before baudrate 9.
        MyPrinter p = new MyPrinter(
                cursor.getLong(0),
                cursor.getString(1),
                cursor.getString(3),
                types,
                rubrics,
                rubricsInforme,
                cursor.getString(8), cursor.getInt(10),
                cursor.getInt(9),
                cursor.getInt(11) == 1,// boolean isActivated
                cursor.getInt(14) == 1); // boolean buzzer
        p.access = cursor.getString(4);
        p.model = cursor.getString(2);
        // A NULL ORIGIN_ID, as in rows created before that column existed, is read back by the
        // cursor as 0.
        p.originId = cursor.getLong(12);
        p.idLog = cursor.getLong(13);
        p.idBackup = cursor.getLong(15);
        p.setReclamLight(cursor.getInt(16) == 1);
        return p;
    }

    public MyPrinter getByID(long id) {
        Debug.d(TAG, "getByID is called");
        // The id is a long, so concatenating it into the selection cannot break the quoting.
        // Returns null when no row matches.
        String selection = "_id = " + id;
        MyPrinter myPrinterResponse = null;
        Cursor cursor = this.myDataBase.query(TABLE, COLUMNS, selection, null, null, null, " _id ", null);
        if (cursor.moveToFirst()) {
            myPrinterResponse = generate(cursor);
        }
        cursor.close();
        return myPrinterResponse;
    }

    public boolean havePrinter(DevicePrinter.DeviceType type) {
        final boolean typeIsTicket = type.equals(DevicePrinter.DeviceType.Ticket);
        // With the PROTOCOL_PAYBRIDGE_PRINT preference on, a ticket printer counts as available
        // without any row in the table.
        if (typeIsTicket && LocalPreferenceManager.getInstance(context)
                .getBoolean(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_PRINT, false))
            return true;

        // A substring LIKE on the stored JSON text, so it matches any activated row whose types
        // text contains the type name anywhere. SQLite LIKE also ignores ASCII case.
        final Cursor cursor = myDataBase.query(
                TABLE,
                new String[]{"_id"},
                " ACTIVATED = 1 AND TYPES LIKE '%" + type.toString() + "%' ",
                null,
                null,
                null,
                " _id ",
                null);
        // Only the number of matching rows is used; a single match is enough.
        final int count = cursor.getCount();
        cursor.close();
        Debug.d(TAG, "havePrinter() is called = " + type.toString());
        Debug.d(TAG, "count = " + count);
        return count > 0;
    }

    public int getCount() {
        // Counts every row, deactivated printers included.
        final Cursor cursor = myDataBase.query(
                TABLE,
                new String[]{"_id"},
                null,
                null,
                null,
                null,
                " _id ",
                null);
        final int count = cursor.getCount();
        cursor.close();
        Debug.d(TAG, "getCount() is called = " + count);
        return count;
    }

    /**
     * @param fillOriginIDOnly when true, only printers with an origin id are returned
     */
    public ArrayList<MyPrinter> get(boolean fillOriginIDOnly) {
        Debug.d(TAG, "get is called");
        ArrayList<MyPrinter> printers = new ArrayList<>();
        // In SQL, NULL > 0 is not true, so a filtered query skips rows whose ORIGIN_ID is NULL as
        // well as those holding 0.
        String selection = fillOriginIDOnly ? COLUMN_ORIGIN_ID + " > 0 " : null;
        Cursor cursor = this.myDataBase.query(TABLE, COLUMNS, selection, null, null, null, " _id ", null);
        // An empty table or no matching row gives an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                printers.add(generate(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        Debug.d(TAG, "arrayList = " + printers.size());
        return printers;
    }

}
