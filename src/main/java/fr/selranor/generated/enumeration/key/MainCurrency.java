/*
 * Binds RESULT to the key "a_result", the same text several other key enums use; each enum
 * resolves it only to its own constant.
 */
package fr.selranor.generated.enumeration.key;

public enum MainCurrency {
   
   RESULT("a_result"),
   ;   

   private String id;

   private MainCurrency(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public MainCurrency getFromId(String pId) {
      for (MainCurrency value : MainCurrency.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
