/*
 * Maps each constant to the lowercase string key it stands for, and back again through a
 * case-insensitive lookup.
 */
package fr.selranor.generated.enumeration.key;

public enum Initialize {
   
   ISO_COUNTRY("as_iso_country"),
   ISO_LANGUAGE("as_iso_language"),
   ;   

   private String id;

   private Initialize(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   /**
    * Given "AS_ISO_LANGUAGE", returns ISO_LANGUAGE.
    */
   public Initialize getFromId(String pId) {
      for (Initialize value : Initialize.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
