/*
 * Stores advance payments in two SQLite tables: one row per advance payment in advance_payments,
 * and link rows in advance_payments_details that tie each advance payment to the payment rows it
 * covers. The constructor creates both tables and adds the later columns, logging rather than
 * failing when they already exist. insert writes the header row first, then one link row per
 * movement using the new _id, and then records a traced ADD event. setCancelled flags rows by
 * cloud id and traces a CANCEL event. get joins both tables with nf_payments to total the linked
 * payments per payment mean for one service date.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.payment.AdvancePayment;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdvancePaymentHelper {
    public static String TAG = "AdvancePaymentHelper";
    /**
     * Header table with one row per advance payment; its local _id is what the detail table's
     * ID_CREDIT_HISTORY column points to.
     */
    private final static String TABLE= "advance_payments";
    private final static String COLUMN_ID = "_id";
    private final static String COLUMN_ID_CLIENT = "ID_CLIENT";
    private final static String COLUMN_COMMENT = "COMMENT";
    private final static String COLUMN_CANCELLED = "CANCELLED";
    private final static String COLUMN_ID_CANCELLED = "ID_CANCELLED";
    private final static String COLUMN_VALUE = "VALUE";
    private final static String COLUMN_DATE = "DATE";
    private final static String COLUMN_OLD_CREDIT = "OLD_CREDIT";
    private final static String COLUMN_SYNCHRONIZED = "SYNCHRONIZED";
    private final static String COLUMN_CLOUD_ID = "CLOUD_ID";
    private final static String COLUMN_SERVICE_DATE = "SERVICE_DATE";
    private final static String COLUMN_UUID = "UUID";

    /**
     * Link table: each row pairs an advance payment's local _id (ID_CREDIT_HISTORY) with one
     * payment row's _id (ID_PAYMENT), as written by the private insert.
     */
    private final static String TABLE_P= "advance_payments_details";
    private final static String COLUMN_P_ID = "_id";
    private final static String COLUMN_P_ID_CLIENT = "ID_CLIENT";
    private final static String COLUMN_P_ID_CREDIT_HISTORY = "ID_CREDIT_HISTORY";
    private final static String COLUMN_P_ID_PAYMENT = "ID_PAYMENT";

    private final SQLiteDatabase myDataBase;

    private final static String[] COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_ID_CLIENT,
            COLUMN_DATE,
            COLUMN_COMMENT,
            COLUMN_OLD_CREDIT,
            COLUMN_VALUE,
            COLUMN_SYNCHRONIZED,
            COLUMN_CANCELLED,
            COLUMN_ID_CANCELLED,
            COLUMN_CLOUD_ID,
            COLUMN_SERVICE_DATE,
            COLUMN_UUID
    };

    /**
     * Runs on every construction, so each CREATE is expected to throw SQLException once the table
     * exists; the exception is caught and logged, which keeps repeated construction from failing.
     */
    AdvancePaymentHelper(_MainDatabaseHelper evvadorDatabaseHelper) {
        myDataBase = evvadorDatabaseHelper.myDataBase;

        try {
            // UUID, SERVICE_DATE and CLOUD_ID are missing from this CREATE on purpose so that they
            // only come from the ALTERs below; a new database and an older one without these
            // columns end up with the same set.
            myDataBase.execSQL(" CREATE TABLE "+TABLE+" (" +
                    COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    COLUMN_ID_CLIENT+" INTEGER, "+
                    COLUMN_CANCELLED+" INTEGER, "+
                    COLUMN_ID_CANCELLED+" INTEGER, "+

                    COLUMN_VALUE+" REAL, "+
                    COLUMN_DATE+" TEXT, "+ // created date
                    COLUMN_OLD_CREDIT+" REAL, "+ // old client's credit
                    COLUMN_COMMENT+" TEXT, "+
                    COLUMN_SYNCHRONIZED+" INTEGER" +
                    ")");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException : "+e.getMessage());
        }

        try {
            myDataBase.execSQL(" CREATE TABLE "+TABLE_P+" (" +
                    COLUMN_P_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    COLUMN_P_ID_CLIENT+" INTEGER, "+
                    COLUMN_P_ID_CREDIT_HISTORY+" INTEGER, "+
                    COLUMN_P_ID_PAYMENT+" INTEGER " +
                    ")");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException : "+e.getMessage());
        }

        // Each of the three ALTERs runs on its own, so if UUID already exists only that
        // statement throws and SERVICE_DATE and CLOUD_ID are still added.
        _MainDatabaseHelper.execEach(myDataBase,
                " ALTER TABLE "+TABLE+" ADD COLUMN "+COLUMN_UUID+" TEXT ",
                " ALTER TABLE "+TABLE+" ADD COLUMN "+COLUMN_SERVICE_DATE+" TEXT ",
                " ALTER TABLE "+TABLE+" ADD COLUMN "+COLUMN_CLOUD_ID+" INTEGER ");
    }

    /**
     * Returns one Movement per payment mean for the day, built from nf_payments rows linked
     * through the detail table. DATE() on the stored service date drops any time part, so a stored
     * value that carries a time still matches the requested day. The sum multiplies amount by
     * quantity per row: two linked payments of the same mean, 10 × 1 and 5 × 2, give 20. Because
     * of the GROUP BY, the quantity, name and dates come from one row of each group, chosen by
     * SQLite.
     */
    public ArrayList<Movement> get(String serviceDate) {
        ArrayList<Movement> advance_paid_movements = new ArrayList<>();
        String query = " SELECT "
                + " p.QUANTITY,"
                + " p.ID_PAYMENT_MEAN,"
                + " p.NAME,"
                + " p.DATE,"
                + " SUM(p.AMOUNT * p.QUANTITY),"
                + " p.SERVICE_DATE "
                + " FROM "+TABLE+" ap, "+TABLE_P+" app, nf_payments p "
                + " WHERE p._id = app."+COLUMN_P_ID_PAYMENT+" "
                + " AND app."+COLUMN_P_ID_CREDIT_HISTORY+" = ap."+COLUMN_ID+" "
                + " AND DATE(ap."+COLUMN_SERVICE_DATE+") = ? " +
                " GROUP BY p.ID_PAYMENT_MEAN ";
        // The date is bound as a parameter rather than concatenated into the query; a null
        // serviceDate is bound as the text "null", which DATE() never returns, so no rows match.
        Cursor cursor = myDataBase.rawQuery(query, new String[]{String.valueOf(serviceDate)});
        if (cursor.moveToFirst()) {
            do {
                // Column 1 is the payment mean id and column 2 its name; column 0 (quantity) is
                // selected but not read here.
                PaymentMean paymentMean = new PaymentMean(
                        cursor.getLong(1), // id mean
                        cursor.getString(2), // name mean
                        false
                );
                // Column 4 is the summed total for the mean, so the Movement's amount is the day's
                // total for that mean, not the amount of a single payment.
                advance_paid_movements.add(
                        new Movement(
                                1,
                                1,
                                paymentMean,
                                cursor.getFloat(4),
                                cursor.getString(3), // created date
                                cursor.getString(5), // service date
                                "",
                                -99L,
                                null
                        )
                );
            } while (cursor.moveToNext());
        }
        // The cursor is closed whether or not rows were found; an empty result yields an empty
        // list, never null.
        cursor.close();
        return advance_paid_movements;
    }

    /**
     * @param advancePayment: the advance payment cancelled
     * @return true if success
     */
    public boolean setCancelled(Context context, AdvancePayment advancePayment) {
        boolean success;
        // Only the CANCELLED flag changes; the row itself is kept.
        ContentValues values = new ContentValues();
        values.put(COLUMN_CANCELLED, 1);
        
        // Rows are matched by CLOUD_ID rather than the local _id, so every local row that has that
        // cloud id is flagged. The call succeeds when at least one row changed.
        success = myDataBase.update(TABLE, values, COLUMN_CLOUD_ID+" = ?", new String[]{String.valueOf(advancePayment.getIdCloud())}) > 0;
        
        // The cancellation is traced only when a row was actually updated, with the advance
        // payment's UUID as data_1.
        if (success) {
            Map<String, String> data = new HashMap<>();
            data.put("data_1", advancePayment.getUuid());
            MyApplication.getInstance().getTracing()
                    .addCustomOperation(
                            context,
                            CustomEvents.CANCEL_ADVANCE_PAYMENT,
                            TracingDatabaseManager.getJsonLine(
                                    context,
                                    CustomEvents.CANCEL_ADVANCE_PAYMENT,
                                    data
                            ).toString());
        }
        
        return success;
    }

    /**
     * Writes one link row tying the advance payment's local _id to one payment id. A failed insert
     * is only logged and not thrown, so the caller's loop carries on with the next movement.
     */
    private void insert(long advancePaymentId, long idClient, long idMovement) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_P_ID_CLIENT, idClient);
        values.put(COLUMN_P_ID_CREDIT_HISTORY, advancePaymentId);
        values.put(COLUMN_P_ID_PAYMENT, idMovement);

        // SQLiteDatabase.insert returns the new row id, or -1 on error, so any value of 0 or less
        // counts as a failure here.
        if (myDataBase.insert(TABLE_P, null, values) <= 0) {
            Debug.e(TAG, "ERROR : insert is called / id = "+advancePaymentId+" / movement = "+idMovement);
        }
    }

    /**
     * Writes the header row first because its generated _id is the key that the link rows store.
     * Then it writes one link row per movement, traces the addition, and finally stores the id
     * back on the object.
     */
    public long insert(Context context, AdvancePayment advancePayment) {

        ContentValues values = new ContentValues();

        values.put(COLUMN_ID_CLIENT, advancePayment.getIdClient());
        values.put(COLUMN_DATE, advancePayment.getDate());
        values.put(COLUMN_SERVICE_DATE, advancePayment.getServiceDate());
        values.put(COLUMN_OLD_CREDIT, advancePayment.getOldCredit());
        values.put(COLUMN_VALUE, advancePayment.getAmount());
        values.put(COLUMN_ID_CANCELLED, advancePayment.getIdCancelled());
        // New rows start as synchronized and not cancelled; setCancelled later sets CANCELLED to
        // 1.
        values.put(COLUMN_SYNCHRONIZED, 1);
        values.put(COLUMN_CANCELLED, 0);
        values.put(COLUMN_CLOUD_ID, advancePayment.getIdCloud());
        values.put(COLUMN_UUID, advancePayment.getUuid());

        // Holds the new local _id, or -1 if the insert failed.
        long id = myDataBase.insert(TABLE, null, values);

        // One link row per movement in the payment list; an empty list writes none.
        for (Movement movement : advancePayment.getPayments()) {
            insert(id, advancePayment.getIdClient(), movement.getId());
        }

        // The ADD event is traced only for a successful header insert; otherwise the object's
        // previous id is logged.
        if (id > 0) {
            Map<String, String> data = new HashMap<>();
            data.put("data_1", advancePayment.getUuid());
            MyApplication.getInstance().getTracing()
                    .addCustomOperation(
                            context,
                            CustomEvents.ADD_ADVANCE_PAYMENT,
                            TracingDatabaseManager.getJsonLine(
                                    context,
                                    CustomEvents.ADD_ADVANCE_PAYMENT,
                                    data
                            ).toString());
        } else {
            Debug.e(TAG, "ERROR : insert is called / id = "+advancePayment.getId());
        }

        // The returned id is also set on the object, so callers can read the local row id from
        // either place.
        advancePayment.setId(id);

        return id;
    }

}
