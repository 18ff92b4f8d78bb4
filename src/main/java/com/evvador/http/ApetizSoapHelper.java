/*
 * Builds a SOAP 1.1 CreatePayment request with ksoap2, posts it to a fixed endpoint, and returns
 * the raw response text. The body nests a `payment` element holding `Amount/Total` and
 * `Beneficiary/AppAccountId`, with `token` beside it. The `n1` prefix on the inner property names
 * is bound by an `xmlns:n1` attribute on the payment element. Parse and IO errors are caught
 * inside, so callers get the string "nO" instead of an exception.
 */
package com.evvador.http;

import com.evvador.utility.Debug;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ApetizSoapHelper {

    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String NAMESPACE_DATA = "http://schemas.datacontract.org/2004/07/APZ.Services.ServicePayment.DataTransferObjects";
    private static final String SOAP_ACTION = "http://tempuri.org/IService/CreatePayment";
    private static final String METHOD_NAME = "CreatePayment";
    private static final String URL = "https://rest.s-money.fr/api/Apetizplus/payment/service.svc?wsdl";
    private static final String TAG = "SoapHelper";
    public static final String TOKEN_TEST = "YOUR_TEST_TOKEN";
    public static final String ACCOUNT_ID_TEST = "YOUR_TEST_ACCOUNT_ID";

    /**
     * `total` is sent as an integer, as given, under `Total`.
     */
    public String send(String token, int total, String accountId) throws IOException, XmlPullParserException {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapObject ApetizAmount = new SoapObject(NAMESPACE_DATA, METHOD_NAME);
        SoapObject ApetizBeneficiary = new SoapObject(NAMESPACE_DATA, METHOD_NAME);
        // The empty namespace leaves the element unqualified; its children rely on the `xmlns:n1`
        // attribute added below for their prefix.
        SoapObject ApetizPaymentReq = new SoapObject("", METHOD_NAME);

        ApetizAmount.addProperty("n1:Total",total);
        ApetizBeneficiary.addProperty("n1:AppAccountId",accountId);
        ApetizPaymentReq.addAttribute("xmlns:n1", NAMESPACE_DATA);
        ApetizPaymentReq.addProperty("Amount",ApetizAmount);
        ApetizPaymentReq.addProperty("Beneficiary",ApetizBeneficiary);

        request.addProperty("payment",ApetizPaymentReq);
        request.addProperty("token",token);

        HttpTransportSE transport = new HttpTransportSE(URL);

        try {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;  //<-- Very important if you are consuming a .NET webService
            envelope.bodyOut = request;
            // Together with the disabled adornments, this leaves type and id attributes out of the
            // serialized XML, so only the element names and values are sent.
            envelope.implicitTypes = true;
            envelope.setAddAdornments(false);
            envelope.setOutputSoapObject(request);

            Debug.e(TAG + " envelope" ,envelope.toString());

            // ksoap2 fills `responseDump` only when `debug` is true, and that dump is the value
            // returned.
            transport.debug = true;
            // This is a JVM-wide system property, so it also turns off keep-alive for every other
            // HTTP connection in the process.
            System.setProperty("http.keepAlive", "false");
            transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            // Invocation of the webservice method
            transport.call(SOAP_ACTION, envelope);

            Debug.e("dump response: " , transport.responseDump);

            return transport.responseDump;
        } catch (XmlPullParserException e) {
            Debug.e("XmlPullParserException ", e.getMessage());
        } catch (IOException e) {
            Debug.e("IOException ", e.getMessage());
        }
        // Reached only after a caught exception; callers must compare against this string to
        // detect failure.
        return "nO";
    }

}
