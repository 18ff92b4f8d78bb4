/*
 * Holds a FundLocation, a currency string and a list of Amount entries, with the constructor
 * ordered by index as location, currency, amounts. toJson writes the location through getValue, so
 * the location must be non-null when it runs. The list is written through its own toString.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;
import fr.selranor.generated.enumeration.FundLocation;

import java.util.ArrayList;

public class Inventory extends QtStructure {

	@QtMatcher(id="ie_location", index=0)
	private FundLocation location;
	@QtMatcher(id="ilst_amounts", index=2)
	private ArrayList<Amount> amounts;
	@QtMatcher(id="is_currency", index=1)
	private String currency;

	public Inventory() {}

	public Inventory(FundLocation location, String currency, ArrayList<Amount> amounts) {
		this.location = location;
		this.amounts = amounts;
		this.currency = currency;
	}

	public void setLocation(FundLocation location) {
		this.location = location;
	}
	public void setAmounts(ArrayList<Amount> amounts) {
		this.amounts = amounts;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public FundLocation getLocation() {
		return location;
	}
	public ArrayList<Amount> getAmounts() {
		return amounts;
	}
	public String getCurrency() {
		return currency;
	}

	/**
	 * Members come out as location, amounts, currency, which is declaration order; by index,
	 * currency is 1 and amounts is 2.
	 */
	public String toJson() {
		String json_ie_location = "\"ie_location\":" + location.getValue();
		String json_ilst_amounts = "\"ilst_amounts\":" + amounts;
		String json_is_currency = "\"is_currency\":\"" + currency + "\"";
		return json_ie_location+","+json_ilst_amounts+","+json_is_currency;
	}

	@Override
	public String toString() {
		String s_location = "\n ie_location : " + location;
		String s_amounts = "\n ilst_amounts : " + amounts;
		String s_currency = "\n is_currency : " + currency;
		return s_location+s_amounts+s_currency;
	}
}
