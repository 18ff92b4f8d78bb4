/*
 * Holds the one key "ahash_amounts_to_dispense" and converts between that text and its constant.
 */
package fr.selranor.generated.enumeration.key;

public enum IsDispensePossible {
   
   HASH_AMOUNTS_TO_DISPENSE("ahash_amounts_to_dispense"),
   ;   

   private String id;

   private IsDispensePossible(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   /**
    * Matching ignores case, so "AHASH_AMOUNTS_TO_DISPENSE" also resolves; unmatched or null input
    * throws IllegalArgumentException.
    */
   public IsDispensePossible getFromId(String pId) {
      for (IsDispensePossible value : IsDispensePossible.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
