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
	private String mMerchantPassword = "MERCHANT_PASSWORD";

	/**
	 * Runs one transmission flow: a service pre-check first, then a StartMenu request on channel
	 * 0, then device requests on channel 1 are answered until channel 0 returns the final response
	 * or the loop counter runs out.
	 */
	public final ServiceResponse StartTransmissionFlow(String WorkstationID, String LanguageCode, String PrinterStatus) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {
		String sOverallResult = "Error";
		ServiceResponse oTempResp;
		int RequestID;

		oTempResp =  StartServiceFlow(WorkstationID, ServiceRequestType.TransmitTrx.toString(), LanguageCode , "0", PrinterStatus, "Extern");
		// Only a ValidationError from the pre-check lets the flow go on. Any other result is
		// handed back to the caller unchanged and no connection is opened.
		if (!ServiceResponseOverallResult.ValidationError.toString().equals(oTempResp.getOverallResult())) {
			return oTempResp;
		}

		TCPCommunication tcp = new TCPCommunication(this.mIPAddress, this.mIPPort0b, this.mIPPort1b, this.mEP);

		// The ID is taken before connecting, so the ConnectionError response and the final
		// response both carry the same RequestID.
		RequestID = GetNextRequestID();
		this.mEP.WriteEvent(EventPad.EventType.Info, "Transmission started", true, 2);

		try {
			tcp.InitializeChannels();
		}
		catch (java.lang.Exception ex) {
			this.mEP.WriteEvent(EventPad.EventType.Info, "Transmission ended - Result = ConnectionError", true, 2);

			// If the channels cannot be opened, a ConnectionError response is built by hand and
			// returned at once. No channel is closed on this path.
			oTempResp = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
					+ "<ServiceResponse WorkstationID=\"" + WorkstationID
					+ "\" RequestID=\"" + RequestID
					+ "\" RequestType=\"StartMenu"
					+ "\" OverallResult=\"ConnectionError"
					+ "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n"
					+ "</ServiceResponse>\r\n");

			return oTempResp;
		}

		// The request is sent as "StartMenu", with the same WorkstationID, language and printer
		// status as the pre-check.
		ServiceRequest oServReq = new ServiceRequest(WorkstationID, new Integer(RequestID).toString(), "StartMenu", LanguageCode,"0", PrinterStatus, "Extern");
		if(tcp.SendDataToChannel0(new ByteArray(oServReq.getXMLData()).getValue()))
		{
			int localTimeOut = mTimeOutGetMenu;
			int iRequestCategory = 0;
			// The pre-decrement allows mTimeOutGetMenu - 1 waits before the first data arrives.
			// With 5, that is at most 4 empty waits. Once any data arrives, the counter is raised
			// to mTimeOut (60), so the short limit only applies until the terminal first answers.
			while (--localTimeOut > 0) {
				byte[] baData = tcp.WaitDataFromChannels();
				ByteArray oBuffer = new ByteArray(baData);
				if (oBuffer.getLength() > 0) {
					// Every non-empty buffer restarts the count, so only a run of empty waits can
					// end the flow by timeout.
					localTimeOut = this.mTimeOut;
					if (tcp.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {
						this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
					}
					else if (tcp.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
						this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
					}
					else if (tcp.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
						this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
					}
					else if (tcp.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
						this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
						DeviceRequest oDevReq = new DeviceRequest(oBuffer.getText());
						FlowManagerEventArgs oFlowManagereventargs;
						this.mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + oDevReq.getRequestID(), true, 0);
						if (oDevReq.getOutDeviceTarget().equals("CashierDisplay")) {
							this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
							oFlowManagereventargs = new FlowManagerEventArgs(this, oBuffer.getText(), null, null, oDevReq, false, DeviceResponseInputType.None, 0, "", false);
							this.fireCashierDisplay(oFlowManagereventargs);
							String sOutDeviceResponseOutText = null;
							String sOutDeviceResponseInText = null;
							String sOutDeviceResponseInBoolean = null;
							// This counter lives outside the loop, so it counts GetMenu requests
							// across the whole flow, not per menu.
							if (oDevReq.getCommand().equals("GetMenu")) {
								// the first three GetMenu requests are answered with "2", the fourth with "1", later ones with nothing
								if (iRequestCategory == 0 || iRequestCategory == 1) {
									iRequestCategory++;
									sOutDeviceResponseOutText = "2";

								}else if (iRequestCategory == 2) {
									iRequestCategory++;
									sOutDeviceResponseOutText = "2";

								}else if (iRequestCategory == 3) {
									iRequestCategory++;
									sOutDeviceResponseOutText = "1";

								}
							}
							else if (oDevReq.getCommand().equals("GetChar")) {
								//!!! merchant pwd hardcoded (SHA-256)
								String sMerchantPassword;
								// The value hashed is the password text followed directly by the
								// unpredictable number from the request, with no separator. A new
								// number per request gives a new digest each time.
								sMerchantPassword = this.mMerchantPassword + oDevReq.getUnpredictableNumber();
								MessageDigest sha256;
								sha256 = MessageDigest.getInstance("SHA-256");
								// The bytes are encoded as UTF-8 before hashing, so the digest is
								// stable across platform default charsets.
								sha256.update(sMerchantPassword.getBytes("UTF-8"));
								byte[] digest = sha256.digest();
								StringBuffer hexString = new StringBuffer();
								// "%02x" writes each byte as two lower-case hex digits, unsigned
								// and zero-padded. For example, 0x0a gives "0a" and -1 gives "ff",
								// so a SHA-256 digest always becomes 64 characters.
								for (int i = 0; i < digest.length; i++) hexString.append(String.format("%02x", digest[i]));
								sOutDeviceResponseInText = hexString.toString();
							}
							else if(oDevReq.getCommand().equals("GetConfirmation")) {
								// This is read after fireCashierDisplay returns, so it reflects
								// whatever the listener stored in the event args.
								sOutDeviceResponseInBoolean = new Boolean(oFlowManagereventargs.getDeviceResponseInBoolean()).toString();
							}
							// For CashierDisplay, the input target and all three input values are
							// passed through. Values that were never set for the command stay
							// null.
							DeviceResponse oDevResp = null;
							// Success is taken from the event args after the listener has run. The
							// args are built with false, so the reply is "Failure" unless a
							// listener changes it.
							if (oFlowManagereventargs.getSuccess() == true) {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Success",
										oDevReq.getOutDeviceTarget(), 
										"Success", 
										oDevReq.getInDeviceTarget(),
										"Success",
										sOutDeviceResponseOutText,
										sOutDeviceResponseInText,
										sOutDeviceResponseInBoolean
										);

							}
							else {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Failure",
										oDevReq.getOutDeviceTarget(), 
										"Failure", 
										oDevReq.getInDeviceTarget(),
										"Failure",
										sOutDeviceResponseOutText,
										sOutDeviceResponseInText,
										sOutDeviceResponseInBoolean
										);
							}
							tcp.SendDataToChannel1(new ByteArray(oDevResp.getXMLData()).getValue());
						}
						else if (oDevReq.getOutDeviceTarget().equals("CustomerDisplay")) {
							this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
							oFlowManagereventargs = new FlowManagerEventArgs(this, oBuffer.getText(), null, null, oDevReq, false, DeviceResponseInputType.None, 0, "", false);
							this.fireCustomerDisplay(oFlowManagereventargs);

							// The output-only targets below reply with no input device and no
							// values, only the overall and output results.
							DeviceResponse oDevResp = null;
							if (oFlowManagereventargs.getSuccess() == true) {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Success",
										oDevReq.getOutDeviceTarget(), 
										"Success",
										null,
										null,
										null,
										null,
										null
										);

							}
							else {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Failure",
										oDevReq.getOutDeviceTarget(), 
										"Failure",
										null,
										null,
										null,
										null,
										null
										);
							}
							tcp.SendDataToChannel1(new ByteArray(oDevResp.getXMLData()).getValue());
						}
						else if (oDevReq.getOutDeviceTarget().equals("Printer")) {
							this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
							oFlowManagereventargs = new FlowManagerEventArgs(this, oBuffer.getText(), null, null, oDevReq, false, DeviceResponseInputType.None, 0, "", false);
							this.firePrinter(oFlowManagereventargs);

							DeviceResponse oDevResp = null;
							if (oFlowManagereventargs.getSuccess() == true) {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Success",
										oDevReq.getOutDeviceTarget(), 
										"Success",
										null,
										null,
										null,
										null,
										null
										);

							}
							else {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Failure",
										oDevReq.getOutDeviceTarget(), 
										"Failure",
										null,
										null,
										null,
										null,
										null
										);
							}
							tcp.SendDataToChannel1(new ByteArray(oDevResp.getXMLData()).getValue());
						}
						else if (oDevReq.getOutDeviceTarget().equals("JournalPrinter")) {
							this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
							oFlowManagereventargs = new FlowManagerEventArgs(this, oBuffer.getText(), null, null, oDevReq, false, DeviceResponseInputType.None, 0, "", false);
							this.fireJournalPrinter(oFlowManagereventargs);

							DeviceResponse oDevResp = null;
							if (oFlowManagereventargs.getSuccess() == true) {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Success",
										oDevReq.getOutDeviceTarget(), 
										"Success",
										null,
										null,
										null,
										null,
										null
										);

							}
							else {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Failure",
										oDevReq.getOutDeviceTarget(), 
										"Failure",
										null,
										null,
										null,
										null,
										null
										);
							}
							tcp.SendDataToChannel1(new ByteArray(oDevResp.getXMLData()).getValue());
						}
						else if (oDevReq.getOutDeviceTarget().equals("E-Journal")) {
							this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
							oFlowManagereventargs = new FlowManagerEventArgs(this, oBuffer.getText(), null, null, oDevReq, false, DeviceResponseInputType.None, 0, "", false);
							this.fireEJournal(oFlowManagereventargs);

							DeviceResponse oDevResp = null;
							if (oFlowManagereventargs.getSuccess() == true) {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Success",
										oDevReq.getOutDeviceTarget(), 
										"Success",
										null,
										null,
										null,
										null,
										null
										);

							}
							else {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Failure",
										oDevReq.getOutDeviceTarget(), 
										"Failure",
										null,
										null,
										null,
										null,
										null
										);
							}
							tcp.SendDataToChannel1(new ByteArray(oDevResp.getXMLData()).getValue());
						}
						else if (oDevReq.getOutDeviceTarget().equals("DeliveryBox")) {
							this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
							oFlowManagereventargs = new FlowManagerEventArgs(this, oBuffer.getText(), null, null, oDevReq, false, DeviceResponseInputType.None, 0, "", false);
							this.fireDeliveryBox(oFlowManagereventargs);

							DeviceResponse oDevResp = null;
							if (oFlowManagereventargs.getSuccess() == true) {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Success",
										oDevReq.getOutDeviceTarget(), 
										"Success",
										null,
										null,
										null,
										null,
										null
										);

							}
							else {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Failure",
										oDevReq.getOutDeviceTarget(), 
										"Failure",
										null,
										null,
										null,
										null,
										null
										);
							}
							tcp.SendDataToChannel1(new ByteArray(oDevResp.getXMLData()).getValue());
						}
						else {
							// An unrecognised target is still answered, so the terminal always
							// gets a reply on channel 1 for each request.
							this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
							oFlowManagereventargs = new FlowManagerEventArgs(this, oBuffer.getText(), null, null, oDevReq, false, DeviceResponseInputType.None, 0, "", false);

							this.fireUnknown(oFlowManagereventargs);

							DeviceResponse oDevResp = null;
							if (oFlowManagereventargs.getSuccess() == true) {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Success",
										oDevReq.getOutDeviceTarget(), 
										"Success",
										null,
										null,
										null,
										null,
										null
										);

							}
							else {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Failure",
										oDevReq.getOutDeviceTarget(), 
										"Failure",
										null,
										null,
										null,
										null,
										null
										);
							}
							tcp.SendDataToChannel1(new ByteArray(oDevResp.getXMLData()).getValue());
						}
					}
					else if (tcp.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
						this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
					}
					else if (tcp.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
						this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
						// The overall result of the flow is whatever the terminal's channel 0
						// response reports.
						sOverallResult = new ServiceResponse(oBuffer.getText()).getOverallResult();

						// This leaves the loop with the counter still above zero, so the timeout
						// check below does not overwrite the result.
						break; // break out of parent While loop
					}
					else if (tcp.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {
						this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
					}
					else {
						this.mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
					}
				}
				this.mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(localTimeOut).toString(), true, 0);
			}
			// The counter reaches exactly 0 only when the loop ran out of waits, which tells a
			// timeout apart from a break.
			if (localTimeOut == 0) {
				this.mEP.WriteEvent(EventPad.EventType.Info, "Transmission ended - Flow has timed out", true, 2);
				sOverallResult = "FlowTimedOut";
			}
		}
		else {
			// If the StartMenu request could not be sent, the loop is skipped and the result is
			// "Error".
			sOverallResult = "Error";
		}
		// The channels are closed on every path that got past InitializeChannels, including a
		// timeout and a failed send.
		closeCommunicationChannel(tcp);
		this.mEP.WriteEvent(EventPad.EventType.Info, "Transmission ended - Result = " + sOverallResult, true, 2);
		
		// The caller gets a minimal response that holds only the IDs, the request type and the
		// result. The terminal's own response body is not passed on.
		oTempResp = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + "<ServiceResponse WorkstationID=\"" + WorkstationID
				+ "\" RequestID=\"" + RequestID
				+ "\" RequestType=\"StartMenu"
				+ "\" OverallResult=\"" + sOverallResult
				+ "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n"
				+ "</ServiceResponse>\r\n");

		return oTempResp;
	}



	public final ServiceResponse StartFinalBalanceFlow(String WorkstationID, LanguageCode oLanguageCode, PrinterStatus oPrinterStatus) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException {
		// Converts the enum arguments to their string form and delegates to the overload that
		// takes strings.
		return this.StartFinalBalanceFlow(WorkstationID, oLanguageCode.toString(), oPrinterStatus.toString());
	}

}
