/*
 * Tracks which numbered locations are picked for one chosen booking and mirrors that choice on a
 * floating action button and on a set of form views. Assigning bookingSelected resets the lists
 * and loads the booking's own locations; addLocation toggles single numbers and relabels the
 * button each time. refreshSelected and clear push the current choice onto the form views.
 * getBookingsFromDate needs bookingSelected to be set first, since it fetches the other bookings
 * for that booking's day and service and then hands control back through a Runnable.
 */
package com.evvador.datas.bookings

import android.view.View
import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.MyHttpConnection
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import org.json.JSONException
import org.json.JSONObject
import room.components.FormView

class BookingPlacement(private val extendedFloatingActionButton: ExtendedFloatingActionButton) {
    private var enabled: Boolean = false
    var bookingSelected: Booking? = null
        set(value) {
            // Each assignment starts from empty lists, so locations from an earlier booking never
            // carry over. Numbers are then fed through addLocation, which also relabels the
            // button. A number listed twice is toggled back off. A missing or non-integer
            // "locations" entry stops the loop and keeps only the numbers read before it.
            field = value

            locations = ArrayList()
            bookings = ArrayList()



            try {
                if (value!!.getJSONArray("locations").length() > 0) {
                    for (i in 0 until value.getJSONArray("locations").length()) {
                        addLocation(value.getJSONArray("locations").getInt(i))
                    }
                }
            } catch (e: JSONException) {
            }
        }
    var locations = ArrayList<Int>()
        private set
    var bookings: ArrayList<Booking>? = null
        private set

    fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Enabling only shows the button and keeps the current picks. Disabling also empties both
     * lists.
     */
    fun setEnabled(enable: Boolean) {
        this.enabled = enable
        if (enabled) {
            extendedFloatingActionButton.visibility = View.VISIBLE
        } else {
            locations = ArrayList()
            bookings = ArrayList()
            extendedFloatingActionButton.visibility = View.GONE
        }
    }

    // Toggles the location; returns true if it is now selected.
    fun addLocation(n: Int): Boolean {
        return if (locations.contains(n)) {
            // The cast makes this remove by value; with a plain Int it would remove the element at
            // that index instead.
            locations.remove(n as Any?)
            refreshBtn()
            false
        } else {
            locations.add(n)
            refreshBtn()
            true
        }
    }

    /**
     * The label is the "valid" string, followed by the picked numbers in parentheses when there
     * are any. For example, locations [3, 7] add the two numbers joined by ", " inside
     * parentheses.
     */
    private fun refreshBtn() {
        val sb = StringBuilder()
        sb.append(extendedFloatingActionButton.context.getString(R.string.valid))
        if (!locations.isEmpty()) {
            sb.append(" (" + Tools.implodeInt(", ", locations) + ")")
        }

        extendedFloatingActionButton.text = sb.toString()
    }

    fun refreshSelected(formViews: ArrayList<FormView>?) {
        if (formViews == null) return
        for (formView in formViews) {
            // Form views with a table number of zero or less are skipped and keep their current
            // state.
            if (formView.getnTable() <= 0) continue
            formView.setSelected(locations.contains(formView.getnTable() as Int))
            formView.invalidate()
        }
    }

    fun clear(formViews: ArrayList<FormView>?) {
        if (formViews == null) return
        for (formView in formViews) {
            if (formView.getnTable() <= 0) continue
            // Unlike refreshSelected, this also drops each form's bookings before re-marking the
            // selection.
            formView.resetBookings()
            formView.setSelected(locations.contains(formView.getnTable() as Int))
            formView.invalidate()
        }
    }

    fun getBookingsFromDate(runnable: Runnable) {
        // Emptied up front, so results from an earlier call are not kept.
        bookings = ArrayList()

        val dialog = ProgressDialog(
            extendedFloatingActionButton.context,
            extendedFloatingActionButton.context.getString(R.string.is_handling)
        )
        dialog.show()
        Observable.fromCallable(
            {
                val myHttpConnection: MyHttpConnection = MyHttpConnection(extendedFloatingActionButton.context)

                val data = JSONObject()
                // The same date is used for both bounds, so the request covers only the day the
                // selected booking is executed.
                data.put("from_date", bookingSelected!!.dateExecution)
                data.put("to_date", bookingSelected!!.dateExecution)
                data.put("id_booking_service", bookingSelected!!.serviceID)

                myHttpConnection.apiFulleApps(extendedFloatingActionButton.context, "GET", "/bookings", data)
            },
            { result: JSONObject? ->
                dialog.dismiss()

                // A null result only closes the dialog. No list is filled and the runnable does
                // not run.
                if (result != null) {
                    try {
                        Debug.d("DragActivity", "result $result")
                        try {
                            for (i in 0 until result.getJSONArray("list").length()) {
                                bookings!!.add(Booking(result.getJSONArray("list").getJSONObject(i).toString())
                                )
                            }

                            // Runs only after every list entry has parsed. A JSONException part
                            // way through leaves the entries added so far and skips the runnable.
                            runnable.run()
                        } catch (e: JSONException) {
                            Debug.e(
                                "DragActivity",
                                "JSONException " + e.message
                            )
                        }
                    } catch (ignored: Exception) {
                        Debug.e("DragActivity", "Exception " + ignored.message)
                    }
                }
            },
            { throwable: Throwable ->
                dialog.dismiss()
                // On a failed request, the dialog is closed and a synchronisation error alert is
                // shown. The runnable is not called.
                AlertView.showAlert(
                    extendedFloatingActionButton.context.getString(R.string.error),
                    extendedFloatingActionButton.context.getString(R.string.error_synchronize),
                    extendedFloatingActionButton.context,
                    null
                )
                Debug.e("DragActivity", "throwable " + throwable.message)
            })
    }
}
