/*
 * Caches a list row's four text views at construction for subclasses to bind.
 */
package com.zalsavel.ui.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalsavel.android.sdk.core.R

abstract class ListTextTwoLinesWithDoubleTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val text1: TextView = itemView.findViewById(R.id.text1)
    val text1Sub: TextView = itemView.findViewById(R.id.text1_sub)
    val text2: TextView = itemView.findViewById(R.id.text2)
    /**
     * Unlike the other two holders, this one also needs a text2_sub id in the layout; without it
     * construction fails.
     */
    val text2Sub: TextView = itemView.findViewById(R.id.text2_sub)
}
