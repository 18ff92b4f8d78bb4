/*
 * Sends hotel-invoice requests to the configured GEHO server and passes their outcomes back
 * through CallbackRequestGeho. Each public method builds one Request subclass with the ip and port
 * read from preferences at construction, stores it in request and launches it. When that request
 * reports back, onSuccess picks the callback by the stored request's type, and onError forwards
 * the code and message unchanged. request holds only the latest request, so a success that arrives
 * after another call has replaced it is reported as the newer request's kind.
 */
package com.galvivan.geho

import android.content.Context

import com.evvador.datas.NoteTicket
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.galvivan.geho.data.ClientGeho
import com.galvivan.geho.data.HotelInvoice
import com.galvivan.geho.request.GetHotelInvoices
import com.galvivan.geho.request.Request
import com.galvivan.geho.request.SendInvoicesList
import com.galvivan.geho.request.TransferToHotel

class ControllerGeho(val callback: CallbackRequestGeho, ctx: Context): Request.Companion.CallbackRequest {

    private val TAG = "ControllerGeho"

    companion object {
        interface CallbackRequestGeho {
            fun onGetHotelInvoicesResponse(listHotelInvoices: List<HotelInvoice>)
            fun onTransferToHotel()
            fun onSynchronisedInvoiceToHotel()
            fun onError(code: Int, message: String)
        }
    }

    /**
     * Each public method sets this before launching; an onSuccess call before any of them has run
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var request: Request

    /**
     * Both values are read once, with "" as the default, so later preference changes take effect
     * only in a new controller.
     */
    private var ip: String = LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.PREFERENCE_GEHO_IP,"")
    private var port: String = LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.PREFERENCE_GEHO_PORT,"")

    init {
        Debug.d(TAG, "PREFERENCE_GEHO_IP = $ip")
        Debug.d(TAG, "PREFERENCE_GEHO_PORT = $port")
    }

    fun getHotelInvoices(clientGeho: ClientGeho) {
        request = GetHotelInvoices(ip, port, this)
        (request as GetHotelInvoices).clientGeho = clientGeho
        request.launch()
    }

    fun transferToHotel(hotelInvoice: HotelInvoice, noteTicket: NoteTicket) {
        request = TransferToHotel(ip, port, this, hotelInvoice, noteTicket)
        request.launch()
    }

    fun synchronisedInvoiceToHotel(date: String) {
        Debug.d(TAG, "synchronisedInvoiceToHotel() is called")
        // The send is skipped, and success reported at once, only when both values are empty; if
        // just one is empty, the request is still built.
        if (ip.isEmpty() && port.isEmpty()) {
            Debug.d(TAG, "ip.isEmpty() && port.isEmpty()")
            callback.onSynchronisedInvoiceToHotel()
            return
        }
        val listTicketToSynchronized = MyApplication.getInstance().database.gehoInvoicesSyncHelper.getListInvoiceToSync()
        // A null or empty list also counts as done, so the caller gets
        // onSynchronisedInvoiceToHotel without a network call.
        if (listTicketToSynchronized.isNullOrEmpty()) {
            Debug.d(TAG, "listTicketToSynchronized.isNullOrEmpty()")
            callback.onSynchronisedInvoiceToHotel()
            return
        }
        request = SendInvoicesList(ip, port, this, date, listTicketToSynchronized)
        request.launch()
    }

    override fun onSuccess() {
        if (request is GetHotelInvoices)
            // Passes a copy of the invoice list, made with toList.
            callback.onGetHotelInvoicesResponse((request as GetHotelInvoices).listHotelInvoice.toList())
        else if (request is TransferToHotel)
            callback.onTransferToHotel()
        else if (request is SendInvoicesList)
            callback.onSynchronisedInvoiceToHotel()
    }

    override fun onError(code: Int, message: String) {
        callback.onError(code, message)
    }
}
