package GALTADEX.OPI;

import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;
import GALTADEX.OPI.Message.ServiceRequest;
import GALTADEX.OPI.Message.ServiceResponse;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Drives OPI flows over two TCP channels. Channel 0 carries the ServiceRequest and its final
 * ServiceResponse. Channel 1 carries the DeviceRequests the terminal sends while the flow runs.
 * Each DeviceRequest is answered with a DeviceResponse before the flow can finish.
 */
public class FlowManager {

	// Private variables
	private EventPad mEP;
	private String mIPAddress;
	private int mIPPort0b;
	private int mIPPort1b;
	/**
	 * Countdown budget restored after each non-empty receive. The flow may run on as long as data
	 * keeps arriving within this many empty waits.
	 */
	private int mTimeOut = 60;
	/**
	 * Countdown budget used before any data arrives. Because the loop pre-decrements, a value of 5
	 * allows 4 empty waits before the flow is treated as timed out.
	 */
	private int mTimeOutGetMenu = 5; // Time out for the reception of the first Getmenu request
	private String mMerchantPassword = "<MERCHANT_PASSWORD>";

	/**
	 * RestartTerminalFlow handler: Start the Restart Terminal flow
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws InterruptedException 
	 * @throws ParserConfigurationException 
	 * @throws SAXException 
	 * @throws TransformerException 
	 */
	public final ServiceResponse StartRestartTerminalFlow(
			String aWorkStationID, LanguageCode aTerminalLanguageISO639, PrinterStatus aTicketingHandlerStatus)
			throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		// Converts the enums to their string form and delegates to the String-based overload.
		return StartRestartTerminalFlow(aWorkStationID, aTerminalLanguageISO639.toString(), aTicketingHandlerStatus.toString());
	}

	/**
	 * Runs a StartMenu service request and answers the terminal's device requests until the
	 * channel 0 ServiceResponse arrives. The OverallResult is "ConnectionError" if the channels
	 * cannot be opened, "Error" if the request cannot be sent, and "FlowTimedOut" if the countdown
	 * runs out. Otherwise it is the value carried by the terminal's ServiceResponse.
	 */
	private final ServiceResponse StartFinalBalanceFlowV10(String aWorkstationID, String aOperatorID, String aMerchantID)
			throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		// Start "OPIFlow"
		TCPCommunication lOPITCP = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, this.mEP);

		// Get next RequestID
		int lRequestID = this.GetNextRequestID();
		// The RequestID is taken before connecting, so the ConnectionError response still carries
		// a RequestID.
		try
		{
			lOPITCP.InitializeChannels();
		}
		catch(Exception e)
		{
			this.mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = " + "ConnectionError", true, 2);
			// On connection failure the response is built directly, and none of the request or
			// loop steps run.
			return new ServiceResponse(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
					"<ServiceResponse WorkstationID=\"" + aWorkstationID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"StartMenu\" OverallResult=\"" + "ConnectionError" + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
					"</ServiceResponse>\r\n");
		}
		
		// Create ServiceRequest
		ServiceRequest lServiceRequest =
				new ServiceRequest(aWorkstationID, new Integer(lRequestID).toString(), "StartMenu", 
						aOperatorID, "0", 
						aMerchantID, "Extern");
		
		// If data sent to server then perform first low level flow part
		boolean lTransmitOK = lOPITCP.SendDataToChannel0((new ByteArray(lServiceRequest.getXMLData())).getValue());

		// Service response not yet received
		String lOverallResult = "Error";
		// The exchange loop runs only if channel 0 accepted the request. Otherwise the result
		// stays "Error".
		if(lTransmitOK == true)
		{
			int lTimeOut;
			ByteArray receiveData;
			DeviceRequest lDeviceRequest;
			DeviceResponse lDeviceResponse;
			int iPrintingCnt;

			// The loop starts with the shorter first-request budget. It switches to mTimeOut once
			// any data arrives.
			lTimeOut = mTimeOutGetMenu;
			iPrintingCnt = 0;

			// Pre-decrement: the loop leaves by this condition only when lTimeOut reaches 0.
			// Leaving by break keeps a positive value, and the timeout check below relies on that
			// difference.
			while (--lTimeOut > 0)
			{
				// Wait for response received on channel 0 (ServiceResponse), channel 1 (DeviceRequest)
				receiveData = new ByteArray(lOPITCP.WaitDataFromChannels());

				// Only handle received data
				if (receiveData.getLength() > 0)
				{
					// Any received data restarts the countdown, whatever its channel or status.
					lTimeOut = mTimeOut;

					// Depending on the status of the TCP communication
					// Send appropriate response to FlowManager events
					if (lOPITCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle)
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
					else if (lOPITCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady)
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
					else if (lOPITCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
					}
					// When device request received on channel 1 then treat it
					else if (lOPITCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
						
						// Parse Device Request
						lDeviceRequest = new DeviceRequest(receiveData.getText());

						// Debugging
						mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + lDeviceRequest.getRequestID(), true, 0);

						// OutDeviceTarget = "CashierDisplay" : display on cashier display
						if (lDeviceRequest.getOutDeviceTarget().equals("CashierDisplay"))
						{
							// Debug
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);

							// Create fire object
							FlowManagerEventArgs lFireObject = new FlowManagerEventArgs(this, receiveData.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							// Fire
							this.fireCashierDisplay(lFireObject);

							// Get out value depending on device request command
							String lOutMenu = null;
							// Only the out value matching the request's command is set. The other
							// two stay null in the DeviceResponse.
							String lOutString = null;
							String lOutBool = null;
							
							// The GetMenu answer depends on how many GetMenu requests this flow
							// has already seen. The 1st and 2nd get "2", the 3rd gets "1", and the
							// 4th gets "2". From the 5th on, lOutMenu stays null.
							if (lDeviceRequest.getCommand().equals("GetMenu") == true)
							{
								// 1st, 2nd request
								if (iPrintingCnt == 0 || iPrintingCnt == 1)
								{
									lOutMenu = "2";
									iPrintingCnt++;
								}
								// 3rd request
								else if (iPrintingCnt == 2)
								{
									lOutMenu = "1";
									iPrintingCnt++;
								}
								// 4th request
								else if (iPrintingCnt == 3)
								{
									lOutMenu = "2";
									iPrintingCnt++;
								}
							}
							else if (lDeviceRequest.getCommand().equals("GetChar") == true)
							{
								// Create string and hash
								String lStringAndHash = mMerchantPassword + lDeviceRequest.getUnpredictableNumber();

								// Create a SHA-256 hash object
								MessageDigest digest = MessageDigest.getInstance("SHA-256");
								// The password is concatenated with the terminal's unpredictable
								// number and hashed as UTF-8 bytes. A fresh number gives a
								// different digest each time.
								digest.update(lStringAndHash.getBytes("UTF-8"));
								byte[] bytes = digest.digest();

								StringBuffer sb = new StringBuffer();
								for( int i=0; i< bytes.length ;i++ )
								{
									// Each of the 32 digest bytes becomes two lowercase hex
									// digits; for example, byte 0x0a becomes "0a". The result is
									// always 64 characters long.
									sb.append(String.format("%02x", bytes[i]));
								}
								lOutString = sb.toString();
							}
							else if (lDeviceRequest.getCommand().equals("GetConfirmation") == true)
							{
								// Read after fireCashierDisplay has run, so it reflects whatever
								// the handler stored in the event args.
								lOutBool = (new Boolean (lFireObject.getDeviceResponseInBoolean())).toString();
							}

							// Create device response
							if (lFireObject.getSuccess())
							{
								// Success or failure comes only from the handler's getSuccess().
								// The same out values are sent in both cases.
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), 
										"Success",
										lDeviceRequest.getOutDeviceTarget(),
										"Success",
										lDeviceRequest.getInDeviceTarget(),
										"Success",
										lOutMenu,
										lOutString,
										lOutBool);
							}
							else
							{
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Failure",
										lDeviceRequest.getOutDeviceTarget(),
										"Failure",
										lDeviceRequest.getInDeviceTarget(),
										"Failure",
										lOutMenu,
										lOutString,
										lOutBool);
							}
							// Generate response
							lOPITCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						// OutDeviceTarget = "CustomerDisplay" : display on customer display
						else if (lDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay") == true)
						{
							// Debug
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);

							// Create fire object
							FlowManagerEventArgs lFireObject = new FlowManagerEventArgs(this, receiveData.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							// Fire
							this.fireCustomerDisplay(lFireObject);

							// Create device response
							if (lFireObject.getSuccess() == true)
							{
								// Display-only targets return no input device, input result or out
								// values.
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Success",
										lDeviceRequest.getOutDeviceTarget(),
										"Success",
										null, 
										null,
										null,
										null,
										null);
							}
							else
							{
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Failure",
										lDeviceRequest.getOutDeviceTarget(),
										"Failure",
										null,
										null,
										null,
										null,
										null);
							}
							// Generate response
							lOPITCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						// OutDeviceTarget = "Printer" : print coupon
						else if (lDeviceRequest.getOutDeviceTarget().equals("Printer") == true)
						{
							// Debug
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);

							// Create fire object
							FlowManagerEventArgs lFireObject = new FlowManagerEventArgs(this, receiveData.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							// Fire
							this.firePrinter(lFireObject);

							// Create device response
							if (lFireObject.getSuccess() == true)
							{
								// As with the customer display, the printer answer carries only
								// the output result.
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Success",
										lDeviceRequest.getOutDeviceTarget(),
										"Success",
										null,
										null,
										null,
										null,
										null);
							}
							else
							{
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Failure",
										lDeviceRequest.getOutDeviceTarget(),
										"Failure",
										null,
										null,
										null,
										null,
										null);
							}
							// Generate response
							lOPITCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("JournalPrinter") == true)
						{
							// Debug
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);

							// Create fire object
							FlowManagerEventArgs lFireObject = new FlowManagerEventArgs(this, receiveData.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							// Fire
							this.fireJournalPrinter(lFireObject);

							// Create device response
							if (lFireObject.getSuccess() == true)
							{
								// The journal printer gets the same output-only answer as the
								// printer.
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Success",
										lDeviceRequest.getOutDeviceTarget(),
										"Success",
										null,
										null,
										null,
										null,
										null);
							}
							else
							{
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Failure",
										lDeviceRequest.getOutDeviceTarget(),
										"Failure",
										null,
										null,
										null,
										null,
										null);
							}
							// Generate response
							lOPITCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("E-Journal") == true)
						{
							// Debug
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);

							// Create fire object
							FlowManagerEventArgs lFireObject = new FlowManagerEventArgs(this, receiveData.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							// Fire
							this.fireEJournal(lFireObject);

							// Create device response
							if (lFireObject.getSuccess() == true)
							{
								// The E-Journal gets the same output-only answer.
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Success",
										lDeviceRequest.getOutDeviceTarget(),
										"Success",
										null,
										null,
										null,
										null,
										null);
							}
							else
							{
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Failure",
										lDeviceRequest.getOutDeviceTarget(),
										"Failure",
										null,
										null,
										null,
										null,
										null);
							}
							// Generate response
							lOPITCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("DeliveryBox") == true)
						{
							// Debug
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);

							// Create fire object
							FlowManagerEventArgs lFireObject = new FlowManagerEventArgs(this, receiveData.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							// Fire
							this.fireDeliveryBox(lFireObject);

							// Create device response
							if (lFireObject.getSuccess() == true)
							{
								// The DeliveryBox gets the same output-only answer.
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Success",
										lDeviceRequest.getOutDeviceTarget(),
										"Success",
										null,
										null,
										null,
										null,
										null);
							}
							else
							{
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Failure",
										lDeviceRequest.getOutDeviceTarget(),
										"Failure",
										null,
										null,
										null,
										null,
										null);
							}
							// Generate response
							lOPITCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else
						{
							// Debug
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);

							// Create fire object
							FlowManagerEventArgs lFireObject = new FlowManagerEventArgs(this, receiveData.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							// Fire
							this.fireUnknown(lFireObject);

							// Create device response
							if (lFireObject.getSuccess() == true)
							{
								// Even an unrecognised target is answered, so the terminal is not
								// left waiting on channel 1.
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Success",
										lDeviceRequest.getOutDeviceTarget(),
										"Success",
										null,
										null,
										null,
										null,
										null);
							}
							else
							{
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Failure",
										lDeviceRequest.getOutDeviceTarget(),
										"Failure",
										null,
										null,
										null,
										null,
										null);
							}
							// Generate response
							lOPITCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
					}
					// Response sent on channel 1: only log it
					else if (lOPITCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent)
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
					// When service response received on channel 0 then parse it
					else if (lOPITCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived)
					{
						// Only this status ends the loop early. All other statuses, including
						// Error, let the loop keep waiting.
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
						ServiceResponse lTempServiceResponse = new ServiceResponse(receiveData.getText());
						
						// The terminal's OverallResult replaces the default "Error" as the result
						// reported to the caller.
						lOverallResult = lTempServiceResponse.getOverallResult();
						break;
					}
					else if (lOPITCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error)
					{
						// A channel error is logged at level 2 but does not stop the flow. The
						// loop ends only on a ServiceResponse or a timeout.
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
					}
					else
					{
						this.mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
					}
				}

				// Debug
				mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + (new Integer(lTimeOut)).toString(), true, 0);
			}

			// True only when the countdown expired. A break after a ServiceResponse always leaves
			// lTimeOut positive.
			if (lTimeOut == 0)
			{
				// Debug
				mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Flow has timed out", true, 2);
				lOverallResult = "FlowTimedOut";
			}
		}
		else
		{
			lOverallResult = "Error";
		}

		// Close communication
		this.closeCommunicationChannel(lOPITCP);
		
		// The result is logged after the channels are closed, on every path except a connection
		// failure.
		this.mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = " + lOverallResult, true, 2);

		// Return result
		ServiceResponse lServiceResponseReturned = new ServiceResponse(
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
		"<ServiceResponse WorkstationID=\"" + aWorkstationID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"StartMenu\" OverallResult=\"" + lOverallResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
		"</ServiceResponse>\r\n");

		// The caller gets a minimal ServiceResponse built from the local result, not the
		// terminal's full response.
		return lServiceResponseReturned;
	}

}
