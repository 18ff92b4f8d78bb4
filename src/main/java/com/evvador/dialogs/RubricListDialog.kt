/*
 * Shows a dimmed, top-anchored list of rubrics in a RecyclerView and closes when one is tapped or
 * Back is pressed. The adapter gets the sale method, the rubrics and this dialog as its click
 * listener, and calls onClickRubric, which dismisses and then forwards the rubric to the caller's
 * callback. The window's width and position are set again each time the dialog resumes.
 */
package com.evvador.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.adapter.RubricListDialogAdapter
import com.evvador.datas.Rubric

/**
 * Lists rubrics for one sale method and reports the rubric tapped through the callback. A dialog
 * that the system recreates has neither its rubrics nor its callback, and closes in onCreate.
 */
@SuppressLint("NonConstantResourceId")
class RubricListDialog(
    private val saleMethod: Long = 0,
    private val listRubric: List<Rubric> = emptyList(),
    private val callbackOnClickRubricChoosen: CallbackRubricListDialog? = null
    ) : DialogFragment(), RubricListDialogAdapter.Companion.CallbackClickOnRubric {

    private val ctx: Activity
        get() = requireActivity()

    private val TAG = "RubricListDialog"

    private lateinit var listRubricRecyclerView: RecyclerView
    /**
     * Created on first access from onViewCreated, when requireActivity already has an activity;
     * reading it before the fragment is attached would throw.
     */
    private val adaper: RubricListDialogAdapter by lazy { RubricListDialogAdapter(ctx, saleMethod, listRubric, this) }

    private lateinit var backButton: Button

    companion object {
        interface CallbackRubricListDialog{
            fun callbackOnClickRubricChoosen(rubricChoosen: Rubric)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null && callbackOnClickRubricChoosen == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.ThemeOverlayAppMaterialAlertDialog)
        dialog?.apply {
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }

        return inflater.inflate(R.layout.rubric_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true

        //init listRubric
        listRubricRecyclerView = view.findViewById<RecyclerView>(R.id.list_rubric)
        listRubricRecyclerView.layoutManager = LinearLayoutManager(ctx)
        listRubricRecyclerView.adapter = adaper
        adaper.notifyItemRangeInserted(0, listRubric.size)

        backButton = view.findViewById<Button>(R.id.cancel)
        backButton.setOnClickListener(::onCancelButton)
    }

    private fun onCancelButton(view: View){
        dismiss()
    }

    override fun onResume() {
        super.onResume()
        val dialog = dialog!!

        // Without a window there is nothing to size, so the method returns before touching the
        // layout parameters.
        val window = dialog.window ?: return

        val size = Point()
        val display = window.windowManager.defaultDisplay
        display.getSize(size)

        val width = size.x

        val params = window.attributes
        // The percentage resource is divided by 100.0f so the fraction stays a float; with Int
        // division any value under 100 would give 0. With 90 on a 1080-pixel-wide display the
        // dialog is 972 pixels wide.
        params.width = (width * (resources.getInteger(R.integer.width_dialog_percent) / 100.0f)).toInt()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.TOP
        params.dimAmount = 0.5f
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // Together with Gravity.TOP, y moves the dialog 5 pixels down from the top edge.
        params.y = 5
        window.attributes = params
    }

    override fun onClickRubric(rubric: Rubric) {
        // Dismissing first closes the list before the callback runs; with no callback, as in a
        // recreated dialog, the tap only closes it.
        dismiss()
        callbackOnClickRubricChoosen?.callbackOnClickRubricChoosen(rubric)
    }

}
