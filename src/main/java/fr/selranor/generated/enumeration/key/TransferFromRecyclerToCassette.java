/*
 * Holds the one key "alst_amounts_ejected" for LIST_AMOUNTS_EJECTED, giving its text through getId
 * and recovering the constant through getFromId.
 */
package fr.selranor.generated.enumeration.key;

public enum TransferFromRecyclerToCassette {
   
   LIST_AMOUNTS_EJECTED("alst_amounts_ejected"),
   ;   

   private String id;

   private TransferFromRecyclerToCassette(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public TransferFromRecyclerToCassette getFromId(String pId) {
      for (TransferFromRecyclerToCassette value : TransferFromRecyclerToCassette.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      // Reached for null or for any text other than that key, in whatever letter case.
      throw new IllegalArgumentException();
   }

}
