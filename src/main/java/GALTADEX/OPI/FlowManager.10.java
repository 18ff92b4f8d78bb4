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

public class FlowManager
{
	private EventPad mEP;
	private String mIPAddress;
	private int mIPPort0b;
	private int mIPPort1b;
	private int mTimeOut = 60;
	private int mTimeOutGetMenu = 5;
	private String mMerchantPassword = "99999";

	private ServiceResponse StartDeactivationFlowV10(String sWorkstationID, String sLanguageCode, String sPrinterStatus) throws
	IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		DeviceRequest deviceRequest = null;
		// Holds one of three outcomes: "Error" if nothing is received, "FlowTimedOut", or the
		// terminal's OverallResult.
		String sServiceResponseOverallResult = "Error";		// Error / FlowTimedOut / OverallResult of the ServiceResponse
		ByteArray baCommunication = null;
		// A fresh connection is made per flow. It is closed at the end whenever setup succeeded,
		// on both the timeout and the response path.
		TCPCommunication TCPComm = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
		// Taken before connecting, so every response built below carries this ID.
		int nRequestID = GetNextRequestID();

		try
		{
			// If the channels cannot be set up, nothing is sent. A StartMenu response with
			// OverallResult ConnectionError is built locally instead.
			TCPComm.InitializeChannels();
		}
		catch (Exception e)
		{
			mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = " + "ConnectionError",true, 2);

			// The same request ID that would have gone out is used here, so the caller can still
			// match this reply.
			ServiceResponse serviceResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
					+ "<ServiceResponse WorkstationID=\"" + sWorkstationID + "\" RequestID=\"" + nRequestID + "\" " +
					"RequestType=\"StartMenu\" " + "OverallResult=\"ConnectionError\" " +
					"xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
			return serviceResponse;
		}

		// The request type is StartMenu. The literal "0" and "Extern" are passed through
		// unchanged.
		ServiceRequest serviceRequest = new ServiceRequest(sWorkstationID, new Integer(nRequestID).toString(),
				"StartMenu", sLanguageCode, "0", sPrinterStatus, "Extern");

