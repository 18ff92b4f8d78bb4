/*
 * Adapts responses from the HandlerEvvador base into Android Handler messages: each overridden
 * callback wraps its String or Bundle argument in a Message whose what code is a
 * HandlerCoinAcceptor constant and posts it to the current callback Handler. Those messages are
 * processed later on that Handler's looper thread by a Handler.Callback such as
 * HandlerInventoryCoinAcceptor or HandlerPaymentCoinAcceptor, which cast msg.obj back to the type
 * sent here. The callback field is the only state and can be swapped at any time with setCallback,
 * so later responses go to the new target.
 */
package com.solvovex;

import android.os.Bundle;
import android.os.Handler;

import com.solvovex.glory.handler.HandlerEvvador;

public class HandlerGlory extends HandlerEvvador {
	
	/**
	 * Target of every posted message; it must be non-null whenever a response arrives, because
	 * each method dereferences it without a check.
	 */
	private Handler callback;
	
	public HandlerGlory(Handler callback) {
		super();
		this.callback = callback;
	}
	
	/**
	 * Replacing the Handler redirects later responses only; messages already queued on the old
	 * Handler are still delivered there.
	 */
	public void setCallback(Handler callback) {
		this.callback = callback;
	}

	@Override
	public void registerEventResponse(String message) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.REGISTER_SERVER, message));		
	}

	@Override
	public void unRegisterEventResponse(String message) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.UNREGISTER_SERVER, message));		
	}
	
	@Override
	public void openResponse(String message) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.OPEN_SESSION, message));		
	}

	@Override
	public void getStatus(String message) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.STATUS, message));
	}
	
	/**
	 * The Bundle goes through unchanged; both shown receivers read its "type_status" int and
	 * "message" string.
	 */
	@Override
	public void statusEvent(Bundle params) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.STATUS_EVENT, params));
	}

	/**
	 * Posted under PAYMENT, where HandlerPaymentCoinAcceptor reads "overPm", "coinInserted" and
	 * "msg" from the Bundle.
	 */
	@Override
	public void changeResponse(Bundle params) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.PAYMENT, params));
	}

	@Override
	public void changeCancelResponse(String message) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.CANCEL_PAYMENT, message));		
	}

	@Override
	public void releaseCoinAcceptor(String message) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.FINISH_TRANSACTION, message));			
	}

	@Override
	public void startReplenishment(String message) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.START_REPLENISHMENT_FROM_ENTRANCE_REQUEST, message));
	}

	@Override
	public void endReplenishment(Bundle param) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.END_REPLENISHMENT_FROM_ENTRANCE_REQUEST, param));		
	}
	
	@Override
	public void inventoryResponse(Bundle param) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.INVENTORY_RESPONSE, param));
	}
	
	@Override
	public void enableDenomResponse(Bundle param) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.ENABLE_BILLS_AND_COINS, param));		
	}
	
	/**
	 * HandlerInventoryCoinAcceptor treats PROHIBIT_BILLS_AND_COINS and ENABLE_BILLS_AND_COINS
	 * identically, broadcasting the Bundle and passing it to prohibitBillsAndCoins, so there the
	 * Bundle contents alone distinguish disabling from enabling.
	 */
	@Override
	public void disableDenomRequest(Bundle param) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.PROHIBIT_BILLS_AND_COINS, param));		
	}
	
	@Override
	public void acceptPayment(String message) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.PARTIAL_PAYMENT, message));		
	}
	
	@Override
	public void returnCoins(String message) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.RETURN_COINS, message));
	}
	
	@Override
	public void lockUnitDoor(String message) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.LOCK_UNIT_DOOR, message));
	}
	
	@Override
	public void unlockUnitDoor(String message) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.UNLOCK_UNIT_DOOR, message));		
	}

	@Override
	public void collectDenomination(Bundle param) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.COLLECT_DENOMINATION, param));		
	}

	@Override
	public void collectVerificationInventory(Bundle param) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.COLLECT_VERIFICATION, param));		
	}

	@Override
	public void collectFull(Bundle param) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.COLLECT_DENOMINATION_FULL, param));
	}
	
	/**
	 * Posted under OPEN_EXIT_CLOSER, the code HandlerInventoryCoinAcceptor routes to its own
	 * openExitCover.
	 */
	@Override
	public void openExitCover(String message) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.OPEN_EXIT_CLOSER, message));
	}

	@Override
	public void closeExitCover(String message) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.CLOSE_EXIT_COVER, message));		
	}
	
	@Override
	public void cassetteDetected(String message) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.CASSETTE_INSERTED, message));
	}

	@Override
	public void cassetteCollectionInventory(Bundle param) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.CASSETTE_COLLECTION_INVENTORY, param));		
	}
	
	/**
	 * Uses the obtainMessage overload without an object, so msg.obj is null; the shown receivers
	 * of RESET do not read msg.obj.
	 */
	@Override
	public void resetCoinAcceptor() {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.RESET));		
	}
	
	@Override
	public void incompleteTransaction(Bundle param) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.INCOMPLETE_TRANSACTION, param));
	}

	@Override
	public void onError(Bundle param) {
		callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.ERROR, param));		
	}

}
