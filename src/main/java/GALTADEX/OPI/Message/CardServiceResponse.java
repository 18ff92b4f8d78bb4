/*
 * Reads a card service response from an XML string in the constructor and keeps selected
 * attributes and text as strings for the getters. ParseXML parses the string into a DOM, checks
 * that the root is named CardServiceResponse and takes four header attributes from it. It then
 * walks the root's direct children, pulling values from Terminal, from Tender with its TotalAmount
 * and Authorisation children, and from OriginalHeader. Any value not found stays null, and no
 * shown code writes a field after construction, so the getters return what that one parse
 * produced.
 */
package GALTADEX.OPI.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class CardServiceResponse
{
    private static final String XMLNS = "http://www.nrf-arts.org/IXRetail/namespace";

    /**
     * Holds the string given to the constructor, unchanged; it is the input to ParseXML, not text
     * rebuilt from the parsed fields.
     */
    private String m_XMLData = null;

    private String m_WorkstationID = null;
    private String m_RequestID = null;
    private String m_RequestType = null;
    private String m_OverallResult = null;

    private String m_TerminalID = null;
    private String m_STAN = null;
    private String m_LanguageCode = null;
    private String m_Currency = null;
    private String m_TotalAmount = null;
    private String m_TimeStamp = null;
    private String m_ApprovalCode = null;
    private String m_TrxReferenceNumber = null;
    private String m_MaskedCardNumber = null;
    private String m_AcquirerBatch = null;
    private String m_CardCircuit = null;
    private String m_ReceiptCopies = null;
    private String m_RequestSignature = null;

    /**
     * The Original fields come from an OriginalHeader child, kept apart from the response's own
     * header attributes of the same names.
     */
    private String m_OriginalWorkstationID = null;
    private String m_OriginalRequestID = null;
    private String m_OriginalRequestType = null;
    private String m_OriginalOverallResult = null;

    /**
     * Parsing happens here, so malformed XML surfaces as a SAXException from the constructor and
     * no object is created; a null XMLData fails with a NullPointerException when ParseXML reads
     * it.
     */
    public CardServiceResponse(String XMLData) throws ParserConfigurationException, SAXException, IOException
    {
        m_XMLData = XMLData;
        ParseXML();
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

    /**
     * Returned as the raw attribute text; it is not converted to CardServiceResponseOverallResult
     * here, so callers must map it themselves.
     */
    public final String getOverallResult()
    {
        return m_OverallResult;
    }

    public final String getTerminalID()
    {
        return m_TerminalID;
    }

    public final String getSTAN()
    {
        return m_STAN;
    }

    public final String getLanguageCode()
    {
        return m_LanguageCode;
    }

    public final String getCurrency()
    {
        return m_Currency;
    }

    public final String getTotalAmount()
    {
        return m_TotalAmount;
    }

    public final String getTimeStamp()
    {
        return m_TimeStamp;
    }

    public final String getApprovalCode()
    {
        return m_ApprovalCode;
    }

    public final String getTrxReferenceNumber()
    {
        return m_TrxReferenceNumber;
    }

    public final String getMaskedCardNumber()
    {
        return m_MaskedCardNumber;
    }

    public final String getAcquirerBatch()
    {
        return m_AcquirerBatch;
    }

    public final String getCardCircuit()
    {
        return m_CardCircuit;
    }

    public final String getReceiptCopies()
    {
        return m_ReceiptCopies;
    }

    public final String getRequestSignature()
    {
        return m_RequestSignature;
    }

    public final String getOriginalWorkstationID()
    {
        return m_OriginalWorkstationID;
    }

    public final String getOriginalRequestID()
    {
        return m_OriginalRequestID;
    }

    public final String getOriginalRequestType()
    {
        return m_OriginalRequestType;
    }

    public final String getOriginalOverallResult()
    {
        return m_OriginalOverallResult;
    }

    private void ParseXML() throws ParserConfigurationException, SAXException, IOException
    {
        InputStream inputStream = new ByteArrayInputStream(m_XMLData.toString().getBytes());
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try
        {
            // do not resolve external entities in data received from the terminal
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException e)
        {
            // parser does not support these features
        }
        // The factory is not namespace-aware, so getNodeName returns each name as written, prefix
        // included; a root named x:CardServiceResponse would fail the test below.
        Document document = documentBuilderFactory.newDocumentBuilder().parse(inputStream);
        Node cardserviceresponseNode = document.getDocumentElement();
        // A root with any other name is not an error: the method returns with every parsed field
        // still null.
        if (cardserviceresponseNode.getNodeName().equals("CardServiceResponse"))
        {
            NamedNodeMap namedNodeMap = cardserviceresponseNode.getAttributes();
            // Attributes are matched by exact, case-sensitive name; unknown ones are skipped and
            // their order does not matter.
            for (int i = 0; i < namedNodeMap.getLength(); i++)
            {
                if (namedNodeMap.item(i).getNodeName().equals("WorkstationID"))
                {
                    m_WorkstationID = namedNodeMap.item(i).getNodeValue();
                }
                else if (namedNodeMap.item(i).getNodeName().equals("RequestID"))
                {
                    m_RequestID = namedNodeMap.item(i).getNodeValue();
                }
                else if (namedNodeMap.item(i).getNodeName().equals("RequestType"))
                {
                    m_RequestType = namedNodeMap.item(i).getNodeValue();
                }
                else if (namedNodeMap.item(i).getNodeName().equals("OverallResult"))
                {
                    m_OverallResult = namedNodeMap.item(i).getNodeValue();
                }
            }

            // Only direct children of the root are searched, so a Terminal nested deeper is not
            // seen; if one of these elements appears twice, the later one overwrites the values of
            // the earlier.
            for (int i = 0; i < cardserviceresponseNode.getChildNodes().getLength(); i++)
            {
                // getChildNodes also yields text and comment nodes, such as whitespace between
                // elements; their names, like #text, never match, which matters because
                // getAttributes returns null for them and is only called after a match.
                if (cardserviceresponseNode.getChildNodes().item(i).getNodeName().equals("Terminal"))
                {
                    Node terminalNode = cardserviceresponseNode.getChildNodes().item(i);
                    for (int j = 0; j < terminalNode.getAttributes().getLength(); j++)
                    {
                        if (terminalNode.getAttributes().item(j).getNodeName().equals("TerminalID"))
                        {
                            m_TerminalID = terminalNode.getAttributes().item(j).getNodeValue();
                        }
                        else if (terminalNode.getAttributes().item(j).getNodeName().equals("STAN"))
                        {
                            m_STAN = terminalNode.getAttributes().item(j).getNodeValue();
                        }
                    }
                }
                else if (cardserviceresponseNode.getChildNodes().item(i).getNodeName().equals("Tender"))
                {
                    // Within Tender only LanguageCode is taken as an attribute; the amount and
                    // authorisation data come from its child elements.
                    Node tenderNode = cardserviceresponseNode.getChildNodes().item(i);
                    for (int j = 0; j < tenderNode.getAttributes().getLength(); j++)
                    {
                        if (tenderNode.getAttributes().item(j).getNodeName().equals("LanguageCode"))
                        {
                            m_LanguageCode = tenderNode.getAttributes().item(j).getNodeValue();
                        }
                    }

                    for (int j = 0; j < tenderNode.getChildNodes().getLength(); j++)
                    {
                        if (tenderNode.getChildNodes().item(j).getNodeName().equals("TotalAmount"))
                        {
                            // getTextContent joins all text under TotalAmount, so an amount
                            // written with spaces or line breaks around it keeps them in the
                            // returned string.
                            m_TotalAmount = tenderNode.getChildNodes().item(j).getTextContent();
                            for (int k = 0; k < tenderNode.getChildNodes().item(j).getAttributes().getLength(); k++)
                            {
                                if (tenderNode.getChildNodes().item(j).getAttributes().item(k).getNodeName().equals("Currency"))
                                {
                                    m_Currency = tenderNode.getChildNodes().item(j).getAttributes().item(k).getNodeValue();
                                }
                            }
                        }
                        else if (tenderNode.getChildNodes().item(j).getNodeName().equals("Authorisation"))
                        {
                            // Authorisation contributes eight values, all taken from its
                            // attributes and none from child text; each one missing leaves its
                            // field null.
                            for (int k = 0; k < tenderNode.getChildNodes().item(j).getAttributes().getLength(); k++)
                            {
                                if (tenderNode.getChildNodes().item(j).getAttributes().item(k).getNodeName().equals("TimeStamp"))
                                {
                                    m_TimeStamp = tenderNode.getChildNodes().item(j).getAttributes().item(k).getNodeValue();
                                }
                                else if (tenderNode.getChildNodes().item(j).getAttributes().item(k).getNodeName().equals("ApprovalCode"))
                                {
                                    m_ApprovalCode = tenderNode.getChildNodes().item(j).getAttributes().item(k).getNodeValue();
                                }
                                else if (tenderNode.getChildNodes().item(j).getAttributes().item(k).getNodeName().equals("TrxReferenceNumber"))
                                {
                                    m_TrxReferenceNumber = tenderNode.getChildNodes().item(j).getAttributes().item(k).getNodeValue();
                                }
                                else if (tenderNode.getChildNodes().item(j).getAttributes().item(k).getNodeName().equals("MaskedCardNumber"))
                                {
                                    m_MaskedCardNumber = tenderNode.getChildNodes().item(j).getAttributes().item(k).getNodeValue();
                                }
                                else if (tenderNode.getChildNodes().item(j).getAttributes().item(k).getNodeName().equals("AcquirerBatch"))
                                {
                                    m_AcquirerBatch = tenderNode.getChildNodes().item(j).getAttributes().item(k).getNodeValue();
                                }
                                else if (tenderNode.getChildNodes().item(j).getAttributes().item(k).getNodeName().equals("CardCircuit"))
                                {
                                    m_CardCircuit = tenderNode.getChildNodes().item(j).getAttributes().item(k).getNodeValue();
                                }
                                else if (tenderNode.getChildNodes().item(j).getAttributes().item(k).getNodeName().equals("ReceiptCopies"))
                                {
                                    // ReceiptCopies is kept as a string; callers that need a count
                                    // must parse it themselves.
                                    m_ReceiptCopies = tenderNode.getChildNodes().item(j).getAttributes().item(k).getNodeValue();
                                }
                                else if (tenderNode.getChildNodes().item(j).getAttributes().item(k).getNodeName().equals("RequestSignature"))
                                {
                                    m_RequestSignature = tenderNode.getChildNodes().item(j).getAttributes().item(k).getNodeValue();
                                }
                            }
                        }
                    }
                }
                else if (cardserviceresponseNode.getChildNodes().item(i).getNodeName().equals("OriginalHeader"))
                {
                    // OriginalHeader uses the same four attribute names as the root but fills the
                    // Original fields, so the two sets never overwrite each other.
                    Node originalheaderNode = cardserviceresponseNode.getChildNodes().item(i);
                    for (int j = 0; j < originalheaderNode.getAttributes().getLength(); j++)
                    {
                        if (originalheaderNode.getAttributes().item(j).getNodeName().equals("WorkstationID"))
                        {
                            m_OriginalWorkstationID = originalheaderNode.getAttributes().item(j).getNodeValue();
                        }
                        else if (originalheaderNode.getAttributes().item(j).getNodeName().equals("RequestID"))
                        {
                            m_OriginalRequestID = originalheaderNode.getAttributes().item(j).getNodeValue();
                        }
                        else if (originalheaderNode.getAttributes().item(j).getNodeName().equals("RequestType"))
                        {
                            m_OriginalRequestType = originalheaderNode.getAttributes().item(j).getNodeValue();
                        }
                        else if (originalheaderNode.getAttributes().item(j).getNodeName().equals("OverallResult"))
                        {
                            m_OriginalOverallResult = originalheaderNode.getAttributes().item(j).getNodeValue();
                        }
                    }
                }
            }
        }
    }

    private void BuildXML()
    {
    }
}
