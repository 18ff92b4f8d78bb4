/*
 * Renders a JSONArray of payments as RecyclerView rows showing the date, the payment mean name and
 * the total. Each element is read by key when its row is bound. A JSONException while reading a
 * row is logged through Debug with TAG instead of being thrown.
 */
package com.evvador.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import org.json.JSONArray
import org.json.JSONException

class OrderPaymentRecyclerAdapter(
    private val activity: Activity,
    val list: JSONArray
) : RecyclerView.Adapter<OrderPaymentRecyclerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_order_payment, parent, false)
        return ViewHolder(
            view
        )
    }

    override fun getItemCount(): Int {
        return list.length()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Each element is expected to be an object with a date string in DEFAULT_DATE_PATTERN,
            // a payment_mean object holding a name, and a numeric total.
            val payment = list.getJSONObject(position)

            holder.paymentDate.text = Tools.datePatternToPattern(
                payment.getString("date"),
                Tools.DEFAULT_DATE_PATTERN,
                Tools.STRING_SHORT_DATE_PATTERN
            )
            holder.paymentName.text = payment.getJSONObject("payment_mean").getString("name")
            holder.paymentTotal.text =
                Tools.roundDecimals(activity, payment.getDouble("total")).toString() +
                        MerchantAccount.getInstance().currency.symbol
        } catch (e: JSONException) {
            Debug.e(TAG, "JSONException " + e.message)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cardView: LinearLayout
        var paymentName: TextView
        var paymentDate: TextView
        var paymentTotal: TextView

        init {
            cardView = itemView.findViewById(R.id.cv)
            paymentName = itemView.findViewById(R.id.paymentName)
            paymentDate = itemView.findViewById(R.id.paymentDate)
            paymentTotal = itemView.findViewById(R.id.paymentTotal)
        }
    }

    companion object {
        var TAG: String = "OrderPaymentRecyclerAdapter"
    }
}
