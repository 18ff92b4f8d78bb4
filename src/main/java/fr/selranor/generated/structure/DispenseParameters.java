/*
 * Groups four settings (two ints, a DispenseCombinationEvaluatorMode and a BigDecimal amount) and
 * renders them as JSON members or as a readable dump. The constructor orders its parameters by
 * QtMatcher index, with work duration at 0, the coin count at 1, the mode at 2 and the amount at
 * 3. Fields, toJson and toString use declaration order instead, which starts with the coin count.
 * Every value in toJson is written bare, without quotes, and the mode is written through its
 * getValue result.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;
import fr.selranor.generated.enumeration.DispenseCombinationEvaluatorMode;

import java.math.BigDecimal;

public class DispenseParameters extends QtStructure {

	@QtMatcher(id="ii_dispense_evaluator_max_over_dispensing_coins", index=1)
	private int dispense_evaluator_max_over_dispensing_coins;
	@QtMatcher(id="ie_dispense_evaluator_mode", index=2)
	private DispenseCombinationEvaluatorMode dispense_evaluator_mode;
	@QtMatcher(id="idc_dispense_max_over_dispensing_amount", index=3)
	private BigDecimal dispense_max_over_dispensing_amount;
	@QtMatcher(id="ii_dispense_evaluator_max_work_duration_ms", index=0)
	private int dispense_evaluator_max_work_duration_ms;

	/**
	 * Leaves both ints at 0 and the mode and amount null; the mode has to be set before toJson is
	 * used.
	 */
	public DispenseParameters() {}

	/**
	 * Parameter order follows the index values, not the order in which the body assigns the
	 * fields.
	 */
	public DispenseParameters(int dispense_evaluator_max_work_duration_ms, int dispense_evaluator_max_over_dispensing_coins, DispenseCombinationEvaluatorMode dispense_evaluator_mode, BigDecimal dispense_max_over_dispensing_amount) {
		this.dispense_evaluator_max_over_dispensing_coins = dispense_evaluator_max_over_dispensing_coins;
		this.dispense_evaluator_mode = dispense_evaluator_mode;
		this.dispense_max_over_dispensing_amount = dispense_max_over_dispensing_amount;
		this.dispense_evaluator_max_work_duration_ms = dispense_evaluator_max_work_duration_ms;
	}

	public void setDispense_evaluator_max_over_dispensing_coins(int dispense_evaluator_max_over_dispensing_coins) {
		this.dispense_evaluator_max_over_dispensing_coins = dispense_evaluator_max_over_dispensing_coins;
	}
	public void setDispense_evaluator_mode(DispenseCombinationEvaluatorMode dispense_evaluator_mode) {
		this.dispense_evaluator_mode = dispense_evaluator_mode;
	}
	public void setDispense_max_over_dispensing_amount(BigDecimal dispense_max_over_dispensing_amount) {
		this.dispense_max_over_dispensing_amount = dispense_max_over_dispensing_amount;
	}
	public void setDispense_evaluator_max_work_duration_ms(int dispense_evaluator_max_work_duration_ms) {
		this.dispense_evaluator_max_work_duration_ms = dispense_evaluator_max_work_duration_ms;
	}

	public int getDispense_evaluator_max_over_dispensing_coins() {
		return dispense_evaluator_max_over_dispensing_coins;
	}
	public DispenseCombinationEvaluatorMode getDispense_evaluator_mode() {
		return dispense_evaluator_mode;
	}
	public BigDecimal getDispense_max_over_dispensing_amount() {
		return dispense_max_over_dispensing_amount;
	}
	public int getDispense_evaluator_max_work_duration_ms() {
		return dispense_evaluator_max_work_duration_ms;
	}

	/**
	 * With a work duration of 500, a coin count of 2 and an amount of 1.50, the text reads
	 * "ii_dispense_evaluator_max_over_dispensing_coins":2, then the mode member, then
	 * "idc_dispense_max_over_dispensing_amount":1.50, then
	 * "ii_dispense_evaluator_max_work_duration_ms":500. The BigDecimal keeps its scale, so 1.50 is
	 * not shortened to 1.5.
	 */
	public String toJson() {
		String json_ii_dispense_evaluator_max_over_dispensing_coins = "\"ii_dispense_evaluator_max_over_dispensing_coins\":" + dispense_evaluator_max_over_dispensing_coins;
		// getValue is called without a null check, so a null mode throws NullPointerException
		// here.
		String json_ie_dispense_evaluator_mode = "\"ie_dispense_evaluator_mode\":" + dispense_evaluator_mode.getValue();
		// A null amount is concatenated as the bare word null.
		String json_idc_dispense_max_over_dispensing_amount = "\"idc_dispense_max_over_dispensing_amount\":" + dispense_max_over_dispensing_amount;
		String json_ii_dispense_evaluator_max_work_duration_ms = "\"ii_dispense_evaluator_max_work_duration_ms\":" + dispense_evaluator_max_work_duration_ms;
		return json_ii_dispense_evaluator_max_over_dispensing_coins+","+json_ie_dispense_evaluator_mode+","+json_idc_dispense_max_over_dispensing_amount+","+json_ii_dispense_evaluator_max_work_duration_ms;
	}

	/**
	 * The mode is shown through the enum's own toString here, not through getValue as in toJson.
	 */
	@Override
	public String toString() {
		String s_dispense_evaluator_max_over_dispensing_coins = "\n ii_dispense_evaluator_max_over_dispensing_coins : " + dispense_evaluator_max_over_dispensing_coins;
		String s_dispense_evaluator_mode = "\n ie_dispense_evaluator_mode : " + dispense_evaluator_mode;
		String s_dispense_max_over_dispensing_amount = "\n idc_dispense_max_over_dispensing_amount : " + dispense_max_over_dispensing_amount;
		String s_dispense_evaluator_max_work_duration_ms = "\n ii_dispense_evaluator_max_work_duration_ms : " + dispense_evaluator_max_work_duration_ms;
		return s_dispense_evaluator_max_over_dispensing_coins+s_dispense_evaluator_mode+s_dispense_max_over_dispensing_amount+s_dispense_evaluator_max_work_duration_ms;
	}
}
