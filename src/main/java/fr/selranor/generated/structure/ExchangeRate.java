/*
 * Pairs a currency string with a BigDecimal rate and renders them as two JSON members or a
 * two-line dump; the constructor takes the currency first, matching its index 0.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

import java.math.BigDecimal;

public class ExchangeRate extends QtStructure {

	@QtMatcher(id="idc_exchange_rate", index=1)
	private BigDecimal exchange_rate;
	@QtMatcher(id="is_currency", index=0)
	private String currency;

	public ExchangeRate() {}

	public ExchangeRate(String currency, BigDecimal exchange_rate) {
		this.exchange_rate = exchange_rate;
		this.currency = currency;
	}

	public void setExchange_rate(BigDecimal exchange_rate) {
		this.exchange_rate = exchange_rate;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public BigDecimal getExchange_rate() {
		return exchange_rate;
	}
	public String getCurrency() {
		return currency;
	}

	/**
	 * The bare rate comes first, then the quoted currency: a rate of 1.0850 with currency USD
	 * gives "idc_exchange_rate":1.0850,"is_currency":"USD".
	 */
	public String toJson() {
		String json_idc_exchange_rate = "\"idc_exchange_rate\":" + exchange_rate;
		String json_is_currency = "\"is_currency\":\"" + currency + "\"";
		return json_idc_exchange_rate+","+json_is_currency;
	}

	@Override
	public String toString() {
		String s_exchange_rate = "\n idc_exchange_rate : " + exchange_rate;
		String s_currency = "\n is_currency : " + currency;
		return s_exchange_rate+s_currency;
	}
}
