/*
 * Binds RESULT to "a_result" and resolves that text, case ignored, back to SystemCheck.RESULT;
 * other text throws IllegalArgumentException.
 */
package fr.selranor.generated.enumeration.key;

public enum SystemCheck {
   
   RESULT("a_result"),
   ;   

   private String id;

   private SystemCheck(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public SystemCheck getFromId(String pId) {
      for (SystemCheck value : SystemCheck.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
