/*
 * Requests assets matching a type and filter, parses the reply's "list" into Asset objects and
 * hands them to the subclass through getListAsset. The progress dialog is created in execute() and
 * passed to executeRoutine rather than shown here, and onPostExecute dismisses it. onError does
 * nothing, so a failed request never calls getListAsset.
 */
package com.evvador.asynctask.assets

import android.content.Context

import com.evvador.R
import com.evvador.datas.Asset
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.utility.Debug

import org.json.JSONException
import org.json.JSONObject

abstract class GetAssetsTask(private val ctx: Context, val type: Int, val filter: Int) {

    /**
     * The progress dialog.
     */
    private var progressDialog: ProgressDialog? = null

    private val TAG = "GetAssetsTask"

    fun execute() {
        Debug.d(TAG, "execute() is called")

        progressDialog = ProgressDialog(ctx, ctx.getString(R.string.is_handling))

        object : ApiFulleAppsAsyncTask(ctx) {
            // Task handling the response
            override fun onSuccess(result: JSONObject?) {
                onPostExecute(result)
            }

            override fun onError() {
                //nothing to do
            }
        }.executeRoutine(ApiFulleApps(ctx).getAssetsWithFilter(type, filter), progressDialog)
    }

    /**
     * Called when the background operation is complete.
     * Dismisses the progress dialog and handles the task result.
     *
     * @param response The response.
     */
    protected fun onPostExecute(response: JSONObject?) {
        Debug.d(TAG, "onPostExecute() is called")
        progressDialog?.dismiss()

        // With a null response the subclass gets no callback.
        if (response != null) {
            Debug.d(TAG, response.toString())

            try {
                val list = ArrayList<Asset>()
                // A code of 0 or below skips parsing but still delivers an empty list.
                if (response.getInt("code") > 0) {
                    val jsonArray = response.getJSONArray("list")
                    for (i in 0 until jsonArray.length()) {
                        list.add(Asset(jsonArray.getJSONObject(i)))
                    }
                }

                getListAsset(list.toList())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The list of assets.
     */
    abstract fun getListAsset( listAsset: List<Asset> )
}
