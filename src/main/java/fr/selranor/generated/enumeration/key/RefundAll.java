/*
 * Holds two keys shared verbatim with Pickup, giving them their own constants here.
 */
package fr.selranor.generated.enumeration.key;

public enum RefundAll {
   
   HASH_REST_TO_DISPENSE("ahash_rest_to_dispense"),
   LIST_AMOUNTS_DISPENSED("alst_amounts_dispensed"),
   ;   

   private String id;

   private RefundAll(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   /**
    * Input is matched against every constant ignoring case; null or unknown text throws
    * IllegalArgumentException.
    */
   public RefundAll getFromId(String pId) {
      for (RefundAll value : RefundAll.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
