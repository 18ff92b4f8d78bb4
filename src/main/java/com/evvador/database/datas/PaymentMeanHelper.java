/*
 * Keeps the payment means in the payment_means table. A sync first marks every row with ARCHIVE =
 * 2, then updates or inserts each received mean by ID while keeping each row's local favorite
 * flag. Rows missing from the sync therefore stay at 2, and get(boolean) hides them because it
 * lists only ARCHIVE < 2. setFavoritePaymentMean changes just the favorite flag, and every read
 * goes through generate, which depends on the column order of COLUMNS.
 */
package com.evvador.database.datas;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.datas.payment.PaymentMeanTypeConstant;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMeanHelper {
    public static final String PAYMENT_MEANS ="payment_means";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_NAME = "N_PAYMENT_MEAN";
    private static final String COLUMN_VALUES = "VALUES_LIST";
    private static final String COLUMN_ARCHIVE = "ARCHIVE";
    private static final String COLUMN_FAVORITE = "FAVORITE";
    private final SQLiteDatabase myDataBase;
    public static final String TAG = "PaymentMeanHelper";
    /**
     * The cash-drawer flag lives in the column MONEY, declared NUMERIC and written as 1 or 0.
     */
    private static final String COLUMN_TRIGGER_CASH_DRAWER = "MONEY";
    private static final String COLUMN_CONVERSION = "CONVERSION";
    /**
     * generate reads by position: 0 ID, 1 name, 2 FAVORITE, 3 ARCHIVE, 4 MONEY, 5 VALUES_LIST, 6
     * CONVERSION; keep this order in step with it.
     */
    @SuppressLint("InlinedApi")
    private static final String[] COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_NAME,
            COLUMN_FAVORITE,
            COLUMN_ARCHIVE,
            COLUMN_TRIGGER_CASH_DRAWER,
            COLUMN_VALUES,
            COLUMN_CONVERSION
    };

    public PaymentMeanHelper(_MainDatabaseHelper activity) {
        this.myDataBase = activity.myDataBase;

        initialize();
    }

    /**
     * Each statement has its own try, so an existing table does not stop CONVERSION from being
     * added to it, and reruns only log the failures.
     */
    private void initialize() {
        try {
            String requete = " CREATE TABLE "+PAYMENT_MEANS+" ("+BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+COLUMN_TRIGGER_CASH_DRAWER+" NUMERIC, "+COLUMN_ARCHIVE+" INTEGER, "+COLUMN_FAVORITE+" INTEGER, "+COLUMN_ID+" INTEGER, "+COLUMN_NAME+" TEXT, "+COLUMN_VALUES+" TEXT) ";
            this.myDataBase.execSQL(requete);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }

        try {
            String requete = " ALTER TABLE "+PAYMENT_MEANS+" ADD COLUMN "+COLUMN_CONVERSION+" REAL ";
            this.myDataBase.execSQL(requete);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * ARCHIVE < 2 keeps values 0 and 1 and drops the 2 that insert sets on means absent from the
     * last sync; a NULL ARCHIVE is also dropped. With favorite = true the filter becomes "ARCHIVE
     * < 2 AND FAVORITE = 1". Results are sorted by name.
     */
    public ArrayList<PaymentMean> get(boolean favorite){
        ArrayList<PaymentMean> payments = new ArrayList<>();
        ArrayList<String> where = new ArrayList<>();
        where.add(COLUMN_ARCHIVE+" < 2");
        if(favorite)
            where.add(COLUMN_FAVORITE+" = 1");
        Cursor c = myDataBase.query(PAYMENT_MEANS, COLUMNS, Tools.implode(" AND ", where), null, null, null, COLUMN_NAME);
        if(c.moveToFirst()){
            do{
                PaymentMean payment = generate(c);
                payments.add(payment);
            }while(c.moveToNext());
        }
        c.close();
        return payments;
    }
    /**
     * Walks every row with this ID and keeps the last one; returns null when none exists. The ID
     * is a long, so concatenating it into the filter needs no quoting.
     */
    private PaymentMean get(long id){
        PaymentMean payment = null;
        Cursor c = myDataBase.query(PAYMENT_MEANS, COLUMNS, COLUMN_ID+" = "+id, null, null, null, null);
        if(c.moveToFirst()){
            do{
                payment = generate(c);
            }while(c.moveToNext());
        }
        c.close();
        return payment;
    }

    /**
     * The values list is read from the string insert built with implodeFloat, and the type is
     * always TYPE_CUSTOM for rows from this table.
     */
    private PaymentMean generate(Cursor c) {
        return new PaymentMean(
                c.getInt(0),
                c.getString(1),
                c.getInt(2) == 1 ? true : false,
                c.getInt(3) == 1 ? true : false, // archive
                c.getInt(4) == 1 ? true : false, // trigger cash drawer
                c.getFloat(6),
                Tools.explodeFloat(c.getString(5)),
                PaymentMeanTypeConstant.TYPE_CUSTOM);
    }

    /**
     * Returns true when at least one row with that ID was updated, false when there is none.
     */
    public boolean setFavoritePaymentMean(long paymentMeanId, boolean favorite) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_FAVORITE, favorite ? 1 : 0);
        String where = PaymentMeanHelper.COLUMN_ID+" = ?";
        String[] args = new String[]{String.valueOf(paymentMeanId)};

        return myDataBase.update(PaymentMeanHelper.PAYMENT_MEANS, values, where, args) > 0;
    }

    /**
     * Returns false at the first failed insert; means already processed keep their new values, and
     * any not yet reached keep ARCHIVE = 2 and disappear from get(boolean).
     */
    public boolean insert(JSONArray array) throws JSONException {
        Debug.d(TAG, "insert = " + array.toString());
        ContentValues updateValues = new ContentValues();
        updateValues.put(COLUMN_ARCHIVE, 2); // archive tous les moyens de paiements (si possible)
        myDataBase.update(PAYMENT_MEANS, updateValues, null, null);

        // insertion des moyens de paiements (mise a jour si existant)
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = new JSONObject(array.get(i).toString());
            PaymentMean paymentMean = new PaymentMean(jsonObject);

            // Read before the update so the local favorite flag survives the sync; the synced
            // object's own favorite value is never written. Example: a mean already marked
            // favorite is written back with 1, and a new ID gets 0.
            PaymentMean oldPayment = get(paymentMean.getId());

            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, paymentMean.getId());
            values.put(COLUMN_NAME, paymentMean.getName());
            values.put(COLUMN_ARCHIVE, paymentMean.getArchived());
            values.put(COLUMN_CONVERSION, paymentMean.getConversion());
            values.put(COLUMN_TRIGGER_CASH_DRAWER, paymentMean.canTriggerCashDrawer() ? 1 : 0);
            // Joined with ";" so generate can split them back with Tools.explodeFloat.
            values.put(COLUMN_VALUES, Tools.implodeFloat(";", paymentMean.getValues()));
            values.put(COLUMN_FAVORITE, oldPayment == null || !oldPayment.isFavorite() ? 0 : 1); // conserve le favorite

            // update returns the number of rows changed; 0 means no row has this ID yet, so the
            // row is inserted instead.
            long res = myDataBase.update(PAYMENT_MEANS, values, COLUMN_ID+" = ?", new String[]{String.valueOf(paymentMean.getId())});
            if(res == 0) {
                long ress = myDataBase.insert(PAYMENT_MEANS, null, values);
                // SQLiteDatabase.insert returns -1 when the row could not be written.
                if(ress == -1)
                    return false;
            }
        }

        return true;
    }
}
