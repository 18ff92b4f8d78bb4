package GALTADEX.OPI.Message;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A service response, parsed once in the constructor: the header and the terminal's status and
 * sub-status (Terminal element, as a GetStatus answer carries them). Absent values stay null.
 */
public class ServiceResponse
{
    private final String m_XMLData;
    private String m_WorkstationID = null;
    private String m_RequestID = null;
    private String m_RequestType = null;
    private String m_OverallResult = null;
    private String m_TerminalStatus = null;
    private String m_TerminalSubStatus = null;

    /**
     * Throws when the text is not well-formed XML.
     */
    public ServiceResponse(String XMLData) throws ParserConfigurationException, SAXException, IOException
    {
        m_XMLData = XMLData;
        Element root = MessageXml.parse(XMLData);
        // With a root of any other name every parsed value stays null; the raw text is still kept.
        if (root.getNodeName().equals("ServiceResponse"))
        {
            m_WorkstationID = MessageXml.attribute(root, "WorkstationID");
            m_RequestID = MessageXml.attribute(root, "RequestID");
            m_RequestType = MessageXml.attribute(root, "RequestType");
            m_OverallResult = MessageXml.attribute(root, "OverallResult");
            // Without a Terminal element both statuses stay null, because attribute accepts a null
            // element.
            Element terminal = MessageXml.child(root, "Terminal");
            m_TerminalStatus = MessageXml.attribute(terminal, "TerminalStatus");
            m_TerminalSubStatus = MessageXml.attribute(terminal, "TerminalSubStatus");
        }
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

    public final String getOverallResult()
    {
        return m_OverallResult;
    }

    public final String getTerminalStatus()
    {
        return m_TerminalStatus;
    }

    public final String getTerminalSubStatus()
    {
        return m_TerminalSubStatus;
    }
}
