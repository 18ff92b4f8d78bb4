/*
 * Wraps the three arrays in a new CIPHER_TRACK_DATA and pairs it with a freshly constructed
 * TRACK_INFO.
 */
package com.pax.api.model;

public class MAG_ENCRYPTED_RESULT {
	
	public CIPHER_TRACK_DATA CipherTrackData; 
	public TRACK_INFO TrackInfo;
	
	public MAG_ENCRYPTED_RESULT(byte[] encData, byte[] ksnOut, byte[] merchantId) {
		CipherTrackData = new CIPHER_TRACK_DATA(encData, ksnOut, merchantId);
		TrackInfo = new TRACK_INFO();
	}

}
