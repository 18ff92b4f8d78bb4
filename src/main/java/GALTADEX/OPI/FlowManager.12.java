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

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class FlowManager {
	private EventPad mEP;

	// Protokol
	private String mIPAddress;
	private int mIPPort0b;
	private int mIPPort1b;
	/**
	 * Both timeouts count calls to WaitDataFromChannels in the v9 loop, not seconds measured by
	 * this class.
	 */
	private int mTimeOut = 60;
	/**
	 * This limits the waits before the terminal's first data. mTimeOut takes over once any data
	 * arrives.
	 */
	private int mTimeOutGetMenu = 5;

	private String mMerchantPassword = "99999";

    // Final balance flow: starts the transaction, checks the terminal status, and answers
    // device requests from the terminal until the flow ends or times out.
    public final ServiceResponse StartFinalBalanceFlow(String strWorkstationID, String strEJournalSection, String strLanguageCode) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException 
    {
      ServiceResponse objServiceResponse;
      boolean blnResponse;
      
      objServiceResponse = StartServiceFlow(strWorkstationID, ServiceRequestType.TransmitTrx.toString(), strEJournalSection, "0", strLanguageCode, "Extern");
      // Only a ValidationError from TransmitTrx moves on to the status check; any other result,
      // including Success, is handed straight back to the caller.
      if (!ServiceResponseOverallResult.ValidationError.toString().equals(objServiceResponse.getOverallResult())) {
			return objServiceResponse;
      }
      // A Success here picks the branch on terminal status, a ValidationError falls back to the v9
      // menu flow, and any other result is returned unchanged.
      objServiceResponse = StartGetStatusFlow(strWorkstationID, strEJournalSection, strLanguageCode);
      if (ServiceResponseOverallResult.Success.toString().equals(objServiceResponse.getOverallResult())) {
			blnResponse = true;
      } else if (ServiceResponseOverallResult.ValidationError.toString().equals(objServiceResponse.getOverallResult())) {
			blnResponse = false;
      }
      else {
			return objServiceResponse;
      }
      
	  // From here on, the outcome is built from the terminal status and sub-status pair. Only the
	  // exact pairs Idle/Ok, Loggedout/Deactivated and Inoperable/DayClosed are recognised.
	  if (blnResponse) {
		  mEP.WriteEvent(EventPad.EventType.Info, "Final balance started", true, 2);
		  // the result depends on the current terminal status
		  if (objServiceResponse.getTerminalStatus().equals("Idle") && objServiceResponse.getTerminalSubStatus().equals("Ok")) {
			  mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = " + "Activated", true, 2);
			  // The Idle/Ok pair is reported as Activated without running any balance flow.
			  return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
						"<ServiceResponse WorkstationID=\"" + strWorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"Activated\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
						"</ServiceResponse>\r\n");
		  }
		  // A deactivated terminal runs the v10 final balance first and then reads the status
		  // again, so the reported result reflects the state after the balance.
		  if (objServiceResponse.getTerminalStatus().equals("Loggedout") && objServiceResponse.getTerminalSubStatus().equals("Deactivated")) {
			  ServiceResponse objFinalBalanceResponse = StartFinalBalanceFlowV10(strWorkstationID, strEJournalSection, strLanguageCode);
			  if (ServiceResponseOverallResult.Success.toString().equals(objFinalBalanceResponse.getOverallResult())) {
				  objFinalBalanceResponse = StartGetStatusFlow(strWorkstationID, strEJournalSection, strLanguageCode);
				  if (ServiceResponseOverallResult.Success.toString().equals(objFinalBalanceResponse.getOverallResult())) {
					  if (objFinalBalanceResponse.getTerminalStatus().equals("Idle") && objFinalBalanceResponse.getTerminalSubStatus().equals("Ok")) {
						  mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = " + "Activated", true, 2);
						  return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
									"<ServiceResponse WorkstationID=\"" + strWorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"Activated\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
									"</ServiceResponse>\r\n");
					  }
					  if (objFinalBalanceResponse.getTerminalStatus().equals("Loggedout") && objFinalBalanceResponse.getTerminalSubStatus().equals("Deactivated")) {
						  mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = " + "Deactivated", true, 2);
						  return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
									"<ServiceResponse WorkstationID=\"" + strWorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"Deactivated\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
									"</ServiceResponse>\r\n");
					  }
					  // In this branch the status response itself is returned, while the same pair
					  // at the top level produces a built DayClosed response.
					  if (objFinalBalanceResponse.getTerminalStatus().equals("Inoperable") && objFinalBalanceResponse.getTerminalSubStatus().equals("DayClosed")) {
						  return objFinalBalanceResponse;
					  }
					  mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = " + "UnknownStatus", true, 2);
					  return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
								"<ServiceResponse WorkstationID=\"" + strWorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"UnknownStatus\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
								"</ServiceResponse>\r\n");
				  }
			  }
			  // This is reached when either the v10 flow or the second status request did not
			  // return Success, and that response is passed back as it is.
			  return objFinalBalanceResponse;
		  }
		  if (objServiceResponse.getTerminalStatus().equals("Inoperable") && objServiceResponse.getTerminalSubStatus().equals("DayClosed")) {
			  mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = " + "DayClosed", true, 2);
			  return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
						"<ServiceResponse WorkstationID=\"" + strWorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"DayClosed\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
						"</ServiceResponse>\r\n");
		  }
		  // Any other status pair is reported as UnknownStatus instead of an error.
		  mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = " + "UnknownStatus", true, 2);
		  return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
					"<ServiceResponse WorkstationID=\"" + strWorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"UnknownStatus\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
					"</ServiceResponse>\r\n");
      } else {
    	  // The v9 flow opens its own channels and sends a StartMenu request instead of using the
    	  // status path.
    	  objServiceResponse = StartFinalBalanceFlowV09(strWorkstationID, strEJournalSection, strLanguageCode);
      }
      return objServiceResponse;
    }
    
    private final ServiceResponse StartFinalBalanceFlowV09(String strWorkstationID, String strEJournalSection, String strLanguageCode) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException 
    { 
      // This stays "Error" unless a channel 0 response supplies the overall result or the loop
      // times out. That includes the case where the request could not be sent.
      String strOverallResult = "Error";

    	ServiceRequest objServiceRequest;

    	TCPCommunication objOPIProtocol = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);

		  // The request ID is taken before connecting, so the ConnectionError response carries the
		  // same ID that the StartMenu request would have used.
		  int intRequestID = GetNextRequestID();      

		  mEP.WriteEvent(EventPad.EventType.Info, "Final balance started (v9)", true, 2);

      try {
			  objOPIProtocol.InitializeChannels();
      } 
		  catch (Exception objException) {
			  mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended (v9) - Result = " + "ConnectionError", true, 2);
			  return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
						"<ServiceResponse WorkstationID=\"" + strWorkstationID + "\" RequestID=\"" + intRequestID + "\" RequestType=\"StartMenu\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
						"</ServiceResponse>\r\n");
		  }
		  // The request ID is sent as its decimal string, which matches the RequestID written into
		  // the final response.
		  objServiceRequest = new ServiceRequest(strWorkstationID, (new Integer(intRequestID)).toString(), "StartMenu", strEJournalSection, "0", strLanguageCode, "Extern");
      if (objOPIProtocol.SendDataToChannel0(new ByteArray(objServiceRequest.getXMLData()).getValue())) 
      {
		    int lTimeOut = mTimeOutGetMenu;
		    int intGetMenuCount = 0;
		    // The counter is decremented before the test, so mTimeOutGetMenu = 5 allows at most 4
		    // empty waits before the first data arrives. After any data it is reset to mTimeOut,
		    // which allows 59 further empty waits. A value of 1 would skip the loop entirely and
		    // report FlowTimedOut.
		    while (--lTimeOut > 0) 
        {
            ByteArray objByteArrayData = new ByteArray(objOPIProtocol.WaitDataFromChannels());
            if (objByteArrayData.getLength() > 0) 
			    {
                // Any non-empty read resets the counter to mTimeOut, so the flow times out only
                // after that many consecutive empty waits, not after a total time.
                lTimeOut = mTimeOut;  // naštartuj mTimeOut relácií
				
                // Only Channel0ResponseReceived and Channel1RequestReceived act on the data. The
                // other statuses are logged and the loop keeps waiting.
                if (objOPIProtocol.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {
      				    mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);

				        } else if (objOPIProtocol.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
                    mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);

                } else if (objOPIProtocol.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
      					  mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
      				
                } else if (objOPIProtocol.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
      					  mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
      					  // The overall result is copied from the terminal's service response text
      					  // as it is, and later becomes the OverallResult of the returned
      					  // response.
      					  strOverallResult = (new ServiceResponse(objByteArrayData.getText())).getOverallResult();
      				    // The break leaves lTimeOut at mTimeOut, never 0, so the timeout check
      				    // below does not overwrite the result taken from the terminal's response.
      				    break;  // final balance flow bol skončil 
      				
                } else if (objOPIProtocol.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
      					  mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
				
					  // objByteArrayData deserialize do DeviceRequest
                    DeviceRequest objDeviceRequest = new DeviceRequest(objByteArrayData.getText());
                    mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + objDeviceRequest.getRequestID(), true, 0);				
                    
                    // Targets are matched by exact, case-sensitive string comparison. A request
                    // whose target matches none of the branches goes to the Unknown branch.
                    if (objDeviceRequest.getOutDeviceTarget().equals("CashierDisplay")) 
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);

                        // Each handler gets fresh event args that carry the raw text and the
                        // parsed request. The reply is built from the args after the fire call has
                        // returned.
                        FlowManagerEventArgs objFlowManagerEventArgs = new FlowManagerEventArgs(this, objByteArrayData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                        fireCashierDisplay(objFlowManagerEventArgs);
                              
					      // Every CashierDisplay request is answered on channel 1 after the
					      // listener runs. This reply includes the input device target, which the
					      // other targets send as null.
					      DeviceResponse objDeviceResponse;												
                        String strDataChar = null;
                        String strDataMask = null;
                        String strDataConfirmation = null;
                        if (objDeviceRequest.getCommand().equals("GetMenu")) 
                        {
                           // The menu answers follow the order of GetMenu requests. The first
                           // three get "2" and the fourth gets "3". From the fifth on, strDataChar
                           // stays null and the response carries no character. The count is kept
                           // per call of this method.
                           if( intGetMenuCount == 0 || intGetMenuCount == 1) {
                              strDataChar = "2";
                              intGetMenuCount++;
                           }
                           else if (intGetMenuCount == 2) { 
                              strDataChar = "2";
                              intGetMenuCount++;
                           }
                           else if (intGetMenuCount == 3) {
                              strDataChar = "3";
                              intGetMenuCount++;
                           }

					      } else if (objDeviceRequest.getCommand().equals("GetChar")) {
						                // SHA-256 of the merchant password and the terminal's unpredictable number, as hex
						                String strInput = mMerchantPassword + objDeviceRequest.getUnpredictableNumber();
					                  MessageDigest objMessageDigest = MessageDigest.getInstance("SHA-256");
						                objMessageDigest.update(strInput.getBytes("UTF-8"));
						                byte[] objMessageDigestData = objMessageDigest.digest();
						                StringBuffer objMessageDigestDataHex = new StringBuffer();
						                for (int i = 0; i < objMessageDigestData.length; i++) {
							                  objMessageDigestDataHex.append(String.format("%02x", objMessageDigestData[i]));
						                }
						                strDataMask = objMessageDigestDataHex.toString();
					      } else if (objDeviceRequest.getCommand().equals("GetConfirmation")) {
                           // The confirmation is read from the event args after fireCashierDisplay
                           // has returned, so it reflects whatever the listener set on them.
                           strDataConfirmation = (new Boolean(objFlowManagerEventArgs.getDeviceResponseInBoolean())).toString(); 
					      }
						        // The Success or Failure values come from the listener's result on
						        // the event args. The char, mask and confirmation fields are sent
						        // in either case, and fields not set for this command remain null.
						        if (objFlowManagerEventArgs.getSuccess()) {
							        objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(),	objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(),
							        "Success", objDeviceRequest.getOutDeviceTarget(), "Success", objDeviceRequest.getInDeviceTarget(), "Success", strDataChar, strDataMask, strDataConfirmation);
                        }
						        else {
						          objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest
							        .getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", objDeviceRequest.getInDeviceTarget(), "Failure", strDataChar, strDataMask, strDataConfirmation);
                        }
						        // posli response TCP paketom
                    objOPIProtocol.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue()); 
				            
					  } 
            else if (objDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {
                      mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);

                      FlowManagerEventArgs objFlowManagerEventArgs = new FlowManagerEventArgs(this, objByteArrayData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                      fireCustomerDisplay(objFlowManagerEventArgs);
                           
					      DeviceResponse objDeviceResponse;												
								if (objFlowManagerEventArgs.getSuccess()) {
								  objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(),	objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(),
								  "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							  }
								else {
								  objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest
									  .getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							  }
								// posli response TCP paketom
                      objOPIProtocol.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue()); 
				            
					  }
            else if (objDeviceRequest.getOutDeviceTarget().equals("Printer")) {
                   mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);

                   FlowManagerEventArgs objFlowManagerEventArgs = new FlowManagerEventArgs(this, objByteArrayData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                   firePrinter(objFlowManagerEventArgs);
                                                           
					      DeviceResponse objDeviceResponse;												
								if (objFlowManagerEventArgs.getSuccess()) {
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest
										.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							  }
								else {
								  objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest
									  .getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							  }
								// posli response TCP paketom
                      objOPIProtocol.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue()); 
					  }  
            else if (objDeviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {
						     mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);

                 FlowManagerEventArgs objFlowManagerEventArgs = new FlowManagerEventArgs(this, objByteArrayData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                 fireJournalPrinter(objFlowManagerEventArgs);
                                                           
					       DeviceResponse objDeviceResponse;												
							   if (objFlowManagerEventArgs.getSuccess()) {
							   objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", 
								 objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							}
							else {
							  objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", 
								objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}
							// posli response TCP paketom
                   objOPIProtocol.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue()); 
					   }  
             else if (objDeviceRequest.getOutDeviceTarget().equals("E-Journal")) {
                  mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);

                  FlowManagerEventArgs objFlowManagerEventArgs = new FlowManagerEventArgs(this, objByteArrayData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                  fireEJournal(objFlowManagerEventArgs);
                                                           
					        DeviceResponse objDeviceResponse;												
								if (objFlowManagerEventArgs.getSuccess()) {
					 				  objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest
								  	.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
								}
								else {
                    objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", 
									objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
								}
								// posli response TCP paketom
                    objOPIProtocol.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue()); 
					  }  
            else if (objDeviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {
                    mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);

                    FlowManagerEventArgs objFlowManagerEventArgs = new FlowManagerEventArgs(this, objByteArrayData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                    fireDeliveryBox(objFlowManagerEventArgs);
                                                          
					      DeviceResponse objDeviceResponse;												
								if (objFlowManagerEventArgs.getSuccess()) {
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest
										.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
                 }
								else {
								  objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest
									  .getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							  }
							  // posli response TCP paketom
                  objOPIProtocol.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue()); 
					  } 
            else {
                mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);

                FlowManagerEventArgs objFlowManagerEventArgs = new FlowManagerEventArgs(this, objByteArrayData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                fireUnknown(objFlowManagerEventArgs);
                                                          
					      DeviceResponse objDeviceResponse;												
								if (objFlowManagerEventArgs.getSuccess()) {
								  objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest
									.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
								}
								else {
								  objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest
									  .getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							  }
							  // posli response TCP paketom
                objOPIProtocol.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue()); 
					  }  
				    }  					  
            else if (objOPIProtocol.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
                mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);

            } 
            else if (objOPIProtocol.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {
                mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
				    
            }
            else {
                mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
				    }
			    }
				  // This is logged on every pass of the loop, including the empty waits, so the
				  // log shows the countdown.
				  mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " +(new Integer(lTimeOut)).toString(), true, 0);
		    }
				// Zero is reached only when the loop runs out of waits. Leaving through the break
				// keeps it positive.
				if (lTimeOut == 0) {
					mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended (v9) - Flow has timed out", true, 2);
          strOverallResult = "FlowTimedOut";
        }
      }
			else {
        strOverallResult = "Error";
      }
			// final balance flow bol skončil
			closeCommunicationChannel(objOPIProtocol);
			mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended (v9) - Result = " + strOverallResult, true, 2);
		  return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
				"<ServiceResponse WorkstationID=\"" + strWorkstationID + "\" RequestID=\"" + intRequestID + "\" RequestType=\"StartMenu\" OverallResult=\"" + strOverallResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
				"</ServiceResponse>\r\n");
	  }
    

}
