/*
 * Builds a hotel-invoice lookup filtered by room number and customer name, and turns the reply
 * into HotelInvoice objects. The base class's launch calls createDataSoap, so clientGeho must be
 * set before launching. The reply then arrives in onResultRequest, which appends to
 * listHotelInvoice and calls callback.onSuccess. The reply is read in one of two layouts. If its
 * text contains "anyType", the invoices are nested SoapObjects holding primitive or single-child
 * values; otherwise the reply is a table whose first property is a Vector of row objects holding
 * plain values. Each invoice is built with -99 as its first argument.
 */
package com.galvivan.geho.request

import com.evvador.utility.Debug
import com.galvivan.geho.data.ClientGeho
import com.galvivan.geho.data.HotelInvoice
import com.galvivan.geho.request.Request.Companion.CallbackRequest
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapPrimitive
import java.util.Vector

/**
 * Callers read listHotelInvoice after onSuccess. Nothing here clears the list, so a second launch
 * on the same instance appends to the earlier results.
 */
class GetHotelInvoices(ip: String, port: String, callback: CallbackRequest) :
    Request(ip, port, callback) {
    private val TAG = "GetHotelInvoices"
    /**
     * Supplies the filters and must be non-null when launch runs, because createDataSoap
     * dereferences it with !!. The resulting NullPointerException is turned into error -98 by the
     * base class.
     */
    var clientGeho: ClientGeho? = null
    val listHotelInvoice = mutableListOf<HotelInvoice>()

    init {
        // Replaces the base default before launch, so the outer body element carries this
        // operation's name.
        soapAction = "GetHotelInvoices"
    }

    override fun createDataSoap() {
        // The body element is named after soapAction and wraps a methodName element that holds the
        // filters.
        request = clientGeho!!.let {
            SoapObject("", soapAction).also {
                val params = SoapObject("", methodName)
                it.addSoapObject(params)
                clientGeho!!.let {
                    // A filter is only sent when it holds text. For example, roomNumber "12" with
                    // a blank name sends only RoomNo=12, and a client with neither sends an empty
                    // filter element.
                    if (!it.roomNumber.isNullOrEmpty()) {
                        params.addProperty("", "RoomNo", it.roomNumber)
                    }
                    if (!it.name.isNullOrEmpty()) {
                        params.addProperty("", "CustomerName", it.name)
                    }
                }
            }
        }
        Debug.e(TAG, request.toString())
    }

    override fun onResultRequest(result: SoapObject) {
        // The layout is chosen by a text match on the whole reply: any occurrence of "anyType"
        // selects the nested-object parse, otherwise the reply is read as a table.
        if(result.toString().contains("anyType")){
            // Descends two levels, taking the first property each time, to reach the element whose
            // children are the individual invoices.
            val outerPropertyInfo = result.getPropertyInfo(0)
            val mainPropertyInfo = outerPropertyInfo.value as SoapObject
            val pi1 = mainPropertyInfo.getPropertyInfo(0)

            val hotelInvoicesBody = pi1.value as SoapObject

            val total = hotelInvoicesBody.propertyCount
            var CustomerId = ""
            var InvoiceType = ""
            var CompanyName = ""
            var BoardType = ""
            var InvoiceNumber = ""
            var Arrival = ""
            var Departure = ""
            var FactKey = ""
            var ResNumber = ""
            var CustomerName = ""
            var RoomNo = ""
            var NbChilds = 0
            var NbAdults = 0
            // Produces one HotelInvoice per child of the invoice container, filling its fields by
            // matching property names; names not listed in the when blocks are ignored.
            for (i in 0 until total) {
                val objInvoice = hotelInvoicesBody.getPropertyInfo(i).value as SoapObject

                val totalInvoice = objInvoice.propertyCount

                var j = 0

                while (j < totalInvoice) {

                    val nameProperty: String = objInvoice.getPropertyInfo(j).name


                    // Primitive properties are copied as text. NbAdults and NbChilds are parsed
                    // with toInt, which throws NumberFormatException on non-numeric text.
                    if (objInvoice.getPropertyInfo(j).value is SoapPrimitive) {
                        val soapPrimitive = objInvoice.getPropertyInfo(j).value as SoapPrimitive
                        when (nameProperty) {
                            "CustomerId" -> CustomerId = soapPrimitive.value.toString()
                            "InvoiceType" -> InvoiceType = soapPrimitive.value.toString()
                            "BoardType" -> BoardType = soapPrimitive.value.toString()
                            "Arrival" -> Arrival = soapPrimitive.value.toString()
                            "Departure" -> Departure = soapPrimitive.value.toString()
                            "InvoiceNumber" -> InvoiceNumber = soapPrimitive.value.toString()
                            "FactKey" -> FactKey = soapPrimitive.value.toString()
                            "ResNumber" -> ResNumber = soapPrimitive.value.toString()
                            "NbAdults" -> NbAdults = soapPrimitive.value.toString().toInt()
                            "NbChilds" -> NbChilds = soapPrimitive.value.toString().toInt()
                            "CustomerName" -> CustomerName = soapPrimitive.value.toString()
                            "RoomNo" -> RoomNo = soapPrimitive.value.toString()
                        }
                    } else {
                        // Non-primitive properties are containers whose first child holds the
                        // value. Only InvoiceNumber and CompanyName are read this way, and an
                        // empty container sets them to an empty string.
                        val objectInvoiceData = objInvoice.getPropertyInfo(j).value as SoapObject
                        if (objectInvoiceData.propertyCount > 0) {
                            val period = objectInvoiceData.getPropertyInfo(0).value as SoapPrimitive
                            when (objInvoice.getPropertyInfo(j).name) {
                                "InvoiceNumber" -> InvoiceNumber = period.value.toString()
                                "CompanyName" -> CompanyName = period.value.toString()
                            }
                        }else{
                            when (objInvoice.getPropertyInfo(j).name) {
                                "InvoiceNumber" -> InvoiceNumber = ""
                                "CompanyName" -> CompanyName = ""
                            }
                        }
                    }
                    j++

                }

                val hotelInvoice = HotelInvoice(
                    -99, ResNumber,
                    CustomerId,
                    RoomNo,
                    InvoiceType,
                    CustomerName,
                    CompanyName,
                    BoardType,
                    NbChilds,
                    NbAdults,
                    InvoiceNumber,
                    Arrival,
                    Departure,
                    FactKey
                )

                listHotelInvoice.add(hotelInvoice)
            }

            Debug.e(TAG, pi1.toString())
        }else{
            Debug.e(TAG, result.toString())
            // In the table layout, the first property's first property is a Vector, and each of
            // its elements is one row SoapObject.
            val table = result.getProperty(0) as SoapObject
            val table1 = table.getProperty(0) as Vector<*>
            val colSize = table1.size
            var row: SoapObject
            var CustomerId = ""
            var InvoiceType = ""
            var CompanyName = ""
            var BoardType = ""
            var InvoiceNumber = ""
            var Arrival = ""
            var Departure = ""
            var FactKey = ""
            var ResNumber = ""
            var CustomerName = ""
            var RoomNo = ""
            var NbChilds = 0
            var NbAdults = 0
            for (i in 0 until colSize) {
                row = table1[i] as SoapObject
                val rowSize = row.propertyCount
                for (j in 0 until rowSize) {

                    // Values are cast per field. Some are plain Strings, some are SoapPrimitive
                    // wrappers, and FactKey, NbAdults and NbChilds are Int. A row carrying a
                    // different type for one of these names throws ClassCastException.
                    when (row.getPropertyInfo(j).name) {
                        "CustomerId" -> CustomerId = row.getProperty(j) as String
                        "InvoiceType" -> InvoiceType = (row.getProperty(j) as SoapPrimitive).value as String
                        "CompanyName" -> CompanyName = row.getProperty(j) as String
                        "BoardType" -> BoardType = (row.getProperty(j) as SoapPrimitive).value as String
                        "InvoiceNumber" -> InvoiceNumber = row.getProperty(j) as String
                        "Arrival" -> Arrival = (row.getProperty(j) as SoapPrimitive).value as String
                        "Departure" -> Departure = (row.getProperty(j) as SoapPrimitive).value as String
                        "FactKey" -> FactKey = (row.getProperty(j) as Int).toString()
                        "ResNumber" -> ResNumber = row.getProperty(j) as String
                        "NbAdults" -> NbAdults = row.getProperty(j) as Int
                        "NbChilds" -> NbChilds = row.getProperty(j) as Int
                        "CustomerName" -> CustomerName = row.getProperty(j) as String
                        "RoomNo" -> RoomNo = row.getProperty(j) as String
                    }
                }

                val hotelInvoice = HotelInvoice(
                    -99, ResNumber,
                    CustomerId,
                    RoomNo,
                    InvoiceType,
                    CustomerName,
                    CompanyName,
                    BoardType,
                    NbChilds,
                    NbAdults,
                    InvoiceNumber,
                    Arrival,
                    Departure,
                    FactKey
                )

                listHotelInvoice.add(hotelInvoice)
            }
        }
        // Reached after either layout. An exception thrown while parsing leaves this method before
        // onSuccess is called.
        callback.onSuccess()
    }
}
