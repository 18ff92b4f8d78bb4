package com.sunmi;

import org.json.JSONException;
import org.json.JSONObject;

import sunmi.ds.callback.ISendCallback;
import sunmi.ds.data.DSData;
import sunmi.ds.data.DataPacket;

/**
 * Builds the packets sent to the customer screen app.
 */
public class UPacketFactory {

    /**
     * A packet asking the app recPackageName to show jsonStr, a JSON object with a "title" and a
     * "content", as text.
     */
    public static DataPacket buildShowText(String recPackageName, String jsonStr, ISendCallback callback) throws JSONException {
        Data data = new Data();
        data.data = jsonStr;
        data.dataModel = DataModel.TEXT;
        JSONObject object = new JSONObject();
        // jsonStr goes in as a string value. It is therefore escaped inside the packet rather than
        // nested as an object, and the receiver must parse it again.
        object.put("data", data.data);
        object.put("dataModel", data.dataModel.name());
        return new DataPacket.Builder(DSData.DataType.DATA).recPackName(recPackageName).data(object.toString()).addCallback(callback).build();
    }
}
