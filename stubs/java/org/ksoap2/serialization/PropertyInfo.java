// Stand-in for the ksoap2 library (org.ksoap2), which no registry here serves: a child element of a
// SoapObject, its value being a SoapObject, a SoapPrimitive or a plain value to write as text.
package org.ksoap2.serialization;

public class PropertyInfo {

    private String namespace;
    private String name;
    private Object value;
    /** Java type of the value, not written to the XML */
    private Object type;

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

    /**
     * Null until set here; ksoap2's PropertyInfo starts with Object.class.
     */
    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
