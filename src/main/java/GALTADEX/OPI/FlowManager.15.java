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
 * Drives OPI service flows over two TCP channels: requests and final responses on channel 0,
 * device requests and their responses on channel 1.
 */
public class FlowManager {

	
	private EventPad mEP;
	private String mIPAddress;
	private int mIPPort0b;
	private int mIPPort1b;
	/**
	 * The timeout values count wait iterations of the receive loop, not seconds as such.
	 */
	private int mTimeOut = 60;
	private int mTimeOutGetMenu = 5;

	/**
	 * This password is the prefix hashed for GetChar answers.
	 */
	private String mMerchantPassword = "99999";


	/**
	 * Starts a ContactTMS request and, if that is refused with a ValidationError, continues
	 * through the StartMenu flow. The final response reports ConnectionError, FlowTimedOut, Error
	 * or the terminal's overall result.
	 */
	public final ServiceResponse StartContactTMSFlow(String pSPID, String pPOSID, String pOperatorID) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		String result = "Error";
		int requestID;

		ServiceResponse srep = StartServiceFlow(pSPID, ServiceRequestType.ContactTMS.toString(), pPOSID, "0", pOperatorID, "Extern");
		// Anything other than ValidationError from the plain ContactTMS request is returned as is;
		// only a ValidationError moves on to the menu-driven flow below.
		if (!ServiceResponseOverallResult.ValidationError.toString().equals( srep.getOverallResult() ))
		{
			return srep;
		}

		TCPCommunication mCommunication;
		mCommunication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
		requestID = GetNextRequestID();
		
		// The first wait uses the short GetMenu budget. With 5, the pre-decrement allows at most 4
		// empty waits before giving up. Once any data arrives, the budget resets to mTimeOut,
		// which allows 59 more empty waits.
		int lTimeOut = mTimeOutGetMenu;
		mEP.WriteEvent(EventPad.EventType.Info, "Contact TMS started", true, 2);

