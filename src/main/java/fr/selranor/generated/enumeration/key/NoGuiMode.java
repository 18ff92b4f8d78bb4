/*
 * Binds RESULT to "a_result"; getFromId compares ignoring case and throws IllegalArgumentException
 * when nothing, including null, matches.
 */
package fr.selranor.generated.enumeration.key;

public enum NoGuiMode {
   
   RESULT("a_result"),
   ;   

   private String id;

   private NoGuiMode(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public NoGuiMode getFromId(String pId) {
      for (NoGuiMode value : NoGuiMode.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
