/*
 * Describes each supported cash-device model by its display name and, for some models, builds a
 * stacker layout: one Stacker per accepted denomination with a fixed count, plus an array of
 * StackerCollect entries. getStackers builds the list lazily on its first call from the currency
 * set with setCurrency. It dispatches on the model to a per-model create method that fills
 * stackers and assigns stackerCollect. Because each enum constant is a single shared instance, the
 * currency, list and collect array are shared by every user of a model for the whole process.
 * fromString maps a display name back to its constant.
 */
package com.solvovex.utility;

import com.solvovex.utility.cash.Currency;
import com.solvovex.utility.cash.Denomination;
import com.solvovex.utility.cash.Stacker;
import com.solvovex.utility.cash.StackerCollect;

import java.util.ArrayList;
import java.util.List;

public enum CoinAcceptorModel {

    RENVOVEX_5R("5R"),
    RENVOVEX_5K("5K"),
    RENVOVEX_1F("1F"),
    RENVOVEX_HYBRID("Hybrid"),
    RENVOVEX_DESKTOP("Desktop"),
    GLORY_CI10C("CI-10C"),
    GLORY_CI10B("CI-10B"),
    GLORY_CI10("CI-10"),
    GLORY_CI5("CI-5"),
    GLORY_CI50("CI-50"),
    GLORY_CI50B("CI-50B"),
    GLORY_CI10C_CI50B("CI-10C&CI-50B"),
    SolviTec_CK900("CK900"),
    SolviTec_CK950("CK950");

    /**
     * Display name such as "CK900"; toString returns it and fromString matches against it.
     */
    private String name;
    private final String TAG = "CoinAcceptorModel";
    /**
     * Null until the first getStackers call, then built once and reused; a later setCurrency does
     * not rebuild it.
     */
    private List<Stacker> stackers;
    private Currency currency;
    /**
     * Assigned only by a create method for a handled currency, so it stays null for other models,
     * other currencies, or before getStackers runs.
     */
    private StackerCollect[] stackerCollect;

    CoinAcceptorModel(String name) {
        this.name = name;
    }

    private void createStackerRenvovex1F(Currency currency){

    }

    /**
     * Only EURO is filled: every coin gets count 200 and bills get a count by value, e.g. a 20
     * note gives 15 and a 500 note gives 2. Any other currency leaves the list empty and
     * stackerCollect null.
     */
    private void createStackerSolviTec(Currency currency){
        switch (currency){
            case EURO:
                for(Denomination d : currency.getValuesCoins()){
                    stackers.add(new Stacker(d, 200));
                }
                for(Denomination d : currency.getValuesBills()){
                    float nbr = d.getValue();
                    if(nbr == 5) {
                        stackers.add(new Stacker(d, 25));
                    }
                    else if(nbr == 10) {
                        stackers.add(new Stacker(d, 20));
                    }
                    else if(nbr == 20) {
                        stackers.add(new Stacker(d, 15));
                    }
                    else if(nbr == 50) {
                        stackers.add(new Stacker(d, 10));
                    }
                    else if(nbr == 100 || nbr == 200 || nbr == 500) {
                        stackers.add(new Stacker(d, 2));
                    }
                }
                stackerCollect = new StackerCollect[]{new StackerCollect(true, 512)};
                break;
            default:
                break;

        }
    }

    /**
     * EURO and DOLLAR each get coin and bill counts by value, e.g. a EURO 0.20 coin gives 160 and
     * a DOLLAR 0.10 coin gives 300. Both currencies use the same two-entry collect array.
     */
    private void createStackerGloryCI10(Currency currency){
        switch (currency){
            case EURO:
                for(Denomination d : currency.getValuesCoins()){
                    float nbr = d.getValue();
                    // Float literals such as 0.01f match only when getValue returns that exact
                    // float; a denomination absent from these chains gets no stacker.
                    if(nbr == 0.01f)
                        stackers.add(new Stacker(d, 350));
                    else if(nbr == 0.02f)
                        stackers.add(new Stacker(d, 250));
                    else if(nbr == 0.05f || nbr == 0.1f)
                        stackers.add(new Stacker(d, 200));
                    else if(nbr == 0.2f)
                        stackers.add(new Stacker(d, 160));
                    else if(nbr == 0.5f || nbr == 1f || nbr == 2f)
                        stackers.add(new Stacker(d, 150));

                }
                for(Denomination d : currency.getValuesBills()){
                    float nbr = d.getValue();
                    if(nbr == 5f)
                        stackers.add(new Stacker(d, 120));
                    else if(nbr == 10f || nbr == 20f)
                        stackers.add(new Stacker(d, 110));
                }
                // Two collect entries here, against one for SolviTec; getStackerCollect returns
                // this array in this order.
                stackerCollect = new StackerCollect[]{new StackerCollect(false, 253), new StackerCollect(true, 512)};
                break;
            case DOLLAR:
                for(Denomination d : currency.getValuesCoins()){
                    float nbr = d.getValue();
                    if(nbr == 0.01f)
                        stackers.add(new Stacker(d, 250));
                    else if(nbr == 0.05f)
                        stackers.add(new Stacker(d, 200));
                    else if(nbr == 0.1f)
                        stackers.add(new Stacker(d, 300));
                    else if(nbr == 0.25f)
                        stackers.add(new Stacker(d, 150));
                    else if(nbr == 0.5f || nbr == 1f || nbr == 2f)
                        stackers.add(new Stacker(d, 150));

                }
                for(Denomination d : currency.getValuesBills()){
                    float nbr = d.getValue();
                    if(nbr == 5f || nbr == 10f || nbr == 20f)
                        stackers.add(new Stacker(d, 100));
                }
                stackerCollect = new StackerCollect[]{new StackerCollect(false, 253), new StackerCollect(true, 512)};
                break;
            default:
                break;

        }
    }

