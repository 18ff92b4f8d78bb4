/*
 * Binds SUSPEND to "ab_suspend"; getFromId accepts that text in any case and throws
 * IllegalArgumentException for null or other strings.
 */
package fr.selranor.generated.enumeration.key;

public enum SuspendStartTimer {
   
   SUSPEND("ab_suspend"),
   ;   

   private String id;

   private SuspendStartTimer(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public SuspendStartTimer getFromId(String pId) {
      for (SuspendStartTimer value : SuspendStartTimer.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
