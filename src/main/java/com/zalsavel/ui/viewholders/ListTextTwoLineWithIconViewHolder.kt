/*
 * Caches a list row's icon and three text views at construction, so subclasses bind fields without
 * searching the view tree.
 */
package com.zalsavel.ui.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalsavel.android.sdk.core.R

abstract class ListTextTwoLineWithIconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The icon id must also exist in the row layout, or construction fails.
     */
    val icon: ImageView = itemView.findViewById(R.id.icon)
    val text1: TextView = itemView.findViewById(R.id.text1)
    val text1Sub: TextView = itemView.findViewById(R.id.text1_sub)
    val text2: TextView = itemView.findViewById(R.id.text2)
}
