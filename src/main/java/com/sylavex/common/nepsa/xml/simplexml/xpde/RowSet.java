package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.List;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The rows of a view.
 */
@Root(name = "body", strict = false)
public class RowSet {
    @ElementList(inline = true, required = false)
    public List<Row> rowList;
}
