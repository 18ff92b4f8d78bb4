/*
 * Holds shop, company and terminal name keys and resolves each text back to its constant, matching
 * case-insensitively in declaration order.
 */
package fr.selranor.generated.enumeration.key;

public enum SetTerminal {
   
   SHOP_NAME("as_shop_name"),
   COMPANY_NAME("as_company_name"),
   TERMINAL_NAME("as_terminal_name"),
   ;   

   private String id;

   private SetTerminal(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public SetTerminal getFromId(String pId) {
      for (SetTerminal value : SetTerminal.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      // "AS_SHOP_NAME" resolves; "shop_name" reaches this throw, since the whole key must match.
      throw new IllegalArgumentException();
   }

}
