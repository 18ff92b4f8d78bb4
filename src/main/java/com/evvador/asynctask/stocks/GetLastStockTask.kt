/*
 * Fetches the last stock records for one product and supplier pair and hands the reply's list
 * array to a subclass. execute passes doInBackground, onPostExecute and an error lambda to
 * Observable.fromCallable. onSuccess gets a non-null array, while onError is only reached from the
 * error lambda, after a toast.
 */
package com.evvador.asynctask.stocks

import android.content.Context
import android.widget.Toast

import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.http.MyHttpConnection
import com.evvador.utility.Debug

import org.json.JSONArray
import org.json.JSONObject

abstract class GetLastStockTask(private val ctx: Context, private val idProduct: Long, private val idSupplier: Long){

    companion object {
        const val TAG = "GetSuppliersTask"
        const val TIMEOUT = 5
    }

    init {
        Debug.d(TAG, "GetSuppliersTask is called")
    }

    /**
     * Exécute l'appel HTTP
     */
    fun execute() {
        Debug.d(TAG, "execute() is called")
        Observable.fromCallable(
            { doInBackground() },
            { result -> onPostExecute(result) },
            { throwable ->
                Debug.e(TAG, "Throwable ${throwable.message}")
                Toast.makeText(ctx.applicationContext, ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
                onError()
            }
        )
    }


    /**
     * Request failures and a reply without a list key are logged and give null, and onPostExecute
     * then calls neither onSuccess nor onError.
     */
    protected fun doInBackground(): JSONArray? {
        Debug.d(TAG, "doInBackground() send is called")
        val connection = MyHttpConnection(ctx, TIMEOUT)
        try {
            val params = JSONObject()
            params.put("supplier", 1)
            // The product id appears in both the path and the query string; the body carries a
            // fixed supplier value of 1.
            val result = connection.apiFulleApps(ctx, "GET", "/stocks/last/$idProduct?id_product=$idProduct&id_supplier=$idSupplier", params)
            Debug.d(TAG, "getSuppliers $result")
            return result.getJSONArray("list")
        } catch (e: Exception) {
            Debug.e(TAG, "Exception ${e.message}")
        }
        return null
    }

    protected fun onPostExecute(supp: JSONArray?) {
        Debug.d(TAG, "onPostExecute() is called")
        supp?.let {
            Debug.d(TAG, it.toString())
            onSuccess(it)
        }
    }

    abstract fun onSuccess(supp: JSONArray)
    abstract fun onError()
}
