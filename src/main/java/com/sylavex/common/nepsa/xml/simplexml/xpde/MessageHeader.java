package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * What a request is, and for which merchant.
 */
@Root(name = "MessageHeader", strict = false)
public class MessageHeader {
    @Element(required = false)
    public String messageType;
    @Element(required = false)
    public String subMessageType;
    @Element(required = false)
    public String protocolVersion;
    @Element(required = false)
    public String protocolMode;
    @Element(required = false)
    public String serviceSequenceNumber;
    @Element(required = false)
    public String merchantIdentifier;
}
