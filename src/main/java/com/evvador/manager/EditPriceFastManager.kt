/*
 * Sends one product's new base price for the current note's sale method to the server, and only
 * after a positive reply copies the server's product into the local database, the product list
 * adapter and the sale method's orderables. The request is built from the locally stored price
 * entry with the new value written into it. Failures to build or parse JSON are logged and
 * otherwise ignored.
 */
package com.evvador.manager

import com.evvador.activities.MyAppCompatActivity
import com.evvador.adapter.OrderableRecyclerView
import com.evvador.datas.NoteTicket
import com.evvador.datas.OrderDetail
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object EditPriceFastManager {
    const val TAG = "EditPriceFastManager"

    fun execute(ctx: MyAppCompatActivity, getRecyclerViewAdapterForProducts: OrderableRecyclerView, note: NoteTicket, item: OrderDetail, basePrice: Float) {
        try {
            // Takes the stored product's price entry for this note's sale method; only this single
            // entry goes into the prices array.
            val price = MyApplication.getInstance().database.productHelper.get(item.getOrderable().getId(), true).getPriceForSm(note.getSaleMethod().getId())
            // The edited price is written onto the entry before toJSON, so the payload carries
            // basePrice while the entry's other fields stay as stored.
            price.price = basePrice
            val post = JSONObject()
            val prices = JSONArray()
            prices.put(price.toJSON())
            post.put("prices", prices)
            post.put("callback", "1")
            object : ApiFulleAppsAsyncTask(ctx) {
                override fun onSuccess(result: JSONObject?) {
                    try {
                        // A code above zero counts as success. Zero or a negative code leaves
                        // local data untouched, and a missing key throws a JSONException that is
                        // only logged.
                        if (result!!.getInt("code") > 0) {
                            val dbData = result.getJSONObject("object")
                            MyApplication.getInstance().getDatabase().productHelper.insert(dbData)
                            // The adapter gets basePrice itself rather than a value read back from
                            // the returned object.
                            getRecyclerViewAdapterForProducts.updatePrice(item.getOrderable().getId(), basePrice)
                            MyApplication.getInstance().loadOrderablesForSM(note.getSaleMethod().getId())
                        }
                    } catch (e2: JSONException) {
                        Debug.e("ApiFulleAppsAsyncTask", "JSONException = " + e2.message)
                    }
                }

                override fun onError() {
                }
            }.executeRoutine(ApiFulleApps(ctx).updateProduct(item.getOrderable().getId(), post), ctx.progressDialog)
        } catch (e: JSONException) {
            Debug.e(TAG, "JSONException = " + e.message)
        }
    }
}
