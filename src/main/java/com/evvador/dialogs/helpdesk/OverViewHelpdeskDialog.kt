/*
 * Builds a dialog that loads one helpdesk item by its id and shows itself only once the item has
 * been read. The constructor shows a progress dialog and hands the helpDesk getter to
 * Observable.fromCallable. On success the JSON reply is parsed into a HelpDeskItem, which fills
 * the inflated layout with title, date, content, solution and follow-ups; a parse failure shows an
 * error alert instead. On error or a null reply, only the progress dialog is closed, so this
 * dialog never appears.
 */
package com.evvador.dialogs.helpdesk

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.HelpDeskItem
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.MyDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.MyHttpConnection
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import org.json.JSONException
import org.json.JSONObject

class OverViewHelpdeskDialog(val activity: Context, val idHelpdesk: Long) :
    MyDialog(activity, View.inflate(activity, R.layout.layout_glpi_ticket, null)) {

    companion object {
        const val TAG = "OverViewHelpdeskDialog"
    }

    init {
        setPositiveVisibility(View.GONE)
        setNegativeVisibility(View.VISIBLE)

        setNegativeListener {
            dismiss()
        }

        val glpiTicketContent = view.findViewById<TextView>(R.id.glpiTicketContent)
        val glpiTicketSolution = view.findViewById<TextView>(R.id.glpiTicketSolution)
        val glpiTicketFollowUps = view.findViewById<LinearLayout>(R.id.glpiTicketFollowUps)

        val progressDialog = ProgressDialog(activity, null)
        progressDialog.setTitle(activity.getString(R.string.is_handling))
        progressDialog.show()

        // The helpDesk getter is read inside the task, so the network request happens there and
        // its JSONObject, possibly null, arrives as result.
        Observable.fromCallable(task = { helpDesk }, onSuccess = { result ->
            progressDialog.dismiss()
            if (result != null) {
                try {
                    Debug.d(TAG, "result = $result")
                    val helpDesks = result.getJSONArray("list")
                    // Only the first entry of "list" is used; an empty or missing array throws
                    // JSONException, which lands in the catch and shows the retry alert.
                    val helpDesk = HelpDeskItem(helpDesks.getJSONObject(0))
                    setTitle(helpDesk.title)
                    setSubTitle(helpDesk.date)
                    glpiTicketContent.text = Tools.fromHtml(helpDesk.content)

                    // The literal text "null" counts as no solution, so the view is hidden rather
                    // than showing that word.
                    if (helpDesk.solution == null || helpDesk.solution == "null" || helpDesk.solution!!.isEmpty())
                        glpiTicketSolution.visibility = View.GONE
                    else
                        glpiTicketSolution.text = Tools.fromHtml(helpDesk.solution)

                    if (helpDesk.followUps.isEmpty())
                        glpiTicketFollowUps.visibility = View.GONE
                    else {
                        // Each follow-up string gets its own inflated row, appended in list order.
                        for (followUp in helpDesk.followUps) {
                            val view = View.inflate(activity, R.layout.layout_glpi_followup, null)
                            view.findViewById<TextView>(R.id.glpiFollowUpContent).text = Tools.fromHtml(followUp)
                            glpiTicketFollowUps.addView(view)
                        }
                    }

                    show()

                } catch (ex: JSONException) {
                    AlertView.showAlert(
                        activity.getString(R.string.error),
                        activity.getString(R.string.error_retry),
                        activity, null
                    )
                }
            }
        }, onError = {
            Debug.e(TAG, "Throwable " + it.message)
            progressDialog.dismiss()
        })
    }

    /**
     * Every read makes a new request; for idHelpdesk 42 it sends GET "/helpdesk/42" with an empty
     * JSON object.
     */
    val helpDesk: JSONObject?
        get() {
            val cnx = MyHttpConnection(activity)
            return cnx.apiFulleApps(activity, "GET", "/helpdesk/" + idHelpdesk, JSONObject())
        }

}
