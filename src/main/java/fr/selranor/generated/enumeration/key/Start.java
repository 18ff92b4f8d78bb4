/*
 * Binds PROFIL to "as_profil" and turns that text, in any letter case, back into the constant.
 */
package fr.selranor.generated.enumeration.key;

public enum Start {
   
   PROFIL("as_profil"),
   ;   

   private String id;

   private Start(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public Start getFromId(String pId) {
      for (Start value : Start.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
