/*
 * Keeps the SQLite "notes" table that stores sales tickets and invoices, and turns its rows into
 * NoteTicket objects and back. The constructor creates and migrates the table. generate() reads
 * each row by fixed positions in COLUMNS and pulls details, taxes, payments, client and log data
 * from the sibling helpers reached through the shared _MainDatabaseHelper. insert() numbers, signs
 * and stores a new note inside one transaction, while the update methods change single fields such
 * as print counters, level, client or reversal links. The report queries aggregate the notes of
 * one service date by sale method, VAT rate, seller and payment mean into the inner result
 * classes.
 */
package com.evvador.database.shared_tickets;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.R;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.CustomSearch;
import com.evvador.datas.GetTicketsFilter;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTaxe;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Addresse;
import com.evvador.datas.clients.Client;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.multipos.MyWebSocketRequest;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.SQLQuery;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.nf_525.encryption.RSASignatureGenerator;
import com.galvivan.geho.data.GehoSync;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class TicketHelper{
    public static final String TAG = "TicketHelper";

    public static final String TABLE = "notes";

    /**
     * Column names are kept as they stand in the schema, and several Java names differ from the
     * stored names: COLUMN_N_PARTS is stored as ID_EXTERN, COLUMN_ID_CLOUD as ID and COLUMN_TOTAL
     * as AMOUNT.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ID_CLIENT = "CLIENT";
    private static final String COLUMN_N_PARTS = "ID_EXTERN";
    private static final String COLUMN_COMMENT = "COMMENT";
    private static final String COLUMN_SERVICE = "SERVICE";
    private static final String COLUMN_POINT_VALUE = "POINT_VALUE";
    private static final String COLUMN_NB_PRINT_J = "NB_PRINT_J";
    private static final String COLUMN_NB_PRINT_N = "NB_PRINT_N";
    private static final String COLUMN_NB_PRINT_T = "NB_PRINT_T";
    private static final String COLUMN_NB_PRINT_F = "NB_PRINT_F";
    private static final String COLUMN_NB_PRINT_G = "NB_PRINT_G";
    private static final String COLUMN_ID_SALE_METHOD = "ID_SALE_METHOD";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_LEVEL = "LEVEL";
    private static final String COLUMN_N_TICKET = "N_TICKET";
    private static final String COLUMN_R_TICKET = "R_TICKET";
    /**
     * ID_CLOUD_CLIENT holds the client's cloud id, or -99 when the note has no client (see
     * getContentValues), and it is the key generate() uses to load the client.
     */
    private static final String COLUMN_ID_CLOUD_CLIENT = "ID_CLOUD_CLIENT";
    private static final String COLUMN_ID_LOG = "ID_LOG";
    private static final String COLUMN_CURRENT_POINTS = "CURRENT_POINTS";
    private static final String COLUMN_REVERSAL = "REVERSAL";
    private static final String COLUMN_REVERSE = "REVERSE";
    private static final String COLUMN_DISCOUNT = "DISCOUNT";
    private static final String COLUMN_TOTAL = "AMOUNT";
    private static final String COLUMN_IS_CARD = "IS_CARD";
    private static final String COLUMN_REFERENCE = "REFERENCE";
    private static final String COLUMN_DETAIL_RESUME = "DETAIL_RESUME";
    private static final String COLUMN_N_NOTE = "N_NOTE";
    private static final String COLUMN_R_NOTE = "R_NOTE";
    private static final String COLUMN_ID_CLOUD = "ID";
    private static final String COLUMN_SOFTWARE_VERSION = "SOFTWARE_VERSION";
    private static final String COLUMN_CODE_DEVICE = "CODE_DEVICE";
    private static final String COLUMN_TYPE_OPERATION = "TYPE_OPERATION";
    private static final String COLUMN_SOCIETY = "SOCIETY";
    private static final String COLUMN_ADDRESS = "ADDRESS";
    private static final String COLUMN_POSTAL_CODE = "POSTAL_CODE";
    private static final String COLUMN_CITY = "CITY";
    private static final String COLUMN_COUNTRY = "COUNTRY";
    private static final String COLUMN_TYPE_DOCUMENT = "TYPE_DOCUMENT";
    private static final String COLUMN_N_INVOICE = "N_INVOICE";
    private static final String COLUMN_R_INVOICE = "R_INVOICE";
    private static final String COLUMN_TOTAL_HT = "TOTAL_HT";
    private static final String COLUMN_SIGNATURE = "SIGNATURE";
    private static final String COLUMN_FIRST_SIGNATURE = "FIRST_SIGNATURE";
    private static final String COLUMN_N_PEOPLE = "N_PEOPLE";
    private static final String COLUMN_SERVICE_DATE = "SERVICE_DATE";
    private static final String COLUMN_PAYMENT_RESUME = "PAYMENT_RESUME";
    private static final String COLUMN_ID_ORDER = "ID_ORDER";
    private static final String COLUMN_CURRENT_FIDELITY_POINTS = "CURRENT_FIDELITY_POINTS";
    private static final String COLUMN_N_TABLE = "N_TABLE";
    private static final String COLUMN_JSON = "JSON";
    private static final String COLUMN_N_LINES = "N_LINES";
    private static final String COLUMN_ID_VENDOR = "ID_VENDOR";
    private static final String COLUMN_N_LOG = "N_LOG";
    private static final String COLUMN_N_VENDOR = "N_VENDOR";
    /**
     * Projection used by every full-row query. generate() reads it by position, so the order is
     * part of the contract: index 40 is POINT_VALUE, 52 is JSON, and so on. Repeated entries
     * (REFERENCE twice, CITY four times) occupy positions 16-17 and 33-36 and keep the later
     * indices aligned, so inserting or removing any entry shifts every index read after it.
     */
    private static final String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_ID_SALE_METHOD,
            COLUMN_DATE,
            COLUMN_LEVEL,
            COLUMN_COMMENT,
            COLUMN_SERVICE,
            COLUMN_N_TICKET,
            COLUMN_ID_CLOUD_CLIENT , //7
            COLUMN_ID_LOG,
            COLUMN_CURRENT_POINTS, //9
            COLUMN_REVERSAL,
            COLUMN_REVERSE,
            COLUMN_NB_PRINT_J,
            COLUMN_DISCOUNT,
            COLUMN_TOTAL, //14
            COLUMN_IS_CARD,
            COLUMN_REFERENCE,
            COLUMN_REFERENCE,
            COLUMN_R_TICKET,
            COLUMN_N_PARTS , //19
            COLUMN_DETAIL_RESUME,
            COLUMN_N_NOTE,
            COLUMN_R_NOTE,
            COLUMN_ID_CLOUD,
            COLUMN_SOFTWARE_VERSION,
            COLUMN_CODE_DEVICE,
            COLUMN_TYPE_OPERATION,
            COLUMN_NB_PRINT_N,
            COLUMN_NB_PRINT_T, //28
            COLUMN_NB_PRINT_F, //29
            COLUMN_SOCIETY,
            COLUMN_ADDRESS,
            COLUMN_POSTAL_CODE,
            COLUMN_CITY,
            COLUMN_CITY,
            COLUMN_CITY, //35
            COLUMN_CITY,
            COLUMN_TYPE_DOCUMENT, //37
            COLUMN_N_INVOICE, //38
            COLUMN_R_INVOICE, //39
            COLUMN_POINT_VALUE,
            COLUMN_TOTAL_HT, //41
            COLUMN_SIGNATURE, //42
            COLUMN_FIRST_SIGNATURE, //43
            COLUMN_COUNTRY,//44
            COLUMN_N_PEOPLE,
            COLUMN_SERVICE_DATE,
            COLUMN_PAYMENT_RESUME,
            COLUMN_ID_ORDER,
            COLUMN_CURRENT_FIDELITY_POINTS,
            COLUMN_NB_PRINT_G,//50
            COLUMN_N_TABLE, //51
            COLUMN_JSON //52
    };

    /**
     * These are the values of GetTicketsFilter.sortBy that getAll() understands; any other value
     * keeps the default order, newest DATE first.
     */
    public static final int SORT_BY_SERVICE_INVOICE = -1; //by service, then ticket number
    public static final int SORT_BY_DATE = 1; //by date ticket
    public static final int SORT_BY_TICKET_DESC = 2; //by ticket number, descending

    /**
     * Both come from the _MainDatabaseHelper passed to the constructor. activity is also the route
     * to the sibling helpers (details, payments, taxes, clients, logs) that generate() and
     * insert() call, so those must exist before any query here.
     */
    private final SQLiteDatabase myDataBase;
    private final _MainDatabaseHelper activity;

    /**
     * Schema setup runs on every construction. initialize() already logs each failing statement
     * itself, so this catch only sees errors raised outside those blocks.
     */
    public TicketHelper(_MainDatabaseHelper _activity){
        this.myDataBase = _activity.myDataBase;
        this.activity = _activity;
        try {initialize();} catch (SQLException e) {
            Debug.e("notes", "SQLException", e);
        }
    }

    /**
     * Brings the table to its current shape with statements that simply fail when already applied,
     * rather than inspecting the schema. On a first run CREATE builds the base columns and every
     * ALTER below adds the later ones; on later runs CREATE and the index fail and are only
     * logged.
     */
    private void initialize() throws SQLException{
        try {
            myDataBase.execSQL(
                    " CREATE TABLE "+TABLE
                            +" ( "
                            +COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                            +COLUMN_ID_CLIENT+" INTEGER, "
                            +COLUMN_LEVEL+ " INTEGER, "
                            +COLUMN_COMMENT+ " TEXT, "
                            +COLUMN_DATE+ " TEXT, "
                            +COLUMN_SERVICE+ " INTEGER, "
                            +COLUMN_ID_SALE_METHOD + " INTEGER, "
                            +COLUMN_POINT_VALUE+ " REAL, "
                            +COLUMN_NB_PRINT_N+ " INTEGER, "
                            +COLUMN_NB_PRINT_T+ " INTEGER, "
                            +COLUMN_NB_PRINT_F+ " INTEGER, "
                            +COLUMN_NB_PRINT_J+ " INTEGER, "
                            +COLUMN_SIGNATURE+ " TEXT, "
                            +COLUMN_FIRST_SIGNATURE+ " TEXT, "
                            +COLUMN_TYPE_OPERATION + " TEXT, "
                            +COLUMN_TYPE_DOCUMENT + " TEXT, "
                            +COLUMN_N_LINES+ " INTEGER, "
                            +COLUMN_N_PEOPLE+ " INTEGER, "
                            +COLUMN_CODE_DEVICE+ " INTEGER, "
                            +COLUMN_SOCIETY+ " TEXT, "
                            +COLUMN_ADDRESS+ " TEXT, "
                            +COLUMN_POSTAL_CODE+ " TEXT, "
                            +COLUMN_CITY+ " TEXT, "
                            +COLUMN_COUNTRY+ " TEXT, "
                            +COLUMN_SERVICE_DATE+ " TEXT, "
                            +COLUMN_TOTAL_HT+ " REAL, "
                            +COLUMN_ID_VENDOR+ " INTEGER, "
                            +COLUMN_N_LOG+ " TEXT, "
                            +COLUMN_N_VENDOR+ " TEXT, "
                            +COLUMN_SOFTWARE_VERSION+ " TEXT, "

                            +COLUMN_ID_CLOUD+ " INTEGER, "
                            +COLUMN_N_NOTE+ " INTEGER, "
                            +COLUMN_R_NOTE+ " TEXT, "

                            +COLUMN_N_TICKET+ " INTEGER, "
                            +COLUMN_R_TICKET+ " TEXT, "
                            +COLUMN_N_INVOICE+ " INTEGER, "
                            +COLUMN_R_INVOICE+ " TEXT, "

                            +COLUMN_DETAIL_RESUME+ " TEXT, "

                            +COLUMN_N_TABLE+" INTEGER, "

                            +COLUMN_N_PARTS+" TEXT, "
                            +COLUMN_REFERENCE+" TEXT, "
                            +COLUMN_IS_CARD+" INTEGER, "

                            +COLUMN_TOTAL+" REAL, "

                            +COLUMN_DISCOUNT+" REAL, "

                            +COLUMN_REVERSE+" INTEGER, "
                            +COLUMN_REVERSAL+" INTEGER, "
                            +COLUMN_CURRENT_POINTS+" REAL, "

                            +COLUMN_ID_LOG+" INTEGER "
                            +" ) "
            );
        } catch (SQLException exception) {
            // The table already existing is the usual cause here; the error is logged and setup
            // continues with the index and the added columns.
            Debug.e(TAG, "SQLException", exception);
        }

        //create index by date
        try {
            myDataBase.execSQL(" CREATE INDEX index_by_date ON notes("+COLUMN_DATE+")");
        } catch (SQLException exception) {
            Debug.e(TAG, "SQLException", exception);
        }

        //add columns
        try {
            // These statements share one try, so they run in order only until the first failure:
            // once JSON exists its ALTER throws, and none of the following ALTERs nor the UPDATE
            // run again.
            myDataBase.execSQL( " ALTER TABLE notes ADD COLUMN "+COLUMN_JSON+" TEXT " );

            Debug.d(TAG, "ALTER TABLE COLUMN_ID_CLOUD_CLIENT");
            myDataBase.execSQL("ALTER TABLE notes ADD COLUMN "+COLUMN_ID_CLOUD_CLIENT+" INTEGER");
            Debug.d(TAG, "UPDATE TABLE ID_CLIENT");
            // Fills the new cloud-client column for existing rows by looking up each row's local
            // CLIENT id in clients and copying that client's cloud ID; rows with no matching
            // client get NULL.
            myDataBase.execSQL(" UPDATE notes SET ID_CLOUD_CLIENT = (SELECT c.ID from clients c WHERE c._id = CLIENT)");

            Debug.d(TAG, "ALTER TABLE COLUMN_NB_PRINT_G");
            myDataBase.execSQL("ALTER TABLE notes ADD COLUMN "+COLUMN_NB_PRINT_G+" INTEGER");

            Debug.d(TAG, "ALTER TABLE COLUMN_CURRENT_FIDELITY_POINTS");
            myDataBase.execSQL("ALTER TABLE notes ADD COLUMN "+COLUMN_CURRENT_FIDELITY_POINTS+" REAL");

            Debug.d(TAG, "ALTER TABLE COLUMN_ID_ORDER");
            myDataBase.execSQL("ALTER TABLE notes ADD COLUMN "+COLUMN_ID_ORDER+" INTEGER");

            Debug.d(TAG, "ALTER TABLE COLUMN_PAYMENT_RESUME");
            myDataBase.execSQL("ALTER TABLE notes ADD COLUMN "+COLUMN_PAYMENT_RESUME+" TEXT");
        } catch (SQLException exception) {
            Debug.e(TAG, "ALTER SQLException", exception);
        }
    }

    // ---------------------------------  GENERATE   ---------------------------------
    private NoteTicket generate(Cursor cursor, boolean getDetails){
        // Builds a NoteTicket from the cursor's current row, which must come from a query
        // projecting COLUMNS. With getDetails false the order lines and taxes are not loaded,
        // while payments, attributes, client information, log and credit history are loaded either
        // way.
        Debug.d(TAG, "generate() is called");
        long idTicket = cursor.getLong(0);

        // POINT_VALUE (index 40) is handed to the detail lookup as a conversion factor; a NULL
        // keeps 1, and getContentValues always stores 1.
        float conversion = 1f;
        if(!cursor.isNull(40))
            conversion = cursor.getFloat(40);
        ArrayList<OrderDetail> details = new ArrayList<>();
        if(getDetails)
            details = activity.noteDetailHelper.get(idTicket, 0L, conversion);

        // The JSON column holds invoicing terms as a JSON array; NULL or unparsable text leaves
        // the empty array, so the note is still built.
        JsonArray invoicingTerms = new JsonArray();
        Gson gson = new Gson();
        try {
            if(!cursor.isNull(52)) invoicingTerms = gson.fromJson(cursor.getString(52), JsonArray.class);
        } catch (Exception exception) {
            Debug.d(TAG, "Exception "+exception);
        }
        Debug.d(TAG, "invoicingTerms = "+invoicingTerms.toString());

        // Constructor arguments are read by position: 25 CODE_DEVICE, 37 TYPE_DOCUMENT, 26
        // TYPE_OPERATION, 24 SOFTWARE_VERSION, 2 DATE, 3 LEVEL, 21 and 22 the note number and
        // reference (a NULL reference becomes ""), 6 and 18 the ticket number and reference, 38
        // and 39 the invoice number and reference, 17 REFERENCE, 30-33 and 44 the address block, 8
        // the log id.
        NoteTicket note = new NoteTicket(activity.myContext,
                activity.sharedNoteHelper.getByIdTicket(idTicket),
                idTicket,
                cursor.getInt(25),
                cursor.getString(37),
                cursor.getString(26),
                cursor.getString(24),
                activity.saleMethodHelper.get(cursor.getLong(1)),
                cursor.getString(2),
                details,
                cursor.getString(4),
                activity.serviceHelper.get( cursor.getLong(5)),
                cursor.getLong( 3),
                cursor.getInt(21),
                cursor.getString(22)!=null ? cursor.getString(22) :"",
                cursor.getInt(6), cursor.getString(18),
                cursor.getInt(38),
                cursor.getString(39),
                activity.paymentHelper.get( idTicket, false),
                cursor.getString(17),
                cursor.getString(30), cursor.getString(31), cursor.getString(32), cursor.getString(33), cursor.getString(44),
                MyApplication.getInstance().getDatabase() .logHelper.get(cursor.getLong(8)),
                invoicingTerms);
        note.setnParts(cursor.getInt(19));
        note.setrServiceNote(activity.sharedNoteHelper.getServiceRNoteByIdTicket(idTicket));
        if(getDetails)
            note.setTaxes(activity.noteTvaHelper.get(note.getIdTicket()));
        // Client information stored with the note is loaded only once its level is above PAYABLE.
        if (note.getLevel()>NoteTicket.PAYABLE) {note.setNoteClientInformation(activity.noteClientHelper.get(note.getIdTicket()));}
        note.setCreditHistory(activity.accountClientHistoryHelper.get(note.getIdTicket()));
        note.setCloudId(cursor.getInt(23));
        note.setNbPrintJ(cursor.getInt(12));
        note.setNbPrintN(cursor.getInt(27));
        note.setNbPrintT(cursor.getInt(28));
        note.setNbPrintF(cursor.getInt(29));
        note.setNbPrintG(cursor.getInt(50));
        note.setInfoNotes(activity.ticketAttributeHelper.get(note.getIdTicket()));
        // The client is found by the cloud id in column 7; a note saved without a client holds -99
        // there, and whatever that lookup returns is passed to setClient unchanged.
        Client client = activity.clientHelper.getByCloudID(cursor.getLong(7));
        note.setClient(activity.myContext, client, false);

        note.setCurrentFidelityPoints(cursor.getFloat(49));
        note.setHasPreviousSignature(cursor.getString(43));
        note.setSignature(cursor.getString(42));
        note.setReversalInvoiceId(cursor.getLong(10));
        note.setReverse(cursor.getInt(11) == 1);
        note.setTotalTTC(cursor.getFloat(14));
        note.setTotalHT(cursor.getFloat(41));

        note.nPeople = cursor.getInt(45);
        note.setnTable(cursor.getInt(51));
        note.serviceDate = cursor.getString(46);
        note.setDetailResume(cursor.getString(20));
        note.setPaymentResume(cursor.getString(47));
        note.orderId = cursor.getLong(48);

        return note;
    }

    /**
     * Counts the notes of one service date by fetching their ids and reading the cursor size; the
     * date must equal the SERVICE_DATE text exactly, since no date() conversion is applied here.
     */
    public int count(String date){ //todo optimize
        Cursor cursor = myDataBase.query(TABLE,
                new String[]{ COLUMN_ID },
                COLUMN_SERVICE_DATE+" = ?",
                new String[]{ date }, null, null, null);

        final int count = cursor.getCount();
        cursor.close();
        Debug.d(TAG, "count() is called / count = "+count);
        return count;
    }

    // ---------------------------------------------  GET  ---------------------------------------------
    public NoteTicket get(String cloudReference){ // a reference containing "T" is a ticket reference, otherwise an invoice reference
        // Only the first matching row is used, and it is built with details; null is returned when
        // nothing matches.
        final Cursor cursor;
        if(cloudReference.contains("T"))
            cursor = myDataBase.query(TABLE, COLUMNS, COLUMN_R_TICKET+" = ?", new String[]{ cloudReference }, null, null, null);
        else
            cursor = myDataBase.query(TABLE, COLUMNS, COLUMN_R_INVOICE+" = ?", new String[]{ cloudReference }, null, null, null);

        NoteTicket note = null;
        if (cursor.moveToFirst())
            note = generate(cursor, true);

        cursor.close();
        return note;
    }

    /**
     * Loads one note by its local _id with details, or returns null when no row has that id.
     */
    public NoteTicket get(long idTicket) {
        NoteTicket note = null;
        final Cursor cursor = myDataBase.query(TABLE, COLUMNS, COLUMN_ID + " = ?", new String[]{String.valueOf(idTicket)}, null, null, null);
        if (cursor.moveToFirst()) {
            note = generate(cursor, true);
        }
        cursor.close();
        return note;
    }

    /**
     * Builds one WHERE clause from GetTicketsFilter and returns the matching notes in the chosen
     * order, each built with or without details according to filter.getAll.
     */
    public ArrayList<NoteTicket> getAll(GetTicketsFilter filter) {
        Debug.d(TAG, "getAll() is called");

        String date = filter.date;
        String service_date = filter.serviceDate;
        int hour = filter.hour;
        String types = filter.activatedTypes;
        int sort_by = filter.sortBy;
        boolean getDetails = filter.getAll;
        long id_point_of_sale = filter.saleMethod;
        long id_payment_mean = filter.paymentMean;
        long id_seller = filter.operator;
        CustomSearch customSearch = filter.customSearch;
        int[] arrayLimit = filter.arrayLimit;
        int number_service = filter.serviceNumber;

        // arrayLimit[0] is the page size and arrayLimit[1] the offset; together they form the
        // LIMIT clause below.
        int limit_value = arrayLimit[0];
        int limit_offset = arrayLimit[1];

        // Only the date, the service date and the custom search values go through placeholders, in
        // that order, so selectionArgs must be filled in the same order in which the "?" marks are
        // appended. Every other filter value is written into the SQL text.
        List<String> selectionArgs = new ArrayList<>();
        // Starting from the always-true " 1 " lets every optional filter be appended as " AND
        // ...", so with no filter set, all notes match.
        String is_not_null = " 1 ";
        // A calendar date takes precedence: when both date and serviceDate are set, only DATE is
        // filtered.
        if(date != null) {
            is_not_null +=  " AND "+ "date(DATE) = ? ";
            selectionArgs.add(date);
        }
        else if(service_date != null) {
            is_not_null +=  " AND "+ "date(SERVICE_DATE) = ? ";
            selectionArgs.add(service_date);
        }

        // A negative hour disables this filter. Otherwise the hour is zero-padded to two digits to
        // match strftime('%H'), e.g. 7 gives "07" and 14 gives "14".
        if(hour >= 0) {
            String HH = "";
            if(hour < 10) HH = "0";
            HH += hour;
            is_not_null += " AND strftime('%H', DATE) LIKE '" + HH + "'";
        }

        // activatedTypes is appended right after LEVEL without a placeholder, so it must already
        // be a complete SQL condition on that column, such as an IN list.
        if(types!=null)
            is_not_null += " AND "+COLUMN_LEVEL+" "+types;

        if(id_point_of_sale > 0)
            is_not_null += " AND " + COLUMN_ID_SALE_METHOD + " = " + id_point_of_sale;

        String sort = COLUMN_DATE + " DESC";
        switch (sort_by) {
            // SORT_BY_SERVICE_INVOICE orders by service id first, then by ticket number, both
            // ascending.
            case SORT_BY_SERVICE_INVOICE: sort = COLUMN_SERVICE+", " + COLUMN_N_TICKET; break;
            case SORT_BY_DATE: sort = COLUMN_DATE; break;
            case SORT_BY_TICKET_DESC: sort = COLUMN_N_TICKET+" DESC"; break;
        }

        // The payment mean and operator filters go into one subquery on nf_payments, so a note
        // matches when at least one of its payment rows meets both conditions; a value of 0
        // disables each filter.
        String joinPaymentFilter = "";
        if(id_payment_mean != 0 || id_seller != 0)
            joinPaymentFilter = " AND _id in (select ID_NOTE from nf_payments where 1 ";

        if(id_payment_mean != 0)
            joinPaymentFilter += " AND "+ "ID_PAYMENT_MEAN"+" = "+ id_payment_mean;
        if(id_seller != 0)
            joinPaymentFilter += " AND "+ COLUMN_ID_LOG + " = " + id_seller;
        if(id_payment_mean != 0 || id_seller != 0)
            joinPaymentFilter += "  )";

        // Each recognised search type adds one condition bound to the query text; an unknown type
        // adds nothing.
        if(customSearch != null){
            if(customSearch.getType() == 2) { // total amount
                // The stored total is rounded to 2 decimals and compared with the query cast to
                // REAL, so a query of "12.5" matches a stored amount of 12.499.
                joinPaymentFilter += " AND ROUND("+TABLE +"."+COLUMN_TOTAL+",2) = CAST(? AS REAL)";
                selectionArgs.add(customSearch.getQuery());
            }
            else if(customSearch.getType() == 0) { // ticket number
                joinPaymentFilter += " AND "+TABLE +"."+COLUMN_N_TICKET+" = ?";
                selectionArgs.add(customSearch.getQuery());
            }
            else if(customSearch.getType() == 1) { // invoice number
                joinPaymentFilter += " AND "+TABLE +"."+COLUMN_N_INVOICE+" = ?";
                selectionArgs.add(customSearch.getQuery());
            }
            else if(customSearch.getType() == 4) { // table number
                joinPaymentFilter += " AND "+TABLE +"."+COLUMN_N_TABLE+" = ?";
                selectionArgs.add(customSearch.getQuery());
            }
            else if(customSearch.getType() == 3) { // client name
                SQLQuery sqlQuery = new SQLQuery();
                // The name is split on whitespace, and every word must appear somewhere in the
                // same FULLNAME, with accents ignored on both sides; e.g. "ab cd" binds "%ab%" and
                // "%cd%", and both are required.
                String[] customers = customSearch.getQuery().split("\\s+");

                if(customers.length > 1) {
                    selectionArgs.add("%" + customers[0] + "%");
                    joinPaymentFilter += " AND " + TABLE +"."+ COLUMN_ID +" IN (select ID_NOTE from notes_clients_informations where "
                            + sqlQuery.getReplaceAccentString("notes_clients_informations.FULLNAME")
                            + " LIKE " +sqlQuery.getReplaceAccentString("?");
                    for(int i = 1; i < customers.length; i++){
                        selectionArgs.add("%" + customers[i] + "%");
                        joinPaymentFilter += " AND " + sqlQuery.getReplaceAccentString("notes_clients_informations.FULLNAME") + " LIKE " + sqlQuery.getReplaceAccentString("?");
                    }
                    joinPaymentFilter += " )";
                }
                else {
                    selectionArgs.add("%" + customSearch.getQuery() + "%");
                    joinPaymentFilter += " AND "+ TABLE +"."+ COLUMN_ID +" IN (select ID_NOTE from notes_clients_informations where "
                            + sqlQuery.getReplaceAccentString("notes_clients_informations.FULLNAME")
                            + " LIKE " + sqlQuery.getReplaceAccentString("?")+")";
                }
            }
        }

        // The service number is written inline; a note is kept when its SERVICE points at any
        // services row with that NUMBER, across all dates unless a date filter is also set.
        if(number_service > 0)
            joinPaymentFilter += " AND notes.SERVICE IN (SELECT _id FROM services WHERE NUMBER = "+number_service+") ";

        // SQLite reads "offset , count", so arrayLimit {20, 40} gives "40 , 20" and returns rows
        // 41 to 60; a page size of 0 or a negative offset returns every row.
        String offset_limit = null;
        if(limit_value > 0 && limit_offset >= 0)
            offset_limit = limit_offset+" , "+limit_value;

        Cursor cursor = myDataBase.query(TABLE, COLUMNS,
                is_not_null + joinPaymentFilter , //selection
                selectionArgs.toArray(new String[0]), null, null, sort, //order By
                offset_limit); //limit

        Debug.e(TAG, "getCount = "+cursor.getCount());
        ArrayList<NoteTicket> tickets = new ArrayList<>();
        if (cursor.moveToFirst()){
            do{
                tickets.add(generate(cursor, getDetails)); }
            while (cursor.moveToNext());
        }
        cursor.close();
        return tickets;
    }

    // ---------------------------------------------  UPDATE  ---------------------------------------------
    public void updateNbPrintJ(NoteTicket note){
        // Stores the J counter exactly as the note holds it; nothing is incremented here.
        String whereClause = TicketHelper.COLUMN_ID + " = ?";
        String[] whereArgs = new String[] {String.valueOf(note.getIdTicket())};

        final ContentValues contentValues = new ContentValues();
        contentValues.put(TicketHelper.COLUMN_NB_PRINT_J, note.getNbPrintJ());
        myDataBase.update(TicketHelper.TABLE, contentValues, whereClause, whereArgs);
    }

    /**
     * Same as updateNbPrintJ, for the G counter.
     */
    public void updateNbPrintG(NoteTicket note){
        String whereClause = TicketHelper.COLUMN_ID + " = ?";
        String[] whereArgs = new String[] {String.valueOf(note.getIdTicket())};

        final ContentValues contentValues = new ContentValues();
        contentValues.put(TicketHelper.COLUMN_NB_PRINT_G, note.getNbPrintG());
        myDataBase.update(TicketHelper.TABLE, contentValues, whereClause, whereArgs);
    }

    public void updateNbPrintT(NoteTicket note){ //duplicate client
        Debug.d(TAG, "updateNbPrintT() is called");
        // When this device runs as a multipos client with a live service, the duplicate request
        // (task 1, keyed by the note's getIdNote) is sent to the other station and the local row
        // is left unchanged; otherwise the T counter is written locally.
        if(MultiPosClientService.isMultiposClientActive(activity.myContext) && MyApplication.getInstance().getMultiposClientservice()!=null) {
            MyWebSocketRequest m = new MyWebSocketRequest();
            MyApplication.getInstance().getMultiposClientservice().send(activity.myContext, m.getDuplicataTask(1, note.getIdNote()));
        }
        else {
            String whereClause = TicketHelper.COLUMN_ID + " = ?";
            String[] whereArgs = new String[]{String.valueOf(note.getIdTicket())};

            final ContentValues contentValues = new ContentValues();
            contentValues.put(TicketHelper.COLUMN_NB_PRINT_T, note.getNbPrintT());
            myDataBase.update(TicketHelper.TABLE, contentValues, whereClause, whereArgs);
        }
    }

    public void updateNbPrintF(NoteTicket note){ //duplicate firm
        Debug.d(TAG, "updateNbPrintF() is called");
        // Same routing as updateNbPrintT, with task code 2 and the F counter.
        if(MultiPosClientService.isMultiposClientActive(activity.myContext) && MyApplication.getInstance().getMultiposClientservice()!=null){
            MyWebSocketRequest m = new MyWebSocketRequest();
            MyApplication.getInstance().getMultiposClientservice().send(activity.myContext, m.getDuplicataTask(2, note.getIdNote()));
        }
        else {
            Debug.d(TAG, "updateNbPrintF() note.getNbPrintF = "+note.getNbPrintF());
            String whereClause = TicketHelper.COLUMN_ID + " = ?";
            String[] whereArgs = new String[]{String.valueOf(note.getIdTicket())};

            final ContentValues contentValues = new ContentValues();
            contentValues.put(TicketHelper.COLUMN_NB_PRINT_F, note.getNbPrintF());
            myDataBase.update(TicketHelper.TABLE, contentValues, whereClause, whereArgs);
        }
    }

    //      ---------------------------------------------  REVERSE OPERATION ---------------------------------------------
    /**     MEMO
     *  COLUMN_REVERSE is set for invoice to cancel (reverse = true)
     *  COLUMN_REVERSAL is set on both the cancellation invoice and the invoice to cancel
     **/
    public void setReversal(Context context, long idReverse, long ticketToCancel, long idTicketToCancel, String comment){
        Debug.d(TAG, "setReversal() is called");
        Debug.d(TAG, "idReverse = "+idReverse);
        Debug.d(TAG, "originalTicketToCancel = "+idTicketToCancel);
        Debug.d(TAG, "comment = "+comment);
        //cancellation invoice (reverse = false)
        String whereClause = TicketHelper.COLUMN_ID+ " = ?";
        // The cancellation row gets ticketToCancel in REVERSAL, the caller's comment and the
        // localised "reverse" operation type; its REVERSE flag is not touched.
        String[] whereArgs = new String[] {String.valueOf(idReverse)};
        final ContentValues cv = new ContentValues();
        cv.put(TicketHelper.COLUMN_REVERSAL, ticketToCancel);
        cv.put(TicketHelper.COLUMN_COMMENT, comment);
        cv.put(TicketHelper.COLUMN_TYPE_OPERATION, context.getString(R.string.reverse));
        myDataBase.update(TicketHelper.TABLE, cv, whereClause, whereArgs);

        //original ticket to cancel
        String whereClause2 = TicketHelper.COLUMN_ID+ " = ?";
        // The cancelled row is found by idTicketToCancel, which can differ from the ticketToCancel
        // value stored above; it points back to idReverse and gets REVERSE = 1. This method opens
        // no transaction of its own around the two updates.
        String[] whereArgs2 = new String[] {String.valueOf(idTicketToCancel)};
        final ContentValues cv2 = new ContentValues();
        cv2.put(TicketHelper.COLUMN_REVERSAL, idReverse);
        cv2.put(TicketHelper.COLUMN_REVERSE, 1);
        cv2.put(TicketHelper.COLUMN_COMMENT, comment);
        myDataBase.update(TicketHelper.TABLE, cv2, whereClause2, whereArgs2);
    }

    /**
     * Writes the client's cloud id and forces the level to CLOSED; note.getClient() must not be
     * null.
     */
    public void updateClient(NoteTicket note){
        final ContentValues contentValues = new ContentValues();
        contentValues.put(TicketHelper.COLUMN_ID_CLOUD_CLIENT, note.getClient().getId());
        contentValues.put(TicketHelper.COLUMN_LEVEL, NoteTicket.CLOSED);
        myDataBase.update(TicketHelper.TABLE,contentValues,
                COLUMN_ID+" = "+ note.getIdTicket(), null);
    }

    /**
     * Writes the invoice type, number and reference and closes the note. The client snapshot and
     * address are stored through noteClientHelper before the row update, and no transaction is
     * opened here.
     */
    public void transformToInvoice(NoteTicket note, Addresse addresse, JSONObject client_data){
        Debug.d(TAG, "transformToInvoice() is called");
        final ContentValues contentValues = new ContentValues();
        contentValues.put(TicketHelper.COLUMN_TYPE_DOCUMENT, note.getTypeDocument());
        contentValues.put(TicketHelper.COLUMN_N_INVOICE, note.getInvoiceNumber());
        contentValues.put(TicketHelper.COLUMN_R_INVOICE, note.getInvoiceReference());
        contentValues.put(TicketHelper.COLUMN_LEVEL, NoteTicket.CLOSED);
        activity.noteClientHelper.insert(note.getIdTicket(), note, addresse, client_data);
        myDataBase.update(TicketHelper.TABLE,contentValues,
                COLUMN_ID+" = "+ note.getIdTicket(), null);
    }

    public void updateNoteInformations(NoteTicket note){
        Debug.d(TAG, "updateNoteInformations() is called");
        Debug.d(TAG, "ticket = "+note.getTicketReference());
        Debug.d(TAG, "nPeople = "+note.nPeople);
        Debug.d(TAG, "nTable = "+note.getnTable());

        final ContentValues contentValues = new ContentValues();

        // An edited SYNCHRONIZED note drops back to CLOSED; any other level is left as stored.
        if (note.getLevel() == NoteTicket.SYNCHRONIZED)
            contentValues.put(TicketHelper.COLUMN_LEVEL, NoteTicket.CLOSED);
        contentValues.put(TicketHelper.COLUMN_COMMENT, note.getComment());
        // Zero or negative table and people values are not written, so they cannot clear values
        // already stored.
        if(note.getnTable() > 0)
            contentValues.put(TicketHelper.COLUMN_N_TABLE, note.getnTable());
        if(note.nPeople > 0)
            contentValues.put(TicketHelper.COLUMN_N_PEOPLE, note.nPeople);

        // The note's attribute entries are stored through ticketAttributeHelper before the row
        // itself is updated.
        activity.ticketAttributeHelper.insert(note.getIdTicket(), note.getInfoNotes());

        myDataBase.update(TicketHelper.TABLE,contentValues,
                COLUMN_ID+" = "+ note.getIdTicket(), null);
    }

    /**
     * Sets LEVEL to any given value, without looking at the current level.
     */
    public void updateLevel(long idTicket, long level){
        final ContentValues contentValues = new ContentValues();
        contentValues.put(TicketHelper.COLUMN_LEVEL, level);

        String whereClause = TicketHelper.COLUMN_ID + " = ?";
        String[] whereArgs = new String[] {String.valueOf(idTicket)};

        myDataBase.update(TicketHelper.TABLE, contentValues, whereClause, whereArgs);
    }

    public void updateCloudId(long idTicket, long cloudID) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(TicketHelper.COLUMN_ID_CLOUD, cloudID);

        String whereClause = TicketHelper.COLUMN_ID + " = ?";
        String[] whereArgs = new String[]{String.valueOf(idTicket)};

        myDataBase.update(TicketHelper.TABLE, contentValues, whereClause, whereArgs);
    }


    /**
     * Returns 0 when no row has that id or when its ID column is NULL, which the cursor reads as
     * 0.
     */
    public long getCloudId(long idTicket) {
        long idCloud = 0;

        String[] columns = {COLUMN_ID_CLOUD};
        String selection = COLUMN_ID + " = "+idTicket;
        Cursor cursor = myDataBase.query(TABLE, columns, selection, null, null, null, TicketHelper.COLUMN_ID);

        if(cursor.moveToFirst()) {
            idCloud = cursor.getLong(0);
        }

        cursor.close();
        return idCloud;
    }
    // --------------------------------------------- ------------------------ ---------------------------------------------
    public String getNoteInformationStatistic(Context context, String date, boolean typeFull, int number_service){
        // Summarises the notes of one service date that have a non-zero people count: their summed
        // AMOUNT and summed N_PEOPLE, optionally restricted to services with a given number. With
        // typeFull the amount and the per-person average follow, e.g. a total of 120 over 8 people
        // gives an average of 15.
        String where = " SELECT "
                + " "
                + " COUNT("+ COLUMN_ID +"), "
                + " ROUND(SUM("+COLUMN_TOTAL+"), 2), "
                + " SUM(N_PEOPLE) "
                + " FROM "+TABLE+" "
                + " WHERE CAST( "+COLUMN_N_PEOPLE+" AS INTEGER) != 0 "
                + " AND " +COLUMN_SERVICE_DATE+" = ? ";
        if(number_service > 0)
            where += " AND notes.SERVICE IN (SELECT _id FROM services WHERE NUMBER  = "+number_service+") ";
        Cursor cursor = myDataBase.rawQuery(where, new String[] { date });

        InfoNote info;
        String stat = "";
        // The empty string is returned when the merchant's people attribute is not found or the
        // summed total is 0, which includes a date with no such notes, since their NULL sum reads
        // as 0.
        if(cursor.moveToFirst() && (info = activity.infoNoteHelper.getInByID(MerchantAccount.Companion.getInstance().getID_PeopleAttribute())) != null && cursor.getFloat(1) != 0){
            stat = cursor.getInt(2)+" "+info.getName();
            if(typeFull)
                stat += " : "+Tools.roundDecimals(context, cursor.getFloat(1))+MerchantAccount.Companion.getInstance().currency.getSymbol()+" ("+context.getString(R.string.average_s)+" : "+ Tools.roundDecimals(context, Tools.round(cursor.getFloat(1) / cursor.getInt(2), 2)) +MerchantAccount.Companion.getInstance().currency.getSymbol() +")";
        }
        cursor.close();
        return stat;
    }
    // --------------------------------------------- INSERT / UPDATE ---------------------------------------------
    private ContentValues getContentValues(NoteTicket ticket, boolean update) {
        // Maps a note to column values. With update false it also writes the fields fixed at
        // creation (date, service, operator, sale method, numbering, address block, signatures,
        // invoicing terms), which an update leaves untouched. Fields written in both cases reflect
        // the current state: level, comment, summaries, print counters, totals from the dynamic
        // getters, and the document and operation types.
        Debug.d(TAG, "getContentValues() is called");
        Debug.d(TAG, "isUpdating / "+update);
        final ContentValues cv = new ContentValues();
        if (!update) {
            cv.put(COLUMN_DATE, ticket.getDate());
            cv.put(COLUMN_ID_ORDER, ticket.orderId);
            cv.put(COLUMN_SERVICE, ticket.getService().getId());
            cv.put(COLUMN_SERVICE_DATE, ticket.getService().getDate());
            cv.put(COLUMN_ID_LOG, ticket.getLog().getId());
            cv.put(COLUMN_ID_VENDOR, ticket.getLog().getFullName());
            cv.put(COLUMN_N_LOG, ticket.getLog().getId());
            cv.put(COLUMN_N_VENDOR, ticket.getLog().getFullName());
            cv.put(COLUMN_ID_SALE_METHOD, ticket.getSaleMethod().getId());
            cv.put(COLUMN_SOFTWARE_VERSION, ticket.getSoftwareVersion());
            cv.put(COLUMN_N_NOTE, ticket.getnNote());
            cv.put(COLUMN_R_NOTE, ticket.getrNote());
            cv.put(COLUMN_CODE_DEVICE, ticket.getCodeDevice());
            cv.put(COLUMN_SOCIETY, ticket.getSociety());
            cv.put(COLUMN_ADDRESS, ticket.getAddress());
            cv.put(COLUMN_POSTAL_CODE, ticket.getPostalCode());
            cv.put(COLUMN_CITY, ticket.getCity());
            cv.put(COLUMN_COUNTRY, ticket.getCodeCountry());
            cv.put(COLUMN_N_TICKET, ticket.getTicketNumber());
            cv.put(COLUMN_R_TICKET, ticket.getTicketReference());
            cv.put(COLUMN_N_INVOICE, ticket.getInvoiceNumber());
            cv.put(COLUMN_R_INVOICE, ticket.getInvoiceReference());

            cv.put(COLUMN_SIGNATURE, ticket.getSignature());
            cv.put(COLUMN_FIRST_SIGNATURE, ticket.getHasPreviousSignature());
            cv.put(COLUMN_JSON, ticket.getInvoicingTerms().toString());
        }
        // POINT_VALUE is always stored as 1 and IS_CARD as 0, whatever the note holds.
        cv.put(COLUMN_POINT_VALUE, 1);
        cv.put(COLUMN_LEVEL, ticket.getLevel());
        cv.put(COLUMN_COMMENT, ticket.getComment());
        cv.put(COLUMN_DETAIL_RESUME, ticket.getDynamicDetailResume());
        cv.put(COLUMN_PAYMENT_RESUME, ticket.getDetailPayments());
        cv.put(COLUMN_NB_PRINT_G, ticket.getNbPrintG());
        cv.put(COLUMN_NB_PRINT_J, ticket.getNbPrintJ());
        cv.put(COLUMN_NB_PRINT_N, ticket.getNbPrintN());
        cv.put(COLUMN_NB_PRINT_T, ticket.getNbPrintT());
        cv.put(COLUMN_NB_PRINT_F, ticket.getNbPrintF());
        cv.put(COLUMN_TOTAL, ticket.getDynamicTotalTTC());
        cv.put(COLUMN_TOTAL_HT, ticket.getDynamicTotalHT());
        cv.put(COLUMN_N_PARTS, ticket.getnParts());
        cv.put(COLUMN_REFERENCE, ticket.getOrderReference());
        cv.put(COLUMN_IS_CARD, 0);
        // N_TABLE is written only when the note has a location entry, so an update without one
        // keeps the stored table number.
        InfoNote inf = ticket.getLocations();
        if (inf != null)
            cv.put(COLUMN_N_TABLE, inf.getFirstIntValue());
        // The people count defaults to 0 when absent, so an update in that case overwrites a
        // stored count with 0.
        InfoNote peopleInfo = ticket.getPeopleInformation(activity.myContext);
        if(peopleInfo != null)
            cv.put(TicketHelper.COLUMN_N_PEOPLE, peopleInfo.getFirstValue());
        else
            cv.put(TicketHelper.COLUMN_N_PEOPLE, 0);
        cv.put(TicketHelper.COLUMN_N_LINES, ticket.getNLines());
        cv.put(TicketHelper.COLUMN_TYPE_DOCUMENT, ticket.getTypeDocument());
        cv.put(TicketHelper.COLUMN_TYPE_OPERATION, ticket.getTypeOperation());

        cv.put(TicketHelper.COLUMN_CURRENT_FIDELITY_POINTS, ticket.getCurrentFidelityPoints());

        // Fidelity points are credited to the client as a side effect of building the values, so
        // they are credited on each insert call where the total is non-zero. A note
        // without a client stores -99.
        if(ticket.getClient() != null) {
            cv.put(TicketHelper.COLUMN_ID_CLOUD_CLIENT, ticket.getClient().getId());

            float earnPoints = ticket.getTotalPoints();
            if(earnPoints != 0 && !update)
                activity.clientHelper.updateFidelityPoints(ticket.getClient().getId(), earnPoints);
        }
        else
            cv.put(TicketHelper.COLUMN_ID_CLOUD_CLIENT, -99);
        return cv;
    }

    /**
     * Merges order lines into a new detail list. A line with attributes or a quantity other than 1
     * is always appended as its own line. A plain single-unit line is folded into the first stored
     * line with the same orderable id, unit TTC and VAT code, whose quantity grows by that line's
     * quantity. For example, three plain lines of one product at the same price become one line of
     * quantity 3.
     */
    @Deprecated
    public void groupDetails(NoteTicket ticket) {
        Debug.d(TAG, "groupDetails() is called");
        List<OrderDetail> noteDetails = new ArrayList<>();

        for (OrderDetail newDetail : ticket.getDetails()) {
            if (!newDetail.getAttributes().isEmpty() || newDetail.getQuantityDecimal() != 1) {
                Debug.d(TAG, "add "+newDetail.getOrderable().getShortName());
                noteDetails.add(newDetail);
                continue;
            }

            boolean found = false;
            for (OrderDetail storedDetail : noteDetails) {
                // The unit TTC is compared with ==, so lines merge only when their float prices
                // are exactly equal.
                if (storedDetail.getOrderable().getId() == newDetail.getOrderable().getId()
                        && storedDetail.getDynamicUnitTTC() == newDetail.getDynamicUnitTTC()
                        && storedDetail.getOrderable().getTvaCode().getId() == newDetail.getOrderable().getTvaCode().getId()) {
                    found = true;
                    Debug.d(TAG, "cumul " + newDetail.getOrderable().getShortName() + " / + " + newDetail.getQuantity());
                    storedDetail.setRQuantity(storedDetail.getQuantity() + newDetail.getQuantity());
                    break;
                }
            }

            if (!found) {
                Debug.d(TAG, "add "+newDetail.getOrderable().getShortName());
                noteDetails.add(newDetail); // Ajouter comme un nouvel OrderDetail
            }
        }

        // The ticket's detail list is replaced, and each merged stored line is the original
        // OrderDetail object with its quantity changed.
        ticket.setDetails(noteDetails);
    }

    /**
     * Saves the note together with its order lines.
     */
    public long insert(Context context, NoteTicket note){
        return insert(context, note, true);
    }

    /**
     * Saves a note in one transaction. An id of 0 or less means a new note, which is numbered,
     * taxed, signed and inserted together with its taxes, attributes, details and grand total; a
     * positive id updates the existing row. Payments are written in both cases. If any step
     * throws, endTransaction rolls back every database write of the block and the exception
     * propagates.
     */
    public long insert(Context context, NoteTicket note, boolean insertDetails) {
        Debug.d(TAG, "insert() is called");
        Debug.d(TAG, "getTicketNumber = "+note.getTicketNumber());
        Debug.d(TAG, "getIdTicket = "+note.getIdTicket());
        long id;
        myDataBase.beginTransaction();
        try{
            // The document type is recomputed from the country rules on every call, for updates as
            // well.
            note.setTypeDocument(CountrySpecification.getFiscalTicketTerm(context));

            if(note.getIdTicket() <= 0){ //means : if not update
                note.setDate(Tools.now());
                // The ticket number comes from a counter in local preferences that is incremented
                // and saved before the row is written; e.g. a stored 41 gives ticket 42, and the
                // ticket reference is generated from 42.
                int nTicket = LocalPreferenceManager.getInstance(activity.myContext).getInteger(LocalPreferenceConstant.nTicket, 0);
                nTicket++;
                LocalPreferenceManager.getInstance(activity.myContext).putInt(LocalPreferenceConstant.nTicket, nTicket);
                note.setTicketNumber(nTicket);
                note.setTicketReference(NoteTicket.generateRTicket(context, nTicket));
                note.setTaxes(NoteTaxe.process(context, note));

                // The previous signature is read before the new row exists, so it is that of the
                // latest earlier note above PAYABLE. "N" marks a note with no predecessor and "O"
                // any other, and the new signature is computed from this note and that previous
                // value.
                String previousSignature =  getLastSignature();
                note.setHasPreviousSignature(previousSignature.isEmpty() ? "N":"O");
                note.setSignature(RSASignatureGenerator.ticket(context, note, previousSignature));
            }

            if(note.getIdTicket() > 0){
                id = note.getIdTicket();
                myDataBase.update(TABLE, getContentValues(note, true), COLUMN_ID + " = ? ", new String[]{String.valueOf(id)});
            } else {
                id = myDataBase.insert(TABLE, null, getContentValues(note, false));
                // Clears payment rows already keyed to the new id, so that the
                // paymentHelper.insert below is the only source of this note's payments.
                myDataBase.delete("nf_payments", "ID_NOTE = ?", new String[]{String.valueOf(id)});
            }

            if(note.getIdTicket() <= 0){ //means : if not update
                activity.noteTvaHelper.insertAll(id, note.getTaxes());
                // The grand total grows by the note's TTC only for new notes, so an update never
                // adds it a second time.
                activity.totalPeriodHelper.updateGrandTotal(note.getDynamicTotalTTC());
                activity.ticketAttributeHelper.insert(id, note.getInfoNotes());
                activity.noteDetailHelper.insert(id, note, insertDetails);
                // With the Geho option, a sync entry carrying this note's id and date is queued.
                if (MerchantAccount.Companion.getInstance().hasGehoOption()) {
                    activity.gehoInvoicesSyncHelper.insert(new GehoSync(-99L, "", "", 0, "SendInvoicesList", note.getDate(), id));
                }
            }
            // Payments are written for both new and updated notes, inside the same transaction.
            activity.paymentHelper.insert(context, id, note);
            myDataBase.setTransactionSuccessful();
        } finally{
            myDataBase.endTransaction();
        }
        Debug.d(TAG, "id = "+id);
        return id;
    }

    /**
     * Returns the SIGNATURE of the note with the highest _id whose LEVEL is above PAYABLE, or ""
     * when there is none or its signature is NULL; insert() relies on "" meaning no predecessor.
     */
    private String getLastSignature(){
        String requestLastSignature = " SELECT "+COLUMN_SIGNATURE+" FROM "+TABLE+" WHERE "+COLUMN_LEVEL+" > "+NoteTicket.PAYABLE+" ORDER BY "+COLUMN_ID+" DESC LIMIT 1 ";
        Cursor cursor = myDataBase.rawQuery(requestLastSignature, null);

        String signature = "";
        if(cursor.moveToFirst() && cursor.getString(0) != null)
            signature = cursor.getString(0);

        cursor.close();
        return signature;
    }

    /**
     * Sums AMOUNT per sale method for one service date, then runs a second query per result to
     * attach its VAT totals, matching the sale method by its N_SALE_METHOD name. Notes whose
     * ID_SALE_METHOD has no sale_methods row are left out by the join.
     */
    public List<TotalPointOfSale> getTotalSaleMethod(String serviceDate){
        List<TotalPointOfSale> totalPointOfSaleList = new ArrayList<>();
        Cursor cursor = myDataBase.rawQuery("select sale_methods.N_SALE_METHOD as method, round(sum(notes.AMOUNT),2) as total from notes, sale_methods where notes.SERVICE_DATE = ? and notes.ID_SALE_METHOD = sale_methods.ID group by sale_methods.ID",
                new String[]{serviceDate});
        if(cursor.moveToFirst()){
            do {
                totalPointOfSaleList.add(new TotalPointOfSale(cursor.getString(0), cursor.getDouble(1)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // VAT totals of each sale method
        String[] tvaArgs = new String[]{serviceDate, ""};
        // The same argument array is reused across iterations; only the name slot changes.
        for (TotalPointOfSale pointOfSale : totalPointOfSaleList) {
            tvaArgs[1] = pointOfSale.name;
            Cursor tvaCursor = myDataBase.rawQuery("select nf_notes_tva.N_TVA , nf_notes_tva.RATE ,sum(nf_notes_tva.TOTAL_TVA)  as total_tva, sum(nf_notes_tva.TOTAL_TTC) as total_ttc, sum(nf_notes_tva.TOTAL_HT) as total_ht from nf_notes_tva, notes, sale_methods where nf_notes_tva.ID_NOTE = notes._id and notes.SERVICE_DATE = ? and notes.ID_SALE_METHOD = sale_methods.ID and sale_methods.N_SALE_METHOD = ? group by nf_notes_tva.ID_TVA ",
                    tvaArgs);
            if(tvaCursor.moveToFirst()){
                do {
                    pointOfSale.addTvaOfPointOfSale(new Tva(tvaCursor.getString(0), tvaCursor.getFloat(1), tvaCursor.getDouble(2), tvaCursor.getDouble(3), tvaCursor.getDouble(4)));
                } while (tvaCursor.moveToNext());
            }
            tvaCursor.close();
        }
        return totalPointOfSaleList;
    }

    /**
     * Returns the VAT totals of one service date over all sale methods, one entry per ID_TVA. A
     * note counts only if its sale method exists in sale_methods, since the join requires it.
     */
    public List<Tva> getListTVA(String serviceDate){
        List<Tva> tvaList = new ArrayList<>();
        Cursor cursor = myDataBase.rawQuery("select nf_notes_tva.N_TVA , nf_notes_tva.RATE ,sum(nf_notes_tva.TOTAL_TVA)  as total_tva, sum(nf_notes_tva.TOTAL_TTC) as total_ttc, sum(nf_notes_tva.TOTAL_HT) as total_ht from nf_notes_tva, notes, sale_methods where nf_notes_tva.ID_NOTE = notes._id and notes.SERVICE_DATE = ? and notes.ID_SALE_METHOD = sale_methods.ID group by nf_notes_tva.ID_TVA",
                new String[]{serviceDate});
        if(cursor.moveToFirst()){
            do {
                tvaList.add(new Tva(cursor.getString(0), cursor.getFloat(1), cursor.getDouble(2), cursor.getDouble(3), cursor.getDouble(4)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tvaList;
    }

    /**
     * Sums payment amounts (AMOUNT_EURO times QUANTITY) per operator and payment mean for one
     * service date. Payment means -10 and -46 are counted under -9, so the three share one entry.
     * Each row adds to its seller's total and to that seller's per-mean map.
     */
    public List<TotalPerSellers> getTotalPerSellers(String serviceDate){
        List<TotalPerSellers> totalPerSellersList = new ArrayList<>();
        Cursor cursor = myDataBase.rawQuery(" select logs.ID , logs.FIRSTNAME, logs.LASTNAME, round(sum(nf_payments.AMOUNT_EURO * nf_payments.QUANTITY),2) as total_notes , nf_payments.NAME,  (CASE nf_payments.ID_PAYMENT_MEAN WHEN -10 THEN -9 WHEN -46 THEN -9 ELSE nf_payments.ID_PAYMENT_MEAN END) id_pm from nf_payments, notes left join logs on logs.ID = nf_payments.ID_LOG where  nf_payments.ID_NOTE = notes._id AND notes.SERVICE_DATE = ? group by logs.ID , id_pm ",
                new String[]{serviceDate});
        if(cursor.moveToFirst()){
            TotalPerSellers seller = null;
            // currentIdSeller starts at 0, so a first row whose log id reads 0 (a NULL from the
            // left join also reads 0) opens no seller, and the null check then skips it.
            int currentIdSeller = 0;
            do {
                int idSeller = cursor.getInt(0);
                String firstname = cursor.getString(1);
                String lastname = cursor.getString(2);
                float total = cursor.getFloat(3);
                String paymentMeanName = cursor.getString(4);
                // rows are grouped by seller: start a new seller when the id changes
                if(currentIdSeller != idSeller){
                    seller = new TotalPerSellers(idSeller, firstname, lastname);
                    totalPerSellersList.add(seller);
                    currentIdSeller = idSeller;
                }
                if(seller != null)
                    seller.addPaymentMeanTotal(paymentMeanName, total);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return totalPerSellersList;
    }

    /**
     * Result for one sale method: its name and rounded total, plus the VAT entries filled by
     * getTotalSaleMethod. As an inner class with a private constructor, it is created only by this
     * helper and formats values with the helper's context.
     */
    public class TotalPointOfSale{
        private final String name;
        private final double total;
        private final List<Tva> listTvaOfPointOfSale;

        private TotalPointOfSale(String name, double total){
            this.name = name;
            this.total = total;
            this.listTvaOfPointOfSale = new ArrayList<>();
        }

        private void addTvaOfPointOfSale(Tva tva){
            this.listTvaOfPointOfSale.add(tva);
        }

        public List<Tva> getListTvaOfPointOfSale(){
            return listTvaOfPointOfSale;
        }

        public String getName() {
            return name;
        }

        /**
         * The total is kept as a double but narrowed to float before formatting.
         */
        public String getTotal() {
            return Tools.roundDecimals(activity.myContext, (float) total);
        }
    }

    /**
     * Result for one operator: name parts, the running total of all added payment totals, and one
     * total per payment name.
     */
    public class TotalPerSellers {
        private final int ID;
        private float totalSells;
        private final String firstnameSellers;
        private final String lastnameSellers;
        private final Map<String, Float> listTotalPerPaymentMean;

        private TotalPerSellers(int idSellers, String firstnameSellers, String lastnameSellers){
            this.ID = idSellers;
            this.firstnameSellers = firstnameSellers;
            this.lastnameSellers = lastnameSellers;
            this.listTotalPerPaymentMean = new HashMap<>();
        }

        public int getID() {
            return ID;
        }

        public String getLastnameSellers() {
            return lastnameSellers;
        }

        public String getFirstnameSellers() {
            return firstnameSellers;
        }

        public String getTotalSellers(){
            return Tools.roundDecimals(activity.myContext, totalSells);
        }

        public String getNameSellers() {
            return firstnameSellers+" "+lastnameSellers;
        }

        /**
         * Each value is added to the running total, while the map keeps one entry per payment
         * name. A repeated name therefore replaces the earlier map value but both values stay in
         * the total, e.g. 10 then 5 under the same name give a total of 15 and a map value of 5.
         */
        public void addPaymentMeanTotal(String name, float value) {
            this.totalSells =  totalSells + value;
            this.listTotalPerPaymentMean.put(name, value);
        }

        public Map<String, Float> getListTotalPerPaymentMean() {
            return listTotalPerPaymentMean;
        }
    }

    /**
     * VAT totals for one rate. The getters return strings formatted with the helper's context, and
     * the rate is suffixed with "%".
     */
    public class Tva {
        private final String name;
        private final float rate;
        private final double totalTVA;
        private final double totalTTC;
        private final double totalHT;

        private Tva(String name, float rate, double totalTVA, double totalTTC, double totalHT){
            this.name = name;
            this.rate = rate;
            this.totalTVA = totalTVA;
            this.totalTTC = totalTTC;
            this.totalHT = totalHT;
        }

        public String getRate() {
            return Tools.roundDecimals(activity.myContext, rate)+"%";
        }

        public String getName() {
            return name;
        }

        public String getTotalTTC() {
            return Tools.roundDecimals(activity.myContext, (float) totalTTC);
        }

        public String getTotalHT() {
            return Tools.roundDecimals(activity.myContext, (float) totalHT);
        }

        public String getTotalTVA(){
            return Tools.roundDecimals(activity.myContext, (float) totalTVA);
        }
    }

    /**
     * Result for one payment mean: its id, name, summed QUANTITY, total and CONVERSION factor. The
     * conversion reads 0 when the payment mean has no payment_means row, because the left join
     * yields NULL.
     */
    public class TotalPerPaymentMean {
        private final int idPaymentMean;
        private final String namePayementMean;
        private final float totalPaymentMean;
        private final int nbPaymentMean;
        private final float conversion;

        private TotalPerPaymentMean(int idPaymentMean, String name, float total, int nb, float conversion) {
            this.idPaymentMean = idPaymentMean;
            this.namePayementMean = name;
            this.totalPaymentMean = total;
            this.nbPaymentMean = nb;
            this.conversion = conversion;
        }

        public int getIdPaymentMean() {
            return idPaymentMean;
        }

        public float getConversion() {
            return conversion;
        }

        public String getNamePayementMean() {
            return namePayementMean;
        }

        public int getNbPaymentMean() {
            return nbPaymentMean;
        }

        public String getTotalPaymentMeanString() {
            return Tools.roundDecimals(activity.myContext, totalPaymentMean);
        }

        /**
         * Raw float total for callers that compute further, next to the formatted string getter.
         */
        public float getTotalPaymentMeanFloat() {
            return totalPaymentMean;
        }
    }

    /**
     * Returns the totals per payment mean for one service date, using AMOUNT_EURO times QUANTITY,
     * with the highest payment mean id first. The parameter is the service date itself, bound to
     * the single placeholder.
     */
    public List<TotalPerPaymentMean> getTotalsPerPaymentMean(  String selectionArgs){
        List<TotalPerPaymentMean> totalPerPaymentMeanList = new ArrayList<>();
        Cursor cursor = myDataBase.rawQuery("select nf_payments.ID_PAYMENT_MEAN,"+
                "sum(nf_payments.QUANTITY), "+
                "nf_payments.NAME , "+
                "round(sum(nf_payments.AMOUNT_EURO * nf_payments.QUANTITY),2) as total_payment_mean," +
                " payment_means.CONVERSION" +
                " from notes, nf_payments " +
                " left join payment_means on payment_means.ID = nf_payments.ID_PAYMENT_MEAN" +
                "  where nf_payments.ID_NOTE = notes._id" +
                " AND notes."+TicketHelper.COLUMN_SERVICE_DATE+" = ?" +
                " group by nf_payments.ID_PAYMENT_MEAN" +
                " order by nf_payments.ID_PAYMENT_MEAN desc", new String[]{selectionArgs});
        if(cursor.moveToFirst()){
            do {
                String namePayement = cursor.getString(2);
                totalPerPaymentMeanList.add(new TotalPerPaymentMean(cursor.getInt(0),namePayement ,  cursor.getFloat(3), cursor.getInt(1), cursor  .getFloat(4)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return totalPerPaymentMeanList;
    }

    /**
     * Returns the same totals for one service identified by its number and date. It sums AMOUNT
     * instead of AMOUNT_EURO and selects notes through their SERVICE link rather than by
     * SERVICE_DATE.
     */
    public List<TotalPerPaymentMean> getTotalPerPaymentMeanPerService(int number,   String date){
        List<TotalPerPaymentMean> totalPerPaymentMeanList = new ArrayList<>();
        Cursor cursor = myDataBase.rawQuery("select nf_payments.ID_PAYMENT_MEAN, "+
                "sum(nf_payments.QUANTITY), "+
                "nf_payments.NAME , "+
                "round(sum(nf_payments.AMOUNT * nf_payments.QUANTITY),2) as total_payment_mean," +
                " payment_means.CONVERSION " +
                " from nf_payments, services, "
                +"notes  left join payment_means on payment_means.ID = "
                + "nf_payments.ID_PAYMENT_MEAN" +
                "     where nf_payments.ID_NOTE = notes._id" +
                "  AND  services.NUMBER = ? and "
                +"services.DATE = ?" +
                " AND notes.SERVICE = services._id" +
                "  group by nf_payments.ID_PAYMENT_MEAN" +
                " order by nf_payments.ID_PAYMENT_MEAN desc",
                new String[]{String.valueOf(number), date});
        if(cursor.moveToFirst()){
            do {
                String namePayement = cursor.getString(2);
                totalPerPaymentMeanList.add(new TotalPerPaymentMean(cursor.getInt(0),namePayement ,  cursor.getFloat(3), cursor.getInt(1), cursor  .getFloat(4)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return totalPerPaymentMeanList;
    }

    /**
     * Tells whether the device clock is not earlier than the day of the newest note (highest _id).
     * That note's DATE is parsed with DEFAULT_DATE_PATTERN in the default locale and moved to
     * 00:00 of its day, with seconds and milliseconds kept; only a current time before that
     * returns false. E.g. a last note at 18:30 on day D gives 00:00 of D: 23:00 on the previous
     * day returns false, and any time on D returns true. No notes, a NULL date or an unparsable
     * date all return true.
     */
    public boolean isAfterLastTicket(){
        Debug.d(TAG, "isAfterLastTicket() is called");
        Calendar today = Calendar.getInstance();

        SimpleDateFormat formatter = new SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault());

        String selection = " SELECT DATE FROM notes ORDER BY _id DESC LIMIT 1 ";
        Cursor cursor = myDataBase.rawQuery(selection, null);

        if(cursor.moveToFirst()){
            try {
                String ticketDate = cursor.getString(0); //date most recent note
                Debug.d(TAG, "date = "+ticketDate);
                Calendar lastTicketCalendar = Calendar.getInstance();
                lastTicketCalendar.setTime(formatter.parse(ticketDate));

                lastTicketCalendar.set(Calendar.HOUR_OF_DAY, 0);
                lastTicketCalendar.set(Calendar.MINUTE, 0);

                // The cursor is closed here because this early return skips the close at the end.
                if(today.before(lastTicketCalendar)) { //check if today date is after last ticket date
                    Debug.d(TAG, "isAfterLastTicket return false");
                    cursor.close();
                    return false; }
            } catch (ParseException parseException) {
                Debug.e(TAG, "ParseException : " + parseException.getMessage());
            } catch (NullPointerException nullPointerException){
                Debug.e(TAG, "NullPointerException : " + nullPointerException.getMessage());
            }
        }
        cursor.close();
        Debug.d(TAG, "isAfterLastTicket return true");
        return true;
    }
}
