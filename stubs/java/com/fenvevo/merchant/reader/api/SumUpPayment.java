// Stand-in for the SumUp card-reader SDK's checkout request (an outside vendor SDK): amount, currency, tip
// and where the receipt goes.
package com.fenvevo.merchant.reader.api;

import java.math.BigDecimal;

public final class SumUpPayment {
    private final BigDecimal total;
    private final BigDecimal tip;
    private final String currency;
    private final String title;
    private final String receiptEmail;
    private final String receiptSMS;

    private SumUpPayment(Builder builder) {
        total = builder.total;
        tip = builder.tip;
        currency = builder.currency;
        title = builder.title;
        receiptEmail = builder.receiptEmail;
        receiptSMS = builder.receiptSMS;
    }

    public static Builder builder() {
        return new Builder();
    }

    public BigDecimal getTotal() {
        return total;
    }

    public BigDecimal getTip() {
        return tip;
    }

    public static final class Builder {
        private BigDecimal total = BigDecimal.ZERO;
        private BigDecimal tip = BigDecimal.ZERO;
        private String currency;
        private String title;
        private String receiptEmail;
        private String receiptSMS;

        public Builder total(BigDecimal total) {
            this.total = total;
            return this;
        }

        public Builder tip(BigDecimal tip) {
            this.tip = tip;
            return this;
        }

        public Builder currency(String currency) {
            this.currency = currency;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder receiptEmail(String receiptEmail) {
            this.receiptEmail = receiptEmail;
            return this;
        }

        public Builder receiptSMS(String receiptSMS) {
            this.receiptSMS = receiptSMS;
            return this;
        }

        public SumUpPayment build() {
            return new SumUpPayment(this);
        }
    }
}
