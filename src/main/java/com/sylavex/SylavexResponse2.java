package com.sylavex;

import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

/**
 * A server response that the next step of a transaction builds on.
 */
public final class SylavexResponse2 {
    /**
     * The response is kept by reference, not copied.
     */
    public final XPDEResponse response;

    public SylavexResponse2(XPDEResponse response) {
        this.response = response;
    }
}
