package com.alnolix.sdk.financialservices.data;

/**
 * This enum lists the types of settlement:
 *  Settlement, Pre Settlement and Last Settlement, plus an unknown value
 *
 */

public enum SettlementType {
	/**
	 * Numbers are matched by getEnum; keep them unique, or the first declared match wins.
	 */
	SETTLEMENT(1,"SETTLEMENT"),
	PRE_SETTLEMENT(2,"PRE SETTLEMENT"),
	LAST_SETTLEMENT(3,"LAST SETTLEMENT"),
	/**
	 * 65535 is the fallback returned for any unmatched number.
	 */
	SETTLEMENT_TYPE_UNKNOWN(65535,"UNKNOWN");

	private final int num;
	private final String text;

	SettlementType(int num, String text) {
		this.num = num;
		this.text = text;
	}

	public int getNumValue() {
		return num;
	}

	public String getTextValue() {
		return text;
	}

	/**
	 * Linear search over values(); an unknown number never throws but maps to
	 * SETTLEMENT_TYPE_UNKNOWN.
	 */
	public static SettlementType getEnum(int numValue){
		for (SettlementType value: SettlementType.values()) {
			if (value.getNumValue() == numValue){
				return value;
			}
		}
		return SETTLEMENT_TYPE_UNKNOWN;
	}
}
