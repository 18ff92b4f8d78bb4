/*
 * Binds RESULT to "a_result"; the lookup returns SystemStatus.RESULT for "A_RESULT" or "a_result"
 * and throws for anything else.
 */
package fr.selranor.generated.enumeration.key;

public enum SystemStatus {
   
   RESULT("a_result"),
   ;   

   private String id;

   private SystemStatus(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public SystemStatus getFromId(String pId) {
      for (SystemStatus value : SystemStatus.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
