package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.List;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The customer's means of payment.
 */
@Root(name = "Customer", strict = false)
public class Customer {
    /**
     * Inline, so repeated elements sit without a wrapper; the list is null when none appear.
     */
    @ElementList(inline = true, required = false)
    public List<MeanOfPayment> meanOfPaymentList;
}
