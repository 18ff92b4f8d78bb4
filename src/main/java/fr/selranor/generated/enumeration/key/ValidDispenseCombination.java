/*
 * Holds a maximum coin-unit key and a dispense-combination list key, each convertible between
 * constant and text.
 */
package fr.selranor.generated.enumeration.key;

public enum ValidDispenseCombination {
   
   DISPENSE_MAX_COIN_UNITS("ai_dispense_max_coin_units"),
   LIST_DISPENSE_COMBINATIONS("alst_dispense_combinations"),
   ;   

   private String id;

   private ValidDispenseCombination(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   /**
    * "AI_DISPENSE_MAX_COIN_UNITS" returns DISPENSE_MAX_COIN_UNITS; unmatched or null text throws
    * IllegalArgumentException.
    */
   public ValidDispenseCombination getFromId(String pId) {
      for (ValidDispenseCombination value : ValidDispenseCombination.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
