/*
 * Retrieves the client linked to an account reference, stores it locally and passes it to
 * onValidate. The reply is judged by its code field: above zero means the client sits under
 * object. Otherwise the message string picks a phone-in-use alert, a mail-in-use alert or a
 * generic retry toast. onValidate is called only on success, so failures reach the user through
 * these messages instead of through the callback.
 */
package com.evvador.asynctask.clients

import android.content.Context
import android.widget.Toast
import com.evvador.R
import com.evvador.datas.clients.Client
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import org.json.JSONObject

abstract class GetFulleClientRefTask(private val reference : String,
    ctx : Context) {
    companion object {
        protected var TAG = "GetFulleClientRefTask"
    }
    private val context = ctx
    private val progressDialog = ProgressDialog(ctx,ctx.getString(R.string.is_handling))

    fun execute() {
        if(reference.isEmpty())
            return
        object : ApiFulleAppsAsyncTask(context)
        {
            override fun onSuccess(jsonObject: JSONObject?) {
                // A null reply does nothing at all.
                if(jsonObject!=null)
                    try {
                        // getInt throws when code is missing, and the catch only logs it. For
                        // example, code 1 stores and returns the client, while code 0 with message
                        // CODE_ERR_MAIL_USED shows the mail alert.
                        if (jsonObject.getInt("code")>0) {
                            val client =
                                Client(jsonObject.getJSONObject("object"))
                            MyApplication.getInstance().database.clientHelper.insert(client)
                            onValidate(client)
                        }
                        else if (jsonObject.getString("message") == "CODE_ERR_PHONE_USED")
                            // The message strings are compared exactly, so any other text falls
                            // through to the toast.
                            AlertView.showAlert(context.getString(R.string.error),context.getString(R.string.error_phone_number_used),context,null)
                        else if (jsonObject.getString("message") == "CODE_ERR_MAIL_USED")
                            AlertView.showAlert(context.getString(R.string.error),context.getString(R.string.error_mail_used),context,null)
                            else Toast.makeText(context.applicationContext,context.getString(R.string.error_retry),Toast.LENGTH_LONG).show()
                    }
                    catch (e: Exception) {
                        Debug.d("ApiFulleAppsAsyncTask", "Exception " + e.message)
                    }
            }
            override fun onError() {

            }
        }.executeRoutine(ApiFulleApps(context)
            .getClientByFulleAccount(reference), progressDialog,R.string.get_fulle_client)

    }
    abstract fun onValidate(client : Client?)
}
