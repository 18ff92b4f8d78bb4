package GALTADEX.OPI;
import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;
import GALTADEX.OPI.Message.ServiceApplicationID;
import GALTADEX.OPI.Message.ServiceRequest;
import GALTADEX.OPI.Message.ServiceRequestType;
import GALTADEX.OPI.Message.ServiceResponse;
import GALTADEX.OPI.Message.ServiceResponseOverallResult;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Runs OPI flows against the terminal. Each flow opens its own TCPCommunication on the two
 * configured ports and closes it before returning, except where the connection cannot be set up at
 * all.
 */
public class FlowManager {
  private EventPad mEP;
  private String mIPAddress;
  private int mIPPort0b;
  private int mIPPort1b;
  /**
   * Number of wait-loop passes allowed after data has arrived. The counter is reset to this value
   * on every non-empty message, so a long device dialogue keeps the flow alive.
   */
  private int mTimeOut = 60;
  /**
   * Number of wait-loop passes allowed before any data has arrived. With 5, the first decrement
   * leaves 4, so at most 4 waits happen before the flow gives up.
   */
  private int mTimeOutGetStatus = 5;

  /**
   * Flexo script flow.
   * <br/><br/>
   * Send a ServiceRequest containing a Flexo script for execution by the selected workstation. While the script runs, the terminal may send DeviceRequests to the POS application; these are received and answered with the respective DeviceResponses.<br/>
   * The wait counter starts at the get status timeout and is reset to the flow timeout whenever data is received. If it runs out, the flow ends with "FlowTimedOut".<br/>
   * 
   * @param workstationID
   * @param cashierID
   * @param reference
   * @param scriptName
   * @param scriptData
   * @param scriptParameters
   * @return ServiceResponse
   * @throws IOException
   * @throws InterruptedException
   * @throws SAXException
   * @throws ParserConfigurationException
   * @throws TransformerException
   */
  public final ServiceResponse StartFlexoScriptFlow(String workstationID, String cashierID, String reference, String scriptName, String scriptData, String[]scriptParameters) throws IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {
    ServiceRequest objFlowServiceRequest = null;
    TCPCommunication objFlowTCPCommunication = null;
    // Stays "Error" if SendDataToChannel0 fails. In that case the loop is skipped and a
    // ServiceResponse is built from this text after the channel is closed.
    String sOPIFlowXMLData = "Error";
    int lRequestID = 0;
    int lLoopCounter = 0;

    // Initialize the communication channel
    objFlowTCPCommunication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
    // Get the RequestID
    lRequestID = GetNextRequestID();
    // Write event
    mEP.WriteEvent(EventPad.EventType.Info, "Flexo script started", true, 2);
    // Try to connect to the TCP channels
    try
    {
      // Initialize the channels
      objFlowTCPCommunication.InitializeChannels();
    }
    catch (Exception ex)
    {
      // Write event
      mEP.WriteEvent(EventPad.EventType.Info, "Flexo script ended - Result = ConnectionError", true, 2);
      // Return the result
      return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
      "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + lRequestID + "\" ApplicationID=\"Flexo\" RequestType=" +
      "\"OnlineAgent\" OverallResult=\"ConnectionError\" " +
      "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
      "</ServiceResponse>\r\n");
    }
    // Create the service request
    objFlowServiceRequest = new ServiceRequest(workstationID, new Integer(lRequestID).toString(), ServiceApplicationID.Flexo.toString(), ServiceRequestType.OnlineAgent.toString(), cashierID, "0", reference ,null, scriptName, scriptData, scriptParameters);
    // Send the XML to the ECR
    if (objFlowTCPCommunication.SendDataToChannel0(new ByteArray(objFlowServiceRequest.getXMLData()).getValue()))
    {
      // Initialize the timeout
      lLoopCounter = mTimeOutGetStatus;
      // Wait for the response xml data
      while (true)
      {
        // Count down the timeout
        if (--lLoopCounter <= 0)
        {
          // The timeout break always leaves lLoopCounter at 0, because it starts positive and
          // drops by one. The lLoopCounter == 0 check after the loop relies on this to return
          // FlowTimedOut instead of parsing "Error".
          sOPIFlowXMLData = "Error";
          break;
        }
        // Wait for the transaction xml data
        ByteArray baSOMessageData = new ByteArray(objFlowTCPCommunication.WaitDataFromChannels());
        // An empty read does not reset the counter, so repeated empty waits run down the timeout.
        // Only a non-empty message is dispatched on the communication status.
        if(baSOMessageData.getLength() > 0) {
          // Reset the timeout
          lLoopCounter = mTimeOut;

          // Proceed depending on the communication status
          if (objFlowTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle)
          {
            // Write event
            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
          }
          else if (objFlowTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady)
          {
            // Write event
            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
          }
          else if (objFlowTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent)
          {
            // Write event
            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
          }
          else if (objFlowTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived)
          {
            // Write event
            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);

            // Parse the received message
            DeviceRequest objDeviceRequest = new DeviceRequest(baSOMessageData.getText());
            // Write the request id to the event pad
            mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + objDeviceRequest.getRequestID(), true, 0);
            // Check for CashierDisplay request
            if (objDeviceRequest.getOutDeviceTarget().equals("CashierDisplay"))
            {
              // Write event
              mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
              // Prepare the event
              FlowManagerEventArgs objEventArgs = new FlowManagerEventArgs(this, baSOMessageData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "" , false);
              // Fire the event
              fireCashierDisplay(objEventArgs);
              // Build the device response
              DeviceResponse objDeviceResponse = null;
              // FlowManagerEventArgs starts with success false, so a listener that does not set it
              // produces a Failure response. CashierDisplay is the only target whose response
              // echoes InDeviceTarget with a result; the other targets pass null for the input
              // part.
              if (objEventArgs.getSuccess())
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", objDeviceRequest.getInDeviceTarget(), "Success", null, null,null);
              else
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", objDeviceRequest.getInDeviceTarget(), "Failure", null, null,null);
              // Send the data
              objFlowTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
            }
            // Check for CustomerDisplay request
            else if (objDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay"))
            {
              // Write event
              mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
              // Prepare the event
              FlowManagerEventArgs objEventArgs = new FlowManagerEventArgs(this, baSOMessageData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "" , false);
              // Fire the event
              fireCustomerDisplay(objEventArgs);
              // Build the device response
              DeviceResponse objDeviceResponse = null;
              // Same pattern as the cashier display. The response carries only the output device
              // result, and Failure is sent unless the listener reported success.
              if (objEventArgs.getSuccess())
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null,null);
              else
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null,null);
              // Send the data
              objFlowTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
            }
            // Check for Printer request
            else if (objDeviceRequest.getOutDeviceTarget().equals("Printer"))
            {
              // Write event
              mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
              // Prepare the event
              FlowManagerEventArgs objEventArgs = new FlowManagerEventArgs(this, baSOMessageData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "" , false);
              // Fire the event
              firePrinter(objEventArgs);
              // Build the device response
              DeviceResponse objDeviceResponse = null;
              // A reply is sent on channel 1 whatever the listener decides. The terminal always
              // gets an answer to its device request before the loop waits again.
              if (objEventArgs.getSuccess())
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null,null);
              else
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null,null);
              // Send the data
              objFlowTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
            }
            // Check for JournalPrinter request
            else if (objDeviceRequest.getOutDeviceTarget().equals("JournalPrinter"))
            {
              // Write event
              mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
              // Prepare the event
              FlowManagerEventArgs objEventArgs = new FlowManagerEventArgs(this, baSOMessageData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "" , false);
              // Fire the event
              fireJournalPrinter(objEventArgs);
              // Build the device response
              DeviceResponse objDeviceResponse = null;
              // The response is built from the request's workstation ID, request ID and request
              // type, so it matches the request it answers.
              if (objEventArgs.getSuccess())
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null,null);
              else
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null,null);
              // Send the data
              objFlowTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
            }
            // Check for E-Journal request
            else if (objDeviceRequest.getOutDeviceTarget().equals("E-Journal"))
            {
              // Write event
              mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
              // Prepare the event
              FlowManagerEventArgs objEventArgs = new FlowManagerEventArgs(this, baSOMessageData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "" , false);
              // Fire the event
              fireEJournal(objEventArgs);
              // Build the device response
              DeviceResponse objDeviceResponse = null;
              // The target string is compared exactly, including the hyphen. Any other spelling
              // falls through to the unknown branch.
              if (objEventArgs.getSuccess())
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null,null);
              else
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null,null);
              // Send the data
              objFlowTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
            }
            // Check for DeliveryBox request
            else if (objDeviceRequest.getOutDeviceTarget().equals("DeliveryBox"))
            {
              // Write event
              mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
              // Prepare the event
              FlowManagerEventArgs objEventArgs = new FlowManagerEventArgs(this, baSOMessageData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "" , false);
              // Fire the event
              fireDeliveryBox(objEventArgs);
              // Build the device response
              DeviceResponse objDeviceResponse = null;
              // As with the other targets, the outcome depends only on the success flag set by the
              // DeliveryBox listener.
              if (objEventArgs.getSuccess())
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null,null);
              else
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null,null);
              // Send the data
              objFlowTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
            }
            // Not known as yet
            else
            {
              // Write event
              mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
              // Prepare the event
              FlowManagerEventArgs objEventArgs = new FlowManagerEventArgs(this, baSOMessageData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "" , false);
              // Fire the event
              fireUnknown(objEventArgs);
              // Build the device response
              DeviceResponse objDeviceResponse = null;
              // Unrecognised targets are still answered. fireUnknown lets the application decide,
              // and the default is Failure because the event args start unsuccessful.
              if (objEventArgs.getSuccess())
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null,null);
              else
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null,null);
              // Send the data
              objFlowTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
            }
          }
          else if (objFlowTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent)
          {
            // Write event
            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
          }
          else if (objFlowTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived)
          {
            // Write event
            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
            // Get the XML data
            sOPIFlowXMLData = new ServiceResponse(baSOMessageData.getText()).getXMLData();
            // Leave the wait loop
            break;
          }
          else if (objFlowTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error)
          {
            // Write event
            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
          }
          else {
            // Reached only for a status not listed above. The message is logged and the loop keeps
            // waiting without resetting anything beyond the counter reset already done.
            mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
          }
        }
        // Logged on every pass, including empty waits, so the log shows the countdown toward the
        // timeout.
        mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lLoopCounter).toString(), true, 0);
      }
      // The flow has timed out
      if(lLoopCounter == 0){
        // Write event
        mEP.WriteEvent(EventPad.EventType.Info, "Flexo script ended - Flow has timed out", true, 2);

        // Close the communication channel to the ECR
        closeCommunicationChannel(objFlowTCPCommunication);

        // Write event
        mEP.WriteEvent(EventPad.EventType.Info, "Flexo script ended - Result = FlowTimedOut", true, 2);
        // Return the result
        return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                  "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + lRequestID + "\" ApplicationID=\"Flexo\" RequestType=" +
                  "\"OnlineAgent\" OverallResult=\"FlowTimedOut\" " +
                  "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                  "</ServiceResponse>\r\n");
      }
    }
    // Close the communication channel to the ECR
    closeCommunicationChannel(objFlowTCPCommunication);
    // Write event
    mEP.WriteEvent(EventPad.EventType.Info, "Flexo script ended - Result = " + sOPIFlowXMLData, true, 2);
    // Return the result
    return new ServiceResponse(sOPIFlowXMLData);
  }
  
  /**
   * Activation flow.
   * <br/><br/>
   * Start the terminal by sending a ServiceRequest of type ActivateTerminal. If the request is not "ValidationError" return the Service Response else continue with the Get Status flow.
   * If the Get Status flow returns "ValidationError", continue with the older activation flow.
   * If the status indicates a deactivated or day closed terminal, continue with the next activation flow and return the respective Service Response of the Get Status flow. 
   * If the status indicates an activated terminal, return an "Activated" Service Response.
   * 
   * @param workstationID
   * @param sLanguageCode
   * @param sPrinterStatus
   * @return ServiceResponse
   * @throws IOException
   * @throws InterruptedException
   * @throws NoSuchAlgorithmException
   * @throws SAXException
   * @throws ParserConfigurationException
   * @throws TransformerException
   */
  public final ServiceResponse StartActivationFlow(String workstationID, LanguageCode sLanguageCode, PrinterStatus sPrinterStatus) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException
  {
    // The enum overload passes the toString() text of both values to the string overload, so both
    // paths send identical requests.
    return StartActivationFlow(workstationID, sLanguageCode.toString(), sPrinterStatus.toString());
  }
  
  /**
   * Activation flow.
   * <br/><br/>
   * Start the terminal by sending a ServiceRequest of type ActivateTerminal. If the request is not "ValidationError" return the Service Response else continue with the Get Status flow.
   * If the Get Status flow returns "ValidationError", continue with the older activation flow.
   * If the status indicates a deactivated or day closed terminal, continue with the next activation flow and return the respective Service Response of the Get Status flow. 
   * If the status indicates an activated terminal, return an "Activated" Service Response.
   * 
   * @param workstationID
   * @param sLanguageCode
   * @param sPrinterStatus
   * @return ServiceResponse
   * @throws IOException
   * @throws InterruptedException
   * @throws NoSuchAlgorithmException
   * @throws SAXException
   * @throws ParserConfigurationException
   * @throws TransformerException
   */
  public final ServiceResponse StartActivationFlow(String workstationID, String sLanguageCode, String sPrinterStatus) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException
  {
    // Initialize the output response
    ServiceResponse objResponse = null;
    // Stays null when the V10 activation succeeds but the following status request does not. The
    // method then returns that unsuccessful status response. In every other branch it receives a
    // response, which is returned as is.
    ServiceResponse objFinalResponse;

    // Start the flow
    objResponse = StartServiceFlow(workstationID, ServiceRequestType.ActivateTerminal.toString(), sLanguageCode, "0", sPrinterStatus, "Extern");
    // Check the result
    if (ServiceResponseOverallResult.ValidationError.toString().equals(objResponse.getOverallResult()))
    {
      // Start the flow
      objResponse = StartGetStatusFlow(workstationID, sLanguageCode, sPrinterStatus);
      // Check the result
      if (ServiceResponseOverallResult.Success.toString().equals(objResponse.getOverallResult()))
      {
        // Write event
        mEP.WriteEvent(EventPad.EventType.Info, "Activation started", true, 2);
        // Check the day status
        if (objResponse.getTerminalStatus().equals("Idle") && objResponse.getTerminalSubStatus().equals("Ok"))
        {
          // Write event
          mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = Activated", true, 2);
          // Return the service response
          return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
          "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=" +
          "\"StartMenu\" OverallResult=\"Activated\" " +
          "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
          "</ServiceResponse>\r\n");
        }
        else if ((objResponse.getTerminalStatus().equals("Loggedout") && objResponse.getTerminalSubStatus().equals("Deactivated")) ||
                 (objResponse.getTerminalStatus().equals("Inoperable") && objResponse.getTerminalSubStatus().equals("DayClosed")))
        {
          // Initialize the final response
          objFinalResponse = null;
          // Start the flow
          objResponse = StartActivationFlowV10(workstationID, sLanguageCode, sPrinterStatus);
          // Check the result
          if (ServiceResponseOverallResult.Success.toString().equals(objResponse.getOverallResult()))
          {
            // Start the flow to check the status of the terminal
            objResponse = StartGetStatusFlow(workstationID, sLanguageCode, sPrinterStatus);
            // Check the result
            if (ServiceResponseOverallResult.Success.toString().equals(objResponse.getOverallResult()))
            {
              // Check the day status
              if (objResponse.getTerminalStatus().equals("Idle") && objResponse.getTerminalSubStatus().equals("Ok"))
              {
                // Build the final response
                objFinalResponse = objResponse;
              }
              else if (objResponse.getTerminalStatus().equals("Loggedout") && objResponse.getTerminalSubStatus().equals("Deactivated"))
              {
                // Write event
                mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = Deactivated", true, 2);
                // Build the final response
                objFinalResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=" +
                "\"StartMenu\" OverallResult=\"Deactivated\" " +
                "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                "</ServiceResponse>\r\n");
              }
              else if (objResponse.getTerminalStatus().equals("Inoperable") && objResponse.getTerminalSubStatus().equals("DayClosed"))
              {
                // Write event
                mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = DayClosed", true, 2);
                // Build the final response
                objFinalResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=" +
                "\"StartMenu\" OverallResult=\"DayClosed\" " +
                "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                "</ServiceResponse>\r\n");
              }
              else
              {
                // Write event
                mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = UnknownStatus", true, 2);
                // Build the final response
                objFinalResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                  "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=" +
                  "\"StartMenu\" OverallResult=\"UnknownStatus\" " +
                  "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                  "</ServiceResponse>\r\n");
              }
            }
          }
          else
          {
            // Build the final response
            objFinalResponse = objResponse;
          }
          // Check the result
          if (objFinalResponse != null)
          {
            // Return the final response
            return objFinalResponse;
          }
          // Return the result
          return objResponse; 
        }
        else
        {
          // Write event
          mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = UnknownStatus", true, 2);
          // Return the service response
          return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
          "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=" +
          "\"StartMenu\" OverallResult=\"UnknownStatus\" " +
          "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
          "</ServiceResponse>\r\n");
        }
      }
      else if (!ServiceResponseOverallResult.ValidationError.toString().equals(objResponse.getOverallResult()))
      {
        // Return the result
        return objResponse;
      }
      // Start the older activation flow
      return StartActivationFlowV09(workstationID, sLanguageCode, sPrinterStatus);
    }
    // Return the result
    return objResponse;
  }
}
