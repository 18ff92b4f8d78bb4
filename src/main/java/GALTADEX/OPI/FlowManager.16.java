package GALTADEX.OPI;

import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.ServiceRequest;
import GALTADEX.OPI.Message.ServiceRequestType;
import GALTADEX.OPI.Message.ServiceResponse;
import GALTADEX.OPI.Message.ServiceResponseOverallResult;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EventListener;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class FlowManager {

	private EventPad mEP = null;
	private int mTimeOut = 60;
	private int mTimeOutGetMenu = 5;		
	private String mIPAddress;
	private int mIPPort0b;
	private int mIPPort1b;
	private String mMerchantPassword = "99999";
	/**
	 * Shared by all instances. GetNextRequestID pre-increments it, so the first ID handed out is
	 * 1. The increment is not synchronized.
	 */
	private static int mRequestID = 0;

	// **************************************************************************
	// Request IDs
	// **************************************************************************

	private int GetNextRequestID() {
		return ++FlowManager.mRequestID;
	}

	private int GetCurrentRequestID() {
		return FlowManager.mRequestID;
	}

	// **************************************************************************
	// StartTestAllConnectionsFlow
	// **************************************************************************

	public final ServiceResponse StartTestAllConnectionsFlow(String pWorkstationID, String pCashierID, String pSessionKey) throws IOException,
		NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {
		
		// This first service flow uses its own request ID. The StartMenu flow below takes the next
		// one.
		ServiceResponse mServiceResponseFromLPI = StartServiceFlow(pWorkstationID, ServiceRequestType.TestConnections.toString(), pCashierID, "0", pSessionKey, "Extern");			
		
		// Any result other than ValidationError is returned unchanged. Only a ValidationError
		// leads on to the scripted StartMenu flow over the TCP channels.
		if (!ServiceResponseOverallResult.ValidationError.toString().equals(mServiceResponseFromLPI.getOverallResult())) {
			return mServiceResponseFromLPI;
		}

		DeviceRequest mDeviceRequest;
		DeviceResponse mDeviceResponse;
		TCPCommunication mTCPCommunication = null;
		int lGetMenuStep = 0;
		int lTimeOut = mTimeOutGetMenu;;		
		String lOverallResult = "Error";

		FlowManagerEventArgs mFlowManagerEventArgs;
		
		// Start the connection		
		mTCPCommunication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b,mEP);		

		// This ID goes into the StartMenu request and into every response this flow returns,
		// including the ConnectionError one.
		int lRequestID = GetNextRequestID();

		mEP.WriteEvent(EventPad.EventType.Info, "Test all connections started", true, 2);				
		try {
			// If the channels fail to open, a ConnectionError response is built directly. No
			// request is sent and the channels are not closed.
			mTCPCommunication.InitializeChannels();
		} catch (Exception e) {			
			mEP.WriteEvent(EventPad.EventType.Info, "Test all connections ended - Result = " + "ConnectionError", true, 2);
			return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + "<ServiceResponse WorkstationID=\"" + pWorkstationID
					+ "\" RequestID=\"" + lRequestID + "\" RequestType=\"StartMenu\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
		}

		// Start the communication

		ServiceRequest mServiceRequest = new ServiceRequest(pWorkstationID, new Integer(lRequestID).toString(), "StartMenu", pCashierID, "0", pSessionKey, "Extern");
		
		// initialize byte arrays
		ByteArray mBytesToLogic = new ByteArray(mServiceRequest.getXMLData());

		// Send request on channel 0
		boolean lConnectionResult = mTCPCommunication.SendDataToChannel0(mBytesToLogic.getValue());
			
		// If the first send fails, the loop is skipped and the result stays "Error". The channels
		// are still closed below.
		if (lConnectionResult) {

			// Counts down before testing, so a budget of N gives N-1 waits. Any received data
			// resets the budget from the short GetMenu value to mTimeOut. Leaving through the
			// budget ends with lTimeOut at 0; leaving through the break never does.
			while (--lTimeOut > 0) {
				ByteArray mBytesFromLogic = new ByteArray(mTCPCommunication.WaitDataFromChannels());

				if (mBytesFromLogic.getLength() > 0) {

					// The first wait uses the short mTimeOutGetMenu budget (5, so 4 waits). Once
					// the peer sends anything, each later gap may use the full mTimeOut budget
					// (60, so 59 waits).
					lTimeOut = mTimeOut;

					// Status is read after each receive. Only Channel1RequestReceived sends a
					// reply, and only Channel0ResponseReceived ends the loop. The other states are
					// just logged.
					if (mTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
					}

					else if (mTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
					}

					else if (mTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
					}

					else if (mTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);	
						mDeviceRequest = new DeviceRequest(mBytesFromLogic.getText());
						mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + mDeviceRequest.getRequestID(), true, 0);

						// Every device request gets exactly one response on channel 1, sent after
						// the matching listener has filled in the event args. Targets that are not
						// listed go to the unknown listeners.
						if (mDeviceRequest.getOutDeviceTarget().equals("CashierDisplay")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
							// The args start with success false. If no listener sets it, the
							// device response reports Failure.
							mFlowManagerEventArgs = new FlowManagerEventArgs(this, mBytesFromLogic.getText(), null, null, mDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireCashierDisplay(mFlowManagerEventArgs);							
							String lDeviceResponseInString = null;
							String lDeviceResponseInPassword = null;
							String lDeviceResponseInBoolean = null;
							if (mDeviceRequest.getCommand().equals("GetMenu")) {
								// Scripted menu answers: the first two GetMenu requests get "2"
								// and the next three get "1". From the sixth one on,
								// lDeviceResponseInString stays null and no menu input is sent.
								if (lGetMenuStep == 0 || lGetMenuStep == 1) {
									lGetMenuStep += 1;
									lDeviceResponseInString = "2";
								}
								else if (lGetMenuStep == 2 || lGetMenuStep == 3 || lGetMenuStep == 4) {
									lGetMenuStep += 1;
									lDeviceResponseInString = "1";
								}
							}
							
							else if (mDeviceRequest.getCommand().equals("GetChar")) {

								// Password answer: SHA-256 of merchant password + unpredictable number, as hex
								String lKeyToHash = mMerchantPassword + mDeviceRequest.getUnpredictableNumber();;
								MessageDigest mDigest = null;
								mDigest = MessageDigest.getInstance("SHA-256");
								mDigest.update(lKeyToHash.getBytes("UTF-8"));
								byte[] lByteData = mDigest.digest();
								StringBuffer lHexString = new StringBuffer();
								for (int i = 0; i < lByteData.length; i++) {
									String lHexTo = String.format("%02x", lByteData[i]);
									lHexString.append(lHexTo);
								}
								lDeviceResponseInPassword = lHexString.toString();
							}
		
							else if (mDeviceRequest.getCommand().equals("GetConfirmation")) {
								// Reads the boolean from the args after fireCashierDisplay, so the
								// listener's answer is what gets returned.
								lDeviceResponseInBoolean = new Boolean(mFlowManagerEventArgs.getDeviceResponseInBoolean()).toString();
							}

							// Cashier display replies always carry the input target and all three
							// input values. Two of the three are null for any one command.
							if (mFlowManagerEventArgs.getSuccess()) {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Success",
									mDeviceRequest.getOutDeviceTarget(), "Success", mDeviceRequest.getInDeviceTarget(), "Success", lDeviceResponseInString, lDeviceResponseInPassword, lDeviceResponseInBoolean);
							}

							else {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Failure",
									mDeviceRequest.getOutDeviceTarget(), "Failure", mDeviceRequest.getInDeviceTarget(), "Failure", lDeviceResponseInString, lDeviceResponseInPassword, lDeviceResponseInBoolean);
							}

							mBytesToLogic = new ByteArray(mDeviceResponse.getXMLData());
							mTCPCommunication.SendDataToChannel1(mBytesToLogic.getValue());
						}

						else if (mDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
							mFlowManagerEventArgs = new FlowManagerEventArgs(this, mBytesFromLogic.getText(), null, null, mDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							fireCustomerDisplay(mFlowManagerEventArgs);

							if (mFlowManagerEventArgs.getSuccess()) {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Success",
										mDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							}

							else {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Failure",
										mDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}
							mBytesToLogic = new ByteArray(mDeviceResponse.getXMLData());
							mTCPCommunication.SendDataToChannel1(mBytesToLogic.getValue());
						}
						else if (mDeviceRequest.getOutDeviceTarget().equals("Printer")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
							mFlowManagerEventArgs = new FlowManagerEventArgs(this, mBytesFromLogic.getText(), null, null, mDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							firePrinter(mFlowManagerEventArgs);

							if (mFlowManagerEventArgs.getSuccess()) {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Success",
										mDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							}

							else {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Failure",
										mDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}
							mBytesToLogic = new ByteArray(mDeviceResponse.getXMLData());
							mTCPCommunication.SendDataToChannel1(mBytesToLogic.getValue());
						}

						else if (mDeviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
							mFlowManagerEventArgs = new FlowManagerEventArgs(this, mBytesFromLogic.getText(), null, null, mDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							fireJournalPrinter(mFlowManagerEventArgs);

							if (mFlowManagerEventArgs.getSuccess()) {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Success",
										mDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							}

							else {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Failure",
										mDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}
							mBytesToLogic = new ByteArray(mDeviceResponse.getXMLData());
							mTCPCommunication.SendDataToChannel1(mBytesToLogic.getValue());
						}

						else if (mDeviceRequest.getOutDeviceTarget().equals("E-Journal")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
							mFlowManagerEventArgs = new FlowManagerEventArgs(this, mBytesFromLogic.getText(), null, null, mDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							fireEJournal(mFlowManagerEventArgs);

							if (mFlowManagerEventArgs.getSuccess()) {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Success",
										mDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							}

							else {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Failure",
										mDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}
							mBytesToLogic = new ByteArray(mDeviceResponse.getXMLData());
							mTCPCommunication.SendDataToChannel1(mBytesToLogic.getValue());
						}

						else if (mDeviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
							mFlowManagerEventArgs = new FlowManagerEventArgs(this, mBytesFromLogic.getText(), null, null, mDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							fireDeliveryBox(mFlowManagerEventArgs);

							if (mFlowManagerEventArgs.getSuccess()) {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Success",
										mDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							}

							else {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Failure",
										mDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}
							mBytesToLogic = new ByteArray(mDeviceResponse.getXMLData());
							mTCPCommunication.SendDataToChannel1(mBytesToLogic.getValue());
						}

						else {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
							mFlowManagerEventArgs = new FlowManagerEventArgs(this, mBytesFromLogic.getText(), null, null, mDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							fireUnknown(mFlowManagerEventArgs);
							
							if (mFlowManagerEventArgs.getSuccess()) {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Success",
										mDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							} else {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Failure",
										mDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}
							
							mBytesToLogic = new ByteArray(mDeviceResponse.getXMLData());
							mTCPCommunication.SendDataToChannel1(mBytesToLogic.getValue());
						}
					}

					else if (mTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
					}

					else if (mTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);	
						// The peer's service response ends the flow. Its OverallResult is copied
						// into the summary response rebuilt below.
						mServiceResponseFromLPI = new ServiceResponse(mBytesFromLogic.getText());						
						lOverallResult = mServiceResponseFromLPI.getOverallResult();
						break;
					}

					else if (mTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
					}

					else {
						mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
					}
				}
				mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);				
			}

			// Reached only when the budget ran out. The break on Channel0ResponseReceived leaves
			// lTimeOut above 0, so the result read from the service response is kept.
			if (lTimeOut == 0) {
				mEP.WriteEvent(EventPad.EventType.Info, "Test all connections ended - Flow has timed out", true, 2);								
				lOverallResult = "FlowTimedOut";
			}
		}

		else {
			lOverallResult = "Error";
		}

		closeCommunicationChannel(mTCPCommunication);

		mEP.WriteEvent(EventPad.EventType.Info, "Test all connections ended - Result = " + lOverallResult, true, 2);		
		
		// Returns a fresh StartMenu response that carries only the overall result and the local
		// request ID, not the peer's full response.
		mServiceResponseFromLPI = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + "<ServiceResponse WorkstationID=\"" + pWorkstationID + "\" RequestID=\"" + lRequestID
				+ "\" RequestType=\"StartMenu\" OverallResult=\"" + lOverallResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
		return mServiceResponseFromLPI;
		
	}

	// **************************************************************************
	// Write incoming deviceresponse
	// **************************************************************************

	private DeviceResponse getDeviceResponse(DeviceRequest pDeviceRequest, FlowManagerEventArgs pFlowManagerEventArgs) throws TransformerException, ParserConfigurationException {
		// Maps the args to a response. When Success is false, no input part is sent. When Success
		// is true and input type None, only the output part is sent. A Failure input type reports
		// output Success with input Failure.
		DeviceResponse lDeviceResponse = null;
		// An input type with no branch here leaves the result null.
		if (pFlowManagerEventArgs.getSuccess()) {
			if (pFlowManagerEventArgs.getDeviceResponseInputType() == DeviceResponseInputType.None) {
				lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(), pDeviceRequest.getRequestID(), pDeviceRequest.getRequestType(), "Success",
						pDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
			} else {
				if (pFlowManagerEventArgs.getDeviceResponseInputType() == DeviceResponseInputType.Failure) {
					lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(), pDeviceRequest.getRequestID(), pDeviceRequest.getRequestType(), "Success",
							pDeviceRequest.getOutDeviceTarget(), "Success", pDeviceRequest.getInDeviceTarget(), "Failure", null, null, null);
				} else if (pFlowManagerEventArgs.getDeviceResponseInputType() == DeviceResponseInputType.Number) {
					// Number input goes in the first input slot and String input in the second,
					// even though both are read from getDeviceResponseInString.
					lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(), pDeviceRequest.getRequestID(), pDeviceRequest.getRequestType(), "Success",
							pDeviceRequest.getOutDeviceTarget(), "Success", pDeviceRequest.getInDeviceTarget(), "Success", pFlowManagerEventArgs.getDeviceResponseInString(), null, null);
				} else if (pFlowManagerEventArgs.getDeviceResponseInputType() == DeviceResponseInputType.String) {
					lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(), pDeviceRequest.getRequestID(), pDeviceRequest.getRequestType(), "Success",
							pDeviceRequest.getOutDeviceTarget(), "Success", pDeviceRequest.getInDeviceTarget(), "Success", null, pFlowManagerEventArgs.getDeviceResponseInString(), null);
				} else if (pFlowManagerEventArgs.getDeviceResponseInputType() == DeviceResponseInputType.Boolean) {
					lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(), pDeviceRequest.getRequestID(), pDeviceRequest.getRequestType(), "Success",
							pDeviceRequest.getOutDeviceTarget(), "Success", pDeviceRequest.getInDeviceTarget(), "Success", null, null, new Boolean(pFlowManagerEventArgs.getDeviceResponseInBoolean())
									.toString());
				}
			}
		} else {
			lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(), pDeviceRequest.getRequestID(), pDeviceRequest.getRequestType(), "Failure", pDeviceRequest.getOutDeviceTarget(),
					"Failure", null, null, null, null, null);
		}
		return lDeviceResponse;
	}

	// **************************************************************************
	// Close communication channel
	// **************************************************************************

	private void closeCommunicationChannel(TCPCommunication pTCPCommunication) {
		 // A null channel object is skipped. Errors on close are printed and not thrown, so the
		 // final result is still returned.
		 if (pTCPCommunication != null) {
	 		try {			
	 			pTCPCommunication.CloseChannels();
			} catch (Exception e) {
        		 System.out.println("Nok");
			}
	 	}
		 
		}			
	
	// Allow for listener (one for each event type that can be fired)
	
    public static interface AbortRequestListener extends EventListener{
        void handleAbortRequest(FlowManagerEventArgs e);
    }
    
    public static interface PrinterListener extends EventListener{
        void handlePrinter(FlowManagerEventArgs e);
    }

    public static interface CustomerDisplayListener extends EventListener{
        void handleCustomerDisplay(FlowManagerEventArgs e);
    }

    public static interface CashierDisplayListener extends EventListener{
        void handleCashierDisplay(FlowManagerEventArgs e);
    }
    
    public static interface JournalPrinterListener extends EventListener{
        void handleJournalPrinter(FlowManagerEventArgs e);
    }    
    
    public static interface EJournalListener extends EventListener{
        void handleEJournal(FlowManagerEventArgs e);
    }    
    
    public static interface DeliveryBoxListener extends EventListener{
        void handleDeliveryBox(FlowManagerEventArgs e);
    }    
    
    public static interface FlowEndedListener extends EventListener{
        void handleFlowEnded(FlowManagerEventArgs e);
    }
        
    public static interface UnknownListener extends EventListener{
        void handleUnknown(FlowManagerEventArgs e);
    }      

}
