/*
 * Binds RESULT to "a_result" and maps that text, in any case, back to UserName.RESULT, throwing
 * otherwise.
 */
package fr.selranor.generated.enumeration.key;

public enum UserName {
   
   RESULT("a_result"),
   ;   

   private String id;

   private UserName(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public UserName getFromId(String pId) {
      for (UserName value : UserName.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
