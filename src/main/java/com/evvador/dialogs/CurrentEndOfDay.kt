/*
 * Shows a read-only summary of totals for the current service, as rows of label and value. When
 * the fragment's view is created it binds the container layout, logs an analytics event and calls
 * getStats. getStats reads a map of string values from sharedNoteHelper.currentEndOfDay for the
 * current service date and appends one RowLine per populated figure, in a fixed order. If there is
 * no current service or no positive note count, it shows a single no-data message instead.
 * onResume sizes the dialog window relative to the screen.
 */
package com.evvador.dialogs

import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.views.RowLine
import com.evvador.manager.ServiceManager
import com.evvador.tools.Tools
import com.evvador.utility.AnalyticsManager
import com.evvador.utility.MyApplication

/**
 * Read-only dialog listing totals for the current service, using the map from currentEndOfDay.
 * Uses the Activity it is attached to for views, strings and analytics.
 */
class CurrentEndOfDay : DialogFragment() {

    /**
     * Calls requireActivity on every access, so it is only usable while the fragment is attached;
     * getStats runs from onViewCreated, when that holds.
     */
    private val ctx: Activity
        get() = requireActivity()

    /**
     * Assigned in onViewCreated before getStats runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var infosLayout: LinearLayout
    private val TAG = "CurrentEndOfDay"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_current_end_of_day, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        infosLayout = view.findViewById(R.id.infos_layout)

        AnalyticsManager.addCustomAnalytic(ctx, "CurrentEndOfDay", "note_statistics")

        getStats()

    }

    private fun getStats() {
        // People count kept for the average row further down; it stays 0 when no positive count is
        // present, which suppresses the average and avoids dividing by zero.
        var idPeople = 0
        // Without a current service nothing is queried and the else branch shows the no-data
        // message.
        if(ServiceManager.getInstance().current != null) {
            val infos: MutableMap<String, String?> = MyApplication.getInstance().database.sharedNoteHelper.currentEndOfDay(ServiceManager.getInstance().current.date)
            // All map values are strings, so a non-numeric count here, or in any toInt/toFloat
            // below, throws NumberFormatException; a missing, empty or non-positive total_notes
            // shows the no-data message.
            if(!infos["total_notes"].isNullOrEmpty() && infos["total_notes"]!!.toInt() > 0) {
                infos["total_notes"]?.let {
                    val row = RowLine(ctx)
                    row.setRowLeft(ctx.resources.getString(R.string.total_notes_current_end_of_day))
                    row.setRowRight(it)
                    infosLayout.addView(row.view)
                }
                infos["total_amount_notes"]?.let {
                    val row = RowLine(ctx)
                    row.setRowLeft(ctx.resources.getString(R.string.total))
                    // The amount is formatted by Tools.roundDecimals and the merchant currency
                    // symbol is appended to the result.
                    row.setRowRight(Tools.roundDecimals(ctx, it.toFloat()) + MerchantAccount.getInstance().currency.symbol)
                    infosLayout.addView(row.view)
                }
                infos["totals_notes_deleted"]?.let {
                    if(it.toInt() > 0) {
                        val row = RowLine(ctx)
                        // The 10 px top padding visually starts a new group of rows.
                        row.view.setPadding(0, 10, 0, 0)
                        row.setRowLeft(ctx.resources.getString(R.string.n_deleted_notes))
                        row.setRowRight(it)
                        infosLayout.addView(row.view)
                    }
                }
                infos["nb_people_now"]?.let {
                    if(it.toInt() > 0) {
                        // Recorded before the attribute lookup, so the average below is still
                        // computed even if the label lookup returns null and no people row is
                        // shown.
                        idPeople = it.toInt()
                        // The row label is the name of the info note matching the merchant's
                        // people attribute id; a null lookup leaves the row out.
                        MyApplication.getInstance().database.infoNoteHelper.getInByID(MerchantAccount.getInstance().ID_PeopleAttribute)?.let { infoNote ->
                            val row = RowLine(ctx)
                            row.view.setPadding(0, 10, 0, 0)
                            row.setRowLeft(infoNote.name)
                            row.setRowRight(it)
                            infosLayout.addView(row.view)
                        }
                    }
                }
                infos["total_amount_people"]?.let {
                    if(it.toFloat() > 0) {
                        val row = RowLine(ctx)
                        row.setRowLeft(ctx.resources.getString(R.string.total))
                        row.setRowRight(Tools.roundDecimals(ctx, it.toFloat()) + MerchantAccount.getInstance().currency.symbol)
                        infosLayout.addView(row.view)
                        // Relies on the nb_people_now block having run first; for example 120 for
                        // 4 people gives 120 / 4 = 30, formatted and followed by the currency
                        // symbol.
                        if(idPeople > 0) {
                            val row2 = RowLine(ctx)
                            row2.setRowLeft(ctx.resources.getString(R.string.average))
                            row2.setRowRight(Tools.roundDecimals(ctx, it.toFloat()/idPeople) + MerchantAccount.getInstance().currency.symbol)
                            infosLayout.addView(row2.view)
                        }
                    }
                }
                infos["total_tables"]?.let {
                    if(it.toInt() > 0) {
                        // Label comes from the merchant's table attribute; a null lookup omits the
                        // row even though the count is positive.
                        MyApplication.getInstance().database.infoNoteHelper.getInByID(MerchantAccount.getInstance().ID_TableAttribute)?.let { infoNote ->
                            val row = RowLine(ctx)
                            row.view.setPadding(0, 10, 0, 0)
                            row.setRowLeft(infoNote.name)
                            row.setRowRight(it)
                            infosLayout.addView(row.view)
                        }
                    }
                }
                // A table total row appears only for a strictly positive amount; no average is
                // computed for tables.
                infos["total_amount_tables"]?.let {
                    if(it.toFloat() > 0) {
                        val row = RowLine(ctx)
                        row.setRowLeft(ctx.resources.getString(R.string.total))
                        row.setRowRight(Tools.roundDecimals(ctx, it.toFloat()) + MerchantAccount.getInstance().currency.symbol)
                        infosLayout.addView(row.view)
                    }
                }
            } else {
                // The same fallback text as for a missing service, shown when the day has no
                // notes.
                val textView = TextView(ctx)
                textView.text = ctx.resources.getString(R.string.no_data_for_this_day)
                infosLayout.addView(textView)
            }
        } else {
            val textView = TextView(ctx)
            textView.text = ctx.resources.getString(R.string.no_data_for_this_day)
            infosLayout.addView(textView)
        }
    }

    override fun onResume() {
        super.onResume()

        // If the dialog has no window, the default size and placement are kept.
        val window = dialog!!.window ?: return

        val size = Point()

        window.windowManager.defaultDisplay.getSize(size)

        val params = window.attributes

        // The resource is read as a percentage; for example 90 on a 1080 px wide screen gives 1080
        // × 0.9 = 972 px.
        val widthPercent = resources.getInteger(R.integer.width_dialog_percent) / 100f
        params.width = (size.x * widthPercent).toInt()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT

        // Anchors the dialog near the top with a 5 px offset and dims what is behind it to half.
        params.gravity = Gravity.TOP
        params.dimAmount = 0.5f
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.y = 5

        window.attributes = params
    }

}
