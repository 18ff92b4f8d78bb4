/*
 * Shows a dialog listing the vendor's note tickets, leaving out the ticket already open, and
 * reports the ticket the user taps. GetNotesPerVendor fills a local list in the background and
 * hands a copy to ChooseLogNoteDialogAdapter. A SelectionTracker, fed by MyItemDetailsLookup and
 * the item-id key provider, watches taps. When the selection changes, the observer passes the
 * chosen ticket to callback.onLogged and raises isDialogToDismiss, which a background runnable
 * polls before dismissing the dialog. Cancel hands the open ticket, if there is one, back through
 * the same callback. onResume sizes the window as a dimmed, top-aligned strip.
 */
package com.evvador.dialogs

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.selection.SelectionPredicates
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.ChooseLogNoteDialogAdapter
import com.evvador.asynctask.multipos.GetNotesPerVendor
import com.evvador.datas.NoteTicket
import com.evvador.datas.logs.UserLog
import com.evvador.utility.Debug

/**
 * ctx builds the layout manager, adapter and fetch task; callback receives both the chosen
 * ticket's log and the ticket itself.
 */
class ChooseLogNoteDialog(private val ctx: Activity, private val callback: CallbackChooseLogNoteDialog) : DialogFragment() {

    interface CallbackChooseLogNoteDialog {
        fun onLogged(userLog: UserLog, noteTicket: NoteTicket)
    }

    /**
     * Set by the caller before the view is created; tickets with this idNote are removed from the
     * fetched list. When it is null, nothing is removed and cancel reports nothing.
     */
    var noteTicketActuallyOpen : NoteTicket? = null
    /**
     * Null until onViewCreated builds it, so every use goes through a safe call.
     */
    private var tracker: SelectionTracker<Long>? = null
    private val TAG = "ChooseLogNoteDialog"

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            tracker?.onRestoreInstanceState(savedInstanceState)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.choose_log_note_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cancel = view.findViewById<Button>(R.id.cancel_button)
        cancel.setOnClickListener {
            // Cancel is not silent: the already open ticket is sent through onLogged before the
            // dialog closes.
            noteTicketActuallyOpen?.let { it ->
                callback.onLogged(it.getLog(), it)
            }
            dismiss()
        }
        val view = view!!.findViewById<RecyclerView>(R.id.list)
        val linearLayoutManager = LinearLayoutManager(ctx)
        view.layoutManager = linearLayoutManager
        view.addItemDecoration(DividerItemDecoration(view.getContext(), linearLayoutManager.orientation))
        // Mutable backing list filled by the fetch; the adapter is first given an empty copy, so
        // rows appear only after onSuccess calls setList.
        val list = ArrayList<NoteTicket>()
        val adapter = ChooseLogNoteDialogAdapter(ctx, list.toList())
        object: GetNotesPerVendor(ctx) {
            override fun onSuccess(listWaitingNote: List<NoteTicket>) {
                list.addAll(listWaitingNote)
                // Iterates over a copy so removing from list does not disturb the loop.
                // return@forEach only skips to the next element, so every ticket with a matching
                // idNote is dropped. For example, fetched ids 4, 7 and 9 with open id 7 leave 4
                // and 9.
                list.toList().forEach{
                    if(it.idNote == noteTicketActuallyOpen?.idNote){
                        list.remove(it)
                        return@forEach
                    }
                }
                adapter.setList(list.toList())
            }

            // On error the list stays empty and the dialog shows no rows.
            override fun onError() {
            }

        }.launch()

        view.adapter = adapter

        // Keys are the adapter's item ids (SCOPE_MAPPED). getPosition can only resolve ids whose
        // view holder is currently laid out; any other id gives NO_POSITION.
        tracker = SelectionTracker.Builder(
            "mySelection",
            view,
            object : ItemKeyProvider<Long>(ItemKeyProvider.SCOPE_MAPPED) {
                override fun getKey(position: Int): Long? {
                    return view.adapter?.getItemId(position)
                }

                override fun getPosition(key: Long): Int {
                    val viewHolder = view.findViewHolderForItemId(key)
                    return viewHolder?.getLayoutPosition() ?: RecyclerView.NO_POSITION
                }
            },
            MyItemDetailsLookup(view),
            StorageStrategy.createLongStorage()
        ).withSelectionPredicate(
            SelectionPredicates.createSelectSingleAnything()
        ).build()

