/*
 * Shows scanned readers in a RecyclerView, with a header row first, an invisible footer row last
 * and one row per reader in between. Callers stage a new list with scheduleUpdate and apply it
 * with postUpdate. postUpdate diffs the staged list against the current one and dispatches the
 * changes, flagging readers whose address was not shown before so they animate in.
 * onBindViewHolder passes that flag to ReaderViewHolder, which plays a transition while revealing
 * the row, and then clears the flag so each row animates once.
 */
package com.zalsavel.payments.android.ui.readers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionManager

import com.zalsavel.payments.android.ui.R

internal class ScanningReadersAdapter(private val inflater: LayoutInflater) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Current list behind the reader rows, where position p maps to readers[p - 1] because of the
     * header. It is replaced as a whole and never modified in place.
     */
    private var readers: List<ReaderInfo> = emptyList()
    /**
     * Staged list set by scheduleUpdate and read only by postUpdate, where it is the diff's new
     * list.
     */
    private var scheduledUpdate: List<ReaderInfo> = emptyList()

    override fun getItemCount(): Int {
        // One header plus one footer around the readers, so an empty list still yields 2 rows.
        return readers.size + 2
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is the header, readers.size + 1 is the footer, and everything between is a
        // reader. With 3 readers, positions 1 to 3 are type 2 and position 4 is type 1.
        return when (position) {
            0 -> 0
            readers.size + 1 -> 1
            else -> 2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ReaderViewHolder) {
            val readerInfo = readers[position - 1]
            holder.bind(readerInfo, readerInfo.animate)

            // Clearing the flag in a fresh copy of the list means a later rebind of this position,
            // for example after scrolling, shows the row without replaying the entrance
            // transition.
            if (readerInfo.animate) {
                readers = readers.toMutableList().apply {
                    this[position - 1] = readerInfo.copy(animate = false)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            0 -> HeaderViewHolder(inflater.inflate(R.layout.pairing_fragment_scanning_item_header, parent, false))
            // The footer reuses the reader row layout, so it has the same height while
            // FooterViewHolder keeps it invisible.
            1 -> FooterViewHolder(inflater.inflate(R.layout.pairing_fragment_scanning_item, parent, false))
            2 -> ReaderViewHolder(inflater.inflate(R.layout.pairing_fragment_scanning_item, parent, false))
            else -> throw AssertionError()
        }

    fun postUpdate() {
        // The diff ranges cover the header and the readers but not the footer. The old size is
        // readers.size + 1 and the new size is scheduledUpdate.size + 1, with index 0 the header
        // on both sides and index i the reader at i - 1.
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun areItemsTheSame(
                oldItemPosition: Int,
                newItemPosition: Int
            ): Boolean = when {
                oldItemPosition == 0 && newItemPosition == 0 -> true
                oldItemPosition == 0 && newItemPosition != 0 -> false
                oldItemPosition != 0 && newItemPosition == 0 -> false
                else -> readers[oldItemPosition - 1].address == scheduledUpdate[newItemPosition - 1].address
            }

            // Contents are compared by address, the same test as identity, so a reader that keeps
            // its address is never reported as changed and is not rebound by the diff.
            override fun areContentsTheSame(
                oldItemPosition: Int,
                newItemPosition: Int
            ): Boolean = when {
                oldItemPosition == 0 && newItemPosition == 0 -> true
                oldItemPosition == 0 && newItemPosition != 0 -> false
                oldItemPosition != 0 && newItemPosition == 0 -> false
                else -> readers[oldItemPosition - 1].address == scheduledUpdate[newItemPosition - 1].address
            }

            override fun getNewListSize(): Int = scheduledUpdate.size + 1

            override fun getOldListSize(): Int = readers.size + 1

        }).also { diffResult ->
            readers = scheduledUpdate.map {
                // readers still holds the old list here, because the assignment happens only after
                // map finishes. For example, old [A, B] and scheduled [B, C] give [B, C] with only
                // C flagged to animate.
                if (readers.none { reader -> reader.address == it.address }) {
                    it.copy(animate = true)
                } else {
                    it
                }
            }
            // The notifications sent here lead to counts and binds that read readers, so the new
            // list must already be in place.
            diffResult.dispatchUpdatesTo(this)
        }
    }

    /**
     * Only stages the list, and nothing changes on screen until postUpdate. Returns the adapter so
     * both calls can be chained.
     */
    fun scheduleUpdate(newReaders: List<ReaderInfo>) = apply {
        scheduledUpdate = newReaders
    }

    /**
     * address identifies a reader across updates, and animate marks a row that should play its
     * entrance transition on its next bind.
     */
    data class ReaderInfo(
        val onClick: (address: String) -> Unit,
        val address: String,
        val code: String,
        val readerImageTransitionName: String,
        val backgroundTransitionName: String,
        @get:DrawableRes val readerImage: Int,
        @get:StringRes val readerModelName: Int,
        var animate: Boolean = false
    )

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            // Invisible rather than gone, so the footer still takes up space at the end of the
            // list.
            view.visibility = View.INVISIBLE
        }
    }

    class ReaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Inflated once per holder and reused for every bind of that holder.
         */
        private val transition = TransitionInflater.from(view.context).inflateTransition(R.transition.pairing_scanning_list_item_animation)
        private val readerImage = view.findViewById<ImageView>(R.id.pairing_scanning_item_reader_image)
        private val readerName = view.findViewById<TextView>(R.id.pairing_scanning_item_reader_name)
        private val animatedBackground = view.findViewById<View>(R.id.pairing_scanning_item_animated_background)
        private val container = view.findViewById<ViewGroup>(R.id.pairing_scanning_item_container)

        fun bind(
            item: ReaderInfo,
            animated: Boolean
        ) {
            run {
                container.apply {
                    // Ends any transition still running on a recycled container before its
                    // visibility is set again.
                    TransitionManager.endTransitions(this)
                    if (animated) {
                        visibility = View.INVISIBLE
                        // Showing the container on the next animation frame, inside a delayed
                        // transition, lets the transition capture the invisible start state and
                        // animate it to visible.
                        postOnAnimation {
                            TransitionManager.beginDelayedTransition(container, transition)
                            visibility = View.VISIBLE
                        }
                    } else {
                        visibility = View.VISIBLE
                    }
                }
            }

            // Per-item transition names let these views be matched as shared elements in a
            // fragment transition.
            ViewCompat.setTransitionName(readerImage, item.readerImageTransitionName)
            ViewCompat.setTransitionName(animatedBackground, item.backgroundTransitionName)
            itemView.setOnClickListener {
                item.onClick(item.address)
            }
            readerImage.apply {
                setImageResource(item.readerImage)
                contentDescription = context.getString(item.readerModelName)
            }
            readerName.text = item.code
        }
    }
}
