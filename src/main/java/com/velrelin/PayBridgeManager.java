package com.velrelin;

import android.content.Context;

import com.evvador.http.MyHttpConnection;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PayBridgeManager {
    private final String TAG = "PayBridgeManager";

    private Context activity;

    private JSONObject result;
    private String ip, port;


    public PayBridgeManager(Context activity) {
        this.activity = activity;

        // The address defaults to empty and the port to 7070 when they are not stored.
        this.ip = LocalPreferenceManager.getInstance(activity).getString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_IP_ADDRESS,"");
        this.port = LocalPreferenceManager.getInstance(activity).getString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_PORT,"7070");
    }

    public JSONObject bridgeNFC(){
        // The NFC request carries an empty JSON object as its body.
        JSONObject jsonObject = new JSONObject();

        RequestBody body = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));

        Debug.d(TAG, "body = " + jsonObject.toString());

        MyHttpConnection conn = new MyHttpConnection(activity);
        result = conn.launchURLRequestUNSAFE("https://"+ip+":"+port+"/nfc", body, "POST");

        return result;
    }

    public JSONObject bridgePay(PaymentParams paymentParams){
        try {
            JSONObject jsonObject = new JSONObject();
            // The amount is sent in hundredths without its sign: 12.5 gives 1250 and -3.75 gives
            // 375, with Math.round taking the nearest whole value.
            jsonObject.put("amount", Math.abs(Math.round(paymentParams.getAmount() * 100F)));
            jsonObject.put("document", paymentParams.getDocument());

            RequestBody body = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));

            Debug.d(TAG, "body = " + jsonObject.toString());

            MyHttpConnection conn = new MyHttpConnection(activity);
            result = conn.launchURLRequestUNSAFE("https://"+ip+":"+port+"/payment", body, "POST");

            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject bridgePrint(byte[] bytes){
        try {
            JSONObject jsonObject = new JSONObject();
            // The bytes travel as a hex string made by Tools.bytesToHex.
            jsonObject.put("data", Tools.bytesToHex(bytes));

            RequestBody body = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));

            Debug.d(TAG, "body = " + jsonObject.toString());

            MyHttpConnection conn = new MyHttpConnection(activity);
            result = conn.launchURLRequestUNSAFE("https://"+ip+":"+port+"/print", body, "POST");

            return result;
        } catch (JSONException e) {
            return null;
        }
    }
}
