/*
 * Renders a list of card reader models as a header row, then one row per ReaderInfo, then a
 * trailing buy-reader button row. The header takes position 0, so getItemCount, getItemViewType
 * and onBindViewHolder must all agree on that one-row offset. update replaces the whole list and
 * redraws it. Each reader row shows either its connection type or, when detectedReaders is set, a
 * detected-readers label with an animated bullet.
 */
package com.zalsavel.payments.android.ui.readers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.ui.R

class AvailableModelsAdapter(
    private val inflater: LayoutInflater,
    private val onBuyReaderClick: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var readersInfo = listOf<ReaderInfo>()

    /**
     * Two rows beyond the readers: the header at 0 and the button at the end, so an empty list
     * still yields 2 rows.
     */
    override fun getItemCount() = readersInfo.size + 2

    override fun getItemViewType(position: Int) =
        when (position) {
            0 -> VIEW_TYPE_HEADER
            // This is the last index; with 3 readers, position 4 is the button and positions 1 to
            // 3 are readers.
            readersInfo.size + 1 -> VIEW_TYPE_BUY_READER_BUTTON
            else -> VIEW_TYPE_READER_INFO
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            // Subtracting 1 skips the header, so position 1 binds readersInfo[0]; header holders
            // have nothing to bind.
            holder is ReaderViewHolder -> holder.bind(readersInfo[position - 1])
            holder is ButtonViewHolder -> holder.bind(onBuyReaderClick)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            VIEW_TYPE_HEADER -> HeaderViewHolder(inflater.inflate(R.layout.pairing_fragment_available_models_item_header, parent, false))
            VIEW_TYPE_READER_INFO -> ReaderViewHolder(inflater.inflate(R.layout.pairing_fragment_available_models_item, parent, false))
            VIEW_TYPE_BUY_READER_BUTTON -> ButtonViewHolder(inflater.inflate(R.layout.pairing_fragment_available_models_item_buy_button, parent, false))
            else -> throw AssertionError()
        }

    fun update(readers: List<ReaderInfo>) {
        readersInfo = readers
        // There is no diffing, so every visible row is rebound on each update.
        notifyDataSetChanged()
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class ReaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val readerImage: ImageView = view.findViewById(R.id.pairing_available_models_item_reader_image)
        private val readerModelName: TextView = view.findViewById(R.id.pairing_available_models_item_reader_model_name)
        private val connectionTypeName: TextView = view.findViewById(R.id.pairing_available_models_item_connection_type_name)
        private val readerDetected: TextView = view.findViewById(R.id.pairing_available_models_item_reader_detected)

        fun bind(info: ReaderInfo) {
            // The listener is set again on each bind because a recycled holder may still carry the
            // listener of another model.
            itemView.setOnClickListener { info.onClick(info.readerModel) }
            readerImage.setImageResource(info.readerImage)
            readerModelName.setText(info.readerModelName)
            connectionTypeName.setText(info.connectionTypeName)
            // Both branches set both visibilities, since a recycled holder may have last shown the
            // other state.
            if (info.detectedReaders != null) {
                readerDetected.text = info.detectedReaders
                readerDetected.visibility = View.VISIBLE
                //keep connection type visible for measurement
                connectionTypeName.visibility = View.INVISIBLE
                //set animatable bullet
                readerDetected.setCompoundDrawablesWithIntrinsicBounds(info.detectedReadersDrawable, null, null, null)
                // The drawable is only started when it is not already running, so rebinding rows
                // that share it does not restart the animation.
                info.detectedReadersDrawable?.takeIf { it.isRunning.not() }?.start()
            } else {
                readerDetected.visibility = View.INVISIBLE
                connectionTypeName.visibility = View.VISIBLE
            }
        }
    }

    class ButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val button: Button = view.findViewById(R.id.pairing_available_reader_buy_reader_button)

        fun bind(onClick: () -> Unit) {
            // Rebinding replaces any earlier listener on the button.
            button.setOnClickListener { onClick() }
        }
    }

    /**
     * Per-row display data. A non-null detectedReaders selects the detected layout in bind, and
     * detectedReadersDrawable is only used in that case, where null means no bullet.
     */
    class ReaderInfo(
        val readerModel: ReaderModel,
        val onClick: (readerModel: ReaderModel) -> Unit,
        @DrawableRes val readerImage: Int,
        @StringRes val readerModelName: Int,
        @StringRes val connectionTypeName: Int,
        val detectedReaders: String?,
        val detectedReadersDrawable: AnimatedVectorDrawableCompat?
    )

    companion object {
        /**
         * View type ids used by getItemViewType; any other value makes onCreateViewHolder throw.
         */
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_BUY_READER_BUTTON = 1
        private const val VIEW_TYPE_READER_INFO = 2
    }
}
