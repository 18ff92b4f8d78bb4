/*
 * Runs one request through MyHttpConnection.apiFulleApps off the main thread and hands the JSON
 * reply to a subclass. executeRoutine shows the optional progress dialog first. On the main
 * thread, the code then dismisses the dialog and calls exactly one of onError or onSuccess.
 */
package com.evvador.http.api

import android.content.Context
import android.widget.Toast
import com.evvador.R
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.MyHttpConnection
import com.evvador.utility.Debug
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

abstract class ApiFulleAppsAsyncTask(private val context: Context) {

    init {
        Debug.d(TAG, "ApiFulleAppsAsyncTask is called")
    }

    /**
     * JvmOverloads lets Java callers omit titleProgress, which then defaults to the
     * synchronization string.
     */
    @JvmOverloads
    fun executeRoutine(
        request: ApiFulleAppsRequest,
        progressDialog: ProgressDialog?,
        titleProgress: Int = R.string.synchronization_in_progress
    ) {
        Debug.d(TAG, "executeRoutine() is called")
        progressDialog?.run {
            setTitle(context.getString(titleProgress))
            show()
        }

        // Kotlin Coroutine Implementation
        GlobalScope.launch {
            // With no dispatcher given, this runs on Dispatchers.Default in GlobalScope, so the
            // job is not tied to the caller's lifecycle.
            val httpConnection = MyHttpConnection(context)
            val json = httpConnection.apiFulleApps(context, request)

            withContext(Dispatchers.Main) {
                progressDialog?.dismiss()
                // A null reply means failure: the user gets a long toast before onError runs.
                if (json == null) {
                    Toast.makeText(context.applicationContext, context.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
                    onError()
                } else {
                    Debug.d(TAG, "callable is done")
                    onSuccess(json)
                }
            }
        }
    }

    abstract fun onError()

    abstract fun onSuccess(result: JSONObject?)

    companion object {
        const val TAG = "ApiFulleAppsAsyncTask"
    }
}
