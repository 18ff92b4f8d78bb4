// Stand-in for the ksoap2 library (org.ksoap2), which no registry here serves: an XML element with
// attributes and child elements, built to be sent or read from a reply.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();
    private final List<AttributeInfo> attributes = new ArrayList<>();

    public SoapObject() {
        this("", "");
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addAttribute(String name, Object value) {
        return addAttribute(null, name, value);
    }

    public SoapObject addAttribute(String namespace, String name, Object value) {
        AttributeInfo attribute = new AttributeInfo();
        attribute.setNamespace(namespace);
        attribute.setName(name);
        attribute.setValue(value);
        return addAttribute(attribute);
    }

    public SoapObject addAttribute(AttributeInfo attribute) {
        attributes.add(attribute);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        return addProperty(null, name, value);
    }

    public SoapObject addProperty(String namespace, String name, Object value) {
        PropertyInfo property = new PropertyInfo();
        property.setNamespace(namespace);
        property.setName(name);
        property.setValue(value);
        return addProperty(property);
    }

    public SoapObject addProperty(PropertyInfo property) {
        properties.add(property);
        return this;
    }

    public SoapObject addSoapObject(SoapObject child) {
        return addProperty(child.getNamespace(), child.getName(), child);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    /**
     * @throws RuntimeException when no child has that name
     */
    public Object getProperty(String name) {
        for (PropertyInfo property : properties) {
            if (property.getName().equals(name)) {
                return property.getValue();
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    public PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    public int getAttributeCount() {
        return attributes.size();
    }

    public Object getAttribute(String name) {
        for (AttributeInfo attribute : attributes) {
            if (attribute.getName().equals(name)) {
                return attribute.getValue();
            }
        }
        throw new RuntimeException("illegal attribute: " + name);
    }

    public String getAttributeAsString(int index) {
        return String.valueOf(attributes.get(index).getValue());
    }

    public String getAttributeAsString(String name) {
        return String.valueOf(getAttribute(name));
    }

    List<PropertyInfo> properties() {
        return properties;
    }

    List<AttributeInfo> attributes() {
        return attributes;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append("{");
        for (PropertyInfo property : properties) {
            text.append(property.getName()).append("=").append(property.getValue()).append("; ");
        }
        return text.append("}").toString();
    }
}
