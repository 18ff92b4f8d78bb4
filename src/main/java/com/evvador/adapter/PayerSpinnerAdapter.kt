/*
 * Feeds a spinner with Payer entries from the payers list, drawing each one as a text and an icon
 * chosen by the payer number, with the icon tinted dark blue.
 */
package com.evvador.adapter

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evvador.R
import com.evvador.datas.payment.Payer
import java.util.ArrayList

class PayerSpinnerAdapter(var payers: ArrayList<Payer>) : BaseAdapter() {
    override fun getCount(): Int {
        return payers.size
    }

    override fun getItem(i: Int): Payer {
        return payers[i]
    }

    override fun getItemId(i: Int): Long {
        // The id is the payer number, not the position, so two payers with the same number share
        // the same id.
        return payers[i].numberPayer.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // A recycled view is reused as it is, and a new one is inflated only when the spinner
        // passes none. Every field is rewritten below, so no old content remains.
        if (convertView == null) {
            convertView = View.inflate(parent.context, R.layout.adapter_item_payer_dropdown, null)
        }

        // A payer number of 0 or less stands for the "add payer" entry
        val textView = convertView!!.findViewById<TextView>(R.id.text1)
        textView.text = if (payers[position].numberPayer > 0)
                                payers[position].name
                            else
                                parent.context.getString(R.string.add_payer)

        val imageView = convertView.findViewById<ImageView>(R.id.imageView1)
        imageView.setImageDrawable(
            ContextCompat.getDrawable(
                parent.context,
                if (payers[position].numberPayer > 0) R.drawable.ic_action_client_white else R.drawable.ic_action_new
            )
        )
        // SRC_ATOP paints dark_blue over the icon's opaque pixels, so both drawables appear in the
        // same color whatever their own colors are.
        imageView.setColorFilter(
            parent.context.resources.getColor(R.color.dark_blue),
            PorterDuff.Mode.SRC_ATOP
        )

        return convertView
    }
}
