package com.evvador.datas.point_of_sale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.evvador.BR;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop (point of sale) as the back end gives it under "list" of /points_of_sale: its address,
 * legal numbers, fiscal year end, invoicing terms, logo (Base64 picture) and messaging topics. The
 * stored document also holds this device under "device", whose "activated" flag is read here.
 */
public class PointOfSale extends BaseObservable {

    /**
     * The shop fields start as empty strings rather than null, so the getters and getPhones can
     * use them without null checks.
     */
    public static final String TAG = "PointOfSale";

    private long id;
    private String name = "";
    private String address = "";
    private String postalCode = "";
    private String city = "";
    private String phone = "";
    private String mobile = "";
    private String website = "";
    private String reference = "";
    private String siret = "";
    private String naf = "";
    private String tvaNumber = "";
    private int closeDay = 31;
    private int closeMonth = 12;
    private long idPointOfStock = 0;
    private boolean enableOrder = false;
    private boolean mandatoryClient = false;
    /**
     * Stays true unless the stored document has a "device" entry whose "activated" is not 1.
     */
    private boolean activated = true;
    private String logo = "";
    private PointOfSaleCountry country;
    private JsonArray invoicingTerms = new JsonArray();
    private String[] messagingTopics = new String[0];
    private Bitmap bitmapLogo;
    private String description = "";
    // ticked in a list of points of sale
    public boolean checked = false;

    /**
     * The point of sale stored for this device, or null when none is stored yet.
     */
    public static PointOfSale get() {
        try {
            JSONObject stored = MyApplication.getInstance().getDatabase().pointOfSaleHelper.get();
            if (stored == null)
                return null;
            // Only the first entry of "list" is used. An empty list throws, and the catch below
            // returns null, the same result as when nothing is stored.
            PointOfSale pointOfSale = get(stored.getJSONArray("list").getJSONObject(0), false);
            if (pointOfSale != null && stored.has("device")) {
                // A "device" entry without "activated" counts as activated. Any value other than 1
                // marks the device as not activated.
                pointOfSale.activated = stored.getJSONObject("device").optInt("activated", 1) == 1;
            }
            return pointOfSale;
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
            return null;
        }
    }

