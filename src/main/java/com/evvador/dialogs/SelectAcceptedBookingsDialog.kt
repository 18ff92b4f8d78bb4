/*
 * Shows, for one date, the accepted bookings of a chosen booking service, in a dialog that appears
 * only once a booking list has arrived. A spinner starts with an "all services" entry; a
 * background request then appends the point of sale's services for today and preselects the one
 * whose time slot covers the current time. Each spinner selection starts a new bookings request,
 * whose answer on the main thread rebuilds the list or the empty-state layout. All requests share
 * one CompositeDisposable that is cleared when the dialog stops.
 */
package com.evvador.dialogs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.activities.BookingActivity
import com.evvador.adapter.BookingAdapter
import com.evvador.datas.bookings.Booking
import com.evvador.http.MyHttpConnection
import com.evvador.tools.Tools
import com.evvador.utility.ClickBookingAdapterListener
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

abstract class SelectAcceptedBookingsDialog(private val ctx: Activity, private val date: String) : MyDialog(ctx, View.inflate(ctx, R.layout.dialog_ask_booking_client, null), R.string.back, R.string.back, R.string.bookings), ClickBookingAdapterListener {

    private var items : ArrayList<Booking>? = null
    private var bookingAdapter : BookingAdapter? = null
    /**
     * Position i in the spinner is services[i]: index 0 is "all services" with id 0, followed by
     * the fetched services in response order.
     */
    private val services = ArrayList<MyListDialog.MyListOption>()
    /**
     * These lookups use the view inflated in the superclass call and must stay declared above the
     * init block, since Kotlin runs initializers and init blocks in textual order.
     */
    private val recyclerView = this.findViewById<RecyclerView>(R.id.recyclerBookings)
    private val spinner = this.findViewById<Spinner>(R.id.spinnerBookings)

    private val layoutBookings = this.findViewById<LinearLayout>(R.id.layoutBookings)
    private val layoutNoBookings = this.findViewById<LinearLayout>(R.id.layoutNoBookings)

    /** The requests under way; a dismissed dialog drops them, so a late answer does not reopen it. */
    private val requests = CompositeDisposable()

    fun getItems() : ArrayList<Booking>? {
        return items
    }

    fun setItems(items: ArrayList<Booking>?) {
        this.items = items
    }

    /**
     * The same list the spinner adapter displays; changes show only after that adapter is
     * notified.
     */
    fun getServices() : ArrayList<MyListDialog.MyListOption> = this.services

