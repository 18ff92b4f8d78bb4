package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.List;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Result, tickets, transactions and looked-up data of a response.
 */
@Root(name = "ResponseBody", strict = false)
public class ResponseBody {
    @Element(required = false)
    public GlobalStatusType globalStatus;
    @Element(required = false)
    public PrintOutput printOutput;
    @ElementList(inline = true, required = false)
    public List<TransactionData> transactionDataList;
    @Element(required = false)
    public GetDataResponse getDataResponse;
}
