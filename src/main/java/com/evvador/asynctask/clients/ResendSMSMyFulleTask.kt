/*
 * Asks the server to resend an SMS notification for one id by posting to the sms_notifications
 * my_fulle path, with a progress dialog shown meanwhile. execute passes doInBackground as a method
 * reference, onPostExecute and an error handler to Observable.fromCallable, so the request result
 * goes straight into onPostExecute. Both handlers hide the dialog before telling the user
 * anything.
 */
package com.evvador.asynctask.clients

import android.content.Context
import android.widget.Toast
import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.MyHttpConnection
import com.evvador.utility.Debug
import org.json.JSONObject

class ResendSMSMyFulleTask(private val activity: Context, private val id: Long) {
    companion object {
        const val TAG = "ResendSMSMyFulleTask"
    }
    private val progressDialog = ProgressDialog(activity,activity.getString(R.string.is_handling))

    fun execute() {
        progressDialog.show()
        Observable.fromCallable(
            this::doInBackground,
            { result -> onPostExecute(result) },
            { throwable ->              // Error
                Debug.e(TAG, "Throwable "+throwable.message)
                progressDialog.hide()
                AlertView.showError(R.string.error_internet_ok, activity)
            }
        )
    }

    protected fun doInBackground(): JSONObject? {
        var jsonObject: JSONObject? = null
        try {
            // The request body is an empty JSON object and the id is carried only in the path.
            // Exceptions are logged and turned into a null result.
            jsonObject = MyHttpConnection(activity)
                .apiFulleApps(activity, "POST", "/sms_notifications/my_fulle/$id", JSONObject())
        } catch (e: Exception) {
            Debug.d(TAG, "Exception " + e.message)
        }
        return jsonObject
    }

    fun onPostExecute(jsonObject: JSONObject?) {
        progressDialog.hide()
        // Null means the request failed in doInBackground; the dialog is already hidden and
        // nothing else is shown.
        if(jsonObject == null)
            return
        try {
            Debug.d(TAG, jsonObject.toString())
            // A code above zero counts as success, e.g. code 2 shows the toast. A code of zero or
            // below shows the retry alert, and a missing code is only logged by the catch.
            if(jsonObject.getLong("code") > 0) {
                Toast.makeText(activity, R.string.operation_success, Toast.LENGTH_SHORT).show()
            }
            else AlertView.showError(R.string.error_retry, activity)
        }
        catch (e : Exception) {
            Debug.d(TAG, "Exception " + e.message)
        }
    }
}
