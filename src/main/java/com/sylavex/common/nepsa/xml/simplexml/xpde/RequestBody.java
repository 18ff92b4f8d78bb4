package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.List;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The transactions a request carries.
 */
@Root(name = "RequestBody", strict = false)
public class RequestBody {
    @ElementList(inline = true, required = false)
    public List<TransactionData> transactionDataList;
}
