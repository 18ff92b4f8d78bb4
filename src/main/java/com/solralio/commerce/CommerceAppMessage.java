/*
 * Defines the inter-app commerce message; the message builder maps any action name starting with
 * CP_INTERAPP_MESSAGE to this class.
 */
package com.solralio.commerce;

public class CommerceAppMessage extends CommerceMessage {

	public static final String NAME = "CP_INTERAPP_MESSAGE";
	
	@Override
	protected String getAsJsonString() {
		return null;
	}

	@Override
	public String getMessageType() {
		return MESSAGE_TYPE_INTERAPP;
	}

	@Override
	public String getName() {
		return NAME;
	}

}