		try
		{
			mCommunication.InitializeChannels();
		}
		catch (Exception err)
		{
			mEP.WriteEvent(EventPad.EventType.Info, "Contact TMS ended - Result = " + "ConnectionError", true, 2);
			// The request ID has already been taken, so even a connection failure reports the ID
			// this flow would have used.
			return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
					"<ServiceResponse WorkstationID=\"" + pSPID + "\" RequestID=\"" + requestID + "\" RequestType=\"StartMenu\" " +
					"OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
					"</ServiceResponse>\r\n" 
			);
		}
		
		// A new StartMenu request is sent with the freshly taken request ID, not the ID of the
		// ContactTMS request above.
		ServiceRequest req = new ServiceRequest(pSPID, new Integer(requestID).toString(), "StartMenu", pPOSID, "0", pOperatorID, "Extern");
		byte[] txData = new ByteArray(req.getXMLData()).getValue();
		byte[] rxData = null;
		boolean sent = mCommunication.SendDataToChannel0(txData);
	    int DeviceResponseStep = 0;
		if (sent)
		{
			// Each received message resets the timeout; the loop ends on the final service response or when the counter runs out
			while (--lTimeOut > 0)
			{
				rxData = mCommunication.WaitDataFromChannels();
				ByteArray rxArray = new ByteArray(rxData);
				if (rxArray.getLength() > 0)
				{
					// Any non-empty message, whatever its status, restarts the timeout budget.
					lTimeOut = mTimeOut;
					if (mCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) 
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
					}
					else if (mCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) 
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
					}
					else if (mCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) 
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
					}
					else if (mCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) 
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
						
						// Device requests arrive only on channel 1. Each one is parsed and
						// answered on channel 1 while the service request on channel 0 stays open.
						DeviceRequest incomingDevRequest = new DeviceRequest(rxArray.getText());
						mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + incomingDevRequest.getRequestID(), true, 0);

						// The reply is routed by the output device target string. The match is
						// exact and case-sensitive, and anything unmatched falls through to
						// fireUnknown.
						if (incomingDevRequest.getOutDeviceTarget().equals("CashierDisplay"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
							FlowManagerEventArgs args = new FlowManagerEventArgs(this, rxArray.getText(),
																				null, null, incomingDevRequest, false, 
																				DeviceResponseInputType.None, 0, "", false);
                            fireCashierDisplay(args);
                            DeviceResponse devRes;
                            String menuItem = null;
                            String charscan = null;
                            String confirmation = null;
	    					if (incomingDevRequest.getCommand().equals("GetMenu"))
	    					{
		    					// GetMenu requests are answered by a fixed sequence: "2", "2",
		    					// "1", then "3". From the fifth GetMenu on, no branch matches and
		    					// menuItem stays null. The counter counts only GetMenu requests
		    					// and lives for one call of this method.
		    					if ((DeviceResponseStep == 0 || DeviceResponseStep == 1))
		    					{
		    							menuItem = "2";
		    							++DeviceResponseStep;
		    					}
		    					else if ((DeviceResponseStep == 2))
		    					{
		    							menuItem = "1";
		    							++DeviceResponseStep;
		    					}
		    					else if ((DeviceResponseStep == 3))
		    					{
		    							menuItem = "3";
		    							++DeviceResponseStep;
		    					}
	    					}
	    					else if (incomingDevRequest.getCommand().equals("GetChar"))
	    					{
		                        // The GetChar answer is the SHA-256 of the merchant password
		                        // followed by the request's unpredictable number, written as 64
		                        // lowercase hex digits, two per byte. Changing either part of the
		                        // phrase, its order or the UTF-8 encoding changes the digest the
		                        // terminal receives.
		                        String phrase = mMerchantPassword + incomingDevRequest.getUnpredictableNumber();
	    						MessageDigest md = MessageDigest.getInstance("SHA-256");
	    						md.update(phrase.getBytes("UTF-8"));
	    						byte[] digest = md.digest();

	    						StringBuffer hexString = new StringBuffer();
	    					    for (int i=0;i<digest.length;i++) {
	    					    	// %02x keeps leading zeros, so a byte 0x0a becomes "0a" and
	    					    	// the string is always twice the digest length.
	    					    	hexString.append(String.format("%02x", digest[i]));
	    					    }
	    					    charscan = hexString.toString();

	    					}
	    					else if (incomingDevRequest.getCommand().equals("GetConfirmation"))
	    					{
	    						// This reads the args after fireCashierDisplay has returned, so
	    						// the confirmation is whatever the handler stored in them.
	    						confirmation = new Boolean(args.getDeviceResponseInBoolean()).toString();
	    					}

                            // The handler decides success by setting it in args. Every result
                            // field of the reply then carries the same Success or Failure.
                            if (args.getSuccess())
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Success",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Success", 
                                							incomingDevRequest.getInDeviceTarget(),
                                							"Success",
                                							menuItem,
                                							charscan,
                                							confirmation
                                							);
                            else
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Failure",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Failure", 
                                							incomingDevRequest.getInDeviceTarget(),
                                							"Failure",
                                							menuItem,
                                							charscan,
                                							confirmation
                                							);

                            // Each device request gets exactly one response on channel 1. The flow
                            // depends on that response to go on toward the final channel 0 reply.
                            byte[] Data1 = new ByteArray(devRes.getXMLData()).getValue();
                            mCommunication.SendDataToChannel1(Data1);
				        }
                        else if (incomingDevRequest.getOutDeviceTarget().equals("CustomerDisplay"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
							FlowManagerEventArgs args = new FlowManagerEventArgs(this, rxArray.getText(),
																				null, null, incomingDevRequest, false, 
																				DeviceResponseInputType.None, 0, "", false);
                            fireCustomerDisplay(args);
                            DeviceResponse devRes;
                            if (args.getSuccess())
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Success",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Success", 
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);
                            else
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Failure",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Failure", 
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);

                            byte[] Data1 = new ByteArray(devRes.getXMLData()).getValue();
                            mCommunication.SendDataToChannel1(Data1);
				        }
                        else if (incomingDevRequest.getOutDeviceTarget().equals("Printer"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
							FlowManagerEventArgs args = new FlowManagerEventArgs(this, rxArray.getText(),
																				null, null, incomingDevRequest, false, 
																				DeviceResponseInputType.None, 0, "", false);
                            firePrinter(args);
                            DeviceResponse devRes;
                            if (args.getSuccess())
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Success",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Success",
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);
                            else
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Failure",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Failure",
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);

                            byte[] Data1 = new ByteArray(devRes.getXMLData()).getValue();
                            mCommunication.SendDataToChannel1(Data1);
				        }
                        else if (incomingDevRequest.getOutDeviceTarget().equals("JournalPrinter"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
							FlowManagerEventArgs args = new FlowManagerEventArgs(this, rxArray.getText(),
																				null, null, incomingDevRequest, false, 
																				DeviceResponseInputType.None, 0, "", false);
                            fireJournalPrinter(args);
                            DeviceResponse devRes;
                            if (args.getSuccess())
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Success",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Success",
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);
                            else
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Failure",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Failure",
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);

                            byte[] Data1 = new ByteArray(devRes.getXMLData()).getValue();
                            mCommunication.SendDataToChannel1(Data1);
				        }
                        else if (incomingDevRequest.getOutDeviceTarget().equals("E-Journal"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
							FlowManagerEventArgs args = new FlowManagerEventArgs(this, rxArray.getText(),
																				null, null, incomingDevRequest, false, 
																				DeviceResponseInputType.None, 0, "", false);
                            fireEJournal(args);
                            DeviceResponse devRes;
                            if (args.getSuccess())
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Success",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Success",
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);
                            else
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Failure",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Failure",
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);

                            byte[] Data1 = new ByteArray(devRes.getXMLData()).getValue();
                            mCommunication.SendDataToChannel1(Data1);
				        }
                        else if (incomingDevRequest.getOutDeviceTarget().equals("DeliveryBox"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
							FlowManagerEventArgs args = new FlowManagerEventArgs(this, rxArray.getText(),
																				null, null, incomingDevRequest, false, 
																				DeviceResponseInputType.None, 0, "", false);
                            fireDeliveryBox(args);
                            DeviceResponse devRes;
                            if (args.getSuccess())
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Success",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Success",
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);
                            else
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Failure",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Failure",
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);

                            byte[] Data1 = new ByteArray(devRes.getXMLData()).getValue();
                            mCommunication.SendDataToChannel1(Data1);
				        }
                        else
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
                            FlowManagerEventArgs args = new FlowManagerEventArgs(this, rxArray.getText(),
																				null, null, incomingDevRequest, false, 
																				DeviceResponseInputType.None, 0, "", false);
                            fireUnknown(args);
                            DeviceResponse devRes;
                            if (args.getSuccess())
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Success",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Success",
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);
                            else
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Failure",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Failure",
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);

                            byte[] Data1 = new ByteArray(devRes.getXMLData()).getValue();
                            mCommunication.SendDataToChannel1(Data1);
                        }
					}
					else if (mCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) 
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
					}
					else if (mCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) 
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
						// The final service response ends the loop with lTimeOut still above zero,
						// so the timeout branch below is skipped and its overall result is
						// reported.
						ServiceResponse response = new ServiceResponse(rxArray.getText());
						result = response.getOverallResult();
						break;
					}
					else if (mCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) 
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
					}
					else
					{
        				mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
					}
				}
				mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);
			}
			// This is reached only when the counter ran out. A break always leaves it positive.
			if (lTimeOut == 0)
			{
				mEP.WriteEvent(EventPad.EventType.Info, "Contact TMS ended - Flow has timed out", true, 2);
				result = "FlowTimedOut";
			}
		}
		else
		{
			result = "Error";
		}
		// The channels are closed both after a timeout and after a final response. The summary
		// returned below is built again from the result string and the request ID.
		closeCommunicationChannel(mCommunication);
		mEP.WriteEvent(EventPad.EventType.Info, "Contact TMS ended - Result = " + result, true, 2);
		// Only the overall result carries over. Other content of the terminal's ServiceResponse is
		// not included in what is returned.
		return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
									"<ServiceResponse WorkstationID=\"" + pSPID + "\" RequestID=\"" + requestID + "\" RequestType=\"StartMenu\" " +
									"OverallResult=\"" + result + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
									"</ServiceResponse>\r\n" 
								  );
	}



	public final ServiceResponse StartTestAllConnectionsFlow(String pSPID, LanguageCode pLanguageCodeInRequest, PrinterStatus pPrinterStatys) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		// Passes the enum names as strings to the string-based overload.
		return StartTestAllConnectionsFlow(pSPID, pLanguageCodeInRequest.toString(), pPrinterStatys.toString());
	}

}
