package com.evvador.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The keys of the app's local preferences. The reference is the key stored in the SharedPreferences
 * and the key of the preferences screen (R.xml.preferences); the default value gives the stored
 * type. Settings flagged synchronize are exported by LocalPreferenceManager.getAll(), those flagged
 * multiposSync are sent by a multipos server to its clients and locked on the clients' settings
 * screen.
 */
public enum LocalPreferenceConstant {

    // Settings shared by the shop's terminals
    AUTHORIZE_TYPE_FREE("AUTHORIZE_TYPE_FREE", false, true, true),
    /**
     * The default value's class decides which SharedPreferences getter reads the key. Storing
     * another type under a key makes that getter throw ClassCastException.
     */
    autoCumulOrder("autoCumulOrder", true, true, true),
    AUTOMATIC_LOGOUT("AUTOMATIC_LOGOUT", "0", true, true),
    balanceGestionType("balanceGestionType", "1", true, true),
    CASHFLOW("CASHFLOW", false, true, true),
    /**
     * Stored as text, not as a number.
     */
    CASHFLOW_DAILY("CASHFLOW_DAILY", "-99", true, true),
    CASHFLOW_REPORT("CASHFLOW_REPORT", false, true, true),
    CHANGE_ON_FAST_CASH("CHANGE_ON_FAST_CASH", false, true, true),
    ENABLE_KITCHEN_HISTORY("ENABLE_KITCHEN_HISTORY", false, true, true),
    eOdInfoOrder("eOdInfoOrder", false, true, true),
    eOdPrintInvoices("eOdPrintInvoices", false, true, true),
    FORCE_CHECK_CLIENT_ACCOUNT("FORCE_CHECK_CLIENT_ACCOUNT", false, true, true),
    HANDLE_CB_MAIL("HANDLE_CB_MAIL", false, true, true),
    HANDLE_CB_SMS("HANDLE_CB_SMS", false, true, true),
    JUSTIFICATIF_LIBELLE("JUSTIFICATIF_LIBELLE", "", true, true),
    mail("mail", "", true, true),
    MANUAL_KITCHEN_LEVEL("MANUAL_KITCHEN_LEVEL", false, true, true),
    NB_PRINT_PREPARE("NB_PRINT_PREPARE", "1", true, true),
    NB_PRINT_TICKET("NB_PRINT_TICKET", "1", true, true),
    NOTE_DISPLAY_BY("NOTE_DISPLAY_BY", "0", true, true),
    NOTE_SORT_BY("NOTE_SORT_BY", "0", true, true),
    OPEN_NOTE_SWITCH_VENDOR("OPEN_NOTE_SWITCH_VENDOR", false, true, true),
    PREFERENCE_ENABLE_CASHBACK("PREFERENCE_ENABLE_CASHBACK", false, true, true),
    PREFERENCE_ENABLE_TIPS("PREFERENCE_ENABLE_TIPS", false, true, true),
    PREFERENCE_LIMIT_CLOSE_THE_DAY("PREFERENCE_LIMIT_CLOSE_THE_DAY", "0", true, true),
    PREFERENCE_NB_PRINT_STICKER("PREFERENCE_NB_PRINT_STICKER", "2", true, true),
    PREFERENCE_PRINT_NOTE_AUTOMATIC("PREFERENCE_PRINT_NOTE_AUTOMATIC", false, true, true),
    PREFERENCE_PRINT_ORDERS_AUTOMATIC("PREFERENCE_PRINT_ORDERS_AUTOMATIC", "0", true, true),
    PREFERENCE_PRINT_ORDERS_TYPE("PREFERENCE_PRINT_ORDERS_TYPE", "0", true, true),
    PREFERENCE_PRINT_PREPARE_AUTOMATIC("PREFERENCE_PRINT_PREPARE_AUTOMATIC", false, true, true),
    PREFERENCE_PRINT_TICKET_AUTOMATIC("PREFERENCE_PRINT_TICKET_AUTOMATIC", false, true, true),
    PRINT_ANNONCE_MEMO("PRINT_ANNONCE_MEMO", false, true, true),
    PRINT_AUTO_BARCODE("PRINT_AUTO_BARCODE", false, true, true),
    PRINT_AVERAGE_PEOPLE("PRINT_AVERAGE_PEOPLE", false, true, true),
    PRINT_CB_RECEIPT_CLIENT("PRINT_CB_RECEIPT_CLIENT", true, true, true),
    PRINT_CB_RECEIPT_MERCHANT("PRINT_CB_RECEIPT_MERCHANT", true, true, true),
    PRINT_COMMENTS("PRINT_COMMENTS", false, true, true),
    PRINT_DIVISION_BY_RUBRIC("PRINT_DIVISION_BY_RUBRIC", false, true, true),
    PRINT_DIVISION_BY_SALE_METHODS("PRINT_DIVISION_BY_SALE_METHODS", true, true, true),
    PRINT_DIVISION_BY_SELLERS_COLLECTION("PRINT_DIVISION_BY_SELLERS_COLLECTION", false, true, true),
    PRINT_DIVISION_BY_SELLERS_SALES("PRINT_DIVISION_BY_SELLERS_SALES", false, true, true),
    PRINT_SENDED_PRODUCTS("PRINT_SENDED_PRODUCTS", false, true, true),
    PRINT_TICKET_OPERATOR("PRINT_TICKET_OPERATOR", false, true, true),
    PRINT_TICKET_QRCODE("PRINT_TICKET_QRCODE", false, true, true),
    PRINT_ZERO_PRODUCTS("PRINT_ZERO_PRODUCTS", false, true, true),
    printCstmMsg("printCstmMsg", "", true, true),
    printPromoMsg("printPromoMsg", "", true, true),
    ROOM_GESTION("ROOM_GESTION", false, true, true),
    STOCK_CLOUD_CHECK_NOTE("STOCK_CLOUD_CHECK_NOTE", true, true, true),
    STOCK_GESTION("STOCK_GESTION", false, true, true),
    STOCK_GESTION_SERVICE("STOCK_GESTION_SERVICE", false, true, true),
    STOCK_GESTION_STATE_ONLY_MINIMUM("STOCK_GESTION_STATE_ONLY_MINIMUM", false, true, true),
    /**
     * Long default, so the key is read with getLong; storing an int here would throw on reading.
     */
    TAX_GROUPING_PROCESSING_FEES("TAX_GROUPING_PROCESSING_FEES", 0L, true, true),
    TICKET_GIFT_LIBELLE("TICKET_GIFT_LIBELLE", "", true, true),

