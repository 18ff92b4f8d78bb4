package com.solvovex;

import android.os.Bundle;
import android.os.Handler;

import com.solvovex.glory.handler.HandlerEvvador;

/**
 * Bridges driver callbacks to a Handler: each response becomes a Message whose what code tells the
 * receiving handleMessage which case to run, with the String or Bundle as obj.
 */
public class HandlerGlory extends HandlerEvvador {
	
	private Handler callback;
	
	/**
	 * The callback must not be null before the first driver response, since every method
	 * dereferences it.
	 */
	public HandlerGlory(Handler callback) {
		super();
		this.callback = callback;
	}
	
	/**
	 * Swapping the callback redirects all later responses; messages already queued stay with the
	 * previous Handler.
	 */
	public void setCallback(Handler callback) {
		this.callback = callback;
	}

	@Override
	public void registerEventResponse(String message) {
		callback.sendMessage(callback.obtainMessage(8, message));		
	}

	@Override
	public void unRegisterEventResponse(String message) {
		callback.sendMessage(callback.obtainMessage(9, message));		
	}
	
	@Override
	public void openResponse(String message) {
		callback.sendMessage(callback.obtainMessage(0, message));		
	}

	@Override
	public void getStatus(String message) {
		callback.sendMessage(callback.obtainMessage(2, message));
	}
	
	@Override
	public void statusEvent(Bundle params) {
		// Code 26 carries a Bundle with type_status and message, unlike code 2 which carries a
		// plain String.
		callback.sendMessage(callback.obtainMessage(26, params));
	}

	@Override
	public void changeResponse(Bundle params) {
		callback.sendMessage(callback.obtainMessage(3, params));
	}

	@Override
	public void changeCancelResponse(String message) {
		callback.sendMessage(callback.obtainMessage(4, message));		
	}

	@Override
	public void releaseCoinAcceptor(String message) {
		callback.sendMessage(callback.obtainMessage(5, message));			
	}

	@Override
	public void startReplenishment(String message) {
		callback.sendMessage(callback.obtainMessage(6, message));
	}

	@Override
	public void endReplenishment(Bundle param) {
		callback.sendMessage(callback.obtainMessage(7, param));		
	}
	
	@Override
	public void inventoryResponse(Bundle param) {
		callback.sendMessage(callback.obtainMessage(10, param));
	}
	
	@Override
	public void enableDenomResponse(Bundle param) {
		callback.sendMessage(callback.obtainMessage(12, param));		
	}
	
	/**
	 * Request and response share the ban path downstream: codes 11 and 12 are both handled as one
	 * case.
	 */
	@Override
	public void disableDenomRequest(Bundle param) {
		callback.sendMessage(callback.obtainMessage(11, param));		
	}
	
	@Override
	public void acceptPayment(String message) {
		callback.sendMessage(callback.obtainMessage(13, message));		
	}
	
	@Override
	public void returnCoins(String message) {
		callback.sendMessage(callback.obtainMessage(14, message));
	}
	
	@Override
	public void lockUnitDoor(String message) {
		callback.sendMessage(callback.obtainMessage(18, message));
	}
	
	@Override
	public void unlockUnitDoor(String message) {
		callback.sendMessage(callback.obtainMessage(19, message));		
	}

	@Override
	public void collectDenomination(Bundle param) {
		callback.sendMessage(callback.obtainMessage(15, param));		
	}

	@Override
	public void collectVerificationInventory(Bundle param) {
		callback.sendMessage(callback.obtainMessage(25, param));		
	}

	@Override
	public void collectFull(Bundle param) {
		callback.sendMessage(callback.obtainMessage(22, param));
	}
	
	@Override
	public void openExitCover(String message) {
		callback.sendMessage(callback.obtainMessage(16, message));
	}

	@Override
	public void closeExitCover(String message) {
		callback.sendMessage(callback.obtainMessage(17, message));		
	}
	
	@Override
	public void cassetteDetected(String message) {
		callback.sendMessage(callback.obtainMessage(20, message));
	}

	@Override
	public void cassetteCollectionInventory(Bundle param) {
		callback.sendMessage(callback.obtainMessage(21, param));		
	}
	
	/**
	 * Code 23 has no obj; receivers must not read msg.obj for it.
	 */
	@Override
	public void resetCoinAcceptor() {
		callback.sendMessage(callback.obtainMessage(23));		
	}
	
	@Override
	public void incompleteTransaction(Bundle param) {
		callback.sendMessage(callback.obtainMessage(24, param));
	}

	@Override
	public void onError(Bundle param) {
		// Errors use -99 so they cannot collide with the non-negative operation codes.
		callback.sendMessage(callback.obtainMessage(-99, param));		
	}

}
