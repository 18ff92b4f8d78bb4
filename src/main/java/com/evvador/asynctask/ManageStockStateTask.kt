/*
 * Posts a stock update for one product at the current point of sale, with quantity_decimal 0 and
 * the given archive flag, and reports the outcome through the abstract success or failed methods.
 * The init block starts the request as soon as an instance is built. Observable.fromCallable runs
 * doInBackground and passes its result to onPostExecute, which dismisses the progress dialog. An
 * error reaching the third handler calls neither method and only shows a toast.
 */
package com.evvador.asynctask

import android.app.Activity
import android.widget.Toast
import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.MyHttpConnection
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import org.json.JSONObject

abstract class ManageStockStateTask(private val ctx:Activity,
                                    private val id:Long,
                                    private val archive: Int) {
    private val TAG = "ManageStockStateTask"
    private val TIMEOUT = 5

    private val progressDialog: ProgressDialog = ProgressDialog(ctx, ctx.resources.getString(R.string.stock_activate))

    private fun doInBackground(): JSONObject? {
        Debug.d("AddStockTask", "doInBackground() send is called")

        val httpConnection = MyHttpConnection(ctx, TIMEOUT)
        try {
            val data = JSONObject()
            // The point-of-sale id goes both into the body and into the URL path "/stocks/{id}".
            data.put("id_point_of_sale", MyApplication.getPointOfSaleInfos().id)
            data.put("id_product", id)
            data.put("quantity_decimal", 0)
            data.put("archive", archive)
            val response = httpConnection.apiFulleApps(
                ctx,
                "POST",
                "/stocks/" + MyApplication.getPointOfSaleInfos().id,
                data)
            Debug.d(TAG, "Activate Stock : $response")

            return response
        } catch (e: Exception) {
            Debug.e("AddStockTask", "Exception " + e.message)
            return null
        }

    }

    private fun onPostExecute(jsonObject: JSONObject?) {
        progressDialog.dismiss()
        // A null response or one without a positive "code" (the server refused the change)
        // counts as failure.
        if (jsonObject == null || jsonObject.optInt("code") <= 0) {
            failed()
        }else{
            success()
        }

    }

    /**
     * Kotlin runs initialisers in declaration order, so this block must stay below progressDialog.
     * If it moved above, the request would start before the dialog was assigned.
     */
    init {
        activateStock()
    }

    abstract fun failed()
    abstract fun success()

    private fun activateStock() {
        Observable.fromCallable(
            { doInBackground() },
            { response ->
                onPostExecute(response)
            },
            {throwable: Throwable ->
                Debug.e(TAG, "Throwable "+throwable.message)
                progressDialog.dismiss()
                Toast.makeText(ctx.applicationContext, ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
            }
        )
    }
}
