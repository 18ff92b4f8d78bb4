package GALTADEX.OPI;
import GALTADEX.OPI.EventPad.EventType;
import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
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
	
	//This method is being called to activate the terminal
	private ServiceResponse StartActivationFlowV09(String iWorImdID, String iOPID, String iTransactionID) throws NoSuchAlgorithmException, IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		
		int lGetMenuStep = 0;
		String lRetorno = null;
		// This stays "Error" if sending the request fails. It is only replaced by a terminal
		// answer, an abort, or a timeout.
		String lRetResult = "Error";
		
		ServiceResponse lServiceResponse;
		
		TCPCommunication iCom= new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b,mEP);
		
		// One RequestID is used for the request, for any abort, and for the returned response.
		int lRequestID = GetNextRequestID();
		
		mEP.WriteEvent(EventType.Info, "Activation started (v9)", true,2);
		
		//Connect to Channels
		try{
			// If the channels cannot be opened, a ConnectionError service response is returned at
			// once. In that case nothing is sent and no channel is closed.
			iCom.InitializeChannels();
		}catch(Exception ex){
			
			mEP.WriteEvent(EventType.Error, "Activation ended (v9) - Result = "+"ConnectionError", true,2);
			return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
						 "<ServiceResponse WorkstationID=\""+ iWorImdID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"StartMenu\" " +
						 "OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
						 "</ServiceResponse>\r\n");
		}
		
		//Create the request
		ServiceRequest oRequest = new ServiceRequest(iWorImdID, new Integer(lRequestID).toString(), "StartMenu", iOPID, "0", iTransactionID, "Extern");
		ByteArray bufferClient = new ByteArray(oRequest.getXMLData());
		
		//Send the message
		boolean lOk= iCom.SendDataToChannel0(bufferClient.getValue());
		
		//Read info
		if(lOk)
		{
			ByteArray ba;
			// This value is overwritten right away. Only mTimeOutGetMenu sets the starting budget.
			int lTimeOutTmp = mTimeOut;
			
			//A little timeout for the Get Menu command
			lTimeOutTmp = mTimeOutGetMenu;
			
			// Pre-decrement means the wait runs at most mTimeOutGetMenu-1 times before any data
			// arrives: with 5, that is 4 empty waits. Once the count reaches 0, the loop ends and
			// the flow is reported as timed out.
			while(--lTimeOutTmp>0)
			{
				//Wait for Data in Communication Channels
				byte[] dt = iCom.WaitDataFromChannels();
				ba = new ByteArray(dt);
				if(ba.getLength()>0)
				{
					// Any received data resets the budget to mTimeOut (60), so the short Get Menu
					// window only applies until the terminal first answers. After that, 59 empty
					// waits in a row are needed to time out.
					lTimeOutTmp=mTimeOut; //restart timeout when data is received from the terminal
					// When data has arrived, the communication status says which kind of message
					// it was. Only a channel 1 request or a channel 0 response makes the flow do
					// anything.
					if (iCom.getCommunicationStatus()==GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.Idle){
						mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Idle", true,  0);						
					}else if (iCom.getCommunicationStatus()==GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.ChannelsReady){
						mEP.WriteEvent(EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true,  0);						
					}else if (iCom.getCommunicationStatus()==GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.Channel0RequestSent){
						mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true,  0);						
					}else if (iCom.getCommunicationStatus()==GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived){
						mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true,  0);						
					
						//the payment terminal is requesting something
					
						DeviceRequest lDeviceRequest = new DeviceRequest(ba.getText());
						mEP.WriteEvent(EventType.Info, "RequestID = " +lDeviceRequest.getRequestID(), true,  0);
						//the input request type and the input
						String deviceResponseInputType = null;
						String deviceResponseInput = null;
						String deviceResponseInputConfirmation = null;

						
						//the request is a device request
						if(lDeviceRequest.getOutDeviceTarget().equals("CashierDisplay"))
						{
							mEP.WriteEvent(EventType.Info, "Device request = CashierDisplay", true,  0);
							//fire the event
							FlowManagerEventArgs args = new FlowManagerEventArgs(this,ba.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireCashierDisplay(args);
							
							
							if (lDeviceRequest.getCommand().equals("GetMenu"))
							{
								// The terminal's menus are walked by counting GetMenu requests.
								// The first two get input "2", the third gets "1", and the fourth
								// is checked for an activation entry. Any reordering of the
								// terminal's menus changes what these fixed inputs select.
								if (lGetMenuStep==0 || lGetMenuStep==1){
									//select English
									deviceResponseInputType = "2";
									lGetMenuStep++;
								}else if (lGetMenuStep==2){
									
									lGetMenuStep++;
									//select admin menu
									deviceResponseInputType = "1";
									
									
								}else if (lGetMenuStep==3){
									
									// The activation entry is matched by its label text, in
									// several languages. A label that is not in this list is
									// treated as "no activation entry", and the request is
									// aborted.
									if ( (lDeviceRequest.getOutputXML().indexOf(">ACTIVER TERMINAL")!= -1 )||
									(lDeviceRequest.getOutputXML().indexOf(">TERMINAL AKTIVIEREN")!= -1 )||
									(lDeviceRequest.getOutputXML().indexOf(">ATTIVARE TERMINALE")!= -1 )||
									(lDeviceRequest.getOutputXML().indexOf(">ATTIVARA TERMINALE")!= -1 )||
									(lDeviceRequest.getOutputXML().indexOf(">ACTIVATE TERMINAL")!= -1 )){
										// Once the count reaches 4, none of the branches sets an
										// input type. Any later GetMenu is answered with no
										// selection.
										lGetMenuStep++;
										//select activate
										deviceResponseInputType = "1";
										
									}else{
										
										//no activation entry in the menu: abort, the terminal is already activated
										ServiceRequest oRequestAbort = new ServiceRequest(iWorImdID, new Integer(lRequestID).toString(), "AbortRequest", iOPID, "0", iTransactionID, null);
										iCom.SendDataToChannel0((new ByteArray(oRequestAbort.getXMLData()).getValue()));
										// This result must survive the terminal's answer to the
										// abort. That is why the channel 0 response below does not
										// overwrite it when that answer is a success.
										lRetResult = "AlreadyActivated";

										
									}
									
									
								}								
							}else if (lDeviceRequest.getCommand().equals("GetChar"))
							{
								//generate the MDC-2/D as SHA-256 of password and unpredictable number
								String mCombination= mMerchantPassword + lDeviceRequest.getUnpredictableNumber();								
								MessageDigest md = MessageDigest.getInstance("SHA-256");
								md.update(mCombination.getBytes("UTF-8"));
								byte[] mDigest = md.digest();
								StringBuffer hexString = new StringBuffer();
								 
								// Each of the 32 digest bytes becomes two lowercase hex digits,
								// giving 64 characters. %02x keeps the leading zero, so byte 0x0a
								// gives "0a" and not "a".
								for (int i=0;i<mDigest.length;i++) { 
									hexString.append(String.format("%02x", mDigest[i]));
								}
								deviceResponseInput = hexString.toString();
							}else if (lDeviceRequest.getCommand().equals("GetConfirmation"))
							{
								//continue the flow
								deviceResponseInputConfirmation = (new Boolean(args.getDeviceResponseInBoolean())).toString();				
							}
							
							DeviceResponse deviceResponse = null;

							// The Success or Failure result of every device response follows
							// args.getSuccess(), as left by the event handler. The input fields
							// computed above are sent in both cases.
							if (args.getSuccess())
							{
								//a success response with the input set in device-response
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Success","CashierDisplay", 
										"Success", lDeviceRequest.getInDeviceTarget(), "Success", 
										deviceResponseInputType, deviceResponseInput, deviceResponseInputConfirmation);
							}else
							{
								//a failure response
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Failure","CashierDisplay", 
										"Failure", lDeviceRequest.getInDeviceTarget(), "Failure", 
										deviceResponseInputType, deviceResponseInput, deviceResponseInputConfirmation);
							}
							
							ByteArray bufferClient = new ByteArray(deviceResponse.getXMLData());
							// Device responses go back on channel 1, where the device request
							// arrived. Service requests and aborts use channel 0.
							iCom.SendDataToChannel1(bufferClient.getValue());								
							
							
						}else if(lDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay"))
						{
							mEP.WriteEvent(EventType.Info, "Device request = CustomerDisplay", true,  0);
							//fire the event
							FlowManagerEventArgs args = new FlowManagerEventArgs(this,ba.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireCustomerDisplay(args);
														
							DeviceResponse deviceResponse = null;
							
							if (args.getSuccess())
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Success",
										"CustomerDisplay", "Success", null, null, null, null, null);
							}else
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Failure",
										"CustomerDisplay", "Failure", null, null, null, null, null);									
							}
							
							ByteArray bufferClient = new ByteArray(deviceResponse.getXMLData());
							iCom.SendDataToChannel1(bufferClient.getValue());
							
							
						}else if(lDeviceRequest.getOutDeviceTarget().equals("Printer"))
						{
							mEP.WriteEvent(EventType.Info, "Device request = Printer", true,  0);

							//fire the event
							FlowManagerEventArgs args = new FlowManagerEventArgs(this,ba.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							firePrinter(args);
														
							DeviceResponse deviceResponse = null;
							
							if (args.getSuccess())
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Success",
										"Printer", "Success", null, null, null, null, null);
							}else
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Failure",
										"Printer", "Failure", null, null, null, null, null);									
							}
							
							ByteArray bufferClient = new ByteArray(deviceResponse.getXMLData());
							iCom.SendDataToChannel1(bufferClient.getValue());
						}else if(lDeviceRequest.getOutDeviceTarget().equals("JournalPrinter"))
						{
							mEP.WriteEvent(EventType.Info, "Device request = JournalPrinter", true,  0);

							//fire the event
							FlowManagerEventArgs args = new FlowManagerEventArgs(this,ba.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireJournalPrinter(args);
														
							DeviceResponse deviceResponse = null;
							
							if (args.getSuccess())
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Success",
										"JournalPrinter", "Success", null, null, null, null, null);
							}else
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Failure",
										"JournalPrinter", "Failure", null, null, null, null, null);									
							}
							
							ByteArray bufferClient = new ByteArray(deviceResponse.getXMLData());
							iCom.SendDataToChannel1(bufferClient.getValue());																
						}
						else if(lDeviceRequest.getOutDeviceTarget().equals("E-Journal"))
						{
							mEP.WriteEvent(EventType.Info, "Device request = E-Journal", true,  0);

							//fire the event
							FlowManagerEventArgs args = new FlowManagerEventArgs(this,ba.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireEJournal(args);
														
							DeviceResponse deviceResponse = null;
							
							if (args.getSuccess())
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Success",
										"E-Journal", "Success", null, null, null, null, null);
							}else
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Failure",
										"E-Journal", "Failure", null, null, null, null, null);									
							}
							
							ByteArray bufferClient = new ByteArray(deviceResponse.getXMLData());
							iCom.SendDataToChannel1(bufferClient.getValue());																
						}else if(lDeviceRequest.getOutDeviceTarget().equals("DeliveryBox"))
						{
							mEP.WriteEvent(EventType.Info, "Device request = DeliveryBox", true,  0);

							//fire the event
							FlowManagerEventArgs args = new FlowManagerEventArgs(this,ba.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireDeliveryBox(args);
														
							DeviceResponse deviceResponse = null;
							
							if (args.getSuccess())
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Success",
										"DeliveryBox", "Success", null, null, null, null, null);
							}else
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Failure",
										"DeliveryBox", "Failure", null, null, null, null, null);									
							}
							
							ByteArray bufferClient = new ByteArray(deviceResponse.getXMLData());
							iCom.SendDataToChannel1(bufferClient.getValue());																
							
						}else
						{
							mEP.WriteEvent(EventType.Info, "Device request = Unknown", true,  2);
							//fire the event
							FlowManagerEventArgs args = new FlowManagerEventArgs(this,ba.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireUnknown(args);
							
														
							DeviceResponse deviceResponse = null;
							
							if (args.getSuccess())
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Success",
										lDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							}else
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Failure",
										lDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);									
							}
							
							ByteArray bufferClient = new ByteArray(deviceResponse.getXMLData());
							iCom.SendDataToChannel1(bufferClient.getValue());																
							
							
						}
					
					} else if (iCom.getCommunicationStatus()== GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent){
						mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true,  0);					
					}else if (iCom.getCommunicationStatus()==TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived)
					{
						mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true,  0);
						ServiceResponse serviceResponse = new ServiceResponse(ba.getText());
						// A successful answer after the abort means the abort went through, not
						// that activation happened, so "AlreadyActivated" is kept. Any non-success
						// answer replaces it.
						if (lRetResult.equals("AlreadyActivated") && serviceResponse.getOverallResult().equals("Success"))
						{
							
						}else
						{
							lRetResult = serviceResponse.getOverallResult();
						}
						// Only a channel 0 service response ends the flow. Every device request on
						// channel 1 is answered, and then the loop keeps waiting.
						break;
					}else if(iCom.getCommunicationStatus()==TCPCommunication.TCPCommunicationStatus.Error)
					{
						mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Error", true,  2);
					}else
					{
						mEP.WriteEvent(EventType.Error, "Unknown error (OPIFlow)", true,  2);
					}
				}
				mEP.WriteEvent(EventType.Info, "OPIFlow lTimeOut = "+ new Integer(lTimeOutTmp).toString(), true,  0);
			}
			
			// The count can only be 0 when the loop ran out. The break after a channel 0 response
			// always happens right after data was received, so the count is mTimeOut at that
			// point, never 0.
			if (lTimeOutTmp==0)
			{
				lRetResult = "FlowTimedOut";
				mEP.WriteEvent(EventType.Info, "Activation ended (v9) - Flow has timed out", true,  2);
			}
			
					
		}
		
		// The channels are closed on every path that got past initialization: after success,
		// failure, or timeout.
		closeCommunicationChannel(iCom);
		mEP.WriteEvent(EventType.Info, "Activation ended (v9) - Result = "+lRetResult, true,  2);
		
		//Returns
		lRetorno = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
			 "<ServiceResponse WorkstationID=\""+ iWorImdID + "\" RequestID=\"" + lRequestID + 
			 "\" RequestType=\"StartMenu\" OverallResult=\"" + lRetResult + "\" " +
			 "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n</ServiceResponse>\r\n";
		
		lServiceResponse = new ServiceResponse(lRetorno);
				
		return lServiceResponse;
	}
	

}
