/*
 * Keeps open sales notes in three SQLite tables: one row per note, one row per information value,
 * and one row per order line, where attribute lines point at their parent line through ID_LINE.
 * Saving goes through insert, which runs insertDB inside a transaction; insertDB writes or updates
 * the note row, then deletes and rewrites that note's informations, lines, payers and payments.
 * Reading builds NoteTicket objects in generate from a cursor over COLUMNS, read by position, and
 * rebuilds the line tree recursively with getDetails. A note leaves the open lists when DELETED is
 * set (remove) or ID_TICKET is set (setTicketID); initialize and reset later purge old rows.
 * generate and the list readers are synchronized on the helper instance.
 */
package com.evvador.database.shared_notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.DetailTVACursor;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTaxe;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.datas.Price;
import com.evvador.datas.Product;
import com.evvador.datas.ProductBarcode;
import com.evvador.datas.Rubric;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.SaleMethodInfoNote;
import com.evvador.datas.Service;
import com.evvador.datas.TaxGrouping;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.logs.UserLog;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.Payer;
import com.evvador.dialogs.InfoNoteDialog;
import com.evvador.http._KitchenDisplaySync;
import com.evvador.http._NoteSync;
import com.evvador.multipos.DeviceMultipos;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.multipos.MyWebSocketRequest;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.TaxCalculator;
import com.evvador.tools.Tools;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;
import com.galvivan.HotelBooking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built by _MainDatabaseHelper and passed that owner, through which it reaches the sibling helpers
 * (products, taxes, payers, payments, stock history, kitchen display) and the application context
 * used below.
 */
public class SharedNoteHelper {
    public static final String TAG = "SharedNoteHelper";

    /**
     * The note table; every open-note query here filters on ID_TICKET IS NULL and DELETED IS NULL
     * against it.
     */
    public static final String MAIN_TABLE = "waiting_notes_v5";
    /**
     * One row per (note, information, value); a multi-valued information yields several rows with
     * the same ID_NOTE and ID_INFO_NOTE.
     */
    public static final String INFOS_TABLE = "waiting_notes_infos_v5";
    /**
     * Order lines; top-level lines have a NULL ID_LINE and attribute lines store the _id of their
     * parent line in ID_LINE.
     */
    public static final String DETAILS_TABLE = "waiting_notes_details_v5";
    /**
     * Same connection object as the owner's myDataBase, which initialize also reaches directly
     * through activity.myDataBase.
     */
    private final SQLiteDatabase myDataBase;

    /**
     * Several constants share one literal: DATE, COMMENT, SENDED, TYPE_OPERATION, DISCOUNT and
     * TOTAL_TTC exist in both the note and detail tables, and "_id" (COLUMN_DETAIL_ID) is the
     * primary key of all three tables, so it is also used for MAIN_TABLE.
     */
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_ID_ORDER = "ID_ORDER";
    private static final String COLUMN_ID_SERVICE = "ID_SERVICE";
    private static final String COLUMN_SERVICE_DATE = "SERVICE_DATE";
    private static final String COLUMN_ID_VENDOR = "ID_VENDOR";
    private static final String COLUMN_N_LOG = "N_LOG";
    private static final String COLUMN_N_VENDOR = "N_VENDOR";
    private static final String COLUMN_SOFTWARE_VERSION = "SOFTWARE_VERSION";
    private static final String COLUMN_N_NOTE = "N_NOTE";
    private static final String COLUMN_R_NOTE = "R_NOTE";
    private static final String COLUMN_CODE_DEVICE = "CODE_DEVICE";
    private static final String COLUMN_SOCIETY = "SOCIETY";
    private static final String COLUMN_ADDRESS = "ADDRESS";
    private static final String COLUMN_POSTAL_CODE = "POSTAL_CODE";
    private static final String COLUMN_CITY = "CITY";
    private static final String COLUMN_COUNTRY = "COUNTRY";
    private static final String COLUMN_LEVEL = "LEVEL";
    private static final String COLUMN_TYPE_OPERATION = "TYPE_OPERATION";
    private static final String COLUMN_TYPE_DOCUMENT = "TYPE_DOCUMENT";
    private static final String COLUMN_TOTAL = "TOTAL_TTC";
    private static final String COLUMN_ID_TICKET = "ID_TICKET";
    private static final String COLUMN_DISCOUNT = "DISCOUNT";
    private static final String COLUMN_COMMENT = "COMMENT";
    private static final String COLUMN_N_PEOPLE = "N_PEOPLE";
    private static final String COLUMN_N_PARTS = "N_PARTS";
    private static final String COLUMN_N_SERVICE_NOTE = "N_SERVICE_NOTE";
    private static final String COLUMN_SENDED = "SENDED";
    private static final String COLUMN_N_TABLE = "N_TABLE";
    private static final String COLUMN_POINT_VALUE = "POINT_VALUE";
    private static final String COLUMN_DETAIL_RESUME = "DETAIL_RESUME";
    private static final String COLUMN_NB_PRINT_N = "NB_PRINT_N";
    private static final String COLUMN_ID_SALE_METHOD = "ID_SALE_METHOD";
    private static final String COLUMN_N_LINES = "N_LINES";
    private static final String COLUMN_ID_CLOUD_CLIENT = "ID_CLOUD_CLIENT";
    private static final String COLUMN_ID_LOG = "ID_LOG";
    /**
     * COLUMN_INFO_ID_NOTE and COLUMN_DETAIL_ID_NOTE both resolve to ID_NOTE; reset relies on that
     * literal when deleting from other tables by note id.
     */
    private static final String COLUMN_INFO_ID_NOTE = "ID_NOTE";
    private static final String COLUMN_INFO_ID_INFO_NOTE = "ID_INFO_NOTE";
    private static final String COLUMN_INFO_VALUE = "VALUE";
    private static final String COLUMN_DETAIL_ID = "_id";
    private static final String COLUMN_DETAIL_ID_NOTE = "ID_NOTE";
    private static final String COLUMN_DETAIL_N_DOCUMENT = "N_DOCUMENT";
    private static final String COLUMN_DETAIL_N_LINE = "N_LINE";
    private static final String COLUMN_DELETED = "DELETED";
    private static final String COLUMN_DETAIL_QUANTITY_DECIMAL = "QUANTITY_DECIMAL";
    private static final String COLUMN_DETAIL_QUANTITY = "QUANTITY";
    private static final String COLUMN_DETAIL_ORIGIN = "ORIGIN";
    private static final String COLUMN_DETAIL_FREE = "FREE";
    private static final String COLUMN_DETAIL_EXCLUDED = "EXCLUDED";
    private static final String COLUMN_DETAIL_ID_PRODUCT = "ID_PRODUCT";
    private static final String COLUMN_DETAIL_BASE_PRICE = "BASE_PRICE";
    private static final String COLUMN_DETAIL_ID_TVA_CODE = "ID_TVA_CODE";
    private static final String COLUMN_DETAIL_NAME = "NAME";
    private static final String COLUMN_DETAIL_COMMENT = "COMMENT";
    private static final String COLUMN_DETAIL_SENDED = "SENDED";
    private static final String COLUMN_DETAIL_ID_CATEGORY = "ID_CATEGORY";
    private static final String COLUMN_DETAIL_CODE_DEVICE = "CODE_DEVICE";
    private static final String COLUMN_DETAIL_ID_VENDOR = "ID_VENDOR";
    private static final String COLUMN_DETAIL_ID_LOG = "ID_LOG";
    private static final String COLUMN_DETAIL_CODE_OPERATION = "CODE_OPERATION";
    private static final String COLUMN_DETAIL_TYPE_OPERATION = "TYPE_OPERATION";
    private static final String COLUMN_DETAIL_PROFIT_CENTER = "PROFIT_CENTER";
    private static final String COLUMN_DETAIL_DATE = "DATE";
    private static final String COLUMN_DETAIL_ID_LINE = "ID_LINE";
    private static final String COLUMN_DETAIL_UUID = "UUID";
    private static final String COLUMN_POINTS = "POINTS";
    private static final String COLUMN_DETAIL_TOTAL_TTC = "TOTAL_TTC";
    private static final String COLUMN_USE_FIDELITY = "USE_FIDELITY_POINTS";
    private static final String COLUMN_DETAIL_BARCODE = "BARCODE";
    private static final String COLUMN_DETAIL_DISCOUNT = "DISCOUNT";
    private static final String COLUMN_ID_BOOKING = "ID_BOOKING";
    private static final String COLUMN_TOTAL_PAYMENTS = "TOTAL_PAYMENTS";
    private static final String COLUMN_JSON = "JSON";
    private static final String COLUMN_REFERENCE = "REFERENCE";
    private static final String COLUMN_DETAIL_ID_KITCHEN_LEVEL = "ID_KITCHEN_LEVEL";
    private static final String COLUMN_DETAIL_DISCOUNT_ID = "ID_DISCOUNT";

    /**
     * generate reads this projection by index, so position matters more than name: 0 _id, 1 sale
     * method, 5 service, 6 cloud client, 7 log, 9 total, 30 ticket, 33 parts, 34 service note
     * number, 35 total payments, 36 JSON options, 37 reference. The four CITY entries occupy
     * positions 20 to 23, which puts TYPE_DOCUMENT at 24; inserting or removing any entry shifts
     * every later index used by generate.
     */
    private static final String[] COLUMNS = new String[]
            {
                    COLUMN_DETAIL_ID, COLUMN_ID_SALE_METHOD, COLUMN_DATE, COLUMN_LEVEL, COLUMN_COMMENT, COLUMN_ID_SERVICE, COLUMN_ID_CLOUD_CLIENT, COLUMN_ID_LOG,
                    COLUMN_DISCOUNT, COLUMN_TOTAL, COLUMN_DETAIL_RESUME, COLUMN_N_NOTE, COLUMN_R_NOTE, COLUMN_SOFTWARE_VERSION, COLUMN_CODE_DEVICE, COLUMN_TYPE_OPERATION,
                    COLUMN_NB_PRINT_N, COLUMN_SOCIETY, COLUMN_ADDRESS, COLUMN_POSTAL_CODE, COLUMN_CITY, COLUMN_CITY, COLUMN_CITY, COLUMN_CITY, COLUMN_TYPE_DOCUMENT,
                    COLUMN_POINT_VALUE, COLUMN_COUNTRY, COLUMN_N_PEOPLE, COLUMN_SERVICE_DATE, COLUMN_ID_ORDER, COLUMN_ID_TICKET, COLUMN_SENDED, COLUMN_N_TABLE, COLUMN_N_PARTS, COLUMN_N_SERVICE_NOTE, COLUMN_TOTAL_PAYMENTS, COLUMN_JSON,
                    COLUMN_REFERENCE
            };

