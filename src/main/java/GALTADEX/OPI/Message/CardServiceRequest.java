/*
 * Builds the XML text of a card service request once, in the constructor, from the values passed
 * to it. The constructor stores each argument in a field and stamps the current time. It then
 * calls BuildXML, which lays the fields out as a DOM tree under a CardServiceRequest root with a
 * POSdata child and serializes it with indentation into m_XMLData. The getters only return stored
 * values, and no shown code assigns a field after construction, so the XML matches the getters
 * except where the caller later edits the card circuit array it still holds.
 */
package GALTADEX.OPI.Message;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CardServiceRequest
{
    private static final String XMLNS = "http://www.nrf-arts.org/IXRetail/namespace";

    /**
     * Serialized request, assigned only at the end of BuildXML; while the constructor runs it is
     * still null.
     */
    private String m_XMLData = null;

    private String m_WorkstationID = null;
    private String m_RequestID = null;
    private String m_RequestType = null;
    private String m_ReferenceNumber = null;

    private String m_LanguageCode = null;
    private String m_TrxReferenceNumber = null;
    private String m_POSTimeStamp = null;
    private String m_ShiftNumber = null;
    private String m_ClerkID = null;
    private String m_PrinterStatus = null;
    private String m_JournalPrinterStatus = null;
    private String m_EJournalSatus = null;
    private String m_PrinterTicketHeader1 = null;
    private String m_PrinterTicketHeader2 = null;
    private String m_PrinterTicketHeader3 = null;
    private String m_PrinterTicketHeader4 = null;
    private String m_PrinterTicketHeader5 = null;
    private String m_PrinterTicketFooter1 = null;
    private String m_PrinterTicketFooter2 = null;
    private String m_PrinterTicketFooter3 = null;
    private String m_PrinterTicketFooter4 = null;
    private String m_PrinterTicketFooter5 = null;

    private String m_Currency = null;
    private String m_TotalAmount = null;
    /**
     * Kept as the caller's array reference, not copied, so later edits to its elements show
     * through getCardCircuits but not in m_XMLData, which was already built.
     */
    private String m_CardCircuits[] = null;

    /**
     * Nothing is checked for null here; each value reaches BuildXML exactly as given. If BuildXML
     * throws, the exception leaves the constructor and no object is returned.
     */
    public CardServiceRequest(String WorkstationID, String RequestID, String RequestType, String ReferenceNumber, String LanguageCode, String TrxReferenceNumber, String ShiftNumber, String ClerkID, String PrinterStatus,
            String JournalPrinterStatus, String EJournalSatus, String PrinterTicketHeader1, String PrinterTicketHeader2, String PrinterTicketHeader3, String PrinterTicketHeader4, String PrinterTicketHeader5, String PrinterTicketFooter1, String PrinterTicketFooter2,
            String PrinterTicketFooter3, String PrinterTicketFooter4, String PrinterTicketFooter5, String Currency, String TotalAmount, String CardCircuits[]) throws ParserConfigurationException, TransformerException
    {
        this.m_WorkstationID = WorkstationID;
        this.m_RequestID = RequestID;
        this.m_RequestType = RequestType;
        this.m_ReferenceNumber = ReferenceNumber;
        this.m_LanguageCode = LanguageCode;
        this.m_TrxReferenceNumber = TrxReferenceNumber;
        // The timestamp is read from the clock once, at construction, in the default time zone; SS
        // prints milliseconds with at least two digits, so 5 ms gives a seconds part like 00.05
        // and 123 ms gives 00.123.
        Calendar calendar = Calendar.getInstance();
        m_POSTimeStamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS", Locale.GERMANY).format(calendar.getTime());
        this.m_ShiftNumber = ShiftNumber;
        this.m_ClerkID = ClerkID;
        this.m_PrinterStatus = PrinterStatus;
        this.m_JournalPrinterStatus = JournalPrinterStatus;
        this.m_EJournalSatus = EJournalSatus;
        this.m_PrinterTicketHeader1 = PrinterTicketHeader1;
        this.m_PrinterTicketHeader2 = PrinterTicketHeader2;
        this.m_PrinterTicketHeader3 = PrinterTicketHeader3;
        this.m_PrinterTicketHeader4 = PrinterTicketHeader4;
        this.m_PrinterTicketHeader5 = PrinterTicketHeader5;
        this.m_PrinterTicketFooter1 = PrinterTicketFooter1;
        this.m_PrinterTicketFooter2 = PrinterTicketFooter2;
        this.m_PrinterTicketFooter3 = PrinterTicketFooter3;
        this.m_PrinterTicketFooter4 = PrinterTicketFooter4;
        this.m_PrinterTicketFooter5 = PrinterTicketFooter5;
        this.m_Currency = Currency;
        this.m_TotalAmount = TotalAmount;
        this.m_CardCircuits = CardCircuits;
        // Must stay the last step: BuildXML reads every field, so calling it earlier would write
        // nulls or leave optional parts out.
        BuildXML();
    }

    /**
     * Returns the XML built during construction, so it is non-null for any object the constructor
     * returned.
     */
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

    public final String getReferenceNumber()
    {
        return m_ReferenceNumber;
    }

    public final String getLanguageCode()
    {
        return m_LanguageCode;
    }

    public final String getTrxReferenceNumber()
    {
        return m_TrxReferenceNumber;
    }

    /**
     * Returns the same string written into the POSTimeStamp element, fixed at construction rather
     * than read at call time.
     */
    public final String getPOSTimeStamp()
    {
        return m_POSTimeStamp;
    }

    public final String getShiftNumber()
    {
        return m_ShiftNumber;
    }

    public final String getClerkID()
    {
        return m_ClerkID;
    }

    public final String getPrinterStatus()
    {
        return m_PrinterStatus;
    }

    public final String getJournalPrinterStatus()
    {
        return m_JournalPrinterStatus;
    }

    public final String getEJournalSatus()
    {
        return m_EJournalSatus;
    }

    public final String getPrinterTicketHeader1()
    {
        return m_PrinterTicketHeader1;
    }

    public final String getPrinterTicketHeader2()
    {
        return m_PrinterTicketHeader2;
    }

    public final String getPrinterTicketHeader3()
    {
        return m_PrinterTicketHeader3;
    }

    public final String getPrinterTicketHeader4()
    {
        return m_PrinterTicketHeader4;
    }

    public final String getPrinterTicketHeader5()
    {
        return m_PrinterTicketHeader5;
    }

    public final String getPrinterTicketFooter1()
    {
        return m_PrinterTicketFooter1;
    }

    public final String getPrinterTicketFooter2()
    {
        return m_PrinterTicketFooter2;
    }

    public final String getPrinterTicketFooter3()
    {
        return m_PrinterTicketFooter3;
    }

    public final String getPrinterTicketFooter4()
    {
        return m_PrinterTicketFooter4;
    }

    public final String getPrinterTicketFooter5()
    {
        return m_PrinterTicketFooter5;
    }

    public final String getCurrency()
    {
        return m_Currency;
    }

    public final String getTotalAmount()
    {
        return m_TotalAmount;
    }

    public final String[] getCardCircuits()
    {
        return m_CardCircuits;
    }

    /**
     * Creates a new DOM document and appends the root attributes, the POSdata block, TotalAmount
     * and CardCircuitCollection in that order, which fixes the element order in the output, then
     * serializes the tree to a string.
     */
    private void BuildXML() throws ParserConfigurationException, TransformerException
    {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

        Document doc = documentBuilder.newDocument();
        doc.setXmlStandalone(true);
        Element rootElement = doc.createElement("CardServiceRequest");
        doc.appendChild(rootElement);
        rootElement.setAttribute("WorkstationID", m_WorkstationID);
        rootElement.setAttribute("RequestID", m_RequestID);
        rootElement.setAttribute("RequestType", m_RequestType);

        // optional
        if (m_ReferenceNumber != null && !"0".equals(m_ReferenceNumber))
        {
            // Both null and the string 0 count as no reference: "0" leaves the attribute out,
            // while "17" writes ReferenceNumber with value 17.
            rootElement.setAttribute("ReferenceNumber", m_ReferenceNumber);
        }

        Element posdataElement = doc.createElement("POSdata");
        rootElement.appendChild(posdataElement);
        posdataElement.setAttribute("LanguageCode", m_LanguageCode);

        // optional
        if (m_TrxReferenceNumber != null && !"0".equals(m_TrxReferenceNumber))
        {
            // Same rule as ReferenceNumber: null or "0" leaves TrxReferenceNumber off the POSdata
            // element.
            posdataElement.setAttribute("TrxReferenceNumber", m_TrxReferenceNumber);
        }

        // The POSdata children are appended in a fixed order, timestamp first, and each takes its
        // field as plain text content.
        Element postimestampElement = doc.createElement("POSTimeStamp");
        posdataElement.appendChild(postimestampElement);
        postimestampElement.setTextContent(m_POSTimeStamp);

        Element shiftnumberElement = doc.createElement("ShiftNumber");
        posdataElement.appendChild(shiftnumberElement);
        shiftnumberElement.setTextContent(m_ShiftNumber);

        Element clerkidElement = doc.createElement("ClerkID");
        posdataElement.appendChild(clerkidElement);
        clerkidElement.setTextContent(m_ClerkID);

        Element printerstatusElement = doc.createElement("PrinterStatus");
        posdataElement.appendChild(printerstatusElement);
        printerstatusElement.setTextContent(m_PrinterStatus);

        Element journalprinterstatusElement = doc.createElement("JournalPrinterStatus");
        posdataElement.appendChild(journalprinterstatusElement);
        journalprinterstatusElement.setTextContent(m_JournalPrinterStatus);

        // The element name on the wire is E-JournalStatus with a hyphen; renaming the field does
        // not change it.
        Element ejournalsatusElement = doc.createElement("E-JournalStatus");
        posdataElement.appendChild(ejournalsatusElement);
        ejournalsatusElement.setTextContent(m_EJournalSatus);

        // optional
        if (m_PrinterTicketHeader1 != null)
        {
            // Only the first header line is tested; if it is null the whole PrinterTicketHeader
            // element is left out.
            Element printerticketheaderElement = doc.createElement("PrinterTicketHeader");
            posdataElement.appendChild(printerticketheaderElement);
            // The header lines are written as the element's text, each on its own line.
            printerticketheaderElement.setTextContent("\r\n      " + m_PrinterTicketHeader1
                    + "\r\n      " + m_PrinterTicketHeader2
                    + "\r\n      " + m_PrinterTicketHeader3
                    + "\r\n      " + m_PrinterTicketHeader4
                    + "\r\n      " + m_PrinterTicketHeader5
                    + "\r\n    ");
        }

        // optional
        if (m_PrinterTicketFooter1 != null)
        {
            Element printertcketfooterElement = doc.createElement("PrinterTicketFooter");
            posdataElement.appendChild(printertcketfooterElement);
            // The CRLF and space padding belongs to the text content itself, so whoever reads the
            // element's text gets the breaks and spaces back with the lines.
            printertcketfooterElement.setTextContent("\r\n      " + m_PrinterTicketFooter1
                    + "\r\n      " + m_PrinterTicketFooter2
                    + "\r\n      " + m_PrinterTicketFooter3
                    + "\r\n      " + m_PrinterTicketFooter4
                    + "\r\n      " + m_PrinterTicketFooter5
                    + "\r\n    ");
        }

        // TotalAmount and the card circuit collection are children of the root, not of POSdata.
        Element totalamountElement = doc.createElement("TotalAmount");
        rootElement.appendChild(totalamountElement);
        // The currency goes in an attribute and the amount string in the text, for example
        // Currency EUR with text 12.50; neither is checked or formatted here.
        totalamountElement.setAttribute("Currency", m_Currency);
        totalamountElement.setTextContent(m_TotalAmount);

        // Always written, even when no circuits are given; the circuits go inside it.
        Element cardcircuitcollectionElement = doc.createElement("CardCircuitCollection");
        rootElement.appendChild(cardcircuitcollectionElement);

        // optional
        if (m_CardCircuits != null)
        {
            // Any non-null array, even an empty one, adds one CardCircuits element inside the
            // collection.
            Element cardcircuitsElement = doc.createElement("CardCircuits");
            cardcircuitcollectionElement.appendChild(cardcircuitsElement);
            for (int i = 0; i < m_CardCircuits.length; i++)
            {
                cardcircuitsElement.setTextContent(m_CardCircuits[i]);
            }
        }

        // The transformer turns the finished DOM into text; the settings below keep the XML
        // declaration, declare UTF-8 and indent nested elements.
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        // This namespace-qualified key sets four spaces per nesting level; INDENT alone turns
        // indenting on but leaves its width to the transformer.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "yes");
        DOMSource source = new DOMSource(doc);
        // The output goes to memory and becomes the string kept in m_XMLData, which getXMLData
        // hands out.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        StreamResult result = new StreamResult(baos);
        transformer.transform(source, result);
        m_XMLData = baos.toString();
    }

    private void ParseXML()
    {
    }
}
