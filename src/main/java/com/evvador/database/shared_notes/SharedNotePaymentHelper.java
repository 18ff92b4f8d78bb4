/*
 * Stores the payment lines of waiting notes in a local SQLite table, one row per Movement, keyed
 * by the note id. The constructor creates the table and adds the later columns, so the helper can
 * be used as soon as it is built. get reads every row of a note, newest first, and generate turns
 * each cursor row into a Movement using the column positions set by COLUMNS. The public insert
 * rewrites a note's lines from a NoteTicket: it reads the current rows, deletes all but the
 * location-payment rows, then writes each ticket payment through the private insert.
 */
package com.evvador.database.shared_notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.PaymentArrayList;

public class SharedNotePaymentHelper {

    public static final String TABLE = "waiting_notes_v1";
    private static final String TAG = "SharedNotePaymentHelper";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ID_NOTE = "ID_NOTE";
    private static final String COLUMN_ID_PAYMENT_MEAN = "ID_PAYMENT_MEAN";
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_AMOUNT = "AMOUNT";
    private static final String COLUMN_QUANTITY = "QUANTITY";
    private static final String COLUMN_COMMENT = "COMMENT";
    private static final String COLUMN_ID_LOG = "ID_LOG";
    private static final String COLUMN_CODE_OPERATION = "CODE_OPERATION";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_SERVICE_DATE = "SERVICE_DATE";
    private static final String COLUMN_TYPE = "TYPE";
    private static final String COLUMN_N_CURRENCY = "N_CURRENCY";
    private static final String COLUMN_ID_CURRENCY = "ID_CURRENCY";
    private static final String COLUMN_ID_BANK = "ID_BANK";
    private static final String COLUMN_AMOUNT_EURO = "AMOUNT_EURO";
    private static final String COLUMN_N_DOCUMENT = "N_DOCUMENT";
    private static final String COLUMN_RATE_CURRENCY = "RATE_CURRENCY";
    private static final String COLUMN_CODE_DEVICE = "CODE_DEVICE";
    private static final String COLUMN_TYPE_TEXT = "TYPE_TEXT";
    private static final String COLUMN_PROFIT_CENTER = "PROFIT_CENTER";
    private static final String COLUMN_ID_CLIENT = "ID_CLIENT";
    private static final String COLUMN_TIPS = "TIPS";
    private static final String COLUMN_ID_PAYER = "ID_PAYER";
    private static final String COLUMN_TYPE_OPERATION = "TYPE_OPERATION";
    private static final String COLUMN_ID_ORDER = "ID_ORDER";
    private static final String COLUMN_ID_CASH_FUND = "ID_CASH_FUND";
    private static final String COLUMN_UUID = "UUID";
    private static final String COLUMN_SYNCHRONIZED = "SYNCHRONIZED";
    private static final String COLUMN_ID_VENDOR = "ID_VENDOR";

    /**
     * The order here fixes the cursor indexes that generate reads: QUANTITY is 0, ID_PAYMENT_MEAN
     * 1, NAME 2, CODE_OPERATION 4, _id 9, TYPE_OPERATION 21, ID_PAYER 24 and UUID 26. Adding or
     * moving a column here shifts every later index there. SYNCHRONIZED, ID_CASH_FUND and
     * ID_VENDOR are not selected.
     */
    private static final String[] COLUMNS = new String[]{
            COLUMN_QUANTITY,
            COLUMN_ID_PAYMENT_MEAN,
            COLUMN_NAME,
            COLUMN_AMOUNT,
            COLUMN_CODE_OPERATION,
            COLUMN_DATE,
            COLUMN_SERVICE_DATE,
            COLUMN_COMMENT,
            COLUMN_ID_LOG,
            COLUMN_ID,
            COLUMN_TYPE,
            COLUMN_ID_CURRENCY,
            COLUMN_N_CURRENCY,
            COLUMN_ID_BANK,
            COLUMN_AMOUNT_EURO,
            COLUMN_RATE_CURRENCY,
            COLUMN_N_DOCUMENT,
            COLUMN_CODE_DEVICE,
            COLUMN_TYPE_TEXT,
            COLUMN_PROFIT_CENTER,
            COLUMN_ID_NOTE,
            COLUMN_TYPE_OPERATION,
            COLUMN_ID_CLIENT,
            COLUMN_ID_ORDER,
            COLUMN_ID_PAYER,
            COLUMN_TIPS,
            COLUMN_UUID
    };