    /**
     * getCursor reads this projection by index into NoteDetailRow, from 0 (_id) to 30
     * (ID_DISCOUNT); the two lists must be changed together. TOTAL_TTC is written by insertDetails
     * but not part of this read.
     */
    String[] COLUMN_DETAILS = new String[]
            {
                    COLUMN_DETAIL_ID, COLUMN_DETAIL_ID_NOTE, COLUMN_DETAIL_ID_LINE, COLUMN_DETAIL_ID_CATEGORY, COLUMN_DETAIL_ID_PRODUCT, COLUMN_DETAIL_ID_LOG, COLUMN_DETAIL_ID_VENDOR,
                    COLUMN_DETAIL_ID_TVA_CODE, COLUMN_DETAIL_QUANTITY, COLUMN_DETAIL_CODE_DEVICE, COLUMN_DETAIL_FREE, COLUMN_DETAIL_N_LINE, COLUMN_DETAIL_EXCLUDED,
                    COLUMN_DETAIL_QUANTITY_DECIMAL, COLUMN_DETAIL_BASE_PRICE, COLUMN_DETAIL_NAME, COLUMN_DETAIL_ORIGIN, COLUMN_DETAIL_COMMENT,
                    COLUMN_DETAIL_CODE_OPERATION, COLUMN_DETAIL_TYPE_OPERATION, COLUMN_DETAIL_PROFIT_CENTER, COLUMN_DETAIL_N_DOCUMENT, COLUMN_DETAIL_DATE, COLUMN_DETAIL_SENDED, COLUMN_DETAIL_DISCOUNT, COLUMN_DETAIL_UUID,
                    COLUMN_DETAIL_ID_KITCHEN_LEVEL, COLUMN_POINTS, COLUMN_USE_FIDELITY, COLUMN_DETAIL_BARCODE, COLUMN_DETAIL_DISCOUNT_ID
            };

    /**
     * Owning database helper; supplies myContext and every sibling helper called in this class.
     */
    private final _MainDatabaseHelper activity;

    /**
     * initialize runs on each construction; its statements are written to tolerate existing tables
     * and columns by catching SQLException.
     */
    public SharedNoteHelper(_MainDatabaseHelper activity) {
        this.myDataBase = activity.myDataBase;
        this.activity = activity;

        try {
            initialize();
        } catch (SQLException sqle) {
            Debug.e(TAG, "SQLException", sqle);
        }
    }

    /**
     * Returns the newest live note row for an order, or 0 when none matches; deleted notes are
     * excluded but ticketed ones are not.
     */
    public long getIdFromOrder(long idOrder) {
        long id = 0;
        String where = COLUMN_DELETED + " IS NULL AND " + COLUMN_ID_ORDER + " = " + idOrder;

        // Sorting by _id descending makes the first row the most recently inserted note, so with
        // several notes for one order the latest wins.
        Cursor cursor = myDataBase.query(MAIN_TABLE, new String[]{COLUMN_DETAIL_ID}, where, null, null, null, " " + COLUMN_DETAIL_ID + " desc ");

        if (cursor.moveToFirst())
            id = cursor.getLong(0);

        cursor.close();
        return id;
    }

    /**
     * Creates or upgrades the three tables, then prunes notes older than one month. Each try block
     * is independent, so a failure in one does not stop the next.
     */
    private void initialize() throws SQLException {
        try {
            // CREATE TABLE throws once the table exists; the exception is logged and the upgrade
            // steps below still run.
            myDataBase.execSQL(
                    " CREATE TABLE " + MAIN_TABLE + " ( " +
                            COLUMN_DETAIL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "ID_CLIENT INTEGER, " +
                            COLUMN_LEVEL + " INTEGER, " +
                            COLUMN_COMMENT + " TEXT, " +
                            COLUMN_DATE + " TEXT, " +
                            COLUMN_ID_SERVICE + " INTEGER, " +
                            COLUMN_ID_SALE_METHOD + " INTEGER, " +
                            COLUMN_POINT_VALUE + " REAL, " +
                            COLUMN_NB_PRINT_N + " INTEGER, " +
                            COLUMN_ID_TICKET + " INTEGER, " +
                            COLUMN_TYPE_OPERATION + " TEXT, " +
                            COLUMN_TYPE_DOCUMENT + " TEXT, " +
                            COLUMN_N_LINES + " INTEGER, " +
                            COLUMN_N_PEOPLE + " INTEGER, " +
                            COLUMN_CODE_DEVICE + " INTEGER, " +
                            COLUMN_SOCIETY + " TEXT, " +
                            COLUMN_ADDRESS + " TEXT, " +
                            COLUMN_POSTAL_CODE + " TEXT, " +
                            COLUMN_CITY + " TEXT, " +
                            COLUMN_COUNTRY + " TEXT, " +
                            COLUMN_SERVICE_DATE + " TEXT, " +
                            COLUMN_ID_VENDOR + " INTEGER, " +
                            COLUMN_N_LOG + " TEXT, " +
                            COLUMN_N_VENDOR + " TEXT, " +
                            COLUMN_SOFTWARE_VERSION + " TEXT, " +
                            COLUMN_N_NOTE + " INTEGER, " +
                            COLUMN_R_NOTE + " TEXT, " +
                            COLUMN_DETAIL_RESUME + " TEXT, " +
                            COLUMN_N_TABLE + " INTEGER, " +
                            COLUMN_TOTAL + " REAL, " +
                            COLUMN_ID_ORDER + " INTEGER, " +
                            COLUMN_DISCOUNT + " REAL, " +
                            COLUMN_ID_LOG + " INTEGER, " +
                            COLUMN_DELETED + " INTEGER )");
        } catch (SQLException sqle) {
            Debug.e("_MainDatabaseHelper", "SQLException", sqle);
        }

        // All ALTER statements share this single try, so the block stops at the first statement
        // that throws; the later statements in it run only when every earlier one succeeds, which
        // ties the ID_CLOUD_CLIENT backfill to the pass that adds the column.
        try {
            myDataBase.execSQL(" ALTER TABLE " + MAIN_TABLE + " ADD COLUMN " + COLUMN_REFERENCE + " TEXT ");

            myDataBase.execSQL(" ALTER TABLE " + MAIN_TABLE + " ADD COLUMN " + COLUMN_JSON + " TEXT ");

            myDataBase.execSQL("ALTER TABLE " + MAIN_TABLE + " ADD COLUMN " + COLUMN_TOTAL_PAYMENTS + " REAL DEFAULT 0 ");

            myDataBase.execSQL("ALTER TABLE " + MAIN_TABLE + " ADD COLUMN " + COLUMN_N_SERVICE_NOTE + " INTEGER DEFAULT 0 ");

            myDataBase.execSQL("ALTER TABLE " + MAIN_TABLE + " ADD COLUMN " + COLUMN_N_PARTS + " INTEGER");

            myDataBase.execSQL("ALTER TABLE " + MAIN_TABLE + " ADD COLUMN " + COLUMN_ID_BOOKING + " INTEGER");

            myDataBase.execSQL("ALTER TABLE " + MAIN_TABLE + " ADD COLUMN " + COLUMN_ID_CLOUD_CLIENT + " INTEGER");

            Debug.d("_MainDatabaseHelper", "UPDATE TABLE ID_CLIENT");

            // Backfills the cloud client id by looking up the local client _id stored in ID_CLIENT
            // in the clients table; notes without a matching client get NULL here.
            myDataBase.execSQL(" UPDATE " + MAIN_TABLE + " SET " + COLUMN_ID_CLOUD_CLIENT + " = (SELECT c.ID from clients c WHERE c._id = ID_CLIENT)");

            myDataBase.execSQL("ALTER TABLE " + MAIN_TABLE + " ADD COLUMN " + COLUMN_SENDED + " INTEGER");

        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }

        try {
            // Information table; as above, the CREATE fails harmlessly when the table already
            // exists.
            activity.myDataBase.execSQL(" CREATE TABLE " + INFOS_TABLE + " (" + COLUMN_DETAIL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_INFO_ID_NOTE + " INTEGER, " +
                    COLUMN_INFO_ID_INFO_NOTE + " INTEGER, " +
                    COLUMN_INFO_VALUE + " TEXT) ");

        } catch (SQLException sqle) {
            Debug.e("_MainDatabaseHelper", "SQLException", sqle);
        }

        try {
            // Base detail schema; the kitchen, fidelity, barcode, total and discount-group columns
            // are added afterwards by execEach.
            myDataBase.execSQL(
                    " CREATE TABLE " + DETAILS_TABLE + " (" + COLUMN_DETAIL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            COLUMN_DETAIL_COMMENT + " TEXT, " +
                            COLUMN_DETAIL_ID_LINE + " INTEGER, " +
                            COLUMN_DETAIL_ID_NOTE + " INTEGER, " +
                            COLUMN_DETAIL_NAME + " TEXT, " +
                            COLUMN_DETAIL_ID_PRODUCT + " INTEGER, " +
                            COLUMN_DETAIL_QUANTITY + " INTEGER, " +
                            COLUMN_DETAIL_FREE + " INTEGER, " +
                            COLUMN_DETAIL_BASE_PRICE + " REAL, " +
                            COLUMN_DETAIL_ID_TVA_CODE + " INTEGER, " +
                            COLUMN_DETAIL_EXCLUDED + " INTEGER, " +
                            COLUMN_DETAIL_DATE + " TEXT, " +
                            COLUMN_DETAIL_ID_CATEGORY + " INTEGER, " +
                            COLUMN_DETAIL_ID_LOG + " INTEGER, " +
                            COLUMN_DETAIL_ID_VENDOR + " INTEGER, " +
                            COLUMN_DETAIL_PROFIT_CENTER + " TEXT, " +
                            COLUMN_DETAIL_N_DOCUMENT + " TEXT, " +
                            COLUMN_DETAIL_N_LINE + " INTEGER, " +
                            COLUMN_DETAIL_CODE_DEVICE + " INTEGER, " +
                            COLUMN_DETAIL_SENDED + " INTEGER, " +
                            COLUMN_DETAIL_DISCOUNT + " REAL, " +
                            COLUMN_DETAIL_UUID + " TEXT, " +
                            COLUMN_DETAIL_TYPE_OPERATION + " TEXT, " +
                            COLUMN_DETAIL_CODE_OPERATION + " TEXT, " +
                            COLUMN_DETAIL_ORIGIN + " TEXT, " +
                            COLUMN_DETAIL_QUANTITY_DECIMAL + " REAL )");

        } catch (SQLException sqle) {
            Debug.e(TAG, "SQLException", sqle);
        }

        // FIDELITY
        _MainDatabaseHelper.execEach(myDataBase,
                "ALTER TABLE " + DETAILS_TABLE + " ADD COLUMN " + COLUMN_DETAIL_DISCOUNT_ID + " INTEGER",
                "ALTER TABLE " + DETAILS_TABLE + " ADD COLUMN " + COLUMN_DETAIL_BARCODE + " TEXT ",
                "ALTER TABLE " + DETAILS_TABLE + " ADD COLUMN " + COLUMN_DETAIL_TOTAL_TTC + " REAL",
                "ALTER TABLE " + DETAILS_TABLE + " ADD COLUMN " + COLUMN_USE_FIDELITY + " INTEGER",
                "ALTER TABLE " + DETAILS_TABLE + " ADD COLUMN " + COLUMN_POINTS + " REAL",
                "ALTER TABLE " + DETAILS_TABLE + " ADD COLUMN " + COLUMN_DETAIL_ID_KITCHEN_LEVEL + " INTEGER"); // KITCHEN DISPLAY

        try {
            // Deletes note rows whose DATE is on or before one month ago, whatever their state;
            // their information and detail rows stay until reset removes rows whose ID_NOTE no
            // longer exists in MAIN_TABLE.
            myDataBase.delete(MAIN_TABLE, " DATE <= date('now','-1 month') ", null);
        } catch (SQLException sqle) {
            Debug.e("_MainDatabaseHelper", "SQLException", sqle);
        }
    }

