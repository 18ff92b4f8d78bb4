/*
 * Lists four transaction keys, three of which reuse the exact text of PayTransaction keys, so one
 * string can map to a constant in either enum.
 */
package fr.selranor.generated.enumeration.key;

public enum PayTransactionWithDetail {
   
   TRANSACTION_AMOUNT("adc_transaction_amount"),
   TRANSACTION_CURRENCY("as_transaction_currency"),
   BALANCE("aobj_balance"),
   AUTO_CANCEL_TIMEOUT("ai_auto_cancel_timeout"),
   ;   

   private String id;

   private PayTransactionWithDetail(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   public PayTransactionWithDetail getFromId(String pId) {
      for (PayTransactionWithDetail value : PayTransactionWithDetail.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      // No match, null input included, ends here.
      throw new IllegalArgumentException();
   }

}
