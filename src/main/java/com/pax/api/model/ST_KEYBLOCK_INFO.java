/*
 * Packs single bytes and fixed-size arrays into a 60-byte buffer and unpacks them in the same
 * order. Every field is a byte or byte array, so the little-endian setting does not change the
 * output.
 */
package com.pax.api.model;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Fields have package access, so code outside this package can fill them only through
 * serialFromBuffer.
 */
public class ST_KEYBLOCK_INFO {	
	byte ucFmt;
	byte ucSrcKeyType;
	byte ucSrcKeyIdx;
	/**
	 * On the wire the destination index comes before the destination type; both methods must keep
	 * this order.
	 */
	byte ucDstKeyIdx;
	byte ucDstKeyType;
	byte [] aucRFU = new byte [3];
	byte ucDstKeyLen;
	byte [] aucDstKeyValue = new byte[24];
	byte ucKcvMode;
	byte [] aucKcvValue = new byte[8];
	byte [] aucInitKSN = new byte[10];
	byte [] aucKbcv = new byte[8];

	//JAVA to SDK
	public byte[] serialToBuffer(){
		ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
		((Buffer) byteBuffer).clear();
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		
		byteBuffer.put(ucFmt);
		byteBuffer.put(ucSrcKeyType);
		byteBuffer.put(ucSrcKeyIdx);
		byteBuffer.put(ucDstKeyIdx);
		byteBuffer.put(ucDstKeyType);
		// Each array is written at its full length, so resizing one shifts the offset of every
		// later field.
		byteBuffer.put(aucRFU);
		byteBuffer.put(ucDstKeyLen);
		byteBuffer.put(aucDstKeyValue);
		byteBuffer.put(ucKcvMode);
		byteBuffer.put(aucKcvValue);
		byteBuffer.put(aucInitKSN);
		byteBuffer.put(aucKbcv);
		
		((Buffer) byteBuffer).flip();
		byte[] buffer = new byte[byteBuffer.limit()];
		byteBuffer.get(buffer);
		return buffer;
	}
	
	//SDK to JAVA
	public void serialFromBuffer(byte[] buffer){
		// Input shorter than 60 bytes throws BufferUnderflowException; any bytes past 60 are
		// ignored.
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		
		ucFmt = byteBuffer.get();
		ucSrcKeyType = byteBuffer.get();
		ucSrcKeyIdx = byteBuffer.get();
		ucDstKeyIdx = byteBuffer.get();
		ucDstKeyType = byteBuffer.get();
		byteBuffer.get(aucRFU);
		ucDstKeyLen = byteBuffer.get();
		byteBuffer.get(aucDstKeyValue);
		ucKcvMode = byteBuffer.get();
		byteBuffer.get(aucKcvValue);
		byteBuffer.get(aucInitKSN);
		byteBuffer.get(aucKbcv);

	}
}
