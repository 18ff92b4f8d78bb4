/*
 * Lists the supported currencies, each with a numeric type code. It provides lookups from that
 * code or from an ISO 4217 string, the display symbol and ISO code, and the bill and coin
 * denominations accepted for each currency. The lookups and the formatting switches fall back to
 * EURO, so an unrecognized code gives euro rather than null. Denomination depends on
 * getCurrencyFromIso and getISO4217 round-tripping whenever it is parceled or written to JSON.
 */
package com.solvovex.utility.cash;

import java.util.ArrayList;
import java.util.List;

public enum Currency {
    /**
     * The type codes are not contiguous: FRANC_CFA is 9 while its ordinal is 4. Converting between
     * codes and constants must go through getCurrencyFromType, not ordinal().
     */
    EURO(1),DOLLAR(2),POUND(3),FRANC_SUISSE(4),FRANC_CFA(9);
    private final String TAG = "Currency";
    private int typeCurrency;
    private List<Denomination> listAcceptDenomination;


    Currency(int t){
        typeCurrency = t;
    }

    /**
     * Maps a type code back to its constant; for example, 3 gives POUND. Any code outside 1, 2, 3,
     * 4 and 9 gives EURO, so a caller cannot tell an unknown code from a real euro.
     */
    public static Currency getCurrencyFromType(int nbType) {
        switch (nbType) {
            case 1 : return EURO;
            case 3 : return POUND;
            case 4 : return FRANC_SUISSE;
            case 2 : return DOLLAR;
            case 9 : return FRANC_CFA;
        }
        return EURO;
    }

    /**
     * iso4217 must be non-null, because a switch on a null String throws NullPointerException.
     * Matching is exact and case-sensitive, so "usd" or any unlisted code gives EURO.
     */
    public static Currency getCurrencyFromIso(String iso4217) {
        switch (iso4217) {
            case "EUR" : return EURO;
            case "GBP" : return POUND;
            case "CHF" : return FRANC_SUISSE;
            case "USD" : return DOLLAR;
            case "CFA" : return FRANC_CFA;
        }
        return EURO;
    }
    /**
     * Builds a fresh list on each call, in ascending order of value; for example, DOLLAR gives
     * seven bills from 1 to 100. POUND and FRANC_CFA have no case and get an empty list.
     */
    public ArrayList<Denomination> getValuesBills(){
        ArrayList<Denomination> list = new ArrayList<>();
        switch (this) {
            case EURO :
                list.add(new Denomination(EURO,5));
                list.add(new Denomination(EURO,10));
                list.add(new Denomination(EURO,20));
                list.add(new Denomination(EURO,50));
                list.add(new Denomination(EURO,100));
                list.add(new Denomination(EURO,200));
                list.add(new Denomination(EURO,500));
                break;
            case DOLLAR:
                list.add(new Denomination(DOLLAR,1));
                list.add(new Denomination(DOLLAR,2));
                list.add(new Denomination(DOLLAR,5));
                list.add(new Denomination(DOLLAR,10));
                list.add(new Denomination(DOLLAR,20));
                list.add(new Denomination(DOLLAR,50));
                list.add(new Denomination(DOLLAR,100));
                break;
            case FRANC_SUISSE:
                list.add(new Denomination(FRANC_SUISSE,10));
                list.add(new Denomination(FRANC_SUISSE,20));
                list.add(new Denomination(FRANC_SUISSE,50));
                list.add(new Denomination(FRANC_SUISSE,100));
                list.add(new Denomination(FRANC_SUISSE,200));
                list.add(new Denomination(FRANC_SUISSE,1000));
                break;
        }
        return list;
    }

    /**
     * Coin values are float amounts in major units, such as 0.25f for a quarter, and
     * Denomination.valueInInt multiplies them by 100 to get cents. As with bills, POUND and
     * FRANC_CFA return an empty list.
     */
    public ArrayList<Denomination> getValuesCoins(){
        ArrayList<Denomination> list = new ArrayList<>();
        switch (this) {
            case EURO :
                list.add(new Denomination(EURO,0.01f));
                list.add(new Denomination(EURO,0.02f));
                list.add(new Denomination(EURO,0.05f));
                list.add(new Denomination(EURO,0.10f));
                list.add(new Denomination(EURO,0.20f));
                list.add(new Denomination(EURO,0.50f));
                list.add(new Denomination(EURO,1f));
                list.add(new Denomination(EURO,2f));
                break;
            case DOLLAR:
                list.add(new Denomination(DOLLAR,0.01f));
                list.add(new Denomination(DOLLAR,0.05f));
                list.add(new Denomination(DOLLAR,0.10f));
                list.add(new Denomination(DOLLAR,0.25f));
                list.add(new Denomination(DOLLAR,0.50f));
                list.add(new Denomination(DOLLAR,1f));
                break;
            case FRANC_SUISSE:
                list.add(new Denomination(FRANC_SUISSE,0.05f));
                list.add(new Denomination(FRANC_SUISSE,0.10f));
                list.add(new Denomination(FRANC_SUISSE,0.20f));
                list.add(new Denomination(FRANC_SUISSE,0.50f));
                list.add(new Denomination(FRANC_SUISSE,1f));
                list.add(new Denomination(FRANC_SUISSE,2f));
                list.add(new Denomination(FRANC_SUISSE,5f));
                break;
        }
        return list;
    }

    /**
     * EURO is served by the default branch. A new constant therefore needs its own case here and
     * in getISO4217, or it will display and serialize as euro.
     */
    public String getSymbol(){
        switch (this) {
            case DOLLAR: return "$";
            case POUND: return "£";
            case FRANC_SUISSE: return "CHF";
            case FRANC_CFA: return "CFA";
            default: return "€";
        }
    }

    public String getISO4217(){
        switch (this) {
            case DOLLAR: return "USD";
            case POUND: return "GBP";
            case FRANC_SUISSE: return "CHF";
            case FRANC_CFA: return "CFA";
            default: return "EUR";
        }
    }

    /**
     * A Currency placed in a JSONObject, as Denomination.toJson does, is written as this ISO code,
     * for example "USD". The JSON constructor of Denomination reads it back with
     * getCurrencyFromIso.
     */
    @Override
    public String toString(){
        return getISO4217();
    }

}
