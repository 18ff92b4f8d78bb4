package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.List;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Result of a request (a ResultEnumeration value) and its extended result codes.
 */
@Root(name = "globalStatus", strict = false)
public class GlobalStatusType {
    @Element(required = false)
    public String result;
    @ElementList(inline = true, required = false, entry = "extendedResult")
    public List<Integer> extendedResultList;
}
