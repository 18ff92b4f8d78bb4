/*
 * Binds Sunday payment log entries to rows of a RecyclerView. Each row shows the time taken from
 * the entry's date, the rounded amount followed by the merchant currency symbol, and the table
 * number on a rounded badge. The badge is tinted green for handled entries and orange otherwise.
 * The list passed in is read directly by position and size.
 */
package com.valrerel.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.tools.Tools
import com.valrerel.dialog.SundayHistoryDialog
import java.util.ArrayList

class SundayLogAdapter(private val ctx: Context, val list: ArrayList<SundayHistoryDialog.SundayLog>): RecyclerView.Adapter<SundayLogAdapter.ViewHolder>() {


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textLocation: TextView
        var textDate: TextView
        var textAmount: TextView

        init {
            textLocation = itemView.findViewById(R.id.adapter_textview_location)
            textDate = itemView.findViewById(R.id.adapter_textview_date)
            textAmount = itemView.findViewById(R.id.adapter_textview_amount)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View = LayoutInflater.from(ctx)
            .inflate(R.layout.adapter_sunday_log, parent, false)

        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        // The stored date string is parsed with DEFAULT_DATE_PATTERN and re-rendered in
        // HOUR_PATTERN_SHORT, so the row shows only the time.
        holder.textDate.text = Tools.datePatternToPattern(list[i].date, Tools.DEFAULT_DATE_PATTERN, Tools.HOUR_PATTERN_SHORT)

        // The currency symbol is appended directly after the rounded amount with no space between
        // them.
        holder.textAmount.text = "${Tools.roundDecimals(ctx, list[i].amount)}${MerchantAccount.getInstance().currency.symbol}"

        // The !! makes the bind fail if the round_corner drawable cannot be loaded.
        val bgShape: Drawable = ResourcesCompat.getDrawable(ctx.resources, R.drawable.round_corner, null)!!

        holder.textLocation.text = list[i].nTable.toString()
        // Only a handled value of exactly 1 gives green; 0 or any other value gives orange.
        if (list[i].handled == 1) {
            bgShape.setColorFilter(ctx.resources.getColor(com.torterio.R.color.dark_green), PorterDuff.Mode.SRC_ATOP)
        } else {
            bgShape.setColorFilter(ctx.resources.getColor(R.color.dark_orange), PorterDuff.Mode.SRC_ATOP)
        }
        holder.textLocation.background = bgShape

    }

    override fun getItemCount(): Int {
        return list.size
    }
}
