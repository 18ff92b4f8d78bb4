/*
 * Refreshes one locally stored printer from the Multipos server and reports the outcome through
 * three abstract callbacks that a subclass supplies. execute builds a printer query keyed by the
 * local printer's originId and wraps it in an anonymous WebSocketTask, which it hands to the
 * client service. The reply is handled on the activity's UI thread, where the server list is
 * decoded and the local row is either removed or rewritten.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import android.content.Context
import com.evvador.datas.MyPrinter
import com.evvador.printing.DevicePrinter
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * Synchronises a remote printer entry (from server) into the local database.
 */
abstract class SyncPrinterTask {

    /**
     * Receives the server copy after its ids have been rewritten and it has been inserted into the
     * local database.
     */
    abstract fun onUpdate(newPrinter: MyPrinter)
    abstract fun onError()
    abstract fun onDelete()

    fun execute(activity: Activity, basePrinter: MyPrinter) {
        val printerJson = WebSocketTask.getPrinter(activity, basePrinter.originId)
        val webSocketTask = object : WebSocketTask(printerJson) {
            override fun onResponseCallback(jsonObject: JsonObject?) {
                activity.runOnUiThread {
                    try {
                        val printersJson = jsonObject!!.getAsJsonObject("response").getAsJsonArray("list")
                        Debug.d(TAG, "printersJson ${printersJson.size()}")
                        val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                        val type = object : TypeToken<ArrayList<MyPrinter>>() {}.type
                        // Only fields marked with Expose are read from each server entry.
                        val printers = gson.fromJson<ArrayList<MyPrinter>>(printersJson.toString(), type)
                        // An empty list means the server no longer has this printer, so the local
                        // row is removed by its local id. With two or more entries neither branch
                        // runs and no callback fires.
                        if (printers.isEmpty()) {
                            MyApplication.getInstance().database.printerHelper.remove(basePrinter.id)
                            onDelete()
                        } else if (printers.size == 1) {
                            printers[0].access = DevicePrinter.AccessMode.Distant.toString()
                            // The order matters: the server id is saved into originId before id is
                            // overwritten with the local id, so server id 42 and local id 7 give
                            // originId 42 and id 7.
                            printers[0].originId = printers[0].id
                            printers[0].id = basePrinter.id
                            MyApplication.getInstance().database.printerHelper.insert(printers[0])
                            onUpdate(printers[0])
                        }
                    } catch (e: Exception) {
                        // A null reply, missing response or list keys, and parse errors all end up
                        // here.
                        Debug.e(TAG, "Exception onResponseCallback ${e.message}")
                        onError()
                    }
                }
            }
        }
        MyApplication.getInstance().multiposClientservice.sendTask(activity as Context, webSocketTask)
    }

    companion object {
        private const val TAG = "SyncPrinterTask"
    }
}
