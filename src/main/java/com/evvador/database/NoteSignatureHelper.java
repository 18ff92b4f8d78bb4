/*
 * Records a chained signature for each note ticket in the note_signatures table. insert computes
 * the note's tax breakdown and fetches the signature of the last inserted row. It passes both to
 * RSASignatureGenerator, so each new signature depends on the previous one, then stores the
 * totals, the tax text and the new signature. getCursor returns the rows of one service date as
 * plain holder objects. The constructor must run first, because it creates the table and adds the
 * SERVICE_DATE column.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.NoteTaxe;
import com.evvador.datas.NoteTicket;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.nf_525.encryption.RSASignatureGenerator;

import java.util.ArrayList;

public class NoteSignatureHelper {

    private static String TAG = "NoteSignatureHelper";
    public static final String TABLE = "note_signatures";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_SERVICE_DATE = "SERVICE_DATE";
    private static final String COLUMN_N_DOCUMENT = "N_DOCUMENT";
    private static final String COLUMN_TOTAL = "TOTAL";
    private static final String COLUMN_TOTAL_VAT= "TOTAL_TVA";
    private static final String COLUMN_SIGNATURE = "SIGNATURE";
    private static final String COLUMN_REPORT_SIGNATURE = "REPORT_SIGNATURE";

    /**
     * The projection order fixes the indices read in getCursor. SERVICE_DATE is read at index 2
     * even though, having been added by ALTER TABLE, it is physically the last column.
     */
    private static String[] COLUMNS = {COLUMN_ID, COLUMN_DATE, COLUMN_SERVICE_DATE, COLUMN_N_DOCUMENT, COLUMN_TOTAL, COLUMN_TOTAL_VAT, COLUMN_SIGNATURE, COLUMN_REPORT_SIGNATURE};



    private SQLiteDatabase myDataBase;
    private _MainDatabaseHelper activity;

    NoteSignatureHelper(Context context, _MainDatabaseHelper activity){
        this.myDataBase = activity.myDataBase;
        this.activity = activity;
        this.initialize();

    }

    private void initialize(){

        try {
            String DATABASE_CREATE = " CREATE TABLE " + TABLE + " ( " +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    COLUMN_DATE + " TEXT, "+
                    COLUMN_N_DOCUMENT + " TEXT, " +
                    COLUMN_TOTAL+ " REAL, " +
                    COLUMN_TOTAL_VAT+ " TEXT, " +
                    COLUMN_SIGNATURE+  " TEXT, "+
                    COLUMN_REPORT_SIGNATURE + " TEXT) ";
            this.activity.myDataBase.execSQL(DATABASE_CREATE);
        }catch (SQLException e){
            Debug.e(TAG,"SQLException",e);
        }

        try {
            // CREATE TABLE lacks SERVICE_DATE, so the column is added here. Once the column exists
            // this ALTER fails and the SQLException is only logged, so repeating the step on later
            // constructions leaves the table unchanged.
            String addColumnQuery = "ALTER TABLE "+TABLE+" ADD COLUMN "+COLUMN_SERVICE_DATE+" TEXT";
            this.myDataBase.execSQL(addColumnQuery);
        } catch (SQLException e) {
            Debug.e(TAG,"SQLException",e);
        }

    }

    private String getLastSignature() {
        String lastSignature = "";

        // Picks the row with the highest _id, which is the last inserted, not the one with the
        // latest DATE. Returns an empty string when the table is empty or that row's signature is
        // NULL, and insert treats an empty string as no previous signature.
        String rawQuery = " SELECT "+ COLUMN_SIGNATURE +" FROM "+ TABLE +" ORDER BY "+COLUMN_ID+" DESC LIMIT 1 ";
        Cursor cursor = this.myDataBase.rawQuery(rawQuery, null);
        if (cursor.moveToFirst()) {
            if(cursor.getString(0)!=null) {
                lastSignature = cursor.getString(0);
            }
        }
        cursor.close();
        return lastSignature;
    }

    /**
     * A non-static inner class, so each instance belongs to a NoteSignatureHelper. It is a plain
     * field holder for one row, not an android Cursor.
     */
    public class NoteSignatureCursor{

        public long id;
        public String date;
        public String serviceDate;
        public String nDocument;
        public double total;
        public String totalTVA;
        public String signature;
        public String reportSignature;
    }

    public ArrayList<NoteSignatureCursor> getCursor(String serviceDate) {

        ArrayList<NoteSignatureCursor> cursor = new ArrayList<>();
        // Rows match by exact text equality with the stored SERVICE_DATE, bound as a parameter. No
        // ORDER BY is given, so the list comes back in whatever order SQLite returns.
        String whereClause = COLUMN_SERVICE_DATE+" = ?";
        String[] whereArgs = {serviceDate};
        Cursor noteSignatures = myDataBase.query(TABLE, COLUMNS, whereClause, whereArgs, null,null, null);

        if (noteSignatures.moveToFirst()) {
            do {

                NoteSignatureCursor tmp = new NoteSignatureCursor();
                tmp.id = noteSignatures.getLong(0);
                tmp.date = noteSignatures.getString(1);
                tmp.serviceDate = noteSignatures.getString(2);
                tmp.nDocument = noteSignatures.getString(3);
                tmp.total = noteSignatures.getDouble(4);
                tmp.totalTVA = noteSignatures.getString(5);
                tmp.signature = noteSignatures.getString(6);
                tmp.reportSignature = noteSignatures.getString(7);

                cursor.add(tmp);


            } while (noteSignatures.moveToNext());
        }

        noteSignatures.close();
        return cursor;
    }


    public String insert(Context context, NoteTicket noteTicket){

        Debug.d(TAG,"insert() is called "+noteTicket.getrNote());

        ArrayList<NoteTaxe> noteTaxes = NoteTaxe.process(context, noteTicket);

        String taxesFormatter = RSASignatureGenerator.getTaxeFormatter(context, noteTaxes);
        // This is read before the new row is inserted. Reading it afterwards would return this
        // note's own signature.
        String previousSignature = this.getLastSignature();

        String signature = RSASignatureGenerator.note(context, noteTicket, taxesFormatter, previousSignature);

        ContentValues values = new ContentValues();
        values.put(COLUMN_DATE, Tools.now());
        values.put(COLUMN_SERVICE_DATE, noteTicket.getService().getDate());
        values.put(COLUMN_N_DOCUMENT, noteTicket.getrNote());
        values.put(COLUMN_TOTAL, noteTicket.getDynamicTotalTTC());
        values.put(COLUMN_TOTAL_VAT, taxesFormatter);
        values.put(COLUMN_SIGNATURE, signature);
        // "N" when no previous signature was found (the table is empty or the last row's signature
        // is NULL), "O" otherwise.
        values.put(COLUMN_REPORT_SIGNATURE,(previousSignature.isEmpty())? "N" : "O");

        this.myDataBase.insert(TABLE, null, values);

        return signature;
    }

}
