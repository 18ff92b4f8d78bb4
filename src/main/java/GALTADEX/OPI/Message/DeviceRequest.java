package GALTADEX.OPI.Message;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A device request that the terminal sends on channel 1, parsed once in the constructor:
 * the header, the Output part (target device, ticket type, the lines to show or print) and the
 * Input part (input device, command such as GetConfirmation or GetChar, unpredictable number of
 * a password challenge). Absent values stay null.
 */
public class DeviceRequest
{
    private final String m_XMLData;
    private String m_WorkstationID = null;
    private String m_RequestID = null;
    private String m_RequestType = null;
    private String m_OutDeviceTarget = null;
    private String m_TicketType = null;
    private String m_OutputXML = null;
    private String m_InDeviceTarget = null;
    private String m_Command = null;
    private String m_UnpredictableNumber = null;

    /**
     * Throws when the text is not well-formed XML. Root attributes that are absent stay null.
     */
    public DeviceRequest(String XMLData) throws ParserConfigurationException, SAXException, IOException, TransformerException
    {
        m_XMLData = XMLData;
        Element root = MessageXml.parse(XMLData);
        m_WorkstationID = MessageXml.attribute(root, "WorkstationID");
        m_RequestID = MessageXml.attribute(root, "RequestID");
        m_RequestType = MessageXml.attribute(root, "RequestType");
        Element output = MessageXml.child(root, "Output");
        // Without an Output element the out target, ticket type and output XML stay null;
        // getOutDeviceTarget reports the null as "".
        if (output != null)
        {
            m_OutDeviceTarget = MessageXml.attribute(output, "OutDeviceTarget");
            m_TicketType = MessageXml.attribute(output, "TicketType");
            // The Output element is written with no XML declaration, because it is a fragment and
            // not a whole message.
            m_OutputXML = MessageXml.write(output, false);
        }
        // No null check is needed because the MessageXml readers return null for a null parent. An
        // absent Input leaves all three input values null.
        Element input = MessageXml.child(root, "Input");
        m_InDeviceTarget = MessageXml.attribute(input, "InDeviceTarget");
        // The text is trimmed. An empty Command element gives "" and an absent one gives null, and
        // getCommand reports both as "".
        m_Command = MessageXml.text(input, "Command");
        m_UnpredictableNumber = MessageXml.text(input, "UnpredictableNumber");
    }

    public final String getXMLData()
    {
        return m_XMLData;
    }

    public final String getWorkstationID()
    {
        return m_WorkstationID;
    }

    public final String getRequestID()
    {
        return m_RequestID;
    }

    public final String getRequestType()
    {
        return m_RequestType;
    }

    /** The output device ("CashierDisplay", "Printer", ...); "" when the request has no Output. */
    public final String getOutDeviceTarget()
    {
        return m_OutDeviceTarget == null ? "" : m_OutDeviceTarget;
    }

    public final String getTicketType()
    {
        return m_TicketType;
    }

    /** The Output element as XML text, whose children hold the lines. */
    public final String getOutputXML()
    {
        return m_OutputXML;
    }

    public final String getInDeviceTarget()
    {
        return m_InDeviceTarget;
    }

    /** The input command; "" when the request asks for no input. */
    public final String getCommand()
    {
        return m_Command == null ? "" : m_Command;
    }

    public final String getUnpredictableNumber()
    {
        return m_UnpredictableNumber;
    }
}
