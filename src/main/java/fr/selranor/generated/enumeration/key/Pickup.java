/*
 * Holds three keys; the rest-to-dispense and amounts-dispensed texts recur in RefundAll, and each
 * enum resolves them to its own constants.
 */
package fr.selranor.generated.enumeration.key;

public enum Pickup {
   
   LIST_AMOUNTS("alst_amounts"),
   HASH_REST_TO_DISPENSE("ahash_rest_to_dispense"),
   LIST_AMOUNTS_DISPENSED("alst_amounts_dispensed"),
   ;   

   private String id;

   private Pickup(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   /**
    * Case is ignored, so "ALST_AMOUNTS" yields LIST_AMOUNTS.
    */
   public Pickup getFromId(String pId) {
      for (Pickup value : Pickup.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
