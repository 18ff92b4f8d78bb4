/*
 * Pulls the shared settings list from the Multipos server and stores it through
 * LocalPreferenceManager, but only when the multipos settings sync preference is enabled. The
 * request is sent at once, and the reply is written on the activity's UI thread. The caller gets
 * no callback.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.evvador.R
import com.evvador.activities.HomeActivity
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.JsonObject

/**
 * Synchronises shared application settings from the server.
 */
class SyncSettingTask {

    fun execute(activity: Activity) {
        val ctx: Context = activity
        val pm = LocalPreferenceManager.getInstance(ctx)
        // If the preference is absent it counts as false, so nothing is sent and no toast is
        // shown.
        if (!pm.getBoolean(LocalPreferenceConstant.PREFERENCE_MULTIPOS_SYNC_SETTINGS, false)) return

        // This flag is cleared before the request is sent, so it stays false even if the reply
        // fails or never arrives.
        HomeActivity.MULTIPOS_SETTINGS_SYNC = false
        Toast.makeText(ctx, R.string.synchronize_preferences, Toast.LENGTH_SHORT).show()

        val task = object : WebSocketTask(WebSocketTask.getListSettings()) {
            override fun onResponseCallback(jsonObject: JsonObject?) {
                activity.runOnUiThread {
                    try {
                        val settingsJson = jsonObject!!.getAsJsonObject("response").getAsJsonArray("list")
                        Debug.d(TAG, "settingsJson ${settingsJson.size()}")
                        LocalPreferenceManager.getInstance(activity).insert(settingsJson.toString())
                    } catch (e: Exception) {
                        // Failures are only logged, and the caller is not told.
                        Debug.e(TAG, "Exception runOnUiThread ${e.message}")
                    }
                }
            }
        }
        MyApplication.getInstance().multiposClientservice.sendTask(ctx, task)
    }

    companion object {
        private const val TAG = "SyncSettingTask"
    }
}
