package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An amount in minor units with its currency.
 */
@Root(name = "AmountData", strict = false)
public class AmountData {
    /**
     * Optional in the XML, so any field may stay null after parsing.
     */
    @Element(required = false)
    public java.math.BigDecimal amount;
    /**
     * Decimals of amount; with 2, an amount of 1050 reads 10.50.
     */
    @Element(required = false)
    public java.math.BigDecimal currencyFraction;
    @Element(required = false)
    public String currencyAlpha;
}
