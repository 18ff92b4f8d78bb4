/*
 * Binds RESULT to "a_result" and looks it up ignoring case; an unknown key gives an
 * IllegalArgumentException with no message.
 */
package fr.selranor.generated.enumeration.key;

public enum ProfileList {
   
   RESULT("a_result"),
   ;   

   private String id;

   private ProfileList(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public ProfileList getFromId(String pId) {
      for (ProfileList value : ProfileList.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