        tracker?.addObserver(object : SelectionTracker.SelectionObserver<Long>() {
            override fun onItemStateChanged ( key: Long, selected: Boolean){
                super.onItemStateChanged(key, selected)
                // The key is used directly as an index into the adapter list, so this relies on
                // item ids equal to list positions.
                if(selected) {
                    Debug.e(TAG, "ITEM CHANGED " + adapter.getList()[key.toInt()].getLog().fullName)
                }else{
                    Debug.e(TAG, "onItemStateChanged() not selected")
                }
            }
            override fun onSelectionChanged() {
                Debug.e(TAG, "onSelectionChanged()")
                super.onSelectionChanged()
                Debug.e(TAG, "onSelectionChanged() after super call")
                // The single-select predicate leaves at most one key to report. Any exception,
                // such as a key beyond the list, is printed and swallowed.
                try {
                    tracker?.let {
                        if(it.selection.size() > 0) {
                            it.selection.forEach {
                                Debug.e(TAG, " Selection CHANGED " + adapter.getList()[it.toInt()].getLog().fullName)
                                callback.onLogged(adapter.getList()[it.toInt()].getLog(), adapter.getList()[it.toInt()])
                            }
                        }
                    }
                }catch(e : Exception) {
                    e.printStackTrace()
                }
                Debug.e(TAG, "onSelectionChanged() after try/catch")
                // Raised even when the selection is empty; it releases the ThreadToListen loop,
                // which then closes the dialog.
                isDialogToDismiss = true
            }

            override fun onSelectionCleared() {
                Debug.e(TAG, "onSelectionCleared() ")
            }

            override fun onSelectionRefresh() {
                super.onSelectionRefresh()
                Debug.e(TAG, "onSelectionRefresh() ")
            }

            override fun onSelectionRestored() {
                super.onSelectionRestored()
                Debug.e(TAG, "onSelectionRestored() ")
            }
        });

        // Started after the observer is attached, so the flag set in onSelectionChanged is what
        // ends its wait.
        Thread(ThreadToListen()).start()

        adapter.setTracker(tracker)
        // The adapter receives the backing list itself here, unlike the copies passed elsewhere.
        adapter.setList(list)
    }

    // Waits until a selection has been made, then closes the dialog
    private inner class ThreadToListen : Runnable {
        private val TAG = "ThreadToListen"
        /**
         * Busy-loops on the volatile flag; onDismiss also raises it, so the loop ends when the
         * dialog closes by any route.
         */
        override fun run() {
            while(isDialogToDismiss == false){
            }
            if(isDialogToDismiss == true){
                dismiss()
            }
        }
    }
    /**
     * Volatile so a write on the main thread is seen by the polling thread.
     */
    @Volatile
    private var isDialogToDismiss : Boolean = false


    override fun show(manager : FragmentManager, tag: String?){
        super.show(manager, tag)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        isDialogToDismiss = true
    }

    override fun onResume() {
        super.onResume()
        // Example: if width_dialog_percent is 80 and the display is 1080 px wide, the width
        // becomes 864 px. The height wraps its content, and the window sits 5 px from the top with
        // the background dimmed by half.
        val dialog = dialog!!
        val window = dialog.window ?: return
        val size = Point()
        window.windowManager.defaultDisplay.getSize(size)
        val params = window.attributes
        val percent = resources.getInteger(R.integer.width_dialog_percent) / 100f
        params.width = (size.x * percent).toInt()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.TOP
        params.dimAmount = 0.5f
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.y = 5
        window.attributes = params
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the tracker's selection together with the fragment state.
        tracker?.onSaveInstanceState(outState)
    }

    private inner class MyItemDetailsLookup(private val recyclerView: RecyclerView) :
        ItemDetailsLookup<Long>() {
        /**
         * Maps a touch to the item details of the row under it. It returns null where no row lies
         * under the point, so the tracker treats that touch as hitting no item.
         */
        override fun getItemDetails(event: MotionEvent): ItemDetails<Long>? {
            val view = recyclerView!!.findChildViewUnder(event.x, event.y)
            if (view != null) {
                return (recyclerView.getChildViewHolder(view) as ChooseLogNoteDialogAdapter.ViewHolder)
                    .getItemDetails()
            }
            return null
        }
    }
}
