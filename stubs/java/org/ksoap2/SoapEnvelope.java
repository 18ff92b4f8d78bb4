// Stand-in for the ksoap2 library (org.ksoap2), which no registry here serves: the members the Glory
// driver calls, building SOAP 1.1 envelopes and reading the replies for real.
package org.ksoap2;

/**
 * A SOAP envelope: the body to send and the body read from the reply.
 */
public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** The body read from the reply: a SoapObject, or a SoapFault */
    public Object bodyIn;
    /** The body to send */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
