package GALTADEX.OPI;
import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;
import GALTADEX.OPI.Message.ServiceRequest;
import GALTADEX.OPI.Message.ServiceRequestType;
import GALTADEX.OPI.Message.ServiceResponse;
import GALTADEX.OPI.Message.ServiceResponseOverallResult;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class FlowManager {
    private EventPad mEP;

    private String mIPAddress;
    private int mIPPort0b;
    private int mIPPort1b;
    private int mTimeOut = 60;
	private int mTimeOutGetMenu = 5;
    private String mMerchantPassword = "99999";

    public final ServiceResponse StartRestartTerminalFlow(String workstationID, String operatorID, String sessionID) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {
        ServiceResponse SSIServiceResponse;
        ServiceRequest SSIServiceRequest;
        int iValue;
        String strServiceResult="Error";
        String strSSIServiceResponse;
        String strData;
        int iRequestId;
        boolean rc;
        int iMenuBlockIndex=0;
        SSIServiceResponse = StartServiceFlow(workstationID, ServiceRequestType.RestartTerminal.toString(), operatorID,"0",sessionID,"Extern");

        // StartServiceFlow is used here as a precheck. Any overall result other than
        // ValidationError is passed back to the caller unchanged, and only a ValidationError goes
        // on to the restart exchange below.
        if (!ServiceResponseOverallResult.ValidationError.toString().equals(SSIServiceResponse.getOverallResult()))
        {
            return SSIServiceResponse;
        }

        // A new connection is opened for each flow and closed again before the method returns,
        // except when the channels cannot be initialized.
        TCPCommunication TCPCommunication = new TCPCommunication(this.mIPAddress, this.mIPPort0b, this.mIPPort1b, this.mEP);
        // The request ID is taken before the connection is tried, so the ConnectionError response
        // and the final response both carry the same ID.
        iRequestId = this.GetNextRequestID();

        //
        // Restart Terminal started event:
        //
        this.mEP.WriteEvent(EventPad.EventType.Info, "Restart terminal started",true,2); // Restart Terminal started

        //
        // Initialize channels:
        //
        try
        {
            TCPCommunication.InitializeChannels();
        }
        catch (Exception e)
        {
            //
            // Communication error event:
            //
            this.mEP.WriteEvent(EventPad.EventType.Info, "Restart terminal ended - Result = "+"ConnectionError",true,2); // Communication error event

            strServiceResult = "ConnectionError";
            // The error response is built as a plain string, so the workstation ID is inserted as
            // it is, with no escaping. Its RequestType is StartMenu, matching the request sent on
            // Channel 0 and not RestartTerminal.
            strData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                    "<ServiceResponse WorkstationID=\"" + workstationID + "\" " +
                    "RequestID=\"" + iRequestId + "\" " +
                    "RequestType=\"StartMenu\" " +
                    "OverallResult=\"" + strServiceResult + "\" " +
                    "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                    "</ServiceResponse>\r\n";

            SSIServiceResponse = new ServiceResponse(strData);
            // The method returns here without calling closeCommunicationChannel.
            return SSIServiceResponse;
        }

        //
        // Send request on Channel 0:
        //
        SSIServiceRequest = new ServiceRequest(workstationID, Integer.valueOf(iRequestId).toString(), "StartMenu", operatorID,"0",sessionID,"Extern");
        ByteArray startMenuRequestBytes = new ByteArray(SSIServiceRequest.getXMLData());

        rc = TCPCommunication.SendDataToChannel0(startMenuRequestBytes.getValue());


        // If sending on Channel 0 fails, the loop is skipped and the result is reported as
        // "Error". The channels are still closed below.
        if (rc == true) {
            ByteArray Data;

            //
            // Loop until the response on Channel 0 arrives or the flow times out, answering device requests on Channel 1:
            //
            iValue = this.mTimeOutGetMenu;
            // The predecrement means the body runs at most one time fewer than the counter value.
            // With mTimeOutGetMenu at 5 there are four waits before the first data arrives, and
            // after any data the count starts again from mTimeOut, giving 59 more waits.
            while (--iValue > 0) {
                Data = new ByteArray(TCPCommunication.WaitDataFromChannels());
                // An empty read counts against the timeout; only a read that returns data resets
                // the count.
                if (Data.getLength() > 0) {
                    //
                    // Reset timeout:
                    //
                    iValue = this.mTimeOut;

                    // Each pass branches on the communication state that TCPCommunication holds
                    // after the last wait. A device request is answered only in the
                    // Channel1RequestReceived state.
                    if (TCPCommunication.getCommunicationStatus() == GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.Idle) {
                        this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
                    } else if (TCPCommunication.getCommunicationStatus() == GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
                        this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
                    } else if (TCPCommunication.getCommunicationStatus() == GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
                        this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
                    } else if (TCPCommunication.getCommunicationStatus() == GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
                        this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
                        DeviceRequest deviceRequest;
                        DeviceResponse deviceResponse;

                        DeviceRequest SSIDeviceRequest = new DeviceRequest(Data.getText());
                        this.mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + SSIDeviceRequest.getRequestID(), true, 0);
                        // Device requests are routed on the output device target. Each target
                        // raises its own event and then always sends one DeviceResponse on Channel
                        // 1, whether the handler reports success or failure.
                        if (SSIDeviceRequest.getOutDeviceTarget().equals("CashierDisplay")) {
                            this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
                            deviceRequest = SSIDeviceRequest;
                            // The event args start with success set to false, so a handler must
                            // set it for the terminal to receive "Success".
                            FlowManagerEventArgs args = new FlowManagerEventArgs(this, Data.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireCashierDisplay(args);
                            String strMenuChoice = null;
                            String strCharResult = null;
                            String strConfirmation = null;
                            // For the cashier display the input fields are filled by this method,
                            // not by the handler. Only the field that matches the command is set,
                            // and the other two stay null.
                            if (deviceRequest.getCommand().equals("GetMenu")) {
                                // Successive GetMenu requests are answered from a fixed script:
                                // "2" for the first two, then "1", then "6". From the fifth
                                // request on, no choice is set and the menu choice goes back as
                                // null.
                                if (iMenuBlockIndex == 0 || iMenuBlockIndex == 1) {
                                    iMenuBlockIndex++;
                                    strMenuChoice = "2";
                                } else if (iMenuBlockIndex == 2) {
                                    iMenuBlockIndex++;
                                    strMenuChoice = "1";
                                } else if (iMenuBlockIndex == 3) {
                                    iMenuBlockIndex++;
                                    strMenuChoice = "6";
                                }
                            } else if (deviceRequest.getCommand().equals("GetChar")) {
                                //
                                // Password challenge-response:
                                //
                                String strChallenge = deviceRequest.getUnpredictableNumber();
                                // The reply to a GetChar challenge is the merchant password
                                // followed by the terminal's unpredictable number, hashed with
                                // SHA-256 and sent as lowercase hex, so the password itself never
                                // goes over Channel 1.
                                String strIn = this.mMerchantPassword + strChallenge;

                                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                                byte[] hasedBytes = digest.digest(strIn.getBytes("UTF-8"));

                                StringBuffer hexString = new StringBuffer();
                                for (int i=0; i<hasedBytes.length; i++) {
                                    // Each byte is written as two lowercase hex digits, and "%02x"
                                    // keeps the leading zero, so a SHA-256 digest of 32 bytes
                                    // always gives a string of 64 characters.
                                    hexString.append(String.format("%02x", hasedBytes[i]));
                                }
                                strCharResult = hexString.toString();
                            }
                            else if (deviceRequest.getCommand().equals("GetConfirmation")) {
                                // This reads the boolean from the event args after
                                // fireCashierDisplay has returned, so any value the handler sets
                                // is the one sent back.
                                strConfirmation = new Boolean(args.getDeviceResponseInBoolean()).toString();
                            }

                            if (args.getSuccess()) {
                                // Only the cashier display response carries the input device
                                // target and the input result. The other targets send null for all
                                // input fields.
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", deviceRequest.getInDeviceTarget(), "Success",strMenuChoice,strCharResult,strConfirmation);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", deviceRequest.getInDeviceTarget(), "Failure",strMenuChoice,strCharResult,strConfirmation);
                            }

                            ByteArray startMenuResponseBytes = new ByteArray(deviceResponse.getXMLData());
                            TCPCommunication.SendDataToChannel1(startMenuResponseBytes.getValue());
                        } else if (SSIDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {
                            this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
                            deviceRequest = SSIDeviceRequest;
                            FlowManagerEventArgs args = new FlowManagerEventArgs(this, Data.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireCustomerDisplay(args);
                            if (args.getSuccess()) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null,null,null,null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null,null,null,null);
                            }
                            ByteArray startMenuResponseBytes = new ByteArray(deviceResponse.getXMLData());
                            TCPCommunication.SendDataToChannel1(startMenuResponseBytes.getValue());
                        } else if (SSIDeviceRequest.getOutDeviceTarget().equals("Printer")) {
                            this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
                            deviceRequest = SSIDeviceRequest;
                            FlowManagerEventArgs args = new FlowManagerEventArgs(this, Data.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            firePrinter(args);
                            if (args.getSuccess()) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null,null,null,null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null,null,null,null);
                            }
                            ByteArray startMenuResponseBytes = new ByteArray(deviceResponse.getXMLData());
                            TCPCommunication.SendDataToChannel1(startMenuResponseBytes.getValue());
                        } else if (SSIDeviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {
                            this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
                            deviceRequest = SSIDeviceRequest;
                            FlowManagerEventArgs args = new FlowManagerEventArgs(this, Data.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireJournalPrinter(args);
                            if (args.getSuccess()) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null,null,null,null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null,null,null,null);
                            }
                            ByteArray startMenuResponseBytes = new ByteArray(deviceResponse.getXMLData());
                            TCPCommunication.SendDataToChannel1(startMenuResponseBytes.getValue());
                        } else if (SSIDeviceRequest.getOutDeviceTarget().equals("E-Journal")) {
                            this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
                            deviceRequest = SSIDeviceRequest;
                            FlowManagerEventArgs args = new FlowManagerEventArgs(this, Data.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireEJournal(args);
                            if (args.getSuccess()) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null,null,null,null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null,null,null,null);
                            }
                            ByteArray startMenuResponseBytes = new ByteArray(deviceResponse.getXMLData());
                            TCPCommunication.SendDataToChannel1(startMenuResponseBytes.getValue());
                        } else if (SSIDeviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {
                            this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
                            deviceRequest = SSIDeviceRequest;
                            FlowManagerEventArgs args = new FlowManagerEventArgs(this, Data.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireDeliveryBox(args);
                            if (args.getSuccess()) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null,null,null,null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null,null,null,null);
                            }
                            ByteArray startMenuResponseBytes = new ByteArray(deviceResponse.getXMLData());
                            TCPCommunication.SendDataToChannel1(startMenuResponseBytes.getValue());
                        } else {
                            this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
                            deviceRequest = SSIDeviceRequest;
                            FlowManagerEventArgs args = new FlowManagerEventArgs(this, Data.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireUnknown(args);
                            if (args.getSuccess()) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null,null,null,null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null,null,null,null);
                            }
                            ByteArray startMenuResponseBytes = new ByteArray(deviceResponse.getXMLData());
                            TCPCommunication.SendDataToChannel1(startMenuResponseBytes.getValue());
                        }
                    } else if (TCPCommunication.getCommunicationStatus() == GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
                        this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
                    } else if (TCPCommunication.getCommunicationStatus() == GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
                        //
                        // Response received event:
                        //
                        this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);            // Response received event

                        // The response on Channel 0 ends the loop, and its overall result becomes
                        // the result reported in the final response.
                        SSIServiceResponse = new ServiceResponse(Data.getText());
                        strServiceResult = SSIServiceResponse.getOverallResult();
                        break;
                    } else if (TCPCommunication.getCommunicationStatus() == GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.Error) {
                        //
                        // Communication error event:
                        //
                        this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
                    } else {
                        //
                        // Unknown error:
                        //
                        this.mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
                    }
                }
                // This is logged on every pass, including passes that read nothing.
                this.mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + Integer.valueOf(iValue).toString(), true, 0);
            }

            //
            // Test for timeout
            //
            if (iValue == 0) {
                //
                // Restart Terminal timeout:
                //
                this.mEP.WriteEvent(EventPad.EventType.Info, "Restart terminal ended - Flow has timed out",true,2);           // Restart Terminal timeout

                strServiceResult = "FlowTimedOut";
            }
        } else {
            // This is reached only when sending the StartMenu request failed.
            strServiceResult = "Error";
        }

        //
        // Close communication channel:
        //
        closeCommunicationChannel(TCPCommunication);

        //
        // Restart Terminal ended event:
        //
        this.mEP.WriteEvent(EventPad.EventType.Info, "Restart terminal ended - Result = "+strServiceResult,true,2); // Restart Terminal ended event

        // The caller always receives a new response built from the result string, not the
        // terminal's own response, so fields other than the overall result are dropped.
        strData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                "<ServiceResponse WorkstationID=\"" + workstationID + "\" " +
                "RequestID=\"" + iRequestId + "\" " +
                "RequestType=\"StartMenu\" " +
                "OverallResult=\"" + strServiceResult + "\" " +
                "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                "</ServiceResponse>\r\n";

        strSSIServiceResponse = strData;
        SSIServiceResponse = new ServiceResponse(strSSIServiceResponse);
        return SSIServiceResponse;
    }

    /**
     * The language code and printer status are passed on as their string forms.
     */
    public final ServiceResponse StartContactTMSFlow(String workstationID, LanguageCode language, PrinterStatus printerStatus) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {
        return StartContactTMSFlow(workstationID, language.toString(), printerStatus.toString());
    }
}
