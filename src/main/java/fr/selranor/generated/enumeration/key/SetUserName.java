/*
 * Holds the key "as_user_name" for USER_NAME, while UserName instead binds RESULT to "a_result".
 */
package fr.selranor.generated.enumeration.key;

public enum SetUserName {
   
   USER_NAME("as_user_name"),
   ;   

   private String id;

   private SetUserName(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   /**
    * Null or any other text throws IllegalArgumentException.
    */
   public SetUserName getFromId(String pId) {
      for (SetUserName value : SetUserName.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
