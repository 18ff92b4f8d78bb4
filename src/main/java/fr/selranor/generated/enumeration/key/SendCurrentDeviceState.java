/*
 * Declares no constants, so values() is empty and the lookup loop has nothing to compare before it
 * reaches the throw.
 */
package fr.selranor.generated.enumeration.key;

public enum SendCurrentDeviceState {
   
   ;   

   private String id;

   private SendCurrentDeviceState(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public SendCurrentDeviceState getFromId(String pId) {
      for (SendCurrentDeviceState value : SendCurrentDeviceState.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
