/*
 * Shows a list of `ClientSelected` wrappers, one row per client, with the last name and a single
 * contact line. The row is painted light blue when the wrapper's `isSelected` is true and white
 * otherwise. Tapping a row hands that wrapper to `CallbackSelectCustomerAdapter`. The adapter
 * never changes `isSelected` itself, so the highlight only reflects the flag values present when a
 * row is bound.
 */
package com.evvador.adapter

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.datas.clients.Client

class SelectClientAdapter(private val ctx: Context, val listClient: List<SelectClientAdapter.Companion.ClientSelected>, val callback: SelectClientAdapter.Companion.CallbackSelectCustomerAdapter): RecyclerView.Adapter<SelectClientAdapter.ViewHolder>() {

    private val TAG = "SelectCustomerAdapter"

    companion object {
        interface CallbackSelectCustomerAdapter {
            fun clientSelected(clientSelected: ClientSelected)
        }

        /**
         * `isSelected` is mutable and, being a data-class property, is part of equality, so two
         * wrappers of the same client differ when their flags differ.
         */
        data class ClientSelected(val client: Client, var isSelected: Boolean)
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val containerClientInfo = itemView.findViewById<LinearLayout>(R.id.container_client)
        val nameClient = itemView.findViewById<TextView>(R.id.name_client)
        val infosClient = itemView.findViewById<TextView>(R.id.infos_client)

        init {
            containerClientInfo.setOnClickListener(this::onClickClient)
        }

        private fun onClickClient(view: View) {
            val position = absoluteAdapterPosition
            // While a layout update is pending the holder has no position, and the tap is ignored
            // rather than indexing the list with -1.
            if (position == RecyclerView.NO_POSITION) return
            // Passes the list's own wrapper object, so a receiver that sets `isSelected` changes
            // the item this adapter binds from.
            callback.clientSelected(listClient[position])
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(ctx).inflate(R.layout.select_customer_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.nameClient.text = listClient[holder.absoluteAdapterPosition].client.getLastName()
        // Mail takes priority: a client with both mail and mobile shows the mail, one with only a
        // mobile shows the mobile, and one with neither shows blank text.
        if(listClient[holder.absoluteAdapterPosition].client.getMail().isNullOrEmpty()) {
            if(listClient[holder.absoluteAdapterPosition].client.getMobile().isNullOrEmpty()) {
                holder.infosClient.text = ""
            } else {
                holder.infosClient.text = listClient[holder.absoluteAdapterPosition].client.getMobile()
            }
        }else {
            holder.infosClient.text = listClient[holder.absoluteAdapterPosition].client.getMail()
        }
        if(listClient[holder.absoluteAdapterPosition].isSelected) {
            // The two-argument `getColor` with a theme exists only from API 23; older devices use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.containerClientInfo.setBackgroundColor(ctx.resources.getColor(R.color.light_blue, null))
            } else {
                holder.containerClientInfo.setBackgroundColor(ctx.resources.getColor(R.color.light_blue))
            }
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.containerClientInfo.setBackgroundColor(ctx.resources.getColor(R.color.white, null))
            } else {
                holder.containerClientInfo.setBackgroundColor(ctx.resources.getColor(R.color.white))
            }
        }
    }

    override fun getItemCount(): Int {
        return listClient.size
    }

}
