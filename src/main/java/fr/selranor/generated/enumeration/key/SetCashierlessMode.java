/*
 * Holds the single key "ab_cashierless" and maps between that text and CASHIERLESS in both
 * directions.
 */
package fr.selranor.generated.enumeration.key;

public enum SetCashierlessMode {
   
   CASHIERLESS("ab_cashierless"),
   ;   

   private String id;

   private SetCashierlessMode(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   /**
    * Comparison ignores case; null or any other text ends in IllegalArgumentException.
    */
   public SetCashierlessMode getFromId(String pId) {
      for (SetCashierlessMode value : SetCashierlessMode.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
