/*
 * Holds connection, POS and other settings parsed from a JSON object with the keys ip, port,
 * printerStatus and isCloseDayAutomatically. Each constructor either parses text or takes an
 * existing object, then fills the fields from it. The static createPreferences helpers each build
 * JSON with one group of those keys, and toJson returns the backing object.
 */
package com.lornerex.utility;

import GALTADEX.OPI.Message.PrinterStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesManager {
    private final String TAG = "PreferencesManager";

    private JSONObject preferenceJson;

    //Connection settings
    private String ip;
    private String port;

    //POS settings
    private PrinterStatus printerStatus;

    //Other settings
    private boolean isCloseDayAutomatically = false;

    public PreferencesManager(String preferenceJson){
        // Null or empty text leaves every field at its default (null, or false for
        // isCloseDayAutomatically) and backs the manager with an empty JSONObject.
        if (preferenceJson != null && !preferenceJson.isEmpty()){
            try {
                this.preferenceJson = new JSONObject(preferenceJson);
                // Keys are read in order. A missing or mistyped key throws JSONException, which is
                // printed, and fields after it keep their defaults. Example: JSON holding only ip
                // and port sets both and leaves printerStatus null.
                ip = this.preferenceJson.getString("ip");
                port = this.preferenceJson.getString("port");

                //POS settings
                printerStatus = PrinterStatus.valueOf(this.preferenceJson.getString("printerStatus"));

                //Other settings
                isCloseDayAutomatically = this.preferenceJson.getBoolean("isCloseDayAutomatically");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            this.preferenceJson = new JSONObject();
        }
    }

    public PreferencesManager(JSONObject preferenceJson){
        if (preferenceJson != null && preferenceJson.length() > 0){
            // Keeps the caller's object itself, so toJson returns that same instance and later
            // changes to it are shared.
            this.preferenceJson = preferenceJson;
            try {
                ip = this.preferenceJson.getString("ip");
                port = this.preferenceJson.getString("port");

                //POS settings
                printerStatus = PrinterStatus.valueOf(this.preferenceJson.getString("printerStatus"));

                //Other settings
                isCloseDayAutomatically = this.preferenceJson.getBoolean("isCloseDayAutomatically");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            this.preferenceJson = new JSONObject();
        }
    }

    public static JSONObject createPreferences(String ip, String port){
        JSONObject result = new JSONObject();
        try {
            result.put("ip", ip);
            result.put("port", port);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static JSONObject createPreferences(String printerStatus, boolean isCloseDayAutomatically){
        JSONObject result = new JSONObject();
        try {
            result.put("printerStatus", printerStatus);
            result.put("isCloseDayAutomatically", isCloseDayAutomatically);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public PrinterStatus getPrinterStatus() {
        return printerStatus;
    }

    public JSONObject toJson(){
        return preferenceJson;
    }

    public boolean isCloseDayAutomatically() {
        return isCloseDayAutomatically;
    }
}
