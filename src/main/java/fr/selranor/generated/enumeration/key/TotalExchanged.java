/*
 * Holds amounts-list, currency and total keys and resolves each text to its constant ignoring
 * case.
 */
package fr.selranor.generated.enumeration.key;

public enum TotalExchanged {
   
   LIST_AMOUNTS("alst_amounts"),
   CURRENCY("as_currency"),
   TOTAL("adc_total"),
   ;   

   private String id;

   private TotalExchanged(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   /**
    * "ADC_TOTAL" returns TOTAL; "total" alone throws, since the whole key must match.
    */
   public TotalExchanged getFromId(String pId) {
      for (TotalExchanged value : TotalExchanged.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
