package GALTADEX.OPI;
import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.ServiceRequest;
import GALTADEX.OPI.Message.ServiceResponse;
import GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Classe FlowManager. Cette classe permet de gérer les échanges de données suivant le protocole en OPI.
 */
public class FlowManager {

    private EventPad mEP;

    private String mIPAddress;
    private int mIPPort0b;
    private int mIPPort1b;
    private int mTimeOut = 60;
    private int mTimeOutGetMenu = 5;
    private String mMerchantPassword = "99999";

    /**
     * Runs one deactivation flow over two TCP channels: the service request goes out on channel 0,
     * device requests from the terminal arrive on channel 1 and are answered there, and the flow
     * ends when the service response comes back on channel 0. It always returns a StartMenu
     * ServiceResponse built here, whose OverallResult carries the outcome.
     */
    private ServiceResponse StartDeactivationFlowV09(String WorkstationID, String TerminalID, String OutDeviceTarget) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {

        TCPCommunication tcpComm = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
        ByteArray binReceivedData;
        DeviceRequest inDeviceRequest0 = null;
        DeviceResponse outDeviceResponse1 = null;
        FlowManagerEventArgs fmea;
        ServiceRequest serviceReq0 = null;
        ServiceResponse serviceRes0 = null;
        int iMenu = 0;
        String overallResult = "Error";
        int ReqID =GetNextRequestID();
        mEP.WriteEvent(EventPad.EventType.Info, "Deactivation started (v9)", true, 2);
        try
        {
            tcpComm.InitializeChannels();
        }
        catch (Exception ex)
        {
            mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended (v9) - Result = " + "ConnectionError", true, 2);
            // When the channels cannot be opened, no request is sent and the caller receives a
            // ConnectionError response with the same RequestID.
            return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                    "<ServiceResponse WorkstationID=\"" + WorkstationID + "\" RequestID=\"" + new Integer(ReqID).toString() + "\" RequestType=\"StartMenu\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                    "</ServiceResponse>\r\n");
        }
        // The request is sent once. If the send fails, the loop is skipped and the result stays
        // Error.
        serviceReq0 = new ServiceRequest(WorkstationID,new Integer(ReqID).toString(),"StartMenu",TerminalID,"0",OutDeviceTarget,"Extern");
        // Error is the default until a channel 0 response or the timeout sets another result.
        overallResult = "Error";
        if (tcpComm.SendDataToChannel0(new ByteArray(serviceReq0.getXMLData()).getValue()))
        {
            int lTimeOut = mTimeOutGetMenu;
            // Pre-decrement: with mTimeOutGetMenu = 5 the loop allows 4 empty waits before the
            // first data arrives. After any data the budget is reset to mTimeOut (60 gives 59
            // further empty waits). If the loop runs out, lTimeOut ends at 0; leaving it via break
            // keeps it above 0.
            while (--lTimeOut > 0)
            {
                binReceivedData = new ByteArray(tcpComm.WaitDataFromChannels());

                if (binReceivedData.getLength() > 0)
                {
                    // Each received message restarts the countdown, so the limit counts
                    // consecutive empty waits rather than total flow time.
                    lTimeOut = mTimeOut;

                    if (tcpComm.getCommunicationStatus() == TCPCommunicationStatus.Idle)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
                    }
                    else if (tcpComm.getCommunicationStatus() == TCPCommunicationStatus.ChannelsReady)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
                    }
                    else if (tcpComm.getCommunicationStatus() == TCPCommunicationStatus.Channel0RequestSent)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
                    }
                    else if (tcpComm.getCommunicationStatus() == TCPCommunicationStatus.Channel1RequestReceived)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
                        // Only in this state is the received text parsed as a device request. In
                        // the other states the data is only logged.
                        DeviceRequest deviceRequest1 = new DeviceRequest(binReceivedData.getText());
                        mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + (deviceRequest1.getRequestID()), true, 0);
                        // The reply goes back on channel 1 for every target, including unknown
                        // ones, so the terminal always gets an answer to each device request.
                        if (deviceRequest1.getOutDeviceTarget().equals("CashierDisplay"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
                            String szDeviceResponseInputType = null;
                            String szDeviceResponseInputValue = null;
                            String szDeviceResponseInputConfirm = null;
                            // The request is kept outside the branch so the response is built from
                            // the same request the handler saw.
                            inDeviceRequest0 = deviceRequest1;
                            // Handlers report through the event args. Success starts as false, so
                            // a handler that does nothing leads to a Failure response.
                            fmea = new FlowManagerEventArgs(this, binReceivedData.getText(), null, null, deviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
                            fireCashierDisplay(fmea);
                            if (inDeviceRequest0.getCommand().equals("GetMenu"))
                            {
                                // iMenu counts the GetMenu requests already answered. The first
                                // two get input type "2", the third gets "1", and the fourth is
                                // checked for the deactivation entry. The flow depends on the
                                // terminal presenting its menus in this order.
                                if (iMenu == 0 || iMenu == 1)
                                {
                                    iMenu++;
                                    szDeviceResponseInputType = "2";
                                }
                                else if (iMenu == 2)
                                {
                                    iMenu++;
                                    szDeviceResponseInputType = "1";
                                }
                                else if (iMenu == 3)
                                {
                                    // The deactivation entry is matched by its label text in any
                                    // of four languages, with the leading '>' anchoring it to the
                                    // start of an element's text. If none is present, the request
                                    // is aborted and the result is recorded as AlreadyDeactivated.
                                    if (inDeviceRequest0.getOutputXML().indexOf(">DESACTIVER TERM") != -1 ||
                                            inDeviceRequest0.getOutputXML().indexOf(">TERM DEAKTIVIEREN") != -1 ||
                                            inDeviceRequest0.getOutputXML().indexOf(">DISATTIVARE TERM") != -1 ||
                                            inDeviceRequest0.getOutputXML().indexOf(">DEACTIVATE TERM") != -1)
                                    {
                                        iMenu++;
                                        szDeviceResponseInputType = "1";
                                    }
                                    else
                                    {
                                        // The abort reuses the original RequestID so the terminal
                                        // ties it to the running StartMenu request. The device
                                        // response below is still sent, with a null input type.
                                        serviceReq0 = new ServiceRequest(WorkstationID, new Integer(ReqID).toString(), "AbortRequest", TerminalID, "0", "Available", null);
                                        tcpComm.SendDataToChannel0(new ByteArray(serviceReq0.getXMLData()).getValue());
                                        szDeviceResponseInputType = null;
                                        overallResult = "AlreadyDeactivated";
                                    }
                                }
                            }
                            else if (inDeviceRequest0.getCommand().equals("GetChar"))
                            {
                                // The terminal expects SHA-256(password + unpredictable number) as hex
                                String szPassword = mMerchantPassword + inDeviceRequest0.getUnpredictableNumber();
                                MessageDigest md = MessageDigest.getInstance("SHA-256");
                                // The concatenated text is hashed as UTF-8 bytes, so a non-ASCII
                                // password or number changes the digest.
                                md.update(szPassword.getBytes("UTF-8"));
                                byte[] abDigest = md.digest();
                                StringBuffer hexString = new StringBuffer();

                                for (int i = 0; i < abDigest.length; i++) {
                                    // Each byte becomes two lowercase hex digits, with negative
                                    // bytes formatted as unsigned. A SHA-256 digest of 32 bytes
                                    // therefore always gives a 64-character string.
                                    hexString.append(String.format("%02x", abDigest[i]));
                                }

                                szDeviceResponseInputValue = hexString.toString();
                            }
                            else if (inDeviceRequest0.getCommand().equals("GetConfirmation"))
                            {
                                // The boolean is read back from the event args after the handlers
                                // ran, so the answer is whatever the cashier display handler set.
                                szDeviceResponseInputConfirm = new Boolean(fmea.getDeviceResponseInBoolean()).toString();
                            }
                            // Success or Failure comes from the handler, and the same word fills
                            // all three result fields of the device response. The input type,
                            // value and confirmation are only non-null for the command that set
                            // them.
                            if (fmea.getSuccess())
                            {
                                outDeviceResponse1 = new DeviceResponse(inDeviceRequest0.getWorkstationID(),inDeviceRequest0.getRequestID(),inDeviceRequest0.getRequestType(),
                                        "Success", inDeviceRequest0.getOutDeviceTarget(), "Success", inDeviceRequest0.getInDeviceTarget(),
                                        "Success", szDeviceResponseInputType, szDeviceResponseInputValue,szDeviceResponseInputConfirm);
                            }
                            else
                            {
                                outDeviceResponse1 = new DeviceResponse(inDeviceRequest0.getWorkstationID(),inDeviceRequest0.getRequestID(),inDeviceRequest0.getRequestType(),
                                        "Failure", inDeviceRequest0.getOutDeviceTarget(), "Failure", inDeviceRequest0.getInDeviceTarget(),
                                        "Failure", szDeviceResponseInputType, szDeviceResponseInputValue,szDeviceResponseInputConfirm);
                            }
                            tcpComm.SendDataToChannel1(new ByteArray(outDeviceResponse1.getXMLData()).getValue());
                        }
                        else  if (deviceRequest1.getOutDeviceTarget().equals("CustomerDisplay")) {

                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
                            fmea = new FlowManagerEventArgs(this, binReceivedData.getText(), null, null, deviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
                            fireCustomerDisplay(fmea);
                            outDeviceResponse1 = fmea.getSuccess() ?
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Success", deviceRequest1.getOutDeviceTarget(), "Success", null, null, null, null, null) :
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Failure", deviceRequest1.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            tcpComm.SendDataToChannel1(new ByteArray(outDeviceResponse1.getXMLData()).getValue());
                        }
                        else if (deviceRequest1.getOutDeviceTarget().equals("Printer"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
                            fmea = new FlowManagerEventArgs(this, binReceivedData.getText(), null, null, deviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
                            firePrinter(fmea);
                            outDeviceResponse1 = fmea.getSuccess() ?
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Success", deviceRequest1.getOutDeviceTarget(), "Success", null, null, null, null, null) :
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Failure", deviceRequest1.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            tcpComm.SendDataToChannel1(new ByteArray(outDeviceResponse1.getXMLData()).getValue());
                        }
                        else if (deviceRequest1.getOutDeviceTarget().equals("JournalPrinter"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
                            fmea = new FlowManagerEventArgs(this, binReceivedData.getText(), null, null, deviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
                            fireJournalPrinter(fmea);
                            outDeviceResponse1 = fmea.getSuccess() ?
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Success", deviceRequest1.getOutDeviceTarget(), "Success", null, null, null, null, null) :
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Failure", deviceRequest1.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            tcpComm.SendDataToChannel1(new ByteArray(outDeviceResponse1.getXMLData()).getValue());
                        }
                        else if (deviceRequest1.getOutDeviceTarget().equals("E-Journal"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
                            fmea = new FlowManagerEventArgs(this, binReceivedData.getText(), null, null, deviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
                            fireEJournal(fmea);
                            outDeviceResponse1 = fmea.getSuccess() ?
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Success", deviceRequest1.getOutDeviceTarget(), "Success", null, null, null, null, null) :
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Failure", deviceRequest1.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            tcpComm.SendDataToChannel1(new ByteArray(outDeviceResponse1.getXMLData()).getValue());
                        }
                        else if (deviceRequest1.getOutDeviceTarget().equals("DeliveryBox"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
                            fmea = new FlowManagerEventArgs(this, binReceivedData.getText(), null, null, deviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
                            fireDeliveryBox(fmea);
                            outDeviceResponse1 = fmea.getSuccess() ?
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Success", deviceRequest1.getOutDeviceTarget(), "Success", null, null, null, null, null) :
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Failure", deviceRequest1.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            tcpComm.SendDataToChannel1(new ByteArray(outDeviceResponse1.getXMLData()).getValue());
                        }
                        else
                        {
                            // Unknown targets are logged at a higher level but are still passed to
                            // a handler and answered.
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
                            fmea = new FlowManagerEventArgs(this, binReceivedData.getText(), null, null, deviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
                            fireUnknown(fmea);
                            outDeviceResponse1 = fmea.getSuccess() ?
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Success", deviceRequest1.getOutDeviceTarget(), "Success", null, null, null, null, null) :
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Failure", deviceRequest1.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            tcpComm.SendDataToChannel1(new ByteArray(outDeviceResponse1.getXMLData()).getValue());
                        }
                    }
                    else if (tcpComm.getCommunicationStatus() == TCPCommunicationStatus.Channel1ResponseSent)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
                    }

                    else if (tcpComm.getCommunicationStatus() == TCPCommunicationStatus.Channel0ResponseReceived)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
                        serviceRes0 = new ServiceResponse(binReceivedData.getText());
                        // After an abort, the terminal's Success only confirms the abort. Keeping
                        // AlreadyDeactivated reports why the flow stopped. Any other response
                        // result overrides it.
                        if (overallResult.equals("AlreadyDeactivated") && serviceRes0.getOverallResult().equals("Success"))
                        {
                            // a successful abort keeps the AlreadyDeactivated result
                        }
                        else
                        {
                            overallResult = serviceRes0.getOverallResult();
                        }
                        // The channel 0 response is the only place that ends the flow before the
                        // countdown expires.
                        break;
                    }

                    else if (tcpComm.getCommunicationStatus() == TCPCommunicationStatus.Error)
                    {
                        // An Error status is only logged. The loop keeps waiting until the
                        // countdown or a channel 0 response ends it.
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);

                    }
                    else
                    {
                        mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
                    }
                }
                mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + (new Integer(lTimeOut).toString()), true, 0);
            }


            // Zero is reached only when the countdown ran out without a channel 0 response, so
            // that case is reported as FlowTimedOut.
            if (lTimeOut == 0)
            {
                mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended (v9) - Flow has timed out", true, 2);
                overallResult = "FlowTimedOut";
            }
        }
        // The channels are closed on every path after they were opened, including a failed send
        // and a timeout.
        closeCommunicationChannel(tcpComm);

        mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended (v9) - Result = " + overallResult, true, 2);

        // WorkstationID is inserted into the XML as given, without escaping.
        return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                "<ServiceResponse WorkstationID=\"" + WorkstationID + "\" RequestID=\"" + new Integer(ReqID).toString() + "\" RequestType=\"StartMenu\" OverallResult=\"" + overallResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                "</ServiceResponse>\r\n");


    }

}
