/*
 * Lists discount groups as clickable RecyclerView rows, each wrapped in a DiscountGroupSelected
 * that carries a mutable selection flag. onBindViewHolder writes the row label, colors the
 * background light orange when the row is selected and white otherwise, and attaches a click
 * listener that passes the group back through CallbackClickDiscount. The adapter never changes
 * isSelected itself. The flag is only read at bind time, so a caller that toggles it has to rebind
 * the row before the new color shows.
 */
package com.evvador.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.datas.discount.DiscountGroup
import android.view.View

class ListDiscountAdapter(
    private val ctx: Activity,
    private val listDiscounts: MutableList<DiscountGroupSelected>,
    private val callback: CallbackClickDiscount
) : RecyclerView.Adapter<ListDiscountAdapter.Companion.ViewHolder>() {
    private val TAG = "ListDiscountAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(ctx)
            .inflate(R.layout.list_discount_adapter, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val adapterPosition = holder.adapterPosition
        val discountGroupSelected = listDiscounts[adapterPosition]
        val name = discountGroupSelected.discountGroup.name

        // -99 identifies the system discount group
        if (discountGroupSelected.discountGroup.id == -99L && !discountGroupSelected.discountGroup.listDiscount.isEmpty()) {
            // For the system group, the label is the system_discount string with the value of the
            // first discount in its list filled in. The isEmpty check on the condition above keeps
            // index 0 in range.
            holder.textView.text = String.format(
                ctx.resources.getString(R.string.system_discount),
                discountGroupSelected.discountGroup.listDiscount[0].valueDiscount.toString()
            )
        } else if (discountGroupSelected.discountGroup.id != -99L) {
            holder.textView.text = name.toString()
        }

        holder.container.setOnClickListener { v: View? ->
            val clickedPosition = holder.adapterPosition
            if (clickedPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            callback.onClickDicsount(
                listDiscounts[clickedPosition].discountGroup
            )
        }

        // Both branches set a color, so a recycled view never keeps the previous row's highlight.
        if (discountGroupSelected.isSelected) {
            holder.container.setBackgroundColor(
                ContextCompat.getColor(
                    ctx,
                    R.color.light_orange
                )
            )
        } else {
            holder.container.setBackgroundColor(
                ContextCompat.getColor(
                    ctx,
                    R.color.white
                )
            )
        }
    }

    override fun getItemCount(): Int {
        return listDiscounts.size
    }

    companion object {
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val textView: TextView
            val container: LinearLayout

            init {
                this.textView = itemView.findViewById(R.id.discount_name)
                this.container = itemView.findViewById(R.id.container_discount)
            }
        }

        interface CallbackClickDiscount {
            fun onClickDicsount(discountClicked: DiscountGroup?)
        }

        data class DiscountGroupSelected(
            val discountGroup: DiscountGroup,
            var isSelected: Boolean
        )
    }
}
