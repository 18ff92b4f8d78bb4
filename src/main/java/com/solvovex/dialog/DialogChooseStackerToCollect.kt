/*
 * Shows a cancellable dialog that lists stackers in a three-column grid and passes the one the
 * user taps to the subclass. The first init block sets the layout, and it must run before the
 * second block looks up the recycler view. The adapter reports clicks through this class's
 * callback, which forwards them to getChosenStacker.
 */
package com.solvovex.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.DenominationRecyclerAdapter
import com.solvovex.utility.cash.Stacker

abstract class DialogChooseStackerToCollect (val ctx: Context, val listDenomination: List<Stacker>): Dialog(ctx), DenominationRecyclerAdapter.CallbackDenominationRecyclerAdapterClicked {
    private val TAG = "DialogChooseStackerToCollect"

    init {
        setCancelable(true)
        setContentView(R.layout.dialog_choose_stacker_to_collect)
    }

    private lateinit var adapter: DenominationRecyclerAdapter
    private lateinit var recyclerView: RecyclerView

    init {
        recyclerView = findViewById(R.id.denominationRecyclerView)

        // The cast needs ctx to be an Activity; any other Context throws ClassCastException when
        // the dialog is built.
        adapter = DenominationRecyclerAdapter(ctx as Activity, listDenomination, this)

        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(ctx, 3, RecyclerView.VERTICAL, false)
        adapter.notifyItemRangeInserted(0, listDenomination.size)

        setRatio()
    }

    private fun setRatio() {
        window?.let {
            val size = Point()
            val display = it.windowManager.defaultDisplay
            display.getSize(size)
            val width = size.x
            val layoutParams = it.attributes
            // Width is the resource percentage of the display width; a value of 80 on a 1080-pixel
            // display gives 864.
            layoutParams.width = (width * (ctx.resources.getInteger(R.integer.width_dialog_percent) / 100f)).toInt()
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.CENTER
            layoutParams.dimAmount = 0.5f
            layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            layoutParams.y = 5
            it.attributes=layoutParams
        }
    }

    /**
     * The !! throws if the adapter reports a null stacker, so getChosenStacker is never given
     * null.
     */
    override fun getDenominationClicked(stacker: Stacker?) { getChosenStacker(stacker!!) }
    abstract fun getChosenStacker(chosenStacker: Stacker)
}
