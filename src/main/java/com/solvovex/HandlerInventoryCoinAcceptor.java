/*
 * Base Handler.Callback for the inventory and maintenance side of a coin acceptor: handleMessage
 * unpacks each message's obj, a String or a Bundle with fixed keys, and calls the matching
 * abstract method that a subclass implements. Messages typically come from a bridge such as
 * HandlerGlory, which posts device responses under HandlerCoinAcceptor codes. Denomination enable
 * and prohibit messages are also broadcast through the stored Context before the subclass sees
 * them. handleMessage returns true for every message, including codes with no case, so the
 * Handler's own handleMessage never runs for messages reaching this callback.
 */
package com.solvovex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.solvovex.utility.cash.Denomination;
import com.solvovex.utility.cash.Stacker;
import com.solvovex.utility.cash.StackerCollect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HandlerInventoryCoinAcceptor implements HandlerCoinAcceptor{
	
	/**
	 * Intent action of the broadcast sent on every enable or prohibit message; receivers find the
	 * original Bundle under the "List" extra.
	 */
	public static final String BROADCAST_PIECE_TO_BAN = "com.solvovex.PieceToBan";

	protected Context ctx;
	
	public HandlerInventoryCoinAcceptor(Context ctx){
		this.ctx = ctx;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case ERROR:
			Bundle param = (Bundle) msg.obj;
			int numError = param.getInt("TypeError");
			String msgError = param.getString("TypeErrorMessage");
			error(numError, msgError);
			break;

		case STATUS:
			status((String) msg.obj);
			break;

		case STATUS_EVENT:
			int typeStatus = ((Bundle) msg.obj).getInt("type_status");
			String msgStatus = ((Bundle) msg.obj).getString("message");
			statusEvent(typeStatus, msgStatus);
			break;

		case INVENTORY_RESPONSE:
			Bundle inventory = (Bundle) msg.obj;
			String serialNumber = inventory.getString("msg");
			// Either list is null when its key is absent from the Bundle, and is passed on to
			// listInventory as is.
			listInventory(serialNumber, inventory.<Stacker>getParcelableArrayList("listDenomination"),
					inventory.<StackerCollect>getParcelableArrayList("listCassetteCollection"));
			break;

		case PROHIBIT_BILLS_AND_COINS:
		case ENABLE_BILLS_AND_COINS:
			// Enable and prohibit codes both take this path, so the subclass gets the same call
			// for either and must tell them apart from the Bundle; the broadcast is sent before
			// prohibitBillsAndCoins runs.
			Intent intent = new Intent(BROADCAST_PIECE_TO_BAN);
			intent.putExtra("List", (Bundle) msg.obj);
			ctx.sendBroadcast(intent);
			prohibitBillsAndCoins((Bundle) msg.obj);
			break;

		case UNREGISTER_SERVER:
			disconnectCoinAccetor((String) msg.obj);
			break;

		case FINISH_TRANSACTION:
			finishTransaction((String) msg.obj);
			break;

		case START_REPLENISHMENT_FROM_ENTRANCE_REQUEST:
			// A start request carries no recharged amounts, so fillCoinAcceptor gets a null map
			// and false; implementations must accept a null map.
			fillCoinAcceptor((String) msg.obj, null, false);
			break;

		case END_REPLENISHMENT_FROM_ENTRANCE_REQUEST:
			Bundle recharge = (Bundle) msg.obj;
			// The end request supplies the recharged count per Denomination and sets the flag to
			// true.
			fillCoinAcceptor(recharge.getString("msg"), (HashMap<Denomination, Integer>) recharge.getSerializable("list_denomination_recharged"), true);
			break;

		case RETURN_COINS:
			returnCoins((String) msg.obj);
			break;

		case COLLECT_DENOMINATION:
			// A ClassCastException from either cast is caught and printed, and collectDenomination
			// is then not called; the total is 0 when "total_denomination_collected" is absent.
			try {
				Bundle denom = (Bundle) msg.obj;
				collectDenomination((HashMap<Denomination, Integer>) denom.getSerializable("list_denomination_collected"), denom.getFloat("total_denomination_collected"));
			} catch(ClassCastException except) {
				except.printStackTrace();
			}
			break;
			
		case OPEN_EXIT_CLOSER:
			openExitCover((String) msg.obj);
			break;

		case CLOSE_EXIT_COVER:
			closeExitCover((String) msg.obj);
			break;
			
		case COLLECT_DENOMINATION_FULL:
			Bundle denomFull = (Bundle) msg.obj;
			collectDenominationFull();
			break;			
			
		case COLLECT_VERIFICATION:
			try {
				Bundle denom = (Bundle) msg.obj;
				collectVerification( (HashMap<Denomination, Integer>) denom.getSerializable("list_denomination_collected"), denom.getFloat("total_denomination_collected"), (HashMap<Denomination, Integer>) denom.getSerializable("list_denomination_before_collect"));
			} catch(ClassCastException except) {
				except.printStackTrace();
			}
			break;
			
		case LOCK_UNIT_DOOR:
		case UNLOCK_UNIT_DOOR:
			// Lock and unlock share one call, so lockUnlockUnit receives only the String and must
			// derive the door state from it.
			lockUnlockUnit((String)msg.obj);
			break;
		case CASSETTE_INSERTED:
			cassetteInserted((String) msg.obj);
			break;
			
		case CASSETTE_COLLECTION_INVENTORY:
			Bundle cassetteCollection = (Bundle) msg.obj;
			cassetteCollectionInventory((StackerCollect) cassetteCollection.getParcelable("cassette_collection"), cassetteCollection.getBoolean("cassette_collection_on_insertion"));
			break;
			
		case RESET:
			// RESET messages carry no object, so an empty position string is passed.
			resetCoinAcceptor("");
			break;
		
		
		}
		return true;
	}

	/**
	 * Trame d'erreur 
	 * @param numError numero erreur
	 * @param msgError message erreur
	 */
	public abstract void error(int numError, String msgError);
	
	/**
	 * Trame etat
	 * @param msgStatus message status
	 */
	public abstract void status(String msgStatus);
	
	/**
	 * Grace a cette fonction vous avez le status des elements du capteur de piece
	 * @param typeStatus type du status retourne 
	 * @param msgStatus message status  
	 */
    public abstract void statusEvent(int typeStatus, String msgStatus);

	/**
	 * Vous return la liste des stackers avec toutes les donnees utiles
	 * @param serialNumber numero de serie
	 * @param stackers liste des stackers
	 * @param cassettesCollections liste des cassettes de collecte
	 */
	public abstract void listInventory(String serialNumber, List<Stacker> stackers, List<StackerCollect> cassettesCollections);
	
	/**
	 * Vous return la liste des pieces et billets a bannir
	 * @param entree liste des pieces et billets a bannir
	 */
	public abstract void prohibitBillsAndCoins(Bundle entree);
	
	/**
	 * Desactivation des pieces et billets 
	 */
	public abstract void disconnectCoinAccetor(String position);
	
	/**
	 * retour solvovex 
	 * @param position position
	 */
	public abstract void returnCoins(String position);
	
	public abstract void collectDenomination(Map<Denomination, Integer> denom, float total);
	
	public abstract void collectVerification(Map<Denomination, Integer> denom, float total, Map<Denomination, Integer> denomBeforeCollect);
	
	
	public abstract void openExitCover(String position);
	
	public abstract void closeExitCover(String position);
	
	public abstract void lockUnlockUnit(String status);
	
	public abstract void cassetteInserted(String position);
	
	public abstract void cassetteCollectionInventory(StackerCollect cassetteCollection, boolean onInsert);
	
	public abstract void collectDenominationFull();
	
	public abstract void resetCoinAcceptor(String position);
	
	/**
	 * Receives null and false on a replenishment start, and the recharged map and true on its end,
	 * as dispatched by handleMessage.
	 */
	public abstract void fillCoinAcceptor(String msg, Map<Denomination, Integer> listDenomination, boolean rechargeLastStackerCollected);

}
