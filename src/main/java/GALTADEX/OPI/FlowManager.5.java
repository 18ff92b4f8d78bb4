package GALTADEX.OPI;

import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.FlexoScriptName;
import GALTADEX.OPI.Message.FlexoServiceName;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;
import GALTADEX.OPI.Message.ServiceRequest;
import GALTADEX.OPI.Message.ServiceResponse;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class FlowManager {

    private EventPad mEP;
    private String mIPAddress;
    private int mIPPort0b;
    private int mIPPort1b;
    /**
     * Both limits count wait rounds of WaitDataFromChannels, not a time unit measured here.
     * mTimeOut applies after any data has been received. mTimeOutGetStatus applies only until the
     * first data arrives.
     */
    private int mTimeOut = 60;
    private int mTimeOutGetStatus = 5;

    /**
     * Runs one GetStatus exchange. It sends the request on Channel0, serves device requests
     * arriving on Channel1 until the Channel0 response comes, and returns it. Connection failure,
     * timeout and send failure each produce their own reply instead of an exception.
     */
    public final ServiceResponse StartGetStatusFlow(String workstationID, String cashierID, String deviceID) throws java.io.IOException, InterruptedException, org.xml.sax.SAXException, javax.xml.parsers.ParserConfigurationException, javax.xml.transform.TransformerException {
        int iRequestID;
        ServiceRequest request;
        String sResult;
        DeviceRequest serviceResponse1;
        DeviceResponse deviceResponse;
        FlowManagerEventArgs flowManagerEvent;
        TCPCommunication comm;

        // A new connection object is made for every call. It is closed on the timeout and normal
        // paths before the method returns.
        comm = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
        // The request ID is taken before connecting, so even a ConnectionError reply carries a
        // fresh ID.
        iRequestID = this.GetNextRequestID();
        mEP.WriteEvent(EventPad.EventType.Info, "Get status started", true, 2);
        try {
            //Initialize the comm channels
            comm.InitializeChannels();
        } catch (Exception ex) {
            sResult = "ConnectionError"; //TODO: should exception be give back as well?
            mEP.WriteEvent(EventPad.EventType.Info, "Get status ended - Result = " + sResult, true, 2);
            // This return happens before any request is sent and does not call
            // closeCommunicationChannel. The reply is built by hand with the same workstationID
            // and request ID, and OverallResult "ConnectionError".
            return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                    "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + iRequestID + "\" RequestType=\"GetStatus\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                    "</ServiceResponse>\r\n");

        }

        //Create data to send
        request = new ServiceRequest(workstationID, new Integer(iRequestID).toString(), "GetStatus", cashierID, "0", deviceID, "Extern");
        //Send the get status to the server
        if (comm.SendDataToChannel0(new ByteArray(request.getXMLData()).getValue())) {
            //We have send the request we can now handle events received
            int lTimeOut = this.mTimeOutGetStatus;
            //Set result default on failure result
            sResult = "Error";
            // The counter is pre-decremented, so with mTimeOutGetStatus at 5 the loop waits at
            // most 4 rounds while nothing arrives. It only leaves through the counter reaching 0
            // or the break on the final Channel0 response. If mTimeOutGetStatus were 0 or less,
            // the first decrement would already fail the test and leave the counter negative. The
            // timeout check below would then miss it, and the "Error" default would be returned.
            while (--lTimeOut > 0) {
                //Wait until a response has been received or timed out
                ByteArray dataReceived = new ByteArray(comm.WaitDataFromChannels());
                if (dataReceived.getLength() > 0) {
                    //A event was received
                    lTimeOut = this.mTimeOut;
                    if (comm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
                    } else if (comm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
                    } else if (comm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
                    } else if (comm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);

                        // Channel1 carries requests from the server to a local device. The text is
                        // parsed as a DeviceRequest, and its OutDeviceTarget picks the handler
                        // below. Target names are compared case-sensitively.
                        serviceResponse1 = new DeviceRequest(dataReceived.getText());
                        mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + serviceResponse1.getRequestID(), true, 0);

                        String sName = serviceResponse1.getOutDeviceTarget();
                        if (sName.equals("CashierDisplay")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
                            // The handler receives the event and reports its outcome through
                            // getSuccess. The DeviceResponse sent back on Channel1 mirrors that as
                            // "Success" or "Failure", with the request's workstation, request ID
                            // and type.
                            flowManagerEvent = new FlowManagerEventArgs(this, dataReceived.getText(), null, null, serviceResponse1, false, DeviceResponseInputType.None, 0, "", false);
                            fireCashierDisplay(flowManagerEvent);
                            //Send responds back to POS
                            if (flowManagerEvent.getSuccess() == true) {
                                // Only the CashierDisplay reply also echoes the InDeviceTarget
                                // with a result. The other device replies fill only the out-device
                                // fields and leave the rest null.
                                deviceResponse = new DeviceResponse(serviceResponse1.getWorkstationID(), serviceResponse1.getRequestID(), serviceResponse1.getRequestType(), "Success", serviceResponse1.getOutDeviceTarget(), "Success", serviceResponse1.getInDeviceTarget(), "Success", null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(serviceResponse1.getWorkstationID(), serviceResponse1.getRequestID(), serviceResponse1.getRequestType(), "Failure", serviceResponse1.getOutDeviceTarget(), "Failure", serviceResponse1.getInDeviceTarget(), "Failure", null, null, null);
                            }
                            // The reply is sent on Channel1, the same channel the device request
                            // came in on, before the loop waits for more data. Its return value is
                            // not checked.
                            comm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else if (sName.equals("CustomerDisplay")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
                            flowManagerEvent = new FlowManagerEventArgs(this, dataReceived.getText(), null, null, serviceResponse1, false, DeviceResponseInputType.None, 0, "", false);
                            firePrinter(flowManagerEvent);
                            //Send responds back to POS
                            if (flowManagerEvent.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(serviceResponse1.getWorkstationID(), serviceResponse1.getRequestID(), serviceResponse1.getRequestType(), "Success", serviceResponse1.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(serviceResponse1.getWorkstationID(), serviceResponse1.getRequestID(), serviceResponse1.getRequestType(), "Failure", serviceResponse1.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            comm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else if (sName.equals("Printer")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
                            flowManagerEvent = new FlowManagerEventArgs(this, dataReceived.getText(), null, null, serviceResponse1, false, DeviceResponseInputType.None, 0, "", false);
                            firePrinter(flowManagerEvent);
                            //Send responds back to POS
                            if (flowManagerEvent.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(serviceResponse1.getWorkstationID(), serviceResponse1.getRequestID(), serviceResponse1.getRequestType(), "Success", serviceResponse1.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(serviceResponse1.getWorkstationID(), serviceResponse1.getRequestID(), serviceResponse1.getRequestType(), "Failure", serviceResponse1.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }

                            comm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else if (sName.equals("JournalPrinter")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
                            flowManagerEvent = new FlowManagerEventArgs(this, dataReceived.getText(), null, null, serviceResponse1, false, DeviceResponseInputType.None, 0, "", false);
                            fireJournalPrinter(flowManagerEvent);
                            //Send responds back to POS
                            if (flowManagerEvent.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(serviceResponse1.getWorkstationID(), serviceResponse1.getRequestID(), serviceResponse1.getRequestType(), "Success", serviceResponse1.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(serviceResponse1.getWorkstationID(), serviceResponse1.getRequestID(), serviceResponse1.getRequestType(), "Failure", serviceResponse1.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            comm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else if (sName.equals("E-Journal")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
                            flowManagerEvent = new FlowManagerEventArgs(this, dataReceived.getText(), null, null, serviceResponse1, false, DeviceResponseInputType.None, 0, "", false);
                            fireEJournal(flowManagerEvent);
                            //Send responds back to POS
                            if (flowManagerEvent.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(serviceResponse1.getWorkstationID(), serviceResponse1.getRequestID(), serviceResponse1.getRequestType(), "Success", serviceResponse1.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(serviceResponse1.getWorkstationID(), serviceResponse1.getRequestID(), serviceResponse1.getRequestType(), "Failure", serviceResponse1.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            comm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else if (sName.equals("DeliveryBox")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
                            flowManagerEvent = new FlowManagerEventArgs(this, dataReceived.getText(), null, null, serviceResponse1, false, DeviceResponseInputType.None, 0, "", false);
                            fireDeliveryBox(flowManagerEvent);
                            //Send responds back to POS
                            if (flowManagerEvent.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(serviceResponse1.getWorkstationID(), serviceResponse1.getRequestID(), serviceResponse1.getRequestType(), "Success", serviceResponse1.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(serviceResponse1.getWorkstationID(), serviceResponse1.getRequestID(), serviceResponse1.getRequestType(), "Failure", serviceResponse1.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            comm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
                            flowManagerEvent = new FlowManagerEventArgs(this, dataReceived.getText(), null, null, serviceResponse1, false, DeviceResponseInputType.None, 0, "", false);
                            fireDeliveryBox(flowManagerEvent);
                            //Send responds back to POS
                            if (flowManagerEvent.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(serviceResponse1.getWorkstationID(), serviceResponse1.getRequestID(), serviceResponse1.getRequestType(), "Success", serviceResponse1.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(serviceResponse1.getWorkstationID(), serviceResponse1.getRequestID(), serviceResponse1.getRequestType(), "Failure", serviceResponse1.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            comm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        }
                    } else if (comm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
                    } else if (comm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseRecieved", true, 0);
                        // The event  is received so file it to the response
                        sResult = new ServiceResponse(dataReceived.getText()).getXMLData();
                        // The responds is set we can break out loop
                        break;
                    } else if (comm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {
                        // A TCP error status is only logged. The loop keeps waiting, and the
                        // counter was already reset to mTimeOut because data had arrived.
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
                    } else {
                        mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
                    }
                }
                mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);
            }
            // Only the natural end of the loop leaves the counter at exactly 0. The break on
            // Channel0ResponseReceived leaves it positive, so a received response is never
            // reported as a timeout.
            if (lTimeOut == 0) {
                //Create result
                mEP.WriteEvent(EventPad.EventType.Info, "Get status ended - Flow has timed out", true, 2);
                //Close all connection to devices
                this.closeCommunicationChannel(comm);
                sResult = "FlowTimedOut"; //TODO: should exception be give back as well?
                mEP.WriteEvent(EventPad.EventType.Info, "Get status ended - Result = " + sResult, true, 2);
                // This path closes the channels before returning, because it skips the close at
                // the end of the method. The reply is built by hand and echoes workstationID and
                // iRequestID unescaped into XML attributes. It carries OverallResult
                // "FlowTimedOut".
                return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                        "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + iRequestID + "\" RequestType=\"GetStatus\" OverallResult=\"FlowTimedOut\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                        "</ServiceResponse>\r\n");
            }
        } else {
            //Set result default on error
            sResult = "Error";
        }
        //Close all connection to devices
        this.closeCommunicationChannel(comm);
        mEP.WriteEvent(EventPad.EventType.Info, "Get status ended - Result = " + sResult, true, 2);
        // On success this is the XML produced from the Channel0 response. Otherwise it is the
        // plain "Error" string.
        return new ServiceResponse(sResult);
    }

    public final ServiceResponse StartFlexoScriptFlow(String workstationID, GALTADEX.OPI.Message.LanguageCode languageCode, PrinterStatus printerStatus, FlexoServiceName serviceName, FlexoScriptName scriptName, String[] scriptArgs) throws IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {
        // Each typed argument is turned into its toString value and passed to the string overload,
        // so a null enum argument throws before any flow starts. scriptArgs is passed through
        // unchanged.
        return StartFlexoScriptFlow(workstationID, languageCode.toString(), printerStatus.toString(), serviceName.toString(), scriptName.toString(), scriptArgs);
    }

}
