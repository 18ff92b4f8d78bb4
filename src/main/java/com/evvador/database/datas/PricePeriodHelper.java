/*
 * Stores price periods in price_periods and their weekly time slots in price_periods_timetable,
 * linked through ID_PRICE_PERIOD. A sync clears both tables and re-inserts each period together
 * with its slots. getActualPeriods selects the periods with a slot covering the current weekday
 * and time, but only when the licence allows price period management, and it always includes an ID
 * 0 entry. getPeriods and get(id) return periods without loading any slots.
 */
package com.evvador.database.datas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database.RequestManager;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.PricePeriod;
import com.evvador.datas.PricePeriodTimetable;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PricePeriodHelper {
    public static String TAG = "PricePeriodHelper";
    private _MainDatabaseHelper activity;
    public static String COLUMN_ID = "ID";
    private static final String PRICE_PERIODS = "price_periods";
    public static String COLUMN_NAME = "NAME";
    private static String COLUMN_TIMETABLE_ID_PRICE_PERIOD = "ID_PRICE_PERIOD";
    /**
     * Holds 0–6, Sunday first, matching the day computed in getActualPeriods.
     */
    private static String COLUMN_TIMETABLE_DAY = "DAY";
    /**
     * Begin and end hours are TEXT and are compared as strings against the formatted current hour.
     */
    private static String COLUMN_TIMETABLE_HOUR_BEGIN = "HOUR_BEGIN";
    private static String COLUMN_TIMETABLE_HOUR_END = "HOUR_END";
    private static final String PRICE_PERIODS_TIMETABLES = "price_periods_timetable";
    private SQLiteDatabase myDataBase;
    private static String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_NAME};

    public PricePeriodHelper(_MainDatabaseHelper activity){
        this.myDataBase = activity.myDataBase;
        this.activity=activity;
        initialize();
    }
    /**
     * Each CREATE has its own try, so an existing first table does not keep the second from being
     * created.
     */
    private void initialize() {
        try {
            String requete = "CREATE TABLE "+PRICE_PERIODS+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "+COLUMN_ID+" INTEGER, "+COLUMN_NAME+" TEXT)";
            this.myDataBase.execSQL(requete);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            String requete = "CREATE TABLE "+PRICE_PERIODS_TIMETABLES+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "+COLUMN_TIMETABLE_ID_PRICE_PERIOD+" INTEGER, "+COLUMN_TIMETABLE_DAY+" INTEGER, "+COLUMN_TIMETABLE_HOUR_BEGIN+" TEXT, "+COLUMN_TIMETABLE_HOUR_END+" TEXT)";
            this.myDataBase.execSQL(requete);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * Clears both tables together so no slot outlives its period.
     */
    public void remove() {
        this.myDataBase.delete(PRICE_PERIODS, null, null);
        this.myDataBase.delete(PRICE_PERIODS_TIMETABLES, null, null);
    }

    /**
     * Full replacement: both tables are emptied before the periods are inserted one by one.
     */
    public void insert(JSONArray pricePeriods) throws JSONException {
        this.remove();

        for(int i=0;i<pricePeriods.length();i++){
            JSONObject pricePeriod = new JSONObject(pricePeriods.get(i).toString());
            insert(new PricePeriod(pricePeriod));
        }
    }

    /**
     * Lists every period by name with a null timetable list, unlike get(id), which gives an empty
     * list.
     */
    public ArrayList<PricePeriod> getPeriods() {
        ArrayList<PricePeriod> pricePeriods = new ArrayList<>();

        RequestManager request = new RequestManager("SELECT");
        request.addColumn("pp."+COLUMN_ID);
        request.addColumn("pp."+COLUMN_NAME);
        request.addTable(PRICE_PERIODS+" pp");
        request.setOrderby(" pp."+COLUMN_NAME+" ");

        Cursor c = myDataBase.rawQuery(request.buildQuery(), null);

        if(c.moveToFirst()){
            do{
                pricePeriods.add(new PricePeriod(c.getLong(0), c.getString(1), null));
            }while(c.moveToNext());
        }

        Debug.d(TAG,"pricePeriods = "+pricePeriods.size());

        c.close();

        return pricePeriods;
    }

    /**
     * The list starts with an ID 0 entry, and each match is inserted at index 0, so that entry
     * ends up last and the matches appear in reverse cursor order. Example: cursor rows A then B
     * give [B, A, 0]. Without the licence feature, only the ID 0 entry is returned.
     */
    public ArrayList<PricePeriod> getActualPeriods() {
        ArrayList<PricePeriod> pricePeriods = new ArrayList<>();

        pricePeriods.add(new PricePeriod(0L, "", null));

        if(LicenceManager.hasPricePeriodMangement(activity.myContext)) {
            Calendar calendar = Calendar.getInstance();

            // Calendar numbers the days 1 to 7 starting on Sunday, so subtracting 1 gives the 0–6
            // range stored in DAY.
            int DAY_OF_WEEK = calendar.get(Calendar.DAY_OF_WEEK) - 1; // 0 = dimanche, 1 =lundi, 2 = mardi etc...
            Date now = calendar.getTime();
            String HOUR_PATTERN = Tools.secondsToString(now.getTime(), Tools.HOUR_PATTERN);

            Debug.d(TAG, "DAY_OF_WEEK  / " + DAY_OF_WEEK);
            Debug.d(TAG, "HOUR_PATTERN  / " + HOUR_PATTERN);

            RequestManager request = new RequestManager("SELECT");
            request.addColumn("pp." + COLUMN_ID);
            request.addColumn("pp." + COLUMN_NAME);
            request.addTable(PRICE_PERIODS + " pp");
            // BETWEEN is inclusive at both ends and compares text, so stored hours must use the
            // same pattern as the formatted hour; a slot whose begin sorts after its end never
            // matches.
            request.addWhere(" pp." + COLUMN_ID + " IN(SELECT " + COLUMN_TIMETABLE_ID_PRICE_PERIOD + " FROM " + PRICE_PERIODS_TIMETABLES + " WHERE " + COLUMN_TIMETABLE_DAY + " = " + DAY_OF_WEEK + " AND "
                    + "'" + HOUR_PATTERN + "'" + " BETWEEN " + COLUMN_TIMETABLE_HOUR_BEGIN + " AND " + COLUMN_TIMETABLE_HOUR_END
                    + ") ");


            Cursor c = myDataBase.rawQuery(request.buildQuery(), null);

            if (c.moveToFirst()) {
                do {
                    pricePeriods.add(0, new PricePeriod(c.getLong(0), c.getString(1), null));
                } while (c.moveToNext());
            }

            Debug.d(TAG, "pricePeriods = " + pricePeriods.size());

            c.close();
        }

        return pricePeriods;
    }

    /**
     * Returns null when no period has this ID; the timetable list is empty, not loaded from the
     * slot table.
     */
    public PricePeriod get(long id) {
        Debug.d(TAG, "get() is called / id = "+id);

        PricePeriod pricePeriod = null;

        Cursor group = myDataBase.query(PRICE_PERIODS, COLUMNS, COLUMN_ID+" = ?", new String[]{String.valueOf(id)}, null, null, null);
        if(group.moveToFirst()){
            pricePeriod = generate(group);
        }
        group.close();

        return pricePeriod;
    }

    private PricePeriod generate(Cursor c){
        return new PricePeriod(c.getLong(0), c.getString(1), new ArrayList<PricePeriodTimetable>());
    }

    /**
     * Slot rows are written first, each tagged with the period ID. Nothing is removed beforehand,
     * so calling this twice for one period duplicates both the period and its slots. Returns the
     * new period row ID, or -1 if that insert fails.
     */
    public long insert(PricePeriod pricePeriod) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, pricePeriod.getId());
        values.put(COLUMN_NAME, pricePeriod.getName());

        for(PricePeriodTimetable timetable : pricePeriod.getTimetables()) {

            ContentValues valuesTimetable = new ContentValues();
            valuesTimetable.put(COLUMN_TIMETABLE_ID_PRICE_PERIOD, pricePeriod.getId());
            valuesTimetable.put(COLUMN_TIMETABLE_DAY, timetable.getDay());
            valuesTimetable.put(COLUMN_TIMETABLE_HOUR_BEGIN, timetable.getHourBegin());
            valuesTimetable.put(COLUMN_TIMETABLE_HOUR_END, timetable.getHourEnd());

            myDataBase.insert(PRICE_PERIODS_TIMETABLES, null, valuesTimetable);
        }

        return myDataBase.insert(PRICE_PERIODS, null, values);
    }
}