		boolean bResult = TCPComm.SendDataToChannel0(new ByteArray(serviceRequest.getXMLData()).getValue());
		if (bResult)
		{
			int nTimeOut = mTimeOutGetMenu;
			// Shared across the whole flow, so the scripted menu answers follow the order in which
			// GetMenu requests arrive, not which menu is shown.
			int nStep = 0; // number of GetMenu requests answered so far

			// Pre-decrement means the first wait allows mTimeOutGetMenu - 1 passes, 4 with the
			// default of 5. The loop ends with nTimeOut at exactly 0 only when the countdown runs
			// out. A break leaves it above 0.
			while (--nTimeOut > 0)
			{
				// Empty data does not reset the countdown. It only costs one pass of the loop.
				baCommunication = new ByteArray(TCPComm.WaitDataFromChannels());
				if (baCommunication.getLength() > 0)
				{
					// Any received data restarts the countdown with the longer mTimeOut, 60 by
					// default. The short startup limit therefore applies only until the terminal
					// first answers.
					nTimeOut = mTimeOut;

					// The status is read after each receive and decides how the data just received
					// is treated. Only two states act on the data: Channel1RequestReceived and
					// Channel0ResponseReceived.
					if (TCPComm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
					}
					else if (TCPComm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
					}
					else if (TCPComm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
					}
					else if (TCPComm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);

						// Channel 1 carries device requests from the terminal. Every branch below
						// answers on the same channel before the loop waits again.
						deviceRequest = new DeviceRequest(baCommunication.getText());
						mEP.WriteEvent(EventPad.EventType.Info, "RequestID = "+ deviceRequest.getRequestID(), true, 0);

						if (deviceRequest.getOutDeviceTarget().equals("CashierDisplay"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
							// The handler gets the raw XML text and the parsed request. Its
							// getSuccess() result after firing picks a Success or Failure
							// response.
							FlowManagerEventArgs fmEventArgs = new FlowManagerEventArgs(this, baCommunication.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireCashierDisplay(fmEventArgs);
							DeviceResponse deviceResponse;

							String sDeviceResponseInputString = null;
							String sDeviceResponseInputNumeric = null;
							String sDeviceResponseInputBoolean = null;


							if (deviceRequest.getCommand().equals("GetMenu"))
							{
								// The first two GetMenu requests get "2" and the next two get "1".
								// From the fifth on, no branch matches and the numeric input stays
								// null.
								if (nStep == 0 || nStep == 1)
								{
									sDeviceResponseInputNumeric = "2";
									nStep++;
								}
								else if (nStep == 2 || nStep == 3)
								{
									sDeviceResponseInputNumeric = "1";
									nStep++;
								}
							}
							else if (deviceRequest.getCommand().equals("GetChar"))
							{
								// Challenge answer: hex SHA-256 of merchant password + unpredictable number
							    String sClearChallenge = mMerchantPassword + deviceRequest.getUnpredictableNumber();

						        MessageDigest digest = MessageDigest.getInstance("SHA-256");
						        // Hashing UTF-8 bytes makes the result independent of the
						        // platform's default charset.
						        byte[] baHash = digest.digest(sClearChallenge.getBytes("UTF-8"));
						        StringBuffer hexString = new StringBuffer();
						        for (int i=0; i<baHash.length; i++) {
						            hexString.append(String.format("%02x", baHash[i]));
						        }
								sDeviceResponseInputString = hexString.toString();
							}
							else if (deviceRequest.getCommand().equals("GetConfirmation"))
								sDeviceResponseInputBoolean = (new Boolean(fmEventArgs.getDeviceResponseInBoolean())).toString();

							// Success and Failure differ only in the three result strings. Any
							// input values set above are sent in both cases.
							if (fmEventArgs.getSuccess())
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", deviceRequest.getInDeviceTarget(), "Success", sDeviceResponseInputNumeric, sDeviceResponseInputString, sDeviceResponseInputBoolean);
							else
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", deviceRequest.getInDeviceTarget(), "Failure", sDeviceResponseInputNumeric, sDeviceResponseInputString, sDeviceResponseInputBoolean);

							// bResult is overwritten here but not checked. The loop continues
							// waiting either way.
							bResult = TCPComm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());

						}
						else if (deviceRequest.getOutDeviceTarget().equals("CustomerDisplay"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
							FlowManagerEventArgs fmEventArgs = new FlowManagerEventArgs(this, baCommunication.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireCustomerDisplay(fmEventArgs);

							// Send DeviceResponse on channel 1
							DeviceResponse deviceResponse;
							// Display, printer, journal and unknown targets answer with output
							// results only. Input target, results and values are null.
							if (fmEventArgs.getSuccess())
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							else
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);

							bResult = TCPComm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						}
						else if (deviceRequest.getOutDeviceTarget().equals("Printer"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
							FlowManagerEventArgs fmEventArgs = new FlowManagerEventArgs(this, baCommunication.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							firePrinter(fmEventArgs);

							// Send DeviceResponse on channel 1
							DeviceResponse deviceResponse;
							if (fmEventArgs.getSuccess())
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							else
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);

							bResult = TCPComm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						}
						else if (deviceRequest.getOutDeviceTarget().equals("JournalPrinter"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
							FlowManagerEventArgs fmEventArgs = new FlowManagerEventArgs(this, baCommunication.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireJournalPrinter(fmEventArgs);

							// Send DeviceResponse on channel 1
							DeviceResponse deviceResponse;
							if (fmEventArgs.getSuccess())
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							else
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);

							bResult = TCPComm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						}
						else if (deviceRequest.getOutDeviceTarget().equals("E-Journal"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
							FlowManagerEventArgs fmEventArgs = new FlowManagerEventArgs(this, baCommunication.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireEJournal(fmEventArgs);

							// Send DeviceResponse on channel 1
							DeviceResponse deviceResponse;
							if (fmEventArgs.getSuccess())
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							else
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);

							bResult = TCPComm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						}
						else if (deviceRequest.getOutDeviceTarget().equals("DeliveryBox"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
							FlowManagerEventArgs fmEventArgs = new FlowManagerEventArgs(this, baCommunication.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireDeliveryBox(fmEventArgs);

							// Send DeviceResponse on channel 1
							DeviceResponse deviceResponse;
							if (fmEventArgs.getSuccess())
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							else
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);

							bResult = TCPComm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						}
						else
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
							FlowManagerEventArgs fmEventArgs = new FlowManagerEventArgs(this, baCommunication.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireUnknown(fmEventArgs);

							// Send DeviceResponse on channel 1
							DeviceResponse deviceResponse;
							if (fmEventArgs.getSuccess())
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							else
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);

							bResult = TCPComm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						}
					}
					else if (TCPComm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
					}
					else if (TCPComm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
						// Only the OverallResult of the terminal's reply is kept. The response
						// returned below is rebuilt from the local workstation and request IDs.
						ServiceResponse serviceResponse = new ServiceResponse(baCommunication.getText());
						sServiceResponseOverallResult = serviceResponse.getOverallResult();
						break;
					}
					else if (TCPComm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
					}
					else
					{
						mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
					}
				}
				mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + (new Integer(nTimeOut).toString()), true, 0);
			}

			// Only the countdown running out leaves nTimeOut at 0. A break on
			// Channel0ResponseReceived leaves it positive and keeps the terminal's OverallResult.
			if (nTimeOut == 0)
			{
				mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Flow has timed out", true, 2);
				sServiceResponseOverallResult = "FlowTimedOut";
			}
		}
		else sServiceResponseOverallResult = "Error";

		// Runs on every path after the channels were set up: normal end, timeout and send failure.
		closeCommunicationChannel(TCPComm);

		mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = " + sServiceResponseOverallResult,true, 2);
		// The XML is built by concatenation, so sWorkstationID goes into the attribute exactly as
		// given.
		ServiceResponse serviceResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
				"<ServiceResponse WorkstationID=\"" + sWorkstationID + "\" RequestID=\"" + nRequestID + "\" " +
				"RequestType=\"StartMenu\" " + "OverallResult=\"" + sServiceResponseOverallResult + "\" " +
				"xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
		return serviceResponse;
	}

	public final ServiceResponse StartTransmissionFlow(String sWorkstationID, LanguageCode nLanguageCode, PrinterStatus nPrinterStatus) throws NoSuchAlgorithmException, IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		// The enum overload converts both arguments with toString() and delegates to the String
		// overload.
		return this.StartTransmissionFlow(sWorkstationID, nLanguageCode.toString(), nPrinterStatus.toString());
	}
}