    /**
     * Plain holder for one DETAILS_TABLE row as read by getCursor, before getDetails turns it into
     * an OrderDetail with catalog data.
     */
    public static class NoteDetailRow {
        public long id;
        public long idNote;
        public long idLine;
        public long idCategory;
        public long idProduct;
        public long idLog;
        public long idVendor;
        public long idTvaCode;
        public int quantity;
        public int codeDevice;
        public int free;
        public int nLine;
        public int sended;
        public int excluded;
        public int useFidelity;
        public float quantityDecimal;
        public float points;
        public float basePrice;
        public float discount;
        public String name;
        public String origin;
        public String comment;
        public String codeOperation;
        public String typeOperation;
        public String profitCenter;
        public String nDocument;
        public String date;
        public String uuid;
        public String barcode;
        public long idKitchenLevel;
        public long idDiscount;
    }

    /**
     * Loads raw detail rows of a note. A positive id_line returns the attributes of that parent
     * line; any other value except -99 returns the top-level lines, whose ID_LINE is NULL.
     */
    private ArrayList<NoteDetailRow> getCursor(long idNote, long id_line) {
        ArrayList<NoteDetailRow> listDetail = new ArrayList<>();

        String where = COLUMN_DETAIL_ID_NOTE + " = " + idNote;

        // -99 selects every line of the note
        if (id_line > 0)
            where += (" AND " + COLUMN_DETAIL_ID_LINE + " = " + id_line);
        else if (id_line != -99)
            where += (" AND " + COLUMN_DETAIL_ID_LINE + " IS NULL ");

        Cursor cursor = myDataBase.query(DETAILS_TABLE, COLUMN_DETAILS, where, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                NoteDetailRow row = new NoteDetailRow();

                // Indexes follow COLUMN_DETAILS exactly; a NULL column reads as 0 or null, so a
                // missing kitchen level or discount id becomes 0.
                row.id = cursor.getLong(0);
                row.idNote = cursor.getLong(1);
                row.idLine = cursor.getLong(2);
                row.idCategory = cursor.getLong(3);
                row.idProduct = cursor.getLong(4);
                row.idLog = cursor.getLong(5);
                row.idVendor = cursor.getLong(6);
                row.idTvaCode = cursor.getLong(7);
                row.quantity = cursor.getInt(8);
                row.codeDevice = cursor.getInt(9);
                row.free = cursor.getInt(10);
                row.nLine = cursor.getInt(11);
                row.excluded = cursor.getInt(12);
                row.quantityDecimal = cursor.getFloat(13);
                row.basePrice = cursor.getFloat(14);
                row.name = cursor.getString(15);
                row.origin = cursor.getString(16);
                row.comment = cursor.getString(17);
                row.codeOperation = cursor.getString(18);
                row.typeOperation = cursor.getString(19);
                row.profitCenter = cursor.getString(20);
                row.nDocument = cursor.getString(21);
                row.date = cursor.getString(22);
                row.sended = cursor.getInt(23);
                row.discount = cursor.getFloat(24);
                row.uuid = cursor.getString(25);
                row.idKitchenLevel = cursor.getLong(26);
                row.points = cursor.getFloat(27);
                row.useFidelity = cursor.getInt(28);
                row.barcode = cursor.getString(29);
                row.idDiscount = cursor.getLong(30);

                listDetail.add(row);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return listDetail;
    }

    /**
     * Rebuilds the line tree of a note from stored rows, enriching each with current catalog data.
     * Called with id_line 0 for the top level, then recursively with each row's own _id to collect
     * its attributes.
     */
    private ArrayList<OrderDetail> getDetails(long idNote, long id_line) {
        // Fidelity points from the catalog are copied onto the line only when the merchant account
        // has the FIDELITY_GESTION option.
        boolean withFidelity = MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION");

        Debug.d(TAG, "getDetails() is called");
        ArrayList<NoteDetailRow> listRow = getCursor(idNote, id_line);

        ArrayList<OrderDetail> details = new ArrayList<>();

        for (NoteDetailRow row : listRow) {
            // A product missing from the catalog is replaced by a placeholder built from the
            // stored name with rubric -99, so the line can still be shown and totalled.
            Product product = activity.productHelper.get(row.idProduct, false);
            if (product == null)
                product = new Product(row.idProduct, row.name, row.name, row.name, -99L, new ArrayList<Price>(), false, false, false, new ArrayList<ProductBarcode>(), 0, 1, 0, "", 0, false, false);

            // When no rubric is found the decimal count falls back to 0.
            Rubric rubric = activity.rubricHelper.get(product.getRubric());

            // The stored line name overrides the catalog name, so the label saved with the note is
            // what is shown again.
            product.setName(row.name);

            // The tax group comes from the id stored on the line, not from the product; a missing
            // group is only logged and the Orderable is built with null.
            TaxGrouping vatGroup = activity.tvaCodeHelper.get(row.idTvaCode);
            if (vatGroup == null)
                Debug.e(TAG, "vatGroup == null");

            // The stored base price, rounded to 2 decimals, becomes the price of the rebuilt
            // Orderable, and EXCLUDED = 1 sets its excluded flag.
            Orderable orderable = new Orderable(product.getId(), product.getRubric(), product.getName(), product.getShortName(), vatGroup, Tools.round(row.basePrice, 2), (rubric == null ? 0 : rubric.getDecimals()), false, (row.excluded == 1), product.getMinimumStock(), product.getExternalID(), product.getType(), false, product.isBlocked());
            orderable.setKitchenSuffix(product.getKitchenSuffix());
            orderable.setPrestationQuantity(product.getPrestationQuantity());
            orderable.setPrestationDisplay(product.getPrestationDisplay());

            if (withFidelity) {
                orderable.setFidelityPoints(product.getFidelityPoints());
                orderable.setPoints(product.getPoints());
            }

            // Kitchen level is looked up by the stored id, which is 0 for lines saved without one.
            orderable.setKitchenLevel(activity.kitchenLevelHelper.get(row.idKitchenLevel));

            // A barcode row is resolved only for a non-empty stored reference; attribute lines
            // store "" and skip this lookup.
            if (row.barcode != null && !row.barcode.isEmpty())
                orderable.setProductBarcode(MyApplication.getInstance().getDatabase().barCodeHelper.getProduct(row.barcode));

            orderable.setCategory(row.idCategory);

            OrderDetail detail = new OrderDetail(row.id, row.codeDevice, row.idLog, row.nLine, row.date, orderable, row.quantity, row.discount, row.origin, row.uuid);

            // Recursion depth follows the stored tree: each level queries DETAILS_TABLE for rows
            // whose ID_LINE equals this row's _id, stopping when a query returns nothing.
            ArrayList<OrderDetail> attributes = getDetails(idNote, row.id);
            detail.setAttributes(attributes);

            detail.setComment(row.comment);
            detail.setQuantityDecimal(row.quantityDecimal);
            detail.setSended(row.sended);
            detail.setFree(row.free);
            if (row.useFidelity == 1) {
                detail.setUsedFidelityPoints(true);
            }

            // Données d'origines du prix automatique
            detail.setAutomaticDiscount(row.discount, row.idDiscount);
            detail.setBasePrice(row.basePrice);

            detail.setIdLine(row.idLine);
            // Totals are computed only after quantity, free flag, discount, base price and
            // attributes have been set on the detail.
            detail.setTotalTTC(detail.getDynamicTotalTTC(false));
            detail.setUnitTTC(detail.getDynamicUnitTTC());

            details.add(detail);
        }
        return details;
    }

    /**
     * Replaces all information rows of a note: existing rows are deleted first, then one row per
     * value is inserted. Example: an information with values "4" and "7" produces two rows with
     * the same ID_INFO_NOTE.
     */
    private void insertInformations(long idNote, List<InfoNote> infos) {
        Debug.d(TAG, "insertInformations id = " + idNote);
        Debug.d(TAG, "insertInformations c = " + infos.size());

        // Deleting before inserting keeps the table in step with the note, so removed values
        // disappear on save; an empty list leaves the note with no information rows.
        myDataBase.delete(INFOS_TABLE, COLUMN_INFO_ID_NOTE + " = " + idNote, null);

        ContentValues values;

        for (InfoNote info : infos) {
            for (String value : info.getValues()) {
                values = new ContentValues();
                values.put(COLUMN_INFO_ID_NOTE, idNote);
                values.put(COLUMN_INFO_ID_INFO_NOTE, info.getId());
                values.put(COLUMN_INFO_VALUE, value);

                myDataBase.insert(INFOS_TABLE, null, values);
            }
        }
    }

    /**
     * Reads a note's information values joined with their definitions, merging rows that share one
     * information id into a single InfoNote with several values.
     */
    private ArrayList<InfoNote> getInformations(long idNote, long idSaleMethod) {
        Debug.d(TAG, "getInformations() is called / idNote = " + idNote + " / idSaleMethod = " + idSaleMethod);
        ArrayList<InfoNote> list = new ArrayList<>();

        // The LEFT JOIN keeps information whose definition has no link to this sale method;
        // IS_COMPULSORY is then NULL.
        String sql = " SELECT nd." + COLUMN_INFO_ID_INFO_NOTE + " , inf.NAME, inf.IS_NUMERIC, inf.IS_AVERAGE, inf.ARCHIVE, nd.VALUE, ifsm.IS_COMPULSORY " +
                "FROM " + INFOS_TABLE + " nd, infos_notes inf " +
                " LEFT JOIN infos_notes_sale_methods ifsm " +
                "ON inf.ID = ifsm." + COLUMN_INFO_ID_INFO_NOTE + " AND ifsm." + COLUMN_ID_SALE_METHOD + " = " + idSaleMethod +
                " WHERE inf.ID = nd." + COLUMN_INFO_ID_INFO_NOTE + " AND nd." + COLUMN_INFO_ID_NOTE + " = " + idNote;

        Cursor cursor = myDataBase.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                // Null or empty values are skipped, so an information whose only value is "" does
                // not appear in the result.
                if (!cursor.isNull(5) && !cursor.getString(5).isEmpty()) {
                    boolean insert = true;

                    // Linear search groups values by information id; a second row for id 7 appends
                    // its value to the InfoNote already created for 7.
                    for (InfoNote inf : list) {
                        if (inf.getId() == cursor.getLong(0)) {
                            insert = false;
                            inf.addValue(cursor.getString(5));
                        }
                    }

                    if (insert) {
                        InfoNote newInfo = new InfoNote(cursor.getLong(0), cursor.getString(1), cursor.getInt(2) == 1, cursor.getInt(3) == 1, cursor.getInt(4) == 1, new ArrayList<SaleMethodInfoNote>());

                        // The required flag is set only when the sale method link exists;
                        // otherwise the InfoNote keeps its default.
                        if (!cursor.isNull(6))
                            newInfo.setRequired(cursor.getInt(6) == 1);

                        newInfo.addValue(cursor.getString(5));
                        list.add(newInfo);
                    }
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        Debug.d(TAG, "infos = " + list.size());
        return list;
    }

    /**
     * Turns every remaining row of a cursor already positioned on its first row into a NoteTicket;
     * the do-while consumes the cursor to its end. Sale method, log and service lookups are cached
     * per call, so many notes sharing a service cost one lookup.
     */
    private synchronized ArrayList<NoteTicket> generate(Cursor cursor, boolean getDetails) {
        Debug.d(TAG, "generate() is called");
        Map<Long, SaleMethod> mapSaleMethod = new HashMap<>();
        Map<Long, UserLog> mapLog = new HashMap<>();
        Map<Long, Service> mapService = new HashMap<>();

        ArrayList<NoteTicket> list = new ArrayList<>();

        // When getDetails is false these empty objects are never replaced, so every ticket built
        // in this call receives the same two instances.
        ArrayList<OrderDetail> details = new ArrayList<>();

        PaymentArrayList payments = new PaymentArrayList();

        do {
            NoteTicket ticket;

            // Column positions follow COLUMNS: 30 is ID_TICKET, 33 N_PARTS, 34 N_SERVICE_NOTE.
            long id = cursor.getLong(0);
            long idTicket = cursor.getLong(30);
            int nParts = cursor.getInt(33);
            int rServiceNote = cursor.getInt(34);
            SaleMethod method;
            // A null lookup result is cached too, so a missing sale method is not queried again
            // within the call.
            if (mapSaleMethod.containsKey(cursor.getLong(1))) {
                method = mapSaleMethod.get(cursor.getLong(1));
            } else {
                method = activity.saleMethodHelper.get(cursor.getLong(1));
                mapSaleMethod.put(cursor.getLong(1), method);
            }

            UserLog log;
            if (mapLog.containsKey(cursor.getLong(7))) {
                log = mapLog.get(cursor.getLong(7));
            } else {
                log = activity.logHelper.get(cursor.getLong(7));
                mapLog.put(cursor.getLong(7), log);
            }

            Service service;
            if (mapService.containsKey(cursor.getLong(5))) {
                service = mapService.get(cursor.getLong(5));
            } else {
                service = activity.serviceHelper.get(cursor.getLong(5));
                mapService.put(cursor.getLong(5), service);
            }

            // Lines and payments are loaded per note only when requested; list views passing false
            // avoid one detail query per line level and one payment query per note.
            if (getDetails) {
                details = getDetails(id, 0);

                payments = activity.sharedNotePaymentHelper.get(id);
            }

            // A malformed JSON column is logged and the note keeps whatever options held when
            // parsing threw.
            JsonArray options = new JsonArray();
            Gson g = new Gson();

            try {
                options = g.fromJson(cursor.getString(36), JsonArray.class);
            } catch (Exception e) {
                Debug.d(TAG, "Exception " + e);
            }

            // Arguments are read by COLUMNS index: 14 device code, 24 type document, 15 type
            // operation, 13 software version, 2 date, 4 comment, 3 level, 11 note number, 12 note
            // reference, 37 reference, 17 to 20 society and address parts, 26 country.
            ticket = new NoteTicket(activity.myContext, id, idTicket, cursor.getInt(14)
                    , cursor.getString(24), cursor.getString(15), cursor.getString(13), method, cursor.getString(2), details, cursor.getString(4), service, cursor.getInt(3)
                    , cursor.getInt(11), cursor.getString(12), 0, "", 0, "", payments, cursor.getString(37), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20)
                    , cursor.getString(26), log, options);

            ticket.setrServiceNote(rServiceNote);

            ticket.totalPayments = cursor.getFloat(35);
            ticket.setSended(cursor.getInt(31));
            ticket.setNbPrintN(cursor.getInt(16));

            // Highest kitchen level already sent for this note, 0 when none; see
            // getCurrentLevelSended.
            long currentSended = getCurrentLevelSended(id);
            ticket.setCurrentSendedPosition(currentSended);

            // Information values need the sale method id for the compulsory flag, so a note whose
            // sale method no longer exists gets none.
            if (method != null)
                ticket.setInfoNotes(getInformations(id, method.getId()));

            // Client is found by cloud id; notes saved without a client store -99 in this column.
            ticket.setClient(activity.myContext, activity.clientHelper.getByCloudID(cursor.getLong(6)), false);

            ticket.setTotalTTC(cursor.getFloat(9));
            ticket.nPeople = cursor.getInt(27);
            ticket.setnTable(cursor.getInt(32));
            ticket.serviceDate = cursor.getString(28);
            ticket.setDetailResume(cursor.getString(10));
            ticket.orderId = cursor.getLong(29);
            ticket.blocked = false;
            ticket.setnParts(nParts);

            // Payers are loaded for every note, even when getDetails is false.
            ticket.setListPayer(activity.payerHelper.getByNote(ticket.getIdNote()));

            if (ticket.getListPayer() != null) {
                for (Payer payer : ticket.getListPayer()) {
                    ticket.getPayments().getRestTotalToPay(payer);
                }
            }

            // The hotel invoice is loaded only with full details and only when the account has the
            // hotel option.
            if (getDetails && MerchantAccount.Companion.getInstance().hasGehoOption())
                ticket.setHotelInvoice(MyApplication.getInstance().getDatabase().gehoHelper.getHotelInvoice(ticket.getIdNote()));

            // Lock state is computed only on a multipos server. A note open on another device is
            // marked blocked by that device; otherwise, if it is the note currently open here, it
            // is marked blocked by a device named after this terminal and the logged operator.
            if (MyApplication.getInstance().getMultiposServerService() != null) {
                DeviceMultipos deviceMultipos = MyApplication.getInstance().getMultiposServerService().isOpenedOnAnotherDevice(id);

                if (deviceMultipos != null) {
                    ticket.blockedDevice = deviceMultipos;
                    ticket.blocked = true;
                } else { // opened on this device
                    if (id == TakeNoteActivity.NOTE_OPENED) {
                        deviceMultipos = new DeviceMultipos("multipos", "", LocalPreferenceManager.getInstance(activity.myContext).getString(LocalPreferenceConstant.DEVICE_NAME, ""));

                        String oName = MyApplication.getInstance().getUserLogManager().getLoggedOperatorName();
                        deviceMultipos.nLog = oName;

                        ticket.blockedDevice = deviceMultipos;
                        ticket.blocked = true;
                    }
                }
            }

            list.add(ticket);

        } while (cursor.moveToNext());

        return list;
    }

    /**
     * True when at least one open, non-deleted note with level below 3 belongs to a sale method
     * whose ENABLE_CLOSING_DAY is 0.
     */
    public boolean hasOpened() {
        String where = COLUMN_ID_TICKET + " IS NULL"
                + " AND " + COLUMN_DELETED + " IS NULL"
                + " AND " + COLUMN_LEVEL + " < 3"
                + " AND " + COLUMN_ID_SALE_METHOD + " IN (SELECT ID FROM sale_methods WHERE ENABLE_CLOSING_DAY = 0) ";

        Cursor cursor = myDataBase.query(MAIN_TABLE, new String[]{COLUMN_DETAIL_ID}, where, null, null, null, null);

        boolean hasOpened = cursor.getCount() > 0;

        cursor.close();

        return hasOpened;
    }

    /**
     * Lists up to 200 open notes. level 0 or below means any level; operators without permission
     * 34 see only notes whose N_LOG equals their id.
     */
    public synchronized ArrayList<NoteTicket> get(int level, int sortType, boolean getDetails, long idLog) {
        Debug.d(TAG, "get() is called");
        Debug.d(TAG, "level = " + level);
        Debug.d(TAG, "sortBy = " + sortType);
        Debug.d(TAG, "getDetails = " + getDetails);

        String where = COLUMN_ID_TICKET + " IS NULL AND " + COLUMN_DELETED + " IS NULL ";

        // The positive-level branch rebuilds the whole clause with the extra LEVEL filter rather
        // than appending to it.
        if (level > 0)
            where = COLUMN_ID_TICKET + " IS NULL AND " + COLUMN_DELETED + " IS NULL  AND " + COLUMN_LEVEL + " = " + level;

        // Permission check goes through userLogHasPermissionToManageViewNote; an unknown log
        // counts as no permission, so the filter applies.
        if (!userLogHasPermissionToManageViewNote(idLog)) {
            where += " AND " + COLUMN_N_LOG + " = " + idLog;
        }

        String orderBy = "";
        // Sort codes: 1 oldest date first, 2 lowest total first, 3 highest total first, 4 table
        // number ascending; 0 or any other value gives newest date first.
        switch (sortType) {
            case 1:
                orderBy = COLUMN_DATE;
                break;
            case 2:
                orderBy = COLUMN_TOTAL;
                break;
            case 3:
                orderBy = COLUMN_TOTAL + " DESC";
                break;
            case 4:
                orderBy = COLUMN_N_TABLE;
                break;
            default:
                orderBy = COLUMN_DATE + " DESC";
                break;
        }

        // The limit of 200 applies after sorting, so with sortType 3 the 200 largest notes are
        // returned.
        Cursor cursor = myDataBase.query(MAIN_TABLE, COLUMNS, where, null, null, null, orderBy, " 200 ");

        // generate expects the cursor already on its first row, hence the moveToFirst check; no
        // row returns an empty list instead of calling it.
        if (cursor.moveToFirst()) {
            ArrayList<NoteTicket> notes = generate(cursor, getDetails);
            cursor.close();
            return notes;
        }

        cursor.close();
        return new ArrayList<>();
    }

    /**
     * Loads one note with lines and payments by its _id, without filtering on DELETED or
     * ID_TICKET, so closed or removed notes are returned too. Returns null when the row is missing
     * or building it throws.
     */
    public synchronized NoteTicket get(long id) {
        Debug.d(TAG, "get() is called");
        Debug.d(TAG, "id = " + id);

        NoteTicket note = null;
        Cursor cursor = myDataBase.query(MAIN_TABLE, COLUMNS, " " + COLUMN_DETAIL_ID + " = ? ", new String[]{String.valueOf(id)}, null, null, null);

        if (cursor.moveToFirst()) {
            try {
                note = generate(cursor, true).get(0);
            } catch (Exception se) {
                Debug.e(TAG, "Exception", se);
            }
        }

        cursor.close();
        return note;
    }

    /**
     * Loads the note linked to a booking without lines or payments; when several rows match,
     * generate builds all and the first is kept.
     */
    public NoteTicket getByIdBooking(long idBooking) {
        Debug.d(TAG, "getByIdBooking() is called");
        Debug.d(TAG, "id = " + idBooking);

        NoteTicket note = null;
        Cursor cursor = myDataBase.query(MAIN_TABLE, COLUMNS, " " + COLUMN_ID_BOOKING + " = ? ", new String[]{String.valueOf(idBooking)}, null, null, null);

        if (cursor.moveToFirst()) {
            try {
                note = generate(cursor, false).get(0);
            } catch (Exception se) {
                Debug.e(TAG, "Exception", se);
            }
        }

        cursor.close();
        return note;

    }

    /**
     * Returns the note _id holding this ticket id, or 0 when no note matches.
     */
    public long getByIdTicket(long idTicket) {
        Debug.d(TAG, "getByIdTicket() is called");
        Debug.d(TAG, "id = " + idTicket);

        long id = 0;

        Cursor cursor = myDataBase.query(MAIN_TABLE, new String[]{COLUMN_DETAIL_ID}, " " + COLUMN_ID_TICKET + " = ? ", new String[]{String.valueOf(idTicket)}, null, null, null);

        if (cursor.moveToFirst()) {
            id = cursor.getLong(0);
        }

        cursor.close();
        return id;
    }

    /**
     * Returns the per-service note number of the note holding this ticket, or 0 when none matches.
     */
    public int getServiceRNoteByIdTicket(long idTicket) {
        Debug.d(TAG, "getServiceRNoteByIdTicket() is called");
        Debug.d(TAG, "id = " + idTicket);

        int nService = 0;

        Cursor cursor = myDataBase.query(MAIN_TABLE, new String[]{COLUMN_N_SERVICE_NOTE}, " " + COLUMN_ID_TICKET + " = ? ", new String[]{String.valueOf(idTicket)}, null, null, null);

        if (cursor.moveToFirst()) {
            nService = cursor.getInt(0);
        }

        cursor.close();
        return nService;
    }

    /**
     * Writes only LEVEL; the lines, informations and totals of the note are untouched.
     */
    public void updateLevel(long id, long level) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_LEVEL, level);

