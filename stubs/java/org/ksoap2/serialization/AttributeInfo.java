// Stand-in for the ksoap2 library (org.ksoap2), which no registry here serves: an XML attribute.
package org.ksoap2.serialization;

/**
 * ksoap2's AttributeInfo extends PropertyInfo; this one doesn't.
 */
public class AttributeInfo {

    private String namespace;
    private String name;
    private Object value;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
