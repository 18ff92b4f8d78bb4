/*
 * Wraps a booking received as JSON. The constructor parses the text twice, once into the inherited
 * JSONObject and once into a private copy, then extracts the reference, people count, comment,
 * client and booking level up front. Most getters read lazily from the private copy and log and
 * fall back when a key is missing, while createNote and setN_people use the inherited object.
 * createNote turns the booking into a NoteTicket for the current service, carrying over the
 * client, people count, booking id and captured payments.
 */
package com.evvador.datas;

import android.content.Context;

import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.datas.point_of_sale.PointOfSale;
import com.evvador.datas.webshop.OrderLevel;
import com.evvador.manager.ServiceManager;
import com.evvador.tools.DateFormatter;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Booking extends JSONObject {

    /**
     * These status ids are compared with the booking level's id by isClosed and isCancelled;
     * getDefaultLevels pairs each one with a label and a colour.
     */
    public static int CANCELLED = -1;
    public static int NOT_HANDLED = 0;
    public static int ACCEPTED = 1;
    public static int FINISHED = 2;

    protected static String TAG = "Order";
    private final JSONObject jsonObject;
    private Client client;
    private OrderLevel bookingLevel;
    private int n_people;
    private String comment;
    private String reference;


    /**
     * Builds the level list in ascending status order, from cancelled to finished; with
     * excludeFinished true the list stops at ACCEPTED, giving three levels instead of four.
     */
    public static ArrayList<OrderLevel> getDefaultLevels(boolean excludeFinished){
        ArrayList<OrderLevel> levels = new ArrayList<>();
        levels.add(new OrderLevel(CANCELLED, "Annulée", "#FF5252"));
        levels.add(new OrderLevel(NOT_HANDLED, "En attente", "#555555"));
        levels.add(new OrderLevel(ACCEPTED, "Acceptée", "#2980b9"));
        if(!excludeFinished){
            levels.add(new OrderLevel(FINISHED, "Terminée", "#2ecc71"));
        }

        return levels;
    }

    /**
     * Each try block is independent, so a missing client does not prevent the level from being
     * read. Inside the first block, fields after the failing key keep their defaults: a missing
     * n_people leaves n_people at 0 and comment null, while reference is already set.
     */
    public Booking(String json) throws JSONException {
        super(json);
        jsonObject = new JSONObject(json);

        try{
            reference = jsonObject.getString("reference");
            n_people = jsonObject.getInt("n_people");
            comment = jsonObject.getString("comment");
        }
        catch (JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }


        try{
            client = new Client(jsonObject.getJSONObject("client"));
        }
        catch (JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        try{
            bookingLevel = new OrderLevel(jsonObject.getJSONObject("booking_level").getLong("id"),
                    jsonObject.getJSONObject("booking_level").getString("name"),
                    jsonObject.getJSONObject("booking_level").getString("color"));
        }
        catch (JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    public int getN_people() {
        return n_people;
    }

    public void setN_people(int n_people) {
        this.n_people = n_people;
        // createNote reads the count from the inherited object, so it is kept there too.
        try {
            put("n_people", n_people);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public String getComment(){
        return comment;
    }

    public String getReference(){
        return reference;
    }

    public String getDateExecution(){
        String date = "";

        try{
            date = jsonObject.getString("date_execution");
        }
        catch (JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        return date;
    }

    /**
     * Requires bookingLevel to have been parsed in the constructor; it compares that level's id
     * with FINISHED.
     */
    public boolean isClosed(){
        return bookingLevel.getId() == FINISHED;
    }

    public OrderLevel getBookingLevel(){
        return bookingLevel;
    }

    public boolean isCancelled(){
        return bookingLevel.getId() == CANCELLED;
    }

    /**
     * Rebuilt from JSON on every call; returns null when point_of_sale is absent.
     */
    public PointOfSale getPointOfSale() {
        PointOfSale pos = null;

        try{
            pos = PointOfSale.get(jsonObject.getJSONObject("point_of_sale"), true);
        }
        catch (JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        return pos;
    }
    /**
     * Joins the date and hour strings with a space and parses them with the DATETIME pattern;
     * returns null when the combined text does not match that pattern.
     */
    public Calendar getDateCalendarExecution(){

        try {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(DateFormatter.parse(DateFormatter.DATETIME, getDateExecution() + " " + getHourExecution()));
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getHourExecutionText(){
        try {
            // A fixed day is prefixed only so the hour matches the full DATETIME pattern;
            // formatting with HOUR_SHORT then keeps just the time.
            Date d = DateFormatter.parse(DateFormatter.DATETIME, "2017-01-01 " + getHourExecution());
            return DateFormatter.format(DateFormatter.HOUR_SHORT, d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
    public String getHourExecution(){
        String hour = "";

        try{
            hour = jsonObject.getString("hour_execution");
        }
        catch (JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        return hour;
    }

    /**
     * Returns a new SaleMethod on each call, or null when sale_method, its id or its name is
     * missing.
     */
    public SaleMethod getSaleMethod(){

        SaleMethod saleMethod = null;

        try{
            saleMethod = new SaleMethod(jsonObject.getJSONObject("sale_method").getLong("id"),
                    jsonObject.getJSONObject("sale_method").getString("name"));
        }
        catch (JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        return saleMethod;
    }

    public String getServiceName(){
        String name = null;

        try {
            name = jsonObject.getJSONObject("booking_service").getString("name");
        }
        catch (JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        return name;
    }
    public Client getClient() {
        return client;
    }

    /**
     * Unlike the other getters, this one throws a missing id to the caller instead of logging it.
     */
    public long getId() throws JSONException {
        return jsonObject.getLong("id");
    }
    /**
     * Requires a current service from ServiceManager. The client is also inserted into the local
     * client table before it is attached to the note.
     */
    public NoteTicket createNote(Context context, SaleMethod saleMethod) {
        Service service = ServiceManager.getInstance().getCurrent();
        NoteTicket note = NoteTicket.newInstance(context, service, saleMethod, false);

        // Client
        MyApplication.getInstance().getDatabase().clientHelper.insert(getClient());
        note.setClient(getClient());

        // n_people, id d'une réservation
        try {
            // Both values share one try block, so when the id is missing the people count is not
            // set either.
            note.bookingID = getId();
            note.setInfoNote(MerchantAccount.Companion.getInstance().getID_PeopleAttribute(), getInt("n_people"));
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }

        // Only charges whose captured value equals 1 become payments, each as a Movement dated
        // with the note's date and the service date. A JSONException on any charge stops the loop,
        // and payments already added are kept.
        try {
            JSONArray paymentArray = getJSONArray("charges");
            for (int i = 0; i < paymentArray.length(); i++) {
                JSONObject paymentObject = paymentArray.getJSONObject(i);
                if (paymentObject.getInt("captured") == 1) {
                    Movement movement = new Movement(1, 1
                            , new PaymentMean(paymentObject.getJSONObject("payment_mean"))
                            , Float.parseFloat(paymentObject.getString("total")), note.getDate(), note.getService().getDate(),
                            "", note.getLog().getId(), null);
                    note.getPayments().add(movement);
                }
            }
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }

        return note;
    }

    /**
     * Serialises the private copy, so values written through put, such as the count from
     * setN_people, do not show up here.
     */
    @Override
    public String toString() {
        return jsonObject.toString();
    }
}
