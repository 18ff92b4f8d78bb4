package GALTADEX.OPI.Message;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A service request (activation, status, transmission, final balance menu, ...) built once in the
 * constructor. The flows fill the four POS data values in different orders; they are written in
 * the order given, as the terminal echoes them. A ReferenceNumber of "0" is left out, like in
 * CardServiceRequest.
 */
public class ServiceRequest
{
    private final String m_XMLData;

    public ServiceRequest(String WorkstationID, String RequestID, String RequestType, String POSData1, String ReferenceNumber, String POSData2,
            String RequestMode) throws ParserConfigurationException, TransformerException
    {
        Document doc = MessageXml.newDocument();
        Element root = MessageXml.root(doc, "ServiceRequest", "WorkstationID", WorkstationID, "RequestID", RequestID, "RequestType", RequestType,
                "RequestMode", RequestMode);
        // The reference is written as a root attribute, whatever its place in the parameter list.
        setReference(root, ReferenceNumber);
        Element posdata = posData(root);
        // A null POSData1 or POSData2 still writes an empty element.
        MessageXml.add(posdata, "POSData1", POSData1);
        MessageXml.add(posdata, "POSData2", POSData2);
        m_XMLData = MessageXml.write(doc, true);
    }

    /**
     * A request to another application of the terminal, such as a Flexo script with its data and
     * parameters.
     */
    public ServiceRequest(String WorkstationID, String RequestID, String ApplicationID, String RequestType, String ClerkID, String ReferenceNumber,
            String ScriptReference, String ShiftNumber, String ScriptName, String ScriptData, String[] ScriptParameters)
            throws ParserConfigurationException, TransformerException
    {
        Document doc = MessageXml.newDocument();
        Element root = MessageXml.root(doc, "ServiceRequest", "WorkstationID", WorkstationID, "RequestID", RequestID, "ApplicationID", ApplicationID,
                "RequestType", RequestType);
        setReference(root, ReferenceNumber);
        Element posdata = posData(root);
        MessageXml.add(posdata, "ClerkID", ClerkID);
        // ShiftNumber is left out when null, while ClerkID and ScriptData always write an element,
        // empty if null.
        if (ShiftNumber != null)
        {
            MessageXml.add(posdata, "ShiftNumber", ShiftNumber);
        }
        Element script = MessageXml.add(root, "Script", null);
        MessageXml.setOptional(script, "Reference", ScriptReference);
        MessageXml.setOptional(script, "Name", ScriptName);
        MessageXml.add(script, "ScriptData", ScriptData);
        // One Parameter element per entry, in array order. A null array writes none, and a null
        // entry writes an empty element.
        if (ScriptParameters != null)
        {
            for (String parameter : ScriptParameters)
            {
                MessageXml.add(script, "Parameter", parameter);
            }
        }
        m_XMLData = MessageXml.write(doc, true);
    }

    private static void setReference(Element root, String ReferenceNumber)
    {
        // Only the exact text "0" is dropped; "00" is written as given.
        if (ReferenceNumber != null && !"0".equals(ReferenceNumber))
        {
            root.setAttribute("ReferenceNumber", ReferenceNumber);
        }
    }

    private static Element posData(Element root)
    {
        // Every request gets a POSdata element whose first child is POSTimeStamp, so the other POS
        // values follow it.
        Element posdata = MessageXml.add(root, "POSdata", null);
        MessageXml.add(posdata, "POSTimeStamp", MessageXml.timeStamp());
        return posdata;
    }

    public final String getXMLData()
    {
        return m_XMLData;
    }
}
