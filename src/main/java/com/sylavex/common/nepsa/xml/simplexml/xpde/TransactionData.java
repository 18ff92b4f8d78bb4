package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.List;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One transaction: its context, customer, amount, user and TLV tags (hex).
 */
@Root(name = "TransactionData", strict = false)
public class TransactionData {
    @Element(required = false)
    public String appTags;
    @Element(required = false)
    public String emvTags;
    @Element(required = false)
    public Context context;
    @Element(required = false)
    public Customer customer;
    @Element(required = false)
    public AmountData transactionAmount;
    @Element(required = false)
    public User user;
    @ElementList(inline = true, required = false, entry = "parameterFile")
    public List<String> parameterFileList;
}