    /**
     * Same pattern as the CI-10 layout with smaller counts, e.g. a EURO 1 coin gives 100 while
     * 0.50 and 2 give 90. Every listed bill gives 100 in both currencies.
     */
    private void createStackerGloryCI5(Currency currency){
        switch (currency){
            case EURO:
                for(Denomination d : currency.getValuesCoins()){
                    float nbr = d.getValue();
                    if(nbr == 0.01f)
                        stackers.add(new Stacker(d, 310));
                    else if(nbr == 0.02f)
                        stackers.add(new Stacker(d, 230));
                    else if(nbr == 0.05f || nbr == 0.1f)
                        stackers.add(new Stacker(d, 180));
                    else if(nbr == 0.2f)
                        stackers.add(new Stacker(d, 120));
                    else if(nbr == 0.5f || nbr == 2f)
                        stackers.add(new Stacker(d, 90));
                    else if(nbr == 1f)
                        stackers.add(new Stacker(d, 100));

                }
                for(Denomination d : currency.getValuesBills()){
                    float nbr = d.getValue();
                    if(nbr == 5f || nbr == 10f || nbr == 20f)
                        stackers.add(new Stacker(d, 100));
                }
                // Both currencies share this two-entry collect array, with 50 in each entry.
                stackerCollect = new StackerCollect[]{new StackerCollect(false, 50), new StackerCollect(true, 50)};
                break;
            case DOLLAR:
                for(Denomination d : currency.getValuesCoins()){
                    float nbr = d.getValue();
                    if(nbr == 0.01f)
                        stackers.add(new Stacker(d, 310));
                    else if(nbr == 0.05f)
                        stackers.add(new Stacker(d, 230));
                    else if(nbr == 0.1f)
                        stackers.add(new Stacker(d, 180));
                    else if(nbr == 0.25f)
                        stackers.add(new Stacker(d, 90));
                    else if(nbr == 0.5f || nbr == 1f || nbr == 2f)
                        stackers.add(new Stacker(d, 100));

                }
                for(Denomination d : currency.getValuesBills()){
                    float nbr = d.getValue();
                    if(nbr == 5f || nbr == 10f || nbr == 20f)
                        stackers.add(new Stacker(d, 100));
                }
                stackerCollect = new StackerCollect[]{new StackerCollect(false, 50), new StackerCollect(true, 50)};
                break;
            default:
                break;

        }
    }

    /**
     * Compares against the display name, not the constant name: "CI-10" returns GLORY_CI10, while
     * "GLORY_CI10" returns null, as does null input.
     */
    public static CoinAcceptorModel fromString(String text) {
        for (CoinAcceptorModel b : CoinAcceptorModel.values()) {
            if (b.name.equals(text)) {
                return b;
            }
        }
        return null;
    }


    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public String toString(){
        return name;
    }

    /**
     * Call setCurrency first: for GLORY_CI10, GLORY_CI5 and both SolviTec models, a null currency
     * makes the create method's switch throw NullPointerException.
     */
    public List<Stacker> getStackers() {
        if(stackers == null){
            if(currency != null){
                currency.getValuesBills();
                currency.getValuesCoins();
            }
            stackers = new ArrayList<>();
            // The RENVOVEX models and the GLORY models without a case here (CI10C, CI10B, CI50,
            // CI50B, CI10C_CI50B) keep an empty list.
            switch (this){
                case RENVOVEX_5R:
                case RENVOVEX_5K:
                    break;
                case RENVOVEX_1F:
                    break;
                case RENVOVEX_HYBRID:
                    break;
                case RENVOVEX_DESKTOP:
                    break;
                case GLORY_CI10:
                    createStackerGloryCI10(currency);
                    break;
                case GLORY_CI5:
                    createStackerGloryCI5(currency);
                    break;
                case SolviTec_CK900:
                case SolviTec_CK950:
                    // Both SolviTec models share one layout.
                    createStackerSolviTec(currency);

            }
        }

        return stackers;
    }

    /**
     * Returns null until getStackers has run for a model and currency that assign it.
     */
    public StackerCollect[] getStackerCollect() {
        return stackerCollect;
    }
}
