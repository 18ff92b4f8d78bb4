/*
 * Stores and reads service sessions of the point of sale in the SQLite "services" table, using the
 * database and context of the parent helper, and creates or extends that table as soon as it is
 * built. Read methods turn each cursor row into a Service through generate, which relies on the
 * column order of COLUMNS. insert upserts a service keyed on date plus number, while the three
 * deletion counters only grow through the deletedX methods and are read back by date and number.
 * isFirstOfNewExercice and isFirstOfMonth compare a new service with the stored row of highest id,
 * which is the previous service only while the new one has not been inserted yet.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.Service;
import com.evvador.datas.country.Country;
import com.evvador.manager.ServiceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ServiceHelper {

    // Name of table
    private static final String TABLE = "services";

    // Columns of table
    private static final String COLUMN_SYNCHRONIZED = "SYNCHRONIZED";

    /**
     * Autoincremented, so the highest id is the most recently inserted row; getLastOpenedService
     * relies on this to find the latest service.
     */
    private static final String COLUMN_ID = "_id";

    /**
     * Matched by exact text equality in getForDate and the counter getters, and paired with NUMBER
     * as the duplicate key in insert.
     */
    private static final String COLUMN_DATE = "DATE";

    // A service can be more than one for the same day
    private static final String COLUMN_NUMBER = "NUMBER";

    // Begin and end date of service
    private static final String COLUMN_DATE_OPEN = "DATE_OPEN";

    /**
     * Added by ALTER TABLE, so rows stored before that column existed hold null here.
     */
    private static final String COLUMN_DATE_CLOSE = "DATE_CLOSE";

    // Is it the current service or not?
    private static final String COLUMN_OPENED = "OPENED";

    // Money at begin and end
    private static final String COLUMN_CASHFLOW_BEGIN = "CASHFLOW_BEGIN";
    private static final String COLUMN_CASHFLOW_END = "CASHFLOW_END";

    // Count of deleted lines, notes and orders
    private static final String COLUMN_N_DELETED_LINES = "N_DELETED_LINES";
    private static final String COLUMN_N_DELETED_NOTES = "N_DELETED_NOTES";
    private static final String COLUMN_N_DELETED_ORDERS = "N_DELETED_ORDERS";

    // Is it a end of day service?
    private static final String COLUMN_END_OF_DAY = "END_OF_DAY";

    // Weather of the day
    private static final String COLUMN_WEATHER = "WEATHER";

    public static final String TAG = "ServiceHelper";

    /**
     * generate reads columns by position in this order (0 id, 1 date, 2 number, 3 date open, 4
     * opened, 5 and 6 cash flows, 7 end of day, 8 to 10 deletion counters, 11 date close, 12
     * weather), so reordering or inserting entries breaks it; SYNCHRONIZED is deliberately absent
     * and only used in filters.
     */
    private static final String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_DATE,
            COLUMN_NUMBER,
            COLUMN_DATE_OPEN,
            COLUMN_OPENED,
            COLUMN_CASHFLOW_BEGIN,
            COLUMN_CASHFLOW_END,
            COLUMN_END_OF_DAY,
            COLUMN_N_DELETED_LINES,
            COLUMN_N_DELETED_NOTES,
            COLUMN_N_DELETED_ORDERS,
            COLUMN_DATE_CLOSE,
            COLUMN_WEATHER
    };

    private final SQLiteDatabase myDataBase;
    private final Context ctx;

    /**
     * Package-private, so only code in this package builds it; initialize runs on every
     * construction and must finish before any query.
     */
    ServiceHelper(_MainDatabaseHelper mainDatabaseHelper){
        this.myDataBase = mainDatabaseHelper.myDataBase;
        this.ctx = mainDatabaseHelper.myContext;

        this.initialize();
    }

    // Create table if needed
    private void initialize() {
        // CREATE TABLE has no IF NOT EXISTS, so it throws once the table exists; catching the
        // SQLException lets the ALTER statements below still run.
        try {
            String CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                    + COLUMN_OPENED + " INTEGER, "
                    + COLUMN_DATE_OPEN + " TEXT, "
                    + COLUMN_DATE + " TEXT, "
                    + COLUMN_NUMBER + " INTEGER, "
                    + COLUMN_END_OF_DAY + " INTEGER, "
                    + COLUMN_CASHFLOW_BEGIN + " REAL, "
                    + COLUMN_CASHFLOW_END + " REAL)";

            myDataBase.execSQL(CREATE_TABLE);
        } catch (SQLException ex) {
            Debug.e("_MainDatabaseHelper", "SQLException", ex);
        }

        // Add the columns missing from older tables
        // Each ALTER runs on its own, so one that fails (column already present) is logged
        // and the later columns are still added.
        _MainDatabaseHelper.execEach(myDataBase,
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_SYNCHRONIZED + " INTEGER DEFAULT 0",
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_WEATHER + " INTEGER DEFAULT 0",
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_DATE_CLOSE + " TEXT",
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_N_DELETED_LINES + " INTEGER",
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_N_DELETED_NOTES + " INTEGER",
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_N_DELETED_ORDERS + " INTEGER");
    }

    /**
     * Returns every service whose DATE equals pDate exactly, ordered by NUMBER ascending, or an
     * empty list when none match.
     */
    public ArrayList<Service> getForDate(String pDate){

        ArrayList<Service> list = new ArrayList<>();

        Cursor cursorSales = myDataBase.query(TABLE, COLUMNS, COLUMN_DATE + " = ?", new String[]{pDate}, null, null, COLUMN_NUMBER);

        // moveToFirst is false on an empty result, which skips the do-while so generate never
        // reads an empty cursor.
        if(cursorSales.moveToFirst()){
            do{
                list.add(generate(cursorSales));
            }while(cursorSales.moveToNext());
        }
        cursorSales.close();

        return list;
    }

    /**
     * Sets SYNCHRONIZED to 1 on the row with id i; an unknown id updates nothing and raises no
     * error.
     */
    public void updateSynchronized(long i) {

        Debug.d(TAG, "updateSynchronized() is called");

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_SYNCHRONIZED, 1);

        myDataBase.update(TABLE, cv, COLUMN_ID + " = ?", new String[] {String.valueOf(i)}) ;
    }

    /**
     * Selects services never marked synchronized and no longer opened, so the current open service
     * is left out. Ordering is by NUMBER only, so two dates with numbers 1 and 2 come back as 1,
     * 1, 2, 2.
     */
    public ArrayList<Service> getNotSync() {
        Debug.d(TAG, "getNotSync() is called");
        ArrayList<Service> list = new ArrayList<>();

        Cursor cursorSales = myDataBase.query(TABLE, // a. table
                COLUMNS, // b. column names
                COLUMN_SYNCHRONIZED + " = 0 AND " + COLUMN_OPENED + " = 0", // selections
                null, // selections args
                null, // group by
                null, // having
                COLUMN_NUMBER); // order by

        if(cursorSales.moveToFirst()){
            do{
                list.add(generate(cursorSales));
            }while(cursorSales.moveToNext());
        }
        cursorSales.close();
        Debug.d(TAG, "size = " + list.size());
        return list;
    }

    /**
     * Returns the service of pDate with the lowest DATE_OPEN text, or null; LIMIT 1 is appended to
     * the orderBy argument because query has no separate limit parameter here.
     */
    public Service getDateOpenedOfADay(String pDate){
        Service aSale = null;

        Cursor cursor = myDataBase.query(TABLE, COLUMNS, COLUMN_DATE + " = ?", new String[]{pDate}, null, null,
                COLUMN_DATE_OPEN + " LIMIT 1");

        if(cursor.moveToFirst()){
            aSale = generate(cursor);
        }
        cursor.close();
        return aSale;
    }

    /**
     * Always looks only at the row with the highest id. With pOnlyOpen it returns that row when it
     * is opened and null otherwise, without searching older rows: with id 5 opened and id 6
     * closed, true gives null.
     */
    public Service getLastOpenedService(boolean pOnlyOpen){
        Service service;
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, null, null, null, null, " " + COLUMN_ID + " DESC LIMIT 1");

        if(cursor.moveToFirst()){
            service = generate(cursor);
        }else
            service = null;
        cursor.close();
        if(service != null){
            if(pOnlyOpen){
                if(service.isOpened())
                    return service;
                else
                    return null;
            }else
                return service;
        }else
            return null;
    }

    /**
     * Builds the Service from positional reads matching COLUMNS; the deletion counters go through
     * setters because the constructor takes no such arguments.
     */
    private Service generate(Cursor cursorSales) {
        Service aSale = new Service(
                cursorSales.getLong(0),//pId,
                        cursorSales.getString(1),//pDate,

                        cursorSales.getInt(2),//pNumberOfTheDay,
                        cursorSales.getString(3),//pDateHourOpen,
                        cursorSales.getString(11), // pDateClose
                        cursorSales.getInt(4) == 1,//pOpened,
                        cursorSales.getFloat(5),//pCashFlowBegin,
                        cursorSales.getFloat(6),//pCashFlowEnd,
                        cursorSales.getInt(7) == 1,
                        cursorSales.getInt(12) // weather
        );
        aSale.setnDeletedLines(cursorSales.getInt(8));
        aSale.setnDeletedNotes(cursorSales.getInt(9));
        aSale.setnDeletedOrders(cursorSales.getInt(10));
        return aSale;
    }

    // Check if new service is the first of a new exercice
    public String[] isFirstOfNewExercice(Service newService){

        // Returns null without touching the database when no point-of-sale info is loaded or the
        // country check fails.
        if(MyApplication.getPointOfSaleInfos() == null)
            return null;

        if (!Country.Companion.isFranceAndDomTom())
            return null;

        // closeMonth is compared below with Calendar.MONTH plus one, so it is taken as 1 to 12.
        int closeDay = MyApplication.getPointOfSaleInfos().getCloseDay();
        int closeMonth = MyApplication.getPointOfSaleInfos().getCloseMonth();

        // Last service
        Service lastService = getLastOpenedService(false);
        // If there is at least a service
        if (lastService != null){
            // closeYear starts as the year of the new service and is lowered when that service
            // falls before the yearly close day.
            int closeYear = newService.getCalendar().get(Calendar.YEAR);
            Debug.d(TAG, "closeYear 1 " + closeYear);
            int newServiceMonth = newService.getCalendar().get(Calendar.MONTH) + 1;
            int newServiceDay = newService.getCalendar().get(Calendar.DATE);
            // if the new service is before the close day of its year,
            // the last close date is the one of the year before
            if((newServiceMonth == closeMonth && newServiceDay < closeDay) || newServiceMonth < closeMonth){
                // Example: close day 15 of month 3 and a new service on day 10 of month 3 in year
                // Y; the month matches and 10 < 15, so closeYear becomes Y-1.
                closeYear--;
                Debug.d(TAG, "closeYear 2 " + closeYear);
            }
            // Max date of close
            String closeDateTextMax = closeYear + "-" + ((closeMonth < 10)?"0"+closeMonth:closeMonth+"") +
                    "-" + ((closeDay < 10)?"0"+closeDay:closeDay+"");

            // Exactly one year before the max date, so the pair spans the exercise that has just
            // ended; both texts are zero-padded to match the parse pattern.
            String closeDateTextMin = (closeYear-1) + "-" + ((closeMonth < 10)?"0"+closeMonth:closeMonth+"") +
                    "-" + ((closeDay < 10)?"0"+closeDay:closeDay+"");

            Debug.d(TAG, "closeDateTextMax" + closeDateTextMax);
            Debug.d(TAG, "closeDateTextMin" + closeDateTextMin);
            Debug.d(TAG, "lastService" + lastService.getDate());
            Debug.d(TAG, "newService" + newService.getDate());

            // The pattern matches the padded texts built above; parsing yields midnight of that
            // day in the default time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            try {

                // A new exercise starts when the close date falls on or after the last service and
                // strictly before the new one; equals compares exact milliseconds, so a last
                // service later than midnight on the close day is only caught by after.
                Date closeDateMax = df.parse(closeDateTextMax);

                // Is the last service <= date of close < new service?
                if ((closeDateMax.equals(lastService.getCalendar().getTime())
                        || closeDateMax.after(lastService.getCalendar().getTime()))
                        && closeDateMax.before(newService.getCalendar().getTime())) {

                    Debug.d(TAG, "NEW EXERCICE");

                    // Tracing is reset only on this branch, from the last service's date, before
                    // the range is handed back to the caller.
                    MyApplication.getInstance().getDatabase().resetTracing(ctx, lastService.getDate());

                    return new String[]{closeDateTextMin, closeDateTextMax};
                } else {
                    return null;
                }
            } catch (ParseException e) {
                // A parse failure is logged and the method falls through to return null.
                Debug.e(TAG, "ParseException " + e.getMessage());
            }
        }

        return null;
    }

    /**
     * Formats both services as year-month text and returns the last service's one when they
     * differ, otherwise null, also null when no service is stored. Example: last service in month
     * 9 of year Y and new one in month 10 gives "Y-09".
     */
    public String isFirstOfMonth(Service newService){

        // Last service
        Service lastService = getLastOpenedService(false);

        // If there is at least a service
        if (lastService != null){
            int newMonth = newService.getCalendar().get(Calendar.MONTH) + 1;
            int lastMonth = lastService.getCalendar().get(Calendar.MONTH) + 1;

            String newMonthText = (newService.getCalendar().get(Calendar.YEAR)) + "-" + ((newMonth < 10)?"0"+newMonth:newMonth+"");
            String lastMonthText = (lastService.getCalendar().get(Calendar.YEAR)) + "-" + ((lastMonth < 10)?"0"+lastMonth:lastMonth+"");
            if(!newMonthText.equals(lastMonthText)) {
                return lastMonthText;
            }
        }
        return null;
    }

    /**
     * Looks up one row by primary key and returns null when no row has that id.
     */
    public Service get(long pId){

        String GET_ITEM = COLUMN_ID + " = ? ";

        String idToString = String.valueOf(pId);

        // Perform query
        Cursor cursor = myDataBase.query(TABLE, // a. table
                COLUMNS, // b. column names
                GET_ITEM, // selections
                new String[]{idToString}, // selections args
                null, // group by
                null, // having
                null); // order by

        Service aItem = null;
        if(cursor.moveToFirst()){
            aItem = generate(cursor);
        }

        cursor.close();
        return aItem;
    }

    // Insert or update a service
    // Be careful, this class doesn't manage the current service (this is the function of ServiceManager Class)
    public long insert(Service pItem){

        // Upserts by date and number: a new row is inserted with zeroed counters, while a matching
        // row is updated in place and keeps its id.
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NUMBER, pItem.getNumber());
        cv.put(COLUMN_DATE, pItem.getDate());
        cv.put(COLUMN_DATE_OPEN, pItem.getDateOpened());
        cv.put(COLUMN_DATE_CLOSE, pItem.getDateClosed());
        cv.put(COLUMN_WEATHER, pItem.getWeather());
        cv.put(COLUMN_OPENED, pItem.isOpened()?1:0);
        cv.put(COLUMN_CASHFLOW_BEGIN, pItem.getCashFlowBegin());
        cv.put(COLUMN_CASHFLOW_END, pItem.getCashFlowEnd());
        cv.put(COLUMN_END_OF_DAY, pItem.isEndOfDay()?1:0);

        // The deletion counters are set to 0 on insert; an update keeps the stored counts.
        cv.put(COLUMN_N_DELETED_LINES, 0);
        cv.put(COLUMN_N_DELETED_NOTES, 0);
        cv.put(COLUMN_N_DELETED_ORDERS, 0);

        // -1 marks "no match"; autoincrement ids start at 1, so the returnedId <= 0 test below
        // means no existing row. A failed insert also returns -1 to the caller.
        long returnedId = -1;

        // Check if it is not a duplicated entry
        Cursor cursor = myDataBase.query(TABLE, // a. table
                new String[]{COLUMN_ID}, // b. column names
                COLUMN_DATE + " = ? AND " + COLUMN_NUMBER + " = ?", // selections
                new String[]{pItem.getDate(), String.valueOf(pItem.getNumber())}, // selections args
                null, // group by
                null, // having
                null); // order by

        // If several rows share this date and number, only the first one returned is updated.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            returnedId = cursor.getLong(0);
        }
        cursor.close();

        // Not exists
        if (returnedId <= 0)
            returnedId = myDataBase.insert(TABLE, null, cv);
        // exists -> update
        else {
            cv.remove(COLUMN_N_DELETED_LINES);
            cv.remove(COLUMN_N_DELETED_NOTES);
            cv.remove(COLUMN_N_DELETED_ORDERS);
            myDataBase.update(TABLE, cv, COLUMN_ID + " = ?", new String[]{String.valueOf(returnedId)});
        }

        return returnedId;
    }

    /**
     * number is concatenated into the SQL while date is bound; returns 0 when no service matches
     * that date and number.
     */
    public int getNDeletedLinesFromServiceNumber(int number, String date) {
        int nDeletedLines = 0;

        // Create a string SQL
        String SQL = "SELECT " + COLUMN_N_DELETED_LINES + " FROM " + TABLE + "  " +
                "WHERE " +
                "" + COLUMN_DATE + " = ?" + " AND " +
                "" + COLUMN_NUMBER + " = " + number;

        Cursor cursor = myDataBase.rawQuery(SQL, new String[]{date});
        if (cursor.moveToFirst()) {
            nDeletedLines = cursor.getInt(0);
        }
        cursor.close();

        return nDeletedLines;
    }

    /**
     * Same lookup as the deleted-lines getter, reading the notes counter instead; 0 when no row
     * matches.
     */
    public int getNDeletedNotesFromServiceNumber(int number, String date) {
        int nDeletedNotes = 0;

        // Create a string SQL
        String SQL = "SELECT " + COLUMN_N_DELETED_NOTES + " FROM " + TABLE + "  " +
                "WHERE " +
                "" + COLUMN_DATE + " = ?" + " AND " +
                "" + COLUMN_NUMBER + " = " + number;

        Cursor cursor = myDataBase.rawQuery(SQL, new String[]{date});
        if (cursor.moveToFirst()) {
            nDeletedNotes = cursor.getInt(0);
        }
        cursor.close();

        return nDeletedNotes;
    }

    /**
     * Same lookup again for the orders counter; 0 when no row matches.
     */
    public int getNDeletedOrdersFromServiceNumber(int number, String date) {
        int nDeletedOrders = 0;

        // Create a string SQL
        String SQL = "SELECT " + COLUMN_N_DELETED_ORDERS + " FROM " + TABLE + "  " +
                "WHERE " +
                "" + COLUMN_DATE + " = ?" + " AND " +
                "" + COLUMN_NUMBER + " = " + number;

        Cursor cursor = myDataBase.rawQuery(SQL, new String[]{date});
        if (cursor.moveToFirst()) {
            nDeletedOrders = cursor.getInt(0);
        }
        cursor.close();

        return nDeletedOrders;
    }

    /**
     * Increments the deleted-lines counter of the row whose id is service.getId(); the UPDATE goes
     * through rawQuery, which returns a cursor.
     */
    public void deletedLines(Service service) {
        // Create a string SQL
        String SQL = " UPDATE " + TABLE + " SET " +
                COLUMN_N_DELETED_LINES + " = (" + COLUMN_N_DELETED_LINES + " + 1) " +
                "WHERE " +
                "" + COLUMN_ID + " = " + service.getId();

        Cursor cursor = myDataBase.rawQuery(SQL, null);
        // rawQuery only runs its statement when the cursor is stepped, so without this call the
        // counter would not change.
        cursor.moveToFirst();
        cursor.close();
    }

    /**
     * Same increment as deletedLines, applied to the deleted-notes counter of the given service.
     */
    public void deletedNotes(Service service) {
        // Create a string SQL
        String SQL = " UPDATE " + TABLE + " SET " +
                COLUMN_N_DELETED_NOTES + " = (" + COLUMN_N_DELETED_NOTES + " + 1) " +
                "WHERE " +
                "" + COLUMN_ID + " = " + service.getId();

        Cursor cursor = myDataBase.rawQuery(SQL, null);
        cursor.moveToFirst();
        cursor.close();
    }

    /**
     * Unlike the two methods above, takes no service and increments the counter of the current
     * service held by ServiceManager, so a current service must exist when it is called.
     */
    public void deletedOrders() {
        // Create a string SQL
        String SQL = " UPDATE " + TABLE + " SET " +
                COLUMN_N_DELETED_ORDERS + " = (" + COLUMN_N_DELETED_ORDERS + " + 1) " +
                "WHERE " +
                "" + COLUMN_ID + " = " + ServiceManager.getInstance().getCurrent().getId();

        // As above, stepping the cursor with moveToFirst is what executes the UPDATE.
        Cursor cursor = myDataBase.rawQuery(SQL, null);
        cursor.moveToFirst();
        cursor.close();
    }
}
