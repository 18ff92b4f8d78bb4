/*
 * Stores client records in the local SQLite "clients" table and converts between rows and Client
 * objects. The constructor creates the table, an index on the cloud ID and the later columns,
 * using the database handle shared by _MainDatabaseHelper. Reads go through initRequest for
 * filtered, paged lists or through getByCloudID for single clients. Writes go through
 * insert(Client), which updates the row holding the same cloud ID or adds a new one. A bulk sync
 * through insert(JSONArray) first sets ARCHIVE to 2 on every row, then writes each received client
 * inside one transaction, so rows absent from the array keep ARCHIVE 2.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evvador.datas.clients.Client;
import com.evvador.tools.SQLQuery;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientHelper {

    private static final String TAG = "ClientHelper";
    private static final String CLIENTS = "clients";
    private static final String COLUMN_CLOUD_ID = "ID";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_CIVILITY = "CIVILITY";
    private static final String COLUMN_BIRTHDAY = "BIRTHDAY";
    private static final String COLUMN_PHONE = "PHONE";
    private static final String COLUMN_MOBILE = "MOBILE";
    private static final String COLUMN_MAIL = "MAIL";
    private static final String COLUMN_LASTNAME = "LASTNAME";
    private static final String COLUMN_FIRSTNAME = "FIRSTNAME";
    private static final String COLUMN_ADDRESS = "ADDRESS";
    private static final String COLUMN_CITY = "CITY";
    private static final String COLUMN_POSTAL = "POSTAL";
    private static final String COLUMN_MAIL_2 = "MAIL_2";
    private static final String COLUMN_SOCIETY = "SOCIETY";
    private static final String COLUMN_SEND_BY = "SEND_BY"; // 1 = TRUE
    private static final String COLUMN_REFERENCE = "REFERENCE";
    private static final String COLUMN_SIRET = "SIRET";
    private static final String COLUMN_TVA = "TVA";
    private static final String COLUMN_NAF = "NAF";
    private static final String COLUMN_SUPPLIER = "SUPPLIER";
    private static final String COLUMN_POINTS_NUMBER = "POINTS_NUMBER";
    private static final String COLUMN_ID_GROUP = "ID_GROUP";
    private static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    private static final String COLUMN_CREDIT_AMOUNT = "CREDIT_AMOUNT";
    private static final String COLUMN_CATEGORY = "CATEGORY"; // 0 = COMPANY / 1 = INDIVIDUAL
    private static final String COLUMN_ID_CLIENT_ACCOUNT = "ID_CLIENT_ACCOUNT";
    private static final String COLUMN_FIDELITY_POINTS  = "FIDELITY_POINTS";
    private static final String COLUMN_ARCHIVE = "ARCHIVE";
    private static final String COLUMN_ENABLE_MARKETING = "ENABLE_MARKETING";


    /**
     * Projection used by every full-row query; generate reads values by position in this array, so
     * adding, removing or reordering an entry shifts every later index (ARCHIVE is read at 29 and
     * ENABLE_MARKETING at 30).
     */
    private static final String[] COLUMNS = {
            BaseColumns._ID,
            COLUMN_CIVILITY,
            COLUMN_FIRSTNAME,
            COLUMN_LASTNAME,
            COLUMN_SOCIETY,
            COLUMN_MAIL,
            COLUMN_MAIL_2,
            COLUMN_MOBILE,
            COLUMN_PHONE,
            COLUMN_ADDRESS,
            COLUMN_POSTAL,
            COLUMN_CITY,
            COLUMN_SEND_BY,
            COLUMN_CLOUD_ID,
            COLUMN_DATE,
            COLUMN_REFERENCE,
            COLUMN_ID_GROUP,
            COLUMN_POINTS_NUMBER,
            COLUMN_DESCRIPTION,
            COLUMN_BIRTHDAY,
            COLUMN_CATEGORY,
            COLUMN_CREDIT_AMOUNT,
            COLUMN_SIRET,
            COLUMN_TVA,
            COLUMN_NAF,
            COLUMN_SUPPLIER,
            COLUMN_ID_CLIENT_ACCOUNT,
            COLUMN_FIDELITY_POINTS,
            COLUMN_FIDELITY_POINTS,
            COLUMN_ARCHIVE,
            COLUMN_ENABLE_MARKETING
    };

    /**
     * Handle taken from _MainDatabaseHelper; every query and update in this class runs on it.
     */
    private final SQLiteDatabase myDataBase;

    ClientHelper(_MainDatabaseHelper mainDatabaseHelper) {
        this.myDataBase = mainDatabaseHelper.myDataBase;
        initialize();
    }

    /**
     * Runs on each construction, so CREATE TABLE and CREATE INDEX raise SQLException once they
     * exist; the exception is caught and logged and setup continues.
     */
    private void initialize() {

        try {

            // Only the first-schema columns; ENABLE_MARKETING, FIDELITY_POINTS, ID_CLIENT_ACCOUNT,
            // ARCHIVE and SUPPLIER are added by the ALTER TABLE statements below, so a new column
            // needs an ALTER there as well as an entry here.
            String CREATE_CLIENTS_TABLE =
                    " CREATE TABLE " + CLIENTS + " ( "
                            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + COLUMN_CLOUD_ID + " INTEGER, "
                            + COLUMN_DATE + " TEXT, "
                            + COLUMN_CIVILITY + " INTEGER, "
                            + COLUMN_BIRTHDAY + " TEXT, "
                            + COLUMN_CITY + " TEXT, "
                            + COLUMN_POSTAL + " TEXT, "
                            + COLUMN_ADDRESS + " TEXT, "
                            + COLUMN_MAIL_2 + " TEXT, "
                            + COLUMN_MAIL + " TEXT, "
                            + COLUMN_MOBILE + " TEXT, "
                            + COLUMN_PHONE + " TEXT, "
                            + COLUMN_SOCIETY + " TEXT, "
                            + COLUMN_SEND_BY + " INTEGER, "
                            + COLUMN_FIRSTNAME + " TEXT, "
                            + COLUMN_LASTNAME + " TEXT, "
                            + COLUMN_SIRET + " TEXT, "
                            + COLUMN_TVA + " TEXT, "
                            + COLUMN_NAF + " TEXT, "
                            + COLUMN_CATEGORY + " INTEGER, "
                            + COLUMN_DESCRIPTION + " TEXT, "
                            + COLUMN_CREDIT_AMOUNT + " REAL, "
                            + COLUMN_POINTS_NUMBER + " REAL, "
                            + COLUMN_ID_GROUP + " INTEGER, "
                            + COLUMN_REFERENCE + " TEXT"
                            + ")";

            myDataBase.execSQL(CREATE_CLIENTS_TABLE);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        // Index on the cloud ID, which the update, lookup and delete methods all use as their key.
        try{
            myDataBase.execSQL(" CREATE INDEX index_by_cloud_id ON clients(" + COLUMN_CLOUD_ID +")");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }

        // Columns added after the initial schema

        _MainDatabaseHelper.execEach(myDataBase,
                "ALTER TABLE clients ADD COLUMN ENABLE_MARKETING INTEGER DEFAULT 0 ",
                "ALTER TABLE clients ADD COLUMN FIDELITY_POINTS REAL",
                "ALTER TABLE clients ADD COLUMN ID_CLIENT_ACCOUNT INTEGER",
                "ALTER TABLE clients ADD COLUMN ARCHIVE INTEGER",
                "ALTER TABLE clients ADD COLUMN SUPPLIER INTEGER");

    }
    /**
     * Builds one WHERE clause by joining the collected conditions with AND. Category 3 selects
     * suppliers, any other positive value matches CATEGORY directly, and 0 or below adds no
     * category condition. Only rows with ARCHIVE = 0 are returned.
     */
    private Cursor initRequest(String filter, int type, long idGroup, int start, int perRequest) {
        Debug.d(TAG, "initRequest() is called");
        Debug.d(TAG, "filter = " + filter);
        Debug.d(TAG, "category " + type);
        Debug.d(TAG, "start " + start);
        Debug.d(TAG, "count " + perRequest);

        ArrayList<String> request = new ArrayList<>();
        String[] selectionArgs = null;

        // Type 3 is tested before the general positive case, so it never becomes CATEGORY = 3.
        if(type == 3) { // if 3 then providers
            request.add(" " + COLUMN_SUPPLIER + " = 1 ");
        } else if(type > 0){
            request.add(" " + COLUMN_CATEGORY + " = " + type);
        }
        // A client saved without a group is stored with ID_GROUP -99 by getContentValues, so it
        // never matches this positive group filter.
        if(idGroup > 0) {
            request.add(" " + COLUMN_ID_GROUP + " = " + idGroup);
        }

        request.add(" " + COLUMN_ARCHIVE + " = 0 ");

        String limit = "";

        // A null or blank filter adds no text condition and leaves selectionArgs null.
        if(filter !=  null && !filter.trim().isEmpty()) {
            filter = filter.trim().toLowerCase(Locale.getDefault());
            // Seven copies, one for each ? in the clause below and in the same order; adding or
            // removing a searched column means changing both.
            selectionArgs = new String[]{
                    "%" +filter+ "%",
                    "%" +filter+ "%",
                    "%" +filter+ "%",
                    "%" +filter+ "%",
                    "%" +filter+ "%",
                    "%" +filter+ "%",
                    "%" +filter+ "%"};

            // The first name, last name and company are compared with the accent replacement
            // applied to both column and argument. The reference, mail, mobile and phone are only
            // lowercased. COALESCE turns NULL columns into '' so they can still take part in the
            // OR.
            request.add(
                    " ( "
                            + "COALESCE(" + new SQLQuery().getReplaceAccentString("LOWER(" + COLUMN_FIRSTNAME + ")") + ", '') LIKE " + new SQLQuery().getReplaceAccentString("?") + ""

                            + "OR "
                            + "COALESCE(" + new SQLQuery().getReplaceAccentString("LOWER(" + COLUMN_LASTNAME + ")") + ", '') LIKE " + new SQLQuery().getReplaceAccentString("?") +""

                            + "OR "
                            + "COALESCE(" + new SQLQuery().getReplaceAccentString("LOWER(" + COLUMN_SOCIETY + ")") + ", '') LIKE " + new SQLQuery().getReplaceAccentString("?") +""

                            + "OR "
                            + "LOWER(COALESCE(" + COLUMN_REFERENCE + ", '')) LIKE ? "

                            + "OR "
                            + "LOWER(COALESCE(" + COLUMN_MAIL + ", '')) LIKE ? "

                            + "OR "
                            + "LOWER(COALESCE(" + COLUMN_MOBILE + ", '')) LIKE ? "

                            + "OR "
                            + "LOWER(COALESCE(" + COLUMN_PHONE + ", '')) LIKE ? "
                            + ") ");
        }
        // SQLite's "offset, count" form, e.g. start 40 and perRequest 20 give "40, 20": skip 40
        // rows and return up to 20. With perRequest 0 or below, no limit is applied.
        if(perRequest > 0)
            limit = start + ", " + perRequest;
        // Individuals (CATEGORY 1) sort by uppercased last name and every other category by
        // uppercased company, so both kinds mix in one alphabetical list.
        return myDataBase.query(CLIENTS, COLUMNS,
                Tools.implode(" AND ", request),
                selectionArgs,
                null,
                null,
                " CASE " + COLUMN_CATEGORY + " WHEN 1 THEN UPPER(" + COLUMN_LASTNAME +") ELSE UPPER(" + COLUMN_SOCIETY + ") END ",
                limit);
    }

    /**
     * Maps each row of the filtered page to a Client without full group loading; an empty result
     * gives an empty list.
     */
    public List<Client> get(String filter, int categoryFilter, long idGroup, int start, int perRequest) {

        List<Client> list = new ArrayList<>();

        Cursor c = this.initRequest(filter, categoryFilter, idGroup, start, perRequest);

        if (c.moveToFirst()) {
            do {

                list.add(generate(c, false));
            } while (c.moveToNext());
        }

        c.close();

        return list;

    }

    /**
     * Returns all clients flagged as suppliers, sorted by company; unlike initRequest, archived
     * rows are included.
     */
    public List<Client> getProviders() {

        List<Client> list = new ArrayList<>();

        Cursor c = myDataBase.query(CLIENTS, COLUMNS,
                COLUMN_SUPPLIER + " = 1 ",
                null,
                null,
                null,
                COLUMN_SOCIETY);

        if (c.moveToFirst()) {
            do {
                Client client = this.generate(c, false);
                list.add(client);
            }
            while (c.moveToNext());
        }

        c.close();

        return list;

    }

    /**
     * Matches month and day only, so every birth year counts. strftime returns NULL for BIRTHDAY
     * values SQLite cannot read as a date, and such rows never match. Archived rows are included.
     */
    public ArrayList<Client> getBirthdays(Calendar selectedDay) {

        ArrayList<Client> list = new ArrayList<>();

        // Calendar.MONTH counts from 0, hence the +1. For 5 March, MONTH is 2, and the clause
        // compares against '03' and '05'.
        int month = selectedDay.get(Calendar.MONTH) + 1;
        int day = selectedDay.get(Calendar.DAY_OF_MONTH);

        // No wildcard appears in the patterns, so LIKE acts as an exact two-digit comparison.
        String selection =
                " strftime('%m', " + COLUMN_BIRTHDAY + ") " + " LIKE " + "'" + ((month < 10) ? "0" : "") + month + "'" +
                        " AND strftime('%d', " + COLUMN_BIRTHDAY + ") " + " LIKE " + "'" + (day < 10 ? "0" + day : day + "") + "'";

        Cursor c = myDataBase.query(CLIENTS, COLUMNS,
                selection,
                null,
                null,
                null,
                null);

        if (c.moveToFirst()) {
            do {
                list.add(generate(c, false));
            } while (c.moveToNext());
        }

        c.close();

        return list;

    }

    /**
     * Adds amount (negative to debit) to the stored credit and writes the total back through
     * setCreditCloud. Returns false when no row has this cloud ID.
     */
    public boolean updateCredit(long idCloud, float amount) {

        Cursor c = myDataBase.query(CLIENTS,
                new String[]{COLUMN_CREDIT_AMOUNT},
                COLUMN_CLOUD_ID + " = ?",
                new String[]{String.valueOf(idCloud)},
                null,
                null,
                null);

        boolean validate = false;

        if(c.moveToFirst()){

            float oldAmount = c.getFloat(0);
            // Rounded to two decimals, e.g. a stored 10.25 plus -3.1 is written as 7.15.
            validate = this.setCreditCloud(idCloud, Tools.round(oldAmount + amount, 2));

        }
        c.close();

        return validate;
    }

    /**
     * The addition happens inside the UPDATE, so no prior read is needed, and every row with this
     * cloud ID changes. The result is not rounded.
     */
    public void updateFidelityPoints(long idCloud, float pointsToAdd) {

        String command =
                " UPDATE " + CLIENTS +
                        " SET " + COLUMN_FIDELITY_POINTS + " = ( " + COLUMN_FIDELITY_POINTS + " + " + pointsToAdd + " ) " +
                        " WHERE " + COLUMN_CLOUD_ID + " = " + idCloud;

        myDataBase.execSQL(command);

    }

    /**
     * The name is bound as a parameter; only the numeric ID is concatenated into the statement.
     */
    public void updateFirstname(long idCloud, String firstname) {

        String command =
                " UPDATE " + CLIENTS +
                        " SET " + COLUMN_FIRSTNAME + " = ?" +
                        " WHERE " + COLUMN_CLOUD_ID + " = " + idCloud;

        myDataBase.execSQL(command, new Object[]{firstname});

    }

    public void updateLastname(long idCloud, String lastname) {

        String command =
                " UPDATE " + CLIENTS +
                        " SET " + COLUMN_LASTNAME + " = ?" +
                        " WHERE " + COLUMN_CLOUD_ID + " = " + idCloud;

        myDataBase.execSQL(command, new Object[]{lastname});

    }

    /**
     * Overwrites rather than adds; true when at least one row changed.
     */
    public boolean setCreditCloud(long idCloud, float amount) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_CREDIT_AMOUNT, amount);

        return myDataBase.update(CLIENTS, contentValues, COLUMN_CLOUD_ID + " = ?", new String[]{String.valueOf(idCloud)}) > 0;
    }

    /**
     * CLOUD_ID takes client.getId(), while the local _ID is left for SQLite to assign.
     */
    private ContentValues getContentValues(Client client) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_CLOUD_ID, client.getId());
        contentValues.put(COLUMN_CIVILITY, client.getCivility());
        contentValues.put(COLUMN_FIRSTNAME, client.getFirstName());
        contentValues.put(COLUMN_LASTNAME, client.getLastName());
        contentValues.put(COLUMN_SOCIETY, client.getSociety());
        contentValues.put(COLUMN_MAIL, client.getMail());
        contentValues.put(COLUMN_MAIL_2, client.getSecondaryMail());
        contentValues.put(COLUMN_MOBILE, client.getMobile());
        contentValues.put(COLUMN_PHONE, client.getPhone());
        contentValues.put(COLUMN_ADDRESS, client.getAddress());
        contentValues.put(COLUMN_POSTAL, client.getPostalCode());
        contentValues.put(COLUMN_CITY, client.getCity());
        contentValues.put(COLUMN_DESCRIPTION, client.getDescription());

        contentValues.put(COLUMN_BIRTHDAY, client.getBirthDate());
        contentValues.put(COLUMN_CATEGORY, client.getCategory());
        // Booleans are stored as 1 or 0, which is how generate and the query filters read them
        // back.
        contentValues.put(COLUMN_SEND_BY, (client.getSendBy() ? 1 : 0));

        contentValues.put(COLUMN_REFERENCE, client.getReference());

        contentValues.put(COLUMN_SIRET, client.getSiret());
        contentValues.put(COLUMN_TVA, client.getTva());
        contentValues.put(COLUMN_NAF, client.getNaf());
        contentValues.put(COLUMN_SUPPLIER, client.getIsSupplier() ? 1 : 0);

        // -99 marks "no group" and stays out of the positive ID_GROUP filter in initRequest.
        contentValues.put(COLUMN_ID_GROUP, (client.getGroup() != null ? client.getGroup().getId() : -99L));

        contentValues.put(COLUMN_CREDIT_AMOUNT, client.getCreditAmount());
        // DATE is reset to the current time on every insert or update, not only when the row is
        // created.
        contentValues.put(COLUMN_DATE, Tools.now());
        contentValues.put(COLUMN_ID_CLIENT_ACCOUNT, client.getIdClientAccount());
        contentValues.put(COLUMN_FIDELITY_POINTS, client.getFidelityPoints());

        // Archive

        contentValues.put(COLUMN_ARCHIVE, client.getArchive());
        contentValues.put(COLUMN_ENABLE_MARKETING, client.getEnableMarketing() ? 1 : 0);

        return contentValues;

    }

    /**
     * Any exception, including JSON parse errors, is swallowed; since setTransactionSuccessful is
     * then skipped, endTransaction rolls back the whole batch, including the archive-all step, and
     * the caller gets no signal.
     */
    public void insert(JSONArray jsonArray)  {

        myDataBase.beginTransaction();

        try {
            Debug.d(TAG, "insert() is called / jsonArray = " + jsonArray.length());
            insertDB(jsonArray);
            // Reached only when every client in the array was written.
            myDataBase.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            myDataBase.endTransaction();
        }

        Debug.d(TAG, "insert() is finished");

    }

    /**
     * remove() first sets ARCHIVE = 2 on every row. Each received client is then written with its
     * own archive value, so a client missing from the array keeps 2 and drops out of the ARCHIVE =
     * 0 queries. The order matters: archiving after the loop would hide the freshly written rows
     * too.
     */
    private void insertDB(JSONArray jsonArray) throws JSONException {

        // Set Archive All Clients
        remove();

        JSONObject jsonObject;
        String json;
        Client client;

        for (int i = 0; i < jsonArray.length(); i++) {

            // Each element is turned back into text and parsed again, so the Client constructor
            // always gets a separate JSONObject.
            json = jsonArray.get(i).toString();
            jsonObject = new JSONObject(json);

            client = new Client(jsonObject);

            this.insert(client);
        }

    }

    /**
     * Upsert keyed on the cloud ID. A client with ID 0 or below is always inserted as a new row.
     * Always returns true, even when the database call writes nothing.
     */
    public boolean insert(Client client) {

        ContentValues contentValues = this.getContentValues(client);

        // When several rows share this cloud ID, only the first found is updated, by its local
        // _ID.
        if (client.getId() > 0) {

            Cursor cursor = myDataBase.query(CLIENTS,
                    new String[]{BaseColumns._ID, COLUMN_CLOUD_ID},
                    COLUMN_CLOUD_ID + " = ?",
                    new String[]{String.valueOf(client.getId())},
                    null,
                    null,
                    null);

            long id = -1;
            boolean moveToFirst = cursor.moveToFirst();
            if (moveToFirst)
                id = cursor.getLong(0);
            cursor.close();

            if(moveToFirst) {
                myDataBase.update(CLIENTS,
                        contentValues,
                        BaseColumns._ID + " = ?",
                        new String[]{String.valueOf(id)});
                return true;
            }
        }

        // Reached for new cloud IDs and for clients without a positive ID.
        myDataBase.insert(CLIENTS, null, contentValues);
        return true;

    }

    /**
     * Finds the first active client whose reference starts with the given text and returns it
     * fully loaded by getByCloudID. A blank reference returns null.
     */
    public Client getReference(String reference) {

        if (reference.trim().isEmpty()) return null;


        // The trailing % makes this a prefix match; any % or _ the user typed also acts as a
        // wildcard.
        String[] selectionArgs = new String[]{"" + reference + "%"};

        String[] returnColumns = new String[]{COLUMN_CLOUD_ID};

        String whereClause = " ( REFERENCE LIKE ? ";

        try {
            // A numeric reference is also matched without leading zeros, e.g. "00123" parses to
            // 123 and adds REFERENCE LIKE '123%'. Non-numeric text only logs the exception and
            // keeps the single condition.
            int referenceInt = Integer.valueOf(reference);
            whereClause += " OR REFERENCE LIKE '" + referenceInt + "%'";
        } catch (NumberFormatException e) {
            Debug.e(TAG, "NumberFormatException", e);
        }

        whereClause += " ) ";

        whereClause +=  " AND ARCHIVE = 0 ";

        Cursor c = myDataBase.query(CLIENTS,
                returnColumns,
                whereClause,
                selectionArgs,
                null,
                null,
                null);

        Client client = null;

        if (c.moveToFirst()) {
            // Only the cloud ID is read here; the full row and its group are loaded by
            // getByCloudID.
            client = getByCloudID(c.getLong(0));
        }

        c.close();

        return client;
    }

    /**
     * IDs of 0 or below return null without querying.
     */
    public Client getByCloudID(long idCloudClient) {

        if(idCloudClient <= 0) return null;

        // Ordering by ARCHIVE puts the lowest archive value first, so an active row (0) is chosen
        // over an archived one (2) with the same cloud ID.
        Cursor cursor = myDataBase.query(CLIENTS, COLUMNS,
                COLUMN_CLOUD_ID + " = ?",
                new String[]{String.valueOf(idCloudClient)},
                null,
                null,
                COLUMN_ARCHIVE);

        Client client = null;

        if(cursor.moveToFirst())
            client = generate(cursor, true);

        cursor.close();

        return client;

    }

    /**
     * Builds a Client from a row fetched with COLUMNS, using fixed positions matching that array.
     * loadFull is passed on to clientGroupHelper.get when loading the group. _ID, DATE and
     * POINTS_NUMBER are fetched but not read.
     */
    private Client generate(Cursor c, boolean loadFull) {
        Client client = new Client(
                c.getLong(13),
                c.getInt(1),
                c.getInt(20),
                c.getInt(25) == 1,
                c.getString(2), // COLUMN_FIRSTNAME
                c.getString(3), // COLUMN_LASTNAME
                c.getString(4), // COLUMN_SOCIETY
                c.getString(5), // COLUMN_MAIL
                c.getString(6), // COLUMN_MAIL_2
                c.getString(7), // COLUMN_MOBILE
                c.getString(8), // COLUMN_PHONE
                c.getString(9), // COLUMN_ADDRESS
                c.getString(10), // COLUMN_POSTAL
                c.getString(11), // COLUMN_CITY
                c.getString(15), // COLUMN_REFERENCE
                MyApplication.getInstance().getDatabase().clientGroupHelper.get(c.getLong(16), loadFull),
                c.getString(18), // COLUMN_DESCRIPTION
                c.getString(22), // COLUMN_SIRET
                c.getString(23), // COLUMN_TVA
                c.getString(24), // COLUMN_NAF
                c.getString(19) // COLUMN_BIRTHDAY
        );

        client.setCreditAmount(c.getFloat(21));//COLUMN_CREDIT_AMOUNT
        client.setSendBy(c.getInt(12) == 1);


        client.setIdClientAccount(c.getLong(26));

        // The country of each number is set only when the text parses. With a null default region,
        // libphonenumber accepts only numbers written in international form with a leading +;
        // anything else throws and the country stays unset.
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        try {
            PhoneNumber phoneNumber = phoneUtil.parse(client.getMobile(), null);
            client.setPhoneCountry(phoneUtil.getRegionCodeForNumber(phoneNumber));
        } catch (NumberParseException ignored) {
        }

        try {
            PhoneNumber phoneNumber = phoneUtil.parse(client.getPhone(), null);
            client.setPhone2Country(phoneUtil.getRegionCodeForNumber(phoneNumber));
        } catch (NumberParseException ignored) {
        }

        // Android cursors read a NULL numeric column as 0, so rows written before FIDELITY_POINTS
        // or ENABLE_MARKETING existed come back as 0 points and marketing off.
        client.setFidelityPoints(c.getFloat(27));
        client.setArchive(c.getInt(29));
        client.setEnableMarketing(c.getInt(30) == 1);

        return client;
    }

    /**
     * Deletes the row outright, unlike remove() which only archives; true when at least one row
     * was deleted.
     */
    public boolean remove(long idCloudClient) {

        return myDataBase.delete(CLIENTS, COLUMN_CLOUD_ID + " = " + idCloudClient, null) > 0;

    }

    /**
     * True when any row in the notes table refers to this client's cloud ID.
     */
    public boolean isUsed(long idCloud) {

        boolean validate = false;
        Cursor cursor = myDataBase.query("notes", new String[]{BaseColumns._ID}, " ID_CLOUD_CLIENT = ? ",
                new String[]{String.valueOf(idCloud)},
                null, null, null);

        if (cursor.getCount() > 0) validate = true;

        cursor.close();

        return validate;

    }

    /**
     * Sets ARCHIVE = 2 on every row with no condition; insertDB relies on this before re-writing
     * the synced clients.
     */
    public void remove() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_ARCHIVE, 2);
        myDataBase.update(CLIENTS, contentValues, null, null);
    }

    /**
     * Returns 0 both when no row has this cloud ID and when the stored value is NULL.
     */
    public float getFidelityPoints(long idClientCloud) {
        Cursor c = myDataBase.query(CLIENTS,
                new String[]{COLUMN_FIDELITY_POINTS},
                COLUMN_CLOUD_ID + " = ? ",
                new String[]{String.valueOf(idClientCloud)},
                null,
                null,
                null
        );

        float points = 0;

        if (c.moveToFirst()) {
            points = c.getFloat(0);
        }
        c.close();

        return points;
    }
}
