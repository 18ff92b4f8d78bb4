/*
 * Builds a SOAP request that sends a batch of restaurant invoices for one date, and handles the
 * reply. createDataSoap fills the inherited request field: one RestaurantInvoice per NoteTicket is
 * built by createRestaurantInvoice (header, lines, payments) and placed in an Invoices element
 * under the method element. createDataSoap must therefore run before the request is sent.
 * onResultRequest reads a return code and message from the reply. On code "0" it marks every
 * ticket in the list as synchronised in the local database before calling onSuccess; any other
 * code goes to onError.
 */
package com.galvivan.geho.request

import com.evvador.datas.NoteTicket
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.galvivan.geho.data.GehoSync

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapPrimitive

class SendInvoicesList(ip: String, port: String, callback: Request.Companion.CallbackRequest, val date: String, val noteTicket: List<NoteTicket>) : Request(ip, port, callback) {

    private val TAG = "SendInvoicesList"

    init {
        soapAction = "SendInvoicesList"
    }

    override fun createDataSoap() {
        request = SoapObject("", soapAction)
        val data = SoapObject("", methodName)
        // When Debug.debug is set, a fixed date is sent in place of the date parameter. The same
        // switch also sets each invoice header's Date.
        if(Debug.debug){
            data.addProperty("Date", "2022-03-10")
        } else {
            data.addProperty("Date", date)
        }
        val invoices = SoapObject("", "Invoices")
        for(nt in noteTicket){
            invoices.addSoapObject(createRestaurantInvoice(nt))
        }
        data.addSoapObject(invoices)

        request!!.addSoapObject(data);
        Debug.e(TAG, request.toString())
    }

    private fun createRestaurantInvoice(noteTicket: NoteTicket): SoapObject {
        val restaurantInvoice = SoapObject("", "RestaurantInvoice")
        val header = SoapObject("", "Header")
        if(Debug.debug){
            header.addProperty("Date", "2022-03-10")
        } else {
            header.addProperty("Date", noteTicket.service.date)
        }
        header.addProperty("InvoiceNumber", noteTicket.idNote)
        // POS comes from the locally stored prefix preference and falls back to 1 when none is
        // stored.
        header.addProperty("POS", LocalPreferenceManager.getInstance(MyApplication.getInstance()).getInteger(LocalPreferenceConstant.prefix, 1))
        header.addProperty("Zone", noteTicket.saleMethod.name)
        header.addProperty("Seats", noteTicket.nPeople)
        val sdf = SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault())
        // dateOpened must match Tools.DEFAULT_DATE_PATTERN. Otherwise SimpleDateFormat.parse
        // throws ParseException, which aborts building the whole batch.
        val date = sdf.parse(noteTicket.service.dateOpened)
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTime(date)
        val currentHour: Int = calendar.get(Calendar.HOUR_OF_DAY)
        // The opening hour picks the service: 0 to 10 gives Morning, 11 to 14 Lunch and 15 to 23
        // Diner. A table opened at 14:59 is Lunch and one opened at 15:00 is Diner; every hour
        // matches exactly one branch.
        if(currentHour < 11) {
            header.addProperty("Service", "Morning")
        } else if(currentHour in 11..14) {
            header.addProperty("Service", "Lunch")
        } else if(currentHour >= 15){
            header.addProperty("Service", "Diner")
        }
        header.addProperty("TableNum", noteTicket.getnTable())
        header.addProperty("TotalAmountIT", noteTicket.totalTTC.toString())
        restaurantInvoice.addSoapObject(header)


        val lines = SoapObject("", "Lines")
        for(detail in noteTicket.details){
            val invoiceLine = SoapObject("", "InvoiceLine")
            invoiceLine.addProperty("IsComment", "false")
            invoiceLine.addProperty("ProductName", detail.orderable.name)
            if(detail.orderable.productBarcode == null) {
                invoiceLine.addProperty("ProductCode", "")
            } else {
                invoiceLine.addProperty("ProductCode", detail.orderable.productBarcode)
            }
            invoiceLine.addProperty("Quantity", detail.quantity.toString())
            invoiceLine.addProperty("UnitPriceIT", detail.orderable.getBasePrice().toString())
            // The unit price is the orderable's base price, while the line total comes from
            // getDynamicTotalTTC(true). VAT rate and code both come from the orderable's TVA code,
            // with the name trimmed of surrounding whitespace.
            invoiceLine.addProperty("TotalAmountIT", detail.getDynamicTotalTTC(true).toString())
            invoiceLine.addProperty("VATRate", detail.orderable.getTvaCode().tva1.getPercent().toString())
            invoiceLine.addProperty("VATCode", detail.orderable.getTvaCode().getName().trim() as Any)
            lines.addSoapObject(invoiceLine)
        }
        restaurantInvoice.addSoapObject(lines)

        val payments = SoapObject("", "Payments")
        for(payment in noteTicket.payments){
            val invoicePayment = SoapObject("", "InvoicePayment")
            invoicePayment.addProperty("Name", payment.paymentMean.name)
            // Payment means with a negative id are sent with Code 1; all others send their own id.
            if(payment.paymentMean.id < 0 ){
                invoicePayment.addProperty("Code", 1)
            } else {
                invoicePayment.addProperty("Code", payment.paymentMean.id)
            }
            invoicePayment.addProperty("Amount", payment.amount.toString())
            payments.addSoapObject(invoicePayment)
        }
        restaurantInvoice.addSoapObject(payments)

        return restaurantInvoice
    }

    override fun onResultRequest(result: SoapObject) {
        Debug.e(TAG, result.toString())
        val rCode: String
        val rMessage: String
        // Two reply shapes are handled. When the reply text contains anyType, the code and message
        // are primitives nested one level down. Otherwise the first child holds an Int code and a
        // String message. Any other shape fails the casts with ClassCastException.
        if(result.toString().contains("anyType")) {
            val response = (result.getPropertyInfo(0).value as SoapObject)
            rCode = (response.getPropertyInfo(0).value as SoapPrimitive).value.toString()
            rMessage = (response.getPropertyInfo(1).value as SoapPrimitive).value.toString()
        } else {
            Debug.e(TAG, result.toString())
            rCode = ((result.getProperty(0) as SoapObject).getProperty(0) as Int).toString()
            rMessage = (result.getProperty(0) as SoapObject).getProperty(1) as String
        }

        // Only the code "0" counts as success. The tickets are updated before onSuccess, so the
        // callback sees them already marked.
        if(rCode == "0"){

            // Each sent ticket is marked synchronised with a GehoSync record. The record holds the
            // transport's request dump, the reply text, this class's tag, and the ticket's date
            // and note id.
            for(nt in noteTicket){
                //mettre à jour
                val g = GehoSync(
                    -99,
                    super.http_transport.requestDump,
                    result.toString(),
                    1,
                    TAG,
                    nt.date,
                    nt.idNote)
                MyApplication.getInstance().database.gehoInvoicesSyncHelper.updateTicketSynchronised(
                    nt.idTicket,
                    g
                )
            }
            callback.onSuccess()
        } else {
            // A non-numeric code makes toInt throw NumberFormatException instead of reaching
            // onError.
            callback.onError(rCode.toInt(), rMessage)
        }
    }
}