    init {
        setTitle(ctx.resources.getString(R.string.choose_booking_accepted))
        setNegativeListener{ this.dismiss() }
        // Opens BookingActivity without dismissing this dialog.
        setNeutralListener { ctx.startActivity(Intent(ctx, BookingActivity::class.java)) }
        setPositiveVisibility(View.GONE)
        setNeutralVisibility(View.VISIBLE)
        val mLayoutManager = LinearLayoutManager(ctx, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = mLayoutManager
        val dividerItemDecoration = DividerItemDecoration(recyclerView.context, mLayoutManager.orientation)
        recyclerView.addItemDecoration(dividerItemDecoration)

        // Service id 0 is what getBookings sends when "all services" is selected.
        services.add(MyListDialog.MyListOption(0, ctx.getString(R.string.all_services), null, null))
        val adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_item, services)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        spinner.setSelection(0)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                loadBookings()
            }
            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }

        // The answer appends the services and moves the spinner selection, which leads the
        // listener to request bookings again for that service.
        requests.add(Observable
                .fromCallable { getBookingServices() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { jsonObject ->
                            if (jsonObject != null) {
                                // Preselect the first service whose time slot contains the current time
                                var chosenOption: MyListDialog.MyListOption? = null
                                // Index in the response list; the spinner position is one higher
                                // because of the "all services" entry.
                                var positionChoosenIndex = 0
                                var i = 0
                                while (i < jsonObject.getJSONArray("list").length()) {
                                    val slot = jsonObject.getJSONArray("list").getJSONObject(i)
                                    val currentDate: String = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
                                    Debug.d("answer", "LOCALDATE : $currentDate")
                                    val start = slot.getString("start")
                                    val end = slot.getString("end")
                                    if (Tools.dateIsAfter(start, currentDate, "HH:mm:ss") && Tools.dateIsAfter(currentDate, end, "HH:mm:ss") && chosenOption == null) {
                                        chosenOption = MyListDialog.MyListOption(slot.getInt("id"), slot.getString("name"), null, null)
                                        positionChoosenIndex = i
                                    }
                                    services.add(MyListDialog.MyListOption(slot.getInt("id"), slot.getString("name"), null, null))
                                    i++
                                }
                                // Example: services Breakfast, Lunch and Dinner with the time
                                // inside Lunch (i = 1) select position 2. When no slot matches,
                                // the index stays 0 and position 1, the first service, is
                                // selected.
                                i = positionChoosenIndex + 1
                                spinner.setSelection(i)
                                adapter.notifyDataSetChanged()
                            }
                        },
                        this@SelectAcceptedBookingsDialog::errorNetwork
                ))
        loadBookings()
    }

    /**
     * Runs on an io thread and asks for one day, with both dates equal to date, for the selected
     * service at booking level 1. A JSONException is only logged, so the request still goes out
     * with whatever fields were put.
     */
    private fun getBookings() : JSONObject {
        val myHTTPC = MyHttpConnection(ctx)
        val post_dict = JSONObject()
        try {
            post_dict.put("id_booking_service", services[spinner.selectedItemPosition].id)
            post_dict.put("id_booking_level", 1)
            post_dict.put("from_date", date)
            post_dict.put("to_date", date)
        }
        catch (e: JSONException) {
            Debug.e(TAG, "JSONException ${e.message}")
        }
        return myHTTPC.apiFulleApps(ctx, "GET", "/bookings", post_dict)
    }

    /**
     * Called at the end of init and on each spinner selection; earlier requests keep running, so
     * several answers can arrive.
     */
    private fun loadBookings() {
        Debug.d(TAG, "loadBookings() is called")
        requests.add(Observable
                .fromCallable { getBookings() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::displayBookings,
                        this::errorNetwork
                ))
    }

    override fun onStop() {
        super.onStop()
        // clear disposes the pending requests but, unlike dispose, leaves the container able to
        // accept requests added later.
        requests.clear()
    }

    private fun getBookingServices() : JSONObject {
        val myHTTPC = MyHttpConnection(ctx)
        val post_dict = JSONObject()
        try {
            post_dict.put("id_point_of_sale", MyApplication.getPointOfSaleInfos().id)
            val calendar = Calendar.getInstance()
            val dayNumber = calendar[Calendar.DAY_OF_WEEK]
            // DAY_OF_WEEK counts from Sunday = 1, so the server gets 0 for Sunday up to 6 for
            // Saturday.
            post_dict.put("day", dayNumber - 1)
        }
        catch (e: JSONException) {
            Debug.e(TAG, "JSONException ${e.message}")
        }
        return myHTTPC.apiFulleApps(ctx, "GET", "/booking_settings/services", post_dict)
    }

    /**
     * Shared error handler for both requests: logs the throwable and shows a long toast through
     * the application context.
     */
    fun errorNetwork(throwable: Throwable) {
        Debug.e(TAG, "throwable ${throwable.message}")
        Toast.makeText(ctx.applicationContext, ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
    }

    /**
     * A null response leaves the dialog hidden, and so does an Activity that is finishing or gone.
     * Each call builds a new list and a new adapter, so the last response to arrive decides what is
     * shown.
     */
    fun displayBookings(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            Debug.d(TAG, "jsonObject $jsonObject")
            items = ArrayList<Booking>()
            try {
                // A malformed entry stops the loop; bookings parsed before it are still displayed.
                for (j in 0 until jsonObject.getJSONArray("list").length()) {
                    items!!.add(Booking(jsonObject.getJSONArray("list").getJSONObject(j).toString()))
                }
            }
            catch (e: JSONException) {
                Debug.e(TAG, "JSONException ${e.message}")
            }
            bookingAdapter = BookingAdapter(ctx, R.layout.adapter_booking, this)
            bookingAdapter!!.addAllItems(items)
            recyclerView.adapter = bookingAdapter

            if (items!!.isEmpty()) {
                layoutBookings.visibility = View.GONE
                layoutNoBookings.visibility = View.VISIBLE
            }
            else {
                layoutBookings.visibility = View.VISIBLE
                layoutNoBookings.visibility = View.GONE
            }
            // Shows the dialog only while its Activity is still alive.
            if (!ctx.isFinishing && !ctx.isDestroyed) show()
        }
    }
}
