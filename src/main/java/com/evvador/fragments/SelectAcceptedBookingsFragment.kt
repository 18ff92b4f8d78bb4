/*
 * Shows the bookings fetched from the server in a swipe-to-refresh list, in one of two modes read
 * from the fragment arguments. In bookings-list mode the query depends on a date or "last" filter,
 * the service chosen in the spinner and an optional "to place" flag; in location-list mode it
 * depends on the date and the table number of the FormView passed to setLocation. Every reload
 * goes through loadBookings, then getHttpBookings, then an async request, and ends in
 * displayBookings, which refills the adapter and swaps between the list and the empty layout. The
 * view fields are lateinit or nullable and are set in onViewCreated, so the public entry points
 * check isAdded before reloading. The scroll position saved when the fragment is hidden is
 * restored after the next load unless that load asks to scroll to top.
 */
package com.evvador.fragments

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.evvador.R
import com.evvador.adapter.BookingAdapter
import com.evvador.datas.bookings.Booking
import com.evvador.dialogs.MyListDialog.MyListOption
import com.evvador.http.MyHttpConnection
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.interfaces.BookingHandlerInterface
import com.evvador.tools.Tools
import com.evvador.utility.ClickBookingAdapterListener
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.apache.commons.lang3.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import room.components.FormView

class SelectAcceptedBookingsFragment : Fragment() {

    /**
     * The default is replaced in onViewCreated by the "mode" argument, so set the mode through
     * instance() rather than this property.
     */
    var mode = MODE_BOOKINGS_LIST
    private var filter = FILTER_DATE
    /**
     * Starts at the moment the fragment is created; many calls force-unwrap it, so it must never
     * be set to null.
     */
    var selectedDate: Date? = Calendar.getInstance().time

    private var bookingAdapter: BookingAdapter? = null
    private lateinit var clickBookingAdapterListener: ClickBookingAdapterListener

    var serviceAdapter: ArrayAdapter<MyListOption>? = null
    private lateinit var spinner: Spinner

    private lateinit var layoutNoBookings: LinearLayout
    private var layoutBookings: SwipeRefreshLayout? = null
    private lateinit var bookingHandlerInterface: BookingHandlerInterface
    private var bookingsTitle: TextView? = null
    private var dateFilter: Button? = null
    private var toPlaceBtn: CheckBox? = null
    private lateinit var toggleGroupBtn: MaterialButtonToggleGroup
    private var lastFilter: Button? = null
    private lateinit var linearLayoutMenuBar: LinearLayout
    private var titleBtn: Button? = null
    private var editText: EditText? = null

    private var onlyToPlace = false

    /**
     * Index 0 always holds the placeholder entry, and spinner positions index this list directly.
     */
    private lateinit var services: ArrayList<MyListOption>

    var formView: FormView? = null

    private lateinit var recyclerView: RecyclerView

    // bookings list
    var currentVisiblePosition = 0
    /**
     * Holds only the "bookingsList" key; onHiddenChanged fills it, and a scroll-to-top load clears
     * it.
     */
    private val hmRecyclerViewState = HashMap<String, Parcelable?>()

    private val TAG = "SelectAcceptedBookingsFragment"

    companion object {
        val MODE_BOOKINGS_LIST = 0
        val MODE_LOCATION_LIST = 1

        val FILTER_DATE = 0
        val FILTER_LAST = 1

        /**
         * The mode goes into the arguments because onViewCreated reads it with requireArguments,
         * which throws when the fragment was built without them.
         */
        fun instance(mode: Int) : SelectAcceptedBookingsFragment {
            val b = Bundle()
            b.putInt("mode", mode)
            val fragment = SelectAcceptedBookingsFragment()
            fragment.arguments = b

            return fragment
        }
    }

    /**
     * When the fragment is not attached the filter is only stored, and onViewCreated's initial
     * load picks it up.
     */
    fun setFilterType(filter: Int){
        this.filter = filter
        if(isAdded){
            refreshDate()
            loadBookings(false)
        }
    }

