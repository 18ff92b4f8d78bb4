package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * One field of a row.
 */
@Root(name = "field", strict = false)
public class RowField {
    @Attribute(required = false)
    public String id;
    @Text(required = false)
    public String val;
}
