/*
 * Holds the key "aobj_exchange_rates" for EXCHANGE_RATES; getFromId returns it for that text in
 * any letter case and throws otherwise.
 */
package fr.selranor.generated.enumeration.key;

public enum SetExchangeRates {
   
   EXCHANGE_RATES("aobj_exchange_rates"),
   ;   

   private String id;

   private SetExchangeRates(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public SetExchangeRates getFromId(String pId) {
      for (SetExchangeRates value : SetExchangeRates.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
