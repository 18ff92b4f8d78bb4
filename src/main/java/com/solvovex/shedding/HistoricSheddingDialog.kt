/*
 * Displays the stored shedding history in a dialog fragment and lets the user clear it.
 * onViewCreated reads the list from ManagerHistoricShedding, shows either the no-data text or the
 * scrolling list, and binds the nested adapter. The clear button resets the stored history, gives
 * the adapter the new list and hides the list. onResume sizes the window to a share of the display
 * width, pins it to the top and dims what lies behind it. The adapter shows each entry as its date
 * and amount joined by a slash.
 */
package com.solvovex.shedding

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R

class HistoricSheddingDialog: DialogFragment() {
    private val TAG = "HistoricDelestageDialog"

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: HistoricSheddingDialogAdapter

    /**
     * This is kept as a field so the clear button can check whether there was anything to clear
     * and how many rows to remove.
     */
    private lateinit var listSheddingObject: List<ManagerHistoricShedding.Companion.SheddingObject>

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.historic_shedding_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val noData = view.findViewById<TextView>(R.id.no_data)
        val nestedScrollView = view.findViewById<NestedScrollView>(R.id.nestedScrollView)

        recyclerView = view.findViewById(R.id.list)

        // The history is read again each time the view is created, so reopening the dialog shows
        // the current stored list.
        listSheddingObject = ManagerHistoricShedding(requireContext()).listSheddingHistory

        if(listSheddingObject.isEmpty()) {
            noData.visibility = View.VISIBLE
            nestedScrollView.visibility = View.GONE
        } else {
            noData.visibility = View.GONE
            nestedScrollView.visibility = View.VISIBLE

            adapter = HistoricSheddingDialogAdapter(requireContext(), listSheddingObject)
            recyclerView.adapter = adapter

            recyclerView.layoutManager = LinearLayoutManager(requireContext())

            adapter.notifyItemRangeInserted(0, listSheddingObject.size)
        }

        view.findViewById<Button>(R.id.clear_history).setOnClickListener {
            // This guard also stops adapter from being read before it is set, because adapter is
            // only assigned when the list was not empty.
            if(listSheddingObject.isNotEmpty()) {
                val managerHistoricShedding = ManagerHistoricShedding(requireContext())

                managerHistoricShedding.resetHistory()

                // The old size is taken before the adapter gets the reset list, so every row that
                // was shown is reported as removed; five rows give notifyItemRangeRemoved(0, 5).
                val oldListSize = listSheddingObject.size
                adapter.listSheddingObject = managerHistoricShedding.listSheddingHistory
                adapter.notifyItemRangeRemoved(0, oldListSize)

                noData.visibility = View.VISIBLE
                nestedScrollView.visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The !! throws if the fragment has no dialog, and the window attributes are set again on
        // every resume.
        dialog!!.window?.let {
            val size = Point()

            val display = it.windowManager.defaultDisplay
            display.getSize(size)

            val width = size.x

            val layoutParams = it.attributes
            layoutParams.width = (width * (resources.getInteger(R.integer.width_dialog_percent) / 100f)).toInt()
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.TOP
            layoutParams.dimAmount = 0.5f
            layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            // Because gravity is TOP, y moves the window 5 pixels down from the top edge.
            layoutParams.y = 5
            it.attributes=layoutParams
        }
    }

    companion object {
        class HistoricSheddingDialogAdapter(val ctx: Context, var listSheddingObject: List<ManagerHistoricShedding.Companion.SheddingObject>): RecyclerView.Adapter<HistoricSheddingDialogAdapter.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val v = LayoutInflater.from(ctx).inflate(R.layout.historic_shedding_dialog_adapter, parent, false)
                return ViewHolder(v)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                // The entry is looked up by the holder's absoluteAdapterPosition, not by the
                // position argument.
                val sheddingObject = listSheddingObject[holder.absoluteAdapterPosition]

                // The row text is the date, then " / ", then the amount as text.
                var text = sheddingObject.date
                text += " / "
                text += sheddingObject.amount

                holder.textView.text = text
            }

            override fun getItemCount(): Int { return listSheddingObject.size }

            class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
                /**
                 * The id comes from the com.lornerex R class, not com.evvador, so the row layout
                 * must contain a view with that id.
                 */
                val textView: TextView = itemView.findViewById(com.lornerex.R.id.text)
            }

        }
    }
}
