/*
 * Shows the payments of one order. onCreateView binds the views, reads the order id from the "ID"
 * argument and then calls refresh. refresh starts a GetOrderTask. Its callback hides the empty
 * view, fills the list from the order's "charges" array and writes an already-paid title. The
 * views are bound before refresh runs, because the callback writes to those lateinit fields.
 */
package com.evvador.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.adapter.OrderPaymentRecyclerAdapter
import com.evvador.asynctask.GetOrderTask
import com.evvador.datas.Order
import com.evvador.datas.account.MerchantAccount
import com.evvador.tools.Tools
import com.evvador.utility.Debug

import org.json.JSONException

class OrderPaymentListFragment : Fragment() {
    /**
     * This stays at 0 until onCreateView reads the argument. refresh uses whatever value is held
     * when it is called.
     */
    private var idOrder : Long = 0

    internal lateinit var emptyViewPayment : TextView
    internal lateinit var orderPaymentsTitle : TextView
    internal lateinit var recyclerViewPayment: RecyclerView

    companion object{
        const val TAG = "OrderPaymentListFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_payment_configuration, container, false)
        emptyViewPayment = view.findViewById(R.id.emptyViewPayment)
        orderPaymentsTitle = view.findViewById(R.id.orderPaymentsTitle)
        recyclerViewPayment = view.findViewById(R.id.recyclerViewPayment)
        recyclerViewPayment.layoutManager = LinearLayoutManager(activity)

        // requireArguments throws if no arguments were given. getLong returns 0 when "ID" is
        // missing.
        idOrder = requireArguments().getLong("ID")

        // This is called only after the three views are bound, so the callback can use them.
        refresh()

        return view
    }

    fun refresh(){
        object : GetOrderTask(activity, idOrder){
            override fun onPostRequest(dataObject: Order) {
                // The result is dropped if the fragment was detached before the order arrived.
                val hostActivity = this@OrderPaymentListFragment.activity ?: return
                try {

                    // The empty view is hidden as soon as an order arrives, before any field is
                    // read.
                    emptyViewPayment.visibility = View.GONE
                    // Only JSON errors are caught below.
                    val payAdapter = OrderPaymentRecyclerAdapter(hostActivity, dataObject.getJSONArray("charges"))
                    recyclerViewPayment.adapter = payAdapter

                    // The title is made of the already_payed string, " : ", the rounded amount and
                    // then the merchant's currency symbol, with no space between amount and
                    // symbol.
                    orderPaymentsTitle.text = hostActivity.getString(R.string.already_payed) + " : " + Tools.roundDecimals(this@OrderPaymentListFragment.context, dataObject.getDouble("already_payed")) + MerchantAccount.getInstance().currency.symbol

                } catch (e: JSONException) {
                    Debug.e("GetOrderTask", "JSONException " + e.message)
                }

            }
        }.execute()
    }
}
