/*
 * Converts four byte fields, an int and a 32-byte array to and from a little-endian layout of 4 +
 * 4 + 32 = 40 bytes. Both serial methods walk the same field order, so a change to one must be
 * matched in the other.
 */
package com.pax.api.model;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ST_AES_KEY_INFO {
	public byte ucSrcKeyType;
	public byte ucSrcKeyIdx;
	public byte ucDstKeyType;
	public byte ucDstKeyIdx;	

	public int iDstKeyLen;		
	public byte[] aucDstKeyValue = new byte[32];
	
	//JAVA to SDK
	public byte[] serialToBuffer(){
		ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
		((Buffer) byteBuffer).clear();
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);  //特别注意字节序问题
		byteBuffer.put(ucSrcKeyType);
		byteBuffer.put(ucSrcKeyIdx);
		byteBuffer.put(ucDstKeyType);
		byteBuffer.put(ucDstKeyIdx);	

		// Little-endian order matters only here, the one multi-byte value: a length of 16 is
		// written as 10 00 00 00.
		byteBuffer.putInt(iDstKeyLen);
		byteBuffer.put(aucDstKeyValue);

		((Buffer) byteBuffer).flip();
		// After flip the limit equals the bytes written, so the result is 40 bytes, not the 1024
		// allocated.
		byte[] buffer = new byte[byteBuffer.limit()];
		byteBuffer.get(buffer);
		return buffer;
	}
	
	//SDK to JAVA
	public void serialFromBuffer(byte[] buffer){
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);  //特别注意字节序问题
		
		ucSrcKeyType = byteBuffer.get();
		ucSrcKeyIdx = byteBuffer.get();
		ucDstKeyType = byteBuffer.get();
		ucDstKeyIdx = byteBuffer.get();	

		iDstKeyLen = byteBuffer.getInt();
		// Needs at least 40 input bytes, or BufferUnderflowException is thrown; iDstKeyLen does
		// not limit this 32-byte copy.
		byteBuffer.get(aucDstKeyValue);
	}
	
}
