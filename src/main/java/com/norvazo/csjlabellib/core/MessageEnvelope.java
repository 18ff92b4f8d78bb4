/*
 * Holder for one queued object; BaseDevice.sendCommand wraps a DataBuffer2 in it.
 */
package com.norvazo.csjlabellib.core;

public final class MessageEnvelope
{
	public Object payload = null;
	public MessageEnvelope(Object obj) { this.payload = obj; }
}
