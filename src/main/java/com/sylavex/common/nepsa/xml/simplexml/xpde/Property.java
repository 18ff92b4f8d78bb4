package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A named value.
 */
@Root(name = "Property", strict = false)
public class Property {
    @Attribute(required = false)
    public String key;
    @Text(required = false)
    public String value;
}
