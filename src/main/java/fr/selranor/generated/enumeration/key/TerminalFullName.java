/*
 * Binds RESULT to "a_result", converting in both directions; the reverse lookup ignores case and
 * throws IllegalArgumentException without a message when nothing matches.
 */
package fr.selranor.generated.enumeration.key;

public enum TerminalFullName {
   
   RESULT("a_result"),
   ;   

   private String id;

   private TerminalFullName(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public TerminalFullName getFromId(String pId) {
      for (TerminalFullName value : TerminalFullName.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
