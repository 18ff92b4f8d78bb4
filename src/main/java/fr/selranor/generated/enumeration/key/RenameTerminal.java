/*
 * Lists old and new company, shop and terminal name keys, six in all, each converting to its text
 * and back through a case-insensitive scan.
 */
package fr.selranor.generated.enumeration.key;

public enum RenameTerminal {
   
   NEW_SHOP_NAME("as_new_shop_name"),
   OLD_TERMINAL_NAME("as_old_terminal_name"),
   NEW_COMPANY_NAME("as_new_company_name"),
   OLD_SHOP_NAME("as_old_shop_name"),
   NEW_TERMINAL_NAME("as_new_terminal_name"),
   OLD_COMPANY_NAME("as_old_company_name"),
   ;   

   private String id;

   private RenameTerminal(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   /**
    * The scan follows declaration order, which mixes old and new keys; since every text is
    * distinct, the order changes no result.
    */
   public RenameTerminal getFromId(String pId) {
      for (RenameTerminal value : RenameTerminal.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
