/*
 * Looks up a client by numeric id through the API, stores the first match in the local client
 * table and hands the result to the subclass's onValidate. An id of zero or below skips the
 * request and reports null at once. A match, an empty list, a parse error and a request error each
 * lead to an onValidate call.
 */
package com.evvador.asynctask.clients

import android.content.Context
import com.evvador.R
import com.evvador.datas.clients.Client
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import org.json.JSONObject

abstract class GetClientIDTask(private val id : Long,
    ctx : Context) {
    companion object {
        protected var TAG = "GetClientIDTask"
    }
    private val context = ctx
    private val progressDialog = ProgressDialog(ctx,ctx.getString(R.string.is_handling))

    fun execute() {
        if(id <= 0L) {
            onValidate(null)
            return
        }
        object : ApiFulleAppsAsyncTask(context)
        {
            override fun onSuccess(jsonObject: JSONObject?) {
                try {
                    // jsonObject!! throws on a null reply; the catch turns that, a missing list or
                    // a failed insert into the null result below.
                    if (jsonObject!!.getJSONArray("list").length() > 0) {
                        val client =
                            Client(jsonObject.getJSONArray("list").getJSONObject(0))
                        MyApplication.getInstance().database.clientHelper.insert(client)
                        onValidate(client)
                        // The return stops the fallback onValidate(null) below from also running
                        // after a match.
                        return
                    }
                }
                catch (e: Exception) {
                    Debug.d("ApiFulleAppsAsyncTask", "Exception " + e.message)
                }
                onValidate(null)
            }
            override fun onError() {
                onValidate(null)
            }
        }.executeRoutine(ApiFulleApps(context)
            .getClientByID(id), progressDialog,R.string.is_handling)

    }
    abstract fun onValidate(client : Client?)
}
