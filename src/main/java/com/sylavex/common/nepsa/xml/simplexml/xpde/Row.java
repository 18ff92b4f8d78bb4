package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.List;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One row of a view.
 */
@Root(name = "Row", strict = false)
public class Row {
    @ElementList(inline = true, required = false)
    public List<RowField> fieldList;
}
