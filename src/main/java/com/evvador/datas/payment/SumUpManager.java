package com.evvador.datas.payment;

import android.app.Activity;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpLogin;
import com.fenvevo.merchant.reader.api.SumUpPayment;
import com.fenvevo.merchant.reader.models.TransactionInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's side of SumUp: the merchant's login (an OAuth token from the SumUp API, handed to the
 * card-reader SDK), the checkout through the SDK (its result comes back to CreditCardPaymentManager
 * with request code 986) and refunds through the SumUp API. The API address is the string setting
 * sumup_api_url.
 */
public class SumUpManager {
    public static final String TAG = "SumUpManager";
    public static final int REQUEST_CODE_LOGIN = 985;
    public static final int REQUEST_CODE_PAYMENT = 986;

    private final Activity activity;

    public SumUpManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when SumUp is the payment terminal but the reader SDK has no merchant session yet, so
     * the login dialog must be shown.
     */
    public static boolean gestionSumUp(Activity activity) {
        return LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.SUM_UP_GESTION, false)
                && !SumUpAPI.isLoggedIn();
    }

    public void loginSumUp(String accessToken) {
        SumUpLogin login = SumUpLogin.builder(MyApplication.SUM_UP_AFFILIATE_KEY).accessToken(accessToken).build();
        SumUpAPI.openLoginActivity(activity, login, REQUEST_CODE_LOGIN);
    }

    public void preparePayment() {
        SumUpAPI.prepareForCheckout();
    }

    /**
     * Charges amount, the tip on top of it; the receipt goes to the mail or the phone when given.
     */
    public void payment(float amount, String mail, String phone, float tips) {
        SumUpPayment.Builder builder = SumUpPayment.builder()
                .total(new BigDecimal(String.valueOf(amount)).setScale(2, RoundingMode.HALF_UP))
                .currency(MerchantAccount.Companion.getInstance().currency.getCode())
                .title(activity.getString(R.string.payment));
        if (tips > 0)
            builder.tip(new BigDecimal(String.valueOf(tips)).setScale(2, RoundingMode.HALF_UP));
        if (mail != null && !mail.isEmpty())
            builder.receiptEmail(mail);
        if (phone != null && !phone.isEmpty())
            builder.receiptSMS(phone);
        SumUpAPI.checkout(activity, builder.build(), REQUEST_CODE_PAYMENT);
    }

    /**
     * Returns the access token and the refresh token of the merchant account, or nulls when the
     * SumUp API refuses or can't be reached.
     */
    public String[] getTokenByEmail(String mail, String password) {
        String[] tokens = new String[2];
        try {
            String form = "grant_type=password"
                    + "&client_id=" + URLEncoder.encode(MyApplication.SUM_UP_AFFILIATE_KEY, "UTF-8")
                    + "&username=" + URLEncoder.encode(mail, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8");
            JSONObject answer = call("POST", "/token", form, "application/x-www-form-urlencoded", null);
            if (answer != null) {
                tokens[0] = answer.optString("access_token", null);
                tokens[1] = answer.optString("refresh_token", null);
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return tokens;
    }

    /**
     * Refunds amount of the transaction; callable runs on the UI thread once the API has accepted.
     */
    public void refund(String mail, String password, float amount, String transactionCode, Callable<Void> callable) {
        String token = getTokenByEmail(mail, password)[0];
        if (token == null || token.isEmpty()) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("amount", new BigDecimal(String.valueOf(amount)).setScale(2, RoundingMode.HALF_UP));
            if (call("POST", "/v0.1/me/refund/" + transactionCode, body.toString(), "application/json", token) != null && callable != null) {
                activity.runOnUiThread(() -> {
                    try {
                        callable.call();
                    } catch (Exception e) {
                        Debug.e(TAG, "Exception " + e.getMessage());
                    }
                });
            }
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * What the app keeps of a SumUp transaction (movement comment and card receipt); refunds read
     * its transaction_code.
     */
    public JSONObject toJSON(TransactionInfo transactionInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transaction_code", transactionInfo.getTransactionCode());
            jsonObject.put("amount", transactionInfo.getAmount().doubleValue());
            jsonObject.put("tip_amount", transactionInfo.getTipAmount().doubleValue());
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        return jsonObject;
    }

    /**
     * One request to the SumUp API, off the UI thread; returns the JSON answer of a 2xx response,
     * else null.
     */
    private JSONObject call(String method, String path, String body, String contentType, String token) {
        final JSONObject[] result = new JSONObject[1];
        Thread thread = new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(activity.getString(R.string.sumup_api_url) + path).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                connection.setRequestProperty("Content-Type", contentType);
                if (token != null)
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                if (code >= 200 && code < 300) {
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) > 0)
                            bytes.write(buffer, 0, n);
                        String text = bytes.toString("UTF-8").trim();
                        result[0] = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                    }
                } else {
                    Debug.e(TAG, "SumUp API " + path + " answered " + code);
                }
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }
}