    private fun selectDate() {
        // Days before today (UTC) are disabled in the picker.
        val validationLowerLimit: CalendarConstraints.DateValidator = DateValidatorPointForward.from(MaterialDatePicker.todayInUtcMilliseconds())

        val calendar = MaterialDatePicker.Builder.datePicker()
            .setSelection(selectedDate!!.time)
            .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
            .setCalendarConstraints(CalendarConstraints.Builder().setValidator(validationLowerLimit).build())
            .build()
        calendar.addOnPositiveButtonClickListener(object :
            MaterialPickerOnPositiveButtonClickListener<Long> {
            override fun onPositiveButtonClick(an_object: Long) {
                val calendarH = Calendar.getInstance()
                // The picker reports the selection as UTC milliseconds, which go through
                // Tools.dateFromUTC before the local Date is built.
                calendarH.timeInMillis = Tools.dateFromUTC(an_object).time
                val date: Date = calendarH.getTime()
                addOnPositiveButtonClickListener(date)
            }
        })
        calendar.show(
            bookingHandlerInterface.activity.supportFragmentManager,
            "RoomDatePickerDialog"
        )
    }

    /**
     * A chosen date, whether from the picker or the Today button, always switches the filter back
     * to FILTER_DATE, so it leaves "last" mode.
     */
    private fun addOnPositiveButtonClickListener(date: Date) {

        filter = FILTER_DATE
        selectedDate = date
        refreshDate()
        loadBookings(false)
        bookingHandlerInterface.onDateChanged(selectedDate, services[spinner.selectedItemPosition].id)
    }

    private fun refreshDate() {
        Debug.d(TAG, "refreshDate() is called")
        // Formats the selected date with the short pattern and capitalizes only its first
        // character.
        dateFilter!!.text =
            StringUtils.capitalize(Tools.secondsToString(selectedDate!!.time, Tools.STRING_SHORT_DATE_PATTERN))
    }

    /**
     * Used in location mode; formView must be set before any load, because getHttpBookings and
     * loadBookings force-unwrap it in that mode.
     */
    fun setLocation(formView: FormView, selectedDate: Date) {
        this.formView = formView
        this.selectedDate = selectedDate

        if(isAdded){
            refreshDate()
            loadBookings(false)
        }
    }

    /**
     * Builds the request from the current mode, filter, flag and spinner state. If a JSONException
     * occurs, the request is still sent with whatever parameters were added before it.
     */
    private fun getHttpBookings() {

        val params = JSONObject()
        val dateStr = Tools.secondsToString(selectedDate!!.time, Tools.DATE_PATTERN)

        try {
            // In location mode from_date and to_date are the same day, so exactly one day is
            // requested for the table number.
            if (mode == MODE_LOCATION_LIST) {
                params.put("from_date", dateStr)
                params.put("to_date", dateStr)
                params.put("n_location", formView!!.getnTable())
            } else {
                if (filter == FILTER_DATE) {
                    params.put("from_date", dateStr)
                    params.put("to_date", dateStr)
                    params.put("ids_booking_level", "0,1")

                    // min_date is the current time minus 120 minutes, so at 14:30 it is today's
                    // 12:30, formatted with DEFAULT_DATE_PATTERN.
                    val dateFormat = SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault())
                    val cal = Calendar.getInstance()
                    cal.add(Calendar.MINUTE, -120)
                    params.put("min_date", dateFormat.format(cal.time))
                } else if (filter == FILTER_LAST) {
                    // FILTER_LAST sends no date at all; it relies on get_last and a wider level
                    // list.
                    params.put("get_last", 1)
                    params.put("ids_booking_level", "0,1,-1")
                }

                if(onlyToPlace){
                    params.put("to_place", 1)
                }
                // When the spinner is on the placeholder, its id -99 is sent as is.
                params.put("id_booking_service", services[spinner.selectedItemPosition].id)
            }
        } catch (e: JSONException) {
            Debug.e(TAG, "JSONException ${e.message}")
        }

        // Runs asynchronously; the refresh indicator stays on until onError or displayBookings
        // switches it off.
        object : ApiFulleAppsAsyncTask(requireContext()) {

