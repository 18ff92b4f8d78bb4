/*
 * Splits one price between the two VAT rates of a TaxGrouping and derives, for each rate, the
 * price with tax (TTC), the price without tax (HT), the tax amount and the discount share. The
 * caller constructs it, calls execute(), then reads the getters; before execute() every computed
 * value is zero. execute() reads the point of sale country's default price type to decide whether
 * price_Global includes tax. Each amount is rounded to two decimals through Tools.round.
 */
package com.evvador.tools;

import com.evvador.datas.TaxGrouping;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

public class TaxCalculator {
    private final static String TAG = "TaxCalculator";

    private final TaxGrouping tvaCode;
    private float coefficient1, coefficient2;
    private float priceTTC_1, priceTTC_2;
    private float priceHT_1, priceHT_2;
    private float priceTVA_1, priceTVA_2;
    private float priceDiscount_1, priceDiscount_2;

    /**
     * priceTTCWd_Global is split between the two rates in the same way as price_Global, and
     * getDiscount is a percentage applied to each of its two parts.
     */
    private final float priceTTCWd_Global, getDiscount, price_Global;

    public TaxCalculator(TaxGrouping tvaCode, float priceTTCWd_Global, float getDiscount, float price_Global) {
        Debug.d(TAG, "TaxCalculator is called");
        this.tvaCode = tvaCode;
        this.priceTTCWd_Global = priceTTCWd_Global;
        this.getDiscount = getDiscount;
        this.price_Global = price_Global;
    }

    public void execute() {
        Debug.d(TAG, "execute() is called");
        // Type 0 means the stored price includes tax; any other value treats it as a price before
        // tax.
        if(MyApplication.getPointOfSaleInfos().getCountry().getDefault_price_type() == 0)
            executeFromTTC();
        else
            executeFromHT();
    }

    private void executeFromHT() {
        Debug.d(TAG, "executeFromHT() is called");

        // A coefficient is 1 + rate/100 rounded to three decimals, so a 20% rate gives 1.2 and
        // 5.5% gives 1.055.
        coefficient1 = getCoefficient(getRate1());
        coefficient2 = getCoefficient(getRate2());

        // 1. calcule les prix HT par taux
        priceHT_1 = Tools.round(price_Global * tvaCode.getPercentTva1() / 100, 2);
        // The second part takes the remainder rather than its own percentage, so both parts add
        // back to price_Global up to rounding; 100 with a 70% share gives 70 and 30.
        priceHT_2 = Tools.round(price_Global - priceHT_1, 2);

        // 2. Calcule le TTC global réduit
        float priceTTCTemp_1WD = Tools.round(priceTTCWd_Global * tvaCode.getPercentTva1() / 100, 2);
        float priceTTCTemp_2WD = Tools.round(priceTTCWd_Global - priceTTCTemp_1WD, 2);

        // 3. Calcule les remises proportionnelles pour chaque taux
        priceDiscount_1 = Tools.round(priceTTCTemp_1WD * getDiscount/100, 2);
        // With a discounted total of 50 and a 70% share, the parts are 35 and 15; a getDiscount of
        // 10 then gives discounts of 3.5 and 1.5.
        priceDiscount_2 = Tools.round(priceTTCTemp_2WD * getDiscount/100, 2);

        // 4. Calcule le TTC par taux
        priceTTC_1 = Tools.round(priceHT_1 * coefficient1, 2);
        // HT 70 at coefficient 1.2 gives TTC 84, and the tax below is then 14.
        priceTTC_2 = Tools.round(priceHT_2 * coefficient2, 2);

        // 5. Calcule la TVA par taux
        priceTVA_1 = Tools.round(priceTTC_1 - priceHT_1, 2);
        priceTVA_2 = Tools.round(priceTTC_2 - priceHT_2, 2);
    }

    private void executeFromTTC() {
        Debug.d(TAG, "executeFromTTC() is called");

        // 1. calcule les prix TTC par taux
        priceTTC_1 = Tools.round(price_Global * tvaCode.getPercentTva1() / 100, 2);
        priceTTC_2 = Tools.round(price_Global - priceTTC_1, 2);

        // 2. Calcule le TTC global réduit
        float priceTTCTemp_1WD = Tools.round(priceTTCWd_Global * tvaCode.getPercentTva1() / 100, 2);
        float priceTTCTemp_2WD = Tools.round(priceTTCWd_Global - priceTTCTemp_1WD, 2);

        // 3. Calcule les remises proportionnelles pour chaque taux
        priceDiscount_1 = Tools.round(priceTTCTemp_1WD * getDiscount/100, 2);
        priceDiscount_2 = Tools.round(priceTTCTemp_2WD * getDiscount/100, 2);

        // Here the coefficients are computed after the discount step, unlike in executeFromHT;
        // they depend only on the rates, so the order does not change them.
        coefficient1 = getCoefficient(getRate1());
        coefficient2 = getCoefficient(getRate2());

        // 5. Calcule le HT par taux
        priceHT_1 = Tools.round(priceTTC_1 / coefficient1, 2);
        // Dividing by the coefficient removes the tax: TTC 84 at 1.2 gives HT 70, and the VAT is
        // then 14.
        priceHT_2 = Tools.round(priceTTC_2 / coefficient2, 2);

        // 6. Calcule la TVA par taux
        priceTVA_1 = Tools.round(priceTTC_1 - priceHT_1, 2);
        priceTVA_2 = Tools.round(priceTTC_2 - priceHT_2, 2);
    }

    public float getPriceDiscount_1() {
        return priceDiscount_1;
    }

    public float getPriceDiscount_2() {
        return priceDiscount_2;
    }

    private  float getCoefficient(float tva) {
        return Tools.round(1 + (tva / 100), 3);
    }

    public float getPriceTTC_1() {
        return priceTTC_1;
    }

    public float getPriceTTC_2() {
        return priceTTC_2;
    }

    public TaxGrouping getTvaCode() {
        return tvaCode;
    }

    public float getPriceHT_1() {
        return priceHT_1;
    }

    public float getPriceHT_2() {
        return priceHT_2;
    }

    public float getPriceTVA_1() {
        return priceTVA_1;
    }

    public float getPriceTVA_2() {
        return priceTVA_2;
    }

    /**
     * Both rates are read from the grouping's two tax entries on every call, not cached.
     */
    public float getRate1() {
        return tvaCode.getTva1().getPercent();
    }

    public float getRate2() {
        return tvaCode.getTva2().getPercent();
    }
}
