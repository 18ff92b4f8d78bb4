/*
 * Holds text, result and warning-level list keys; its RESULT shares "a_result" with several other
 * enums but resolves only to WarningLevels.RESULT here.
 */
package fr.selranor.generated.enumeration.key;

public enum WarningLevels {
   
   TEXT("as_text"),
   RESULT("a_result"),
   LIST_WARNING_LEVELS("aslst_warning_levels"),
   ;   

   private String id;

   private WarningLevels(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   /**
    * Ignores case when matching.
    */
   public WarningLevels getFromId(String pId) {
      for (WarningLevels value : WarningLevels.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