            override fun onError() {
                layoutBookings!!.isRefreshing = false
                errorNetwork()
            }
            override fun onSuccess(result: JSONObject?) {
                // A null result or a missing "list" key throws here instead of going through
                // onError.
                displayBookings(result!!.getJSONArray("list"))
            }
        }.executeRoutine(ApiFulleApps(requireContext()).getBookings(params), null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.ask_booking_client_fragment, container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        Debug.d(TAG, "onHiddenChanged() is called")
        Debug.d(TAG, "hidden = $hidden")

        // Saves the scroll state when the fragment is hidden; showing it again reloads without
        // scrollToTop, so displayBookings can restore that state.
        if (hidden) {
            val recyclerViewState = recyclerView.layoutManager!!.onSaveInstanceState()
            if(recyclerViewState != null) {
                Debug.d(TAG, "hmRecyclerViewState put")
                hmRecyclerViewState["bookingsList"] = recyclerViewState
            }
        }
        else {
            refreshDate()
            loadBookings(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Debug.d(TAG, "onViewCreated() is called")
        Debug.d(TAG,"savedInstanceState is null : ${savedInstanceState == null}")

        // The host activity must implement BookingHandlerInterface, or this cast throws
        // ClassCastException.
        bookingHandlerInterface = requireActivity() as BookingHandlerInterface

        //välj mode efter typ
        mode = requireArguments().getInt("mode")

        // A tap clears any earlier selection, selects only the tapped row and opens the contextual
        // menu for that booking. A null id from getPosition ends the handler before the menu
        // opens.
        clickBookingAdapterListener = object : ClickBookingAdapterListener {
            override fun onRowClicked(position: Int) {
                bookingAdapter!!.clearSelections()
                bookingAdapter!!.toggleSelection(position)
                val id = bookingAdapter!!.getPosition(position) ?: return
                try {
                    bookingAdapter!!.contextualMenu(id, bookingHandlerInterface.activity as Activity)
                } catch (e: Exception) {
                    Debug.e(TAG, "Exception = ${e.message}")
                }
            }

            override fun onRowLongClicked(position: Int) {
            }
            override fun onLevelChange() {
                // May be called off the main thread, so the reload is posted to the UI thread.
                requireActivity().runOnUiThread { loadBookings(false) }
            }
        }

        recyclerView = view.findViewById<View>(R.id.recyclerBookings) as RecyclerView
        spinner = view.findViewById<View>(R.id.spinnerBookings) as Spinner
        toggleGroupBtn = view.findViewById(R.id.toggleGroupBtn)

        editText = view.findViewById(R.id.editTextSearch)
        // Each text change filters the adapter's current items locally; no request is sent.
        editText!!.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                Debug.d(TAG, "afterTextChanged() is called")
                Debug.d(TAG, "s $s")
                bookingAdapter!!.searchBooking(s.toString())
            }
        })
        linearLayoutMenuBar = view.findViewById<View>(R.id.linearLayoutMenuBar) as LinearLayout
        if (mode == MODE_BOOKINGS_LIST) {
            linearLayoutMenuBar.visibility = View.VISIBLE
        }

        bookingAdapter = BookingAdapter(
            bookingHandlerInterface.activity as Activity,
            R.layout.adapter_booking_small,
            clickBookingAdapterListener
        )

        recyclerView.adapter = bookingAdapter
        titleBtn = view.findViewById(R.id.titleBtn)
        if (mode == MODE_LOCATION_LIST) {
            titleBtn!!.visibility = View.VISIBLE
        } else {
            titleBtn!!.text = getString(R.string.action_today)
            titleBtn!!.setOnClickListener {
                val date = Calendar.getInstance().time
                addOnPositiveButtonClickListener(date)
            }
        }

        // bookingsTitle and dateFilter resolve the same view id, so in location mode that view is
        // made visible and also disabled.
        bookingsTitle = view.findViewById(R.id.dateFilter)
        if (mode == MODE_LOCATION_LIST) {
            bookingsTitle!!.visibility = View.VISIBLE
        }
        dateFilter = view.findViewById(R.id.dateFilter)
        dateFilter!!.setOnClickListener { selectDate() }
        // The date can be changed only in bookings-list mode; location mode keeps the date given
        // to setLocation.
        dateFilter!!.isEnabled = mode != MODE_LOCATION_LIST

