/*
 * Lets the user create a new booking or edit an existing one by choosing a day, a service offer,
 * one of its time slots, a party size and a comment. init and getServicesForToday set the chosen
 * day and a one-day window (dateFrom to dateTo). getOffers fills the offer spinner with the offers
 * active on that day, and picking a real offer makes getOffersAvailability fill the slot spinner
 * for that window. The lists services and servicesAvailability back the two spinners, so
 * selectedItemPosition indexes them directly. makeReservation either opens a client chooser for a
 * new booking or sends the edited booking with MakeReservationRequest.
 */
package com.evvador.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.evvador.R
import com.evvador.activities.BookingActivity
import com.evvador.activities.DragActivity
import com.evvador.databinding.CreateBookingFragmentBinding
import com.evvador.datas.Offer
import com.evvador.datas.OfferAvailability
import com.evvador.datas.bookings.Booking
import com.evvador.datas.clients.Client
import com.evvador.dialogs.ChooseClientDialog
import com.evvador.dialogs.CreateBookingDialog
import com.evvador.dialogs.MyAlertDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.GetOfferAvailabilityRequest
import com.evvador.http.GetOffersRequest
import com.evvador.http.MakeReservationRequest
import com.evvador.interfaces.BookingHandlerInterface
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.apache.commons.lang3.StringUtils
import org.json.JSONException

/**
 * The fragment calls into its parent dialog and its host activity. Each cast to DragActivity,
 * BookingActivity or a dialog type is wrapped in a try, so a host of another type only logs and
 * the next step still runs.
 */
class CreateBookingFragment: Fragment() {
    private val TAG = "CreateBookingFragment"
    /**
     * Edit mode means only that this is non-null. A new booking is also stored here once a client
     * is chosen, which moves the form into edit mode.
     */
    var booking: Booking? = null
    private lateinit var spinner: Spinner
    private lateinit var spinnerOfferAvailability: Spinner
    /**
     * dateFrom and dateTo are set in getServicesForToday and read by getOffers and
     * getOffersAvailability, so that method must run before either of them.
     */
    private lateinit var dateFrom: String
    private lateinit var dateTo: String
    /**
     * This list backs the offer spinner. Position 0 is the placeholder added in getOffers.
     */
    private val services: MutableList<Offer> = mutableListOf()
    /**
     * This list is index-aligned with spinnerOfferAvailability. When it is empty, makeReservation
     * returns without doing anything.
     */
    private val servicesAvailability: MutableList<OfferAvailability> = mutableListOf()
    private lateinit var containerReservation: LinearLayout
    private lateinit var chooseDateButton: Button
    /**
     * init sets this to now or to the booking's execution time, and the date picker replaces it.
     */
    private lateinit var dateChoosen: Date
    private lateinit var bookingHandlerInterface: BookingHandlerInterface
    private lateinit var commentsForBooking: TextInputLayout
    private lateinit var binding: CreateBookingFragmentBinding
    private lateinit var quantityInputLayout: TextInputLayout

    /**
     * Only nullness counts here; the booking's id does not affect the mode.
     */
    internal fun isModifyReservation(): Boolean {
        return booking != null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        Debug.d(TAG, "onCreateView() is called")
        super.onCreateView(inflater, container, savedInstanceState)
        // init and the callbacks use binding, so it must exist before onViewCreated calls init.
        binding = DataBindingUtil.inflate(inflater, R.layout.create_booking_fragment, container, false)
        return binding.root
    }

