package com.velrelin;

/**
 * One payment terminal type offered on the terminal setup screen: its name, description and icon,
 * and whether it is the type connected now.
 */
public class TPE {

    private final CreditCardPaymentManager.CreditCardType id;
    private final String name;
    private final String description;
    private final int icon;
    private final CreditCardPaymentManager.CreditCardType connected;

    public TPE(CreditCardPaymentManager.CreditCardType id, String name, String description, int icon,
               CreditCardPaymentManager.CreditCardType connected) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.connected = connected;
    }

    public CreditCardPaymentManager.CreditCardType getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getIcon() {
        return icon;
    }

    /** Every terminal type opens its configuration dialog from its button. */
    public boolean hasSettings() {
        return true;
    }

    public boolean isUsed() {
        return id == connected;
    }
}
