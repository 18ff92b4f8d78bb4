/*
 * Holds the key "ab_no_gui" for NO_GUI, distinct from NoGuiMode, whose only key is "a_result".
 */
package fr.selranor.generated.enumeration.key;

public enum SetNoGuiMode {
   
   NO_GUI("ab_no_gui"),
   ;   

   private String id;

   private SetNoGuiMode(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   /**
    * Unknown or null text throws IllegalArgumentException.
    */
   public SetNoGuiMode getFromId(String pId) {
      for (SetNoGuiMode value : SetNoGuiMode.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
