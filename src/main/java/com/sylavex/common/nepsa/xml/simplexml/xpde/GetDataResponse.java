package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Rows of a looked-up view.
 */
@Root(name = "GetDataResponse", strict = false)
public class GetDataResponse {
    @Element(required = false)
    public RowSet body;
}
