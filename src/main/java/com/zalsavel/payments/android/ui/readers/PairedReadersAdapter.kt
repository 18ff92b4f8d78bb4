/*
 * Feeds a RecyclerView with a header row at position 0 followed by one row per paired reader, so
 * every reader index is the adapter position minus one. update swaps in a whole new list and
 * redraws every row. Each reader row shows its image, name, connection state, an optional battery
 * icon and an optional animated update icon. Tapping a row passes that reader's tag to the
 * callback given at construction.
 */
package com.zalsavel.payments.android.ui.readers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.zalsavel.payments.android.ui.R

class PairedReadersAdapter(
    private val inflater: LayoutInflater,
    private val onReaderInfoClick: (String) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Looks up its views once when created; bind then fills them for whichever reader the recycled
     * holder now shows.
     */
    class ReaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val readerImage: ImageView = view.findViewById(R.id.pairing_paired_item_reader_image)
        private val readerName: TextView = view.findViewById(R.id.pairing_paired_item_reader_name)
        private val connectionState: TextView =
            view.findViewById(R.id.pairing_paired_item_connection_state)
        private val batteryLevel: ImageView =
            view.findViewById(R.id.pairing_paired_item_battery_level)
        private val updateStateImage: ImageView =
            view.findViewById(R.id.pairing_paired_item_update_state_image)

        fun bind(reader: ReaderInfo, onReaderInfoClick: (String) -> Unit) {

            // Set on every bind because holders are reused, so a tap always reports the reader
            // bound last.
            itemView.setOnClickListener { onReaderInfoClick(reader.tag) }

            readerImage.setImageResource(reader.readerImage)
            readerImage.contentDescription = readerImage.context.getString(
                reader.readerModelName
            )
            // Only a leading "zalsaVel " is stripped, so "zalsaVel Reader 2" shows as "Reader 2";
            // other names are left unchanged.
            val readerNameValue = reader.readerName.removePrefix("zalsaVel ")
            readerName.setText(readerNameValue)
            connectionState.setText(reader.connectionStateDescription)
            connectionState.setTextColor(reader.connectionStateTextColor)

            batteryLevel.contentDescription = reader.batteryStateContentDescription
            // Both branches set visibility because a recycled view may still hold the icon state
            // of an earlier reader.
            if (reader.batteryLevelImage != null) {
                batteryLevel.setImageResource(reader.batteryLevelImage)
                batteryLevel.visibility = View.VISIBLE
            } else {
                batteryLevel.visibility = View.GONE
            }

            if (reader.updateStateImage != null) {
                updateStateImage.setImageDrawable(reader.updateStateImage)
                updateStateImage.visibility = View.VISIBLE
                // The drawable belongs to the ReaderInfo, so rebinding the same reader keeps its
                // running animation instead of restarting it.
                if (!reader.updateStateImage.isRunning) {
                    reader.updateStateImage.start()
                }
            } else {
                updateStateImage.visibility = View.GONE
            }
        }
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Starts empty, so the list shows only the header until update is called.
     */
    private var readersInfo = listOf<ReaderInfo>()

    // One extra row at position 0 for the header
    override fun getItemCount(): Int = readersInfo.size + 1

    /**
     * With 3 readers the count is 4: position 0 is the header and positions 1 to 3 are readers.
     */
    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> HEADER
        else -> READER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            HEADER ->
                HeaderViewHolder(
                    inflater.inflate(
                        R.layout.pairing_fragment_paired_readers_item_header, parent, false
                    )
                )
            READER -> ReaderViewHolder(
                inflater.inflate(
                    R.layout.pairing_fragment_paired_readers_item, parent, false
                )
            )

            else -> throw AssertionError()
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ReaderViewHolder) {
            // The header has nothing to bind; for readers, position 1 maps to readersInfo[0].
            holder.bind(readersInfo[position - 1], onReaderInfoClick)
        }
    }

    fun update(readers: List<ReaderInfo>) {
        readersInfo = readers
        // Every row is redrawn because no diff against the old list is computed.
        notifyDataSetChanged()
    }

    /**
     * readerImage, readerModelName and connectionStateDescription are used as resource ids, while
     * connectionStateTextColor is passed straight to setTextColor as a color value; a null battery
     * image or update drawable hides that icon.
     */
    class ReaderInfo(
        val tag: String,
        val readerName: String,
        val readerImage: Int,
        val readerModelName: Int,
        val connectionStateTextColor: Int,
        val connectionStateDescription: Int,
        val batteryLevelImage: Int?,
        val updateStateImage: AnimatedVectorDrawableCompat?,
        val batteryStateContentDescription: String?
    )

    companion object {
        private const val HEADER = 0
        private const val READER = 1
    }
}