        toPlaceBtn = view.findViewById(R.id.toPlaceBtn)
        // Toggling the flag reloads from the top and discards any saved scroll state.
        toPlaceBtn!!.setOnCheckedChangeListener { buttonView, isChecked ->
            onlyToPlace = isChecked
            loadBookings(true)

        }

        lastFilter = view.findViewById(R.id.lastFilter)
        if (mode == MODE_LOCATION_LIST) {
            lastFilter!!.visibility = View.GONE
        }
        // Unlike a date choice, this does not notify the handler of a date change.
        lastFilter!!.setOnClickListener {
            filter = FILTER_LAST
            loadBookings(true)
        }

        layoutBookings = view.findViewById(R.id.layoutBookings)
        // A manual swipe always reloads from the top.
        layoutBookings!!.setOnRefreshListener { loadBookings(true) }
        layoutBookings!!.setColorSchemeResources(R.color.colorOnPrimaryContainer)
        layoutNoBookings = view.findViewById(R.id.layoutNoBookings)

        val textViewNewNote = view.findViewById<View>(R.id.newNoteBtn) as TextView
        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        val itemDecoration = DividerItemDecoration(recyclerView.context, layoutManager.orientation)
        recyclerView.addItemDecoration(itemDecoration)

        services = ArrayList()

