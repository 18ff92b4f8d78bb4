/*
 * Lists the handshake steps: each constructor registers its wire string in the shared
 * AbstractValueEnum map in declaration order, and toString returns that string, so WHO_ARE_YOU
 * gives WHOAREYOU.
 */
package fr.renvovex.api.websocket.handshake;

import java.util.HashMap;

public enum HandShakeSteps implements AbstractValueEnum {
	HELLO("HELLO"), 
	WHO_ARE_YOU("WHOAREYOU"), 
	I_AM("IAM"), 
	WELCOME("WELCOME"),
	GOODBYE("GOODBYE"),
	ERROR("ERROR");
	
 	private HandShakeSteps(String value) { AbstractValueEnum.set(this, value); }
	
	public String toString() { return AbstractValueEnum.valueOf(this); }
	
	public HashMap<AbstractValueEnum, OrderedEnum> getEnumeration() { return AbstractValueEnum.enumElements; }

	public static AbstractValueEnum getInstance() {
		return HELLO;
	}
}