    // Settings of this terminal only
    activateLogs("activateLogs", false, true, false),
    activatePing("activatePing", false, true, false),
    autoCashDrawer("autoCashDrawer", false, true, false),
    DISABLE_CUST_DISPLAY("DISABLE_CUST_DISPLAY", false, true, false),
    enableCashDrawer("enableCashDrawer", false, true, false),
    LOGO_LAYOUT("LOGO_LAYOUT", "1", true, false),
    ORIENTATION("ORIENTATION", "", true, false),
    PREFERENCE_GEHO_IP("PREFERENCE_GEHO_IP", "", true, false),
    PREFERENCE_GEHO_PORT("PREFERENCE_GEHO_PORT", "", true, false),
    /**
     * Integer default, read with getInt, unlike the numeric settings above that are stored as
     * text.
     */
    prefix("prefix", 1, true, false),
    PROTOCOL_PAYBRIDGE_PRINT("PROTOCOL_PAYBRIDGE_PRINT", false, true, false),
    SCAN_MODE("SCAN_MODE", false, true, false),
    SCREEN_KITCHEN_DISABLE("SCREEN_KITCHEN_DISABLE", "", true, false),
    SUM_UP_GESTION("SUM_UP_GESTION", false, true, false),
    VFDMessage("VFDMessage", "", true, false),
    VIVAWALLET_TIPS_ENABLE("VIVAWALLET_TIPS_ENABLE", false, true, false),
    ZALSAVEL_ENABLE_INSTALLMENTS("ZALSAVEL_ENABLE_INSTALLMENTS", false, true, false),
    ZALSAVEL_ENABLE_LOGIN("ZALSAVEL_ENABLE_LOGIN", false, true, false),
    ZALSAVEL_ENABLE_TIPPING("ZALSAVEL_ENABLE_TIPPING", false, true, false),
    DEVICE_NAME("DEVICE_NAME", "", true, false),
    MULTIPOS_MODE("MULTIPOS_MODE", false, true, false),
    /**
     * The switch for receiving shared settings is itself local to each terminal.
     */
    PREFERENCE_MULTIPOS_SYNC_SETTINGS("PREFERENCE_MULTIPOS_SYNC_SETTINGS", false, true, false),

