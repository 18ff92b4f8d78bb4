/*
 * Models a stored value such as an asset, gift card or check, with a reference, an expiration
 * date, a point of sale, a privacy setting, a used flag and the payments made against it. An Asset
 * comes either from server JSON, along with any payments, or from generate, which builds a new
 * reference and expiration date from the service date and the expiration-days setting in the
 * database. isExpired compares a service date with the stored expiration; both dates use the
 * yyyy-MM-dd format.
 */
package com.evvador.datas;

import android.content.Context;

import com.evvador.datas.payment.Movement;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Asset {

    private final String reference;
    private final String expiration;
    private final long pointOfSale;
    private final float amount;
    private float initialAmount = 0f;
    private final String name;
    private final String date;
    private final String dateUsed;
    private final int type;
    private boolean used;
    private final int privacy;
    private final PaymentArrayList payments;

    public float getInitialAmount() {
        return initialAmount;
    }

    /**
     * amount and initial_amount are read as strings and parsed, so a non-numeric value throws
     * NumberFormatException rather than JSONException; a missing key throws JSONException.
     */
    public Asset(JSONObject jsonObject) throws JSONException {
        this(jsonObject.getInt("type"),
                jsonObject.getString("reference"),
                jsonObject.getString("name"),
                jsonObject.getString("date"),
                jsonObject.getString("expiration"),
                Float.parseFloat(jsonObject.getString("amount")),
                jsonObject.getLong("id_point_of_sale"),
                jsonObject.getInt("privacy"),
                jsonObject.getInt("used") == 1,
                jsonObject.getString("date_used"),
                Float.parseFloat(jsonObject.getString("initial_amount")));

        // Payments are optional; each element becomes a Movement appended to the empty list
        // created by the delegated constructor.
        if(jsonObject.has("payments")) {
            JSONArray payments = jsonObject.getJSONArray("payments");
            for (int i = 0; i < payments.length(); i += 1) {
                this.payments.add(new Movement(payments.getJSONObject(i)));
            }
        }
    }

    public int getType() {
        return type;
    }

    /**
     * The payments list always starts empty here; only the JSON constructor fills it.
     */
    public Asset(int type, String reference, String name, String date, String expiration, float amount, long pointOfSale, int privacy, boolean used, String dateUsed, float initialAmount) {
        this.reference = reference;
        this.expiration = expiration;
        this.name = name;
        this.amount = amount;
        this.date = date;
        this.type = type;
        this.dateUsed = dateUsed;
        this.pointOfSale = pointOfSale;
        this.privacy = privacy;
        this.used = used;
        this.payments = new PaymentArrayList();
        this.initialAmount = initialAmount;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getDateUsed() {
        return dateUsed;
    }

    public static final String TAG = "Asset";
    /**
     * Values stored in type; generate always uses TYPE_ASSET.
     */
    public static final int TYPE_ASSET = 1;
    public static final int TYPE_GIFT_CARD = 3;
    public static final int TYPE_CHECK = 4;

    /**
     * Returns null after logging if the date cannot be parsed, the prefix is not a number, or a
     * null is hit along the way, so callers must check for null.
     */
    public static Asset generate(Context c, String serviceDate, float amount) {
        Debug.d(TAG, "generate() is called / serviceDate = " + serviceDate + " / amount = " + amount);
        int duration = MyApplication.getInstance().getDatabase().assetSettingHelper.getExpirationDays();
        int privacy = MyApplication.getInstance().getDatabase().assetSettingHelper.getPrivacy();
        // The sign is dropped, so an amount of -12.5 produces an asset worth 12.5.
        amount = Math.abs(amount);
        StringBuilder reference = new StringBuilder();
        String prefix;
        try {
            LocalPreferenceManager localPreferenceManager = LocalPreferenceManager.getInstance(c);
            prefix = String.valueOf(localPreferenceManager.getInteger(LocalPreferenceConstant.prefix, 1));

            Calendar calendarGenerationDate = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat0 = new SimpleDateFormat("HHmmss", Locale.getDefault());
            // The time of day is taken before the calendar is moved to the service date, so the
            // reference joins the time of generation with the date of expiration.
            String generationTime = simpleDateFormat0.format(calendarGenerationDate.getTime());
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            calendarGenerationDate.setTime(simpleDateFormat2.parse(serviceDate)); // serviceDate
            // Calendar rolls over month and year ends, so a service date near the end of a month
            // plus 30 days lands in the following month.
            calendarGenerationDate.add(Calendar.DAY_OF_MONTH, duration); // waiting duration
            SimpleDateFormat expirateDateformat = new SimpleDateFormat("yyMMdd", Locale.getDefault());
            // Reference layout: 6 digits yyMMdd of the expiration, 6 digits HHmmss, then the
            // prefix digits, then one control digit; with prefix 1 this gives 14 characters.
            reference.append(expirateDateformat.format(calendarGenerationDate.getTime())); // expiration date
            reference.append(generationTime); // generation time
            reference.append(prefix); // POS prefix
            Random rand = new Random();
            // nextInt(9) gives 0 to 8, so the control digit is 1 to 9 and never 0; it is random,
            // not computed from the other digits.
            int control = rand.nextInt(9) + 1;
            reference.append(String.valueOf(control));

            Debug.d(TAG, "builder = " + reference.toString());
            // amount and initialAmount get the same value; the expiration is stored as yyyy-MM-dd,
            // and name and dateUsed are empty.
            return new Asset(TYPE_ASSET, reference.toString(), "", Tools.now(), simpleDateFormat2.format(calendarGenerationDate.getTime()), amount, MyApplication.getPointOfSaleInfos().getId(), privacy, false,"", amount);
        } catch (ParseException pe) {
            Debug.e(TAG, "ParseException", pe);
        } catch (NumberFormatException nfe) {
            Debug.e(TAG, "NumberFormatException", nfe);
        } catch (NullPointerException npe) {
            Debug.e(TAG, "NullPointerException", npe);
        }

        return null;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public String getReference() {
        return reference;
    }

    public String getExpiration() {
        return expiration;
    }

    public long getPointOfSale() {
        return pointOfSale;
    }

    public float getAmount() {
        return amount;
    }

    public int getPrivacy() {
        return privacy;
    }

    public boolean isUsed() {
        return used;
    }

    /**
     * Expired only when the expiration is strictly before the service date, so the expiration day
     * itself still counts as valid; if either date fails to parse, the result is false.
     */
    public boolean isExpired(String serviceDate) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date1 = simpleDateFormat.parse(serviceDate);
            Date date2 = simpleDateFormat.parse(expiration);
            if (date2 != null && date2.compareTo(date1) < 0) {
                return true;
            }
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException " + e.getMessage());
        }
        return false;
    }

    public PaymentArrayList getPayments() {
        return payments;
    }
}
