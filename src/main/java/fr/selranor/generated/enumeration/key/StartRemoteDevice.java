/*
 * Holds the always-choose-device, host address and host address list keys, converting each between
 * constant and text with getId and getFromId.
 */
package fr.selranor.generated.enumeration.key;

public enum StartRemoteDevice {
   
   ALWAYS_CHOOSE_DEVICE("ab_always_choose_device"),
   HOST_ADDRESS("as_host_address"),
   LIST_HOST_ADDRESSES("aslst_host_addresses"),
   ;   

   private String id;

   private StartRemoteDevice(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   /**
    * "as_host_address" matches HOST_ADDRESS only, because the list key differs in its prefix.
    */
   public StartRemoteDevice getFromId(String pId) {
      for (StartRemoteDevice value : StartRemoteDevice.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
