/*
 * Base for SOAP calls to a service addressed by ip and port. launch runs a fixed sequence. First
 * the subclass's createDataSoap fills request, then createSoapEnveloppe wraps it in a SOAP 1.1
 * envelope. Finally sendRequest hands doInBackground and onPostExecute to Observable.fromCallable.
 * doInBackground posts the envelope and returns the reply body; transport and parse failures go to
 * callback.onError, while a reply is passed on to the subclass's onResultRequest.
 */
package com.galvivan.geho.request

import android.util.Log
import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

abstract class Request(val ip: String, val port: String, val callback: CallbackRequest) {
    protected var request: SoapObject? = null
    private val TAG = "Request"
    val url =  "http://$ip:$port/soap/IGeHoRestaurant"
    val Namespace = "http://schemas.xmlsoap.org/soap/envelope/"
    val namespace_data = "urn:GeHoRestaurantIntf"
    val methodName = "Request"

    /**
     * Subclasses set this in init, before launch, since createDataSoap names the body element
     * after it.
     */
    var soapAction =    "Request"


    protected val http_transport: HttpTransportSE = HttpTransportSE(url,20000000)

    /**
     * Assigned only in createSoapEnveloppe, so doInBackground relies on launch having built it
     * first.
     */
    protected lateinit var enveloppe: SoapSerializationEnvelope

    companion object {
        interface CallbackRequest{
            fun onError(statusCode: Int, statusMessage: String)
            fun onSuccess()
        }
    }

    private fun createSoapEnveloppe() {


        enveloppe = SoapSerializationEnvelope(SoapEnvelope.VER11)
        enveloppe.dotNet = true
        enveloppe.implicitTypes = true
        enveloppe.setAddAdornments(false)

        // Wraps whatever createDataSoap left in request, which is why launch calls createDataSoap
        // before this.
        enveloppe.setOutputSoapObject(request)
        Log.e(TAG, request.toString())
    }

     fun launch(){
         Debug.d(TAG, "launch() is called")
         try {
             Debug.d(TAG, "createDataSoap() is called")
             createDataSoap()
             Debug.d(TAG, "createSoapEnveloppe() is called")
             createSoapEnveloppe()
             Debug.d(TAG, "sendRequest() is called")
             sendRequest()
         } catch (e : NullPointerException) {
             Debug.e(TAG, e.message)
             callback.onError(-98, "pb création soap")
         }
    }

    protected abstract fun createDataSoap()


    protected fun sendRequest() {
        Observable.fromCallable({doInBackground()},{ onPostExecute(it)}, {it.printStackTrace()
            .also { Debug.e(TAG, "Throwable $it") }
        })
    }

    /**
     * On an IOException or an unreadable reply this reports -99 and returns null, so
     * onResultRequest is not called.
     */
    fun doInBackground(): SoapObject? {
        var body: SoapObject? = null
        try {
            http_transport.debug = true
            http_transport.setReadTimeout(20000000)
            http_transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            System.setProperty("http.keepAlive", "true")
            // Posts the envelope with an empty SOAPAction argument; the parsed reply is left in
            // enveloppe.bodyIn.
            http_transport.call("", enveloppe)


            Log.d("dump Request: ", http_transport.requestDump)
            Log.d("dump response: ", http_transport.responseDump)

            if (http_transport.responseDump!!.contains("Response")) {
                body = enveloppe.bodyIn as SoapObject
            } else {
                body = enveloppe.bodyIn as SoapObject
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // Connection failures report -99 with a localized message, while XML parse failures
            // below report -99 with the exception text.
            val message =
                MyApplication.getInstance().resources.getString(R.string.no_internet)
            callback.onError(-99, message)
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
            callback.onError(-99, e.message ?: e.toString())
        }
        return body
    }

    /**
     * Logs the reply and passes it unchanged to the subclass parser.
     */
    fun onPostExecute(result: SoapObject) {
        Log.e(TAG, result.toString())

        onResultRequest(result)
    }

    /**
     * Implementations parse result and then call callback.onSuccess, as GetHotelInvoices does.
     */
    abstract fun onResultRequest(result: SoapObject)
}
