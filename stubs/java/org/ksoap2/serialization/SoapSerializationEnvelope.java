// Stand-in for the ksoap2 library (org.ksoap2), which no registry here serves: writes the request
// envelope as XML and reads the reply body into SoapObject / SoapPrimitive trees, or a SoapFault.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * dotNet, implicitTypes and the adornments flag never change the XML this stub writes, and no
     * xsi:type attribute is ever written; ksoap2 writes xsi:type attributes unless implicitTypes
     * is set, and id and root attributes with adornments.
     */
    public boolean dotNet;
    public boolean implicitTypes;
    private boolean addAdornments = true;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The envelope as XML text, after the given declaration
     */
    public String write(String xmlVersionTag) {
        StringBuilder xml = new StringBuilder(xmlVersionTag == null ? "" : xmlVersionTag);
        xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header />");
        xml.append("<v:Body>");
        int[] prefixes = {0};
        if (bodyOut instanceof SoapObject) {
            writeElement(xml, (SoapObject) bodyOut, prefixes);
        }
        xml.append("</v:Body></v:Envelope>");
        return xml.toString();
    }

    private void writeElement(StringBuilder xml, SoapObject object, int[] prefixes) {
        String tag = openTag(xml, object.getNamespace(), object.getName(), prefixes);
        for (AttributeInfo attribute : object.attributes()) {
            String name = attribute.getName();
            if (attribute.getNamespace() != null && !attribute.getNamespace().isEmpty()) {
                String prefix = "a" + prefixes[0]++;
                xml.append(" xmlns:").append(prefix).append("=\"").append(escape(attribute.getNamespace())).append("\"");
                name = prefix + ":" + name;
            }
            xml.append(" ").append(name).append("=\"").append(escape(String.valueOf(attribute.getValue()))).append("\"");
        }
        xml.append(">");
        for (PropertyInfo property : object.properties()) {
            Object value = property.getValue();
            if (value instanceof SoapObject) {
                writeElement(xml, (SoapObject) value, prefixes);
            } else {
                String child = openTag(xml, property.getNamespace(), property.getName(), prefixes);
                if (value == null) {
                    xml.append(" />");
                } else {
                    xml.append(">").append(escape(value.toString())).append("</").append(child).append(">");
                }
            }
        }
        xml.append("</").append(tag).append(">");
    }

    private String openTag(StringBuilder xml, String namespace, String name, int[] prefixes) {
        String tag = name;
        String declaration = "";
        if (namespace != null && !namespace.isEmpty() && !name.contains(":")) {
            String prefix = "n" + prefixes[0]++;
            tag = prefix + ":" + name;
            declaration = " xmlns:" + prefix + "=\"" + escape(namespace) + "\"";
        }
        xml.append("<").append(tag).append(declaration);
        return tag;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Reads a reply envelope: bodyIn becomes the first element of its Body, or a SoapFault
     */
    public void parse(String xml) throws XmlPullParserException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new XmlPullParserException("unreadable SOAP reply: " + e.getMessage());
        }
        Element body = firstChild(document.getDocumentElement(), "Body");
        Element content = body == null ? null : firstChild(body, null);
        if (content == null) {
            throw new XmlPullParserException("SOAP reply without body");
        }
        if ("Fault".equals(localName(content))) {
            // Only faultcode and faultstring are read here; ksoap2's SoapFault also takes
            // faultactor and detail.
            Element code = firstChild(content, "faultcode");
            Element text = firstChild(content, "faultstring");
            bodyIn = new SoapFault(code == null ? "" : code.getTextContent(), text == null ? "" : text.getTextContent());
        } else {
            bodyIn = read(content);
        }
    }

    /**
     * An element with child elements, or empty, is read as a SoapObject; one with text only as a
     * SoapPrimitive.
     */
    private Object read(Element element) {
        List<Element> children = children(element);
        String text = element.getTextContent().trim();
        if (children.isEmpty() && !text.isEmpty()) {
            SoapPrimitive primitive = new SoapPrimitive(element.getNamespaceURI(), localName(element), text);
            primitive.attributes.addAll(attributes(element));
            return primitive;
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), localName(element));
        for (AttributeInfo attribute : attributes(element)) {
            object.addAttribute(attribute);
        }
        for (Element child : children) {
            object.addProperty(child.getNamespaceURI(), localName(child), read(child));
        }
        return object;
    }

    private static List<AttributeInfo> attributes(Element element) {
        List<AttributeInfo> result = new ArrayList<>();
        NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            Attr attr = (Attr) map.item(i);
            if (attr.getName().startsWith("xmlns")) {
                continue;
            }
            AttributeInfo attribute = new AttributeInfo();
            attribute.setNamespace(attr.getNamespaceURI());
            attribute.setName(attr.getLocalName() != null ? attr.getLocalName() : attr.getName());
            attribute.setValue(attr.getValue());
            result.add(attribute);
        }
        return result;
    }

    private static List<Element> children(Element element) {
        List<Element> result = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static Element firstChild(Element element, String name) {
        for (Element child : children(element)) {
            if (name == null || name.equals(localName(child))) {
                return child;
            }
        }
        return null;
    }

    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }
}
