/*
 * Keeps card-payment receipts in a SQLite table that lives in the shared main database helper.
 * Construction creates the table and adds any columns it lacks. New receipts are inserted with
 * SYNCHRONIZED = 0 and may be printed. getNotSynchronized lists those pending rows, setSync flags
 * a row by id, and reset deletes synchronized rows that are more than a month old. Every method
 * uses the database handle captured in the constructor.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evvador.datas.payment.CBReceipt;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.velrelin.CreditCardPaymentManager;

import java.util.ArrayList;

public class CBReceiptHelper {

    public static final String TAG = "CBReceiptHelper";
    private final static String COLUMN_ID = BaseColumns._ID;
    private final static String COLUMN_ID_NOTE = "ID_NOTE";
    private final static String COLUMN_AMOUNT = "AMOUNT";
    private final static String COLUMN_DATE = "DATE";
    private final static String COLUMN_DEVICE = "DEVICE";
    private final static String COLUMN_DATA_CUSTOMER = "DATA_CUSTOMER";
    private final static String COLUMN_DATA_JOURNAL = "DATA_JOURNAL";
    private final static String COLUMN_DATA_MERCHANT = "DATA_MERCHANT";
    private final static String COLUMN_SYNCHRONIZED = "SYNCHRONIZED";
    public final static String TABLE = "cb_receipt_v2";
    /**
     * The readers fetch values by cursor position, so this order is a contract: 0 and 8 are _ID, 1
     * ID_NOTE, 2 DEVICE, 3 DATA_CUSTOMER, 4 DATA_MERCHANT, 5 DATA_JOURNAL, 6 DATE, 7 SYNCHRONIZED
     * and 9 AMOUNT. Reordering this array silently breaks both readers.
     */
    private final static String[] COLUMNS = {COLUMN_ID, COLUMN_ID_NOTE, COLUMN_DEVICE, COLUMN_DATA_CUSTOMER, COLUMN_DATA_MERCHANT, COLUMN_DATA_JOURNAL, COLUMN_DATE, COLUMN_SYNCHRONIZED, BaseColumns._ID, COLUMN_AMOUNT};

    private final _MainDatabaseHelper activity;
    private final SQLiteDatabase myDataBase;

    /**
     * An SQLException from initialize is logged here, so building the helper does not fail because
     * of it.
     */
    CBReceiptHelper(_MainDatabaseHelper database) {
        this.activity = database;
        this.myDataBase = database.myDataBase;
        try {
            initialize();
        } catch (SQLException sqle) {
            Debug.e(TABLE, "SQLException", sqle);
        }
    }

    private void initialize() {
        Debug.d(TAG, "initialize is called");

        try {
            // There is no IF NOT EXISTS, so once the table exists this statement throws and the
            // error is logged. That is the normal path on later starts, and the column upgrades
            // below still run.
            activity.myDataBase.execSQL(" CREATE TABLE " + TABLE + " ( " + COLUMN_ID + " INTEGER PRIMARY KEY" + " AUTOINCREMENT, " + COLUMN_DEVICE + " TEXT" + ", " + COLUMN_DATA_CUSTOMER + " TEXT" + ", " + COLUMN_DATA_MERCHANT + " TEXT" + ", " + COLUMN_ID_NOTE + " INTEGER)");
        } catch (SQLException sqle) {
            Debug.e("_MainDatabaseHelper", "SQLException", sqle);
        }

        // Each ALTER statement runs on its own, so one that fails because its column already
        // exists does not skip the others; every missing column is added.
        _MainDatabaseHelper.execEach(myDataBase,
                " ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_AMOUNT + " REAL DEFAULT 0 ",
                " ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_DATE + " TEXT DEFAULT NULL ",
                " ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_SYNCHRONIZED + " INTEGER DEFAULT 1 ",
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_DATA_JOURNAL + " TEXT DEFAULT NULL");
    }

    public void reset(){
        Debug.d(TAG, "reset() is called");

        // Only synchronized rows whose DATE text sorts at or before date('now','-1 month') are
        // removed. Unsynchronized rows are kept however old they are. A NULL DATE never matches,
        // because a comparison with NULL is not true.
        int affected = myDataBase.delete(TABLE, COLUMN_SYNCHRONIZED  + " = 1 AND " + COLUMN_DATE + " <= date('now','-1 month')", null);
        Debug.d(TAG, "affected = " + affected);
    }

    public ArrayList<CBReceipt> getNotSynchronized() {
        Debug.d(TAG, "get is called");

        ArrayList<CBReceipt> list = new ArrayList<>();
        Cursor cursor = myDataBase.query(TABLE, COLUMNS , COLUMN_SYNCHRONIZED + " = 0", null,
            null,
            null,
            null);

        if(cursor.moveToFirst()){
            do{
                // Rows written before the DATE column existed hold NULL there. The returned
                // receipt gets the current time instead, and the table is not updated.
                String date = (cursor.isNull(6))?
                    Tools.now()
                    : cursor.getString(6);
                // The values map from columns 8, 9, 1, 3, 4 and 5, then DEVICE through valueOf,
                // which throws IllegalArgumentException if the stored text is not a constant name.
                // The synchronized flag is true only when the stored value is exactly 1.
                CBReceipt receipt = new CBReceipt(cursor.getLong(8), cursor.getFloat(9), cursor.getLong(1), cursor.getString(3), cursor.getString(4)
                    ,cursor.getString(5), CreditCardPaymentManager.CBReceiptType.valueOf(cursor.getString(2)), date, cursor.getInt(7) == 1);
                list.add(receipt);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public ArrayList<CBReceipt> get(long idNote) {
        Debug.d(TAG, "get is called");
        Debug.d(TAG, "idNote = " + idNote);
        ArrayList<CBReceipt> list = new ArrayList<>();
        // Rows come back by _id descending, so the latest insert is first. The empty limit string
        // applies no limit.
        Cursor cursor = myDataBase.query(TABLE, COLUMNS , COLUMN_ID_NOTE + " = ?", new String[]{String.valueOf(idNote)},
                null,
                null,
                " _id DESC ",
                "");

        if(cursor.moveToFirst()){
            do{
                // Here DATE is passed on as stored and may be null, unlike in getNotSynchronized.
                CBReceipt receipt = new CBReceipt(cursor.getLong(8), cursor.getFloat(9), cursor.getLong(1), cursor.getString(3), cursor.getString(4)
                        ,cursor.getString(5), CreditCardPaymentManager.CBReceiptType.valueOf(cursor.getString(2)), cursor.getString(6), cursor.getInt(7) == 1);
                list.add(receipt);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public boolean setSync(long id) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SYNCHRONIZED, 1);
        // Returns true whenever a row with this _id exists, even if it was already synchronized.
        return myDataBase.update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public long insert(CBReceipt receipt, boolean print) {
        Debug.d(TAG, "insert is called");
        // The analytic is recorded before the insert, so it is counted even if the insert fails.
        AnalyticsManager.INSTANCE.addCustomAnalytic(activity.myContext, receipt.getType().toString(), "cb_receipt");
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_NOTE, receipt.getIdNote());
        values.put(COLUMN_DEVICE, receipt.getType().toString());
        values.put(COLUMN_DATA_CUSTOMER, receipt.getDataCustomer());
        values.put(COLUMN_DATA_MERCHANT, receipt.getDataMerchant());
        values.put(COLUMN_DATA_JOURNAL, receipt.getDataJournal());
        values.put(COLUMN_AMOUNT, receipt.getAmount());
        values.put(COLUMN_DATE, receipt.getDate());
        // Starting at 0 places the row in getNotSynchronized results until setSync is called for
        // it.
        values.put(COLUMN_SYNCHRONIZED, 0);
        // SQLiteDatabase.insert returns -1 on failure, and printing below still goes ahead in that
        // case.
        long id = myDataBase.insert(TABLE, null, values);

        try {
            // Both print options default to true when unset. The merchant copy prints before the
            // customer copy. Any exception here, including a null data string reaching isEmpty, is
            // only logged, so printing never changes the returned id.
            boolean optionPrintClientReceipt = LocalPreferenceManager.getInstance(activity.myContext).getBoolean(LocalPreferenceConstant.PRINT_CB_RECEIPT_CLIENT, true);
            boolean optionPrintMerchantReceipt = LocalPreferenceManager.getInstance(activity.myContext).getBoolean(LocalPreferenceConstant.PRINT_CB_RECEIPT_MERCHANT, true);
            if(print && !receipt.getDataMerchant().isEmpty() && optionPrintMerchantReceipt)
                MyApplication.getInstance().getPrintService().launchCBReceipt(receipt.getDataMerchant());
            if(print && !receipt.getDataCustomer().isEmpty() && optionPrintClientReceipt)
                MyApplication.getInstance().getPrintService().launchCBReceipt(receipt.getDataCustomer());
        }
        catch (Exception e){
            Debug.d(TAG, "Exception " + e.getMessage());
        }

        return id;
    }
}
