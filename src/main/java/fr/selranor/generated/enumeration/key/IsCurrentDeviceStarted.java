/*
 * Pairs the single constant RESULT with the string key "a_result" and resolves that key back to
 * it.
 */
package fr.selranor.generated.enumeration.key;

public enum IsCurrentDeviceStarted {
   
   RESULT("a_result"),
   ;   

   private String id;

   private IsCurrentDeviceStarted(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   /**
    * Any other input, null included, falls through the loop to an IllegalArgumentException without
    * a message.
    */
   public IsCurrentDeviceStarted getFromId(String pId) {
      for (IsCurrentDeviceStarted value : IsCurrentDeviceStarted.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
