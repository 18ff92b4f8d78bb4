/*
 * Describes a sale method and its ordering options, converting server JSON where 0/1 integers
 * become booleans. Only id, name, autoOpen, waitingWhenCash and kitchenLevel carry @Expose with
 * single-letter names. A Gson instance limited to exposed fields therefore produces a far smaller
 * form than toJSON. toJSON writes most settings but leaves out archived, keyboard_info and
 * enable_closing_day; toJSONID writes only the id, for use as a reference. getColorInt falls back
 * to DEFAULT_COLOR when the stored colour string cannot be parsed.
 */
package com.evvador.datas;

import android.graphics.Color;

import com.evvador.utility.Debug;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleMethod implements Serializable {
    public static final String TAG = "SaleMethod";

    @Expose
    @SerializedName("a")
    private long id;

    @Expose
    @SerializedName("c")
    private String name;
    private boolean archived;

    @Expose
    @SerializedName("e")
    private boolean autoOpen;

    /**
     * Set only by a constructor; it has no setter and toJSON does not write it.
     */
    private final long keyboardInfo;
    private boolean enableNote;
    private boolean enableOrder;
    private boolean enableOrderOnline;
    private boolean enableDelivery;
    private final boolean enableClosingDay;
    private final boolean enableShippingCost;
    /**
     * These three are kept as the raw strings received. The (id, name) constructor leaves them
     * null, and then org.json's put with a null value removes the key, so toJSON omits them.
     */
    private String minimumOrder;
    private String limitOrderSlot;
    private String limitOrderGap;

    private String color;

    public String getColor() {
        return color;
    }

    /**
     * Any exception from parsing, for example a malformed string such as "#12", is logged, and
     * DEFAULT_COLOR is parsed instead, so callers always get a usable colour.
     */
    public int getColorInt(){
        try {
            Debug.d(TAG, "getColorInt() is called : " + this.color);

            return Color.parseColor(this.color);
        }catch (Exception e){
            Debug.e(TAG, "Exception " + e.getMessage());

            return Color.parseColor(DEFAULT_COLOR);
        }
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isEnableClosingDay(){
        return this.enableClosingDay;
    }

    /**
     * Values for kitchenLevel; the (id, name) constructor uses 1, the standard mode.
     */
    public final static int LEVEL_KITCHEN = 2;
    public final static int STANDARD_KITCHEN = 1;
    public final static int DISABLE_KITCHEN = 0;

    @Expose
    @SerializedName("f")
    private boolean waitingWhenCash;

    @Expose
    @SerializedName("r")
    private int kitchenLevel;

    /**
     * Not exposed to Gson; the (id, name) constructor defaults it to 15.
     */
    private int orderSlot;

    public static final String DEFAULT_COLOR = "#2980b9";

    public static final long ID_DEFAULT_ONLINE_SALE = -987654;

    /**
     * Starts true, unlike Rubric.checked, and is never serialized.
     */
    public boolean checked = true;

    /**
     * The parameter order differs from the field order: waitingWhenCash comes fifth and
     * keyboardInfo sixth. Callers passing positional booleans must follow this signature, not the
     * field list.
     */
    public SaleMethod(long id, String name, boolean archived, boolean autoOpen, boolean waitingWhenCash, long keyboardInfo, boolean enableNote, boolean enableOrder, boolean enableClosingDay, int kitchenLevel, boolean enableOrderOnline, boolean enableDelivery, boolean enableShippingCost, String minimumOrder, String limitOrderSlot, String limitOrderGap, int orderSlot, String color){
        this.id = id;
        this.name = name;
        this.archived = archived;
        this.autoOpen = autoOpen;
        this.keyboardInfo = keyboardInfo;
        this.enableNote = enableNote;
        this.enableOrder = enableOrder;
        this.waitingWhenCash = waitingWhenCash;
        this.kitchenLevel = kitchenLevel;
        this.enableClosingDay = enableClosingDay;

        this.enableOrderOnline = enableOrderOnline;
        this.enableDelivery = enableDelivery;
        this.enableShippingCost = enableShippingCost;
        this.minimumOrder = minimumOrder;
        this.limitOrderSlot = limitOrderSlot;
        this.orderSlot = orderSlot;
        this.limitOrderGap = limitOrderGap;

        this.color = color;
    }

    /**
     * Defaults: not archived, no auto open, notes enabled, kitchen level 1, order slot 15,
     * keyboard info -99, colour "#111111", and null order limits. name may be null, as
     * SaleMethodInfoNote passes when it only knows the id.
     */
    public SaleMethod(long id, String name){
        this(id, name, false, false, false, -99L, true, false, false, 1, false, false, false, null, null, null, 15, "#111111");
    }

    /**
     * Every key is required, or JSONException is thrown. Flags are true only when equal to 1.
     * ticket_delivery feeds waitingWhenCash and enable_online_order feeds enableOrderOnline, the
     * same keys toJSON writes back.
     */
    public SaleMethod(JSONObject saleMethod) throws JSONException{
        this(saleMethod.getLong("id"), saleMethod.getString("name"), saleMethod.getInt("archive") == 1, saleMethod.getInt("auto_open") == 1, saleMethod.getInt("ticket_delivery") == 1,
                saleMethod.getLong("keyboard_info"), saleMethod.getInt("enable_note") == 1, saleMethod.getInt("enable_order") == 1, saleMethod.getInt("enable_closing_day") == 1, saleMethod.getInt("kitchen_level"),
                saleMethod.getInt("enable_online_order") == 1, saleMethod.getInt("enable_delivery") == 1, saleMethod.getInt("enable_shipping_cost") == 1, saleMethod.getString("minimum_order"), saleMethod.getString("limit_order_slot"),
                saleMethod.getString("limit_order_gap"), saleMethod.getInt("order_slot"), saleMethod.getString("color"));
    }

    /**
     * Returns null if the put fails, after logging it.
     */
    public JSONObject toJSONID(){
        try {
            JSONObject saleMethod = new JSONObject();
            saleMethod.put("id", id);

            return saleMethod;
        }catch (JSONException e){
            Debug.e(TAG, "JSONException " + e.getMessage());

            return  null;
        }
    }

    /**
     * Returns null on JSONException. A null color or order-limit string removes that key instead
     * of writing null.
     */
    public JSONObject toJSON(){
        try {
            JSONObject saleMethod = new JSONObject();
            saleMethod.put("id", id);
            saleMethod.put("name", name);
            saleMethod.put("auto_open", this.autoOpen ? 1 : 0);
            saleMethod.put("ticket_delivery", this.waitingWhenCash ? 1 : 0);
            saleMethod.put("kitchen_level", this.kitchenLevel);
            saleMethod.put("enable_note", this.enableNote ? 1 : 0);
            saleMethod.put("enable_order", this.enableOrder ? 1 : 0);

            saleMethod.put("enable_online_order", this.enableOrderOnline ? 1 : 0);

            saleMethod.put("enable_delivery", this.enableDelivery ? 1 : 0);
            saleMethod.put("enable_shipping_cost", this.enableShippingCost ? 1 : 0);
            saleMethod.put("minimum_order", this.minimumOrder);
            saleMethod.put("limit_order_slot", this.limitOrderSlot);
            saleMethod.put("limit_order_gap", this.limitOrderGap);
            saleMethod.put("order_slot", this.orderSlot);

            saleMethod.put("color", color);

            return saleMethod;
        }catch (JSONException e){
            Debug.e(TAG, "JSONException " + e.getMessage());

            return  null;
        }
    }

    public int getKitchenLevel() {
        return kitchenLevel;
    }

    public void setKitchenLevel(int kitchenLevel) {
        this.kitchenLevel = kitchenLevel;
    }

    public void setEnableNote(boolean enableNote) {
        this.enableNote = enableNote;
    }

    public void setOrderSlot(int orderSlot) {
        this.orderSlot = orderSlot;
    }

    public int getOrderSlot() {
        return orderSlot;
    }

    public void setEnableOrderOnline(boolean enableOrderOnline) {
        this.enableOrderOnline = enableOrderOnline;
    }

    public boolean isEnableOrderOnline() {
        return enableOrderOnline;
    }

    public void setEnableDelivery(boolean enableDelivery) {
        this.enableDelivery = enableDelivery;
    }

    public boolean isEnableDelivery() {
        return enableDelivery;
    }

    public boolean isEnableShippingCost() {
        return enableShippingCost;
    }

    public void setMinimumOrder(String minimumOrder) {
        this.minimumOrder = minimumOrder;
    }

    public String getMinimumOrder() {
        return minimumOrder;
    }

    public void setLimitOrderSlot(String limitOrderSlot) {
        this.limitOrderSlot = limitOrderSlot;
    }

    public String getLimitOrderSlot() {
        return limitOrderSlot;
    }

    public void setLimitOrderGap(String limitOrderGap) {
        this.limitOrderGap = limitOrderGap;
    }

    public String getLimitOrderGap() {
        return limitOrderGap;
    }

    public boolean isEnableNote() {
        return enableNote;
    }

    public void setEnableOrder(boolean enableOrder) {
        this.enableOrder = enableOrder;
    }

    public boolean isEnableOrder() {
        return enableOrder;
    }

    public boolean isWaitingWhenCash() {
        return waitingWhenCash;
    }

    public void setWaitingWhenCash(boolean waitingWhenCash) {
        this.waitingWhenCash = waitingWhenCash;
    }

    public long getKeyboardInfo() {
        return keyboardInfo;
    }

    public boolean isAutoOpen() {
        return autoOpen;
    }

    public void setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
