/*
 * Stores client credit-account history rows in the "account_client_history" table, using the
 * SQLiteDatabase owned by _MainDatabaseHelper. The constructor applies the schema each time it
 * runs: it creates the table and adds a SIGNATURE column, and when that column is first added it
 * remaps ID_CLIENT. insert records a movement together with the client's credit at that moment and
 * logs a tracing operation. getCursor and get read back the first row for an associated id.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.NoteTicket;
import com.evvador.datas.payment.CreditHistory;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.HashMap;

public class AccountClientHistoryHelper {
    /**
     * Public so other database code can refer to the table by name.
     */
    public static final String TABLE = "account_client_history";
    private static final String COLUMN_VALUE = "VALUE";
    // record description number
    private static final String COLUMN_N_DOCUMENT = "N_DOCUMENT", COLUMN_ID = "_id", COLUMN_DATE = "DATE", COLUMN_ASSOCIED_ID = "ASSOCIED_ID", COLUMN_OLD_CREDIT = "OLD_CREDIT";
    private static final String COLUMN_ID_CLIENT = "ID_CLIENT", COLUMN_SIGNATURE = "SIGNATURE";
    public static String TAG = "AccountClHistoryHelper";
    /**
     * Kept for its myContext, which the tracing call in insert needs.
     */
    private final _MainDatabaseHelper activity;
    private final SQLiteDatabase myDataBase;

    /**
     * A failed CREATE, as when the table already exists, is only logged, so building this helper
     * more than once is harmless.
     */
    AccountClientHistoryHelper(_MainDatabaseHelper activity) {
        this.activity = activity;
        this.myDataBase = activity.myDataBase;

        try {
            this.myDataBase.execSQL("CREATE TABLE " + TABLE + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ID_CLIENT + " INTEGER, " + COLUMN_VALUE + " REAL, " + COLUMN_DATE + " TEXT, " +
                    COLUMN_OLD_CREDIT + " REAL, " + COLUMN_N_DOCUMENT + " TEXT, " + COLUMN_ASSOCIED_ID + " INTEGER)");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException " + e.getMessage());
        }
        try {
            // ALTER succeeds only while SIGNATURE is absent. Because the UPDATE sits in the same
            // try, an ALTER that throws on a later run skips it, so the remap happens only once.
            String update = " ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_SIGNATURE + " TEXT ";
            this.myDataBase.execSQL(update);
            // update id client table, only once when the column is added
            Debug.d("_MainDatabaseHelper", "UPDATE TABLE " + COLUMN_ID_CLIENT);
            // The correlated subquery swaps each row's ID_CLIENT, which until now holds a
            // clients._id, for that client's ID column. For example, a stored 7 becomes 1203 when
            // the clients row with _id 7 has ID 1203; rows with no matching client get NULL.
            update = " UPDATE " + TABLE + " SET " + COLUMN_ID_CLIENT + " = (SELECT c.ID from clients c WHERE c._id = " + COLUMN_ID_CLIENT + ") ";
            this.myDataBase.execSQL(update);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /*
     * return credit history
     * according to the id provide (id -> account_client table -> ASSOCIED_ID column)
     */
    public ClientAccountCursor getCursor(long id) {
        ClientAccountCursor cursor1;
        // Column order here fixes the cursor indexes used below, for example 4 for OLD_CREDIT and
        // 5 for VALUE.
        String[] projection = {// get all columns
                COLUMN_ID, COLUMN_ID_CLIENT, COLUMN_DATE, COLUMN_ASSOCIED_ID, // 0, 1, 2, 3
                COLUMN_OLD_CREDIT, COLUMN_VALUE, COLUMN_N_DOCUMENT }; // 4, 5, 6

        String where = COLUMN_ASSOCIED_ID + " = ?";
        String[] whereArgs = { String.valueOf(id) };

        Cursor cursor = myDataBase.query(TABLE, projection, where, whereArgs, null, null, null);
        // Only the first match is read; with no match the method returns null.
        if (cursor.moveToFirst()) { // get only the first line
            cursor1 = new ClientAccountCursor();
            cursor1.id = cursor.getLong(0);
            cursor1.idClient = cursor.getLong(1);
            cursor1.idNote = cursor.getLong(3);
            cursor1.date = cursor.getString(2);
            cursor1.nDocument = cursor.getString(6);
            cursor1.oldCredit = cursor.getFloat(4);
            // The new credit is not stored but derived: OLD_CREDIT 20.0 plus VALUE 5.0 gives 25.0.
            cursor1.newCredit = cursor.getFloat(4) + cursor.getFloat(5);
            cursor1.amount = cursor.getFloat(5);
        } else
            cursor1 = null;

        // The cursor is closed on both paths before the holder or null is returned.
        cursor.close();
        return cursor1;
    }

    /**
     * Returns null when getCursor finds no row; otherwise only id, oldCredit and amount go into
     * the CreditHistory.
     */
    public CreditHistory get(long id) {
        ClientAccountCursor cursor = this.getCursor(id);
        if (cursor != null)
            return new CreditHistory(cursor.id, cursor.oldCredit, cursor.amount);
        else
            return null;
    }

    /*
     * insert history
     */
    public long insert(float newCredit, long associed_id, NoteTicket note) {
        // Writes one history row for the note's client. The newCredit argument is stored in VALUE,
        // which getCursor later reads back as amount.
        Debug.d(TAG, "insert is called");
        Debug.d(TAG, "id = " + associed_id);

        long result;
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_CLIENT, note.getClient().getId());
        values.put(COLUMN_DATE, note.getDate());
        values.put(COLUMN_ASSOCIED_ID, associed_id);

        // The client's credit is read at the moment of the call, so OLD_CREDIT is whatever the
        // client object holds then.
        values.put(COLUMN_OLD_CREDIT, note.getClient().getCreditAmount());

        values.put(COLUMN_VALUE, newCredit);
        values.put(COLUMN_N_DOCUMENT, note.getTicketReference());

        // SQLiteDatabase.insert returns -1 on failure, so the tracing record is added only for a
        // real row id.
        result = this.myDataBase.insert(TABLE, null, values);
        if (result > 0L) {
            // Create Custom Operation
            HashMap<String, String> data = new HashMap<>();
            // Tracing payload: the client's toString, the invoice reference, the amount, the new
            // row id and the client id.
            data.put("data_1", note.getClient().toString());
            data.put("data_2", note.getInvoiceReference());
            data.put("data_3", String.valueOf(newCredit));
            data.put("data_4", String.valueOf(result));
            data.put("data_5", String.valueOf(note.getClient().getId()));
            MyApplication.getInstance().getTracing().addCustomOperation(this.activity.myContext, CustomEvents.ACCOUNT_CLIENT, TracingDatabaseManager.getJsonLine(this.activity.myContext, CustomEvents.ACCOUNT_CLIENT, data).toString());
        }
        return result;
    }

    /**
     * Plain holder filled by getCursor. newCredit is computed there; it is not a stored column.
     */
    public static class ClientAccountCursor {
        public long id, idClient, idNote;
        public float oldCredit, newCredit, amount;
        public String date, nDocument;
    }
}
