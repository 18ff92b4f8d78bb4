package fr.renvovex.widgets.model;

import java.math.BigDecimal;

/**
 * A deposit not yet stored in a cash unit: a quantity of one denomination of a currency and cash
 * type, shown in the stock dialog.
 */
public class PendingDeposit {

    /**
     * The denomination, in the unit of the currency.
     */
    private final BigDecimal value;
    private final String currency;
    private final String type;
    /**
     * The only mutable field; it starts at 0 until setQuantity is called.
     */
    private int quantity;

    public PendingDeposit(BigDecimal value, String currency, String type) {
        this.value = value;
        this.currency = currency;
        this.type = type;
    }

    public BigDecimal getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }

    public String getType() {
        return type;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
