/*
 * Holds one key, "ahash_rest_to_dispense", the same text Pickup and RefundAll use, resolved here
 * to ReleaseDevice.HASH_REST_TO_DISPENSE.
 */
package fr.selranor.generated.enumeration.key;

public enum ReleaseDevice {
   
   HASH_REST_TO_DISPENSE("ahash_rest_to_dispense"),
   ;   

   private String id;

   private ReleaseDevice(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   /**
    * "Ahash_Rest_To_Dispense" matches too; anything else throws.
    */
   public ReleaseDevice getFromId(String pId) {
      for (ReleaseDevice value : ReleaseDevice.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
