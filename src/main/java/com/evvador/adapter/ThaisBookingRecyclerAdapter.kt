/*
 * Shows a searchable list of check-in bookings and lets the user pick one. The constructor's list
 * stays the full source. load copies into a second list the bookings whose client or room contains
 * the search text, ignoring case, and rows, get and getSelected read only that second list, so
 * nothing appears until load runs, even for an empty search. Selection is a flag on the Booking
 * objects themselves: a tap clears it across the full list, sets it on one item and redraws every
 * row through bind.
 */
package com.evvador.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.dialogs.ThaisCheckinDialog
import com.evvador.utility.Debug
import java.util.Locale

class ThaisBookingRecyclerAdapter(private val activity: Context, array: ArrayList<ThaisCheckinDialog.Booking>) : RecyclerView.Adapter<ThaisBookingRecyclerAdapter.ViewHolder>() {

    /**
     * The caller's list object itself, not a copy, so selected flags changed here are seen by the
     * caller too.
     */
    private val baseArray = array
    /**
     * Filtered list that load fills; adapter positions index into it.
     */
    private val array = ArrayList<ThaisCheckinDialog.Booking>()

    companion object {
        var TAG = "ThaisBookingRecyclerAdapter"
    }

    init {
        Debug.d("ThaisBookingRecyclerAdapter", "constructor")
    }

    /**
     * Both sides are uppercased with the default locale before the substring test, so search "dup"
     * keeps client "Dupont", and "12" keeps room "112".
     */
    fun load(search: String) {
        Debug.d("ThaisBookingRecyclerAdapter", "search = $search")
        array.clear()
        // Announces the empty list before refilling, then the refilled list is announced again at
        // the end.
        notifyDataSetChanged()
        if (search.isEmpty()) {
            Debug.d("ThaisBookingRecyclerAdapter", "isEmpty")
            baseArray.forEach { array.add(it) }
        } else {
            baseArray.forEach { if ((it.client.uppercase(Locale.getDefault()).contains(search.uppercase(Locale.getDefault()))) || (it.room.uppercase(Locale.getDefault()).contains(search.uppercase(Locale.getDefault())))) array.add(it) }
        }
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var linearLayout: LinearLayout = itemView.findViewById(R.id.cv)
        var linearLayoutChecked: LinearLayout = itemView.findViewById(R.id.LinearLayoutChecked)
        var textViewClient: TextView = itemView.findViewById(R.id.TextViewClient)
        var textViewRoom: TextView = itemView.findViewById(R.id.TextViewRoom)
        var textViewRoomType: TextView = itemView.findViewById(R.id.TextViewRoomType)
        var textViewRate: TextView = itemView.findViewById(R.id.TextViewRate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_thais_booking, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return array.size
    }

    /**
     * Position in the filtered list; an index past its end throws IndexOutOfBoundsException.
     */
    fun get(index: Int) : ThaisCheckinDialog.Booking {
        return array[index]
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = array[position]
        bind(holder, item)
        // Only one booking stays selected, shown or hidden by the search; a full refresh redraws
        // the checkmark and background on every row.
        holder.linearLayout.setOnClickListener {
            deselectAll()
            item.selected = true
            notifyDataSetChanged()
        }
        holder.itemView.tag = item
    }

    fun bind(holder: ViewHolder, item: ThaisCheckinDialog.Booking){
        holder.textViewClient.text = item.client
        holder.textViewRoom.text = item.room
        holder.textViewRate.text = item.rate
        holder.textViewRoomType.text = item.roomType
        // Selected rows show the check layout on grey; all others hide it on white.
        if (item.selected) {
            holder.linearLayoutChecked.visibility = View.VISIBLE
            holder.linearLayout.setBackgroundColor(activity.resources.getColor(R.color.grey))
        } else {
            holder.linearLayoutChecked.visibility = View.GONE
            holder.linearLayout.setBackgroundColor(activity.resources.getColor(R.color.white))
        }
    }

    /**
     * Every booking is reset, including those hidden by the current search.
     */
    fun deselectAll() {
        baseArray.forEach {
            it.selected = false
        }
    }

    /**
     * Returns the first selected booking among the filtered ones, so a selection hidden by the
     * current search yields null.
     */
    fun getSelected() : ThaisCheckinDialog.Booking? {
        array.forEach {
            if (it.selected) {
                return it
            }
        }
        return null
    }
}
