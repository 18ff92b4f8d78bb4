/*
 * Holds the single key "alst_deposits" for LIST_DEPOSITS, with getId for the text and getFromId
 * for the reverse case-insensitive lookup.
 */
package fr.selranor.generated.enumeration.key;

public enum Refill {
   
   LIST_DEPOSITS("alst_deposits"),
   ;   

   private String id;

   private Refill(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public Refill getFromId(String pId) {
      for (Refill value : Refill.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
