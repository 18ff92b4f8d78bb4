/*
 * Shows a searchable list of hotel invoices and returns the one the user picks. Typing in either
 * of the two text fields runs doOnTextChanged, which reads both fields and sends a fresh
 * ControllerGeho request. The shared lastRequestId counter lets only the newest request's answer
 * reach onGetHotelInvoicesResponse, which fills the adapter. A tap in the adapter comes back
 * through onSelectCustomer, which closes the dialog, stores the invoice on noteTicket and notifies
 * callback.
 */
package com.galvivan.geho.dialog

import android.graphics.Point
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.databinding.SelectCustomerGehoDialogBinding
import com.evvador.datas.NoteTicket
import com.google.android.material.textfield.TextInputLayout
import com.galvivan.geho.ControllerGeho
import com.galvivan.geho.adapter.SelectCustomerGehoAdapter
import com.galvivan.geho.data.ClientGeho
import com.galvivan.geho.data.HotelInvoice

/**
 * Dialog that lets the user search hotel invoices by room number and customer name, and picks one
 * for the current note. It is both the request callback for ControllerGeho and the selection
 * callback for the adapter. A dialog that the system recreates has no callback, and closes in
 * onCreate.
 */
class SelectCustomerGehoDialog(
    val callback: Companion.CallbackSelectCustomerGehoDialog? = null
) : DialogFragment(),
    ControllerGeho.Companion.CallbackRequestGeho,
    SelectCustomerGehoAdapter.Companion.CallbackOnSelectCustomer{

    private val TAG = "SelectCustomerGehoDialog"

    /**
     * Optional note that receives the picked invoice in onSelectCustomer; when it is null, only
     * callback learns of the selection.
     */
    var noteTicket: NoteTicket? = null

    private lateinit var selectCustomerGehoAdapter : SelectCustomerGehoAdapter

    /**
     * Holds the rows from the latest non-empty response. The adapter is given a separate copy
     * through toList, so a later clear of this list does not change the rows the adapter shows.
     */
    private val listHotelInvoice : MutableList<HotelInvoice> = mutableListOf()

    /**
     * Each request captures the incremented value, and a response is used only if no newer request
     * has been sent since. For example, typing "1" and then "12" sends requests 1 and 2; if
     * request 1 answers after request 2 has gone out, its result is dropped.
     */
    private var lastRequestId = 0

    private lateinit var binding: SelectCustomerGehoDialogBinding

    private lateinit var numberRoomContainer: TextInputLayout
    private lateinit var clientNameContainer: TextInputLayout
    private lateinit var listClientContainer: RecyclerView

    companion object {
        interface CallbackSelectCustomerGehoDialog {
            fun onGehoCustomerSelected(hotelInvoice: HotelInvoice)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null && callback == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflated with data binding so the request and noData binding variables can be set later.
        // binding must be assigned here, before onViewCreated triggers the first search.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.select_customer_geho_dialog,
            container, false
        )

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true

        // The adapter starts with no rows, and this dialog receives its row taps through
        // onSelectCustomer.
        selectCustomerGehoAdapter = SelectCustomerGehoAdapter(requireContext(), listOf(), this)

        numberRoomContainer = view.findViewById(R.id.chamber_number)
        // Both fields use the same handler. It ignores its arguments and rereads both fields, so
        // an edit to either one searches by room number and name together. The !! requires each
        // TextInputLayout to contain an EditText.
        numberRoomContainer.editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                doOnTextChanged(
                    s, start, before, count
                )
            }

            override fun afterTextChanged(s: Editable) {}
        })

        clientNameContainer = view.findViewById(R.id.chamber_client_name)
        clientNameContainer.editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                doOnTextChanged(
                    s, start, before, count
                )
            }

            override fun afterTextChanged(s: Editable) {}
        })

        listClientContainer = view.findViewById(R.id.list_client)
        listClientContainer.layoutManager = LinearLayoutManager(requireContext())
        listClientContainer.adapter = selectCustomerGehoAdapter

        // ADJUST_RESIZE makes the keyboard shrink the dialog window instead of covering the result
        // list.
        requireDialog().window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // Loads the first results with both filters empty. This must come after
        // numberRoomContainer and clientNameContainer are assigned, because doOnTextChanged reads
        // them.
        this.doOnTextChanged("",0,0,0)
    }

    // Reloads the hotel invoices filtered by the room number and customer name fields
    private fun doOnTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // A null or empty field becomes "", so the request always receives two non-null strings.
        // Note that ClientGeho takes the name first and then the number.
        val clientNumber : String = if(numberRoomContainer.editText!!.text.isNullOrEmpty()){""} else {numberRoomContainer.editText!!.text.toString()}
        val clientName : String = if(clientNameContainer.editText!!.text.isNullOrEmpty()){""} else {clientNameContainer.editText!!.text.toString()}

        // Marks loading. The flag is cleared only in onGetHotelInvoicesResponse, which runs only
        // for the newest request.
        binding.request = true

        // A new controller is made per keystroke, and only the response to the latest request is
        // passed on.
        val requestId = ++lastRequestId
        ControllerGeho(object : ControllerGeho.Companion.CallbackRequestGeho {
            override fun onError(code: Int, message: String) {
                if (requestId == lastRequestId) this@SelectCustomerGehoDialog.onError(code, message)
            }

            override fun onGetHotelInvoicesResponse(responseListHotelInvoice: List<HotelInvoice>) {
                if (requestId == lastRequestId) this@SelectCustomerGehoDialog.onGetHotelInvoicesResponse(responseListHotelInvoice)
            }

            // These two callbacks skip the request-id check. They are forwarded to this dialog's
            // empty handlers.
            override fun onSynchronisedInvoiceToHotel() {
                this@SelectCustomerGehoDialog.onSynchronisedInvoiceToHotel()
            }

            override fun onTransferToHotel() {
                this@SelectCustomerGehoDialog.onTransferToHotel()
            }
        }, requireContext()).getHotelInvoices(ClientGeho(clientName, clientNumber))
    }

    override fun onResume() {
        super.onResume()
        // Returns without resizing when the dialog has no window. dialog!! requires that the
        // dialog already exists at resume time.
        val window: Window = dialog!!.window ?: return
        val size = Point()

        // retrieve display dimensions
        val display: Display = window.windowManager.defaultDisplay
        display.getSize(size)

        // Set the width of the dialog proportional to percentage of the screen width
        val percent = resources.getInteger(R.integer.width_dialog_percent)
        // Dividing by 100f keeps the fraction, whereas the integer division percent / 100 would
        // give 0 for any value below 100. For example, 80 percent of a 1080-pixel screen gives
        // 864.
        val width = size.x * (percent / 100f)
        val params = window.attributes
        params.width = width.toInt()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        // how much the area around the dialog is dimmed
        params.dimAmount = 0.5f
        // enable dialog dimming
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // With CENTER gravity, y is an offset of 5 pixels from the centred position, not an
        // absolute coordinate.
        params.y = 5

        // apply new attributes
        window.attributes = params
    }

    override fun onError(code: Int, message: String) {}

    override fun onGetHotelInvoicesResponse(responseListHotelInvoice: List<HotelInvoice>) {
        binding.request = false
        // An empty response only sets noData. listHotelInvoice and the adapter keep whatever rows
        // they held before.
        if (responseListHotelInvoice.isEmpty()) {
            binding.noData = true
        } else {
            binding.noData = false
            listHotelInvoice.clear()
            listHotelInvoice.addAll(responseListHotelInvoice)
            selectCustomerGehoAdapter.listHotelInvoices = listHotelInvoice.toList()
            selectCustomerGehoAdapter.notifyDataSetChanged()
        }
    }

    override fun onSynchronisedInvoiceToHotel() {}

    override fun onTransferToHotel() {}

    /**
     * Closes first, then stores the invoice on the note if one is set. The callback receives the
     * same invoice object.
     */
    override fun onSelectCustomer(hotelInvoice: HotelInvoice) {
        dismiss()
        noteTicket?.hotelInvoice = hotelInvoice
        callback?.onGehoCustomerSelected(hotelInvoice)
    }

}
