/*
 * Lists the cash-device brands, each with a numeric type, the currencies it accepts and the models
 * that belong to it. Accepted currencies are resolved from type codes through
 * Currency.getCurrencyFromType when the constants are created. The model list is built lazily on
 * the first getModels call, and fromModel searches those lists to find the brand of a model.
 */
package com.solvovex.utility;

import com.solvovex.utility.cash.Currency;

import java.util.ArrayList;
import java.util.List;

public enum CoinAcceptorTypeConstant {

        RENVOVEX(1, 1, 4),
        GLORY(2, 1, 2),
        /**
         * SolviTec lists only currency 1.
         */
        SolviTec(3, 1);


    private List<Currency> listAcceptCurrency;
    private Currency defaultCurrency;
    private int type;
    private List<CoinAcceptorModel> models;
    /**
     * Every constant starts with EURO as its default. setDefaultCurrency changes it on the shared
     * constant, so every user of that brand sees the new value.
     */
    CoinAcceptorTypeConstant(int type, int ...acceptCurrency){
        this.type = type;
        listAcceptCurrency = new ArrayList<>();
        for(int cur : acceptCurrency){
            listAcceptCurrency.add(Currency.getCurrencyFromType(cur));
        }

        defaultCurrency = Currency.EURO;
    }

    public int getType(){
        return type;
    }

    public Currency getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(Currency defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public List<Currency> getListAcceptCurrency() {
        return listAcceptCurrency;
    }

    public List<CoinAcceptorModel> getModels() {
        // Built once per constant; later calls return the same list instance.
        if(models == null){
            models = new ArrayList<>();
            switch (this){
                case RENVOVEX:
                    models.add(CoinAcceptorModel.RENVOVEX_1F);
                    models.add(CoinAcceptorModel.RENVOVEX_5R);
                    models.add(CoinAcceptorModel.RENVOVEX_5K);
                    models.add(CoinAcceptorModel.RENVOVEX_HYBRID);
                    models.add(CoinAcceptorModel.RENVOVEX_DESKTOP);
                    break;
                case GLORY:
                    models.add(CoinAcceptorModel.GLORY_CI10C);
                    models.add(CoinAcceptorModel.GLORY_CI10B);
                    models.add(CoinAcceptorModel.GLORY_CI10);
                    models.add(CoinAcceptorModel.GLORY_CI5);
                    models.add(CoinAcceptorModel.GLORY_CI50);
                    models.add(CoinAcceptorModel.GLORY_CI50B);
                    models.add(CoinAcceptorModel.GLORY_CI10C_CI50B);
                    break;
                case SolviTec:
                    models.add(CoinAcceptorModel.SolviTec_CK900);
                    models.add(CoinAcceptorModel.SolviTec_CK950);
                    break;
            }
        }
        return models;
    }

    /**
     * Each of the 14 models appears in exactly one list, so this returns null only for null input.
     */
    public static CoinAcceptorTypeConstant fromModel(CoinAcceptorModel model){
        for(CoinAcceptorTypeConstant type : values()){
            if(type.getModels().contains(model))
                return type;
        }
        return null;
    }
}
