/*
 * Shows a grid or list of pictures whose `data` string Glide loads into each card, and lets the
 * user toggle any number of them as selected. Selection lives only in `listPictureSelected`. A
 * click on a card adds or removes its picture and paints the card red or white, and
 * `onBindViewHolder` repaints from that list when a row is reused. The callback receives `true` on
 * every addition and `false` only when the last selected picture is removed.
 */
package com.evvador.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvador.R
import com.google.android.material.card.MaterialCardView

class PicturesManagerAdapter(private val ctx: Activity, private val list: Collection<Picture>, private val callbackPictureSelected: PictureSelected): RecyclerView.Adapter<PicturesManagerAdapter.ViewHolder>() {

    private val TAG = "PicturesManagerAdapter"

    /**
     * Keeps pictures in the order they were tapped; the `contains` check in the click listener
     * stops the same picture being added twice.
     */
    private val listPictureSelected: MutableList<Picture> = mutableListOf()

    fun getListPictureSelected(): List<Picture> {
        // Returns a copy, so callers can read the selection but not change the adapter's list
        // through it.
        return listPictureSelected.toList()
    }

    /**
     * Being a data class, two `Picture` objects with the same `data` string are equal, so
     * `contains` and `remove` treat them as the same picture.
     */
    data class Picture(val data: String)

    interface PictureSelected {
        fun pictureSelected(somePictureSelected: Boolean)
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val cv = itemView.findViewById<MaterialCardView>(R.id.card_view)
        val imageView = itemView.findViewById<ImageView>(R.id.picture)
        init {
            // toggles the selection state of the picture
            cv.setOnClickListener {
                // The collection is converted to a list on each click so it can be indexed by
                // adapter position, following the collection's iteration order.
                val picture = list.toList()[adapterPosition]
                if(listPictureSelected.contains(picture)) {
                    cv.setBackgroundColor(ctx.resources.getColor(R.color.white))
                    listPictureSelected.remove(picture)
                    // Only the removal of the last selected picture reports `false`; removing one
                    // of several reports nothing.
                    if(listPictureSelected.size <= 0) {
                        callbackPictureSelected.pictureSelected(false)
                    }
                }else {
                    listPictureSelected.add(picture)
                    cv.setBackgroundColor(ctx.resources.getColor(R.color.red))
                    // Reports `true` on every addition, even when other pictures were already
                    // selected.
                    callbackPictureSelected.pictureSelected(true)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.pictures_manager_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val picture = list.toList()[holder.adapterPosition]

        // Both branches set a colour because a recycled holder still carries the background of the
        // row it showed before.
        if(listPictureSelected.contains(picture)) {
            holder.cv.setBackgroundColor(ctx.resources.getColor(R.color.red))
        }else {
            holder.cv.setBackgroundColor(ctx.resources.getColor(R.color.white))
        }

        Glide.with(ctx)
            .load(picture.data)
            .apply(RequestOptions.fitCenterTransform())
            .into(holder.imageView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Only empties the list; no callback fires and no row is repainted until it is bound again.
     */
    fun clearListPictureSelected() {
        listPictureSelected.clear()
    }

}
