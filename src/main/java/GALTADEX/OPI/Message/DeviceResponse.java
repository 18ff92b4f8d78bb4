package GALTADEX.OPI.Message;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The POS answer to a device request, built once in the constructor. The Output part carries the
 * result of the output device (and, for a delivery box, the amount delivered when given); the
 * Input part is written only when an input device is given, with the one input value that is not
 * null.
 */
public class DeviceResponse
{
    private final String m_XMLData;

    public DeviceResponse(String WorkstationID, String RequestID, String RequestType, String OverallResult, String OutDeviceTarget, String OutResult,
            String InDeviceTarget, String InResult, String InNumber, String InString, String InBoolean) throws ParserConfigurationException, TransformerException
    {
        // The short form passes no amount, so no DeliveredAmount element is written.
        this(WorkstationID, RequestID, RequestType, OverallResult, OutDeviceTarget, OutResult, null, null, InDeviceTarget, InResult, InNumber, InString, InBoolean);
    }

    public DeviceResponse(String WorkstationID, String RequestID, String RequestType, String OverallResult, String OutDeviceTarget, String OutResult,
            String Currency, String DeliveredAmount, String InDeviceTarget, String InResult, String InNumber, String InString, String InBoolean)
            throws ParserConfigurationException, TransformerException
    {
        Document doc = MessageXml.newDocument();
        Element root = MessageXml.root(doc, "DeviceResponse", "WorkstationID", WorkstationID, "RequestID", RequestID, "RequestType", RequestType,
                "OverallResult", OverallResult);
        // Output is always written, even when both of its attributes are null.
        Element output = MessageXml.add(root, "Output", null);
        MessageXml.setOptional(output, "OutDeviceTarget", OutDeviceTarget);
        MessageXml.setOptional(output, "OutResult", OutResult);
        // Currency is written only with an amount, so a currency given without an amount is
        // dropped.
        if (DeliveredAmount != null)
        {
            Element amount = MessageXml.add(output, "DeliveredAmount", DeliveredAmount);
            MessageXml.setOptional(amount, "Currency", Currency);
        }
        // With no input device, InResult and the three input values are ignored.
        if (InDeviceTarget != null)
        {
            Element input = MessageXml.add(root, "Input", null);
            input.setAttribute("InDeviceTarget", InDeviceTarget);
            MessageXml.setOptional(input, "InResult", InResult);
            // At most one value is written, by priority: a number before a string, a string before
            // a boolean. When all three are null the Input element is empty.
            if (InNumber != null)
            {
                MessageXml.add(input, "InNumber", InNumber);
            }
            else if (InString != null)
            {
                MessageXml.add(input, "InString", InString);
            }
            else if (InBoolean != null)
            {
                MessageXml.add(input, "InBoolean", InBoolean);
            }
        }
        // A whole message, so it is written with the XML declaration.
        m_XMLData = MessageXml.write(doc, true);
    }

    public final String getXMLData()
    {
        return m_XMLData;
    }
}
