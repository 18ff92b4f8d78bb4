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

/**
 * Drives OPI flows against a terminal over two TCP channels: requests go out on channel 0, device
 * requests arrive and are answered on channel 1, and the final ServiceResponse comes back on
 * channel 0.
 */
public class FlowManager {
	
	private EventPad mEP;
	private String mIPAddress;
	private int mIPPort0b;
	private int mIPPort1b;	
	/**
	 * Number of loop passes allowed after any received data; each pass is one WaitDataFromChannels
	 * call.
	 */
	private int mTimeOut = 60;
	/**
	 * Shorter budget before the first data arrives: with 5 the pre-decrement loop makes at most 4
	 * waits.
	 */
	private int mTimeOutGetMenu = 5;
	private String mMerchantPassword = "99999";
	
	/**
	 * Runs the StartMenu flow. Menus are stepped through with fixed choices, and the merchant
	 * password is sent as a hash. The result is always rebuilt as a minimal ServiceResponse
	 * carrying only OverallResult.
	 */
	private ServiceResponse StartActivationFlowV10(final String _workstationID, final String _languageCode, final String _journalPrinterStatus) 
												throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		TCPCommunication communication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP); 
			
		// Taken before connecting so that even the ConnectionError response carries a request ID.
		int requestID = GetNextRequestID();
		
		try {
			communication.InitializeChannels();
		}
		catch (Exception e) {
			// On a connection failure the method returns at once, without reaching
			// closeCommunicationChannel below.
			mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = " 
					+ "ConnectionError", true, 2);
			return new ServiceResponse( 
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
				"<ServiceResponse WorkstationID=\"" + _workstationID + "\" RequestID=\"" + requestID + "\" RequestType=\"StartMenu\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
				"</ServiceResponse>\r\n"				
			);
		}
		
		ServiceRequest serviceRequest = new ServiceRequest(_workstationID, new Integer(requestID).toString(), "StartMenu", _languageCode, "0", _journalPrinterStatus, "Extern");
		
		boolean SendRequestSuccess = communication.SendDataToChannel0((new ByteArray(serviceRequest.getXMLData())).getValue());
		
		String OverallResult = "Error";
		
		if(SendRequestSuccess){
			int lTimeOut = mTimeOutGetMenu;
			int lPageCounter = 0;
			
			// Pre-decrement: the loop ends with lTimeOut exactly 0 only when the budget is used
			// up. A break on the final response leaves it above 0, which is what the check after
			// the loop relies on.
			while( (--lTimeOut) > 0 )
			{
				ByteArray ba_Response = new ByteArray(communication.WaitDataFromChannels());
				
				if( ba_Response.getLength() > 0 )
				{
					// Any data restarts the budget at mTimeOut. After the first message the flow
					// can go 59 empty waits before it times out.
					lTimeOut = mTimeOut;
					
					if(communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle )
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
					}
					else if(communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady )
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
					}
					else if(communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent )
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
					}
					else if(communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived )
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);

						DeviceRequest dr = new DeviceRequest( ba_Response.getText() );			
						// Stays false. The response sent back reflects only what a listener sets
						// through e.getSuccess().
						boolean success = false;
						String input = null;
						int inputLength = 0;
						String lSHAPin = null;
						String lConfirmationBoolean = null;

						mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + dr.getRequestID(), true, 0);

						if( dr.getOutDeviceTarget().equals("CashierDisplay"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, ba_Response.getText(), null, null, dr, 
																			  success, DeviceResponseInputType.None, inputLength, "", false);
							fireCashierDisplay(e);
							
							if ( dr.getCommand().equals("GetMenu") )
							{
								// Fixed menu navigation: the first two GetMenu requests are
								// answered "2", the next two "1". From the fifth on, input stays
								// null.
								if(lPageCounter == 0 || lPageCounter == 1) {
									++lPageCounter;
									input = "2";
								}
								else if(lPageCounter == 2 || lPageCounter == 3) {
									++lPageCounter;
									input = "1";
								}
							}
							else if ( dr.getCommand().equals("GetChar") )
							{
								// The password is concatenated with the terminal's unpredictable
								// number, so the hash differs per request.
								String lPinData = mMerchantPassword + dr.getUnpredictableNumber();

						    	MessageDigest md = MessageDigest.getInstance("SHA-256");
								md.update(lPinData.getBytes("UTF-8"));

						      	byte byteData[] = md.digest();

								// convert the bytes to hex
						        StringBuffer hexString = new StringBuffer();
						    	for (int i=0;i<byteData.length;i++) {
						    		// %02x on a byte prints its unsigned value in two digits (e.g.
						    		// -1 gives "ff"). The 32-byte SHA-256 digest therefore yields
						    		// 64 lowercase hex characters.
						    		hexString.append(String.format("%02x",byteData[i]));
								}
						    	
						    	lSHAPin = hexString.toString();
							}
							else if ( dr.getCommand().equals("GetConfirmation") )
							{
								// Taken from the event after fireCashierDisplay, so it holds
								// whatever the listener put there.
								lConfirmationBoolean = new Boolean(e.getDeviceResponseInBoolean()).toString();
							}

							DeviceResponse deviceResponse;
							// Only the CashierDisplay response carries input, the PIN hash and the
							// confirmation value; at most one of them is non-null, depending on
							// the command.
							if(e.getSuccess()) {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
								"Success", dr.getOutDeviceTarget(), "Success", dr.getInDeviceTarget(), 
								"Success", input, lSHAPin, lConfirmationBoolean);
							}
							else {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
								"Failure", dr.getOutDeviceTarget(), "Failure", dr.getInDeviceTarget(), 
								"Failure", input, lSHAPin, lConfirmationBoolean);
							}

							// The response goes back on channel 1 whether the listener reported
							// success or failure; only the result strings differ.
							communication.SendDataToChannel1((new ByteArray(deviceResponse.getXMLData())).getValue());
						}
						else if ( dr.getOutDeviceTarget().equals("CustomerDisplay"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, ba_Response.getText(), null, null, dr, 
							success, DeviceResponseInputType.None, inputLength, "", false);
							
							fireCustomerDisplay(e);
	
							DeviceResponse deviceResponse;
							if(e.getSuccess()) {
								// Display, printer, journal, DeliveryBox and unknown targets all
								// reply with only the output result; the input-device fields are
								// null.
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
																	 "Success", dr.getOutDeviceTarget(), "Success", null, 
																	 null, null, null, null);
							}
							else {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
																	 "Failure", dr.getOutDeviceTarget(), "Failure", null, 
																	 null, null, null, null);							
							}
							
							communication.SendDataToChannel1((new ByteArray(deviceResponse.getXMLData())).getValue());
						}
						else if ( dr.getOutDeviceTarget().equals("Printer"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, ba_Response.getText(), null, null, dr, 
							success, DeviceResponseInputType.None, inputLength, "", false);
							
							firePrinter(e);
	
							DeviceResponse deviceResponse;
							if(e.getSuccess()) {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(),
																	 "Success", dr.getOutDeviceTarget(), "Success", null,
																	 null, null, null, null);
							}
							else {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(),
																	 "Failure", dr.getOutDeviceTarget(), "Failure", null,
																	 null, null, null, null);
							}
							
							communication.SendDataToChannel1((new ByteArray(deviceResponse.getXMLData())).getValue());
						}
						else if ( dr.getOutDeviceTarget().equals("JournalPrinter"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, ba_Response.getText(), null, null, dr, 
							success, DeviceResponseInputType.None, inputLength, "", false);
							
							fireJournalPrinter(e);
	
							DeviceResponse deviceResponse;
							if(e.getSuccess()) {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
																	 "Success", dr.getOutDeviceTarget(), "Success", null, 
																	 null, null, null, null);
							}
							else {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
																	 "Failure", dr.getOutDeviceTarget(), "Failure", null, 
																	 null, null, null, null);
							}
							
							communication.SendDataToChannel1((new ByteArray(deviceResponse.getXMLData())).getValue());
						}
						else if ( dr.getOutDeviceTarget().equals("E-Journal"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, ba_Response.getText(), null, null, dr, 
							success, DeviceResponseInputType.None, inputLength, "", false);
							
							fireEJournal(e);
	
							DeviceResponse deviceResponse;
							if(e.getSuccess()) {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
																	 "Success", dr.getOutDeviceTarget(), "Success", null, 
																	 null, null, null, null);
							}
							else {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
																	 "Failure", dr.getOutDeviceTarget(), "Failure", null, 
																	 null, null, null, null);
							}
							
							communication.SendDataToChannel1((new ByteArray(deviceResponse.getXMLData())).getValue());
						}
						else if ( dr.getOutDeviceTarget().equals("DeliveryBox"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, ba_Response.getText(), null, null, dr, 
							success, DeviceResponseInputType.None, inputLength, "", false);
							
							fireDeliveryBox(e);
	
							DeviceResponse deviceResponse;
							if(e.getSuccess()) {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
																	 "Success", dr.getOutDeviceTarget(), "Success", null, 
																	 null, null, null, null);
							}
							else {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
																	 "Failure", dr.getOutDeviceTarget(), "Failure", null, 
																	 null, null, null, null);
							}
							
							communication.SendDataToChannel1((new ByteArray(deviceResponse.getXMLData())).getValue());
						}
						else {
							// Unrecognised targets still get a reply, so the terminal is not left
							// waiting on channel 1.
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, ba_Response.getText(), null, null, dr, 
							success, DeviceResponseInputType.None, inputLength, "", false);
							
							fireUnknown(e);
	
							DeviceResponse deviceResponse;
							if(e.getSuccess()) {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
																	 "Success", dr.getOutDeviceTarget(), "Success", null, 
																	 null, null, null, null);
							}
							else {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
																	 "Failure", dr.getOutDeviceTarget(), "Failure", null, 
																	 null, null, null, null);
							}

							communication.SendDataToChannel1((new ByteArray(deviceResponse.getXMLData())).getValue());
						}
					}
					else if( (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent )) 
					{				
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
					}
					else if( (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived ))
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
						
						// The terminal's final answer ends the loop; only its OverallResult is
						// kept.
						ServiceResponse serviceResponse = new ServiceResponse(ba_Response.getText());
						OverallResult = serviceResponse.getOverallResult();
																
						break;
					}
					else if( (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error )) 
					{
						// Error and unknown statuses are only logged; the loop keeps waiting until
						// the budget runs out.
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
					}
					else
					{
						mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
					}
				}
				
				// Logged on every pass, including passes that received nothing.
				mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString()  , true, 0);
			}
			
			// True only when the wait budget was exhausted without a final response.
			if (lTimeOut == 0)
			{
				mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Flow has timed out", true, 2);
				OverallResult = "FlowTimedOut";
			}
		}
		else
		{
			OverallResult = "Error";
		}
		
		// Reached on send failure, timeout and normal completion alike.
		closeCommunicationChannel(communication);
		
		mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = " 
							+ OverallResult, true, 2);
		
		// The caller gets a freshly built response, not the terminal's. Any fields other than
		// OverallResult are dropped.
		return new ServiceResponse( 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
			"<ServiceResponse WorkstationID=\"" + _workstationID + "\" RequestID=\"" + requestID + "\" RequestType=\"StartMenu\" OverallResult=\"" + OverallResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
			"</ServiceResponse>\r\n"
		);
	}

	/**
	 * Convenience overload that passes the enum values as strings.
	 */
	public final ServiceResponse StartDeactivationFlow(final String _workstationID, final LanguageCode _languageCode, final PrinterStatus _journalPrinterStatus) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException
	{		
		return StartDeactivationFlow(_workstationID, _languageCode.toString(), _journalPrinterStatus.toString());
	}

	/**
	 * First tries the DeactivateTerminal service directly. Only a ValidationError leads on to the
	 * status-driven path.
	 */
	public final ServiceResponse StartDeactivationFlow(final String _workstationID, final String _languageCode, final String _journalPrinterStatus) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException
	{
		// "0" and "Extern" are passed unchanged to the service request.
		ServiceResponse sr = StartServiceFlow(_workstationID, ServiceRequestType.DeactivateTerminal.toString(), _languageCode, "0", _journalPrinterStatus, "Extern");

		// Any result other than ValidationError, including Success or a connection error, is
		// returned as is.
		if( ! ServiceResponseOverallResult.ValidationError.toString().equals(sr.getOverallResult()) )
			return sr;

		boolean lDoDeactivation = false;

		// The status query decides the path: Success leads to the V10 sequence, ValidationError to
		// V09, and anything else is returned unchanged.
		sr = StartGetStatusFlow(_workstationID, _languageCode, _journalPrinterStatus);

		if( ServiceResponseOverallResult.Success.toString().equals(sr.getOverallResult()) )
			lDoDeactivation = true;
		else if( ServiceResponseOverallResult.ValidationError.toString().equals(sr.getOverallResult()) )
			lDoDeactivation = false;
		else
			return sr;

		if (lDoDeactivation)
		{
			mEP.WriteEvent(EventPad.EventType.Info, "Deactivation started", true, 2);

			// Deactivation runs only from Idle/Ok; any other state is reported without contacting
			// the terminal again.
			if (sr.getTerminalStatus().equals("Idle") && sr.getTerminalSubStatus().equals("Ok"))
			{
				// The status is queried again afterwards so the outcome reflects the terminal's
				// state, not just the flow's result.
				sr = StartDeactivationFlowV10(_workstationID, _languageCode, _journalPrinterStatus);

				if(ServiceResponseOverallResult.Success.toString().equals(sr.getOverallResult()))
				{
					sr = StartGetStatusFlow(_workstationID, _languageCode, _journalPrinterStatus);

					if (ServiceResponseOverallResult.Success.toString().equals(sr.getOverallResult()))
					{
						// An Idle/Ok status after the flow is reported as "Activated".
						if(sr.getTerminalStatus().equals("Idle") && sr.getTerminalSubStatus().equals("Ok"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = " + "Activated", true, 2);
							// Synthesized responses use GetCurrentRequestID, the ID of the last
							// request sent, not a new one.
							return new ServiceResponse( 
								"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
								"<ServiceResponse WorkstationID=\"" + _workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"Activated\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
								"</ServiceResponse>\r\n"
							);					
						}
						else if(sr.getTerminalStatus().equals("Loggedout") && sr.getTerminalSubStatus().equals("Deactivated"))
						{
							// Loggedout/Deactivated is passed through as the status response
							// itself.
							return sr;
						}
						else if(sr.getTerminalStatus().equals("Inoperable") && sr.getTerminalSubStatus().equals("DayClosed"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = " + "DayClosed", true, 2);
							return new ServiceResponse( 
								"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
								"<ServiceResponse WorkstationID=\"" + _workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"DayClosed\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
								"</ServiceResponse>\r\n"
							);					
						}
						else
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = " + "UnknownStatus", true, 2);
							return new ServiceResponse( 
								"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
								"<ServiceResponse WorkstationID=\"" + _workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"UnknownStatus\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
								"</ServiceResponse>\r\n"
							);
						}
					}
				}
				
				// Reached when the deactivation flow or the follow-up status query did not
				// succeed; that response is returned.
				return sr;
			}
			else if(sr.getTerminalStatus().equals("Loggedout") && sr.getTerminalSubStatus().equals("Deactivated"))
			{
				mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = " + "Deactivated", true, 2);
				return new ServiceResponse( 
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
					"<ServiceResponse WorkstationID=\"" + _workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"Deactivated\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
					"</ServiceResponse>\r\n"
				);					
			}
			else if(sr.getTerminalStatus().equals("Inoperable") && sr.getTerminalSubStatus().equals("DayClosed"))
			{
				mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = " + "DayClosed", true, 2);
				return new ServiceResponse( 
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
					"<ServiceResponse WorkstationID=\"" + _workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"DayClosed\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
					"</ServiceResponse>\r\n"
				);					
			}
			else
			{
				mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = " + "UnknownStatus", true, 2);
				return new ServiceResponse( 
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
					"<ServiceResponse WorkstationID=\"" + _workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"UnknownStatus\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
					"</ServiceResponse>\r\n"
				);
			}
		}
		else
			return StartDeactivationFlowV09(_workstationID, _languageCode, _journalPrinterStatus);
	}
}
