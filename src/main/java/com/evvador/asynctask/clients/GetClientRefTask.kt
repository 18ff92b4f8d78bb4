/*
 * Fetches a client by its reference string, stores the first match locally and passes it to
 * onValidate. An empty reference returns at once, with no request and no callback. When the
 * request fails, the locally stored client for that reference is handed over only if handleOffline
 * is set; otherwise no callback follows.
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

abstract class GetClientRefTask(private val reference : String,
    private val handleOffline : Boolean,
    ctx : Context) {
    companion object {
        protected var TAG = "GetClientRefTask"
    }
    private val context = ctx
    private val progressDialog = ProgressDialog(ctx,ctx.getString(R.string.is_handling))

    fun execute() {
        if(reference.isEmpty())
            return
        object : ApiFulleAppsAsyncTask(context)
        {
            override fun onSuccess(jsonObject: JSONObject?) {
                try {
                    // Only the first element of list is used; any further matches are ignored, and
                    // an empty list reports null.
                    if (jsonObject!!.getJSONArray("list").length() > 0) {
                        val client =
                            Client(jsonObject.getJSONArray("list").getJSONObject(0))
                        MyApplication.getInstance().database.clientHelper.insert(client)
                        onValidate(client)
                    }
                    else onValidate(null)
                }
                catch (e: Exception) {
                    Debug.d("ApiFulleAppsAsyncTask", "Exception " + e.message)
                }
            }
            override fun onError() {
                if(handleOffline)
                    // getReference reads from the same clientHelper that successful lookups insert
                    // into, so it may also return null if no client was stored for this reference.
                    onValidate(MyApplication.getInstance().database.clientHelper.getReference(reference))
            }
        }.executeRoutine(ApiFulleApps(context)
            .getClientByReference(reference), progressDialog,R.string.is_handling)

    }
    abstract fun onValidate(client : Client?)
}
