/*
 * Holds a content-list key and a loader id key, exposing each text through getId and resolving
 * text back to a constant ignoring case.
 */
package fr.selranor.generated.enumeration.key;

public enum Replenishment {
   
   LIST_CONTENT("alst_content"),
   LOADER_ID("as_loader_id"),
   ;   

   private String id;

   private Replenishment(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public Replenishment getFromId(String pId) {
      for (Replenishment value : Replenishment.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
