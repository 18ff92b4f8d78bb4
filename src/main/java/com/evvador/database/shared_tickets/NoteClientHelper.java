/*
 * Keeps client information per note in a local SQLite table: the client's name or company,
 * address, document reference and an invoice signature. The constructor creates the table, an
 * index on the note id and the later columns. insert fills a row from a NoteTicket and an address,
 * reads the signature of the last stored row and passes it to RSASignatureGenerator, so each new
 * signature is produced with the previous one. get reads the row of one note, and getCursor lists
 * the rows of one service date.
 */
package com.evvador.database.shared_tickets;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.TicketClientInformation;
import com.evvador.datas.clients.Addresse;
import com.evvador.datas.clients.Client;
import com.evvador.manager.ServiceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.nf_525.encryption.RSASignatureGenerator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteClientHelper {

    public static final String TABLE = "notes_clients_informations";
    public static final String TAG = "NoteClientHelper";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_SOCIETY = "SOCIETY";
    private static final String COLUMN_ID_NOTE = "ID_NOTE";
    private static final String COLUMN_ID_CLIENT = "ID_CLIENT";
    private static final String COLUMN_NAME = "FULLNAME";
    private static final String COLUMN_ADDRESS = "ADDRESS";
    private static final String COLUMN_POSTAL_CODE = "POSTAL";
    private static final String COLUMN_CITY = "CITY";
    private static final String COLUMN_COUNTRY = "COUNTRY";
    private static final String COLUMN_SERVICE_DATE = "SERVICE_DATE";
    private static final String COLUMN_SIGNATURE = "SIGNATURE";
    private static final String COLUMN_R_INVOICE = "N_DOCUMENT";
    private static final String COLUMN_FIRST_SIGNATURE = "FIRST_SIGNATURE";
    private static final String COLUMN_JSON = "JSON";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_TYPE_DOCUMENT = "TYPE_DOCUMENT";
    private static final String COLUMN_TOTAL_TTC = "TOTAL_TTC";


    /**
     * getCursor and get read by index in this order: _id 0, ID_CLIENT 1, SOCIETY 2, FULLNAME 3,
     * SIGNATURE 11, FIRST_SIGNATURE 12, ID_NOTE 13, N_DOCUMENT 14, JSON 15, DATE 16 and
     * TYPE_DOCUMENT 17. CITY sits at 6, 9 and 10, and only index 6 is read. TOTAL_TTC is written
     * by insert but not selected.
     */
    private static final String[] COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_ID_CLIENT,
            COLUMN_SOCIETY,
            COLUMN_NAME,
            COLUMN_ADDRESS,
            COLUMN_POSTAL_CODE,
            COLUMN_CITY,
            COLUMN_COUNTRY,
            COLUMN_SERVICE_DATE,
            COLUMN_CITY,
            COLUMN_CITY,
            COLUMN_SIGNATURE,
            COLUMN_FIRST_SIGNATURE,
            COLUMN_ID_NOTE,
            COLUMN_R_INVOICE,
            COLUMN_JSON,
            COLUMN_DATE,
            COLUMN_TYPE_DOCUMENT
    };
    /**
     * Kept for its myContext, which insert passes to the signature generator.
     */
    private final _MainDatabaseHelper activity;
    private final SQLiteDatabase myDataBase;

    public NoteClientHelper(_MainDatabaseHelper db) {
        this.myDataBase = db.myDataBase;
        this.activity = db;
        initialize();
    }

    private void initialize() {
        try {
            // This throws when the table exists, and the exception is only logged. SERVICE_DATE,
            // JSON, DATE, TYPE_DOCUMENT and TOTAL_TTC are not created here; they are added by the
            // ALTER block below.
            this.activity.myDataBase.execSQL(" CREATE TABLE " + TABLE + " ( " + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_SOCIETY + " TEXT, "
                    + COLUMN_ID_NOTE + " INTEGER, "
                    + COLUMN_ID_CLIENT + " INTEGER, "
                    + COLUMN_NAME + " TEXT, "
                    + COLUMN_ADDRESS + " TEXT, "
                    + COLUMN_POSTAL_CODE + " TEXT, "
                    + COLUMN_CITY + " TEXT, "
                    + COLUMN_COUNTRY + " TEXT, "
                    + COLUMN_R_INVOICE + " TEXT, "
                    + COLUMN_SIGNATURE + " TEXT, "
                    + COLUMN_FIRST_SIGNATURE + " TEXT)");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            // Indexes ID_NOTE, the column that get filters on. Once the index exists, this throws
            // and the exception is logged.
            this.myDataBase.execSQL(" CREATE INDEX index_note_c ON " + TABLE + "(" + COLUMN_ID_NOTE + ")");
        } catch (SQLException ignored) {
            Debug.e(TAG, "SQLException",ignored);
        }
        try {
            // The five ALTERs and the UPDATE share one try and run in this order, so the first
            // statement that throws skips every statement after it, the UPDATE included.
            this.myDataBase.execSQL(" ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_TYPE_DOCUMENT + " TEXT ");
            this.myDataBase.execSQL(" ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_DATE + " TEXT ");
            this.myDataBase.execSQL(" ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_SERVICE_DATE + " TEXT ");
            this.myDataBase.execSQL(" ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_JSON + " TEXT ");
            this.myDataBase.execSQL(" ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_TOTAL_TTC + " REAL ");
            Debug.d(TAG, "UPDATE TABLE ID_CLIENT");
            // Replaces each ID_CLIENT that matches a clients row's _id with that row's ID. Where
            // no clients row matches, the subquery yields NULL and ID_CLIENT becomes NULL.
            this.myDataBase.execSQL(" UPDATE " + TABLE + " SET ID_CLIENT = (SELECT c.ID from clients c WHERE c._id = ID_CLIENT) ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * Returns one entry per row whose SERVICE_DATE equals the argument, in table order since there
     * is no ORDER BY. The list is empty when nothing matches.
     */
    public ArrayList<InvoiceInformationCursor> getCursor(String serviceDate) {
        ArrayList<InvoiceInformationCursor> informations = new ArrayList<>();
        // build the query to get the datas, see columns name above
        String whereClause = COLUMN_SERVICE_DATE + " = ?";
        String[] whereArgs = new String[]{serviceDate};
        Cursor cursor = this.myDataBase.query(
                TABLE,
                COLUMNS,
                whereClause,
                whereArgs,
                null,
                null,
                null);
        if (cursor.moveToFirst()) {
            do {
                InvoiceInformationCursor invoiceInformation = new InvoiceInformationCursor();
                invoiceInformation.id = cursor.getLong(0);
                invoiceInformation.idClient = cursor.getLong(1);
                invoiceInformation.idNote = cursor.getLong(13);
                invoiceInformation.society = cursor.getString(2);
                invoiceInformation.name = cursor.getString(3);
                invoiceInformation.address = cursor.getString(4);
                invoiceInformation.postalCode = cursor.getString(5);
                invoiceInformation.city = cursor.getString(6);
                invoiceInformation.country = cursor.getString(7);
                invoiceInformation.nDocument = cursor.getString(14);
                invoiceInformation.firstSignature = (cursor.getString(12));
                invoiceInformation.signature = cursor.getString(11);
                invoiceInformation.date = cursor.getString(16);
                invoiceInformation.typeDocument = cursor.getString(17);
                // Falls back to an empty JSONObject when JSON is NULL or fails to parse, so terms
                // is never null.
                JSONObject j =  new JSONObject();
                try {
                    if (!cursor.isNull(15))
                        j = new JSONObject(cursor.getString(15));
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException " + e.getMessage());
                }
                invoiceInformation.terms = j;
                // previousSignature is always set to an empty string here, since the table has no
                // column for it.
                invoiceInformation.previousSignature = "";
                informations.add(invoiceInformation);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return informations;
    }

    /**
     * Returns the first row found for the note, or null when the note has none. Without an ORDER
     * BY, SQLite decides which of several rows comes first.
     */
    public TicketClientInformation get(long idNote) {
        // build the query to get the datas, see columns name above
        String whereClause = COLUMN_ID_NOTE + " = ?";
        String[] whereArgs = new String[]{String.valueOf(idNote)};
        Cursor cursor = this.myDataBase.query(
                TABLE,
                COLUMNS,
                whereClause,
                whereArgs,
                null,
                null,
                null);
        TicketClientInformation invoiceInformation = null;
        if (cursor.moveToFirst()) {
            JSONObject j = new JSONObject();
            try {
                if (!cursor.isNull(15))
                    j = new JSONObject(cursor.getString(15));
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
            // insert writes FULLNAME for a person and SOCIETY otherwise, so the name falls back
            // from FULLNAME to SOCIETY and then to an empty string.
            String fullName = !cursor.isNull(3)
                    ? cursor.getString(3)
                    : !cursor.isNull(2)
                    ? cursor.getString(2)
                    : "";
            invoiceInformation = new TicketClientInformation(
                    cursor.getLong(0),
                    fullName,
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(11),
                    cursor.getString(16),
                    cursor.getString(17),
                    j);
        }
        cursor.close();
        return invoiceInformation;
    }

    public long insert(long note_id, NoteTicket note, Addresse addresse, JSONObject j) {
        Debug.d(TAG, "insert() is called");
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_ID_NOTE, note_id);
        initialValues.put(COLUMN_ID_CLIENT, note.getClient().getId());
        // Only one of FULLNAME and SOCIETY is set per row, chosen by the client's category.
        if (note.getClient().getCategory() == Client.CATEGORY_PERSON)
            initialValues.put(COLUMN_NAME, note.getClient().getFullName());
        else
            initialValues.put(COLUMN_SOCIETY, note.getClient().getSociety());
        initialValues.put(COLUMN_ADDRESS, addresse.getAddress());
        initialValues.put(COLUMN_POSTAL_CODE, addresse.getPostal());
        initialValues.put(COLUMN_CITY, addresse.getCity());
        initialValues.put(COLUMN_COUNTRY, addresse.getCountry());

        initialValues.put(COLUMN_R_INVOICE, note.getInvoiceReference());
        initialValues.put(COLUMN_TOTAL_TTC, note.getTotalTTC());
        // DATE is the moment of insertion. SERVICE_DATE is the date of the current service from
        // ServiceManager, the value getCursor filters on. TYPE_DOCUMENT is stored as the constant
        // 380.
        initialValues.put(COLUMN_DATE, Tools.now());
        initialValues.put(COLUMN_TYPE_DOCUMENT, 380);
        initialValues.put(COLUMN_SERVICE_DATE, ServiceManager.getInstance().getCurrent().getDate());
        // JSON stays NULL when j is null, and both readers then use an empty object.
        if (j != null)
            initialValues.put(COLUMN_JSON, j.toString());

        // the signature of the last stored line chains into the new one
        Cursor cursor = this.myDataBase.rawQuery("SELECT " + COLUMN_SIGNATURE + " FROM " + TABLE + " ORDER BY " + COLUMN_ID + " DESC LIMIT 1", null);
        // With LIMIT 1 the loop runs at most once. An empty table or a NULL signature leaves this
        // as an empty string.
        String signature = "";
        if (cursor.moveToFirst()) {
            do {
                signature = (cursor.isNull(0))
                        ? ""
                        : cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Stores "O" when no previous signature was found and "N" otherwise.
        initialValues.put(COLUMN_FIRST_SIGNATURE, (signature.isEmpty()) ? "O" : "N");
        // The previous signature goes into the generator along with the note, so it has to be read
        // before this row is inserted. The return value is the new row id, or -1 on failure.
        initialValues.put(COLUMN_SIGNATURE, RSASignatureGenerator.facture(activity.myContext, note, signature));
        return this.myDataBase.insert(TABLE, null, initialValues);
    }

    /**
     * A plain holder filled by getCursor. Its fields take the columns read there, and terms holds
     * the parsed JSON column.
     */
    public static class InvoiceInformationCursor {
        public long id, idClient, idNote;
        public String name, address, postalCode, city, country, nDocument, firstSignature, signature, previousSignature, society, date,typeDocument;
        public  JSONObject terms;
    }

}
