/*
 * Holds the one key "alst_fund_types" and maps it to LIST_FUND_TYPES and back, ignoring case when
 * reading text.
 */
package fr.selranor.generated.enumeration.key;

public enum SupportedCassetteFundTypes {
   
   LIST_FUND_TYPES("alst_fund_types"),
   ;   

   private String id;

   private SupportedCassetteFundTypes(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public SupportedCassetteFundTypes getFromId(String pId) {
      for (SupportedCassetteFundTypes value : SupportedCassetteFundTypes.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      // Any unmatched input, null included, throws here.
      throw new IllegalArgumentException();
   }

}
