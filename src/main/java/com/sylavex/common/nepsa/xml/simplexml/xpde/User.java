package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.List;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The user making the request, with named properties.
 */
@Root(name = "User", strict = false)
public class User {
    @Element(required = false)
    public String uid;
    @Element(required = false)
    public String token;
    @ElementList(inline = true, required = false)
    public List<Property> propertyList;
}
