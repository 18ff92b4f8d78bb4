/*
 * Callback for payment outcomes: each of the three methods receives a PaymentResult, and setArgs
 * stores one in m_args.
 */
package com.velrelin;

public abstract class RunnableArg {
    PaymentResult m_args;

    public void setArgs(PaymentResult m_args) {
        this.m_args = m_args;
    }

    public abstract void failed(PaymentResult args);
    public abstract void cancelled(PaymentResult args);
    public abstract void success(PaymentResult args);
}
