package GALTADEX.OPI;
import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;
import GALTADEX.OPI.Message.ServiceRequest;
import GALTADEX.OPI.Message.ServiceResponse;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * The FlowManager class contains methods that can be used to start an OPI service flow and processes the device
 * requests received from the terminal during that flow.
 */
public class FlowManager {

	private EventPad mEP;
	private String mIPAddress;
	private int mIPPort0b;
	private int mIPPort1b;
	/**
	 * Wait cycles granted after each message from the terminal, so an active customer interaction
	 * keeps the flow alive.
	 */
	private int mTimeOut = 60;
	/**
	 * Shorter budget that applies only until the terminal sends its first data.
	 */
	private int mTimeOutInitialDeviceRequest = 1 * 10;
	/**
	 * Blocks a second flow from starting while one is running. Every return after it is set resets
	 * it, and a busy call returns before touching it.
	 */
	private boolean mBusy = false;




	/**
	 * Send a GetStatus to the terminal.
	 *
	 * @param workstationID
	 * @param languageCode
	 * @param printerStatus
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws TransformerException
     */
	public final ServiceResponse StartGetStatusFlow(String workstationID, LanguageCode languageCode,
			PrinterStatus printerStatus) throws IOException, InterruptedException,
			SAXException, ParserConfigurationException, TransformerException {
		// Convenience overload that passes the enum values on as their string form.
		return StartGetStatusFlow(workstationID, languageCode.toString(), printerStatus.toString());
	}

