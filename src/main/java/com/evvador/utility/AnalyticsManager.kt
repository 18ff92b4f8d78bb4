/*
 * Sends user properties and custom events to Firebase Analytics through one shared object.
 * initialize records the app name and, when it can be resolved, the merchant's activity name as
 * user properties. addCustomAnalytic logs an event whose type is contentType and whose "name"
 * parameter is name.
 */
package com.evvador.utility

import android.content.Context
import android.os.Bundle
import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.tools.Tools
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsManager {

    const val TAG = "AnalyticsManager"

    /**
     * Cached across calls. It is resolved from the merchant account only while it is null, so a
     * failed lookup is retried on the next initialize.
     */
    var activityName: String? = null

    fun initialize(ctx: Context?) {
        if (ctx == null) return
        Debug.d(TAG, "initialize() is called")
        val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(ctx)
        // Both properties are set again on every call, overwriting earlier values.
        analytics.setUserProperty("app_name", ctx.getString(R.string.app_name))
        if (activityName == null) {
            activityName = Tools.getActivityName(ctx, MerchantAccount.instance.idActivity)
        }
        if (activityName != null) {
            analytics.setUserProperty("app_activity", activityName)
        }
    }

    fun addCustomAnalytic(ctx: Context?, name: String?, contentType: String?) {
        // Any null argument makes the call a no-op. Exceptions raised inside the try are logged
        // rather than propagated to the caller.
        if (ctx == null || name == null || contentType == null) return
        Debug.d(TAG, "addCustomAnalytic() is called")
        try {
            val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(ctx)
            val bundle = Bundle()
            bundle.putString("name", name)
            analytics.logEvent(contentType, bundle)
        } catch (e: Exception) {
            Debug.e(TAG, "Exception ${e.message}")
        }
    }

    const val MULTIPOS = "multipos"
    const val BUTTON = "button"
    const val COVID = "covid"
    const val ANALYTIC_PRINT_A4 = "print_a4"
    const val ROOM_PLAN_EXPORT = "room_plan_export"
    const val ROOM_PLAN_IMPORT = "room_plan_import"
    const val MANUAL_KITCHEN_LEVEL = "manual_kitchen_level"
    const val NOTE_STATISTICS = "note_statistics"
    const val CASH_DRAWER = "cash_drawer"
    const val CLIENT_ACCOUNT = "client_account"
    const val ROOM_PLAN_NOTE = "room_plan_note"
    const val ANALYTIC_TRANSFER_NOTE = "note_transfer"
    const val BOOKING_AFFECT = "booking_affect"
    const val PING_MANAGER = "ping_manager"
    const val SCALES = "scales"
    const val GENERAL_SYNCHRONISATION = "general_synchronisation"
    const val CB_RECEIPT = "cb_receipt"
    const val PRINTER = "printer"
    const val EURESTO_AR = "euresto.ar"
}
