package com.pax.api.model;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ST_FONT {
	public int charSet;	/**< Character-set */
	/**
	 * All five numeric fields are sent as 4-byte little-endian ints.
	 */
	public int width;		/**< Font width , in number of pixels*/
	public int height;		/**< Font height , in number of pixels*/
	public int bold;		/**< bold font flag>*/
	public int italic;		/**< italic font flag  */
	/**
	 * name is never serialized; only the five ints travel to the SDK.
	 */
	public String	name;	/**< reserved, should be set to empty string */
	
	public ST_FONT(){
		name = "";
	}
	
	public ST_FONT(int charSet, int width, int height, int bold, int italic){
		this.charSet = charSet;
		this.width = width;
		this.height = height;
		this.bold = bold;
		this.italic = italic;
		name = "";
	}
	
	//JAVA to SDK
	public byte[] SerialTobuffer() {
		// Output is always 20 bytes: five ints of 4 bytes each.
		ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);  //特别注意字节序问题
		((Buffer) byteBuffer).clear();
		
		byteBuffer.putInt(charSet);
		byteBuffer.putInt(width);
		byteBuffer.putInt(height);
		byteBuffer.putInt(bold);
		byteBuffer.putInt(italic);

		((Buffer) byteBuffer).flip();
		byte[] buffer = new byte[byteBuffer.limit()];
		byteBuffer.get(buffer);
		return buffer;
	}
		
	//SDK to JAVA
	public void serialFromBuffer(byte[] buffer){
		// Input shorter than 20 bytes throws BufferUnderflowException.
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);  //特别注意字节序问题
		
		charSet = byteBuffer.getInt();
		width = byteBuffer.getInt();
		height = byteBuffer.getInt();
		bold = byteBuffer.getInt();
		italic =  byteBuffer.getInt();
	}

	/**
	 * Same field order as the byte layout: charSet, width, height, bold, italic.
	 */
	public int[] toIntArray() {
		return new int[] {charSet, width, height, bold, italic};
	}
}