    // State of this terminal, neither exported nor shared
    activatePaymentTerminal("activatePaymentTerminal", true, false, false),
    CLOUD_PRINT_MEDIA_SIZE("CLOUD_PRINT_MEDIA_SIZE", 4, false, false),
    COIN_ACCEPTOR_FORCE_RECONNECT("COIN_ACCEPTOR_FORCE_RECONNECT", false, false, false),
    CURRENT_EXERCICE("CURRENT_EXERCICE", "", false, false),
    /**
     * Long default, read with getLong.
     */
    CURRENT_LOGGED_VENDOR("CURRENT_LOGGED_VENDOR", -99L, false, false),
    CURRENT_POINT_OF_SALE("CURRENT_POINT_OF_SALE", "", false, false),
    CURRENT_POINT_OF_SALE_SIREN("CURRENT_POINT_OF_SALE_SIREN", "", false, false),
    CURRENT_SELECT_KITCHEN_LEVEL("CURRENT_SELECT_KITCHEN_LEVEL", 0, false, false),
    CURRENT_VERSION("CURRENT_VERSION", "", false, false),
    DATE_OF_THE_DAY("DATE_OF_THE_DAY", "", false, false),
    ENABLE_SHARED_NOTE("ENABLE_SHARED_NOTE", false, false, false),
    ENABLE_SHARED_NOTE_IP("ENABLE_SHARED_NOTE_IP", "", false, false),
    ENABLE_SHARED_NOTE_PORT("ENABLE_SHARED_NOTE_PORT", "", false, false),
    /**
     * The stored key is the reference, "coin_acceptor.json", not the constant's name; toString
     * returns that key too.
     */
    FILE_COIN_ACCEPTOR("coin_acceptor.json", "", false, false),
    GRID_PRODUCT_SIZE("GRID_PRODUCT_SIZE", "", false, false),
    IS_COIN_ACCEPTOR_ONLINE("IS_COIN_ACCEPTOR_ONLINE", true, false, false),
    lastSynchronization("lastSynchronization", "", false, false),
    MERCHANTID("MERCHANTID", "", false, false),
    MULTIPOS_MESSAGE("MULTIPOS_MESSAGE", "", false, false),
    MY_DEVICE_IP("MY_DEVICE_IP", "", false, false),
    nNote("nNote", 0, false, false),
    /**
     * Float default, read with getFloat and exported as a double.
     */
    NOTE_WEIGHT_LAYOUT("NOTE_WEIGHT_LAYOUT", 0f, false, false),
    nTicket("nTicket", 0, false, false),
    PROTOCOL_CCV_IN_TRANSACTION("PROTOCOL_CCV_IN_TRANSACTION", false, false, false),
    PROTOCOL_CCV_IN_TRANSACTION_AMOUNT("PROTOCOL_CCV_IN_TRANSACTION_AMOUNT", "", false, false),
    PROTOCOL_CCV_IN_TRANSACTION_NOTES("PROTOCOL_CCV_IN_TRANSACTION_NOTES", 0L, false, false),
    PROTOCOL_CCV_PREFERENCES("PROTOCOL_CCV_PREFERENCES", "", false, false),
    PROTOCOL_CONCERT_IP_ADDRESS("PROTOCOL_CONCERT_IP_ADDRESS", "", false, false),
    PROTOCOL_CONCERT_MODEL_TPE("PROTOCOL_CONCERT_MODEL_TPE", "", false, false),
    PROTOCOL_CONCERT_PORT("PROTOCOL_CONCERT_PORT", "", false, false),
    PROTOCOL_PAYBRIDGE_IP_ADDRESS("PROTOCOL_PAYBRIDGE_IP_ADDRESS", "", false, false),
    /**
     * The port is kept as text with a text default, so reading it with getInt would throw.
     */
    PROTOCOL_PAYBRIDGE_PORT("PROTOCOL_PAYBRIDGE_PORT", "7070", false, false),
    ROOM_PLAN_TYPE_SM_("ROOM_PLAN_TYPE_SM_", 0L, false, false),
    SMILE_AND_PAY_CASHIER_ID("SMILE_AND_PAY_CASHIER_ID", "", false, false),
    SMILE_AND_PAY_STORE_ID("SMILE_AND_PAY_STORE_ID", "", false, false),
    SMILE_AND_PAY_TOKEN("SMILE_AND_PAY_TOKEN", "", false, false),
    STAR_MPOP_CONNECTION("STAR_MPOP_CONNECTION", "", false, false),
    STAR_MPOP_DEVICE("STAR_MPOP_DEVICE", "", false, false),
    STATISTIC_FROM("STATISTIC_FROM", "", false, false),
    STATISTIC_TO("STATISTIC_TO", "", false, false),
    SUM_UP_PASSWORD("SUM_UP_PASSWORD", "", false, false),
    SUM_UP_REFRESH_TOKEN("SUM_UP_REFRESH_TOKEN", "", false, false),
    SUM_UP_USERNAME("SUM_UP_USERNAME", "", false, false),
    VIVAWALLET_JSONRESULT("VIVAWALLET_JSONRESULT", "", false, false),
    VIVAWALLET_NOTEID("VIVAWALLET_NOTEID", 0L, false, false),
    ZALSAVEL_CONNECTED("ZALSAVEL_CONNECTED", false, false, false),
    ZOOM_ROOM_PLAN("ZOOM_ROOM_PLAN", 0f, false, false);

