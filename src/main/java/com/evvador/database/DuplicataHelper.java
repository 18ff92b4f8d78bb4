/*
 * Keeps a signed record of each document print in the duplicatas table, chaining signatures per
 * document type. insert finds the newest signature for the same TYPE and stores it as the previous
 * one. It then signs the print history using the context of the owning _MainDatabaseHelper, writes
 * the row and, on success, logs a PRINT_TICKET tracing operation. getCursor reads the rows of one
 * service date back into DuplicataCursor holders. The constructor creates the table and adds the
 * SOFTWARE_VERSION and COMMENT columns.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evvador.datas.PrintHistory;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.encryption.RSASignatureGenerator;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DuplicataHelper {

    /**
     * Projection order used by getCursor; these indexes, not the table's column order, decide
     * which getter fills which field, so this array and the reads in getCursor must change
     * together.
     */
    private final static String[] COLUMNS = new String[]{"_id",
            "N_DOCUMENT",
            "NB_PRINT",
            "N_LINES",
            "TYPE",
            "N_LOG",
            "DATE",
            "SIGNATURE",
            "FIRST_SIGNATURE",
            "ID_NOTE",
            "LAST_SIGNATURE",
            "SERVICE_DATE",
            "SOFTWARE_VERSION",
            "COMMENT"
    };

    /*Duplicatas table columns names*/
    private static final String COLUMN_ID = "_id",
            COLUMN_SERVICE_DATE = "SERVICE_DATE",
            COLUMN_N_DOCUMENT = "N_DOCUMENT",
            COLUMN_NB_PRINT = "NB_PRINT",
            COLUMN_N_LINES = "N_LINES",
            COLUMN_N_LOG = "N_LOG",
            COLUMN_DATE = "DATE",
            COLUMN_SIGNATURE = "SIGNATURE",
            COLUMN_LAST_SIGNATURE = "LAST_SIGNATURE",
            COLUMN_FIRST_SIGNATURE = "FIRST_SIGNATURE",
            COLUMN_TYPE = "TYPE",
            COLUMN_SOFTWARE_VERSION = "SOFTWARE_VERSION",
            COLUMN_COMMENT = "COMMENT",
            COLUMN_ID_NOTE = "ID_NOTE";

    public final static String TABLE = "duplicatas";

    private final SQLiteDatabase myDataBase;
    /**
     * Owning helper; supplies the context used for signing and for tracing in insert.
     */
    private final _MainDatabaseHelper activity;

    DuplicataHelper(_MainDatabaseHelper activity) {
        this.myDataBase = activity.myDataBase;
        this.activity = activity;
        initialize();
    }

    /**
     * The numbers beside each column give table order, which differs from the COLUMNS projection
     * order that getCursor reads. When the table exists CREATE TABLE throws; that is logged and
     * the ALTERs below still run.
     */
    private void initialize() {
        try {
            activity.myDataBase.execSQL(" CREATE TABLE " + TABLE + " ( "
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " // 0
                + COLUMN_TYPE + " TEXT, " // 1
                + COLUMN_SERVICE_DATE + " TEXT, " // 2
                + COLUMN_NB_PRINT + " INTEGER, " // 3
                + COLUMN_N_LINES + " INTEGER, "  // 4
                + COLUMN_N_LOG + " TEXT, " // 5
                + COLUMN_ID_NOTE + " INTEGER, " // 6
                + COLUMN_DATE + " TEXT, " // 7
                + COLUMN_N_DOCUMENT + " TEXT, " // 8
                + COLUMN_SIGNATURE + " TEXT, " // 9
                + COLUMN_LAST_SIGNATURE + " TEXT, "
                + COLUMN_FIRST_SIGNATURE + " TEXT"
                + ")");
        } catch(SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        // Each ALTER runs on its own: if a column already exists only that ALTER throws and
        // the other is still attempted.
        _MainDatabaseHelper.execEach(myDataBase,
                "ALTER TABLE " + TABLE
                        + " ADD COLUMN " + COLUMN_SOFTWARE_VERSION + " TEXT",
                "ALTER TABLE " + TABLE
                        + " ADD COLUMN " + COLUMN_COMMENT + " TEXT");
    }

    /**
     * SERVICE_DATE is matched with LIKE, so day may carry % or _ wildcards; without them it
     * matches the exact text, ignoring ASCII case. Rows come back in id order.
     */
    public ArrayList<DuplicataCursor> getCursor(String day) {
        Debug.e("_MainDatabaseHelper", "getCursor date " + day);
        ArrayList<DuplicataCursor> duplicatas = new ArrayList<>();
        Cursor cursor = myDataBase.query(TABLE,
                COLUMNS,
                COLUMN_SERVICE_DATE + " LIKE ?",
                new String[]{day},
                null,
                null,
                BaseColumns._ID);
        if (cursor.moveToFirst()) {
            do {
                DuplicataCursor duplicata = new DuplicataCursor();
                // Indexes follow COLUMNS: for example 1 is N_DOCUMENT and 10 is LAST_SIGNATURE,
                // kept here as previousSignature.
                duplicata.idLine = cursor.getLong(0);
                duplicata.nDocument = cursor.getString(1);
                duplicata.nbPrint = cursor.getInt(2);
                duplicata.nLine = cursor.getInt(3);
                duplicata.typeDocument = cursor.getString(4);
                duplicata.nLog = cursor.getString(5);
                duplicata.date = cursor.getString(6);
                duplicata.signature = cursor.getString(7);
                duplicata.firstSignature = cursor.getString(8);
                duplicata.idNote = cursor.getLong(9);
                duplicata.previousSignature = cursor.getString(10);
                duplicata.serviceDate = cursor.getString(11);
                duplicata.softwareVersion = cursor.getString(12);
                duplicata.comment = cursor.getString(13);
                duplicatas.add(duplicata);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return duplicatas;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails; the tracing entry is written
     * only for a positive id.
     */
    public long insert(PrintHistory history) {
        Debug.d("duplicatas","insert() is called");
        ContentValues initialValues = new ContentValues();
        // The chain is per document type: only the newest row with the same TYPE is consulted, so
        // each type starts its own chain with FIRST_SIGNATURE N.
        Cursor cursor = myDataBase.rawQuery("SELECT " + COLUMN_SIGNATURE
                + " FROM " + TABLE
                + " WHERE " + COLUMN_TYPE + " = ?"
                + " ORDER BY " + COLUMN_ID + " DESC LIMIT 1", new String[]{ history.getTypeDocument() });
        String lastSignature = "";
        if (cursor.moveToFirst()) {
            do {
                // signature of the last document of the same type
                lastSignature = cursor.isNull(0)?"":(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        history.setLastSignature(lastSignature);
        // O when a previous signature exists; N for the first document of its type or when the
        // stored signature is null.
        history.setFirstSignature(history.getLastSignature().isEmpty()?"N":"O");

        // Signing comes after the previous signature and first flag are set on history, so both
        // are on it when the generator runs; the same value is then stored in SIGNATURE.
        String signature = RSASignatureGenerator.duplicata(activity.myContext, history);

        history.setSignature(signature);

        initialValues.put(COLUMN_TYPE, history.getTypeDocument());

        initialValues.put(COLUMN_ID_NOTE, history.getIdNote());
        // DATE goes through PrintHistory's shared formatter, while SERVICE_DATE is stored as given
        // and is what getCursor filters on.
        initialValues.put(COLUMN_DATE, PrintHistory.Companion.getDateFormat().format(history.getDate()));
        initialValues.put(COLUMN_SERVICE_DATE, history.getServiceDate());
        initialValues.put(COLUMN_N_DOCUMENT, history.getNDocument());
        initialValues.put(COLUMN_NB_PRINT, history.getNbPrint());
        initialValues.put(COLUMN_N_LINES, history.getNLines());
        initialValues.put(COLUMN_N_LOG, history.getNLog());

        initialValues.put(COLUMN_COMMENT, history.getComment());

        initialValues.put(COLUMN_SIGNATURE, signature);
        initialValues.put(COLUMN_LAST_SIGNATURE, history.getLastSignature());
        initialValues.put(COLUMN_FIRST_SIGNATURE, history.isFirstSignature());
        initialValues.put(COLUMN_SOFTWARE_VERSION, history.getSoftwareVersion());

        long id = myDataBase.insert(TABLE, null, initialValues);

        if (id > 0) {
            // Tracing payload: data_1 is the row id, data_2 the document number, data_3 the print
            // count; it becomes a JSON line recorded as a PRINT_TICKET operation.
            Map<String, String> data = new HashMap<>();
            data.put("data_1", String.valueOf(id));
            data.put("data_2", history.getNDocument());
            data.put("data_3", String.valueOf(history.getNbPrint()));

            MyApplication.getInstance().getTracing()
                    .addCustomOperation(activity.myContext,
                            CustomEvents.PRINT_TICKET,
                            TracingDatabaseManager.getJsonLine(activity.myContext,
                                    CustomEvents.PRINT_TICKET,
                                    data).toString());
        }

        return id;
    }

    /**
     * Plain holder filled field by field in getCursor; previousSignature holds the LAST_SIGNATURE
     * column and firstSignature the N/O flag.
     */
    public static class DuplicataCursor {
        public long idLine, idNote;
        public String nDocument,
            date,
            typeDocument,
            nLog,
            signature,
            firstSignature,
            previousSignature,
            softwareVersion,
            comment,
            serviceDate;
        public int nbPrint, nLine;
    }
}
