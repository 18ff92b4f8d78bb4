/*
 * Requests a named file from the multipos server and hands the reply's "response" object to the
 * caller as an org.json JSONObject. launch builds the request with getFile, wraps it in a
 * WebSocketTask and sends it through the application's client service, and the reply is handled on
 * the UI thread. Local mode, a missing service, a null reply and a parse exception all end in
 * onError, so a caller sees exactly one of the two callbacks.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.JsonObject
import org.json.JSONObject

abstract class GetSyncFileTask {
    abstract fun onSuccess(json: JSONObject)
    abstract fun onError()

    /**
     * For name "menu" the result is {"action":"get","type":"file","name":"menu"}; Gson stores a
     * null name as JSON null.
     */
    fun getFile(name: String?): JsonObject {
        val data = JsonObject()
        try {
            data.addProperty("action", "get")
            data.addProperty("type", "file")
            data.addProperty("name", name)
        } catch (e: Exception) {
            Debug.e(TAG, "Exception ${e.message}")
        }
        return data
    }

    fun launch(ctx: Activity, name: String?) {
        if (MultiPosClientService.isMultiposClientActive(ctx)) {
            val finalTask = getFile(name)
            val task: WebSocketTask = object : WebSocketTask(finalTask) {
                override fun onResponseCallback(jsonObject: JsonObject?) {
                    ctx.runOnUiThread {
                        try {
                            if (jsonObject == null) {
                                Debug.d(TAG, "jsonObject == null");
                                onError()
                            } else {
                                // The Gson tree is re-serialized to text and parsed again because
                                // onSuccess takes an org.json object; a missing "response" field
                                // makes toString throw, which the catch turns into onError.
                                val responseJsonObject = JSONObject(jsonObject.getAsJsonObject("response").toString())
                                onSuccess(responseJsonObject)
                            }
                        } catch (e: Exception) {
                            Debug.e(TAG, "Exception ${e.message}")
                            onError()
                        }
                    }
                }
            }
            // The service may not be bound yet; in that case the task ends in onError.
            val service = MyApplication.getInstance().multiposClientservice
            if (service != null) {
                // The application context is passed instead of the activity.
                service.sendTask(ctx.applicationContext, task)
            } else {
                onError()
            }
        } else {
            onError()
        }
    }

    companion object {
        private const val TAG = "GetSyncFileTask"
    }
}
