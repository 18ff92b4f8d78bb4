/*
 * Holds one card-payment receipt: the customer, merchant and journal ticket texts, an amount, a
 * note id and a receipt type. The short constructor fills id with -99L, date with Tools.now() and
 * synchronized with false. toJSON turns a receipt into a JSON object.
 */
package com.evvador.datas.payment

import com.evvador.tools.Tools
import com.velrelin.CreditCardPaymentManager
import org.json.JSONException
import org.json.JSONObject

class CBReceipt(
	val id: Long,
	val amount: Float,
	val idNote: Long,
	val dataCustomer: String,
	val dataMerchant: String,
	val dataJournal: String,
	val type: CreditCardPaymentManager.CBReceiptType?,
	val date: String,
	val synchronized: Boolean
) {
	constructor(
		idNote: Long, amount: Float, dataCustomer: String,
		dataMerchant: String, dataJournal: String, type: CreditCardPaymentManager.CBReceiptType?
	) : this(
		-99L,
		amount,
		idNote,
		dataCustomer,
		dataMerchant,
		dataJournal,
		type,
		Tools.now(),
		false
	)
	/**
	 * Neither idNote nor synchronized is written. If any put throws JSONException, for example
	 * when the amount is NaN or infinite, the method returns null instead.
	 */
	fun toJSON(): JSONObject? {
		return try {
			val json = JSONObject()
			json.put("local_id", id)
			json.put("customer_ticket", dataCustomer)
			json.put("merchant_ticket", dataMerchant)
			json.put("journal_ticket", dataJournal)
			json.put("type", type)
			json.put("amount", amount)
			json.put("date", date)
			json
		} catch (e: JSONException) {
			null
		}
	}
}