    private final String reference;
    private final Object defaultValue;
    private final boolean synchronize;
    private final boolean multiposSync;

    /**
     * defaultValue should be a Boolean, Integer, Long, Float or String. Any other type falls into
     * the String branch of toJSONObject, whose cast then throws.
     */
    LocalPreferenceConstant(String reference, Object defaultValue, boolean synchronize, boolean multiposSync) {
        this.reference = reference;
        this.defaultValue = defaultValue;
        this.synchronize = synchronize;
        this.multiposSync = multiposSync;
    }

    public String getReference() {
        return reference;
    }

    public boolean isSynchronize() {
        return synchronize;
    }

    public boolean isMultiposSync() {
        return multiposSync;
    }

    /**
     * False for every constant whose default is not a Boolean, rather than an error.
     */
    public boolean getBooleanDefaultValue() {
        return defaultValue instanceof Boolean && (Boolean) defaultValue;
    }

    /**
     * The stored value as {"key", "type", "value"}, the form LocalPreferenceManager.insert reads.
     */
    public JSONObject toJSONObject(Context ctx) throws JSONException {
        // The getter is chosen from the default's type, so a value stored under another type
        // throws ClassCastException here.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        JSONObject object = new JSONObject();
        object.put("key", reference);
        if (defaultValue instanceof Boolean) {
            object.put("type", "Boolean");
            object.put("value", settings.getBoolean(reference, (Boolean) defaultValue));
        } else if (defaultValue instanceof Integer) {
            object.put("type", "Integer");
            object.put("value", settings.getInt(reference, (Integer) defaultValue));
        } else if (defaultValue instanceof Long) {
            object.put("type", "Long");
            object.put("value", settings.getLong(reference, (Long) defaultValue));
        } else if (defaultValue instanceof Float) {
            object.put("type", "Float");
            // Widened to double for JSON: 0.1f becomes 0.10000000149011612.
            object.put("value", (double) settings.getFloat(reference, (Float) defaultValue));
        } else {
            object.put("type", "String");
            object.put("value", settings.getString(reference, (String) defaultValue));
        }
        return object;
    }

    @Override
    public String toString() {
        return reference;
    }
}
