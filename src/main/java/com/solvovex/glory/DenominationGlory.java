/*
 * Adds a devid to the shared cash denomination, chosen from the coin or note value in cents. Each
 * constructor hands the currency and value to the parent first, then derives devid from that
 * value. The cents constructor passes the raw cents straight to the lookup, while the others read
 * the value back through valueInInt().
 */
package com.solvovex.glory;

import com.solvovex.utility.cash.Currency;

import org.json.JSONObject;

/**
 * Initialisation du denomination
 * parent de base
 */
public class DenominationGlory extends com.solvovex.utility.cash.Denomination {

    private final String TAG = "DenominationGlory";

    /**
     * Le devid
     */
    private int devid;

    public DenominationGlory(com.solvovex.utility.cash.Denomination denominationParent) {
        super(denominationParent.getDevise(), denominationParent.getValue());
        // Must run after super, because valueInInt() reads the value the parent constructor has
        // just stored.
        devid = getDevidFromValue(this.valueInInt());
    }

    public DenominationGlory(String devise, float value) {
        super(Currency.getCurrencyFromIso(devise), value);
        devid = getDevidFromValue(this.valueInInt());
    }

    /**
     * Constructeur
     *
     * @param devise    la devise
     * @param cents la valeur de la piece en cents
     */
    public DenominationGlory(String devise, int cents) {
        super(com.solvovex.utility.cash.Currency.getCurrencyFromIso(devise), cents / 100f);
        // Uses the given cents directly, so 200 cents maps to 2 without a round trip through a
        // float.
        devid = getDevidFromValue(cents);
    }

    public DenominationGlory(JSONObject jsonDenomination) {
        super(jsonDenomination);
        devid = getDevidFromValue(this.valueInInt());
    }

    /**
     * GET le devid de la piece
     */
    public int getDevid() {
        return devid;
    }

    /**
     * Maps amounts from 1 to 200 cents to 2 and from 500 to 50000 cents to 1. Any other amount,
     * such as 150 or 0, gives 0.
     */
    private int getDevidFromValue(int cents) {
        switch (cents) {
            case 1:
            case 2:
                return 2;
            case 5:
            case 10:
            case 20:
            case 50:
            case 100:
            case 200:
                return 2;
            case 500:
            case 1000:
            case 2000:
            case 5000:
            case 10000:
            case 20000:
            case 50000:
                return 1;
        }
        return 0;
    }

}
