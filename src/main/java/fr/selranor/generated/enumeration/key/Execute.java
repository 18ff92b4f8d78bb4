/*
 * Names seven string keys for executing a function, such as the transaction balance, deposits,
 * dispensed amounts, alternative commands and inventory, and maps a key string back to its
 * constant.
 */
package fr.selranor.generated.enumeration.key;

public enum Execute {

    TRANSACTION_BALANCE("adc_transaction_balance"),
    HASH_REST_TO_DISPENSE("ahash_rest_to_dispense"),
    LIST_DEPOSITS("alst_deposits"),
    LIST_ALTERNATIVE_COMMANDS("aslst_alternative_commands"),
    LIST_AMOUNTS_DISPENSED("alst_amounts_dispensed"),
    FUNCTION("ae_function"),
    HASH_INVENTORY("ahash_inventory");

    private String id;

    Execute(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * The seven ids are distinct, so at most one constant matches; for example, "AE_FUNCTION"
     * returns FUNCTION, and an unknown or null id throws IllegalArgumentException.
     */
    public Execute getFromId(String id) {
        Execute[] values = Execute.values();
        for (Execute value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
