/*
 * Shows the bookings of one PMS setting, filtered by room number, client name, folio reference and
 * booking state, and lets the user attach one of them to a ticket. Every text edit, every spinner
 * choice and the initial view set-up call refreshHotelBookings. That method sends the filters as
 * JSON in an asynchronous request, and onApiResult refills the bookings list that the recycler
 * adapter shares. Confirming passes the adapter's selection to executeAddBookings, which writes
 * the room into noteTicket and runs the insert task. The caller must set noteTicket before the
 * user confirms.
 */
package com.galvivan.dialog

import android.graphics.Point
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.databinding.SelectCustomerHotelloDialogBinding
import com.evvador.datas.NoteTicket
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.android.material.textfield.TextInputLayout
import com.galvivan.HotelBooking
import com.galvivan.adapter.HotelBookingRecyclerAdapter
import com.galvivan.asynctask.InsertTransferHotelTask
import org.json.JSONObject

/**
 * Lists PMS bookings filtered by room, client name, folio and state. Confirming a selection
 * attaches it to noteTicket and calls back once the insert succeeds. A dialog that the system
 * recreates has neither its note nor its callback, and closes in onCreate.
 */
class SelectHotelBookingDialog(
	val idPmsSetting: Long = 0,
	val callback: CallbackSelectCustomerHotelloDialog? = null
) : DialogFragment() {

	/**
	 * Log tag used by refreshHotelBookings and executeAddBookings; onApiResult logs under its own
	 * tag.
	 */
	private val TAG = "SelectCustomerHotelloDialog"

	private lateinit var listClientContainer: RecyclerView
	private lateinit var hotelBookingRecyclerAdapter: HotelBookingRecyclerAdapter
	private lateinit var bookings: ArrayList<HotelBooking>
	/**
	 * The positions of these labels are the spinner positions that refreshHotelBookings turns into
	 * the "state" filter.
	 */
	private val listStateBedroom = ArrayList<String>()

	private lateinit var negativeButton: Button
	private lateinit var positiveButton: Button
	private lateinit var stateBedroomSpinner: Spinner

	private lateinit var binding: SelectCustomerHotelloDialogBinding
	private lateinit var numberRoomContainer: TextInputLayout
	private lateinit var clientNameContainer: TextInputLayout
	private lateinit var folioContainer: TextInputLayout

	/**
	 * executeAddBookings reads this with !!, so confirming a booking while it is null throws.
	 */
	var noteTicket: NoteTicket? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// savedInstanceState is non-null only when the fragment is recreated, so a first showing
		// is never dismissed here, even when callback is null.
		if (savedInstanceState != null && callback == null) dismissAllowingStateLoss()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		super.onCreateView(inflater, container, savedInstanceState)
		// attachToRoot is false because the DialogFragment adds the returned root itself; the
		// binding is kept for the request and no-data flags.
		binding = DataBindingUtil.inflate<SelectCustomerHotelloDialogBinding>(
			inflater,
			R.layout.select_customer_hotello_dialog,
			container,
			false
		)
		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		isCancelable = true  // cancel outside

		this.bookings = ArrayList()
		this.hotelBookingRecyclerAdapter = HotelBookingRecyclerAdapter(requireActivity(), this.bookings)
		this.listClientContainer = view.findViewById(R.id.list_client) as RecyclerView

		this.negativeButton = view.findViewById(R.id.negative) as Button
		this.positiveButton = view.findViewById(R.id.positive) as Button

		this.numberRoomContainer = view.findViewById(R.id.chamber_number) as TextInputLayout
		this.clientNameContainer = view.findViewById(R.id.chamber_client_name) as TextInputLayout
		this.folioContainer = view.findViewById(R.id.chamber_folio) as TextInputLayout

		// Each keystroke starts a new request. Typing "12" sends two, and each response replaces
		// the list, so the last one to arrive is what is shown.
		numberRoomContainer.editText!!.addTextChangedListener(object: TextWatcher {
			override fun afterTextChanged(s: Editable?) {}
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				refreshHotelBookings()
			}
		})

		clientNameContainer.editText!!.addTextChangedListener(object: TextWatcher {
			override fun afterTextChanged(s: Editable?) {}
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				refreshHotelBookings()
			}
		})

		folioContainer.editText!!.addTextChangedListener(object: TextWatcher {
			override fun afterTextChanged(s: Editable?) {}
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				refreshHotelBookings()
			}
		})

		listClientContainer.layoutManager = LinearLayoutManager(requireContext())
		listClientContainer.adapter = hotelBookingRecyclerAdapter

		// This order fixes the positions: 0 is all, 1 waiting, 2 check-in and 3 check-out,
		// matching the when in refreshHotelBookings.
		listStateBedroom.add(requireActivity().resources.getString(R.string.all_reservations))
		listStateBedroom.add(requireActivity().resources.getString(R.string.waiting_reservations))
		listStateBedroom.add(requireActivity().resources.getString(R.string.checkin_reservations))
		listStateBedroom.add(requireActivity().resources.getString(R.string.checkout_reservations))

		val adapter = ArrayAdapter(
			requireActivity(),
			android.R.layout.simple_spinner_dropdown_item,
			listStateBedroom
		)
		stateBedroomSpinner = view.findViewById(R.id.state_bedroom)

		stateBedroomSpinner.adapter = adapter
		stateBedroomSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
				refreshHotelBookings()
			}
			override fun onNothingSelected(parent: AdapterView<*>?) {}
		}
		// The listener is attached before this call, so the default check-in selection is reported
		// to it like a user choice.
		stateBedroomSpinner.setSelection(2)

		this.negativeButton.setOnClickListener {
			dismiss()
		}
		this.positiveButton.setOnClickListener {

			// getSelected gives null when no row is chosen, and the button then does nothing.
			val selectedBooking = hotelBookingRecyclerAdapter.getSelected()
			if( selectedBooking != null )
				executeAddBookings(selectedBooking)
		}

		// With resize mode the keyboard shrinks the dialog instead of covering the filter fields
		// and the list.
		val window = requireDialog().window!!
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

		refreshHotelBookings()
	}

	private fun refreshHotelBookings() {
		Debug.d(TAG, "doOnTextChanged() is called")

		// An empty field is sent as "" and not left out, so the request always carries all three
		// text keys.
		var roomNumber = ""
		if (!numberRoomContainer.editText!!.getText().isNullOrEmpty()) {
			roomNumber = numberRoomContainer.editText!!.text.toString()
			Debug.d(TAG, "roomNumber = $roomNumber")
		}

		var clientName = ""
		if (!clientNameContainer.editText!!.getText().isNullOrEmpty()) {
			clientName = clientNameContainer.getEditText()!!.getText().toString()
			Debug.d(TAG, "clientName = $clientName")
		}

		var folioNumber = ""
		if (!folioContainer.editText!!.getText().isNullOrEmpty()) {
			folioNumber = folioContainer.editText!!.getText().toString()
			Debug.d(TAG, "folioNumber = $folioNumber")
		}

		// This raises the loading flag. onApiResult clears it after filling the list, and onError
		// clears it on failure.
		binding.setRequest(true)

		val json = JSONObject()
		json.put("room_number", roomNumber)
		json.put("client_name", clientName)
		json.put("reference", folioNumber)
		// Position 0 leaves "state" out entirely. Positions 1 to 3 send their own number, so the
		// default position 2 sends "state": 2.
		when (stateBedroomSpinner.getSelectedItemPosition()) {
			0 -> {
			}

			1 -> json.put("state", 1)
			2 -> json.put("state", 2)
			3 -> json.put("state", 3)
		}

		val ffileApps = ApiFulleApps(requireContext())

		object : ApiFulleAppsAsyncTask(requireContext())
		{
			override fun onSuccess(result: JSONObject?) {
				onApiResult(result)
			}

			// On failure only the loading flag is cleared; the previous list and the no-data flag
			// stay as they were.
			override fun onError() {
				binding.setRequest(false)
			}

		}.executeRoutine(ffileApps.getPmsBookings(this.idPmsSetting, json), null)

	}

	fun onApiResult(result: JSONObject?) {
		Debug.d("ApiFulleAppsAsyncTask", "result = " + result)
		// A null result, or one without "list", leaves the shown list unchanged.
		if (result == null) return

		if (!result.has("list")) return

		// Clearing and notifying first means the old rows are gone even if reading the array below
		// throws.
		bookings.clear()
		hotelBookingRecyclerAdapter.notifyDataSetChanged()

		// Every element must have all six keys, since org.json getString and getLong throw
		// JSONException when a key is missing.
		for (i in 0 until result.getJSONArray("list").length()) {
			val booking = result.getJSONArray("list").getJSONObject(i)
			val clientName = booking.getString("client_name")
			val roomDescription = booking.getString("room_number")
			val roomType = booking.getString("room_type")
			val rateCode = booking.getString("rate_code")
			val id = booking.getLong("id")
			val id2 = booking.getString("id2")

			bookings.add(HotelBooking(this.idPmsSetting, clientName, roomType, rateCode, roomDescription, id, id2))
		}
		binding.setRequest(false)

		if( this.bookings.isEmpty() )
			binding.setNoData(true)
		else
		{
			Debug.d("ApiFulleAppsAsyncTask", "bookings = " + bookings.size)

			binding.setNoData(false)
			hotelBookingRecyclerAdapter.notifyDataSetChanged()
		}


	}

	/**
	 * Writes "room - roomType" into the ticket comment before the insert runs, so the task
	 * receives the ticket with that comment.
	 */
	fun executeAddBookings(selectedBooking: HotelBooking) {
		Debug.d(TAG, "executeAddBookings() is called")

		// On ajoute la réservation au ticket/commande
		this.noteTicket!!.setComment(selectedBooking.room + " - " + selectedBooking.roomType)

		val progressDialog = ProgressDialog(
			requireActivity(),
			getString(R.string.is_handling)
		)
		progressDialog.show()

		object : InsertTransferHotelTask(progressDialog, true) {
			override fun onSuccess(ticket: NoteTicket?) {
				Debug.d(TAG, "InsertThaisTask onSuccess")

				// The progress dialog closes before either outcome is handled.
				progressDialog.dismiss()

				if (ticket != null) {
					// The returned ticket is printed before this dialog closes.
					MyApplication.getInstance().printService.noteOrTicket(ticket)

					// On ferme la dialog
					dismiss()
					progressDialog.dismiss()

					// Runs after dismiss, so the caller is told only once the insert has returned
					// a ticket; a null callback skips it.
					callback?.onHotelloCustomerSelected()

				} else {
					// A null ticket counts as failure: an alert shows and this dialog stays open,
					// so the user can confirm again.
					AlertView.showAlert(
						this@SelectHotelBookingDialog.requireActivity().getString(R.string.error),
						this@SelectHotelBookingDialog.requireActivity().getString(R.string.error_retry),
						this@SelectHotelBookingDialog.requireActivity(),
						null
					)
				}
			}

			// Shows the same alert as a null ticket and leaves this dialog open.
			override fun onError() {
				AlertView.showAlert(
					requireActivity().getString(R.string.error),
					requireActivity().getString(R.string.error_retry),
					requireActivity(),
					null
				)
			}
		}.launch(requireActivity(), selectedBooking, this.noteTicket)
	}

	companion object {
		/**
		 * The caller implements this to learn that the chosen booking was inserted, printed and
		 * the dialog closed.
		 */
		interface CallbackSelectCustomerHotelloDialog {
			fun onHotelloCustomerSelected()
		}
	}

	/**
	 * The window size is reapplied on every resume. For example, a 1080 px wide display with
	 * width_dialog_percent 80 gives a width of 864 px, while the height wraps its content.
	 */
	override fun onResume() {
		super.onResume()

		val dialog = this.dialog!!
		val window = dialog.window
		if (window != null) {
			val size = Point()
			val display = window.windowManager.defaultDisplay
			display.getSize(size)

			val params = window.attributes

			val percent = resources.getInteger(R.integer.width_dialog_percent).toFloat() / 100.0f
			params.width = (size.x * percent).toInt()
			params.height = WindowManager.LayoutParams.WRAP_CONTENT
			params.gravity = Gravity.CENTER
			params.dimAmount = 0.5f

			params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
			// With CENTER gravity, y moves the dialog 5 pixels from its centred position.
			params.y = 5

			window.attributes = params
		}
	}

}
