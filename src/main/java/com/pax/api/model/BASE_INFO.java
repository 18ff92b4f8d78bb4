/*
 * Packs three 256-byte fields into a 768-byte array and reads them back in the same order,
 * decoding each as trimmed default-charset text for display.
 */
package com.pax.api.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BASE_INFO {

	private byte []paxBasePN = new byte[256];
	
	private byte []paxBaseSN = new byte[256];
	
	private byte []paxBaseMAC = new byte[256];

	public String getBasePN() {
		if(paxBasePN != null){
			return new String(paxBasePN).trim();
		}else{
			return "";
		}
	}

	public String getBaseSN() {
		if(paxBaseSN != null){
			return new String(paxBaseSN).trim();
		}else{
			return "";
		}
	}

	public String getBaseMAC() {
		if(paxBaseMAC != null){
			return new String(paxBaseMAC).trim();
		}else{
			return "";
		}
	}
	
	public byte[] serialToBuffer(){
		byte []res = null;
		// Only 768 bytes are written; flip limits res to them.
		ByteBuffer buf = ByteBuffer.allocate(1024);
		buf.clear();
		buf.order(ByteOrder.LITTLE_ENDIAN);
		
		buf.put(paxBasePN);
		buf.put(paxBaseSN);
		buf.put(paxBaseMAC);
		
		buf.flip();
		res = new byte[buf.limit()];
		buf.get(res);
		return res;
	}
	
	public void serialFromBuffer(byte[] buffer){
		// The buffer must hold at least 768 bytes, or get throws BufferUnderflowException; any
		// extra bytes are ignored.
		ByteBuffer buf = ByteBuffer.wrap(buffer);
		buf.order(ByteOrder.LITTLE_ENDIAN);
	
		buf.get(paxBasePN);
		buf.get(paxBaseSN);
		buf.get(paxBaseMAC);
	}

	@Override
	public String toString() {
		return "PaxBedInfo [paxBedPN="+new String(paxBasePN).trim() + ", paxBedSN="
				+new String(paxBaseSN).trim()+", paxBedMAC="+new String(paxBaseMAC).trim() + "]";
	}

}
