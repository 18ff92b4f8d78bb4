/*
 * Builds a SOAP request that transfers a single restaurant note to a hotel room, and reports the
 * server's answer. createDataSoap puts a header, invoice lines and payments directly under the
 * method element, using room and key data from the HotelInvoice. It fills the inherited request
 * field, so it must run before sending. onResultRequest extracts a code and message and calls
 * onSuccess for "0", otherwise onError.
 */
package com.galvivan.geho.request

import com.evvador.datas.NoteTicket
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.galvivan.geho.data.HotelInvoice

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapPrimitive

/**
 * hotelInvoice supplies RoomNo and FactKey, while noteTicket supplies every other header, line and
 * payment value.
 */
class TransferToHotel(ip: String, port: String, callback: Request.Companion.CallbackRequest, val hotelInvoice: HotelInvoice, val noteTicket: NoteTicket) : Request(ip, port, callback) {

    private val TAG = "TransferToHotel"

    init {
        soapAction = "TransferToHotel"
    }

    override fun createDataSoap() {
        request = SoapObject("", soapAction)
        val data = SoapObject("", methodName)
        val header = SoapObject("", "Header")
        if(Debug.debug){
            header.addProperty("Date", "2022-03-10")
        } else {
            header.addProperty("Date", noteTicket.service.date)
        }
        // InvoiceNumber here comes from getnNote(), whereas the batch invoice uses idNote.
        header.addProperty("InvoiceNumber", noteTicket.getnNote())
        header.addProperty("RoomNo", hotelInvoice.roomNo)
        header.addProperty("FactKey", hotelInvoice.factKey)
        header.addProperty("POS", LocalPreferenceManager.getInstance(MyApplication.getInstance()).getInteger(
            LocalPreferenceConstant.prefix, 1))
        header.addProperty("Zone", noteTicket.saleMethod.name)
        header.addProperty("Seats", noteTicket.nPeople)
        // A dateOpened that does not match Tools.DEFAULT_DATE_PATTERN makes parse throw
        // ParseException and stops the build.
        val sdf = SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault())
        val date = sdf.parse(noteTicket.service.dateOpened)
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTime(date)
        val currentHour: Int = calendar.get(Calendar.HOUR_OF_DAY)
        // Hours 0 to 10 map to Morning, 11 to 14 to Lunch, and 15 onward to Diner. For example,
        // 11:30 gives Lunch.
        if(currentHour < 11) {
            header.addProperty("Service", "Morning")
        } else if(currentHour in 11..14) {
            header.addProperty("Service", "Lunch")
        } else if(currentHour >= 15){
            header.addProperty("Service", "Diner")
        }
        header.addProperty("TableNum", noteTicket.getnTable())
        header.addProperty("TotalAmountIT", noteTicket.totalTTC.toString())
        // Header, Lines and Payments sit directly under the method element with no
        // RestaurantInvoice wrapper, since only one ticket is sent.
        data.addSoapObject(header)


        val lines = SoapObject("", "Lines")
        for(detail in noteTicket.details){
            val unitPrice = detail.dynamicUnitTTC
            val invoiceLine = SoapObject("", "InvoiceLine")
            invoiceLine.addProperty("IsComment", "false")
            invoiceLine.addProperty("ProductName", detail.orderable.name)
            // A missing barcode is sent as an empty ProductCode rather than a null value.
            if(detail.orderable.productBarcode == null) {
                invoiceLine.addProperty("ProductCode", "")
            } else {
                invoiceLine.addProperty("ProductCode", detail.orderable.productBarcode)
            }
            invoiceLine.addProperty("Quantity", detail.quantity.toString())
            invoiceLine.addProperty("UnitPriceIT", detail.orderable.getBasePrice().toString())
            invoiceLine.addProperty("TotalAmountIT", detail.getDynamicTotalTTC(true).toString())
            invoiceLine.addProperty("VATRate", detail.orderable.getTvaCode().tva1.getPercent().toString())
            invoiceLine.addProperty("VATCode", detail.orderable.getTvaCode().getName().trim() as Any)
            lines.addSoapObject(invoiceLine)
        }
        data.addSoapObject(lines)

        val payments = SoapObject("", "Payments")
        for(payment in noteTicket.payments){
            val invoicePayment = SoapObject("", "InvoicePayment")
            invoicePayment.addProperty("Name", payment.paymentMean.name)
            // Negative payment-mean ids are sent as Code 1; others keep their own id.
            if(payment.paymentMean.id < 0 ){
                invoicePayment.addProperty("Code", 1)
            } else {
                invoicePayment.addProperty("Code", payment.paymentMean.id)
            }
            invoicePayment.addProperty("Amount", payment.amount.toString())
            payments.addSoapObject(invoicePayment)
        }
        data.addSoapObject(payments)


        request!!.addSoapObject(data);
        Debug.e(TAG, request.toString())
    }

    override fun onResultRequest(result: SoapObject) {
        Debug.e(TAG, result.toString())
        val rCode: String
        val rMessage: String
        // When the reply text contains anyType, the code and message are read as primitives one
        // level down. Otherwise they are cast to Int and String, and any other shape throws
        // ClassCastException.
        if(result.toString().contains("anyType")) {
            val response = (result.getPropertyInfo(0).value as SoapObject)
            rCode = (response.getPropertyInfo(0).value as SoapPrimitive).value.toString()
            rMessage = (response.getPropertyInfo(1).value as SoapPrimitive).value.toString()
        } else {
            Debug.e(TAG, result.toString())
            rCode = ((result.getProperty(0) as SoapObject).getProperty(0) as Int).toString()
            rMessage = (result.getProperty(0) as SoapObject).getProperty(1) as String
        }

        // On success nothing is written to the local database; only the callback is notified.
        if(rCode == "0"){
            callback.onSuccess()
        } else {
            // toInt throws NumberFormatException if the code is not numeric, so onError is then
            // never reached.
            callback.onError(rCode.toInt(), rMessage)
        }
    }
}
