/*
 * Submits a helpdesk ticket by POSTing the category, title, description and an app
 * name-plus-version string to "/helpdesk". execute shows a progress dialog, hands doInBackground
 * to Observable.fromCallable and routes its result to onPostExecute. onPostExecute dismisses the
 * dialog, shows the outcome and calls the subclass's onSuccess only when the response "code" is
 * positive. A thrown error dismisses the dialog and shows a synchronize-error toast instead.
 */
package com.evvador.asynctask

import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.MyHttpConnection
import com.evvador.http.MyHttpConnectionError
import com.evvador.utility.Debug
import org.json.JSONException
import org.json.JSONObject

abstract class HelpdeskCreateTask (
    private val context: Context,
    private var category: Int,
    private var title: String?,
    private var description: String?,
    private  var userKey: String?
) {
    /**
     * Created without a title; execute sets the title before showing it.
     */
    private var progressDialog: ProgressDialog = ProgressDialog(context, null)

    @Throws(JSONException::class)
    abstract fun onSuccess(response: JSONObject)

    companion object{
        const val TAG = "HelpdeskCreateTask"
    }

    fun execute(){
        Debug.d(TAG, "execute() is called")
        progressDialog.setTitle(context.getString(R.string.is_handling))
        progressDialog.show()
        Observable.fromCallable({ doInBackground() },
            { response ->
                onPostExecute(response)
            },
            {throwable: Throwable ->
                Debug.e(TAG, "Throwable "+throwable.message)
                progressDialog.dismiss()
                Toast.makeText(context.applicationContext, context.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
            }
        )

    }

    protected fun doInBackground(): JSONObject? {
        Debug.d(TAG, "doInBackground() send is called")
        // Stays empty if the package lookup fails, so the ticket is still sent, with an empty
        // "version".
        var appName = ""
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)

            // Joins the app name and versionName with one space.
            appName = context.getString(R.string.app_name)+" " + pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Debug.e("AskSupportDialog", "NameNotFoundException", e)
        }

        val data = JSONObject()
        try {
            data.put("category", category)
            data.put("title", title)
            data.put("version", appName)

            data.put("content", description)
        } catch (e: JSONException) {
            Debug.e("AskSupportDialog", "JSONException", e)
        }
        // A non-empty userKey selects apiFulleAppsNOSECURE with that key; a null or empty key
        // falls back to apiFulleApps with the context.
        return if (userKey != null && userKey!!.isNotEmpty()) {
            MyHttpConnection(context).apiFulleAppsNOSECURE(
                userKey,
                "POST",
                "/helpdesk",
                data
            )
        } else {
            MyHttpConnection(context).apiFulleApps(
                context,
                "POST",
                "/helpdesk",
                data
            )
        }
    }

    protected fun onPostExecute(jsonObject: JSONObject?) {
        Debug.d(TAG, "onPostExecute() is called")
        progressDialog.dismiss()
        // A null response shows the synchronize-error alert, while a response missing "code" shows
        // the retry alert.
        if(jsonObject != null) {
            try{
                if(jsonObject.getInt("code") > 0){
                    Toast.makeText(context.applicationContext, context.getString(R.string.operation_success),
                        Toast.LENGTH_SHORT).show()
                    // onSuccess may throw JSONException and runs inside the try, so a failure
                    // there shows the retry alert after the success toast.
                    onSuccess(jsonObject)
                }else {
                    // A non-positive code shows the server's "message" mapped through
                    // getErrorHelpDeskAPI, and onSuccess is not called.
                    Toast.makeText(context.applicationContext, MyHttpConnectionError.getErrorHelpDeskAPI(
                        context, jsonObject.getString("message")
                    ), Toast.LENGTH_SHORT).show()
                }
            }catch (e: JSONException){
                AlertView.showAlert(context.getString(R.string.error), context.getString(R.string.error_retry), context, null)
            }
        }else{
            AlertView.showAlert(context.getString(R.string.error), context.getString(R.string.error_synchronize), context, null)
        }
    }
}
