/*
 * Base Handler.Callback for the payment side of a coin acceptor: handleMessage unpacks payment,
 * status, inventory, error and transaction messages and calls abstract methods that a subclass
 * implements, returning false for any other code so the Handler's own handleMessage can take it.
 * The constructor registers the Activity with the ApiManager singleton only when the given
 * CoinAcceptor is not a Glory unit, and any exception from that registration is printed and
 * ignored.
 */
package com.solvovex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.solvovex.utility.cash.Stacker;

import fr.selranor.api.ApiManager;

import java.util.List;

public abstract class HandlerPaymentCoinAcceptor implements HandlerCoinAcceptor {

	protected Context ctx;
	private CoinAcceptor coinAcceptor;
	
	public HandlerPaymentCoinAcceptor(Activity ctx, CoinAcceptor coinAcceptor) {
		super();
		this.ctx = ctx;
		this.coinAcceptor = coinAcceptor;
		if (!coinAcceptor.isGlory()) {
			try {
				ApiManager.getInstance().withAndroidActivity(ctx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case ERROR:
			Bundle param = (Bundle) msg.obj;
			error(param);
			break;

		// OPEN_SESSION and PARTIAL_PAYMENT are consumed with no action, so they return true
		// without reaching a subclass.
		case OPEN_SESSION:
			break;

		case STATUS_EVENT:
			Bundle params = (Bundle) msg.obj;
			int status = params.getInt("type_status");
			String message = params.getString("message");
			status(status, message);
			break;

		case INVENTORY_RESPONSE:
			Bundle inventory = (Bundle) msg.obj;
			List<Stacker> stackers = inventory.getParcelableArrayList("listDenomination");
			// A null or empty stacker list is consumed without calling stackerInformations.
			if (stackers!=null && !stackers.isEmpty()) {
				stackerInformations(stackers);
			}
			break;

		case PAYMENT:
			Bundle paymentData = (Bundle) msg.obj;
			float remaining = paymentData.getFloat("overPm");
			float paid = paymentData.getFloat("coinInserted");		
			String msgSerial = paymentData.getString("msg");
			// Argument order differs from read order: paid comes from "coinInserted" and remaining
			// from "overPm"; a missing key gives 0f.
			payment(msgSerial, paid , remaining);
			break;

		case PARTIAL_PAYMENT:
			break;
			
		case FINISH_TRANSACTION:
			finishTransaction((String) msg.obj);
			break;
			
		case CANCEL_PAYMENT:
			cancel((String) msg.obj);
			break;
			
		case INCOMPLETE_TRANSACTION:
			Bundle amount = (Bundle) msg.obj;
			float amountOrdered = amount.getFloat("amount");
			float amountCas = amount.getFloat("refundByCoinAcceptor");
			float amountInserted = amount.getFloat("amountInserted");
			float amountUnknown = amount.getFloat("amountToRefund");
			// refundByCoinAcceptor is passed third, as amountRef, after amountInserted even though
			// it is read before it; amountToRefund becomes amountUnknown.
			incompleteTransaction(amountOrdered, amountInserted, amountCas, amountUnknown);
			break;
			
		case RESET:
			reset();
			break;
			
		default:
			return false;
		}

		return true;
	}

	/**
	 * Annulation de la transaction
	 */
	public abstract void cancel(String position);
	
	/**
	 * Consumes FINISH_TRANSACTION with no effect unless a subclass overrides it.
	 */
	@Override
	public void finishTransaction(String position 	){
		
	}

	/**
	 * Applique le paiment au fonctionnement
	 * 
	 * @param msgSerial
	 * @param paid
	 * @param remaining
	 */
	public abstract void payment(String msgSerial, float paid, float remaining);
	
	/**
	 * Resumer les informations des stackers, ainsi que la denomination
	 * @param stackers
	 */
	public abstract void stackerInformations(List<Stacker> stackers);
	
	/**
	 * Trame d'erreur (connexion, lecture, ecriture...)
	 * 
	 * @param erreurMessage
	 */
	public abstract void error(Bundle erreurMessage);
	
	public abstract void incompleteTransaction(float amountOrdered, float amountInserted, float amountRef, float amountUnknown);
	
	public abstract void reset();
	
	public abstract void status(final int status_code, final String status_message);

}
