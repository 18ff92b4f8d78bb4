/*
 * Lets the user pick a free-item type from a fixed list of five TypeFree values shown in a
 * RecyclerView. The dialog passes itself to DialogChoiceTypeFreeAdapter as the adapter's click
 * callback. A tap then arrives in onClickTypeFree, which closes the dialog and forwards the choice
 * to the callback supplied by the caller. The value matching the given id is highlighted
 * initially, and onResume sizes the window as a fraction of screen width.
 */
package com.evvador.dialogs

import android.app.Activity
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.DialogChoiceTypeFreeAdapter
import com.evvador.datas.TypeFree

/**
 * ctx provides the layout manager's context, callbackSelected receives the final choice, and
 * typeFreeIDSelected is the id to highlight when the list opens.
 */
class DialogChoiceTypeFree(private val ctx: Activity, private val callbackSelected: DialogChoiceTypeFree.Companion.CallbackTypeFreeSelected, private val typeFreeIDSelected: Int) : DialogFragment(), DialogChoiceTypeFreeAdapter.Companion.CallbackTypeFreeSelected {

    companion object {
        /**
         * Implemented by the caller to receive the chosen type after the dialog dismisses itself.
         */
        interface CallbackTypeFreeSelected {
            fun onTypeFreeSelected(typeFreeSelected: TypeFree)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_choice_type_free, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // List order here is the display order in the dialog.
        val listTypeFree: MutableList<TypeFree> = mutableListOf<TypeFree>()

        listTypeFree.add(TypeFree.FREE_DISSATISFACTION)
        listTypeFree.add(TypeFree.FREE_SUPPLIER)
        listTypeFree.add(TypeFree.FREE_PERSONNEL)
        listTypeFree.add(TypeFree.FREE_COMMERCIAL)
        listTypeFree.add(TypeFree.FREE_OTHER)

        // Closing with this button dismisses without invoking the callback.
        view.findViewById<Button>(R.id.close_button).setOnClickListener(::onClickCloseButton)

        val recyclerView = view.findViewById<RecyclerView>(R.id.list_type_free)

        val layoutManager: LinearLayoutManager = LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        val dividerItemDecoration = DividerItemDecoration(recyclerView.context, layoutManager.orientation)
        recyclerView.addItemDecoration(dividerItemDecoration)

        val adapter = DialogChoiceTypeFreeAdapter(ctx, listTypeFree, this)
        recyclerView.adapter = adapter

        // When fromID returns null nothing is preselected; the selection is set before
        // notifyDataSetChanged so the redraw reflects it.
        TypeFree.fromID(typeFreeIDSelected)?.let {
            (recyclerView.adapter as DialogChoiceTypeFreeAdapter).setTypeFreeSelected(it)
        }
        (recyclerView.adapter as DialogChoiceTypeFreeAdapter).notifyDataSetChanged()
    }

    private fun onClickCloseButton(v: View) {
        dismiss()
    }

    /**
     * Dismisses first, then notifies the caller, so the caller reacts with the dialog already
     * closing.
     */
    override fun onClickTypeFree(typeFreeSelected: TypeFree) {
        dismiss()
        callbackSelected.onTypeFreeSelected(typeFreeSelected)
    }

    override fun onResume() {
        super.onResume()

        val window = dialog!!.window ?: return

        val size = Point()

        window.windowManager.defaultDisplay.getSize(size)

        val params = window.attributes

        // Same sizing as the other dialogs: for example 90 percent of a 1080 px screen gives 972
        // px, with the window placed at the top, offset 5 px, over a half-dimmed background.
        val widthPercent = resources.getInteger(R.integer.width_dialog_percent) / 100f
        params.width = (size.x * widthPercent).toInt()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT

        params.gravity = Gravity.TOP
        params.dimAmount = 0.5f
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.y = 5

        window.attributes = params
    }


}
