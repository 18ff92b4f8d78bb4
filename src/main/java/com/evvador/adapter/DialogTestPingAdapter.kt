/*
 * Shows each PingData as one text row with who, address and ping, colored by the ping value. The
 * collection is copied to a list on every bind so rows can be indexed by position.
 */
package com.evvador.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R

class DialogTestPingAdapter(private val ctx: Activity, private val list: Collection<PingData>) : RecyclerView.Adapter<DialogTestPingAdapter.ViewHolder>() {
    private val TAG = DialogTestPingAdapter::class.java.simpleName
    private lateinit var cpylist: List<PingData>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return DialogTestPingAdapter.ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.dialog_test_ping_adapter, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val position = holder.adapterPosition
        val cpylist = list.toList()
        this.cpylist = cpylist
        val pingData = cpylist.get(position)
        holder.textPing.text = "${pingData.fromWho} : ${pingData.address}  ; ${pingData.ping}"

        // ping is parsed from its String, so non-numeric text throws NumberFormatException.
        val ping = pingData.ping.toDouble()

        // Zero or above 250 is red, 150 to 250 orange, below 150 green; e.g. 300 and 0 are red,
        // 150 is orange because the >= check comes first, and 42 is green.
        if(ping > 250.0 || ping == 0.0) {
            holder.textPing.setTextColor(ctx.resources.getColor(R.color.red))
        }
        else if(ping >= 150.0) {
            holder.textPing.setTextColor(ctx.resources.getColor(R.color.orange))
        }
        else if(ping <= 150.0) {
            holder.textPing.setTextColor(ctx.resources.getColor(R.color.green))
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var textPing: TextView = v.findViewById(R.id.text_ping)
    }

    /**
     * ping is kept as text and only converted when a row is bound.
     */
    data class PingData(val fromWho : String, val address: String, val ping: String)
}
