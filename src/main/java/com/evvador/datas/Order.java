/*
 * Wraps a webshop order received as a JSON string and exposes its fields to the rest of the app.
 * The constructor parses the string twice: once into the inherited JSONObject and once into a
 * private copy. It caches reference, comment, prices, charges, clients, time slot and order level
 * as fields, each group in its own try block so one bad group does not stop the others. Most other
 * getters read the private copy on every call and return "", null or -999f when a key is missing.
 * The static generateProcessingFees turns an order amount into a closed, paid local ticket, stores
 * it and prints it.
 */
package com.evvador.datas;

import android.content.Context;

import com.evvador.R;
import com.evvador.datas.clients.Client;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.datas.point_of_sale.PointOfSale;
import com.evvador.datas.webshop.OrderLevel;
import com.evvador.datas.webshop.TimeSlot;
import com.evvador.manager.ServiceManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.DateFormatter;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order extends JSONObject{

    protected static final String TAG = "Order";
    public static final String PREFIX = "FW-";


    /**
     * Both stay 0 when the key is absent, JSON null, or an earlier key in the same try block fails
     * first.
     */
    private float shippingPrice = 0;
    private float deliveryPrice = 0;

    private String comment;
    private String reference;
    private Client client;
    private Client clientReceiver;
    private JSONArray charges;
    private OrderLevel orderLevel;

    private TimeSlot timeSlot;

    /**
     * Separate parsed copy of the same string as the inherited content; nearly every getter reads
     * this copy, and only getNLines reads the inherited one.
     */
    private final JSONObject jsonObject;

    public Order(String jsonString) throws JSONException {
        super(jsonString);
        jsonObject = new JSONObject(jsonString);

        // Keys here are read in order and share one catch, so a failure stops the rest. For
        // example, a missing "comment" leaves both prices at 0 and charges null, and isPayedOnline
        // then sums nothing.
        try{
            this.reference = jsonObject.getString("reference");
            this.comment = jsonObject.getString("comment");
            // Prices arrive as strings; a non-numeric value raises NumberFormatException, which
            // this JSONException catch does not handle.
            if (!jsonObject.isNull("shipping_price"))
                this.shippingPrice = Float.parseFloat(jsonObject.getString("shipping_price"));
            if (!jsonObject.isNull("delivery_price"))
                this.deliveryPrice = Float.parseFloat(jsonObject.getString("delivery_price"));
            this.charges = jsonObject.getJSONArray("charges");
        }catch(JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        try{
            // If "client" is absent, client stays null, and generateProcessingFees dereferences
            // getClient().
            this.client = new Client(jsonObject.getJSONObject("client"));
        }catch(JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }


        try{
            if (!jsonObject.isNull("client_receiver"))
                this.clientReceiver = new Client(jsonObject.getJSONObject("client_receiver"));
        }catch(JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        try{

            if (!jsonObject.isNull("time_slot"))
                this.timeSlot = new TimeSlot(
                    jsonObject.getJSONObject("time_slot").getLong("id"),
                    jsonObject.getJSONObject("time_slot").getString("name"),
                    jsonObject.getJSONObject("time_slot").getString("start_hour"),
                    jsonObject.getJSONObject("time_slot").getString("end_hour")
                );
        }catch(JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        try {
            // Unlike time_slot, a missing order_level is not pre-checked: it logs an error and
            // leaves orderLevel null, so isClosed and isCancelled both return false.
            this.orderLevel = new OrderLevel(
                jsonObject.getJSONObject("order_level").getLong("id"),
                jsonObject.getJSONObject("order_level").getString("name"),
                jsonObject.getJSONObject("order_level").getString("color")
            );
        }catch(JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    /**
     * True only for a non-zero total exactly equal to already_payed with no credits. Example:
     * total 12.5, already_payed 12.5, has_credits false gives true. Any missing key throws to the
     * caller.
     */
    public boolean isPaid() throws JSONException {

        return (jsonObject.getDouble("total") != 0.0
                && jsonObject.getDouble("already_payed") == jsonObject.getDouble("total")
                && !jsonObject.getBoolean("has_credits"));

    }

    /**
     * Sums the "total" of every Stripe or PayPal charge whose captured flag matches the argument,
     * then compares it with the order total after rounding both to 2 decimals. Example: total
     * 20.00 with captured charges 12.30 (Stripe) and 7.70 (PayPal) gives true for isCaptured=true,
     * but false for isCaptured=false because the sum is then 0.
     */
    public boolean isPayedOnline(boolean isCaptured) {
        Debug.d(TAG, "isPayedOnline() is called");
        float total = Tools.round(getTotal(), 2);

        float cumul = 0f; //somme des charges en ligne


        try {

            for (int i = 0; this.charges != null && i < this.charges.length(); i++) {
                JSONObject charge = charges.getJSONObject(i);
                    // "captured" is stored as an int, so the boolean argument is mapped to 1 or 0.
                    if ((charge.getJSONObject("payment_mean").getLong("id") == MovementConstant.CONSTANT_STRIPE ||
                            charge.getJSONObject("payment_mean").getLong("id") == MovementConstant.CONSTANT_PAYPAL )
                    && charge.getInt("captured") == (isCaptured ? 1 : 0)) {
                    cumul += Float.parseFloat(charge.getString("total"));
                }
            }
        }catch (JSONException e) {
            Debug.e(TAG, "JSONException = " + e.getMessage());
            // Any malformed charge makes the whole check false, not a partial sum.
            return false;
        }

        float cumulRounded = Tools.round(cumul, 2);// arrondi du cumul des charges

        Debug.d(TAG, "total = " + total);
        Debug.d(TAG, "cumul = " + cumulRounded);

        // Rounding both sides first lets sums like 12.30 + 7.70 match 20.00 despite float error.
        if (total == cumulRounded) return true;

        return false;
    }

    public String getComment() {
        return comment;
    }

    public float getShippingPrice() {
        return shippingPrice;
    }
    public float getDeliveryPrice() {
        return deliveryPrice;
    }

    /**
     * A null reference still concatenates, giving "FW-null".
     */
    public String getPrefixedReference() {
        return PREFIX + reference;
    }

    public String getReference() {
        return reference;
    }

    /**
     * Treats the last element of "scans" as the latest scan. An empty array makes index -1 throw a
     * JSONException, so the result is "".
     */
    public String getScansText() {

        try{
            String dernier = jsonObject.getJSONArray("scans").getJSONObject(jsonObject.getJSONArray("scans").length()-1).getString("date");
            return jsonObject.getJSONArray("scans").length() + " scan(s) - Dernier : " + dernier;
        }catch(JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
            return "";
        }

    }

    public String getDate() {
        try {
            return jsonObject.getString("date_creation");
        } catch (JSONException e) {
            Debug.e(TAG, "Exception " + e.getMessage());
            return "";
        }
    }

    public String getDateExecution() {
        try {
            return jsonObject.getString("date_execution");
        } catch (JSONException e) {
            Debug.e(TAG, "Exception " + e.getMessage());
            return "";
        }
    }

    public PointOfSale getPointOfSale(){
        try{
            return PointOfSale.get(jsonObject.getJSONObject("point_of_sale"), true);
        }catch(JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
            return null;
        }
    }

    /**
     * Joins date_execution and hour_execution with a space and parses the result with the DATETIME
     * format. Returns null when parsing throws ParseException, for instance when a missing key
     * leaves a part empty.
     */
    public Calendar getDateCalendarExecution() {
        try {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(DateFormatter.parse(DateFormatter.DATETIME, getDateExecution() + " " + getHourExecution()));
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getHourExecution() {
        try {
            return jsonObject.getString("hour_execution");
        } catch (JSONException e) {
            Debug.e(TAG, "Exception " + e.getMessage());
            return "";
        }
    }

    public SaleMethod getSaleMethod(){
        try{
            return new SaleMethod(jsonObject.getJSONObject("sale_method").getLong("id"), jsonObject.getJSONObject("sale_method").getString("name"));
        }catch(JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
            return null;
        }
    }

    /**
     * -999f marks a missing key, so callers must check for it before using the value as an amount.
     */
    public float getAlreadyPayed(){
        try{
            return Float.parseFloat(jsonObject.getString("already_payed"));
        }catch(JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
            return -999f;
        }
    }

    /**
     * Same -999f marker as getAlreadyPayed; isPayedOnline relies on this value for its comparison.
     */
    public float getTotal(){
        try{
            return Float.parseFloat(jsonObject.getString("total"));
        }catch(JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
            return -999f;
        }
    }

    public TimeSlot getTimeSlot(){
        return timeSlot;
    }

    public Client getClientReceiver(){
        return clientReceiver;
    }

    public Client getClient(){
        return client;
    }

    /**
     * Joins the non-empty phone and phone_2 with " / ". Example: phone "0601" and phone_2 "" give
     * "0601". If a key is missing, the numbers already added are kept.
     */
    public String getClientReceiverPhones(){
        ArrayList<String> liste = new ArrayList<>();
        try{
            if (!jsonObject.getJSONObject("client_receiver").getString("phone").isEmpty()) liste.add(jsonObject.getJSONObject("client_receiver").getString("phone"));
            if (!jsonObject.getJSONObject("client_receiver").getString("phone_2").isEmpty()) liste.add(jsonObject.getJSONObject("client_receiver").getString("phone_2"));
        }catch(JSONException e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return Tools.implode(" / ", liste);
    }

    /**
     * Both checks depend on the order level id parsed in the constructor: 1 here, -1 in
     * isCancelled.
     */
    public boolean isClosed(){
        return orderLevel != null && orderLevel.getId() == 1;
    }

    public boolean isCancelled(){
        return orderLevel != null && orderLevel.getId() == -1;
    }

    public OrderLevel getOrderLevel() {
        return orderLevel;
    }

    public long getId() throws JSONException {
        return jsonObject.getLong("id");
    }

    /**
     * Counts "details" from the inherited JSONObject, which was parsed from the same string as
     * jsonObject.
     */
    public int getNLines() throws JSONException {
        return this.getJSONArray("details").length();
    }

    /**
     * Formats as "address, postal city". The key is checked with isNull and any exception is
     * caught, so the worst case is "".
     */
    public String getDestinationAddress(){
        String text = "";
        try{
            if (!jsonObject.isNull("destination_address"))
                text = jsonObject.getJSONObject("destination_address").getString("address") +
                        ", " + jsonObject.getJSONObject("destination_address").getString("postal") +
                        " " + jsonObject.getJSONObject("destination_address").getString("city") ;

        }catch(Exception e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return text;
    }

    @Override
    public String toString(){
        return jsonObject.toString();
    }

    public static boolean generateProcessingFees(Context ctx, Order order, float totalTTC) throws Exception {

        Debug.d(TAG, "generateProcessingFees");

        // Builds a ticket linked to the order's id and reference on the current service, logged to
        // the operator signed in.
        NoteTicket commande = NoteTicket.newInstance(ctx, ServiceManager.getInstance().getCurrent(), order.getSaleMethod(), false);
        commande.orderId = order.getId();
        commande.setOrderReference(order.getReference());

        commande.setLog(MyApplication.getInstance().getUserLogManager().getLoggedOperator());

        // Looks up the local client by cloud id and inserts the order's client when none is found,
        // so the ticket points to a stored client.
        Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(order.getClient().getId());
        if (client == null) {
            client = order.getClient();
            // insertion dans la table de la correspondance
            MyApplication.getInstance().getDatabase().clientHelper.insert(client);
        }

        commande.setClient(ctx, client, false);
        float countryTaxProcessingFees = MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryTaxProcessingFees();
        Debug.d(TAG, "getCountryTaxProcessingFees = " + countryTaxProcessingFees);
        // A negative rate means no processing-fee tax is set up. The method returns before
        // anything is priced or saved, though the client insert above may already have run.
        if (countryTaxProcessingFees < 0) {
            return false;
        }

        Tax taxe = MyApplication.getInstance().getDatabase().tvaRateHelper.getByRate(countryTaxProcessingFees);
        // The tax grouping id comes from local preferences (default 0). Its label is the
        // processing-fees string, and it uses the same tax for both tax parameters.
        TaxGrouping taxGrouping = new TaxGrouping(LocalPreferenceManager.getInstance(ctx).getLong(LocalPreferenceConstant.TAX_GROUPING_PROCESSING_FEES, 0), ctx.getString(R.string.webshop_processing_fees), taxe, taxe, 100f, 0f, false);
        Orderable orderable = new Orderable(-4, -99, ctx.getString(R.string.webshop_processing_fees), ctx.getString(R.string.webshop_processing_fees), taxGrouping, 0f, 0, false, false, 0, "", 0, false, false);
        // The full totalTTC becomes the base price of a single line with quantity 1.
        orderable.setBasePrice(totalTTC);

        OrderDetail orderDetail = new OrderDetail(orderable, 1);
        // The line totals are derived from the orderable's dynamic prices rather than set
        // directly.
        orderDetail.setTotalTTC(orderDetail.getDynamicTotalTTC(false));
        orderDetail.setUnitTTC(orderDetail.getDynamicUnitTTC());

        commande.addDetail(orderDetail);

        // add PaymentMean

        Movement movement = new Movement(
                1,
                1,
                new PaymentMean(MovementConstant.CONSTANT_ONLINE, ctx.getString(R.string.online_payment)),
                totalTTC,
                commande.getDate(),
                commande.getService().getDate(),
                "",
                commande.getLog().getId(),
                null
        );

        // A single online-payment movement covers the whole totalTTC, so the ticket's payments
        // match its one line.
        commande.getPayments().add(movement);

        // The level is set to CLOSED before insertion, so the stored note is already final.
        commande.setLevel(NoteTicket.CLOSED);

        long noteId = MyApplication.getInstance().getDatabase().noteHelper.insert(ctx, commande);

        // Reloads by the new id so the print uses the stored note rather than the in-memory
        // ticket.
        NoteTicket note = MyApplication.getInstance().getDatabase().noteHelper.get(noteId);

        MyApplication.getInstance().getPrintService().noteOrTicket(note);

        return true;
    }
}
