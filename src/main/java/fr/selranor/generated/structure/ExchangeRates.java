/*
 * Holds a base currency string and a list of ExchangeRate entries. toJson passes the list to
 * ratesJson, which builds a JSON array by wrapping each entry's member text in braces. The
 * constructor puts base_currency first, by index, and the list is kept by reference, not copied.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

import java.util.ArrayList;

public class ExchangeRates extends QtStructure {

	@QtMatcher(id="ihash_exchange_rates", index=1)
	private ArrayList<ExchangeRate> exchange_rates;
	@QtMatcher(id="is_base_currency", index=0)
	private String base_currency;

	public ExchangeRates() {}

	public ExchangeRates(String base_currency, ArrayList<ExchangeRate> exchange_rates) {
		this.exchange_rates = exchange_rates;
		this.base_currency = base_currency;
	}

	public void setExchange_rates(ArrayList<ExchangeRate> exchange_rates) {
		this.exchange_rates = exchange_rates;
	}
	public void setBase_currency(String base_currency) {
		this.base_currency = base_currency;
	}

	public ArrayList<ExchangeRate> getExchange_rates() {
		return exchange_rates;
	}
	public String getBase_currency() {
		return base_currency;
	}

	public String toJson() {
		// The list is written as a JSON array of each element's own JSON object.
		String json_ihash_exchange_rates = "\"ihash_exchange_rates\":" + ratesJson();
		String json_is_base_currency = "\"is_base_currency\":\"" + base_currency + "\"";
		return json_ihash_exchange_rates+","+json_is_base_currency;
	}

	/**
	 * Returns null for a missing list and [] for an empty one, and writes a null element as null
	 * in its slot. Two entries give [{...},{...}], because a comma is added before every element
	 * after the first.
	 */
	private String ratesJson() {
		if (exchange_rates == null) return "null";
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < exchange_rates.size(); i++) {
			if (i > 0) sb.append(",");
			ExchangeRate r = exchange_rates.get(i);
			sb.append(r == null ? "null" : "{" + r.toJson() + "}");
		}
		return sb.append("]").toString();
	}

	/**
	 * The list prints through ArrayList's toString, so each entry appears as its own
	 * newline-prefixed dump inside square brackets.
	 */
	@Override
	public String toString() {
		String s_exchange_rates = "\n ihash_exchange_rates : " + exchange_rates;
		String s_base_currency = "\n is_base_currency : " + base_currency;
		return s_exchange_rates+s_base_currency;
	}
}