    /**
     * @param light true to skip decoding the logo, for points of sale that are only listed
     */
    public static PointOfSale get(JSONObject json, boolean light) {
        try {
            PointOfSale pos = new PointOfSale();
            // "id" is the one required key: without it the whole point of sale is null. Every
            // other key falls back to a default.
            pos.id = json.getLong("id");
            pos.name = optString(json, "name");
            pos.address = optString(json, "address");
            pos.postalCode = optString(json, "postal_code");
            pos.city = optString(json, "city");
            pos.phone = optString(json, "phone");
            pos.mobile = optString(json, "mobile");
            pos.website = optString(json, "website");
            pos.reference = optString(json, "reference");
            pos.siret = optString(json, "siret");
            pos.naf = optString(json, "naf");
            pos.tvaNumber = optString(json, "tva_number");
            // When the keys are missing, the fiscal year ends on 31 December.
            pos.closeDay = json.optInt("close_day", 31);
            pos.closeMonth = json.optInt("close_month", 12);
            pos.idPointOfStock = json.optLong("id_point_of_stock", 0);
            // Both flags are on only for 1. Any other number, or a missing key, means off.
            pos.enableOrder = json.optInt("enable_order", 0) == 1;
            pos.mandatoryClient = json.optInt("mandatory_client", 0) == 1;
            pos.logo = optString(json, "logo");
            pos.description = optString(json, "description");
            if (json.has("country") && !json.isNull("country"))
                pos.country = new PointOfSaleCountry(JsonParser.parseString(json.getJSONObject("country").toString()).getAsJsonObject());
            if (json.has("invoicing_terms") && !json.isNull("invoicing_terms"))
                pos.invoicingTerms = JsonParser.parseString(json.getJSONArray("invoicing_terms").toString()).getAsJsonArray();
            // When "messaging_topics" is missing or not an array, the topics stay an empty array,
            // never null.
            JSONArray topics = json.optJSONArray("messaging_topics");
            if (topics != null) {
                pos.messagingTopics = new String[topics.length()];
                for (int i = 0; i < topics.length(); i++)
                    pos.messagingTopics[i] = topics.getString(i);
            }
            if (!light && !pos.logo.isEmpty()) {
                // A logo that is not valid Base64 throws, and the whole point of sale becomes
                // null. Bytes that are not a picture leave bitmapLogo null.
                byte[] bytes = Base64.decode(pos.logo, Base64.DEFAULT);
                pos.bitmapLogo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            return pos;
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
            return null;
        }
    }

    /**
     * A JSON null, or a missing key, gives "" here. Calling optString alone on a JSON null would
     * give the text "null".
     */
    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key, "");
    }

    /**
     * The editable fields, as the back end updates them.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        json.put("address", address);
        json.put("postal_code", postalCode);
        json.put("city", city);
        json.put("phone", phone);
        json.put("mobile", mobile);
        json.put("website", website);
        json.put("reference", reference);
        json.put("close_day", closeDay);
        json.put("close_month", closeMonth);
        json.put("enable_order", enableOrder ? 1 : 0);
        json.put("mandatory_client", mandatoryClient ? 1 : 0);
        // The Gson array goes back to org.json through its text. siret, naf, tva_number, logo,
        // description and country are not sent.
        json.put("invoicing_terms", new JSONArray(invoicingTerms.toString()));
        return json;
    }

    /**
     * What a customer display shows of the shop.
     */
    public JSONObject writeInternalJSON(Context ctx) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("address", address);
        json.put("postal_code", postalCode);
        json.put("city", city);
        json.put("phone", phone);
        json.put("website", website);
        json.put("logo", logo);
        return json;
    }

    public Bitmap getScaledBitmapLogo(Context ctx, int width) {
        if (bitmapLogo == null)
            return null;
        // Keeps the logo's aspect ratio. For example, a 400x100 logo scaled to width 200 gets
        // height 100*200/400 = 50. Both max(1) calls stop a zero width from dividing and a zero
        // height from being requested.
        int height = Math.max(1, bitmapLogo.getHeight() * width / Math.max(1, bitmapLogo.getWidth()));
        return Bitmap.createScaledBitmap(bitmapLogo, width, height, true);
    }

    public long getId() {
        return id;
    }

    @Bindable
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        notifyPropertyChanged(BR.name);
    }

    @Bindable
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
        notifyPropertyChanged(BR.address);
    }

    @Bindable
    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        notifyPropertyChanged(BR.postalCode);
    }

    @Bindable
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
        notifyPropertyChanged(BR.city);
    }

    @Bindable
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        notifyPropertyChanged(BR.phone);
    }

    @Bindable
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
        notifyPropertyChanged(BR.mobile);
    }

    @Bindable
    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
        notifyPropertyChanged(BR.website);
    }

    @Bindable
    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
        notifyPropertyChanged(BR.reference);
    }

    @Bindable
    public boolean isEnableOrder() {
        return enableOrder;
    }

    public void setEnableOrder(boolean enableOrder) {
        this.enableOrder = enableOrder;
        notifyPropertyChanged(BR.enableOrder);
    }

    @Bindable
    public boolean isMandatoryClient() {
        return mandatoryClient;
    }

    public void setMandatoryClient(boolean mandatoryClient) {
        this.mandatoryClient = mandatoryClient;
        notifyPropertyChanged(BR.mandatoryClient);
    }

    public String getSiret() {
        return siret;
    }

    /**
     * The SIREN, the first nine digits of the SIRET.
     */
    public String getSiren() {
        // For example, "12345678900012" gives "123456789". A value shorter than nine characters is
        // returned as it is.
        return siret.length() >= 9 ? siret.substring(0, 9) : siret;
    }

    /**
     * The phone and mobile numbers that are set, joined by " / ".
     */
    public String getPhones() {
        // For example, "01" and "06" give "01 / 06". When both are empty the result is "".
        if (phone.isEmpty())
            return mobile;
        return mobile.isEmpty() ? phone : phone + " / " + mobile;
    }

    public String getDescription() {
        return description;
    }

    public String getNaf() {
        return naf;
    }

    public String getTvaNumber() {
        return tvaNumber;
    }

    public int getCloseDay() {
        return closeDay;
    }

    public int getCloseMonth() {
        return closeMonth;
    }

    public void setCloseMonth(int closeMonth) {
        this.closeMonth = closeMonth;
    }

    public long getIdPointOfStock() {
        return idPointOfStock;
    }

    public boolean isActivated() {
        return activated;
    }

    public PointOfSaleCountry getCountry() {
        return country;
    }

    public JsonArray getInvoicingTerms() {
        return invoicingTerms;
    }

    public void setInvoicingTerms(JsonArray invoicingTerms) {
        this.invoicingTerms = invoicingTerms;
    }

    public String[] getMessagingTopics() {
        return messagingTopics;
    }

    public Bitmap getBitmapLogo() {
        return bitmapLogo;
    }

    @Override
    public String toString() {
        return name;
    }
}
