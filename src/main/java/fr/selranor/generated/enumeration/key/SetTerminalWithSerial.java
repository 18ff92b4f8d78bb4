/*
 * Extends the SetTerminal key set with SERIAL, reusing the other three texts verbatim; the two
 * enums share no type, so each resolves them to its own constants.
 */
package fr.selranor.generated.enumeration.key;

public enum SetTerminalWithSerial {
   
   SHOP_NAME("as_shop_name"),
   COMPANY_NAME("as_company_name"),
   SERIAL("as_serial"),
   TERMINAL_NAME("as_terminal_name"),
   ;   

   private String id;

   private SetTerminalWithSerial(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public SetTerminalWithSerial getFromId(String pId) {
      for (SetTerminalWithSerial value : SetTerminalWithSerial.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
