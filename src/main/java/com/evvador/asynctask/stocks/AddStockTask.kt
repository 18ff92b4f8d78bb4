/*
 * Sends a note ticket's detail lines to the stock endpoint of the current point of sale and passes
 * the JSON reply to a subclass. execute shows a progress dialog, then hands doInBackground,
 * onPostExecute and an error lambda to Observable.fromCallable. The dialog is closed either on the
 * result path or on the error path. Subclasses supply onSuccess, which runs only for a non-null
 * reply.
 */
package com.evvador.asynctask.stocks

import android.app.Activity
import android.widget.Toast

import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.NoteTicket
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.MyHttpConnection
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class AddStockTask(private val ctx: Activity, private val noteTicket: NoteTicket) {
    
    companion object {
        const val TAG = "AddStockTask"
        const val TIMEOUT = 5
    }

    /**
     * Built at construction, so the activity must be usable by then; execute shows it and one of
     * the two handlers closes it.
     */
    private val progressDialog = ProgressDialog(ctx, ctx.getString(R.string.synchronize_stocks))

    fun execute() {
        Debug.d(TAG, "execute() is called")
        progressDialog.show()
        
        Observable.fromCallable(
            { doInBackground() },
            { result -> onPostExecute(result) },
            { throwable ->
                Debug.e(TAG, "Throwable ${throwable.message}")
                progressDialog.dismiss()
                Toast.makeText(ctx.applicationContext, ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
            }
        )
    }

    /**
     * Any exception while building or sending the request is logged and becomes a null result, so
     * it reaches onPostExecute rather than the error lambda.
     */
    protected fun doInBackground(): JSONObject? {
        Debug.d(TAG, "doInBackground() send is called")
        val connection = MyHttpConnection(ctx, TIMEOUT)
        
        try {
            val params = JSONObject()
            val list = JSONArray()
            
            for (detail in noteTicket.details) {
                val item = JSONObject()
                item.put("id_product", detail.orderable.id)
                // The sent amount is the product of the two fields, e.g. quantity 3 with
                // quantityDecimal 0.5 gives 1.5.
                item.put("quantity_decimal", (detail.quantity * detail.quantityDecimal))
                item.put("unit_ht", detail.orderable.basePrice)
                item.put("comment", detail.comment)
                item.put("parts", detail.orderable.points)
                list.put(item)
            }
            
            params.put("id_point_of_sale", MyApplication.getPointOfSaleInfos().id)
            params.put("comment", "")
            params.put("list", list)
            
            // Supplier, stock type and reset flag are only sent when the ticket has a client;
            // otherwise the body holds just point of sale, an empty comment and the list.
            noteTicket.client?.let {
                params.put("id_supplier", it.id)
                params.put("stock_type", noteTicket.level)
                params.put("reset_all", noteTicket.isReverse)
            }
            
            val response = connection.apiFulleApps(ctx, "POST", "/stocks/list/" + MyApplication.getPointOfSaleInfos().id, params)
            Debug.d(TAG, "getStockCloud $response")
            return response
        } catch (e: Exception) {
            Debug.e(TAG, "Exception ${e.message}")
        }
        return null
    }

    protected fun onPostExecute(response: JSONObject?) {
        Debug.d(TAG, "onPostExecute() is called")
        progressDialog?.dismiss()
        
        // A null reply only closes the dialog; a JSONException thrown by onSuccess is printed and
        // not passed on.
        response?.let {
            Debug.d(TAG, it.toString())
            try {
                onSuccess(it)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    @Throws(JSONException::class)
    abstract fun onSuccess(response: JSONObject)
}
