/*
 * Asks the server to delete one client by id while a progress dialog is shown, then reports the
 * outcome to the user. execute shows the dialog and hands doInBackground, onPostExecute and an
 * error handler to Observable.fromCallable, so the request's result flows into onPostExecute. Both
 * the result handler and the error handler hide the dialog before showing anything.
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

class DeleteClientTask(private val activity: Context, private val id: Long) {
    companion object {
        const val TAG = "ResendSMSMyFulleTask"
    }
    private val progressDialog = ProgressDialog(activity,activity.getString(R.string.is_handling))

    fun execute() {
        progressDialog.show()
        // The third lambda handles a throwable passed to the error callback; doInBackground
        // catches its own exceptions, so a failed request normally reaches onPostExecute as null
        // instead.
        Observable.fromCallable(
            { doInBackground() },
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
            // The body is an empty JSON object and the id travels only in the path, e.g. id 42
            // posts to /clients/delete/42.
            jsonObject = MyHttpConnection(activity)
                .apiFulleApps(activity, "POST", "/clients/delete/$id", JSONObject())
        } catch (e: Exception) {
            Debug.d(TAG, "Exception " + e.message)
        }
        return jsonObject
    }

    fun onPostExecute(jsonObject: JSONObject?) {
        progressDialog.hide()
        // A null reply ends here silently, with no message to the user.
        if(jsonObject == null)
            return
        try {
            Debug.d(TAG, jsonObject.toString())
            // getLong throws when the reply has no code field, and the catch below only logs it.
            // For example, code 1 gives the success toast, while code 0 or -1 gives the retry
            // alert.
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