        myDataBase.update(MAIN_TABLE, values, " " + COLUMN_DETAIL_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Soft-deletes a note by setting DELETED = 1 and returns whether a row was updated. Stock
     * history and kitchen display entries are removed first when those options are on, with a sync
     * started on a separate thread for each.
     */
    public boolean remove(long id, String rNote) {

        if (MerchantAccount.Companion.getInstance().hasStockOption() || MerchantAccount.Companion.getInstance().hasSharedNoteOption()) {
            activity.stockHistoryHelper.removeNote(id);
            new Thread(() -> _NoteSync.send(activity.myContext, null)).start();
        }

        if (MerchantAccount.Companion.getInstance().hasKitchenDisplayOption()) {
            activity.kitchenDisplayHistoryHelper.removeNote(id, rNote);
            new Thread(() -> _KitchenDisplaySync.send(activity.myContext, null)).start();
        }

        ContentValues values = new ContentValues();
        // The row stays in MAIN_TABLE and reset purges it after three days of service date.
        values.put(COLUMN_DELETED, 1);

        int action = myDataBase.update(MAIN_TABLE, values, " " + COLUMN_DETAIL_ID + " = ? ", new String[]{String.valueOf(id)});

        return action > 0;
    }

    /**
     * Stores the print counter and records a note signature. On a multipos client the request is
     * sent to the server instead and nothing is written locally.
     */
    @SuppressWarnings("rawtypes")
    public void updateNbPrintN(Context context, NoteTicket note) {

        if (MultiPosClientService.isMultiposClientActive(context) && MyApplication.getInstance().getMultiposClientservice() != null) {
            MyApplication.getInstance().getMultiposClientservice().send(context, new MyWebSocketRequest().getDuplicataTask(0,note.getIdNote()));
            return;
        }

        String value = String.valueOf(note.getIdNote());

        ContentValues values = new ContentValues();
        values.put(COLUMN_NB_PRINT_N, note.getNbPrintN());

        Debug.d(TAG, "updateNbPrintN() is called");
        Debug.d(TAG, "getNbPrintN = " + note.getNbPrintN());
        Debug.d(TAG, "getIdNote = " + note.getIdNote());
        Debug.d(TAG, "getnNote = " + note.getnNote());
        Debug.d(TAG, "getrNote = " + note.getrNote());

        // The signature is inserted before the counter update, using the note's current NbPrintN.
        note.setNoteSignature(activity.noteSignatureHelper.insert(context, note));

        myDataBase.update(MAIN_TABLE, values, " " + COLUMN_DETAIL_ID + " = ?", new String[]{value});
    }

    /**
     * Links a note to a ticket, or with idTicket 0 or below clears the link so the note is listed
     * as open again.
     */
    public void setTicketID(long idNote, long idTicket) {
        ContentValues values = new ContentValues();

        if (idTicket > 0)
            values.put(COLUMN_ID_TICKET, idTicket);
        else
            values.putNull(COLUMN_ID_TICKET);

        myDataBase.update(MAIN_TABLE, values, " " + COLUMN_DETAIL_ID + " = ? ", new String[]{String.valueOf(idNote)});

        // Once ticketed, the note's reservation in stock history is removed when stock or
        // shared-note options are on; the same removal runs when the link is cleared.
        if (MerchantAccount.Companion.getInstance().hasStockOption() || MerchantAccount.Companion.getInstance().hasSharedNoteOption())
            activity.stockHistoryHelper.removeNote(idNote);
    }

    /**
     * Updates comment, table and people count of a note and rewrites its information rows; returns
     * the number of note rows updated.
     */
    public int updateNoteInformations(NoteTicket note) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_COMMENT, note.getComment());

