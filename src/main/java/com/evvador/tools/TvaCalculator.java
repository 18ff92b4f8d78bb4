package com.evvador.tools;

import com.evvador.datas.TaxGrouping;

public class TvaCalculator {

    /**
     * This class implements 2 tva calculator.
     */
    private static final String TAG = "TvaCalculator";
 
    private final TaxGrouping tvaCode;
    private final float priceDiscount_1;
    private final float priceDiscount_2;

    private final float coefficient1;
    private final float coefficient2;
    private final float priceTTC_1;
    private final float priceTTC_2;
    private final float priceHT_1;
    private final float priceHT_2;
    private final float priceTVA_1;
    private final float priceTVA_2;

    /**
     *
     * @param taxGrouping TVA grouping with the two rates.
     * @param totalPrice TTC total order
     * @param discount Pourcent
     * @param accurateTotalPrice Accurate total price
     */
    public TvaCalculator(TaxGrouping taxGrouping, float totalPrice, float discount, float accurateTotalPrice){
        tvaCode = taxGrouping;
        // The TTC share for rate 1 is percentTva1 of the total, and rate 2 takes the rest, so the
        // two shares always add up to the rounded total. For example, 60% of 10.00 gives 6.00 and
        // 4.00.
        priceTTC_1 = Tools.round(tvaCode.getPercentTva1()*accurateTotalPrice/100, 2);
        priceTTC_2 = Tools.round(accurateTotalPrice-priceTTC_1, 2);
        // share of the total for the first rate, before discount
        float priceTHT_1 = Tools.round(tvaCode.getPercentTva1()*totalPrice/100,2);
        // share of the total for the second rate, before discount
        float priceTHT_2 = Tools.round(totalPrice-priceTHT_1, 2);
        // discount amount for each rate
        priceDiscount_1 = Tools.round(priceTHT_1*discount/100, 2);
        priceDiscount_2 = Tools.round(priceTHT_2*discount/100, 2);

        // Rates must be set before this point because the coefficients depend on tvaCode.
        coefficient1 = getCoefficient(getRate1());
        coefficient2 = getCoefficient(getRate2());

        // Example: 6.00 TTC at 20% gives coefficient 1.2 and 5.00 HT, so the tax is 1.00. A rate
        // of -100 would give coefficient 0 and divide by zero.
        priceHT_1 = Tools.round(priceTTC_1/coefficient1, 2);
        priceHT_2 = Tools.round(priceTTC_2/coefficient2, 2);

        priceTVA_1 = Tools.round(priceTTC_1 - priceHT_1, 2);
        priceTVA_2 = Tools.round(priceTTC_2 - priceHT_2, 2);
    }

    /**
     * Get res from calculate.
     * @return public float
     */

   public float getPriceDiscount_1( ){return priceDiscount_1;}
   public float getPriceDiscount_2(){return priceDiscount_2;}

   /**
    * Rounded to 3 decimals, so a rate such as 5.5% becomes 1.055.
    */
   private float getCoefficient(float rate){ return Tools.round((rate/100)+1,3); }
   public float getCoefficient1(){ return coefficient1; }
   public float getCoefficient2(){ return coefficient2; }
   public float getPriceTTC_1(){ return priceTTC_1; }
   public float getPriceTTC_2(){ return priceTTC_2; }
   public TaxGrouping getTvaCode(){ return tvaCode; }
   public float getPriceHT_1(){ return priceHT_1; }
   public float getPriceHT_2(){ return priceHT_2; }
   public float getPriceTVA_1() { return priceTVA_1; }
   public float getPriceTVA_2() { return priceTVA_2; }
   public float getRate1(){ return tvaCode.getTva1().getPercent(); }
   public float getRate2(){ return tvaCode.getTva2().getPercent(); }


}
