package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A means of payment and how it was read.
 */
@Root(name = "MeanOfPayment", strict = false)
public class MeanOfPayment {
    @Element(required = false)
    public String type;
    @Element(required = false)
    public String entryMode;
}
