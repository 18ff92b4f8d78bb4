/*
 * Sends the order held by a TakeOrderActivity to the server, creating a new order or updating an
 * existing one, and passes the saved order to a subclass. execute shows a progress dialog and
 * recomputes line and order totals on the calling thread. It then runs doInBackground through
 * Observable.fromCallable and feeds the result, or null on any throwable, to onPostExecute. Every
 * step re-checks the weakly held activity and stops silently if it is gone or finishing.
 */
package com.evvador.asynctask

import com.evvador.R
import com.evvador.activities.TakeOrderActivity
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.OrderDetail
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.MyHttpConnection
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

abstract class EditOrderTask internal constructor(activity: TakeOrderActivity, val idPointOfSale: Long) {
    /**
     * Weak so that a pending request does not keep the activity alive after it closes.
     */
    private val activityWeakReference: WeakReference<TakeOrderActivity?> = WeakReference(activity)
    private var progressDialog: ProgressDialog? = null

    companion object {
        const val TAG = "EditOrderTask"

        /**
         * Recurses into each detail's attributes, so nested lines get the same base price, unit
         * and total recalculation as their parents before the order total is read from them.
         */
        private fun updateTotals(detailList: List<OrderDetail>) {
            for (detail:OrderDetail in detailList) {
                detail.setBasePrice(detail.orderable.basePrice)
                detail.unitTTC = detail.dynamicUnitTTC
                detail.totalTTC = detail.getDynamicTotalTTC(false)
                updateTotals(detail.attributes)
            }
        }
    }

    fun execute() {
        val activity = activityWeakReference.get()
        if(activity != null && !activity.isFinishing) {
            Debug.d(TAG, "execute() is called")
            Debug.d(TAG, activity.ticketToEdit.client.toString())
            progressDialog = ProgressDialog(activity.context, activity.getString(R.string.is_handling))
            progressDialog!!.show()

            //update total order
            activity.ticketToEdit.detailResume = activity.ticketToEdit.dynamicDetailResume
            updateTotals(activity.ticketToEdit.details)
            activity.ticketToEdit.totalTTC = activity.ticketToEdit.dynamicTotalTTC

            // A throwable in the request is logged and mapped to a null result, which
            // onPostExecute shows as a connection error.
            Observable.fromCallable(
                {doInBackground()},
                {onPostExecute(it)},
                {Debug.e(TAG, "Throwable "+it.message); onPostExecute(null)})

        }



    }

    internal fun doInBackground() : JSONObject? {
        val activity = activityWeakReference.get()
        if(activity != null && !activity.isFinishing) {
            val connection = MyHttpConnection(activity)

            val json = activity.ticketToEdit.writeNEWOrderJSON(idPointOfSale)
            // creationMode chooses the endpoint: /orders for a new order, /orders/{idTicket} for
            // an edit, both sent with POST.
            val apiUrl = if(activity.creationMode)
                "/orders" //CREATE MODE
            else
                "/orders/" + activity.ticketToEdit.idTicket //EDIT MODE

            return connection.apiFulleApps(activity.context, "POST", apiUrl, json)
        } else
            return null
    }

    private fun onPostExecute(jsonObject: JSONObject?) {
        val activity = activityWeakReference.get()
        if(activity != null && !activity.isFinishing) {
            progressDialog!!.dismiss()
            if (jsonObject != null) {
                try {
                    if (Debug.debug) Debug.text(TAG, jsonObject.toString())
                    // A positive "code" means the save succeeded; zero or a negative value shows a
                    // retry error.
                    if (jsonObject.getInt("code") > 0) {
                        if (activity.creationMode) {
                            // In creation mode, each local payment is stamped with the order id
                            // the server returned in "object" and then stored locally.
                            for (payment in activity.ticketToEdit.payments) {
                                payment.idOrder = jsonObject.getJSONObject("object").getLong("id")
                                MyApplication.getInstance().database.paymentHelper.insert(activity, -99L, payment, true)
                            }
                        }

                        onSaved(jsonObject.getJSONObject("object"))
                    } else
                        AlertView.showError(R.string.error_retry, activity)
                } catch (e: JSONException) {
                    // A malformed response is only logged, and onSaved is not called.
                    Debug.e(TAG, "JSONException : " + e.message)
                }

            } else
                AlertView.showError(R.string.error_internet_ok, activity)
        }
    }

    /**
     * Receives the server's "object" after a successful save; a JSONException it throws is caught
     * and logged by onPostExecute.
     */
    @Throws(JSONException::class)
    abstract fun onSaved(order: JSONObject)
    abstract fun onError()
}
