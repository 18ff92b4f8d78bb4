/*
 * Holds three byte arrays; the constructor stores the given references rather than copies.
 */
package com.pax.api.model;

public class ENC_OUTPUT_DATA {
	public byte[] EncData;
	public byte[] KsnOut; 
	public byte[] MerchantId; 
	
	public ENC_OUTPUT_DATA(byte[] encData, byte[] ksnOut, byte[] merchantId) {
		EncData = encData;
		KsnOut = ksnOut;
		MerchantId = merchantId;
	}

}
