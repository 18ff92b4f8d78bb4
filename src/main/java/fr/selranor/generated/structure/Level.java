/*
 * Holds a Threshold, a list of Amount values, an int quantity, a BigDecimal slope and a string,
 * and renders them as JSON members or as a dump. The constructor follows index order: threshold,
 * values, quantity, slope, then the string at index 4. The fields and both outputs start with that
 * index-4 string instead.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Level extends QtStructure {

	@QtMatcher(id="idt_forecast_stock_next_full_empty", index=4)
	private String forecast_stock_next_full_empty;
	@QtMatcher(id="idc_forecast_stock_slope", index=3)
	private BigDecimal forecast_stock_slope;
	@QtMatcher(id="istr_threshold", index=0)
	private Threshold threshold;
	@QtMatcher(id="ilst_values", index=1)
	private ArrayList<Amount> values;
	@QtMatcher(id="ii_reserved_included_qty", index=2)
	private int reserved_included_qty;

	/**
	 * Leaves the quantity at 0 and every other field null.
	 */
	public Level() {}

	public Level(Threshold threshold, ArrayList<Amount> values, int reserved_included_qty, BigDecimal forecast_stock_slope, String forecast_stock_next_full_empty) {
		this.forecast_stock_next_full_empty = forecast_stock_next_full_empty;
		this.forecast_stock_slope = forecast_stock_slope;
		this.threshold = threshold;
		this.values = values;
		this.reserved_included_qty = reserved_included_qty;
	}

	public void setForecast_stock_next_full_empty(String forecast_stock_next_full_empty) {
		this.forecast_stock_next_full_empty = forecast_stock_next_full_empty;
	}
	public void setForecast_stock_slope(BigDecimal forecast_stock_slope) {
		this.forecast_stock_slope = forecast_stock_slope;
	}
	public void setThreshold(Threshold threshold) {
		this.threshold = threshold;
	}
	public void setValues(ArrayList<Amount> values) {
		this.values = values;
	}
	public void setReserved_included_qty(int reserved_included_qty) {
		this.reserved_included_qty = reserved_included_qty;
	}

	public String getForecast_stock_next_full_empty() {
		return forecast_stock_next_full_empty;
	}
	public BigDecimal getForecast_stock_slope() {
		return forecast_stock_slope;
	}
	public Threshold getThreshold() {
		return threshold;
	}
	public ArrayList<Amount> getValues() {
		return values;
	}
	public int getReserved_included_qty() {
		return reserved_included_qty;
	}

	/**
	 * forecast_stock_next_full_empty is the only quoted member. The slope and quantity are bare,
	 * and threshold and values are concatenated through their own toString without added braces. A
	 * slope of -0.5 appears as "idc_forecast_stock_slope":-0.5, and a quantity of 3 gives the last
	 * member, "ii_reserved_included_qty":3.
	 */
	public String toJson() {
		String json_idt_forecast_stock_next_full_empty = "\"idt_forecast_stock_next_full_empty\":\"" + forecast_stock_next_full_empty + "\"";
		String json_idc_forecast_stock_slope = "\"idc_forecast_stock_slope\":" + forecast_stock_slope;
		String json_istr_threshold = "\"istr_threshold\":" + threshold;
		String json_ilst_values = "\"ilst_values\":" + values;
		String json_ii_reserved_included_qty = "\"ii_reserved_included_qty\":" + reserved_included_qty;
		return json_idt_forecast_stock_next_full_empty+","+json_idc_forecast_stock_slope+","+json_istr_threshold+","+json_ilst_values+","+json_ii_reserved_included_qty;
	}

	/**
	 * Five lines, each starting with a newline, with threshold and values printed through their
	 * own toString.
	 */
	@Override
	public String toString() {
		String s_forecast_stock_next_full_empty = "\n idt_forecast_stock_next_full_empty : " + forecast_stock_next_full_empty;
		String s_forecast_stock_slope = "\n idc_forecast_stock_slope : " + forecast_stock_slope;
		String s_threshold = "\n istr_threshold : " + threshold;
		String s_values = "\n ilst_values : " + values;
		String s_reserved_included_qty = "\n ii_reserved_included_qty : " + reserved_included_qty;
		return s_forecast_stock_next_full_empty+s_forecast_stock_slope+s_threshold+s_values+s_reserved_included_qty;
	}
}
