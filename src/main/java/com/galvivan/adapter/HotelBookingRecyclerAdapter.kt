/*
 * Shows a list of HotelBooking items in a RecyclerView and keeps a single selection among them.
 * Tapping a row clears the `selected` flag on every item, sets it on the tapped item, then redraws
 * the whole list so that bind repaints each row's check mark and background. The selection lives
 * only in the items' `selected` flags, which getSelected reads back.
 */
package com.galvivan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.utility.Debug
import com.galvivan.HotelBooking

/**
 * The list is held by reference, so selection changes write straight into the caller's
 * HotelBooking objects.
 */
class HotelBookingRecyclerAdapter(private val activity: Context, private val array: ArrayList<HotelBooking>): RecyclerView.Adapter<HotelBookingRecyclerAdapter.ViewHolder>() {

    init {
        Debug.d(TAG, "constructor")
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var linearLayout: LinearLayout = itemView.findViewById(R.id.cv)
        var linearLayoutChecked: LinearLayout = itemView.findViewById(R.id.LinearLayoutChecked)
        var textViewClient: TextView = itemView.findViewById(R.id.TextViewClient)
        var textViewRoom: TextView = itemView.findViewById(R.id.TextViewRoom)
        var textViewRoomType: TextView = itemView.findViewById(R.id.TextViewRoomType)
        var textViewRate: TextView = itemView.findViewById(R.id.TextViewRate)


    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_hotel_booking,parent,false)
        return ViewHolder(view)

    }

    override fun getItemCount(): Int {

        return array.size

    }

    operator fun get(index: Int): HotelBooking {
        return array[index]
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val modelClass = array[position]

        bind(holder,modelClass)
        // The listener captures the item bound at this moment; a recycled holder gets a new
        // listener on its next bind.
        holder.linearLayout.setOnClickListener {
            deselectAll()
            modelClass.selected  = true
            // A full refresh is needed because the row that was selected before may be anywhere in
            // the list and must lose its highlight.
            notifyDataSetChanged()
        }

        // Stores the bound item on the row view itself.
        holder.itemView.tag = modelClass
    }


    fun bind(holder: ViewHolder, item: HotelBooking) {
        // Bind the data to the views
        holder.textViewClient.text = item.client
        holder.textViewRoom.text = item.room
        holder.textViewRate.text = item.rate
        holder.textViewRoomType.text = item.roomType

        // Both branches set visibility and color because holders are reused; GONE hides the check
        // layout without keeping its space.
        if (item.selected) {
            holder.linearLayoutChecked.visibility = View.VISIBLE
            holder.linearLayout.setBackgroundColor(activity.resources.getColor(R.color.grey))
        }
        else {
            holder.linearLayoutChecked.visibility = View.GONE
            holder.linearLayout.setBackgroundColor(activity.resources.getColor(com.lornerex.R.color.white))
        }

    }

    /**
     * Only clears the flags and does not refresh the list, so a caller must notify the adapter
     * itself.
     */
    fun deselectAll(){
        for (f in array) {
            f.selected = false
        }
    }

    /**
     * Returns the first item whose flag is set, or null when none is set or the list is empty.
     */
    fun getSelected(): HotelBooking ?{
        for (f in array) {
            if( f.selected) return f
        }
        return null
    }

    companion object {
        var TAG = "HotelBookingRecyclerAdapter"
    }
}
