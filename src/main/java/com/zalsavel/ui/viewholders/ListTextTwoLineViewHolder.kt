/*
 * Caches a list row's three text views at construction for subclasses to bind.
 */
package com.zalsavel.ui.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalsavel.android.sdk.core.R

abstract class ListTextTwoLineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * A missing id fails construction, since these fields are non-null.
     */
    val text1: TextView = itemView.findViewById(R.id.text1)
    val text1Sub: TextView = itemView.findViewById(R.id.text1_sub)
    val text2: TextView = itemView.findViewById(R.id.text2)
}
