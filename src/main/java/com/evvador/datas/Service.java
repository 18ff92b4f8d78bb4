/*
 * Represents a numbered service with open and close timestamps, cash amounts, weather and deletion
 * counters. The constructor parses date once into a Calendar, which getLabel formats for display.
 * exceedHourPeriodicity parses dateOpened on each call to test whether a given number of hours has
 * passed since opening. toJSON writes the id, number, dates, weather and end-of-day flag, but not
 * cash amounts, the opened state or the counters. Gson-exposed fields use single-letter names.
 */
package com.evvador.datas;

import android.content.Context;

import com.evvador.R;
import com.evvador.manager.OrientationManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Service implements Serializable{
    public static final String TAG = "Service";
    public final static int ID_UNKNOW = -99;
    public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";

    @Expose
    @SerializedName("a")
    private long id;

    private int weather;

    /**
     * Start at 0 and change only through setters; no serialized form includes them.
     */
    private int nDeletedLines;
    private int nDeletedNotes;
    private int nDeletedOrders;

    @Expose
    @SerializedName("c")
    private String date;

    @Expose
    @SerializedName("b")
    private String dateOpened;

    @Expose
    @SerializedName("h")
    private String dateClosed;

    @Expose
    @SerializedName("f")
    private boolean endOfDay;

    @Expose
    @SerializedName("d")
    private int number;

    @Expose
    @SerializedName("g")
    private float cashFlowBegin;
    private float cashFlowEnd;

    @Expose
    @SerializedName("e")
    private boolean opened;

    /**
     * Derived from date only in the constructor; setDate does not refresh it, so getLabel and
     * getCalendar keep using the date given at construction.
     */
    private Calendar calendar;

    /**
     * weather is first zeroed and then overwritten by the argument. A null dateClosed is stored as
     * an empty string, so toJSON still writes the key.
     */
    public Service(long id, String date, int number, String dateOpened, String dateClosed, boolean opened, float cashFlowBegin, float cashFlowEnd, boolean endOfDay, int weather) {
        this.weather = 0;
        this.nDeletedLines = 0;
        this.nDeletedNotes = 0;
        this.nDeletedOrders = 0;

        this.id = id;
        this.date = date;
        this.dateOpened = dateOpened;
        this.dateClosed = dateClosed != null ? dateClosed : "";
        this.endOfDay = endOfDay;
        this.number = number;
        this.weather = weather;

        this.cashFlowBegin = cashFlowBegin;
        this.cashFlowEnd = cashFlowEnd;

        this.opened = opened;

        // The server may send the literal text "null". In that case, or when date is null,
        // calendar stays null and getLabel shows only the number.
        if(date != null && !date.equals("null")) {
            // The Calendar is created before parsing. If parsing fails, it keeps the current date
            // and time, so getLabel then shows today's date rather than only the number. Text
            // after a valid yyyy-MM-dd prefix still parses, since SimpleDateFormat.parse(String)
            // reads only the leading text.
            this.calendar = Calendar.getInstance(Locale.getDefault());

            final SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_PATTERN, Locale.getDefault());

            try {
                this.calendar.setTime(sdf.parse(date));
            } catch (ParseException e) {
                Debug.e(TAG, "ParseException", e);
            }
        }
    }

    public int getWeather() {
        return weather;
    }

    public void setWeather(int weather) {
        this.weather = weather;
    }

    public int getnDeletedLines() {
        return nDeletedLines;
    }

    public void setnDeletedLines(int nDeletedLines) {
        this.nDeletedLines = nDeletedLines;
    }

    public int getnDeletedNotes() {
        return nDeletedNotes;
    }

    public void setnDeletedNotes(int nDeletedNotes) {
        this.nDeletedNotes = nDeletedNotes;
    }

    public int getnDeletedOrders() {
        return nDeletedOrders;
    }

    public void setnDeletedOrders(int nDeletedOrders) {
        this.nDeletedOrders = nDeletedOrders;
    }

    public boolean isEndOfDay() {
        return endOfDay;
    }

    public void setEndOfDay(boolean endOfDay) {
        this.endOfDay = endOfDay;
    }

    public void setDateClosed(String dateClosed) {
        this.dateClosed = dateClosed;
    }

    public String getDateClosed() {
        return dateClosed;
    }

    public float getCashFlowEnd() {
        return cashFlowEnd;
    }

    public void setCashFlowEnd(float cashFlowEnd) {
        this.cashFlowEnd = cashFlowEnd;
    }

    public float getCashFlowBegin() {
        return cashFlowBegin;
    }

    public void setCashFlowBegin(float cashFlowBegin) {
        this.cashFlowBegin = cashFlowBegin;
    }

    public boolean isOpened() {
        return opened;
    }

    public Calendar getCalendar(){
        return calendar;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    /**
     * The prefix is R.string.service while opened, otherwise R.string.last_service. With no
     * calendar, the result is "prefix : number". Otherwise the long locale date follows: after " -
     * " on a 720p landscape screen, or on a new line otherwise, e.g. "prefix : 3\n" plus the date.
     */
    public String getLabel(Context context){
        String service = context.getString(R.string.last_service);

        if(opened) {
            service = context.getString(R.string.service) ;
        }

        if(this.calendar == null){
            return service + " : " + number;
        }

        if(OrientationManager.isLandscape720p(context)){
            service += " : "+ number+" - "+ SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(this.calendar.getTime());
        }else{
            service += " : "+ number +"\n"+ SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(this.calendar.getTime());
        }

        return service;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Parses dateOpened with Tools.DEFAULT_DATE_PATTERN, adds the given hours and checks whether
     * now is strictly later. For example, opened at 10:00 with 12 hours gives a limit of 22:00,
     * and the result is true only after it. If parsing fails, the start stays at the current time,
     * so any positive period returns false.
     */
    public boolean exceedHourPeriodicity(int hourPeridiocity){

        Debug.d(TAG, "exceedHourPeriodicity is called " + this.dateOpened + " / " + date);

        Calendar now = Calendar.getInstance();

        Calendar serviceOpened = Calendar.getInstance();

        final SimpleDateFormat sdf = new SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault());
        try {
            serviceOpened.setTime(sdf.parse(this.dateOpened));
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        }

        serviceOpened.add(Calendar.HOUR, hourPeridiocity);

        Debug.d(TAG, "service opened " + serviceOpened);
        Debug.d(TAG, "service now " + now);

        boolean exceed = now.compareTo(serviceOpened) > 0;
        Debug.d(TAG, "exceedHourPeriodicity " + exceed);

        return exceed;
    }

    public String getDateOpened() {
        return dateOpened;
    }

    public void setDateOpened(String dateOpened) {
        this.dateOpened = dateOpened;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return id+" "+this.date+" n°"+number + (opened ? " opened" : "");
    }

    /**
     * Unlike the other classes' toJSON, this never returns null. Any exception is logged, and the
     * object keeps whatever keys were put before the failure. A null date or dateOpened removes
     * that key, per org.json put.
     */
    public JSONObject toJSON(){
        JSONObject s = new JSONObject();
        try {
            s.put("id", this.id);
            s.put("number", this.number);
            s.put("date", date);
            s.put("timestamp_opened", this.dateOpened);
            s.put("timestamp_closed", this.dateClosed);
            s.put("weather", this.weather);
            s.put("end_of_day", this.endOfDay ? 1 : 0);

        } catch (JSONException e) {
            Debug.e(TAG, "JSONException", e);
        }catch (Exception e){
            Debug.e(TAG, "Exception", e);
        }
        return s;
    }
}