    private final _MainDatabaseHelper dbManager;
    /**
     * Taken from dbManager once, at construction, and used for every query and write in this
     * class.
     */
    private final SQLiteDatabase database;

    /**
     * Schema setup runs on each construction, so building the helper is enough to have the table
     * and its added columns in place.
     */
    public SharedNotePaymentHelper(_MainDatabaseHelper dbManager) {
        this.dbManager = dbManager;
        this.database = dbManager.myDataBase;
        initialize();
    }

    private void initialize() {
        try {
            // When the table already exists this throws SQLException, which is only logged, and
            // setup goes on to the ALTER statements. UUID, TIPS, ID_PAYER, ID_CASH_FUND, ID_ORDER
            // and ID_CLIENT are not in this statement, so a new table gets them only through the
            // ALTERs.
            this.database.execSQL(" CREATE TABLE " + TABLE + " ( " + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_ID_NOTE + " INTEGER, "
                    + COLUMN_ID_PAYMENT_MEAN + " INTEGER, "
                    + COLUMN_AMOUNT + " REAL, "
                    + COLUMN_QUANTITY + " INTEGER, "
                    + COLUMN_TYPE + " INTEGER, "
                    + COLUMN_ID_BANK + " INTEGER, "
                    + COLUMN_SYNCHRONIZED + " INTEGER, "
                    + COLUMN_ID_LOG + " INTEGER, "
                    + COLUMN_ID_CURRENCY + " INTEGER, "
                    + COLUMN_COMMENT + " TEXT, "
                    + COLUMN_SERVICE_DATE + " TEXT, "
                    + COLUMN_DATE + " TEXT, "
                    + COLUMN_N_CURRENCY + " TEXT, "
                    + COLUMN_NAME + " TEXT, "
                    + COLUMN_CODE_OPERATION + " TEXT, "
                    + COLUMN_TYPE_OPERATION + " TEXT, "
                    + COLUMN_ID_VENDOR + " INTEGER, "
                    + COLUMN_AMOUNT_EURO + " REAL, "
                    + COLUMN_RATE_CURRENCY + " REAL, "
                    + COLUMN_N_DOCUMENT + " TEXT, "
                    + COLUMN_CODE_DEVICE + " INTEGER, "
                    + COLUMN_TYPE_TEXT + " TEXT, "
                    + COLUMN_PROFIT_CENTER + " TEXT)");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        // Each of the six ALTER statements runs on its own, so one that fails (the column already
        // exists) does not stop the rest; a new column goes at the end of this list.
        _MainDatabaseHelper.execEach(this.database,
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_UUID+ " TEXT",
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_TIPS + " REAL",
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_ID_PAYER + " INTEGER",
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_ID_CASH_FUND + " INTEGER",
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_ID_ORDER + " INTEGER",
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_ID_CLIENT + " INTEGER");
    }

    // get all movements from a specific note into a payment array list
    public PaymentArrayList get(long idNote) {
        // build the query to get the datas, see columns name above
        String whereClause = COLUMN_ID_NOTE + " = ?";
        String[] whereArgs = new String[]{String.valueOf(idNote)};
        // Rows are sorted by _id descending, so the most recently inserted line comes first in the
        // list. A note with no rows yields an empty list, not null.
        Cursor cursor = this.database.query(
                TABLE,
                COLUMNS,
                whereClause,
                whereArgs,
                null,
                null,
                COLUMN_ID + " DESC");

        PaymentArrayList movementsWaitingNote = new PaymentArrayList();
        if (cursor.moveToFirst()) {
            do {
                movementsWaitingNote.add(generate(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return movementsWaitingNote;
    }

    // instantiate a new movement with the cursor in argument
    private Movement generate(Cursor cursor) {
        // A positive id is a mean from the database, rebuilt from the stored id and name. A zero
        // or negative id is resolved by MovementConstant, using the app context.
        PaymentMean paymentMean = cursor.getLong(1) > 0 ?
                new PaymentMean(cursor.getLong(1), cursor.getString(2)) :
                MovementConstant.getStaticPaymentMean(dbManager.myContext, cursor.getLong(1));

        // The first argument reads CODE_OPERATION (index 4) with getInt; setCodeOperation reads
        // TYPE_OPERATION (index 21), which insert() writes from getCodeOperation().
        Movement movementWaitingNote = new Movement(
                cursor.getInt(4), // code operation
                cursor.getInt(0), // quantity
                paymentMean.clone(), // pment mean
                cursor.getFloat(3), // amount
                cursor.getString(5), // date
                cursor.getString(6), // service date
                cursor.getString(7), // comment
                cursor.getLong(8), // log
                cursor.getString( 26) // uuid
        );

        // This applies to both branches above, so a static mean also carries the name stored with
        // the line.
        movementWaitingNote.getPaymentMean().setName(cursor.getString(2)); // because name is in DB

        // The rest are read by index. AMOUNT_EURO (14), RATE_CURRENCY (15), TYPE_TEXT (18) and
        // ID_NOTE (20) are selected but not set on the movement.
        movementWaitingNote.setId(cursor.getLong(9));
        movementWaitingNote.setType(cursor.getInt(10));
        movementWaitingNote.setIdCurrency(cursor.getInt(11));
        movementWaitingNote.setnCurrency(cursor.getString(12));
        movementWaitingNote.setBank(cursor.getInt(13));
        movementWaitingNote.setDocument(cursor.getString(16));
        movementWaitingNote.setCodeDevice(cursor.getInt(17));
        movementWaitingNote.setProfitCenter(cursor.getString(19));
        movementWaitingNote.setCodeOperation(cursor.getString(21));
        movementWaitingNote.setClient(cursor.getInt(22));
        movementWaitingNote.setIdOrder(cursor.getLong(23));
        movementWaitingNote.setTips(cursor.getFloat(25));

        // insert writes ID_PAYER only when it is positive, so a row without it reads as 0 here and
        // the movement's payer is left unset.
        int nPayer = cursor.getInt(24);
        if (nPayer > 0)
            movementWaitingNote.setnPayer(nPayer);
        return movementWaitingNote;
    }

    // Insert a payment line of a waiting note into Database
    private long insert(Context c, long idNote, Movement payment) {
        Debug.d(TAG, "insert() is called / id = " + payment.getPaymentMean().getName());
        // Builds one row from the movement. The method returns the new row id, or -1 when
        // SQLiteDatabase.insert fails, and the public insert treats -1 as failure.
        ContentValues initialValues = new ContentValues();
        // The column is left out when the order id is not positive, so lines without an order keep
        // ID_ORDER as NULL.
        if (payment.getIdOrder() > 0)
            initialValues.put(COLUMN_ID_ORDER, payment.getIdOrder());
        initialValues.put(SharedNotePaymentHelper.COLUMN_ID_NOTE, idNote);
        initialValues.put(SharedNotePaymentHelper.COLUMN_N_DOCUMENT, payment.getDocument());
        initialValues.put(COLUMN_ID_BANK, payment.getBank());
        initialValues.put(COLUMN_PROFIT_CENTER, payment.getProfitCenter());
        initialValues.put(SharedNotePaymentHelper.COLUMN_TYPE, payment.getType());
        initialValues.put(SharedNotePaymentHelper.COLUMN_TYPE_TEXT, payment.getTypeText());
        initialValues.put(SharedNotePaymentHelper.COLUMN_ID_PAYMENT_MEAN, payment.getPaymentMean().getId());
        initialValues.put(SharedNotePaymentHelper.COLUMN_NAME, payment.getPaymentMean().getName());
        // AMOUNT_EURO and AMOUNT both take getAmount() with no rate applied, and RATE_CURRENCY is
        // not written.
        initialValues.put(COLUMN_AMOUNT_EURO, payment.getAmount());
        initialValues.put(SharedNotePaymentHelper.COLUMN_QUANTITY, payment.getQuantity());
        initialValues.put(SharedNotePaymentHelper.COLUMN_ID_CLIENT, payment.getClient());

        // The currency id and symbol come from the merchant account at insert time, not from the
        // movement, so every line written shares the account's current currency.
        initialValues.put(COLUMN_ID_CURRENCY, MerchantAccount.Companion.getInstance().getCurrency().getId());
        initialValues.put(COLUMN_N_CURRENCY, MerchantAccount.Companion.getInstance().getCurrency().getSymbol());
        initialValues.put(COLUMN_AMOUNT, payment.getAmount());

        initialValues.put(SharedNotePaymentHelper.COLUMN_ID_LOG, payment.getLog());
        initialValues.put(SharedNotePaymentHelper.COLUMN_DATE, payment.getDate());
        initialValues.put(COLUMN_UUID, payment.getUuid());
        initialValues.put(SharedNotePaymentHelper.COLUMN_SERVICE_DATE, payment.getServiceDate());
        // The device code is the integer stored under LocalPreferenceConstant.prefix, with 1
        // passed as the default.
        initialValues.put(COLUMN_CODE_DEVICE, LocalPreferenceManager.getInstance(c).getInteger(LocalPreferenceConstant.prefix, 1));
        // ID_VENDOR receives the same log value as ID_LOG.
        initialValues.put(COLUMN_ID_VENDOR, payment.getLog());
        // getAction() goes to CODE_OPERATION and getCodeOperation() goes to TYPE_OPERATION.
        initialValues.put(COLUMN_CODE_OPERATION, payment.getAction());
        initialValues.put(COLUMN_TYPE_OPERATION, payment.getCodeOperation());
        initialValues.put(COLUMN_COMMENT, payment.getComment());
        initialValues.put(COLUMN_TIPS, payment.getTips());
        if (payment.getnPayer() > 0)
            initialValues.put(COLUMN_ID_PAYER, payment.getnPayer());

        return this.database.insert(TABLE, null, initialValues);
    }

    // replace the stored payments of a note by the payments of the ticket,
    // payments of mean -54 already stored with the same uuid are kept as they are
    public boolean insert(Context c, long idNote, NoteTicket note) {
        Debug.d(TAG, "insert() is called / id = " + idNote);
        // This read happens before the delete, so the UUIDs of the lines already stored are known
        // when deciding which ticket payments to skip.
        PaymentArrayList localPayments = get(idNote);
        // Removes every line of the note except those whose payment mean is the location payment;
        // those rows stay untouched.
        database.delete(TABLE, COLUMN_ID_NOTE + " = ? AND "+ COLUMN_ID_PAYMENT_MEAN + " != ?", new String[]{String.valueOf(idNote),String.valueOf(MovementConstant.CONSTANT_LOCATION_PAYMENT)});
        for (Movement m : note.getPayments()) {
            // A ticket payment is skipped only when it is a location payment whose UUID is already
            // stored; every other payment is inserted. Example: with a stored location line u1 and
            // ticket payments cash, location u1 and location u2, the cash and u2 lines are
            // inserted and u1 is left alone. The first insert that returns -1 ends the loop with
            // false. Lines written before it stay, since no transaction wraps the loop.
            if (!((m.getPaymentMean().getId() == MovementConstant.CONSTANT_LOCATION_PAYMENT) && localPayments.issetUUID(m.getUuid())) && insert(c, idNote, m) < 0)
                return false;
        }
        return true;
    }

}
