/*
 * Names eight string keys for evaluating dispense combinations, including amounts to dispense,
 * reasons, remaining and total hashes, a result, a fast-mode flag, an expected dispense and the
 * candidate combinations. Each key string maps back to exactly one constant.
 */
package fr.selranor.generated.enumeration.key;

public enum EvalDispenseCombination {

    LIST_AMOUNTS_TO_DISPENSE("alst_amounts_to_dispense"),
    LIST_REASONS("aslst_reasons"),
    HASH_REST_TO_DISPENSE("ahash_rest_to_dispense"),
    RESULT("a_result"),
    FAST_MODE("ab_fast_mode"),
    EXPECTED_DISPENSE("anv_expected_dispense"),
    HASH_TOTAL_TO_DISPENSE("ahash_total_to_dispense"),
    LIST_DISPENSE_COMBINATIONS("alst_dispense_combinations");

    private String id;

    EvalDispenseCombination(String value) {

        this.id = value;

    }

    public String getId() {

        return id;

    }

    /**
     * The eight ids are all distinct, so at most one constant matches; for example, "AB_FAST_MODE"
     * returns FAST_MODE, and an unknown or null id throws IllegalArgumentException.
     */
    public EvalDispenseCombination getFromId(String id) {
        EvalDispenseCombination[] values = EvalDispenseCombination.values();
        for (EvalDispenseCombination value: values) {
            if (value.getId().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
