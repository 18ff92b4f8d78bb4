/*
 * RecyclerView adapter that lists a card reader's details as rows of three kinds: plain
 * title/value text, a presentation of the reader, and an update-in-progress view with a progress
 * bar. The caller hands a full list of ItemType values to update. getItemViewType reads each
 * item's numeric viewType, onCreateViewHolder turns that number into the matching layout and
 * holder, and onBindViewHolder casts the item to the class that holder expects. Forget-reader
 * clicks from either reader row are passed to the onForgetReader lambda as the item's
 * CardReaderState.
 */
package com.zalsavel.payments.android.ui.readers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.zalsavel.android.commons.accessibility.setContentDescriptionForNumberAsDigits
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.ui.R
import com.zalsavel.ui.components.listitem.OttoListItemComponent
import com.zalsavel.ui.extentions.setAccessibleTouchTarget

class ReaderInfoAdapter(
    private val inflater: LayoutInflater,
    private val onForgetReader: (CardReaderState) -> Unit
) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Starts empty, so getItemCount is 0 and nothing is created or bound until update is first
     * called.
     */
    private var items: List<ItemType> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    /**
     * The casts hold only because each holder was created from the same item's viewType; a holder
     * of any other class binds nothing.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        when (holder) {
            is DetailTextViewHolder ->
                holder.bind(items[position] as ItemType.DetailText)
            is UpdatingViewHolder ->
                holder.bind(items[position] as ItemType.Updating, onForgetReader)
            is ReaderInfoPresentationViewHolder ->
                holder.bind(items[position] as ItemType.InfoPresentation, onForgetReader)

            else -> Unit
        }

    /**
     * These numbers must match the ItemType constructors (DetailText 0, InfoPresentation 1,
     * Updating 2); any other value throws AssertionError. Inflating with attach false leaves
     * adding the view to the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        when (viewType) {
            0 -> DetailTextViewHolder(
                inflater.inflate(
                    R.layout.pairing_fragment_reader_info_item_detail_text,
                    parent,
                    false
                )
            )
            1 -> ReaderInfoPresentationViewHolder(
                inflater.inflate(
                    R.layout.pairing_fragment_reader_info_item_info_presentation,
                    parent,
                    false
                )
            )
            2 -> UpdatingViewHolder(
                inflater.inflate(
                    R.layout.pairing_fragment_reader_info_item_updating,
                    parent,
                    false
                )
            )
            else -> throw AssertionError()
        }

    /**
     * The given list is stored as it is and every row is rebound through notifyDataSetChanged,
     * with no per-item change tracking.
     */
    fun update(items: List<ItemType>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * viewType is the only link between an item and its layout, so a new subclass needs its own
     * number and a branch in onCreateViewHolder and onBindViewHolder.
     */
    sealed class ItemType(val viewType: Int) {
        class DetailText(
            @StringRes val title: Int,
            val description: String
        ) : ItemType(0)

        /**
         * A progress of -1 makes the bar indeterminate, and a null description hides the
         * description text. progressColor is passed on as a color resource.
         */
        class Updating(
            val progress: Int,
            val progressTitle: String,
            val progressColor: Int,
            val readerImage: Int,
            @StringRes val description: Int?,
            val readerName: String,
            val showForgetReaderButton: Boolean,
            val reader: CardReaderState
        ) : ItemType(2)

        /**
         * connected decides whether the up-to-date text and icon are shown.
         */
        class InfoPresentation(
            val readerImage: Int,
            val readerName: String,
            val showForgetReaderButton: Boolean,
            val reader: CardReaderState,
            val connected: Boolean
        ) : ItemType(1)
    }

    class ReaderInfoPresentationViewHolder(view: View) : ViewHolder(view) {
        private val readerImage: ImageView = view.findViewById(R.id.pairing_reader_info_reader_image)
        private val readerName: TextView =
            view.findViewById(R.id.pairing_reader_info_card_reader_name)
        private val readerUpToDateText: TextView =
            view.findViewById(R.id.pairing_reader_info_up_to_date_description)
        private val readerUpToDateIcon: ImageView =
            view.findViewById(R.id.pairing_reader_info_up_to_date_image)
        val button: Button = view.findViewById(R.id.pairing_reader_info_forget_button)

        fun bind(
            item: ItemType.InfoPresentation,
            onClick: (CardReaderState) -> Unit
        ) {
            button.setAccessibleTouchTarget()
            readerImage.setImageResource(item.readerImage)
            readerName.text = item.readerName
            // Both visibilities are set on every bind, so a reused holder never keeps the previous
            // reader's state.
            readerUpToDateText.visibility =
                if (item.connected) View.VISIBLE else View.GONE
            readerUpToDateIcon.visibility =
                if (item.connected) View.VISIBLE else View.GONE
            button.apply {
                // When the button is shown, it is made visible and the click listener is set, so
                // a holder once bound with the button hidden shows it again when reused for an
                // item that shows it.
                if (item.showForgetReaderButton) {
                    visibility = View.VISIBLE
                    setOnClickListener { onClick(item.reader) }
                } else {
                    visibility = View.GONE
                }
            }
        }
    }

    class DetailTextViewHolder(
        val view: View
    ) : ViewHolder(view) {
        /**
         * A single list-item component shows the title on the leading side and the value on the
         * trailing side.
         */
        private val detailTextItemComponent: OttoListItemComponent = view.findViewById(R.id.pairing_reader_info_detail_text)

        fun bind(item: ItemType.DetailText) {
            // title is a string resource resolved through the view's context, while description is
            // already text.
            detailTextItemComponent.setLeadingPrimaryText(
                view.context.getString(item.title)
            )
            detailTextItemComponent.setTrailingPrimaryText(item.description)
            // The trailing text's accessibility description is built from the same description
            // string.
            detailTextItemComponent.trailingPrimaryTextView.setContentDescriptionForNumberAsDigits(item.description)
        }
    }

    class UpdatingViewHolder(view: View) : ViewHolder(view) {
        private val readerImage: ImageView =
            view.findViewById(R.id.pairing_reader_info_updating_reader_image)
        private val readerName: TextView =
            view.findViewById(R.id.pairing_reader_info_card_reader_name)
        private val progressTitle: TextView =
            view.findViewById(R.id.pairing_reader_info_updating_progress_title)
        private val progressBar: ProgressBar =
            view.findViewById(R.id.pairing_reader_info_updating_progress)
        private val description: TextView =
            view.findViewById(R.id.pairing_reader_info_updating_description)
        val button: Button = view.findViewById(R.id.pairing_reader_info_forget_button)

        /**
         * The color resource last applied is stored as a view tag, so rebinding with the same
         * color skips the tinting. The tag is null before the first call, so the first call always
         * tints. Each call tints both the determinate and indeterminate drawables, so the bar
         * keeps one color in either mode.
         */
        private fun ProgressBar.setTint(@ColorRes colorRes: Int) {
            if (getTag(R.id.progress_bar_tint_color) != colorRes) {
                val color = ContextCompat.getColor(context, colorRes)
                val drawable = DrawableCompat.wrap(progressDrawable)
                val indeterminate = DrawableCompat.wrap(indeterminateDrawable)
                DrawableCompat.setTint(drawable, color)
                DrawableCompat.setTint(indeterminate, color)
                setTag(R.id.progress_bar_tint_color, colorRes)
            }
        }

        /**
         * The bar's mode, value and tint and the description's visibility are set on every bind,
         * so state from an earlier item does not carry over to a reused holder.
         */
        fun bind(item: ItemType.Updating, onClick: (CardReaderState) -> Unit) {
            button.setAccessibleTouchTarget()
            readerImage.setImageResource(item.readerImage)
            readerName.text = item.readerName
            progressTitle.text = item.progressTitle
            progressBar.setTint(item.progressColor)
            button.apply {
                if (item.showForgetReaderButton) {
                    visibility = View.VISIBLE
                    setOnClickListener { onClick(item.reader) }
                } else {
                    visibility = View.GONE
                }
            }

            // For example, progress 40 switches the bar to determinate mode and sets its value to
            // 40, while -1 selects indeterminate mode.
            if (item.progress != -1) {
                progressBar.apply {
                    isIndeterminate = false
                    progress = item.progress
                }

            } else if (!progressBar.isIndeterminate) {
                progressBar.isIndeterminate = true
            }
            // setText is called with a string resource id here, and the view is shown again
            // because a previous bind may have hidden it.
            if (item.description != null) {
                description.setText(item.description)
                description.visibility = View.VISIBLE
            } else {
                description.visibility = View.GONE
            }
        }
    }
}
