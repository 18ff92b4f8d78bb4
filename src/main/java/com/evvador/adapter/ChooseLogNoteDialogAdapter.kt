/*
 * Shows each NoteTicket as a selectable RecyclerView row. A row holds the log's full name, a
 * summary of its order lines or a no-note message, its total with the merchant's currency symbol,
 * and a lock glyph when the log's profile asks for a password. Rows get stable ids equal to their
 * position. Each ViewHolder builds the ItemDetails a selection tracker needs and uses that id as
 * the key. setList swaps the whole list and redraws every row.
 */
package com.evvador.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.datas.NoteTicket
import com.evvador.datas.OrderDetail
import com.evvador.datas.account.MerchantAccount
import com.evvador.tools.FontManager
import com.evvador.tools.Tools

class ChooseLogNoteDialogAdapter(private val ctx: Activity, private var listLog: List<NoteTicket>) : RecyclerView.Adapter<ChooseLogNoteDialogAdapter.ViewHolder>() {
    private var tracker: SelectionTracker<Long>? = null
    private val TAG = ChooseLogNoteDialogAdapter::class.java.simpleName

    /**
     * Stable ids make RecyclerView call getItemId, which the selection keys below rely on; the
     * flag is set in init because it cannot change once observers are registered.
     */
    init {
        setHasStableIds(true)
    }

    /**
     * Replaces the list reference and rebinds all rows; since ids are positions, any selected key
     * then points at whatever ticket now sits at that position.
     */
    fun setList(newList: List<NoteTicket>) {
        this.listLog = newList
        notifyDataSetChanged()
    }

    fun getList(): List<NoteTicket> {
        return this.listLog
    }

    inner class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val logName: TextView
        private val amountNote: TextView
        private val subLogName: TextView
        val textViewPassword: TextView

        /**
         * Position comes from adapterPosition and falls back to -1 if reading it throws. The key
         * is the row's itemId, which is its position, so the ticket at position 2 is selected
         * under key 2. Returning true for every touch makes the whole row the selection hotspot.
         */
        fun getItemDetails(): ItemDetailsLookup.ItemDetails<Long> {
            return object : ItemDetailsLookup.ItemDetails<Long>() {
                override fun getPosition(): Int {
                    try {
                        return adapterPosition
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return -1
                    }
                }

                override fun getSelectionKey(): Long? {
                    return itemId
                }

                override fun inSelectionHotspot(e: MotionEvent): Boolean {
                    return true
                }
            }
        }

        fun setLogName(name: String) {
            logName.setText(name)
        }

        fun setSubLogName(name: String) {
            subLogName.setText(name)
        }

        fun setAmountNote(amountNote: String) {
            this.amountNote.setText(amountNote)
        }

        /**
         * The text1 view gets the Font Awesome typeface so the fa_lock string renders as a lock
         * glyph; binding only toggles its visibility.
         */
        init {
            logName = itemView.findViewById(R.id.adapter_note_user_log)
            amountNote = itemView.findViewById(R.id.adapter_note_amount)
            subLogName = itemView.findViewById(R.id.adapter_note_detail)
            textViewPassword = itemView.findViewById(android.R.id.text1)
            textViewPassword.setTypeface(FontManager.getFontAwesome(ctx))
            textViewPassword.setText(ctx.getString(R.string.fa_lock))
        }
    }

    fun setTracker(tracker: SelectionTracker<Long>?) {
        this.tracker = tracker
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val v: View = LayoutInflater.from(ctx).inflate(R.layout.choose_log_note_dialog_adapter, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        val position = viewHolder.getAdapterPosition()
        val noteTicket: NoteTicket = listLog.get(position)
        val logName: String = noteTicket.getLog().getFullName()
        viewHolder.setLogName(logName)
        val listTitle: ArrayList<String> = ArrayList()
        // Each order line becomes quantity then short name, e.g. quantity 2 and short name Cola
        // give "2 Cola"; the joined list is shown only when getrNote() is not null.
        for (orderDetail: OrderDetail in noteTicket.getDetails()) {
            listTitle.add("${orderDetail.quantity} ${orderDetail.getShortName()}");
        }
        // A null getrNote() shows the no-note text and blanks the amount, which also clears text
        // left by a recycled row. Otherwise the amount is the rounded TTC total followed directly
        // by the currency symbol, with no space.
        if (noteTicket.getrNote() == null) {
            val stringNoActiveNote = ctx.getString(R.string.no_note_ongoing)
            viewHolder.setSubLogName(stringNoActiveNote)
            viewHolder.setAmountNote("")
        } else {
            viewHolder.setSubLogName(Tools.implode(", ", listTitle))
            val amountNote = "${Tools.roundDecimals(ctx, noteTicket.getTotalTTC())}${MerchantAccount.getInstance().currency.symbol}"
            viewHolder.setAmountNote(amountNote)
        }

        // Both branches are set because holders are recycled; GONE also frees the glyph's space.
        if (noteTicket.getLog().getProfile().isAskPassword){
            viewHolder.textViewPassword.visibility = View.VISIBLE
        } else{
            viewHolder.textViewPassword.visibility = View.GONE
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return listLog.size
    }
}