        InfoNote infoNoteTables = note.getLocations();
        if (infoNoteTables != null) {
            // A table information that cannot be read as one int, such as several tables, is
            // skipped and N_TABLE keeps its stored value.
            try {
                note.setnTable(infoNoteTables.getFirstIntValue());
                values.put(COLUMN_N_TABLE, note.getnTable());
            } catch (Exception e) {
            } // convert int impossible (plusieurs tables par exemple).
        }

        InfoNote infoNotePeople = note.getPeopleInformation(activity.myContext);
        if (infoNotePeople != null) {
            try {
                note.nPeople = Integer.parseInt(infoNotePeople.getFirstValue());
                values.put(COLUMN_N_PEOPLE, infoNotePeople.getFirstValue());
            } catch (Exception e) {
            } // convert int impossible
        }

        // Information rows are rewritten before the note row update, outside any transaction.
        insertInformations(note.getIdNote(), note.getInfoNotes());

        // The note id is concatenated into the where clause; a note id with no row updates nothing
        // and returns 0.
        return myDataBase.update(MAIN_TABLE, values, " " + COLUMN_DETAIL_ID + " = " + note.getIdNote(), null);
    }

    /**
     * Merges note idFrom into note idTo and returns 1, or -1 when both have clients with different
     * ids. The target keeps its own client unless it has none and the source has one.
     */
    public int join(Context context, long idFrom, long idTo) {
        NoteTicket waitingNoteFrom = get(idFrom);
        NoteTicket waitingNoteTo = get(idTo);

        if (waitingNoteFrom.getClient() != null && waitingNoteTo.getClient() != null) {
            if (waitingNoteFrom.getClient().getId() != waitingNoteTo.getClient().getId())
                return -1;
        } else if (waitingNoteFrom.getClient() != null) {
            waitingNoteTo.setClient(waitingNoteFrom.getClient());
        }

        // Source lines are appended to the target; they keep their UUIDs and are rewritten under
        // the target id by insert.
        waitingNoteTo.getDetails().addAll(waitingNoteFrom.getDetails());

        waitingNoteTo.setLog(MyApplication.getInstance().getUserLogManager().getLoggedOperator());

        try {
            if (waitingNoteFrom.getPeopleInformation(context) != null) {
                // People counts are added as integers; example: source 2 and target 3 give 5, and
                // a target with no people information counts as 0, giving 2. A non-numeric value
                // throws and the count is left unchanged.
                int nbPersonne = (waitingNoteTo.getPeopleInformation(context) == null ? 0 : Integer.parseInt(waitingNoteTo.getPeopleInformation(context).getFirstValue()))
                        + Integer.parseInt(waitingNoteFrom.getPeopleInformation(context).getFirstValue());
                waitingNoteTo.setPeopleInformation(context, nbPersonne);
            }
        } catch (Exception e) {
            Debug.d(TAG, "Exception " + e.getMessage());
        }

        // insert updates the target because its id is set; only afterwards is the source
        // soft-deleted, so its lines exist under the target before the source disappears.
        insert(context, waitingNoteTo); // This note is automatically updated
        remove(idFrom, waitingNoteFrom.getrNote()); // This note is automatically updated

        // A transfer event with both note references is recorded in the tracing log.
        HashMap<String, String> params = new HashMap<>();
        params.put("data_1", waitingNoteFrom.getrNote());
        params.put("data_2", waitingNoteTo.getrNote());
        MyApplication.getInstance().getTracing().addCustomOperation(context, CustomEvents.TRANSFER_NOTE, TracingDatabaseManager.getJsonLine(context, CustomEvents.TRANSFER_NOTE, params).toString());

        String fromTable = waitingNoteFrom.getLocationsImplode(true, false, " | ");
        String toTable = waitingNoteTo.getLocationsImplode(true, false, " | ");

        // A change-table slip is printed only when both notes have locations; notes without tables
        // skip it.
        if (!fromTable.isEmpty() && !toTable.isEmpty()) {
            String message = String.format(context.getString(R.string.change_table), fromTable, toTable);

            InfoNoteDialog.printChangeTable(waitingNoteTo, message);
        }

        AnalyticsManager.INSTANCE.addCustomAnalytic(context, waitingNoteTo.getrNote(), "note_transfer");

        return 1;
    }

    /**
     * Returns the highest ID_KITCHEN_LEVEL among this note's lines whose SENDED equals 2, or 0
     * when no such line exists.
     */
    private long getCurrentLevelSended(long idNote) {
        long currentLevel = 0;

        String where = COLUMN_DETAIL_ID_NOTE + " = ? AND " + COLUMN_DETAIL_SENDED + " = ?";

        Cursor cursor = myDataBase.query(DETAILS_TABLE, new String[]{COLUMN_DETAIL_ID_KITCHEN_LEVEL}, where, new String[]{String.valueOf(idNote), String.valueOf(2)}, null, null, COLUMN_DETAIL_ID_KITCHEN_LEVEL + " DESC LIMIT 1 ");

        if (cursor.moveToFirst()) {
            currentLevel = cursor.getLong(0);
        }

        cursor.close();
        return currentLevel;
    }

    /**
     * Marks one line as claimed in memory and in DETAILS_TABLE. Matching is by UUID because
     * insertDetails deletes and reinserts lines on each save, giving them new _id values while the
     * UUID is kept.
     */
    public void setDetailClaimed(OrderDetail detail) {
        detail.setSended(OrderDetail.CLAIMED);

        Debug.d(TAG, "setDetailSended() is called");
        Debug.d(TAG, "getShortName = " + detail.getOrderable().getShortName());
        Debug.d(TAG, "uuid = " + detail.getUuid());

        String value = detail.getUuid();

        ContentValues values = new ContentValues();
        values.put(COLUMN_DETAIL_SENDED, OrderDetail.CLAIMED);

        myDataBase.update(DETAILS_TABLE, values, DETAILS_TABLE + "." + COLUMN_DETAIL_UUID + " = ?", new String[]{value});
    }

    /**
     * Same as setDetailClaimed but with the SENDED state; the change only reaches the row whose
     * UUID matches, and a line not yet saved updates nothing.
     */
    public void setDetailSended(OrderDetail detail) {
        detail.setSended(OrderDetail.SENDED);

        Debug.d(TAG, "setDetailSended() is called");
        Debug.d(TAG, "getShortName = " + detail.getOrderable().getShortName());
        Debug.d(TAG, "uuid = " + detail.getUuid());

        String value = detail.getUuid();

        ContentValues values = new ContentValues();
        values.put(COLUMN_DETAIL_SENDED, OrderDetail.SENDED);

        myDataBase.update(DETAILS_TABLE, values, DETAILS_TABLE + "." + COLUMN_DETAIL_UUID + " = ?", new String[]{value});
    }

    /**
     * Stores the note-level sent level; the per-line SENDED values are not changed.
     */
    public void setSended(NoteTicket note, int levelSend) {
        Debug.d(TAG, "setSended() is called");
        Debug.d(TAG, "id = " + note.getIdNote());
        Debug.d(TAG, "levelSend = " + levelSend);

        String value = String.valueOf(note.getIdNote());

        ContentValues values = new ContentValues();
        values.put(COLUMN_SENDED, levelSend);

        myDataBase.update(MAIN_TABLE, values, " " + COLUMN_DETAIL_ID + " = ?", new String[]{value});
    }

    /**
     * Fills each line and, recursively, each attribute with its tax breakdown: one DetailTVACursor
     * for the first rate and a second one when the tax group has a positive share for rate 2. Line
     * totals HT are the sum of the parts.
     */
    private boolean processDetailTaxes(List<OrderDetail> details) {
        for (OrderDetail detail : details) {

            // One calculator works on the unit TTC and one on the total TTC, both with the same
            // tax group, undiscounted price and discount, so unit and total breakdowns come from
            // the same split.
            TaxCalculator taxCalculatorUnitTTC = new TaxCalculator(detail.getOrderable().getTvaCode(), detail.getPriceWithoutDiscount(), detail.getDiscount(), detail.getDynamicUnitTTC());
            taxCalculatorUnitTTC.execute();

            TaxCalculator taxCalculatorTotalTTC = new TaxCalculator(detail.getOrderable().getTvaCode(), detail.getPriceWithoutDiscount(), detail.getDiscount(), detail.getDynamicTotalTTC(false));
            taxCalculatorTotalTTC.execute();

            // Replacing the list drops any breakdown from an earlier call, so repeated calls do
            // not accumulate entries.
            detail.setTvas(new ArrayList<>());

            // TVA 1
            DetailTVACursor detailTvaCursor1 = new DetailTVACursor();
            // Ids are 0 because these entries are built in memory here and not read from a table.
            detailTvaCursor1.id = 0;
            detailTvaCursor1.idNote = 0;
            detailTvaCursor1.idLine = 0;
            detailTvaCursor1.rate = detail.getOrderable().getTvaCode().getTva1().getPercent();
            detailTvaCursor1.repartition = detail.getOrderable().getTvaCode().getPercentTva1();
            detailTvaCursor1.htUnit = taxCalculatorUnitTTC.getPriceHT_1();
            detailTvaCursor1.ttcUnit = taxCalculatorUnitTTC.getPriceTTC_1();
            detailTvaCursor1.htTotal = taxCalculatorTotalTTC.getPriceHT_1();
            detailTvaCursor1.ttcTotal = taxCalculatorTotalTTC.getPriceTTC_1();
            detailTvaCursor1.discountTotal = taxCalculatorTotalTTC.getPriceDiscount_1();
            detailTvaCursor1.nTva = detail.getOrderable().getTvaCode().getTva1().getName();
            detailTvaCursor1.idTva = detail.getOrderable().getTvaCode().getTva1().getId();

            detail.getTvas().add(detailTvaCursor1);

            // HT total and unit start from the first part; for a group split between two rates the
            // second part is added below.
            float ht = 0;
            float unitHT = 0;

            ht += detailTvaCursor1.htTotal;
            unitHT += detailTvaCursor1.htUnit;

            // TVA 2
            if (detail.getOrderable().getTvaCode().getPercentTva2() > 0) {
                DetailTVACursor detailTvaCursor2 = new DetailTVACursor();
                detailTvaCursor2.id = 0;
                detailTvaCursor2.idNote = 0;
                detailTvaCursor2.idLine = 0;
                detailTvaCursor2.rate = detail.getOrderable().getTvaCode().getTva2().getPercent();
                detailTvaCursor2.repartition = detail.getOrderable().getTvaCode().getPercentTva2();
                detailTvaCursor2.htUnit = taxCalculatorUnitTTC.getPriceHT_2();
                detailTvaCursor2.ttcUnit = taxCalculatorUnitTTC.getPriceTTC_2();
                detailTvaCursor2.htTotal = taxCalculatorTotalTTC.getPriceHT_2();
                detailTvaCursor2.ttcTotal = taxCalculatorTotalTTC.getPriceTTC_2();
                detailTvaCursor2.discountTotal = taxCalculatorTotalTTC.getPriceDiscount_2();
                detailTvaCursor2.nTva = detail.getOrderable().getTvaCode().getTva2().getName();
                detailTvaCursor2.idTva = detail.getOrderable().getTvaCode().getTva2().getId();

                detail.getTvas().add(detailTvaCursor2);

                ht += detailTvaCursor2.htTotal;

                unitHT += detailTvaCursor2.htUnit;
            }

            detail.setTotalHT(ht);
            detail.setUnitHT(unitHT);

            // Attributes get their own breakdown after the parent line; a false result from any
            // level stops the whole run.
            if (!processDetailTaxes(detail.getAttributes()))
                return false;
        }

        return true;
    }

    /**
     * Moves a note to a hotel transfer: saves it, reloads it, computes taxes, attaches one
     * movement for the full TTC plus the booking, and stores the JSON with hotelTransferHelper.
     * Returns the updated note, or null when any step fails.
     */
    public NoteTicket thaisTransfer(Context context, HotelBooking booking, NoteTicket note) {
        // Saving first gives the note an id and rewrites its lines, so the reload below sees
        // stored values.
        long id = insert(context, note); // This note is automatically updated

        NoteTicket noteUpdated = get(id);
        if (noteUpdated == null)
            return null;

        // Note-level taxes and HT total are computed on the reloaded note before the line
        // breakdown.
        noteUpdated.setTaxes(NoteTaxe.process(context, noteUpdated));
        noteUpdated.setTotalHT(noteUpdated.getDynamicTotalHT());

        if (!processDetailTaxes(noteUpdated.getDetails())) {
            Toast.makeText(context, R.string.error_entry, Toast.LENGTH_LONG).show();
            return null;
        }

        JSONArray array = new JSONArray();
        // A single movement carries the whole dynamic TTC total, dated now and tagged with the
        // note's service date and the logged operator.
        array.put(new Movement(1,
                1,
                MovementConstant.getHotelThais(context),
                noteUpdated.getDynamicTotalTTC(),
                Tools.now(),
                noteUpdated.serviceDate,
                "",
                MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                null).toJSON());

        JSONObject thansNote = noteUpdated.toJSON(context);

        // A JSON error is only printed; the transfer is still stored without the missing keys.
        try {
            thansNote.put("payments", array);
            thansNote.put("booking", booking.toJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The note is soft-deleted only after the transfer row is stored with a positive id; on
        // failure it stays open.
        if (activity.hotelTransferHelper.insert(id, thansNote) <= 0)
            return null;
        else
            remove(id, noteUpdated.getrNote()); // This note is automatically updated

        return noteUpdated;
    }

    /**
     * Saves a note inside one transaction and returns its id, or 0 when insertDB throws, in which
     * case everything written in the transaction is rolled back. A note sync thread starts
     * afterwards when stock or shared-note options are on, whatever the outcome.
     */
    public long insert(Context context, NoteTicket note) {
        Debug.d(TAG, "insert() is called");

        long id = 0;

        // endTransaction in finally commits only if setTransactionSuccessful ran, so an exception
        // anywhere in insertDB undoes the note row, lines, informations, payers and payments
        // together.
        myDataBase.beginTransaction();
        try {
            id = insertDB(context, note);
            Debug.d(TAG, "insertDB = " + id);

            myDataBase.setTransactionSuccessful();
        } catch (Exception e) {
            Debug.e(TAG, e.getMessage());
        } finally {
            Debug.e(TAG, "myDataBase.endTransaction");
            myDataBase.endTransaction();
        }

        if (MerchantAccount.Companion.getInstance().hasStockOption() || MerchantAccount.Companion.getInstance().hasSharedNoteOption())
            new Thread(() -> _NoteSync.send(activity.myContext, null)).start();

        return id;
    }

    /**
     * Writes a note and all its child rows; returns the note id, -99 for a null note, or 0 when
     * the debug check finds the note no longer open.
     */
    private long insertDB(Context context, NoteTicket note) {
        if (note == null)
            return -99;

        // Type document is forced to the "note" string before any values are built.
        note.setTypeDocument(context.getString(R.string.note));

        long id;

        if (note.getIdNote() > 0) {
            // Controle d'intégrité:

            if (Debug.debug) {
                Cursor c = myDataBase.query(MAIN_TABLE, COLUMNS, COLUMN_DETAIL_ID + " = ? AND " + COLUMN_ID_TICKET + " IS NULL AND " + COLUMN_DELETED + " IS NULL", new String[]{String.valueOf(note.getIdNote())}, null, null, null);

                boolean iN = (c.getCount() > 0) ? true : false;
                c.close();

                if (!iN)
                    return 0;
            }

            id = note.getIdNote();

            Debug.d(TAG, "update id = " + id);

            // edit = true leaves the creation-only columns (date, service, log, numbering,
            // address, JSON) as first stored.
            myDataBase.update(MAIN_TABLE, getContentValues(note, true), COLUMN_DETAIL_ID + " =? ", new String[]{String.valueOf(id)});
        } else {
            // else insert
            Debug.d(TAG, "insert");

            // A new row takes all columns, including a service note number computed from the
            // service's last note.
            id = myDataBase.insert(MAIN_TABLE, null, getContentValues(note, false));
        }

        // Child rows are rewritten after the note row so that they use the final id, which for a
        // new note is only known here.
        insertInformations(id, note.getInfoNotes());
        insertDetails(id, note);

        // Payers are deleted for every save and reinserted only when the note has parts and a
        // payer list; each payer takes its new id.
        activity.payerHelper.delete(id);

        if (note.getnParts() > 0 && note.getListPayer() != null) {
            // PAYERS
            for (Payer payer : note.getListPayer()) {
                payer.setId(activity.payerHelper.insert(id, payer));
            }
        }

        activity.sharedNotePaymentHelper.insert(context, id, note);

        if (MerchantAccount.Companion.getInstance().hasStockOption() || MerchantAccount.Companion.getInstance().hasSharedNoteOption())
            activity.stockHistoryHelper.insertNoteDetails(id, note);

        // The hotel invoice is written on every save when present, and its new id is stored back
        // on the invoice.
        if (note.getHotelInvoice() != null) {
            long idGehoHotelInvoice = activity.gehoHelper.insert(id, note.getHotelInvoice());
            note.getHotelInvoice().setId(idGehoHotelInvoice);
        }

        Debug.d(TAG, "id = " + id);

        return id;
    }

    /**
     * Lines are renumbered from 1 in list order on every save. lineNumber is passed by value to the
     * attribute writer, so the next top-level line does not skip the attribute numbers. Example:
     * line 1 with two attributes gives 1, 2, 3, and the next line is 2.
     */
    private void insertDetails(long id, NoteTicket note) {
        // All lines of the note, attributes included, are deleted first, since every detail row
        // carries the same ID_NOTE.
        myDataBase.delete(DETAILS_TABLE, COLUMN_DETAIL_ID_NOTE + " = ?", new String[]{String.valueOf(id)});

        // A note without lines keeps no detail rows.
        if (note.getDetails().isEmpty())
            return;

        int lineNumber = 1;
        ContentValues details;
        long insertDetail;

        for (OrderDetail detail : note.getDetails()) {
            details = new ContentValues();
            details.put(COLUMN_DETAIL_ID_NOTE, id);
            details.put(COLUMN_DETAIL_N_DOCUMENT, note.getIdentification());
            details.put(COLUMN_DETAIL_N_LINE, lineNumber);
            lineNumber++;

            details.put(COLUMN_DETAIL_ID_PRODUCT, detail.getOrderable().getId());
            details.put(COLUMN_DETAIL_ORIGIN, detail.getOrigin());
            details.put(COLUMN_DETAIL_NAME, detail.getOrderable().getName());
            details.put(COLUMN_DETAIL_QUANTITY, detail.getQuantity());
            Debug.d(TAG, "getShortName " + detail.getOrderable().getShortName());
            Debug.d(TAG, "getTvaCode " + detail.getOrderable().getTvaCode());
            details.put(COLUMN_DETAIL_ID_TVA_CODE, detail.getOrderable().getTvaCode().getId());
            details.put(COLUMN_DETAIL_BASE_PRICE, detail.getOrderable().getBasePrice());

            // The base price written to the row is also set on the detail, so the recomputed total
            // below uses it.
            detail.setBasePrice(detail.getOrderable().getBasePrice());

            detail.setTotalTTC(detail.getDynamicTotalTTC(false));

            details.put(COLUMN_DETAIL_TOTAL_TTC, detail.getDynamicTotalTTC(false));

            // A note-wide discount is applied to lines that have none, with the rate looked up by
            // product and rubric; a line with its own positive discount keeps it.
            if (note.hasDiscount() && detail.getDiscount() <= 0)
                details.put(COLUMN_DETAIL_DISCOUNT, note.getDiscountForObject(detail.getOrderable().getId(), detail.getOrderable().getRubric()));
            else
                details.put(COLUMN_DETAIL_DISCOUNT, detail.getDiscount());

            details.put(COLUMN_DETAIL_QUANTITY_DECIMAL, detail.getQuantityDecimal());
            details.put(COLUMN_DETAIL_TYPE_OPERATION, detail.getCodeOperation());
            details.put(COLUMN_DETAIL_ID_LOG, detail.getLog());
            details.put(COLUMN_DETAIL_DATE, detail.getDate());
            // Profit center is the point-of-sale name, or "" when none is set.
            details.put(COLUMN_DETAIL_PROFIT_CENTER, (MyApplication.getPointOfSaleInfos() != null ? MyApplication.getPointOfSaleInfos().getName() : ""));
            details.put(COLUMN_DETAIL_CODE_DEVICE, detail.getCodeDevice());
            details.put(COLUMN_DETAIL_ID_VENDOR, detail.getLog());
            details.put(COLUMN_DETAIL_CODE_OPERATION, activity.myContext.getString(R.string.sale));
            details.put(COLUMN_DETAIL_FREE, detail.getFree());

            details.put(COLUMN_DETAIL_EXCLUDED, detail.getOrderable().isExcluded() ? 1 : 0);

            details.put(COLUMN_DETAIL_COMMENT, detail.getComment());

            if (detail.getOrderable().getProductBarcode() != null)
                details.put(COLUMN_DETAIL_BARCODE, detail.getOrderable().getProductBarcode().getReference());
            else
                details.put(COLUMN_DETAIL_BARCODE, "");

            details.put(COLUMN_POINTS, detail.getTotalPoints());

            // USE_FIDELITY is 1 only when the note has a client and the line used fidelity points.
            details.put(COLUMN_USE_FIDELITY, (note.getClient() != null && detail.getUsedFidelityPoints() ? 1 : 0));

            long detail_discount_id = detail.getDiscountGroupId();
            details.put(COLUMN_DETAIL_DISCOUNT_ID, detail_discount_id);

            // A line without UUID gets a fresh one in the row only; the detail object keeps null,
            // so the next save generates another.
            if (detail.getUuid() != null)
                details.put(COLUMN_DETAIL_UUID, detail.getUuid());
            else
                details.put(COLUMN_DETAIL_UUID, UUID.randomUUID().toString());

            // 0 is stored when the product has no kitchen level, matching what getDetails looks
            // up.
            if (detail.getOrderable().getKitchenLevel() != null)
                details.put(COLUMN_DETAIL_ID_KITCHEN_LEVEL, detail.getOrderable().getKitchenLevel().getId());
            else
                details.put(COLUMN_DETAIL_ID_KITCHEN_LEVEL, 0);

            details.put(SharedNoteHelper.COLUMN_DETAIL_SENDED, detail.getSended());

            // The same ContentValues is handed to the attribute writer, so attribute rows inherit
            // every parent column they do not overwrite, such as origin, date, log, discount and
            // device code.
            insertDetail = myDataBase.insert(DETAILS_TABLE, null, details);
            if (insertDetail > 0) {
                insertDetails(insertDetail, lineNumber, details, detail.getAttributes());
            }
        }
    }

    /**
     * Writes attribute rows under idLineParent, recursing for attributes of attributes. Works on
     * the caller's ContentValues, so each field not set here keeps the parent's value.
     */
    private void insertDetails(long idLineParent, int lineNumber, ContentValues details, ArrayList<OrderDetail> attributes) {
        long insertDetail;

        for (OrderDetail detail : attributes) {
            // ID_LINE is set at the top of each iteration because a nested call overwrites it with
            // the child row's id; without this, the next sibling would be linked to the wrong
            // parent.
            details.put(COLUMN_DETAIL_ID_LINE, idLineParent);
            details.put(COLUMN_DETAIL_N_LINE, lineNumber);
            lineNumber++;

            details.put(COLUMN_DETAIL_ID_PRODUCT, detail.getOrderable().getId());
            details.put(COLUMN_DETAIL_NAME, detail.getOrderable().getName());

            if (detail.getUuid() != null)
                details.put(COLUMN_DETAIL_UUID, detail.getUuid());
            else
                details.put(COLUMN_DETAIL_UUID, UUID.randomUUID().toString());

            details.put(COLUMN_DETAIL_QUANTITY, detail.getQuantity());
            // Only for orderable id -5 is the decimal quantity taken from the attribute; other
            // attributes keep the value already in the shared values.
            if (detail.getOrderable().getId() == -5) {
                details.put(COLUMN_DETAIL_QUANTITY_DECIMAL, detail.getQuantityDecimal());
            }

            // The parent's barcode is cleared so attribute rows never carry it.
            details.put(COLUMN_DETAIL_BARCODE, "");
            details.put(COLUMN_DETAIL_ID_CATEGORY, detail.getOrderable().getCategory());
            details.put(COLUMN_DETAIL_BASE_PRICE, detail.getOrderable().getBasePrice());

            detail.setBasePrice(detail.getOrderable().getBasePrice());

            // An attribute without tax group keeps the parent's ID_TVA_CODE.
            if (detail.getOrderable().getTvaCode() != null) {
                details.put(COLUMN_DETAIL_ID_TVA_CODE, detail.getOrderable().getTvaCode().getId());
            }

            details.put(COLUMN_DETAIL_COMMENT, detail.getComment());

            details.put(COLUMN_DETAIL_SENDED, detail.getSended());

            detail.setTotalTTC(detail.getDynamicTotalTTC(false));

            details.put(COLUMN_DETAIL_TOTAL_TTC, detail.getDynamicTotalTTC(false));

            if (detail.getOrderable().getKitchenLevel() != null)
                details.put(COLUMN_DETAIL_ID_KITCHEN_LEVEL, detail.getOrderable().getKitchenLevel().getId());
            else
                details.put(COLUMN_DETAIL_ID_KITCHEN_LEVEL, 0);

            insertDetail = myDataBase.insert(DETAILS_TABLE, null, details);
            if (insertDetail > 0) {
                insertDetails(insertDetail, lineNumber, details, detail.getAttributes());
            }
        }
    }

    /**
     * Builds note-row values; edit = false adds creation-only columns and assigns the per-service
     * note number on the note itself. Both modes write level, comment, totals, table, people,
     * parts and client.
     */
    private ContentValues getContentValues(NoteTicket note, boolean edit) {
        ContentValues values = new ContentValues();

        if (!edit) {
            values.put(COLUMN_DATE, note.getDate());
            values.put(COLUMN_ID_ORDER, note.orderId);
            values.put(COLUMN_REFERENCE, note.getOrderReference());

            values.put(COLUMN_ID_SERVICE, note.getService().getId());
            values.put(COLUMN_SERVICE_DATE, note.getService().getDate());

            // Each new note of a service gets the previous note's number plus 1, through
            // getNextNoteNumberForService.
            note.setrServiceNote(getNextNoteNumberForService(note.getService().getId()));

            values.put(COLUMN_N_SERVICE_NOTE, note.getrServiceNote());

            // ID_LOG and N_LOG both take the log id, while ID_VENDOR and N_VENDOR take the full
            // name; get() filters on N_LOG.
            values.put(COLUMN_ID_LOG, note.getLog().getId());
            values.put(COLUMN_ID_VENDOR, note.getLog().getFullName());

            values.put(COLUMN_N_LOG, note.getLog().getId());
            values.put(COLUMN_N_VENDOR, note.getLog().getFullName());

            values.put(COLUMN_ID_SALE_METHOD, note.getSaleMethod().getId());
            values.put(COLUMN_SOFTWARE_VERSION, note.getSoftwareVersion());
            values.put(COLUMN_N_NOTE, note.getnNote());
            values.put(COLUMN_R_NOTE, note.getrNote());
            values.put(COLUMN_CODE_DEVICE, note.getCodeDevice());

            values.put(COLUMN_SOCIETY, note.getSociety());
            values.put(COLUMN_ADDRESS, note.getAddress());
            values.put(COLUMN_POSTAL_CODE, note.getPostalCode());
            values.put(COLUMN_CITY, note.getCity());
            values.put(COLUMN_COUNTRY, note.getCodeCountry());

            values.put(COLUMN_JSON, note.getInvoicingTerms().toString());
        }

        // The ticket and booking ids are written only when positive, so saving never clears an
        // existing link.
        if (note.getIdTicket() > 0)
            values.put(COLUMN_ID_TICKET, note.getIdTicket());

        if (note.bookingID > 0)
            values.put(COLUMN_ID_BOOKING, note.bookingID);

        // POINT_VALUE and DISCOUNT are written as fixed values on every save.
        values.put(COLUMN_POINT_VALUE, 1);
        values.put(COLUMN_LEVEL, note.getLevel());
        values.put(COLUMN_COMMENT, note.getComment());
        values.put(COLUMN_DISCOUNT, 0.0f);

        values.put(COLUMN_SENDED, note.getSended());

        values.put(COLUMN_DETAIL_RESUME, note.getDynamicDetailResume());

        values.put(COLUMN_NB_PRINT_N, note.getNbPrintN());
        values.put(COLUMN_TOTAL, note.getDynamicTotalTTC());
        values.put(COLUMN_TOTAL_PAYMENTS, note.getPayments().getTotal());

        InfoNote infoNoteTables = note.getLocations();
        // N_TABLE is left out when there is no location information, so an update keeps the stored
        // table.
        if (infoNoteTables != null)
            values.put(COLUMN_N_TABLE, infoNoteTables.getFirstIntValue());

        InfoNote infoNotePeople = note.getPeopleInformation(activity.myContext);
        // Without people information N_PEOPLE is reset to 0 on every save.
        if (infoNotePeople != null)
            values.put(COLUMN_N_PEOPLE, infoNotePeople.getFirstValue());
        else
            values.put(COLUMN_N_PEOPLE, 0);

        values.put(COLUMN_N_LINES, note.getNLines());

        values.put(COLUMN_TYPE_DOCUMENT, note.getTypeDocument());
        values.put(COLUMN_TYPE_OPERATION, note.getTypeOperation());

        values.put(COLUMN_N_PARTS, note.getnParts());

        // -99 marks a note without client; generate passes it to clientHelper.getByCloudID when
        // loading.
        if (note.getClient() != null)
            values.put(COLUMN_ID_CLOUD_CLIENT, note.getClient().getId());
        else
            values.put(COLUMN_ID_CLOUD_CLIENT, -99);

        return values;
    }

    /**
     * Returns 1 plus the N_SERVICE_NOTE of the highest _id row for the service, deleted or
     * ticketed rows included. Example: last stored note numbered 7 gives 8; no note for the
     * service gives 1.
     */
    private int getNextNoteNumberForService(long idService) {
        int val = 1;

        Cursor lastService = myDataBase.query(MAIN_TABLE, new String[]{COLUMN_N_SERVICE_NOTE}, COLUMN_ID_SERVICE + " = " + idService, null, null, null, " " + COLUMN_DETAIL_ID + " DESC LIMIT 1");
        if (lastService.moveToFirst())
            val += lastService.getInt(0);

        lastService.close();

        return val;
    }

    /**
     * Returns the id of another open note of the same sale method already using one of the given
     * table values, or -99 when none. Example: tables 4 and 7 with nIgnore 12 finds any open note
     * other than 12 whose table information holds 4 or 7.
     */
    public long issetTable(long idSaleMethod, ArrayList<Integer> tables, long nIgnore) {
        long id = -99;
        long id_table_attribute = MerchantAccount.Companion.getInstance().getID_TableAttribute();

        // Only values of the merchant's table information count; other information with the same
        // value is ignored by the ID_INFO_NOTE filter.
        String sql = " SELECT n." + COLUMN_DETAIL_ID + "    FROM " + INFOS_TABLE + " nd, " + MAIN_TABLE + " n " +
                " WHERE nd." + COLUMN_INFO_ID_NOTE + " = n." + COLUMN_DETAIL_ID + " AND n." + COLUMN_ID_SALE_METHOD + " = " + idSaleMethod +
                "   AND nd." + COLUMN_INFO_VALUE + " IN ( " + Tools.implodeInt(",", tables) + " ) AND n." + COLUMN_DETAIL_ID + " != " + nIgnore +
                " AND nd." + COLUMN_INFO_ID_INFO_NOTE + " = " + id_table_attribute +
                "   AND " + COLUMN_ID_TICKET + " IS NULL AND " + COLUMN_DELETED + " IS NULL ";

        Cursor cursor = myDataBase.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            id = cursor.getLong(0);
        }

        cursor.close();
        return id;
    }

    /**
     * Returns end-of-day figures for open notes of one service date, keyed by the SQL aliases:
     * amount and count of notes, people, a count of non-deleted notes, and count and amounts of
     * notes with a table or people. Values are strings; sums are null when no note matches.
     */
    public Map<String, String> currentEndOfDay(String serviceDate) {
        Map<String, String> map = new HashMap<>();

        String sql =
                "select round(sum(" + MAIN_TABLE + "." + COLUMN_TOTAL + "), 2)  as total_amount_notes, count(" + MAIN_TABLE + "." + COLUMN_DETAIL_ID + ") as total_notes , sum(" + MAIN_TABLE + "." + COLUMN_N_PEOPLE + ") as nb_people_now, " +
                        "( select count(" + MAIN_TABLE + "." + COLUMN_DETAIL_ID + ") from " + MAIN_TABLE + " where " + MAIN_TABLE + "." + COLUMN_SERVICE_DATE + " = \"" + serviceDate + "\" and " + MAIN_TABLE + "." + COLUMN_DELETED + " IS NULL  ) as totals_notes_deleted, " +
                        "( select count(" + MAIN_TABLE + "." + COLUMN_DETAIL_ID + ") from " + MAIN_TABLE + " where " + MAIN_TABLE + "." + COLUMN_SERVICE_DATE + " = \"" + serviceDate + "\" and " + MAIN_TABLE + "." + COLUMN_N_TABLE + " > 0 and " + MAIN_TABLE + "." + COLUMN_ID_TICKET + " IS NULL AND " + MAIN_TABLE + "." + COLUMN_DELETED + " IS NULL ) as total_tables," +
                        "( select round(sum(" + MAIN_TABLE + "." + COLUMN_TOTAL + "), 2 ) from " + MAIN_TABLE + " where " + MAIN_TABLE + "." + COLUMN_SERVICE_DATE + " = \"" + serviceDate + "\" and " + MAIN_TABLE + "." + COLUMN_N_TABLE + " > 0 and " + MAIN_TABLE + "." + COLUMN_ID_TICKET + " IS NULL AND " + MAIN_TABLE + "." + COLUMN_DELETED + " IS NULL) as total_amount_tables, " +
                        "( select round(sum(" + MAIN_TABLE + "." + COLUMN_TOTAL + "), 2 ) from " + MAIN_TABLE + " where " + MAIN_TABLE + "." + COLUMN_SERVICE_DATE + " = \"" + serviceDate + "\" and " + MAIN_TABLE + "." + COLUMN_N_PEOPLE + " > 0 and " + MAIN_TABLE + "." + COLUMN_ID_TICKET + " IS NULL AND " + MAIN_TABLE + "." + COLUMN_DELETED + " IS NULL) as total_amount_people " +
                        "from " + MAIN_TABLE + " where " + MAIN_TABLE + "." + COLUMN_SERVICE_DATE + " = \"" + serviceDate + "\" AND " + MAIN_TABLE + "." + COLUMN_ID_TICKET + " IS NULL AND " + MAIN_TABLE + "." + COLUMN_DELETED + " IS NULL ";

        Cursor cursor = myDataBase.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            // Reads all seven aliased columns; an aggregate query without GROUP BY returns one row
            // even when no note matches.
            for (int i = 0; i < 7; i++) {
                map.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }

        cursor.close();
        return map;
    }

    /**
     * Purges closed or deleted notes whose service date is at least three days old, with their
     * rows in related tables, then deletes detail, information and receipt rows whose note no
     * longer exists.
     */
    public void reset() {
        Debug.d(TAG, "reset() is called");

        // Open notes are never purged here, whatever their age; only rows with a ticket or a
        // deleted flag qualify.
        String where = "(" + COLUMN_ID_TICKET + " IS NOT NULL OR " + COLUMN_DELETED + " IS NOT NULL) AND " + COLUMN_SERVICE_DATE + " <= date('now','-3 day') ";
        ArrayList<String> ids;

        Cursor cursor = myDataBase.rawQuery(" SELECT " + COLUMN_DETAIL_ID + " FROM " + MAIN_TABLE + " WHERE " + where, null);
        if (cursor.moveToFirst()) {
            ids = new ArrayList<>();

            do {
                ids.add(cursor.getString(0));
            } while (cursor.moveToNext());

            String implodeIds = Tools.implode(",", ids);
            Debug.d(TAG, "implodeIds = " + implodeIds);

            // The ids are joined into one IN list so each table is cleaned with a single
            // statement.
            myDataBase.delete(MAIN_TABLE, COLUMN_DETAIL_ID + " IN (" + implodeIds + ") ", null);

            myDataBase.delete(INFOS_TABLE, COLUMN_INFO_ID_NOTE + " IN (" + implodeIds + ") ", null);

            myDataBase.delete(DETAILS_TABLE, COLUMN_DETAIL_ID_NOTE + " IN (" + implodeIds + ") ", null);

            myDataBase.delete("waiting_notes_v1", COLUMN_INFO_ID_NOTE + " IN (" + implodeIds + ") ", null);

            // with thais:
            myDataBase.delete("waiting_notes_thais_transfer_v1", COLUMN_INFO_ID_NOTE + " IN (" + implodeIds + ") ", null);
        }

        // Orphan cleanup runs even when no note qualified above, which also clears children of
        // notes pruned by initialize.
        myDataBase.execSQL(" DELETE FROM " + DETAILS_TABLE + " WHERE " + COLUMN_DETAIL_ID_NOTE + " NOT IN (SELECT " + COLUMN_DETAIL_ID + " FROM " + MAIN_TABLE + ") ");

        myDataBase.execSQL(" DELETE FROM " + INFOS_TABLE + " WHERE " + COLUMN_INFO_ID_NOTE + " NOT IN (SELECT " + COLUMN_DETAIL_ID + " FROM " + MAIN_TABLE + ") ");

        myDataBase.execSQL(" DELETE FROM waiting_notes_v1 WHERE " + COLUMN_INFO_ID_NOTE + " NOT IN (SELECT " + COLUMN_DETAIL_ID + " FROM " + MAIN_TABLE + ") ");

        myDataBase.execSQL(" DELETE FROM cb_receipt_v2 WHERE " + COLUMN_INFO_ID_NOTE + " NOT IN (SELECT " + COLUMN_DETAIL_ID + " FROM " + MAIN_TABLE + ") ");

        cursor.close();
    }

    /**
     * Loads an open note with lines by its reference; ticketed and deleted notes are excluded.
     * Returns null when none matches or building fails.
     */
    public NoteTicket getRNote(String rNote) {
        Debug.d(TAG, "getNote() is called");

        NoteTicket note = null;
        String where = COLUMN_R_NOTE + " = ? AND " + COLUMN_ID_TICKET + " IS NULL AND " + COLUMN_DELETED + " IS NULL";
        Cursor cursor = myDataBase.query(MAIN_TABLE, COLUMNS, where, new String[]{rNote}, null, null, null);

        if (cursor.moveToFirst()) {
            try {
                note = generate(cursor, true).get(0);
            } catch (Exception se) {
                Debug.e(TAG, "Exception", se);
            }
        }

        cursor.close();
        return note;
    }

    /**
     * Returns the open notes, with lines and payments, whose N_LOG equals the given user id for
     * one service date.
     */
    public synchronized List<NoteTicket> getListIdNoteWaitingPerVendor(long userID, String serviceDate) {
        List<NoteTicket> notes = new ArrayList<>();

        String sql = MAIN_TABLE + "." + COLUMN_N_LOG + " = " + userID + " AND " +
                MAIN_TABLE + "." + COLUMN_ID_TICKET + " IS NULL AND " +
                MAIN_TABLE + "." + COLUMN_DELETED + " IS NULL AND " +
                MAIN_TABLE + "." + COLUMN_SERVICE_DATE + " = \"" + serviceDate + "\"";

        Cursor cursor = myDataBase.query(MAIN_TABLE, COLUMNS, sql, null, null, null, null);

        if (cursor.moveToFirst())
            do {
                // generate reads every remaining row in one call, so all matching notes come back
                // from its first call.
                notes.addAll(generate(cursor, true));
            } while (cursor.moveToNext());

        cursor.close();
        return notes;
    }

    /**
     * True only when the log exists and holds permission 34; get() uses false to limit the list to
     * the operator's own notes.
     */
    private boolean userLogHasPermissionToManageViewNote(long idLog) {
        UserLog log = activity.logHelper.get(idLog);
        if (log != null)
            return log.hasPermission(34);

        return false;
    }
}
