/*
 * Asks the user to confirm transferring one hotel invoice for a note. The invoice is bound to the
 * layout, and a click on the validate button locks the dialog, shows progress and starts a
 * ControllerGeho transfer with this dialog as the callback. onError unlocks the dialog and shows
 * an alert. onTransferToHotel records a tracing event, notifies callback and closes the dialog;
 * the other two controller callbacks do nothing.
 */
package com.galvivan.geho.dialog

import android.graphics.Point
import android.os.Bundle
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.evvador.R
import com.evvador.databinding.TransferHotelInvoiceDialogBinding
import com.evvador.datas.NoteTicket
import com.evvador.dialogs.MyAlertDialog
import com.evvador.utility.MyApplication
import com.nf_525.tracing.CustomEvents
import com.nf_525.tracing.TracingDatabaseManager
import com.galvivan.geho.ControllerGeho
import com.galvivan.geho.data.HotelInvoice

class TransferHotelInvoiceDialog(
    val hotelInvoice: HotelInvoice,
    val noteTicket: NoteTicket,
    val callback: Companion.CallbackTransferedHotelInvoice
) :
    DialogFragment(),
    ControllerGeho.Companion.CallbackRequestGeho{

    companion object {
        interface CallbackTransferedHotelInvoice {
            fun onCallbackTransferedHotelInvoice()
        }
    }

    private val TAG = "TransferHotelInvoiceDialog"

    private lateinit var binding: TransferHotelInvoiceDialogBinding

    private lateinit var validateButton : Button
    private lateinit var progressBar: ProgressBar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.galvivan_invoice_dialog,
            container, false
        )

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog can be cancelled until validation starts.
        isCancelable = true

        binding.hotelInvoice = hotelInvoice

        validateButton = view.findViewById(R.id.valid)
        validateButton.setOnClickListener(this::onClickValidate)

        progressBar = view.findViewById(R.id.progress_bar)
    }

    fun onClickValidate(v: View) {
        // Blocks back and outside-touch dismissal while the transfer runs. Only onError makes the
        // dialog cancelable again; on success it closes itself.
        isCancelable = false
        progressBar.visibility = View.VISIBLE
        // The controller reports back through onError or onTransferToHotel on this dialog.
        ControllerGeho(this, requireContext()).transferToHotel(hotelInvoice, noteTicket)
    }

    override fun onError(code: Int, message: String) {
        isCancelable = true
        progressBar.visibility = View.GONE
        // Shows the controller's message under the localized error title, leaving the dialog open
        // so the user can retry.
        MyAlertDialog(requireContext().resources.getString(R.string.error), message, requireContext(), null).show()
    }

    override fun onGetHotelInvoicesResponse(listHotelInvoices: List<HotelInvoice>) {}

    override fun onSynchronisedInvoiceToHotel() {}

    override fun onTransferToHotel() {
        val data: HashMap<String, String> = hashMapOf()
        // The note's getrNote value is stored under data_1. getJsonLine turns it, together with
        // the HOTEL_TRANSFER event, into a JSON line, and the text of that line is added to the
        // application's tracing.
        data["data_1"] = noteTicket.getrNote()
        MyApplication.getInstance().tracing.addCustomOperation(context, CustomEvents.HOTEL_TRANSFER, TracingDatabaseManager.getJsonLine(context, CustomEvents.HOTEL_TRANSFER, data).toString())
        // The callback is told before dismiss, while this dialog is still attached.
        callback.onCallbackTransferedHotelInvoice()
        dismiss()
    }

    override fun onResume() {
        super.onResume()
        val window: Window = dialog!!.window ?: return
        val size = Point()

        // retrieve display dimensions
        val display: Display = window.windowManager.defaultDisplay
        display.getSize(size)

        // Set the width of the dialog proportional to percentage of the screen width
        val percent = resources.getInteger(R.integer.width_dialog_percent)
        // Uses the same sizing as the customer dialog: a width fraction of the screen from
        // width_dialog_percent, computed with 100f so the fraction is not lost.
        val width = size.x * (percent / 100f)
        val params = window.attributes
        params.width = width.toInt()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        // how much the area around the dialog is dimmed
        params.dimAmount = 0.5f
        // enable dialog dimming
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.y = 5

        // apply new attributes
        window.attributes = params
    }
}
