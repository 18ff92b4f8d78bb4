package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Where a transaction is made.
 */
@Root(name = "Context", strict = false)
public class Context {
    /**
     * With strict false, unknown elements are ignored, and absent ones leave their field null.
     */
    @Element(required = false)
    public String merchantIdentifier;
    @Element(required = false)
    public String storeIdentifier;
    @Element(required = false)
    public String posNumber;
}
