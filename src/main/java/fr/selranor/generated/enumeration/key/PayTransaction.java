/*
 * Lists six string keys for a transaction, each constant exposing its text through getId and
 * recoverable from it through a case-insensitive scan.
 */
package fr.selranor.generated.enumeration.key;

public enum PayTransaction {
   
   TRANSACTION_AMOUNT("adc_transaction_amount"),
   TRANSACTION_CURRENCY("as_transaction_currency"),
   LIST_TRANSACTION_DISPENSED("alst_transaction_dispensed"),
   TRANSACTION_AMOUNT_BALANCE("adc_transaction_amount_balance"),
   AUTO_CANCEL_TIMEOUT("ai_auto_cancel_timeout"),
   LIST_TRANSACTION_DEPOSITS("alst_transaction_deposits"),
   ;   

   private String id;

   private PayTransaction(String id) {
      this.id = id;
   }

   public String getId() {
      return this.id;
   }

   /**
    * Scans in declaration order and returns the first match; the keys here are distinct, so at
    * most one can match.
    */
   public PayTransaction getFromId(String pId) {
      for (PayTransaction value : PayTransaction.values()) {
         if (value.id.equalsIgnoreCase(pId)) {
            return value;
         }
      }
      throw new IllegalArgumentException();
   }

}
