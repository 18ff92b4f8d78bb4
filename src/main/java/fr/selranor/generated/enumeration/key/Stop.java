/*
 * Declares no constants, so getId and getFromId describe a key mapping with no keys and values()
 * returns an empty array.
 */
package fr.selranor.generated.enumeration.key;

public enum Stop {
   
   ;   

   private String id;

   private Stop(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public Stop getFromId(String pId) {
      for (Stop value : Stop.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
