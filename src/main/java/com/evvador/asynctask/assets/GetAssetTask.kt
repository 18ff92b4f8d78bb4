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

/**
 * Looks up a single asset by reference; setUsed is sent to the server with the query.
 */
abstract class GetAssetTask(private val ctx: Context, private val reference: String, private val type: Int, private val setUsed: Boolean) {

    /**
     * The progress dialog.
     */
    private var progressDialog: ProgressDialog? = null

    fun execute() {
        Debug.d(TAG, "execute() is called")

        progressDialog = ProgressDialog(ctx, ctx.getString(R.string.is_handling))
        progressDialog!!.show()

        object : ApiFulleAppsAsyncTask(ctx) {
            // Task handling the response
            override fun onSuccess(result: JSONObject?) {
                onPostExecute(result)
            }

            // On error the progress dialog shown in execute() is dismissed here, since it is
            // not handed to the routine.
            override fun onError() {
                onPostExecute(null)
            }
        }.executeRoutine(ApiFulleApps(ctx).getAssets(reference, type, setUsed), null)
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

        if (response != null) {
            Debug.d(TAG, response.toString())

            try {
                // An empty list is checked before the code, so it reports onNotFound whatever the
                // code value is.
                if (response.getJSONArray("list").length() == 0) {
                    onNotFound(reference)
                    return
                }
                // With a non-positive code and a non-empty list, neither callback fires.
                if (response.getInt("code") > 0) {
                    // Only the first entry is used when several assets match.
                    onSuccess(Asset(response.getJSONArray("list").getJSONObject(0)))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The object is unknown.
     */
    abstract fun onNotFound(reference: String)

    /**
     * Has been found successfully.
     */
    abstract fun onSuccess(asset: Asset)

    companion object {

        const val TAG = "GetAssetTask"
        const val TIMEOUT = 5

        const val GET_ALL = 0
    }
}
