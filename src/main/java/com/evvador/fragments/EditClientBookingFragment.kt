/*
 * Lists the bookings of one client in a RecyclerView. onCreateView binds the views, creates the
 * adapter with an empty list and reads the client id from the "CLIENT" argument before calling
 * getBookings, so both are ready when the request is built. getBookings puts the client id and a
 * date range into a filter and runs the bookings request through ApiFulleAppsAsyncTask, whose
 * onSuccess passes the reply to postGetBookings. That method replaces the adapter contents and
 * switches to the no-item layout with a message when nothing was loaded.
 */
package com.evvador.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evvador.R
import com.evvador.adapter.EditClientBookingAdapter
import com.evvador.datas.bookings.Booking
import com.evvador.dialogs.AlertView
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar

class EditClientBookingFragment : Fragment() {

    private val TAG = "EditClientBookingFragment"

    /**
     * Nullable because arguments?.getLong yields null when the fragment has no arguments bundle; a
     * bundle without "CLIENT" gives 0.
     */
    private var idClient: Long? = 0L

    /* BOOKING */
    private lateinit var recyclerView: RecyclerView
    private lateinit var noItemLayout: LinearLayout
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var noItemLayoutText: TextView
    private lateinit var bookingAdapter: EditClientBookingAdapter

    private var ctx: Activity? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_edit_client_bookings, container, false)

        ctx = activity

        recyclerView = view.findViewById(R.id.bookingsRecyclerView)
        noItemLayout = view.findViewById(R.id.noItemLayout)
        swipeRefreshLayout = view.findViewById(R.id.swipe_container)
        noItemLayoutText = view.findViewById(R.id.noItemLayoutText)

        bookingAdapter = EditClientBookingAdapter(ctx!!, ArrayList())
        recyclerView.layoutManager = LinearLayoutManager(ctx)
        recyclerView.adapter = bookingAdapter

        idClient = arguments?.getLong("CLIENT")
        getBookings()

        return view
    }

    private fun getBookings() {
        val filter = JSONObject()
        try {
            filter.put("id_client", idClient)

            val c = Calendar.getInstance()

            val tomorrowTimeStamp = Tools.secondsToString(c.timeInMillis, "yyyy-MM-dd")

            // The upper bound is one year after the current moment, formatted as yyyy-MM-dd.
            c.add(Calendar.YEAR, +1)
            val toDateTimeStamp = c.timeInMillis

            c.clear()
            c.add(Calendar.YEAR, -1)
            val fromDateTimeStamp = c.timeInMillis

            val toDateStr = Tools.secondsToString(toDateTimeStamp, "yyyy-MM-dd")
            Debug.e(TAG, toDateStr)

            val fromDateStr = Tools.secondsToString(fromDateTimeStamp, "yyyy-MM-dd")
            Debug.e(TAG, fromDateStr)

            filter.put("from_date", fromDateStr)
            filter.put("to_date", toDateStr)
        } catch (e: JSONException) {
            // A failed put is only logged, so the request below still goes out with the fields put
            // before the failure.
            Debug.e(TAG, "JSONException " + e.message)
        }
        // Without an attached activity no request is made and the views keep their initial state.
        if (ctx == null) return
        object : ApiFulleAppsAsyncTask(ctx!!) {
            override fun onSuccess(result: JSONObject?) {
                postGetBookings(result)
            }

            override fun onError() {

            }
        }.executeRoutine(ApiFulleApps(ctx!!).getBookings(filter), null)
    }

    private fun postGetBookings(jsonObject: JSONObject?) {
        // Stopped first so the refresh indicator ends both for a reply and for a null result.
        swipeRefreshLayout.isRefreshing = false
        if (jsonObject != null) {
            try {
                Debug.d(TAG, "jsonObject $jsonObject")
                val bookings = ArrayList<Booking>()
                // This inner catch keeps the bookings parsed before a failing entry: with five
                // entries where the fourth is not an object, three are shown; a missing "list"
                // leaves the list empty.
                try {
                    val itemsBooking = jsonObject.getJSONArray("list").length()
                    for (i in 0 until itemsBooking) bookings.add(
                        Booking(
                            jsonObject.getJSONArray("list").getJSONObject(i).toString()
                        )
                    )
                } catch (e: JSONException) {
                    Debug.e(TAG, "JSONException " + e.message)
                }
                // Clearing before adding replaces the previous result, so repeated loads do not
                // stack duplicates.
                bookingAdapter.items.clear()
                bookingAdapter.notifyDataSetChanged()
                bookingAdapter.items.addAll(bookings)
                bookingAdapter.notifyDataSetChanged()
                // An empty result, including one from a missing list, shows the empty_period text
                // in place of the list.
                if (bookingAdapter.items.isEmpty()) {
                    noItemLayoutText.setText(R.string.empty_period)
                    recyclerView.visibility = View.GONE
                    noItemLayout.visibility = View.VISIBLE
                }
            } catch (ex: JSONException) {
                AlertView.showError(R.string.error_retry, ctx)
            }

        } else {
            // A null reply is treated as a connection failure and shows the error_internet_ok text
            // instead of the list.
            noItemLayoutText.setText(R.string.error_internet_ok)
            recyclerView.visibility = View.GONE
            noItemLayout.visibility = View.VISIBLE
        }
    }
}
