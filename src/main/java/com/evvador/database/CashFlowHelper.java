/*
 * Stores payment and cash-movement rows in the nf_payments SQLite table and turns them back into
 * Movement objects. The constructor creates the table and adds later columns, and every full-row
 * read builds its Movement through generate, which reads columns by their position in
 * COLUMNS_FULL. The single-payment insert writes a row and, when asked, books the amount in the
 * cash fund through cashFundHelper; the ticket-level insert replaces all of a note's rows and
 * reverses their cash-fund entries first. New rows start with SYNCHRONIZED 0; sync posts them to
 * /movements and setSync flags each one the server accepts. The remaining queries total amounts
 * per payment mean for one service day.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.CashFlowEdit;
import com.evvador.datas.MovementType;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.http.MyHttpConnection;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CashFlowHelper {
    public static final String TABLE = "nf_payments";
    public static final String TAG = "CashFlowHelper";

    private final static String COLUMN_ID = "_id";
    private final static String COLUMN_ID_NOTE = "ID_NOTE";
    private static final String COLUMN_TYPE = "TYPE";

    /**
     * generate reads these columns by index, so their order here is fixed: moving, adding or
     * removing an entry shifts every cursor index there. SYNCHRONIZED, ID_CASH_FUND and ID_VENDOR
     * are not listed and are never read back into a Movement.
     */
    private static final String COLUMNS_FULL[] = new String[]{
            "QUANTITY",
            "ID_PAYMENT_MEAN",
            "NAME",
            "AMOUNT",
            "CODE_OPERATION",
            "DATE",
            "SERVICE_DATE",
            "COMMENT",
            "ID_LOG", COLUMN_ID, COLUMN_TYPE, "ID_CURRENCY", "N_CURRENCY", "ID_BANK", "AMOUNT_EURO", "RATE_CURRENCY", "N_DOCUMENT", "CODE_DEVICE", "TYPE_TEXT", "PROFIT_CENTER", COLUMN_ID_NOTE, "TYPE_OPERATION", "ID_CLIENT", "ID_ORDER", "N_PAYER", "TIPS"};

    private final static String COLUMN_QUANTITY = "QUANTITY";
    private final static String COLUMN_ID_PAYMENT_MEAN = "ID_PAYMENT_MEAN";
    private final static String COLUMN_NAME = "NAME";
    private final static String COLUMN_AMOUNT = "AMOUNT";
    private final static String COLUMN_CODE_OPERATION = "CODE_OPERATION";
    private final static String COLUMN_DATE = "DATE";
    private final static String COLUMN_SERVICE_DATE = "SERVICE_DATE";
    private final static String COLUMN_COMMENT = "COMMENT";
    private final static String COLUMN_ID_LOG = "ID_LOG";
    private final static String COLUMN_SYNCHRONIZED = "SYNCHRONIZED";
    private final static String COLUMN_ID_CURRENCY = "ID_CURRENCY";
    private final static String COLUMN_N_CURRENCY = "N_CURRENCY";
    private final static String COLUMN_ID_BANK = "ID_BANK";
    private final static String COLUMN_AMOUNT_EURO = "AMOUNT_EURO";
    private final static String COLUMN_RATE_CURRENCY = "RATE_CURRENCY";
    private final static String COLUMN_N_DOCUMENT = "N_DOCUMENT";
    private final static String COLUMN_CODE_DEVICE = "CODE_DEVICE";
    private final static String COLUMN_TYPE_TEXT = "TYPE_TEXT";
    private final static String COLUMN_PROFIT_CENTER = "PROFIT_CENTER";
    private final static String COLUMN_TYPE_OPERATION = "TYPE_OPERATION";
    private final static String COLUMN_ID_CLIENT = "ID_CLIENT";
    private final static String COLUMN_ID_ORDER = "ID_ORDER";
    private final static String COLUMN_N_PAYER = "N_PAYER";
    private final static String COLUMN_TIPS = "TIPS";
    private final static String COLUMN_ID_CASH_FUND = "ID_CASH_FUND";
    private final static String COLUMN_ID_VENDOR = "ID_VENDOR";

    private final _MainDatabaseHelper dbManager;
    private final SQLiteDatabase database;

    /**
     * Uses the helper's already opened myDataBase and creates or extends the table right away, so
     * myDataBase must be set before this object is built.
     */
    CashFlowHelper(_MainDatabaseHelper dbManager) {
        this.dbManager = dbManager;
        database = dbManager.myDataBase;
        initialize();
    }

    private void initialize() {
        try {
            // There is no IF NOT EXISTS, so on every start after the first this CREATE throws; the
            // catch below only logs it, and the ALTERs still run.
            database.execSQL(" CREATE TABLE " + TABLE + " ( " +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ID_NOTE + " INTEGER, " +
                    COLUMN_ID_PAYMENT_MEAN + " INTEGER, " +
                    COLUMN_AMOUNT + " REAL, " +
                    COLUMN_QUANTITY + " INTEGER, " +
                    COLUMN_TYPE + " INTEGER, " +
                    COLUMN_ID_BANK + " INTEGER, " +
                    COLUMN_SYNCHRONIZED + " INTEGER, " +
                    COLUMN_ID_LOG + " INTEGER, " +
                    COLUMN_ID_CURRENCY + " INTEGER, " +
                    COLUMN_COMMENT + " TEXT, " +
                    COLUMN_SERVICE_DATE + " TEXT, " +
                    COLUMN_DATE + " TEXT, " +
                    COLUMN_N_CURRENCY + " TEXT, " +
                    COLUMN_NAME + " TEXT, " +
                    COLUMN_CODE_OPERATION + " TEXT, " +
                    COLUMN_TYPE_OPERATION + " TEXT, " +
                    COLUMN_ID_VENDOR + " INTEGER, " +
                    COLUMN_AMOUNT_EURO + " REAL, " +
                    COLUMN_RATE_CURRENCY + " REAL, " +
                    COLUMN_N_DOCUMENT + " TEXT, " +
                    COLUMN_CODE_DEVICE + " INTEGER, " +
                    COLUMN_TYPE_TEXT + " TEXT, " +
                    COLUMN_PROFIT_CENTER + " TEXT)");
        } catch (SQLException sqlE) {
            Debug.e("_MainDatabaseHelper", "SQLException", sqlE);
        }

        // Each of the five ALTERs runs on its own, so one that throws (typically because its
        // column already exists) does not stop the ALTERs after it. New columns should go at the
        // end of this list.
        _MainDatabaseHelper.execEach(database,
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_TIPS + " REAL",
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_N_PAYER + " INTEGER",
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_ID_CASH_FUND + " INTEGER",
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_ID_ORDER + " INTEGER",
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_ID_CLIENT + " INTEGER");
    }

    /**
     * Each index is a position in COLUMNS_FULL, so the cursor must come from a query on that
     * array. For example, 22 + 1 = 23 is ID_ORDER and 24 + 1 = 25 is TIPS.
     */
    private Movement generate(Cursor cursor) {
        PaymentMean paymentMean;
        // A positive ID_PAYMENT_MEAN builds the mean from its stored id and NAME. A zero or
        // negative id is resolved through MovementConstant's static means instead.
        if (cursor.getLong(1) > 0)
            paymentMean = new PaymentMean(cursor.getLong(1), cursor.getString(2));
        else
            paymentMean = MovementConstant.getStaticPaymentMean(dbManager.myContext, cursor.getLong(1));

        // Index 15 is RATE_CURRENCY, the conversion that insert stored from the mean.
        paymentMean.setConversion(cursor.getFloat(15));
        Movement payment = new Movement(cursor.getInt(4), cursor.getInt(0), paymentMean.clone(), cursor.getFloat(3), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getLong(8), null);
        // Overwrites the mean's name with the stored NAME, also for static means, so the row keeps
        // the label it was saved with.
        payment.getPaymentMean().setName(cursor.getString(2));
        payment.setId(cursor.getLong(9));
        payment.setType(cursor.getInt(10));

        payment.setIdCurrency(cursor.getInt(11));
        payment.setnCurrency(cursor.getString(12));
        payment.setBank(cursor.getInt(13));
        payment.setDocument(cursor.getString(16));
        payment.setCodeDevice(cursor.getInt(17));
        payment.setProfitCenter(cursor.getString(19));
        payment.setCodeOperation(cursor.getString(20 + 1));
        payment.setClient(cursor.getInt(21 + 1));
        payment.setIdOrder(cursor.getLong(22 + 1));
        payment.setTips(cursor.getFloat(24 + 1));

        // N_PAYER is only written when positive, so it is NULL on most rows. In that case the
        // Movement keeps its own default.
        if (!cursor.isNull(23 + 1) && cursor.getInt(23 + 1) > 0)
            payment.setnPayer(cursor.getInt(23 + 1));

        return payment;
    }

    /**
     * Marks the row with this _id as synchronized. It returns false when no row has that id.
     */
    public boolean setSync(long id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_SYNCHRONIZED, 1);
        int count = database.update(TABLE, contentValues, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
        return count > 0;
    }

    /**
     * Totals quantity × amount, each row rounded to 2 decimals, for one payment mean on one
     * service date. For example, rows (2.5 × 3) and (1.333 × 1) give 7.5 + 1.33 = 8.83.
     */
    public float getAmount(long code, String serviceDate) {
        Debug.d(TAG, "getAmount is called = " + serviceDate);
        String clause = COLUMN_ID_PAYMENT_MEAN + " = " + code;
        // For cash, rows stored under means -10 and -46 are added into the same total.
        if(code == MovementConstant.CONSTANT_CASH) {
            clause = "(" + COLUMN_ID_PAYMENT_MEAN + " = " + code + " OR " + COLUMN_ID_PAYMENT_MEAN + " = -10 OR " + COLUMN_ID_PAYMENT_MEAN + " = -46" + ")";
        }
        // This is an exact match on the whole SERVICE_DATE text, unlike the DATE(...) comparisons
        // in the other queries.
        clause += " AND " + COLUMN_SERVICE_DATE + " = ?";
        // In SQL, NULL != 'REGUL_SERVICE' is not true, so rows with a NULL COMMENT are left out as
        // well as the REGUL_SERVICE rows.
        clause += " AND " + COLUMN_COMMENT + " != 'REGUL_SERVICE' ";

        Cursor cursor = database.query(TABLE, new String[]{COLUMN_AMOUNT, COLUMN_QUANTITY}, clause, new String[]{serviceDate}, null, null, null);
        float rtn = 0;
        if (cursor.moveToFirst()) {
            do {
                rtn += (Tools.round(cursor.getFloat(0) * cursor.getInt(1), 2));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return rtn;
    }

    /**
     * Returns the rows with this CODE_OPERATION that are not yet synchronized. insert always
     * writes SYNCHRONIZED 0, and rows where it is NULL would not match.
     */
    public ArrayList<Movement> get(int code) {
        ArrayList<Movement> rtn = new ArrayList<>();
        Cursor cursor = database.query(TABLE, COLUMNS_FULL, COLUMN_CODE_OPERATION + " = ? AND " + COLUMN_SYNCHRONIZED + " = 0", new String[]{String.valueOf(code)}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                rtn.add(generate(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return rtn;
    }

    /**
     * Returns one operation code's rows for one day, ordered by _id. Negative sums go to the
     * second list and zero or positive sums to the first.
     */
    public CashFlowEdit get(int code, String serviceDate) {
        List<Movement> list = new ArrayList<>();
        List<Movement> listMinus = new ArrayList<>();
        // DATE() reduces SERVICE_DATE to YYYY-MM-DD, so serviceDate must be passed in that form,
        // e.g. "2020-01-31", to match.
        Cursor cursor = database.query(TABLE, COLUMNS_FULL, COLUMN_CODE_OPERATION + " = ? AND DATE(" + COLUMN_SERVICE_DATE + ") = ?", new String[]{String.valueOf(code), serviceDate}, null, null, COLUMN_ID);
        if (cursor.moveToFirst()) {
            do {
                Movement cashFlow = generate(cursor);
                if (cashFlow.getSum() < 0)
                    listMinus.add(cashFlow);
                else
                    list.add(cashFlow);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return new CashFlowEdit(serviceDate, list, listMinus);
    }

    /**
     * _id is the primary key, so at most one row matches. It returns null when the id does not
     * exist.
     */
    Movement getById(long code) {
        Cursor cursor = database.query(TABLE, COLUMNS_FULL, COLUMN_ID + " = ?", new String[]{String.valueOf(code)}, null, null, null);
        Movement payment = null;
        if (cursor.moveToFirst()) {
            do {
                payment = generate(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return payment;
    }

    /**
     * Totals order payments not attached to a note for one day, one Movement per payment mean. The
     * sum is SUM(QUANTITY × AMOUNT), so the quantity passed to the Movement is 1.
     */
    public ArrayList<Movement> getOrderPayments(String dd) {
        ArrayList<Movement> rtn = new ArrayList<>();
        // QUANTITY, NAME, DATE and SERVICE_DATE are not aggregated, so SQLite takes them from one
        // row of each group.
        String query = " SELECT p." + COLUMN_QUANTITY + ", p." + COLUMN_ID_PAYMENT_MEAN + ", p." + COLUMN_NAME + ", p." + COLUMN_DATE + ", SUM(p." + COLUMN_QUANTITY + " * p." + COLUMN_AMOUNT + "), p." + COLUMN_SERVICE_DATE +
                " FROM " + TABLE + " p " +
                " WHERE p." + COLUMN_ID_NOTE + " IS NULL AND p." + COLUMN_ID_ORDER + " > 0 AND DATE(p." + COLUMN_SERVICE_DATE + ") = ? " +
                " GROUP BY p." + COLUMN_ID_PAYMENT_MEAN + " ";
        // ID_ORDER > 0 also leaves out rows where ID_ORDER is NULL, which is what insert stores
        // when the order id is not positive.
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(dd)});
        if (cursor.moveToFirst()) {
            do {
                PaymentMean paymentMean = new PaymentMean(cursor.getLong(1), cursor.getString(2), false);
                Movement cashFlow = new Movement(1, 1, paymentMean, cursor.getFloat(4), cursor.getString(3), cursor.getString(5), "", -99, null);

                rtn.add(cashFlow);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return rtn;
    }

    /**
     * Same grouping as getOrderPayments, but for client payments with no note and no order whose
     * TYPE is -99.
     */
    public ArrayList<Movement> getCreditPayments(String dd) {
        ArrayList<Movement> rtn = new ArrayList<>();
        String query = " SELECT p." + COLUMN_QUANTITY + ", p." + COLUMN_ID_PAYMENT_MEAN + ", p." + COLUMN_NAME + ", p." + COLUMN_DATE + ", SUM(p." + COLUMN_QUANTITY + " * p." + COLUMN_AMOUNT + "), p." + COLUMN_SERVICE_DATE +
                " FROM " + TABLE + " p " +
                " WHERE p." + COLUMN_ID_NOTE + " IS NULL AND p." + COLUMN_ID_CLIENT + " > 0 AND p." + COLUMN_ID_ORDER + " IS NULL AND " + COLUMN_TYPE + " = -99 AND DATE(p." + COLUMN_SERVICE_DATE + ") = ? " +
                " GROUP BY p." + COLUMN_ID_PAYMENT_MEAN + " ";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(dd)});
        if (cursor.moveToFirst()) {
            do {
                PaymentMean paymentMean = new PaymentMean(cursor.getLong(1), cursor.getString(2), false);
                Movement cashFlow = new Movement(1, 1, paymentMean, cursor.getFloat(4), cursor.getString(3), cursor.getString(5), "", -99, null);

                rtn.add(cashFlow);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return rtn;
    }

    /**
     * Groups MOVEMENT_CHECK_CARD rows of one day per payment mean. Unlike the two methods above,
     * it carries TYPE and CODE_OPERATION from a row of each group.
     */
    public ArrayList<Movement> getGiftChecks(String dd) {
        Debug.d(TAG, "getGiftChecks() is called");
        ArrayList<Movement> rtn = new ArrayList<>();
        String query = " SELECT p." + COLUMN_QUANTITY + ", p." + COLUMN_ID_PAYMENT_MEAN + ", p." + COLUMN_NAME + ", p." + COLUMN_DATE + ", SUM(p." + COLUMN_QUANTITY + " * p." + COLUMN_AMOUNT + "), p." + COLUMN_SERVICE_DATE + ", p." + COLUMN_TYPE + ", p." + COLUMN_CODE_OPERATION +
                " FROM " + TABLE + " p " +
                " WHERE p." + COLUMN_TYPE + " = " + MovementType.MOVEMENT_CHECK_CARD + " AND DATE(p." + COLUMN_SERVICE_DATE + ") = ? " +
                " GROUP BY p." + COLUMN_ID_PAYMENT_MEAN + " ";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(dd)});
        if (cursor.moveToFirst()) {
            do {
                PaymentMean paymentMean = new PaymentMean(cursor.getLong(1), cursor.getString(2), false);
                // Index 7 is CODE_OPERATION, which is used here in place of the fixed 1 that the
                // other day reports pass.
                Movement cashFlow = new Movement(cursor.getInt(7), 1, paymentMean, cursor.getFloat(4), cursor.getString(3), cursor.getString(5), "", -99, null);
                cashFlow.setType(cursor.getInt(6));
                rtn.add(cashFlow);

            } while (cursor.moveToNext());
        }
        cursor.close();
        Debug.d(TAG, "size = " + rtn.size());
        return rtn;
    }

    // Get All Ticket's Payment
    public PaymentArrayList get(long id, boolean isClose) {
        // Returns all of a note's payments in insertion order. With isClose, only the rows that
        // got a cash-fund id are returned, that is, those inserted with cashFund true and a
        // positive id from cashFundHelper.update.
        String selection = COLUMN_ID_NOTE + " = ?";
        if (isClose)
            selection += " AND " + COLUMN_ID_CASH_FUND + " IS NOT NULL";
        Cursor cursor = database.query(TABLE, COLUMNS_FULL, selection, new String[]{String.valueOf(id)}, null, null, COLUMN_ID + " ASC");

        PaymentArrayList paymentArrayList = new PaymentArrayList();
        if (cursor.moveToFirst()) {
            do {
                Movement payment = generate(cursor);
                paymentArrayList.add(payment);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return paymentArrayList;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(Context context, long idNote, Movement payment, boolean cashFund) {
        Debug.d(TAG, "insert() is called");
        Debug.d(TAG, "payment = " + payment.getQuantity() + " " + payment.getPaymentMean().getName());
        Debug.d(TAG, "getSum = " + payment.getSum());
        ContentValues values = new ContentValues();
        // The order and note ids are only written when positive, so otherwise they stay NULL. The
        // ID_NOTE IS NULL and ID_ORDER IS NULL filters in the day reports depend on this.
        if (payment.getIdOrder() > 0)
            values.put(COLUMN_ID_ORDER, payment.getIdOrder());
        if (idNote > 0)
            values.put(COLUMN_ID_NOTE, idNote);
        values.put(COLUMN_N_DOCUMENT, payment.getDocument());
        values.put(COLUMN_TYPE, payment.getType());
        values.put(COLUMN_TYPE_TEXT, payment.getTypeText());
        values.put(COLUMN_ID_PAYMENT_MEAN, payment.getPaymentMean().getId());
        values.put(COLUMN_NAME, payment.getPaymentMean().getName());

        // AMOUNT_EURO and AMOUNT both receive the same payment amount; the rate is kept separately
        // in RATE_CURRENCY.
        values.put(COLUMN_AMOUNT_EURO, payment.getAmount());
        values.put(COLUMN_QUANTITY, payment.getQuantity());

        values.put(COLUMN_ID_CLIENT, payment.getClient());

        // The currency id and symbol come from the merchant account at insert time, not from the
        // payment.
        values.put(COLUMN_ID_CURRENCY, MerchantAccount.Companion.getInstance().getCurrency().getId());
        values.put(COLUMN_RATE_CURRENCY, payment.getPaymentMean().getConversion());

        values.put(COLUMN_N_CURRENCY, MerchantAccount.Companion.getInstance().getCurrency().getSymbol());
        values.put(COLUMN_AMOUNT, payment.getAmount());
        values.put(COLUMN_TYPE_OPERATION, payment.getAction() == Movement.ACTION_MOVEMENT ? "Mouvement de caisse" : "Encaissement");
        values.put(COLUMN_ID_LOG, payment.getLog());
        values.put(COLUMN_DATE, payment.getDate());
        values.put(COLUMN_SERVICE_DATE, payment.getServiceDate());

        values.put(COLUMN_PROFIT_CENTER, MyApplication.getPointOfSaleInfos() != null ? MyApplication.getPointOfSaleInfos().getName() : "");
        values.put(COLUMN_CODE_DEVICE, LocalPreferenceManager.getInstance(context).getInteger(LocalPreferenceConstant.prefix, 1));
        // ID_VENDOR receives the same log value as ID_LOG.
        values.put(COLUMN_ID_VENDOR, payment.getLog());
        values.put(COLUMN_CODE_OPERATION, payment.getAction());
        values.put(COLUMN_COMMENT, payment.getComment());
        // Every new row starts unsynchronized, so get(2) in sync can pick it up if its action is
        // 2.
        values.put(COLUMN_SYNCHRONIZED, 0);
        values.put(COLUMN_ID_BANK, payment.getBank());
        values.put(COLUMN_TIPS, payment.getTips());
        if (payment.getnPayer() > 0)
            values.put(COLUMN_N_PAYER, payment.getnPayer());

        // -99 is left as it is when no cash-fund update runs; only a positive id returned by
        // cashFundHelper.update is stored below.
        long idCashFund = -99;
        if (cashFund) {
            if (payment.getPaymentMean().getId() == MovementConstant.CONSTANT_CASH || payment.getPaymentMean().getId() == MovementConstant.CONSTANT_MONEY || payment.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK) {
                // Cash tendered through the recycler ("solvovex") is booked under -55 with the
                // recycler name in the label, instead of under its own mean.
                if (payment.getComment().equals("solvovex")) {
                    // The label starts with the same text that is written to TYPE_OPERATION,
                    // followed by the recycler name.
                    String motif = (payment.getAction() == Movement.ACTION_MOVEMENT ? "Mouvement de caisse" : "Encaissement") + " " + MovementConstant.getCashRecycler(context);
                    idCashFund = MyApplication.getInstance().getDatabase().cashFundHelper.update(context, MovementConstant.CONSTANT_CASH_RECYCLER, motif, payment.getSum());
                }else
                    idCashFund = MyApplication.getInstance().getDatabase().cashFundHelper.update(context, payment.getPaymentMean().getId(), (payment.getAction() == Movement.ACTION_MOVEMENT ? "Mouvement de caisse" : "Encaissement") + " " + payment.getPaymentMean().getName(), payment.getSum());
            } else
                idCashFund = MyApplication.getInstance().getDatabase().cashFundHelper.update(context, payment.getPaymentMean().getId(), (payment.getAction() == Movement.ACTION_MOVEMENT ? "Mouvement de caisse" : "Encaissement") + " " + payment.getPaymentMean().getName(), payment.getSum());
        }

        // get(id, true) relies on this column when it selects which rows to reverse.
        if (idCashFund > 0)
            values.put(COLUMN_ID_CASH_FUND, idCashFund);

        long id = database.insert(TABLE, null, values);

        // Only cash movements write a tracing line after a successful insert. data_4 is read from
        // cashFundHelper after the update above, so it includes this payment.
        if (id >= 0) {
            if (payment.getAction() == Movement.ACTION_MOVEMENT) {
                HashMap<String,String> map = new HashMap<>();
                map.put("data_1", String.valueOf(payment.getSum()));
                map.put("data_2", String.valueOf(payment.getPaymentMean().getName()));
                map.put("data_3", String.valueOf(payment.getComment()));
                map.put("data_4", String.valueOf(MyApplication.getInstance().getDatabase().cashFundHelper.get(payment.getPaymentMean().getId())));
                MyApplication.getInstance().getTracing().addCustomOperation(context, CustomEvents.CASH_OVERFLOW_MOVEMENT,
                        TracingDatabaseManager.getJsonLine(context, CustomEvents.CASH_OVERFLOW_MOVEMENT, map).toString());
            }
        } else
            return id;
        return id;
    }

    /**
     * Replaces all payments of a note with the ticket's payments and returns false at the first
     * row that fails to insert. Rows inserted before it and the earlier deletion are not undone
     * here.
     */
    public boolean insert(Context context, long idNote, NoteTicket ticket) {

        // Get Old payments
        PaymentArrayList payments = get(idNote, true);
        // Delete Old ticket payment into nf_payments Table
        database.delete(TABLE, COLUMN_ID_NOTE + " = ?", new String[]{String.valueOf(idNote)});

        // Delete and rebuild Cash Fund
        for (Movement payment : payments) {
            // Negating the amount makes getSum negative, so each update below cancels the amount
            // that was booked when the row was inserted.
            payment.setAmount(-payment.getAmount());
            long idMean = payment.getPaymentMean().getId();
            // Uses the same cash/recycler mapping as insert, so the reversal lands on the same
            // cash-fund mean as the original booking.
            if ((idMean == MovementConstant.CONSTANT_CASH || idMean == MovementConstant.CONSTANT_MONEY || idMean == MovementConstant.CONSTANT_CASHBACK) && "solvovex".equals(payment.getComment()))
                idMean = MovementConstant.CONSTANT_CASH_RECYCLER;
            MyApplication.getInstance().getDatabase().cashFundHelper.update(context, idMean, "Supp_Encaissement " + payment.getPaymentMean().getName(), payment.getSum());
        }

        // Each payment takes the ticket's identification as its document number. It is booked in
        // the cash fund only when the ticket level is at least CLOSED.
        for (Movement payment : ticket.getPayments()) {
            payment.setDocument(ticket.getIdentification());
            long idPayment = insert(context, idNote, payment, ticket.getLevel() >= NoteTicket.CLOSED);
            if (idPayment < 0)
                return false;
            else if (ticket.getLevel() >= NoteTicket.CLOSED && ticket.getClient() != null && payment.getPaymentMean().getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT && payment.getIdOrder() <= 0) {
                // Closed tickets paid on a client account, with no order, update that account. For
                // example, a sum of 20 is written as -20 in the history, and the client's credit
                // is changed by -20.
                dbManager.accountClientHistoryHelper.insert(-payment.getSum(), idNote, ticket);
                dbManager.clientHelper.updateCredit(ticket.getClient().getId(), -payment.getSum());
            }
        }

        return true;
    }

    /**
     * Posts each unsynchronized movement with CODE_OPERATION 2 in turn, and stops the whole run at
     * the first null response or non-positive code.
     */
    public void sync(MyHttpConnection connection) {
        Debug.d(TAG, "sync() is called");
        ArrayList<Movement> payments = MyApplication.getInstance().getDatabase().paymentHelper.get(2);
        for (Movement payment : payments) {
            JSONObject requestJSON = connection.apiFulleApps(dbManager.myContext, "POST", "/movements", payment.toMovementJson());
            if (requestJSON == null)
                return;
            try {
                Debug.d(TAG, requestJSON.toString());
                int code = requestJSON.getInt("code");
                if (code > 0) {
                    // The id flagged as synchronized is the one the server returns in request.id,
                    // not the local Movement's id.
                    long id = requestJSON.getJSONObject("request").getLong("id");
                    MyApplication.getInstance().getDatabase().paymentHelper.setSync(id);
                }else
                    return;
            } catch (JSONException jsonE) {
                // A malformed response is only logged, and the loop moves on to the next movement.
                Debug.e(TAG, "JSONException " + jsonE.getMessage());
            } catch (NullPointerException npE) {
                Debug.e(TAG, "NullPointerException " + npE.getMessage());
            }
        }
    }
}
