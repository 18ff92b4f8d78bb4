/*
 * Repeats the six RenameTerminal keys and adds SERIAL ("as_serial"), so the same texts resolve to
 * constants of either enum depending on which getFromId is called.
 */
package fr.selranor.generated.enumeration.key;

public enum RenameTerminalWithSerial {
   
   SERIAL("as_serial"),
   NEW_SHOP_NAME("as_new_shop_name"),
   OLD_TERMINAL_NAME("as_old_terminal_name"),
   NEW_COMPANY_NAME("as_new_company_name"),
   OLD_SHOP_NAME("as_old_shop_name"),
   NEW_TERMINAL_NAME("as_new_terminal_name"),
   OLD_COMPANY_NAME("as_old_company_name"),
   ;   

   private String id;

   private RenameTerminalWithSerial(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public RenameTerminalWithSerial getFromId(String pId) {
      for (RenameTerminalWithSerial value : RenameTerminalWithSerial.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      // Unmatched or null input throws IllegalArgumentException with no message.
      throw new IllegalArgumentException();
   }

}
