/*
 * Declares no constants, so it carries the id field and lookup shape of the other key enums
 * without any key.
 */
package fr.selranor.generated.enumeration.key;

public enum LicenseStatus {
   
   ;   

   private String id;

   private LicenseStatus(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public LicenseStatus getFromId(String pId) {
      for (LicenseStatus value : LicenseStatus.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
