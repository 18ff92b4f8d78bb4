package GALTADEX.OPI;

import GALTADEX.OPI.Message.CardServiceRequest;
import GALTADEX.OPI.Message.CardServiceRequestType;
import GALTADEX.OPI.Message.CardServiceResponse;
import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;
import GALTADEX.OPI.Message.ServiceRequestType;
import GALTADEX.OPI.Message.ServiceResponse;
import GALTADEX.OPI.Message.Target;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Runs one OPI card service exchange at a time over two TCP channels. Channel 0 carries the card
 * service request and its final response. Channel 1 carries device requests from the terminal,
 * which this class answers. The mBusy flag keeps a second flow from starting while one is running.
 */
public class FlowManager
{
	private String mIPAddress;
	private int mIPPort0a;
	private int mIPPort1a;
	private int mTimeOut = 60;
	private int mTimeOutInitialDeviceRequest = 10;
	private EventPad mEP;
	private boolean mAbortRequested = false;
	private boolean mAbortProcessed = false;
	private boolean mBusy = false;
	
	public final CardServiceResponse _StartCardServiceFlow(String argWorkStationID, String argRequestType, String argIsolatedTransport, 
				String argCashierID, String argOPISessionID, String argPOSSessionID, String argCashierAuthorizationIndicator, 
				String argCorrelationID, String argOperatorID, String argProtocolID, String argProtocolVersionNumber, String argOPIPathway, 
				String argTrainingModeIndicator, String argWeightInformation, String argFiscalReceiptType, String argReferenceTransactionUUID, 
				String argReferenceTransactionDate, String argReferenceTransactionResult, String argAdditionalAttribute1, String argAdditionalAttribute2,
				String argCurrency, String argAmount, String[] argPrintReceipt)
			throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException  
	{
		TCPCommunication objTCPCommunication = new TCPCommunication(this.mIPAddress, this.mIPPort0a, this.mIPPort1a, this.mEP);
		int RequestID = GetNextRequestID();
		// Abort flags are reset per flow, so an abort requested for an earlier flow is not sent in
		// this one.
		ClearAbortFlags();  
		CardServiceRequest objCardServiceRequest = null;
		String strResult = "Error";
		
		mEP.WriteEvent(EventPad.EventType.Info, "CardService flow started", true, 2);
		// A call made while a flow is running gets a locally built "Busy" response. It touches no
		// channels and leaves the running flow's state alone, apart from having taken a RequestID
		// and cleared the abort flags above.
		if (mBusy) {
			strResult = "Busy";
			mEP.WriteEvent(EventPad.EventType.Info, "CardService flow ended - Result = " + strResult, true, 2);
			return new CardServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
								"<CardServiceResponse WorkstationID=\"" + argWorkStationID + 
								"\" RequestID=\"" + RequestID + "\" RequestType=\"" + argRequestType + 
								"\" OverallResult=\"" + strResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
								"  <Terminal>\r\n" + 
								"  </Terminal>\r\n" + 
								"  <Tender LanguageCode=\"fr\">\r\n" +
								"    <TotalAmount Currency=\"" + argCurrency + "\">" + argAmount + "</TotalAmount>\r\n" +
								"  </Tender>\r\n" + 
								"</CardServiceResponse>\r\n");
		}
		else
		{ 
			// Every return path after this point must reset mBusy to false. Otherwise every later
			// call would answer "Busy".
			mBusy = true;
			
			DeviceRequest objDeviceRequest = null;
			DeviceResponse objDeviceResponse = null;

			try
			{
				// If either channel cannot be opened, the flow returns "ConnectionError" right
				// away and sends nothing.
				objTCPCommunication.InitializeChannels();
			}
			catch (Exception e)
			{
				// No connection	
				strResult = "ConnectionError";
				mEP.WriteEvent(EventPad.EventType.Info, "CardService flow ended - Result = " + strResult, true, 2); 
				mBusy = false;
				return new CardServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
						"<CardServiceResponse WorkstationID=\"" + argWorkStationID + 
						"\" RequestID=\"" + RequestID + "\" RequestType=\"" + argRequestType + 
						"\" OverallResult=\"" + strResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
						"  <Terminal>\r\n" + 
						"  </Terminal>\r\n" + 
						"  <Tender LanguageCode=\"fr\">\r\n" +
						"    <TotalAmount Currency=\"" + argCurrency + "\">" + argAmount + "</TotalAmount>\r\n" +
						"  </Tender>\r\n" + 
						"</CardServiceResponse>\r\n");
			}
			// A card detection has no amount, so the amount is forced to "0.00". This value also
			// appears in the request, in any abort request and in every locally built response,
			// including the timeout response.
			if (CardServiceRequestType.CardDetection.toString().equals(argRequestType)) {
				argAmount = "0.00";
			}
			objCardServiceRequest = new CardServiceRequest(argWorkStationID, String.valueOf(RequestID), argRequestType, argIsolatedTransport, argCashierID, argOPISessionID, argPOSSessionID, argCashierAuthorizationIndicator, argCorrelationID, argOperatorID, argProtocolID, argProtocolVersionNumber, argOPIPathway, argTrainingModeIndicator, argWeightInformation, argFiscalReceiptType, argReferenceTransactionUUID, argReferenceTransactionDate, argReferenceTransactionResult, argAdditionalAttribute1, argAdditionalAttribute2, argCurrency, argAmount, argPrintReceipt);
			boolean rc = objTCPCommunication.SendDataToChannel0(new ByteArray(objCardServiceRequest.getXMLData()).getValue());
			if (rc) {
				int lTimeOut = mTimeOutInitialDeviceRequest;
				// The pre-decrement gives 9 empty reads before any data arrives (initial budget
				// 10), and 59 empty reads after each received message, because the budget is reset
				// to mTimeOut (60). The loop ends only by the break on a final response or by the
				// budget reaching 0. The check after the loop relies on that: a break always
				// leaves lTimeOut above 0.
				while (--lTimeOut > 0) {
					ByteArray objByteArray = new ByteArray(objTCPCommunication.WaitDataFromChannels());
					// An empty read means nothing arrived on either channel. Only non-empty reads
					// reset the budget and are dispatched by the communication status.
					if (objByteArray.getLength() > 0 ) {
						lTimeOut = mTimeOut;
						if (objTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {
							// Nothing to handle
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
						}
						else if (objTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
							// Waiting for request
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
						} else if (objTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
							// Waiting for response
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
						} else if (objTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
							objDeviceRequest = new DeviceRequest(objByteArray.getText());
							mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + objDeviceRequest.getRequestID(), true, 0);
							FlowManagerEventArgs e = null;
							// The cashier display answer is built by getDeviceResponse from the
							// handler's event args. Every other target gets a fixed Success or
							// Failure, depending on e.getSuccess().
							if (objDeviceRequest.getOutDeviceTarget().equals("CashierDisplay")) {
								mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
								e = new FlowManagerEventArgs(this, objByteArray.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
								fireCashierDisplay(e);
								objDeviceResponse = getDeviceResponse(objDeviceRequest, e);
								objTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
							} else if (objDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {
								mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
								e = new FlowManagerEventArgs(this, objByteArray.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
								fireCustomerDisplay(e);
								if (e.getSuccess())
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
								}
								else
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
								}
								objTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
							} else if (objDeviceRequest.getOutDeviceTarget().equals("Printer")) {
								mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
								e = new FlowManagerEventArgs(this, objByteArray.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
								firePrinter(e);
								if (e.getSuccess())
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
								}
								else
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
								}
								objTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
							} else if (objDeviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {
								mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
								e = new FlowManagerEventArgs(this, objByteArray.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
								fireJournalPrinter(e);
								if (e.getSuccess())
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
								}
								else
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
								}
								objTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
							} else if (objDeviceRequest.getOutDeviceTarget().equals("E-Journal")) {
								mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
								e = new FlowManagerEventArgs(this, objByteArray.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
								fireEJournal(e);
								if (e.getSuccess())
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
								}
								else
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
								}
								objTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
							} else if (objDeviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {
								mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
								e = new FlowManagerEventArgs(this, objByteArray.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
								fireDeliveryBox(e);
								if (e.getBusy())
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Busy", objDeviceRequest.getOutDeviceTarget(), "Busy", null, null, null, null, null);
								}
								else if (e.getSuccess() == true && e.getDeliveredAmount_double() >= Double.parseDouble(argAmount))
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null, null, null);
								}
								else if (e.getSuccess() == true && e.getDeliveredAmount_double() < Double.parseDouble(argAmount))
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", argCurrency, String.valueOf(e.getDeliveredAmount()), null, null, null, null, null);
								}
								else
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null, null, null);
								}
								objTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
							} else {
								mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
								e = new FlowManagerEventArgs(this, objByteArray.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
								fireUnknown(e);
								if (e.getSuccess())
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
								}
								else
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
								}
								objTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
							}
						}
						else if (objTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
							// Waiting for Channel0ResponseReceived
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
						}
						else if (objTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseRecieved", true, 0);
							CardServiceResponse objCardServiceResponse = new CardServiceResponse(objByteArray.getText());
							// Only a response to the original request ends the flow; abort responses are skipped
							if (objCardServiceResponse.getRequestType().equals("AbortRequest") == false) {
		                        mEP.WriteEvent(EventPad.EventType.Info, "Final Response Recieved", true, 0);
		                        strResult = objCardServiceResponse.getXMLData();
		                        break;
							}
		                    else {
		                    	mEP.WriteEvent(EventPad.EventType.Info, "Abort Response Recieved", true, 0);
		                    }
						}
						else if (objTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {
		                    mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
						}
						else {
		                    mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
						}
					} else  {
						// Handle Abort requests
						if (mAbortRequested && mAbortProcessed == false)
						{
							objCardServiceRequest = new CardServiceRequest(argWorkStationID, String.valueOf(GetNextRequestID()),
									CardServiceRequestType.AbortRequest.toString(), argIsolatedTransport, argCashierID, argOPISessionID, 
									argPOSSessionID, argCashierAuthorizationIndicator, argCorrelationID, argOperatorID, argProtocolID, 
									argProtocolVersionNumber, argOPIPathway, argTrainingModeIndicator, argWeightInformation, 
									argFiscalReceiptType, argReferenceTransactionUUID, argReferenceTransactionDate, argReferenceTransactionResult, 
									argAdditionalAttribute1, argAdditionalAttribute2, argCurrency, argAmount, argPrintReceipt);
							if (objTCPCommunication.SendDataToChannel0(new ByteArray(objCardServiceRequest.getXMLData()).getValue()))
							{
								mAbortProcessed = true;
								mEP.WriteEvent(EventPad.EventType.Info, "Abort request send", true, 0);
							}
						}
					}
	    			mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + (new Integer(lTimeOut)).toString(), true, 0);
				}
				// The timeout path closes the channels itself and returns without the 1.5 second
				// wait used at the end of the method.
				if (lTimeOut == 0) {
					mEP.WriteEvent(EventPad.EventType.Info, "CardService flow ended - Flow has timed out", true, 2);
					closeCommunicationChannel(objTCPCommunication);
					strResult = "FlowTimedOut";
					mBusy = false;
					return new CardServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
									"<CardServiceResponse WorkstationID=\"" + argWorkStationID + 
									"\" RequestID=\"" + RequestID + "\" RequestType=\"" + argRequestType + 
									"\" OverallResult=\"" + strResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
									"  <Terminal>\r\n" + 
									"  </Terminal>\r\n" + 
									"  <Tender LanguageCode=\"fr\">\r\n" +
									"    <TotalAmount Currency=\"" + argCurrency + "\">" + argAmount + "</TotalAmount>\r\n" +
									"  </Tender>\r\n" + 
									"</CardServiceResponse>\r\n");
				}
			}
			else {
				// TCPCommunication error
				strResult = "Error";
			}
		}
		// At this point strResult is either the XML of the final response or the plain text
		// "Error".
		closeCommunicationChannel(objTCPCommunication);
		mEP.WriteEvent(EventPad.EventType.Info, "CardService flow ended - Result = " + strResult, true, 2);
		mEP.WriteEvent(EventPad.EventType.Info, "Close connection", true, 2);
		// mBusy is cleared before the 1.5 second sleep, so another flow can start during the wait.
		mBusy = false;
		mEP.WriteEvent(EventPad.EventType.Info, "CardService flow wait - 1.5 sec", true, 2);
		Thread.sleep(1500);
		mEP.WriteEvent(EventPad.EventType.Info, "CardService flow left", true, 2);
		return new CardServiceResponse(strResult);
	}
	/**
	 * Converts the typed arguments to their string forms, with servReqId in decimal, and passes
	 * them on to the string overload.
	 */
	public final ServiceResponse StartServiceFlow(String wksId, ServiceRequestType servReqTyp, LanguageCode lngCod, int servReqId, PrinterStatus prnStat, Target trg)
				throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException
	{
		return StartServiceFlow(wksId, servReqTyp.toString(), lngCod.toString(), new Integer(servReqId).toString(), prnStat.toString(), trg.toString()); 
	}
}
