/*
 * Shows hotel invoices as selectable rows in a RecyclerView and reports the tapped invoice through
 * CallbackOnSelectCustomer. Each row is inflated from adapter_hotel_booking and filled from
 * listHotelInvoices in onBindViewHolder. On a click, its ViewHolder looks up the invoice by
 * adapter position.
 */
package com.galvivan.geho.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.galvivan.geho.data.HotelInvoice

class SelectCustomerGehoAdapter(
    private val ctx: Context,
    var listHotelInvoices: List<HotelInvoice>,
    val callback: CallbackOnSelectCustomer
): RecyclerView.Adapter<SelectCustomerGehoAdapter.ViewHolder>() {

    companion object {
        interface CallbackOnSelectCustomer {
            fun onSelectCustomer(hotelInvoice: HotelInvoice)
        }
    }

    /**
     * Views are looked up once per holder; the click listener is attached to the row's container
     * in init, after the fields above are set.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val container: LinearLayout = itemView.findViewById(R.id.cv)
        val resNumber: TextView = itemView.findViewById(R.id.TextViewRate)
        val nameClient: TextView = itemView.findViewById(R.id.TextViewClient)
        val infosClient: TextView = itemView.findViewById(R.id.TextViewRoom)
        val boardType: TextView = itemView.findViewById(R.id.TextViewRoomType)
        val linearLayoutChecked: LinearLayout = itemView.findViewById(R.id.LinearLayoutChecked)

        override fun onClick(v: View) {
            // The list is read at click time, so this returns whatever invoice sits at that
            // position in listHotelInvoices at that moment.
            val hotelInvoice = listHotelInvoices[absoluteAdapterPosition]
            callback.onSelectCustomer(hotelInvoice)
        }

        init {
            container.setOnClickListener(this)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectCustomerGehoAdapter.ViewHolder {
        val view = LayoutInflater.from(ctx).inflate(R.layout.adapter_hotel_booking, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: SelectCustomerGehoAdapter.ViewHolder, i: Int) {
        // The list is indexed with the holder's own position rather than the i argument.
        val pos = holder.absoluteAdapterPosition
        val item = listHotelInvoices[pos]
        holder.resNumber.text = item.resNumber
        // An empty customerName falls back to companyName; for example, customerName "" with
        // companyName "X" shows "X".
        holder.nameClient.text = if (item.customerName.isEmpty()) item.companyName else item.customerName
        holder.infosClient.text = item.roomNo
        holder.boardType.text = item.boardType
        // The check mark is hidden on every bind, so no row ever shows as selected.
        holder.linearLayoutChecked.visibility = View.GONE
    }

    override fun getItemCount(): Int = listHotelInvoices.size

}
