/*
 * Stores one signed row per justificatif in a local SQLite table, forming a chain in which each
 * new row picks up the signature of the previous one. insert reads the latest stored signature,
 * numbers the justificatif per ticket reference and computes the running total for that reference.
 * It then has RSASignatureGenerator sign the object and writes the row, tagged with the current
 * service date. getCursor reads those rows back for one service date; the SERVICE_DATE column is
 * added by a separate ALTER TABLE step.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.manager.ServiceManager;
import com.evvador.printing.model.Justificatif;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.nf_525.encryption.RSASignatureGenerator;

import java.util.ArrayList;

public class JustificatifSignatureHelper {
    private static final String TAG = "JustificatifSignatureHelper";
    public static final String TABLE = "justificatif_signatures";

    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_N_DOCUMENT = "N_DOCUMENT";
    private static final String COLUMN_TOTAL = "TOTAL";
    private static final String COLUMN_TOTAL_CUMUL = "TOTAL_CUMUL";
    private static final String COLUMN_SIGNATURE = "SIGNATURE";
    private static final String COLUMN_REPORT_SIGNATURE = "REPORT_SIGNATURE";
    private static final String COLUMN_NB_PRINT_J = "NB_PRINT_J";
    private static final String COLUMN_TOTAL_VAT = "TOTAL_TVA";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_NUMBER = "NUMBER";
    private static final String COLUMN_SERVICE_DATE = "SERVICE_DATE";

    /**
     * Fixes the index of every column in cursors read through this array. getCursor relies on
     * these positions, so a new column must be added here and in getCursor at the same place.
     */
    private static final String[] COLUMNS = {COLUMN_ID, COLUMN_DATE, COLUMN_SERVICE_DATE, COLUMN_N_DOCUMENT, COLUMN_NUMBER, COLUMN_TOTAL, COLUMN_TOTAL_CUMUL, COLUMN_TOTAL_VAT, COLUMN_NB_PRINT_J, COLUMN_SIGNATURE, COLUMN_REPORT_SIGNATURE};

    private final SQLiteDatabase myDataBase;
    /**
     * Kept for its database and for its context, which insert hands to the signature generator.
     */
    private final _MainDatabaseHelper activity;

    JustificatifSignatureHelper(_MainDatabaseHelper mainDatabaseHelper) {
        myDataBase = mainDatabaseHelper.myDataBase;
        activity = mainDatabaseHelper;
        initialize();
    }

    private void initialize() {
        try {
            // With no IF NOT EXISTS, this throws on every later construction; the exception is
            // logged and the existing table is kept.
            activity.myDataBase.execSQL(" CREATE TABLE " + TABLE + " ( " +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_DATE + " TEXT, " +
                    COLUMN_NB_PRINT_J + " INTEGER, " +
                    COLUMN_NUMBER + " INTEGER, " +
                    COLUMN_N_DOCUMENT + " TEXT, " +
                    COLUMN_TOTAL + " REAL, " +
                    COLUMN_TOTAL_CUMUL + " REAL, " +
                    COLUMN_TOTAL_VAT + " TEXT, " +
                    COLUMN_SIGNATURE + " TEXT, " +
                    COLUMN_REPORT_SIGNATURE + " TEXT) ");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }

        // ajouter la colonne SERVICE_DATE
        try {
            // Runs on every construction. On a table that already has SERVICE_DATE, SQLite rejects
            // the duplicate column and the error is only logged. An older table without the column
            // gains it, with NULL in the existing rows.
            myDataBase.execSQL(" ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_SERVICE_DATE + " TEXT ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }

    }

    /**
     * Plain holder for one table row; firstSignature carries REPORT_SIGNATURE and taxes carries
     * the TOTAL_TVA text.
     */
    public static class JustificatifInformationCursor {
        public long id;
        public String date;
        public String serviceDate;
        public String nDocument;
        public int number;
        public float total;
        public float totalCumul;
        public int nPrintJ;
        public String taxes;
        public String signature;
        public String firstSignature;
    }

    public ArrayList<JustificatifInformationCursor> getCursor(String serviceDate) {
        ArrayList<JustificatifInformationCursor> informations = new ArrayList<>();
        // Rows whose SERVICE_DATE is NULL, such as rows written before the column existed, never
        // match this equality.
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, COLUMN_SERVICE_DATE + " = ?", new String[]{serviceDate}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                JustificatifInformationCursor information = new JustificatifInformationCursor();
                information.id = cursor.getLong(0);
                information.date = cursor.getString(1);
                information.serviceDate = cursor.getString(2);
                information.nDocument = cursor.getString(3);
                information.number = cursor.getInt(4);
                information.total = cursor.getFloat(5);
                information.totalCumul = cursor.getFloat(6);
                // Indices follow COLUMNS, where TOTAL_TVA (7) comes before NB_PRINT_J (8), rather
                // than the field order of the holder class.
                information.taxes = cursor.getString(7);
                information.nPrintJ = cursor.getInt(8);
                information.signature = cursor.getString(9);
                information.firstSignature = cursor.getString(10);
                informations.add(information);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return informations;
    }

    /**
     * Gives the next sequence number for a ticket reference: the NUMBER of its most recent row
     * (highest _id) plus one, or 1 when the reference has no row yet. For example, a last NUMBER
     * of 3 gives 4.
     */
    private int getLastForTicket(String nDocument) {
        int last = 1;
        String sWhere = COLUMN_N_DOCUMENT + " = ?";
        String[] asWhere = {nDocument};
        Cursor cursor = myDataBase.query(TABLE, new String[]{COLUMN_NUMBER}, sWhere, asWhere, null, null, "_id DESC");
        if (cursor.moveToFirst()) {
            last = cursor.getInt(0) + 1;
        }
        cursor.close();
        return last;
    }

    public float getCumulForTicket(String nDocument) {
        float cumul = 0;
        // SUM returns a single row, so the loop reads one value. The result is rounded to two
        // decimals, e.g. totals of 10.5 and 4.25 give 14.75.
        String sql = " SELECT SUM(TOTAL) FROM " + TABLE + " WHERE N_DOCUMENT = ?";
        Cursor cursor = myDataBase.rawQuery(sql, new String[]{nDocument});
        if (cursor.moveToFirst()) {
            do {
                cumul = cursor.getFloat(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return Tools.round(cumul, 2);
    }

    /**
     * Insère un justificatif
     *
     * @param justificatif obj à insérer
     * @return id de la ligne
     */
    public long insert(Context ctx, Justificatif justificatif) {
        Debug.d(TAG, "insert() is called " + justificatif.getTicket().getTicketReference());
        String signature = "";
        // Reads the latest row of the whole table, whatever its ticket, so the chain links
        // justificatifs across all tickets. An empty table or a NULL signature leaves an empty
        // string.
        String sql = "SELECT " + COLUMN_SIGNATURE + " FROM " + TABLE + " ORDER BY _id DESC LIMIT 1";
        Cursor cursor = myDataBase.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                signature = cursor.isNull(0) ? "" : cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();


        // Both values are read before the insert, so the new row is not counted in either of them.
        int number = getLastForTicket(justificatif.getTicket().getTicketReference());
        float cumul = getCumulForTicket(justificatif.getTicket().getTicketReference());

        justificatif.setNumber(number);
        justificatif.setLastSignature(signature);
        // "N" is set when there is no previous signature and "O" otherwise. The number and the
        // last signature are set first, so the object passed to the generator already carries
        // them.
        justificatif.setReportSignature(justificatif.getLastSignature().isEmpty() ? "N" : "O");
        justificatif.setSignature(RSASignatureGenerator.justificatif(activity.myContext, justificatif));

        ContentValues values = new ContentValues();
        values.put(COLUMN_DATE, justificatif.getDate());
        // Comes from ServiceManager rather than from the justificatif, and is the value getCursor
        // filters on.
        values.put(COLUMN_SERVICE_DATE, ServiceManager.getInstance().getCurrent().getDate());
        values.put(COLUMN_N_DOCUMENT, justificatif.getTicket().getTicketReference());
        values.put(COLUMN_NUMBER, justificatif.getNumber());
        values.put(COLUMN_TOTAL, justificatif.getAmount());
        // Running total for this reference, including the new amount; e.g. a stored sum of 14.75
        // plus 5 gives 19.75. Unlike getCumulForTicket, this value is not rounded again.
        values.put(COLUMN_TOTAL_CUMUL, cumul + justificatif.getAmount());
        values.put(COLUMN_NB_PRINT_J, 0);
        values.put(COLUMN_TOTAL_VAT, RSASignatureGenerator.getTaxeFormatter(ctx, justificatif.getTaxes()));
        values.put(COLUMN_SIGNATURE, justificatif.getSignature());
        values.put(COLUMN_REPORT_SIGNATURE, justificatif.getReportSignature());
        // SQLiteDatabase.insert returns the new _id, or -1 when the insert fails.
        long inserted = myDataBase.insert(TABLE, null, values);
        Debug.d(TAG, "inserted = " + inserted);
        return inserted;
    }

}