    /**
     * Each time the fragment is shown again, it resets the form from the current booking and
     * reloads the offers.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        Debug.d(TAG, "onHiddenChanged() is called")
        Debug.d(TAG, "hidden = $hidden")
        if (!hidden) {
            init(this.booking)
            getOffers()
        }
    }

    /**
     * Resets the form from the given booking, or to a blank new booking when it is null. It uses
     * binding and quantityInputLayout, so it can only run after onViewCreated has looked them up.
     * Offers are reloaded by getOffers, not here.
     */
    fun init(booking: Booking?) {
        Debug.d(TAG, "init() is called")
        Debug.d(TAG, "isVisible = $isVisible")
        // This logs the previous booking, because the field is only assigned on the next line.
        Debug.d(TAG, "booking is null : ${this.booking == null}")
        this.booking = booking
        if (booking == null) {
            dateChoosen = Calendar.getInstance().time
        } else {
            // When editing, the offers shown are those for the booking's own day.
            dateChoosen = Date(booking.dateCalendarExecution.timeInMillis)
        }
        binding.booking = this.booking
        binding.errorMessage = ""
        binding.isModifyBooking = this.isModifyReservation()
        if (booking != null) {
            quantityInputLayout.editText!!.setText(booking.n_people.toString())
        } else {
            // A new booking starts with a party size of 2.
            quantityInputLayout.editText!!.setText("2")
        }
        // Recomputes the one-day window from dateChoosen and empties both lists.
        getServicesForToday(dateChoosen.time)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Debug.d(TAG, "onViewCreated() is called")
        super.onViewCreated(view, savedInstanceState)
        chooseDateButton = view.findViewById(R.id.choose_date)
        chooseDateButton.setOnClickListener {
            _chooseDate(it)
        }
        val cancelUpdateLine: Button = view.findViewById(R.id.cancel_modify_booking)
        // Cancel drops edit mode by resetting to a blank booking, then asks the hosts to react.
        // Each cast has its own try, so a mismatch only prints a stack trace.
        cancelUpdateLine.setOnClickListener {
            init(null)
            try {
                (requireActivity() as DragActivity).onCancelModifyBooking()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                (parentFragment as DialogFragment).dismiss()
                (requireActivity() as BookingActivity).updateNotifications()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        try {
            // The host activity receives onDateChanged from the offer spinner and from getOffers.
            bookingHandlerInterface = requireActivity() as BookingHandlerInterface
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
        containerReservation = view.findViewById(R.id.container_reservation)
        spinnerOfferAvailability = view.findViewById(R.id.offer_availability)
        spinner = view.findViewById(R.id.spinnerBookings)
        quantityInputLayout = view.findViewById(R.id.quantity)
        commentsForBooking = view.findViewById(R.id.comments)
        // While the comment field has focus, the parents are told not to intercept touches, so a
        // drag scrolls the field's text instead of the enclosing view. Returning false still lets
        // the field handle the event.
        commentsForBooking.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (commentsForBooking.hasFocus()) {
                    v!!.parent.requestDisallowInterceptTouchEvent(true)
                    when (event!!.action and MotionEvent.ACTION_MASK) {
                        MotionEvent.ACTION_SCROLL -> {
                            v.parent.requestDisallowInterceptTouchEvent(false)
                            return true
                        }
                    }
                }
                return false
            }
        })
        // The existing comment is prefilled only when booking was already set before the view was
        // created.
        if (isModifyReservation()) {
            commentsForBooking.editText!!.setText(booking!!.comment)
        }
        val addClientBtn: Button = view.findViewById(R.id.add_client)
        // makeReservation runs here only when checkQuantity returns true.
        addClientBtn.setOnClickListener {
            onClickAddClient(it)
        }
        // custom error icon
        quantityInputLayout.setErrorIconDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.otto_icon_circles_warning_s))
        // The first init runs only after every view field above has been looked up.
        init(this.booking)
    }

    /**
     * For example, an empty field returns false here. If the user types 4 before closing the
     * dialog, the callback then reaches makeReservation.
     */
    private fun checkQuantity(): Boolean {
        val quantity = quantityInputLayout.editText!!

        // An error left enabled on the field counts as invalid input, and the field is marked in
        // error before the dialog shows. The dialog callback calls makeReservation only once the
        // field holds a number.
        if (quantity.text.toString().isEmpty() || quantityInputLayout.isErrorEnabled) {
            quantityInputLayout.isErrorEnabled = true
            MyAlertDialog(R.string.booking, R.string.booking_ask_quantity_person, requireContext()) {
                if (quantity.text.toString().toIntOrNull() != null) {
                    makeReservation()
                }
                null
            }.show()
            return false
        }
        return true
    }

    private fun onClickAddClient(view: View) {
        if (checkQuantity()) {
            makeReservation()
        }
    }

    /**
     * if booking is new then we associate a client others (booking modified) we add booking to DB
     */
    protected fun makeReservation() {
        // On the new-booking path, the quantity, the offer and the slot are captured before the
        // client dialog opens. Spinner changes made while the dialog is open therefore don't
        // change what is stored.
        if (!isModifyReservation()) {
            if (servicesAvailability.size == 0) {
                Debug.d(TAG, "this.servicesAvailability.size == 0")
                return
            }
            // The text is parsed as an Int, so "3" gives a party of 3.
            val n_people = quantityInputLayout.editText!!.text.toString().toInt()
            val offerAvailability: OfferAvailability =
                servicesAvailability[spinnerOfferAvailability.selectedItemPosition]
            // When the placeholder is selected, onItemSelected has already cleared
            // servicesAvailability, so the size check above returns before this point.
            val offer: Offer = services[spinner.selectedItemPosition]

            val callbackChooseClient = object : ChooseClientDialog.Companion.CallbackDialogMakeReservation {
                @Throws(JSONException::class)
                override fun onSuccess(client: Client) {
                    try {
                        // A new booking gets id -99 and an empty comment and is only stored
                        // locally and bound to the view. This switches the form to edit mode, so
                        // the next makeReservation call takes the update path and sends it.
                        if (booking == null || booking!!.id <= 0) {
                            // new booking
                            booking = Booking(
                                -99,
                                client, n_people, "",
                                offerAvailability.getStartDate(),
                                offerAvailability.getEndDate(),
                                offer.id.toLong()
                            )
                        } else {
                            // A booking with a positive id only gets the new client and the
                            // current form values; nothing is sent from here.
                            booking!!.client = client
                            bookingUpdate()
                        }
                        binding.booking = booking
                        binding.isModifyBooking = true
                    } catch (e: ClassCastException) {
                        Debug.e(TAG, "ClassCastException " + e.message)
                    }
                }

                override fun onError() {
                }
            }
            // The chooser is shown on the activity's fragment manager rather than this fragment's
            // child manager.
            val ft = requireActivity().supportFragmentManager.beginTransaction()
            val newFragment: DialogFragment =
                ChooseClientDialog(callbackChooseClient)
            newFragment.show(ft, "DialogMakeReservation")
        } else {
            // validate modify reservation
            if (servicesAvailability.size == 0) {
                Debug.d(TAG, "this.servicesAvailability.size == 0")
                return
            }
            // Form values are copied into booking first, so the request sends what is on screen.
            bookingUpdate()
            val transMsg = requireContext().resources.getString(R.string.please_wait)
            val progressDialog = ProgressDialog(requireContext(), transMsg)
            // The progress dialog stays up until one of the request callbacks hides it.
            progressDialog.show()
            val callback = object : MakeReservationRequest.Companion.CallbackMakeReservation {
                // On success, the parent dialog closes, notifications refresh, the drag activity's
                // list refreshes and the form resets to a new booking.
                override fun onSuccess() {

                    try {
                        (parentFragment as CreateBookingDialog).dismiss()
                        (requireActivity() as BookingActivity).updateNotifications()
                    } catch (e: ClassCastException) {
                        Debug.e(TAG, "ClassCastException " + e.message)
                    } catch (e: Exception) {
                        Debug.e(TAG, "ClassCastException " + e.message)
                    }
                    try {
                        (requireActivity() as DragActivity).updateBookingList()
                        init(null)
                    } catch (e: ClassCastException) {
                        Debug.e(TAG, "ClassCastException " + e.message)
                    } catch (e: Exception) {
                        Debug.e(TAG, "ClassCastException " + e.message)
                    }
                    progressDialog.hide()
                }

                // On failure, the list is refreshed and edit mode is dropped, so the form no
                // longer holds the booking; the code and message are only received.
                override fun onError(code: Int, message: String) {
                    progressDialog.hide()
                    try {
                        (requireActivity() as DragActivity).updateBookingList()
                    } catch (e: ClassCastException) {
                        Debug.e(TAG, "ClassCastException " + e.message)
                    } catch (e: Exception) {
                        Debug.e(TAG, "ClassCastException " + e.message)
                    }
                    try {
                        binding.booking = null
                        binding.isModifyBooking = false
                        booking = null
                        (requireActivity() as DragActivity).updateBookingList()
                    } catch (e: ClassCastException) {
                        Debug.e(TAG, "ClassCastException " + e.message)
                    } catch (e: Exception) {
                        Debug.e(TAG, "ClassCastException " + e.message)
                    }
                }
            }
            // booking is non-null here, because this branch runs only in edit mode.
            val request = MakeReservationRequest(requireContext(), booking!!, callback)
            request.launch()
        }
    }

    /**
     * update local booking
     */
    internal fun bookingUpdate() {
        // Copies the selected slot's start and end, the party size, the selected offer id and the
        // comment into booking, and does nothing in new-booking mode. Both spinners are read by
        // position, so servicesAvailability must hold the selected slot.
        if (booking != null) {
            booking!!.setStartTime(servicesAvailability[spinnerOfferAvailability.selectedItemPosition].getStartDate())
            booking!!.setEndTime(servicesAvailability[spinnerOfferAvailability.selectedItemPosition].getEndDate())
            booking!!.n_people =  quantityInputLayout.editText!!.text.toString().toInt()
            booking!!.setOfferId(services[spinner.selectedItemPosition].id.toLong())
            booking!!.comment = commentsForBooking.editText!!.text.toString()
        }
    }

    override fun onResume() {
        super.onResume()
        // Offers reload on every resume, in addition to the reload in onHiddenChanged.
        getOffers()
    }

    /**
     * Fetch offers
     */
    private fun getOffers() {

        // Index 0 is always a placeholder offer with id -99, and the position-0 checks depend on
        // it; real offers are appended after it in onSuccess. The list is cleared here first, so
        // only one placeholder is present.
        services.clear()
        // The placeholder has seven false day flags and midnight start and end times.
        services.add(0, Offer(-99, requireContext().resources.getString(R.string.select_service), arrayOf(false,false,false,false,false,false,false), "00:00:00", "00:00:00"))
        // The adapter wraps services itself, so the offers appended in onSuccess reach the spinner
        // after notifyDataSetChanged.
        val servicesAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, services)
        servicesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = servicesAdapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Every selection, including the placeholder, reports the date and offer id to the
                // host; the placeholder sends -99.
                bookingHandlerInterface.onDateChanged(dateChoosen, services[spinner.selectedItemPosition].id)
                // Availability is fetched only for a real offer. Going back to the placeholder
                // leaves the container as it was and empties the availability list.
                if (position != 0) {
                    containerReservation.visibility = View.VISIBLE

                    getOffersAvailability()
                } else {
                    servicesAvailability.clear()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        val transMsg = requireContext().resources.getString(R.string.please_wait)
        val progressDialog = ProgressDialog(requireContext(), transMsg)
        progressDialog.show()

        val callback = object : GetOffersRequest.Companion.CallbackGetOffers {
            /**
             * Keeps the offers active on the chosen day
             */
            override fun onSuccess(listService: MutableList<Offer>) {
                val cal = Calendar.getInstance(Locale.FRENCH)
                // This uses the same pattern getServicesForToday wrote dateFrom with, so it parses
                // back to the chosen instant.
                val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
                // Parse the string to a Date object
                val date: Date = formatter.parse(dateFrom)!!
                cal.time = date
                cal.firstDayOfWeek = Calendar.MONDAY
                // Calendar numbers the days Sunday=1 to Saturday=7. Subtracting 1 and mapping 0 to
                // 7 gives Monday=1 to Sunday=7, and the decrement below gives Monday=0 to Sunday=6
                // for isActivateForDay. For example, Wednesday goes 4, then 3, then 2.
                var dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1
                if (dayOfWeek == 0) {
                    dayOfWeek = 7
                }
                dayOfWeek -= 1

                // Offers that pass the day check are appended after the placeholder, in the order
                // the server returned them.
                listService.forEach { offer ->
                    if (offer.isActivateForDay(dayOfWeek)) {

                        // for today, keep only offers whose end hour is still ahead of the current hour
                        if (Tools.today() == SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)) {
                            // Only the hours are compared. At 14:20, an offer ending at 15:00:00
                            // is kept, while one ending at 14:59:00 is dropped because 14 is not
                            // greater than 14.
                            val nowCal = Calendar.getInstance(Locale.FRENCH)
                            nowCal.time = Date()
                            val serviceHourAvailable1 = SimpleDateFormat("HH:mm:ss", Locale.FRENCH).parse(offer.endTime)!!
                            val calForService1 = Calendar.getInstance()
                            calForService1.time = serviceHourAvailable1
                            if (calForService1[Calendar.HOUR_OF_DAY] > nowCal[Calendar.HOUR_OF_DAY]) {
                                services.add(offer)
                            }
                        } else {
                            // we add all offers for future date
                            services.add(offer)
                        }
                    }
                }

                // A size of 1 means only the placeholder remained, so the error text is shown and
                // the spinner stays on the placeholder.
                if (services.size <= 1) {
                    binding.errorMessage = requireContext().resources.getString(R.string.no_offer_available)
                } else {
                    // if service to edit we preselect service
                    if (isModifyReservation()) {
                        // If the booking's offer is not among the offers kept for that day, the
                        // placeholder is preselected.
                        var offerToPreselected = services[0]
                        for (service in services) {
                            if (service.id == booking!!.serviceID) {
                                offerToPreselected = service
                                break
                            }
                        }
                        // getPosition searches the adapter's list, which is services itself.
                        spinner.setSelection(servicesAdapter.getPosition(offerToPreselected))
                    } else {
                        spinner.setSelection(0)
                    }
                    servicesAdapter.notifyDataSetChanged()
                }
                // The selection is reported again after filtering; with no offers kept, this sends
                // the placeholder id.
                bookingHandlerInterface.onDateChanged(dateChoosen, services[spinner.selectedItemPosition].id)
                progressDialog.hide()
            }

            // On failure, the spinner keeps only the placeholder.
            override fun onError() {
                progressDialog.hide()
            }
        }
        val requestOffer = GetOffersRequest(requireContext(), callback)
        requestOffer.launchRequest()
    }

    /**
     * Fetch disponibility
     */
    internal fun getOffersAvailability() {
        Debug.d(TAG, "getOffersAvailability() is called")
        // The list is cleared at the start, so while the request runs makeReservation sees it
        // empty and returns.
        servicesAvailability.clear()
        val transMsg = requireContext().resources.getString(R.string.please_wait)
        val progressDialog = ProgressDialog(requireContext(), transMsg)
        progressDialog.show()

        val callback: GetOfferAvailabilityRequest.Companion.CallbackGetOfferAvailability = object : GetOfferAvailabilityRequest.Companion.CallbackGetOfferAvailability  {
            override fun onSuccess(listOfferAvailability: MutableList<OfferAvailability>) {
                Debug.d(TAG, "onSuccess() is called / listOfferAvailability = ${listOfferAvailability.size}")
                // The adapter wraps the returned list, while servicesAvailability gets the same
                // items in the same order, so slot spinner positions index servicesAvailability.
                val servicesAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, listOfferAvailability)
                servicesAvailability.addAll(listOfferAvailability)
                servicesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinnerOfferAvailability.adapter = servicesAdapter
                // if booking is to edit then we select the appropriate hour
                if (isModifyReservation() && servicesAvailability.isNotEmpty()) {
                    // At least one availability came back here. If no slot's startDate equals
                    // the booking's start, the first slot is preselected.
                    var availabilityToPreselected = servicesAvailability[0]
                    // preselected offer to edit
                    for (_availability in servicesAvailability) {
                        // booking.start datetime
                        if (_availability.getStartDate() == booking!!.hourExecutionWithDate) {
                            availabilityToPreselected = _availability
                            break
                        }
                    }
                    // getPosition searches the returned list, whose order matches
                    // servicesAvailability.
                    spinnerOfferAvailability.setSelection(servicesAdapter.getPosition(availabilityToPreselected))
                } else {
                    // For a new booking, or when no slot came back, the first position is
                    // selected.
                    spinnerOfferAvailability.setSelection(0)
                }

                progressDialog.hide()
            }

            override fun onError() {
                progressDialog.hide()
            }
        }

        // Requests the selected offer's slots within the window set by getServicesForToday.
        val requestAvailability = GetOfferAvailabilityRequest(
            requireContext(),
            callback,
            services[spinner.selectedItemPosition].id,
            dateFrom,
            dateTo
        )
        requestAvailability.launchRequest()
    }

    /**
     * selection is in epoch milliseconds. The window runs from that instant to the same time one
     * calendar day later, with the device zone offset. For example, Tuesday 10:30 gives dateFrom
     * at Tuesday 10:30 and dateTo at Wednesday 10:30.
     */
    private fun getServicesForToday(selection: Long) {
        // getOffers later refills services, starting with its placeholder.
        services.clear()
        servicesAvailability.clear()

        val date = Date()
        date.time = selection
        val cal: Calendar = Calendar.getInstance()
        cal.time = date
        // Adding to DAY_OF_MONTH rolls over month and year ends, so the 31st of a month gives the
        // 1st of the next.
        cal.add(Calendar.DAY_OF_MONTH, 1)

        val dateTo = cal.time

        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
        dateFrom = formatter.format(date)
        this.dateTo = formatter.format(dateTo)

        // update UI
        chooseDateButton.text = StringUtils.capitalize(Tools.secondsToString(date.time, Tools.STRING_FULL_DATE_PATTERN))


        // The offer spinner is made visible once the window is set.
        spinner.visibility = View.VISIBLE
    }

    private fun _chooseDate(view: View) {
        // Opening the picker clears any earlier error text.
        binding.errorMessage = ""
        // only today and the future
        val today = MaterialDatePicker.todayInUtcMilliseconds()
        // DateValidatorPointForward.from with today's UTC midnight allows today, because the
        // picker compares day starts.
        val constraintsBuilder = CalendarConstraints.Builder().setValidator(
            DateValidatorPointForward.from(today)
        )
        val builder = MaterialDatePicker.Builder.datePicker()
        // The picker opens on dateChoosen, accepts only calendar taps and only today or later.
        val picker = builder
            .setSelection(dateChoosen.time)
            .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
            .setCalendarConstraints(constraintsBuilder.build())
            .build()

        // The picked day goes through Tools.dateFromUTC before it becomes dateChoosen. The window
        // is recomputed before getOffers, because getOffers parses dateFrom.
        picker.addOnPositiveButtonClickListener {
                selection ->
            val date = Tools.dateFromUTC(selection).time
            dateChoosen = Date(date)
            getServicesForToday(date)
            getOffers()
        }
        picker.show(requireActivity().supportFragmentManager, "Datepickerdialog")
    }
}
