/*
 * Shows a dialog whose content is a RecyclerView listing Sunday payment logs. Construction and
 * every neutral (refresh) click call execute. execute requests the payments for the current
 * service's date and hands the response to display. display parses the response into SundayLog
 * items and installs a fresh adapter. The positive button dismisses the dialog, and the negative
 * button is hidden.
 */
package com.valrerel.dialog

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.dialogs.MyDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.manager.ServiceManager
import com.evvador.utility.Debug
import com.valrerel.adapter.SundayLogAdapter
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

/**
 * The RecyclerView passed to MyDialog becomes the dialog's view, which is why init and display
 * cast view back to RecyclerView.
 */
class SundayHistoryDialog(context: Context): MyDialog(context, RecyclerView(context), R.string.ok, com.torterio.R.string.back, R.string.refresh) {

    init {
        this.setTitle(R.string.history)

        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        (view as RecyclerView).layoutManager = linearLayoutManager
        (view as RecyclerView).setPadding(16, 0, 16, 0)
        setNegativeVisibility(View.GONE)
        setNeutralVisibility(View.VISIBLE)
        // Refresh reruns the full request and rebuilds the list from scratch.
        setNeutralListener(View.OnClickListener {
            execute()
        })
        setPositiveListener(View.OnClickListener {
            dismiss()
        })

        // Loads the history immediately, so the list starts filling as soon as the dialog is
        // constructed.
        execute()
    }


    /**
     * A null result returns early, leaving any previously shown list in place. If a JSONException
     * occurs mid-parse, the adapter assignment is skipped, so the previous list also stays.
     */
    fun display(result: JSONObject?) {
        if (result == null)
            return

        try {
            Debug.d(TAG, "result "+result)

            val list = result.getJSONArray("list")
            val mLogList = ArrayList<SundayLog>()
            for (l in 0 until list.length()) {
                val obj = list.getJSONObject(l)
                val nTable = obj.getInt("n_table")
                val date = obj.getString("date")
                // The amount arrives as a string and is converted with toFloat; for example,
                // "12.50" becomes 12.5f.
                val amount = obj.getString("amount").toFloat()
                val handled = obj.getInt("handled")

                mLogList.add(SundayLog(nTable, date, amount, handled))
            }

            val sundayLogAdapter = SundayLogAdapter(context, mLogList)

            (view as RecyclerView).adapter = sundayLogAdapter

        } catch (e: JSONException) {
            Debug.e(TAG, "JSONException "+e.message)
        }


    }

    /**
     * Each call shows a new progress dialog and passes it to executeRoutine together with the
     * request.
     */
    fun execute() {
        val progressDialog = ProgressDialog(context, context.getString(R.string.is_handling))
        progressDialog.show()

        object : ApiFulleAppsAsyncTask(context) {

            override fun onSuccess(result: JSONObject?) {
                Debug.d("ApiFulleAppsAsyncTask", "result = $result")
                display(result)
            }

            // On error, the current list is left as it is.
            override fun onError() {

            }
        }.executeRoutine(
            ApiFulleApps(context).getSundayPayments(ServiceManager.getInstance().getCurrent().getDate(), -1, "-id"),
            progressDialog
        )
    }

    /**
     * Holds one parsed log row; the adapter compares handled against 1 to pick the badge colour.
     */
    class SundayLog(var nTable: Int, var date: String, var amount: Float, var handled: Int)

    companion object {
        protected var TAG = "NewVersionDialog"
    }
}
