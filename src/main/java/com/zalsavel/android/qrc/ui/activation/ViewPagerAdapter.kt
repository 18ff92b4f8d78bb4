/*
 * Shows activation pager pages in a RecyclerView. Each page's image resource and text string
 * resource come from the items of the current content. Replacing content triggers a full refresh.
 */
package com.zalsavel.android.qrc.ui.activation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalsavel.android.qrc.sdk.api.R

class ViewPagerAdapter : RecyclerView.Adapter<ViewPagerAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val text: TextView = view.findViewById(R.id.activation_fragment_page_content_text)

        val image: ImageView = view.findViewById(R.id.activation_fragment_page_content_image)
    }

    /**
     * The count is 0 while content is null, so no page is bound before content is set.
     */
    override fun getItemCount() = content?.items?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The item's text is a string resource id, resolved through the page view's context.
        val text = holder.itemView.context.getString(content!!.items[position].text)
        val image = content!!.items[position].image

        holder.image.setImageResource(image)
        holder.text.text = text
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            LayoutInflater.from(parent.context).inflate(R.layout.activation_page_content, parent,
                    false).let { ViewHolder(it) }

    var content: ActivationPagerContent? = null
        set(value) {
            // Stores the value first, so the refresh triggered by notifyDataSetChanged reads the
            // new content.
            field = value
            notifyDataSetChanged()
        }

}
