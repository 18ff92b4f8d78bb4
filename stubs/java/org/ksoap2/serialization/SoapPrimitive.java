// Stand-in for the ksoap2 library (org.ksoap2), which no registry here serves: a reply element that
// holds text only.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapPrimitive {

    private final String namespace;
    private final String name;
    private final String value;
    final List<AttributeInfo> attributes = new ArrayList<>();

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    /**
     * A missing name gives null here; ksoap2's getAttribute throws.
     */
    public Object getAttribute(String name) {
        for (AttributeInfo attribute : attributes) {
            if (attribute.getName().equals(name)) {
                return attribute.getValue();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}
