/*
 * Wraps a booking received as JSON. It exposes the client, people count, comment, status level,
 * times, service and sale method, and can turn the booking into a note ticket carrying its
 * captured payments. The text is parsed twice: once into the inherited JSONObject and once into
 * the private jsonObject copy. Setters, toString and all key lookups use the copy, except the
 * charges read in createNote, which come from the inherited contents. Reference, people count,
 * comment, client and level are cached in fields at construction, and setters update both the copy
 * and the field. Absent keys are logged and answered with null, an empty string or -99, except in
 * getId, which throws.
 */
package com.evvador.datas.bookings;

import android.content.Context;

import com.evvador.datas.NoteTicket;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.Service;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Booking extends JSONObject
{
    protected static String TAG = "Order";

    /**
     * Status ids compared with the booking level id by isClosed, isAccepted and isCancelled, and
     * used as the ids of the default levels.
     */
    public static int NOT_HANDLED = 0;
    public static int ACCEPTED = 1;
    public static int FINISHED = 2;
    public static int CANCELLED = -1;

    private Client client;
    private String comment, reference;
    private int n_people;
    private OrderLevel bookingLevel;


    private final JSONObject jsonObject;

    /**
     * Builds the status choices in the order cancelled, waiting, accepted, finished, each with a
     * label and a hex colour; passing true drops the finished level, giving three entries instead
     * of four.
     */
    public static ArrayList<OrderLevel> getDefaultLevels(boolean closedSale){
        ArrayList<OrderLevel> listLevels = new ArrayList<>();
        listLevels.add(new OrderLevel(CANCELLED, "Annulée", "#FF5252"));
        listLevels.add(new OrderLevel(NOT_HANDLED, "En attente", "#555555"));
        listLevels.add(new OrderLevel(ACCEPTED, "Acceptée", "#2980b9"));
        if(!closedSale)
            listLevels.add(new OrderLevel(FINISHED, "Terminée", "#2ecc71"));

        return listLevels;
    }

    public Booking(String s) throws JSONException 
    {
        super(s);


        jsonObject = new JSONObject(s);

        // The three reads share one try, so a missing reference leaves n_people at 0 and comment
        // null even when those keys exist, while a missing comment alone still keeps the first
        // two.
        try {
            this.reference = jsonObject.getString("reference");
            this.n_people = jsonObject.getInt("n_people");

            this.comment = jsonObject.getString("comment");
        } catch (JSONException jsonException) {
            Debug.e(TAG, "Exception " + jsonException.getMessage());
        }
        try {
            // When "client" is absent, client stays null, and getClient and createNote pass that
            // null on.
            client = new Client(jsonObject.getJSONObject("client"));
        } catch (JSONException jsonException) {
            Debug.e(TAG, "Exception " + jsonException.getMessage());
        }
        try {
            // If "booking_level" is absent or lacks id, name or color, bookingLevel stays null,
            // and isClosed, isAccepted and isCancelled then return false.
            bookingLevel = new OrderLevel(jsonObject.getJSONObject("booking_level").getLong("id"), jsonObject.getJSONObject("booking_level").getString("name"), jsonObject.getJSONObject("booking_level").getString("color"));
        } catch (JSONException jsonException) {
            Debug.e(TAG, "Exception " + jsonException.getMessage());
        }
    }


    /**
     * The copy is written first and the cached field changes only if that put succeeds, so the two
     * stay in step.
     */
    public void setClient(Client client){
        try {
            this.jsonObject.put("client", client);
            this.client = client;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setComment(String comment){
        try {
            this.jsonObject.put("comment", comment);
            this.comment = comment;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * The parse only validates the text: on a ParseException nothing is stored and any previous
     * "hour_execution" is kept. The Z letter expects an offset such as +0100, and text after a
     * parsed prefix is ignored.
     */
    public void setStartTime(String startTime){
        try {
            SimpleDateFormat formatter = null;

            formatter = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

            formatter.parse(startTime);
            this.jsonObject.put("hour_execution", startTime);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void setEndTime(String endTime){
        try {
            SimpleDateFormat formatter = null;
            formatter = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

            formatter.parse(endTime);
            this.jsonObject.put("hour_terminated", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole "booking_service" object with one holding only the id, so getServiceName
     * afterwards finds no name, logs, and returns null.
     */
    public void setOfferId(long offerId){
        try {
            this.jsonObject.put("booking_service", new JSONObject().put("id", offerId));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The inherited JSONObject is left empty here, and reference and bookingLevel stay null. The
     * time setters catch their own exceptions, so an unparsable time just omits that key while the
     * other values are still set.
     */
    public Booking(long id, Client client, int n_people, String comment, String startTime, String endTime, long offerId)  {
        jsonObject = new JSONObject();


        try {
            setStartTime(startTime);
            setEndTime(endTime);

            setClient(client);
            setN_people(n_people);
            setComment(comment);

            jsonObject.put("id", id);
            setOfferId(offerId);
        } catch (Exception e) {
            e.printStackTrace();
            Debug.e(TAG, "Date not correctly formatted");
        }
    }

    public int getN_people() {
        return n_people;
    }

    public void setN_people(int n_people) {
        try {
            this.jsonObject.put("n_people", n_people);
            this.n_people = n_people;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    public String getComment() {
        return comment;
    }

    public String getReference() {
        return reference;
    }

    /**
     * Returns the raw stored text, or an empty string when "date_execution" is absent.
     */
    public String getDateExecution() {
        try {
            return this.jsonObject.getString("date_execution");
        } catch (JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
            return "";
        }
    }

    public boolean isClosed() {
        return bookingLevel != null && bookingLevel.getId() == FINISHED;
    }

    public boolean isAccepted() {
        return bookingLevel != null && bookingLevel.getId() == ACCEPTED;
    }

    public OrderLevel getBookingLevel() {
        return bookingLevel;
    }

    public boolean isCancelled() {
        return bookingLevel != null && bookingLevel.getId() == CANCELLED;
    }


    public PointOfSale getPointOfSale() {
        try {
            return PointOfSale.get(this.jsonObject.getJSONObject("point_of_sale"), true);
        } catch (JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
            return null;
        }
    }

    /**
     * Joins the date and hour text with a space and parses it with the DATETIME pattern; returns
     * null on a ParseException, including when either part came back empty and the text no longer
     * matches.
     */
    public Calendar getDateCalendarExecution(){
        try {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            Date date = DateFormatter.parse( DateFormatter.DATETIME, this.getDateExecution() + " " + this.getHourExecution());
            calendar.setTime( date );
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getHourExecutionText(){
        try {
            // A fixed day is prepended only so the bare hour from getHourExecution fits the
            // date-time pattern; an empty or unparsable hour gives an empty string.
            Date d = DateFormatter.parse(DateFormatter.DATETIME, "2017-01-01 " + this.getHourExecution());
            return DateFormatter.format(DateFormatter.HOUR_SHORT, d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the stored text whether or not it parses; the parse only logs a failure, and the
     * result is null when the key is absent.
     */
    public String getHourExecutionWithDate(){
        String date = null;
        try {
            date = jsonObject.getString("hour_execution");
            SimpleDateFormat formatter = null;
            formatter = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

            formatter.parse(date);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    public String getHourTerminatedWithDate(){
        String date = null;
        try {
            date = jsonObject.getString("hour_terminated");
            SimpleDateFormat formatter = null;
            formatter = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

            formatter.parse(date);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * A bare time such as "14:30:00" parses and is returned unchanged. A full timestamp such as
     * "…T14:30:00+0100" fails at its first dash, is reparsed with the offset pattern, and is
     * formatted as HH:mm:ss in the device time zone, so the hour shown can differ from the stored
     * one. An absent key gives an empty string.
     */
    public String getHourExecution(){
        String date = null;
        try {
            date = jsonObject.getString("hour_execution");
            new SimpleDateFormat( "HH:mm:ss", Locale.getDefault()).parse(date);
            return date;
        } catch (JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
        } catch (ParseException e) {
            try {
                Date d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(date);
                if(d != null)
                    return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(d);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Same two-step reading as getHourExecution, applied to "hour_terminated".
     */
    public String getHourTerminated(){
        String date = null;
        try {
            date = jsonObject.getString("hour_terminated");
            new SimpleDateFormat( "HH:mm:ss", Locale.getDefault()).parse(date);
            return date;
        } catch (JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
        } catch (ParseException e) {
            try {
                Date d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(date);
                if(d != null)
                    return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(d);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Returns null when "sale_method" is absent or lacks an id or name.
     */
    public SaleMethod getSaleMethod(){
        try {
            return new SaleMethod(jsonObject.getJSONObject("sale_method").getLong("id"), jsonObject.getJSONObject("sale_method").getString("name"));
        } catch (JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return null;
    }

    public String getServiceName(){
        try {
            return jsonObject.getJSONObject("booking_service").getString("name");
        } catch (JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return null;
    }

    /**
     * -99 marks an absent "booking_service" or id; callers must test for it rather than for 0.
     */
    public int getServiceID(){
        try {
            return jsonObject.getJSONObject("booking_service").getInt("id");
        } catch (JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return -99;
    }
    public Client getClient() {
        return client;
    }

    /**
     * Serializes the copy, so changes made through the setters appear here but not in the
     * inherited contents.
     */
    @Override
    public String toString() {
        return this.jsonObject.toString();
    }

    /**
     * Unlike the other getters, this lets the JSONException reach the caller when "id" is absent.
     */
    public long getId() throws JSONException{
        return jsonObject.getLong("id");

    }

    /**
     * Builds a note in the current service for the given sale method, attaches the client, booking
     * id and people count, then adds one payment per captured charge.
     */
    public NoteTicket createNote(Context context, SaleMethod saleMethod){
        Service service =  ServiceManager.getInstance().getCurrent(); // Le service dans lequel s'effectuer cette note (est en cours actuellement)

       NoteTicket note = NoteTicket.newInstance(context, service, saleMethod, false);
        // The client is saved to the local database before it is attached to the note.
        MyApplication.getInstance().getDatabase().clientHelper.insert(getClient());

        note.setClient(getClient());
        // The id and people count share one try, so a missing "id" also skips setting the people
        // count.
        try {
            note.bookingID = getId();
            // getInt here reads jsonObject, so values written by the setters are used. When
            // "n_people" is absent, this throws, is logged, and the people count is not set.
            note.setInfoNote(MerchantAccount.Companion.getInstance().getID_PeopleAttribute(), jsonObject.getInt("n_people"));
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        try {
            // This reads the inherited contents, not the copy. For a booking built from fields
            // those contents are empty, so the lookup throws, is logged, and the note gets no
            // payments.
            JSONArray charges = getJSONArray("charges");
            for (int i = 0; i < charges.length(); i++) {
                JSONObject charge = charges.getJSONObject(i);
                // Only charges whose "captured" is 1 become movements, with the total text parsed
                // as a float, so "12.50" gives 12.5. A JSONException on any charge ends the loop,
                // keeping the movements already added.
                if(charge.getInt("captured") == 1){ // Seuls les paiement capturés
                    Movement movement = new Movement(1, 1, new PaymentMean(charge.getJSONObject("payment_mean")), Float.parseFloat(charge.getString("total")), note.getDate(), note.getService().getDate(), "", note.getLog().getId(), null);
                    note.getPayments().add(movement);
                }
            }
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }



        return note;
    }


}
