/*
 * Shows a dialog for typing a kitchen preparation message. When the ENABLE_KITCHEN_HISTORY
 * preference is on, it also lists earlier kitchen history entries for the given note, and each
 * entry can be reprinted. The constructor builds the view and routes OK, Cancel and the keyboard
 * action to the abstract onOkClicked. It then starts GetKitchenHistoryTask, whose onPostExecute
 * refills the shared prepares list and tells the inner KitchenHistoryAdapter to redraw. The
 * adapter reads that same list instance, so refills happen on the UI thread and are followed by
 * notifyDataSetChanged.
 */
package com.evvador.dialogs

import android.app.Activity
import android.os.AsyncTask
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import android.widget.Toast

import com.evvador.R
import com.evvador.asynctask.multipos.GetKitchenHistoryTask
import com.evvador.datas.KitchenHistory
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.tools.Tools
import com.evvador.utility.MyApplication
import com.google.android.material.button.MaterialButton

abstract class KitchenMessageDialog : MyDialog {
    /**
     * When false, the text field and positive button are hidden and a different title is set, so
     * the dialog only shows history.
     */
    val showComment: Boolean
    protected var prepares: ArrayList<KitchenHistory>
    protected var adapter: KitchenHistoryAdapter

    constructor(context: Activity, idNote: Long, showComment: Boolean)
            : super(context, View.inflate(context, R.layout.product_comment_dialog, null)) {
        this.showComment = showComment
        if (showComment) {
            setTitle(R.string.preparation_message)
        } else {
            setTitle(R.string.enable_kitchen_prepare)
        }

        // The history container starts hidden and is shown only once the task returns a non-empty
        // list.
        val layout = view.findViewById<LinearLayout>(R.id.linearLayout1)
        layout.visibility = View.GONE

        val listView = view.findViewById<ListView>(R.id.listView1)
        val input = view.findViewById<EditText>(R.id.editText1)
        input.requestFocus()
        input.setHint(R.string.preparation_message_description)

        val textInputLayout: View = view.findViewById<View>(R.id.textInputLayout1)

        if (!showComment) {
            textInputLayout.visibility = View.GONE
            this.setPositiveVisibility(View.GONE)
        }

        // The adapter gets this same list instance, and it is later cleared and refilled in place
        // rather than replaced, so the adapter always sees the current entries.
        prepares = ArrayList<KitchenHistory>();
        adapter = KitchenHistoryAdapter(context, prepares)
        listView.adapter = adapter

        // Dismisses only when the subclass's onOkClicked accepts the text; on false the dialog
        // stays open and keeps the typed text.
        this.setPositiveListener {
            if (onOkClicked(input.text.toString())) {
                this.dismiss()
            }
        }
        this.setNegativeListener {
            this.dismiss()
        }

        // The keyboard action goes through the same onOkClicked check: it returns true (event
        // consumed) when the text is rejected, and false after dismissing.
        input.setOnEditorActionListener(
            OnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
                var handled = true
                if (onOkClicked(input.text.toString())) {
                    this@KitchenMessageDialog.dismiss()
                    handled = false
                }
                handled
            })
        if (LocalPreferenceManager.getInstance(context)
                .getBoolean(LocalPreferenceConstant.ENABLE_KITCHEN_HISTORY, false)
        ) {
            val window = get().window!!
            // With history enabled the soft keyboard is kept hidden, overriding the focus
            // requested on the input above.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)


            @Suppress("DEPRECATION")
            val task =
                object : GetKitchenHistoryTask(idNote, context) {
                    override fun onPostExecute(orders: ArrayList<KitchenHistory>) {
                        // The update runs on the UI thread because it changes the adapter's
                        // backing list and the layout's visibility.
                        context.runOnUiThread(Runnable {
                            prepares.clear()
                            prepares.addAll(orders!!)
                            adapter.notifyDataSetChanged()
                            layout.visibility = if (prepares.isEmpty()) View.GONE else View.VISIBLE
                        })
                    }
                }

            // Without the preference no task runs and the history area stays hidden.
            task.execute()
        }
    }

    /**
     * Receives the field's raw text; true closes the dialog, false keeps it open.
     */
    abstract fun onOkClicked(input: String): Boolean


    /**
     * Declared inner so row buttons can dismiss the enclosing dialog; it keeps the list passed in,
     * which is the instance the dialog refills.
     */
    inner class KitchenHistoryAdapter(
        private val context: Activity,
        protected var prepares: ArrayList<KitchenHistory>
    ) : BaseAdapter() {

        override fun getView(i: Int, view: View?, parent: ViewGroup): View {
            var row = view

            // Reuses the recycled row when given, otherwise inflates one; the layout's three text
            // fields show printer name, time and details.
            row = row ?: View.inflate(context, R.layout.adapter_advance_payment, null)

            val AdvancePaymentDate = row.findViewById<TextView>(R.id.AdvancePaymentDate)
            val AdvancePaymentDetail = row.findViewById<TextView>(R.id.AdvancePaymentDetail)
            val AdvancePaymentTotal = row.findViewById<TextView>(R.id.AdvancePaymentTotal)

            val reprint = row.findViewById<MaterialButton>(R.id.PrintIcon)
            val deleteIcon = row.findViewById<View>(R.id.DeleteIcon) as MaterialButton
            // Rows here offer reprint only, with the delete button always hidden.
            deleteIcon.visibility = View.GONE

            AdvancePaymentDate.text = prepares[i].printerName
            // Reformats the stored date string from DEFAULT_DATE_PATTERN to HOUR_PATTERN for
            // display.
            AdvancePaymentDetail.text = Tools.datePatternToPattern(
                prepares[i].date,
                Tools.DEFAULT_DATE_PATTERN,
                Tools.HOUR_PATTERN
            )

            AdvancePaymentTotal.text = prepares[i].toStringDetails(context)

            val dialog = this@KitchenMessageDialog
            // Reprints the entry at this row's position, then closes the whole dialog.
            reprint.setOnClickListener {
                Toast.makeText(context, context.getString(R.string.reprint), Toast.LENGTH_SHORT)
                    .show()
                MyApplication.getInstance().printService.reprint(prepares[i])
                dialog.dismiss()
            }

            return row
        }

        override fun getCount(): Int {
            return prepares.size
        }

        override fun getItem(i: Int): KitchenHistory {
            return prepares[i]
        }

        override fun getItemId(i: Int): Long {
            // The row id is the history entry's own id.
            return prepares[i].id
        }
    }
}
