/*
 * Holds encrypted data for tracks 1 to 3; the constructor stores the given arrays without copying
 * them.
 */
package com.pax.api.model;

public class CIPHER_TRACK_DATA {

	/**
	 * 1磁道加密数据
	 */
	public byte[] CipherTrack1;

	/**
	 * 2磁道加密数据
	 */
	public byte[] CipherTrack2;

	/**
	 * 3磁道加密数据
	 */
	public byte[] CipherTrack3;

	public CIPHER_TRACK_DATA(byte[] cipherTrack1, byte[] cipherTrack2, byte[] cipherTrack3) {
		CipherTrack1 = cipherTrack1;
		CipherTrack2 = cipherTrack2;
		CipherTrack3 = cipherTrack3;
	}
}
