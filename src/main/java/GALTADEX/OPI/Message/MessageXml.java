package GALTADEX.OPI.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * DOM helpers of the service and device messages: build, write (UTF-8, indented) and read.
 */
final class MessageXml
{
    static final String XMLNS = "http://www.nrf-arts.org/IXRetail/namespace";

    private MessageXml()
    {
    }

    static Document newDocument() throws ParserConfigurationException
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.setXmlStandalone(true);
        return doc;
    }

    /** The root element, carrying the namespace and the header attributes that are not null. */
    static Element root(Document doc, String name, String... attributes)
    {
        Element root = doc.createElement(name);
        doc.appendChild(root);
        // Attributes come as name, value pairs and need an even count: ("RequestID", "12") sets
        // RequestID="12". A pair with a null value is skipped.
        for (int i = 0; i < attributes.length; i += 2)
        {
            setOptional(root, attributes[i], attributes[i + 1]);
        }
        // xmlns is set as a plain attribute after the header attributes. The elements are created
        // without a namespace, so the namespace shows only in the written text.
        root.setAttribute("xmlns", XMLNS);
        return root;
    }

    static void setOptional(Element element, String name, String value)
    {
        if (value != null)
        {
            element.setAttribute(name, value);
        }
    }

    static Element add(Element parent, String name, String text)
    {
        Element element = parent.getOwnerDocument().createElement(name);
        parent.appendChild(element);
        // A null text leaves the element empty. The transformer escapes the text when it is
        // written, so no escaping is done here.
        if (text != null)
        {
            element.setTextContent(text);
        }
        return element;
    }

    static String timeStamp()
    {
        // Local time with no zone offset. SS gives at least two millisecond digits: 7 ms prints
        // "07" and 345 ms prints "345". Locale.GERMANY keeps the output in ASCII digits.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS", Locale.GERMANY).format(new Date());
    }

    static String write(Node node, boolean declaration) throws TransformerException
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // This key is specific to the Apache-derived transformer. Since it is namespaced, another
        // transformer may ignore it.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declaration ? "no" : "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(node), new StreamResult(writer));
        return writer.toString();
    }

    static Element parse(String xml) throws ParserConfigurationException, SAXException, IOException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // do not resolve external entities in data received from the terminal
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // The text is parsed from UTF-8 bytes, so a declaration naming another encoding would
        // misread non-ASCII characters.
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    /** The attribute's value, or null when the element or the attribute is absent. */
    static String attribute(Element element, String name)
    {
        // getAttribute returns "" for an absent attribute, so hasAttribute is what tells absent
        // apart from empty.
        return element != null && element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /** The first child element of that name, or null. */
    static Element child(Element parent, String name)
    {
        if (parent == null)
        {
            return null;
        }
        // Only direct children are searched, in document order. The parser is not namespace-aware,
        // so a prefixed element name does not match.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element && node.getNodeName().equals(name))
            {
                return (Element) node;
            }
        }
        return null;
    }

    static String text(Element parent, String name)
    {
        Element element = child(parent, name);
        // Gives the text of all descendants, trimmed: an empty element gives "" and an absent one
        // gives null.
        return element == null ? null : element.getTextContent().trim();
    }
}