	/**
	 * Send a service request to the terminal and process the device requests it sends. Repeat this until the final
	 * service response is received from the terminal or the flow times out.
	 *
	 * @param workstationID
	 * @param requestType
	 * @param requestData
	 * @param languageCode
	 * @param currencyCode
	 * @param requestOptions
	 * @throws IOException 
	 * @throws InterruptedException
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 * @throws TransformerException 
	 */
	public final ServiceResponse StartServiceFlow(String workstationID, String requestType, String requestData,
			String languageCode, String currencyCode, String requestOptions) throws IOException, InterruptedException,
			SAXException, ParserConfigurationException, TransformerException {


		// Initialize local parameters
		TCPCommunication tcpCommunication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
		// Stays "Error" when the service request can't be sent. In that case the loop is skipped
		// and this text is what reaches the final ServiceResponse.
		String strResult = "Error";
		// Counts wait cycles, not seconds. The pre-decrement in the loop gives 9 empty waits for
		// the terminal's first reply, and each received message then allows 59 more.
		int lTimeOut = mTimeOutInitialDeviceRequest;
		DeviceRequest deviceRequest;

		// Taken before the busy and connection checks so that even the synthetic Busy and
		// ConnectionError responses carry a request ID.
		int requestID = GetNextRequestID();
		
		// Write log
		mEP.WriteEvent(EventPad.EventType.Info, "Service flow started", true, 2);

		// Check if PinPad is not busy
		if (mBusy == true) {
			// Pin Pad is busy

			// Write log
			mEP.WriteEvent(EventPad.EventType.Info, "Service flow ended - Result = " + "Busy",
					true, 2);

			// Build XML
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\""
					+ workstationID + "\" RequestID=\"" + requestID + "\" RequestType=\"" + requestType
					+ "\" OverallResult=\"Busy\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n</ServiceResponse>\r\n";

			// Return XML
			return new ServiceResponse(xml);
		}

		// Set busy flag
		mBusy = true;

		// Initialize channels
		try {
			// Any exception here counts as ConnectionError. The busy flag is cleared before
			// returning so later flows can still start.
			tcpCommunication.InitializeChannels();
		} catch (Exception ex) {
			// Couldn't open the connection to the PinPad

			// Write log
			mEP.WriteEvent(EventPad.EventType.Info, "Service flow ended - Result = " + "ConnectionError",
					true, 2);

			// Reset busy flag
			mBusy = false;

			// Build XML
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\""
					+ workstationID + "\" RequestID=\"" + requestID + "\" RequestType=\"" + requestType
					+ "\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n</ServiceResponse>\r\n";

			// Return XML
			return new ServiceResponse(xml);
		}

		// Compose request
		ServiceRequest request = new ServiceRequest(workstationID, new Integer(requestID).toString(), requestType, requestData, languageCode, currencyCode,
				requestOptions);

		// Send request to channel
		boolean bSendSucces = tcpCommunication.SendDataToChannel0(new ByteArray(request.getXMLData()).getValue());

		// Process device requests until the service response arrives or the flow times out
		if (bSendSucces) {

			// Enter OPI flow loop
			while (--lTimeOut > 0) {

				// Wait for data from the terminal
				ByteArray baData = new ByteArray(tcpCommunication.WaitDataFromChannels());

				// Process data
				if (baData.getLength() > 0) {

					// Reset the timeout to mTimeOut because the terminal is
					// interacting with the customer
					lTimeOut = mTimeOut;

					// Process data received from the terminal
					if (tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {

						// Log only
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);

					} else if (tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {

						// Log only
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady",
								true, 0);

					} else if (tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {

						// Log only
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);

					} else if (tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {

						// Write log
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);

						// Parse the device request
						deviceRequest = new DeviceRequest(baData.getText());

						// Write log
						mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + deviceRequest.getRequestID(), true, 0);

						// Dispatch uses an exact, case-sensitive match on the output device
						// target. Any value not listed, including a differently cased one, goes to
						// the Unknown handler.
						if (deviceRequest.getOutDeviceTarget().equals("CashierDisplay")) {

							// Write log
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);

							// Create device request event
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, baData.getText(), null, null, deviceRequest, false,
									DeviceResponseInputType.None, 0, "", false);

							// Fire device request event
							fireCashierDisplay(e);

							// Compose device response depending on the result of the device request
							DeviceResponse deviceResponse;
							// The handler reports its outcome through the event object, and the
							// args start with success false. A listener that leaves it untouched
							// therefore produces a Failure response. Only CashierDisplay echoes
							// the input device target and result; the other targets pass null for
							// them.
							if (e.getSuccess()) {
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success",
										deviceRequest.getOutDeviceTarget(), "Success", deviceRequest.getInDeviceTarget(),
										"Success", null, null, null);
							} else {
								// On failure the overall, output and input results are all
								// "Failure", so the terminal sees one consistent outcome.
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure",
										deviceRequest.getOutDeviceTarget(), "Failure", deviceRequest.getInDeviceTarget(),
										"Failure", null, null, null);
							}

							// Send data back to the pinpad
							tcpCommunication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());

						} else if (deviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {

							// Write log
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);

							// Create device request event
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, baData.getText(), null, null, deviceRequest, false,
									DeviceResponseInputType.None, 0, "", false);

							// Fire device request event
							fireCustomerDisplay(e);

							// Output only, so the input target and result stay null, unlike
							// CashierDisplay.
							DeviceResponse deviceResponse;
							if (e.getSuccess()) {
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success",
										deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							} else {
								// Same Failure shape as the other output-only targets.
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure",
										deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}

							// Send data back to the pinpad
							tcpCommunication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());

						} else if (deviceRequest.getOutDeviceTarget().equals("Printer")) {

							// Write log
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);

							// Create device request event
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, baData.getText(), null, null, deviceRequest, false,
									DeviceResponseInputType.None, 0, "", false);

							// Fire device request event
							firePrinter(e);

							// Compose device response depending on the result of the device request
							DeviceResponse deviceResponse;
							// A printer request that no listener marks successful is answered as
							// Failure.
							if (e.getSuccess()) {
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success",
										deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							} else {
								// Output-only Failure response, mirroring the success branch.
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure",
										deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}

							// Send data back to the pinpad
							tcpCommunication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());

						} else if (deviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {

							// Write log
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);

							// Create device request event
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, baData.getText(), null, null, deviceRequest, false,
									DeviceResponseInputType.None, 0, "", false);

							// Fire device request event
							 fireJournalPrinter(e);

							// Compose device response depending on the result of the device request
							DeviceResponse deviceResponse;
							// Same success rule as the other targets: only a listener setting
							// success yields "Success".
							if (e.getSuccess()) {
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success",
										deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							} else {
								// Failure response when the journal printer handler did not report
								// success.
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure",
										deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}

							// Send data back to the terminal
							tcpCommunication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());

						} else if (deviceRequest.getOutDeviceTarget().equals("E-Journal")) {

							// Write log
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 2);

							// Create device request event
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, baData.getText(), null, null, deviceRequest, false,
									DeviceResponseInputType.None, 0, "", false);

							// Fire device request event
							fireEJournal(e);

							// Compose device response depending on the result of the device request
							DeviceResponse deviceResponse;
							// E-Journal requests are logged at a different level than most
							// targets, but they are answered the same way.
							if (e.getSuccess()) {
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success",
										deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							} else {
								// Failure response for the E-Journal target.
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure",
										deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}

							// Send data back to the terminal
							tcpCommunication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());

						} else if (deviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {

							// Write log
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);

							// Create device request event
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, baData.getText(), null, null, deviceRequest, false,
									DeviceResponseInputType.None, 0, "", false);

							// Fire device request event
							fireDeliveryBox(e);

							// Compose device response depending on the result of the device request
							DeviceResponse deviceResponse;
							// DeliveryBox follows the same output-only response pattern.
							if (e.getSuccess()) {
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success",
										deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							} else {
								// Failure response for the DeliveryBox target.
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure",
										deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}

							// Send data back to the terminal
							tcpCommunication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						} else {

							// Write log
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);

							// Create device request event
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, baData.getText(), null, null, deviceRequest, false,
									DeviceResponseInputType.None, 0, "", false);

							// Fire the Unknown event
							fireUnknown(e);

							// Compose the device response
							DeviceResponse deviceResponse;
							// Unknown targets are still answered, so the terminal always gets a
							// device response on channel 1. If the listener doesn't set success,
							// the answer is Failure.
							if (e.getSuccess()) {
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success",
										deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							} else {
								// Echoes the unrecognised output target back to the terminal
								// unchanged.
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure",
										deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}

							// Send data back to the terminal
							tcpCommunication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						}

					} else if (tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {

						// Log only
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);

					} else if (tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {

						// Finish the OPI flow (exit the OPI flow loop)
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseRecieved",
								true, 0);
						// The terminal's final answer arrives on channel 0. It is parsed into a
						// ServiceResponse and its XML becomes the flow result.
						strResult = new ServiceResponse(baData.getText()).getXMLData();
						// Receiving data had just reset lTimeOut to a positive value, so breaking
						// here skips the timeout branch below.
						break;

					} else if (tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {

						// Log only
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error",  true, 2);

					} else {

						// Log only
						mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
					}
				}

				// Write log
				mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);
			}

			// The loop ran out without a service response
			if (lTimeOut == 0) {

				// Write log
				mEP.WriteEvent(EventPad.EventType.Info, "Service flow ended - Flow has timed out", true, 2);
				// Finish the OPI flow
				closeCommunicationChannel(tcpCommunication);

				// Write log
				mEP.WriteEvent(EventPad.EventType.Info, "Service flow ended - Result = " + "FlowTimedOut", true, 2);

				// Reset busy flag
				mBusy = false;

				// Build XML
				String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\""
						+ workstationID + "\" RequestID=\"" + requestID + "\" RequestType=\"" + requestType
						+ "\" OverallResult=\"FlowTimedOut\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n</ServiceResponse>\r\n";

				// Return XML
				return new ServiceResponse(xml);
			}
		}

		// Finish the OPI flow
		closeCommunicationChannel(tcpCommunication);

		// Write log
		mEP
				.WriteEvent(EventPad.EventType.Info, "Service flow ended - Result = " + strResult, true, 2);

		// Reset busy flag
		mBusy = false;

		// Return response associated with the current RequestID
		return new ServiceResponse(strResult);
	}

	
}