        val names =
            requireContext().resources.getString(R.string.services)
        // The spinner starts with this single placeholder at position 0; the service list is
        // appended behind it in bookings-list mode.
        services.add(MyListOption(-99, names, null, null))
        serviceAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, services)
        serviceAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = serviceAdapter
        spinner.setSelection(0)
        // Every selection tells the handler about the current date and service id, then reloads
        // while keeping any saved scroll state.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                bookingHandlerInterface.onDateChanged(selectedDate, services[spinner.selectedItemPosition].id)
                loadBookings(false)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // Only bookings-list mode fetches the services; in location mode the spinner is hidden and
        // the new-note button opens a search for the current table.
        if (mode == MODE_BOOKINGS_LIST) {
            spinner.visibility = View.VISIBLE
            initBookingsServices()
        } else {
            spinner.visibility = View.GONE
            textViewNewNote.visibility = View.VISIBLE

            textViewNewNote.setOnClickListener {
                try {
                    bookingHandlerInterface.onSearchTable(
                        formView!!.type,
                        formView!!.getnTable()
                    )

                } catch (e: Exception) {
                    Debug.e("DragActivity", "Exception = " + e.message)
                }
            }
        }

        refreshDate()


        loadBookings(false)
    }

    /**
     * Every reload passes through here. The search text is cleared first because a new list would
     * otherwise show unfiltered under an old query.
     */
    fun loadBookings(scrollToTop: Boolean) {

        if (editText != null) {
            if(editText!!.text.isNotEmpty()) {
                // setText triggers afterTextChanged, which runs searchBooking with an empty string
                // on the current adapter.
                editText!!.setText("")
            }
        }

        // clear key hmState value
        if(scrollToTop) hmRecyclerViewState.remove("bookingsList")

        // getString and requireContext throw IllegalStateException when the fragment is detached;
        // such a call only logs instead of loading.
        try {

            if (mode == MODE_LOCATION_LIST) titleBtn!!.text =
                getString(R.string.number) + formView!!.getnTable()

            Debug.d(TAG, "loadBookings() is called")
            Debug.d(TAG, "mode = $mode")
            Debug.d(TAG, "filter = $filter")

            layoutBookings!!.isRefreshing = true

            getHttpBookings()

        } catch (e: IllegalStateException) {
            Debug.e(TAG, "IllegalStateException")
        }
    }

    /**
     * Appends one option per server entry after the placeholder, keeping server order, then
     * refreshes the spinner. Errors are ignored, so the spinner then keeps only the placeholder.
     */
    private fun initBookingsServices() {
        object : ApiFulleAppsAsyncTask(requireContext()) {
            override fun onError() {
            }
            override fun onSuccess(result: JSONObject?) {
                if(result != null) {
                    for (i in 0 until result.getJSONArray("list").length()) {
                        val json = result.getJSONArray("list").getJSONObject(i)

                        val formatHour =
                            SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
                        Debug.d("answer", "LOCALDATE : $formatHour")
                        val startText = json.getString("start")
                        val endText = json.getString("end")
                        val parser = SimpleDateFormat(Tools.HOUR_PATTERN, Locale.getDefault())
                        var startTime: Date? = null
                        var endTime: Date? = null
                        try {
                            startTime = parser.parse(startText)
                            endTime = parser.parse(endText)
                            val formatter = SimpleDateFormat(Tools.HOUR_PATTERN_SHORT, Locale.getDefault())
                            startTime?.let { formatter.format(it) }
                            endTime?.let { formatter.format(it) }
                        } catch (e: ParseException) {
                            Debug.e("ApiFulleAppsAsyncTask", "ParseException ${e.message}")
                        }
                        // The option's id is what getHttpBookings and onDateChanged read from the
                        // selected spinner position.
                        services.add(MyListOption(json.getInt("id"), json.getString("name"), null, null))
                    }
                    serviceAdapter!!.notifyDataSetChanged()
                }
            }
        }.executeRoutine(ApiFulleApps(requireContext()).getBookingServices(), null)
    }

    /**
     * Requests the services for the current point of sale and the weekday.
     */
    private fun getBookingServices(): JSONObject {
        val myHttpConnection = MyHttpConnection(requireContext())

        val params = JSONObject()
        try {
            params.put("id_point_of_sale", MyApplication.getPointOfSaleInfos().id)

            val calendar = Calendar.getInstance()
            // Calendar's DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so the value sent is 0
            // for Sunday through 6 for Saturday.
            params.put("day", calendar[Calendar.DAY_OF_WEEK] - 1)
        } catch (e: JSONException) {
            Debug.e(TAG, "JSONException ${e.message}")
        }

        return myHttpConnection.apiFulleApps(requireContext(), "GET", "/booking_settings/services", params)
    }

    /**
     * Swallows the IllegalStateException thrown when the fragment is no longer attached, so a late
     * network failure does not crash.
     */
    fun errorNetwork() {
        try {
            Toast.makeText(
                requireContext(),
                requireContext().getString(R.string.error_synchronize),
                Toast.LENGTH_LONG
            ).show()
        } catch (e: IllegalStateException) {
            Debug.e(TAG, "IllegalStateException $e")
        }
    }

    /**
     * Always stops the refresh indicator and clears the row selection; with a null array the old
     * items and layouts stay as they were.
     */
    fun displayBookings(result: JSONArray?) {
        layoutBookings!!.isRefreshing = false
        bookingAdapter!!.clearSelections()
        if (result != null) {
            Debug.d(TAG, "jsonObject $result")

            // The previous items are removed before parsing, so each load replaces the whole list.
            bookingAdapter!!.clearAllItems()
            try {
                for (i in 0 until result.length()) {
                    // A malformed entry throws JSONException, which ends the loop; the bookings
                    // parsed before it stay in the adapter.
                    val booking = Booking(result.getJSONObject(i).toString())

                    bookingAdapter!!.addItem(booking)
                }

            } catch (e: JSONException) {
                Debug.e(TAG, "JSONException ${e.message}")
            }
            // An empty result hides the swipe layout and shows the no-bookings layout instead.
            if (bookingAdapter!!.itemCount == 0) {
                layoutBookings!!.visibility = View.GONE
                layoutNoBookings.visibility = View.VISIBLE
            } else {
                layoutBookings!!.visibility = View.VISIBLE
                layoutNoBookings.visibility = View.GONE
            }
            // The adapter is notified before the saved layout state is restored, so the restored
            // position applies to the new items.
            bookingAdapter!!.notifyDataSetChanged()

            // restore layoutmanager
            if(hmRecyclerViewState.get("bookingsList") != null) {
                val state = hmRecyclerViewState.get("bookingsList")
                recyclerView.layoutManager!!.onRestoreInstanceState(state)
            }
        }
    }
}
