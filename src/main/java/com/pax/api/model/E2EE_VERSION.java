/*
 * A plain holder of three public values, set either one by one or all at once through the
 * constructor.
 */
package com.pax.api.model;

public class E2EE_VERSION {
	public byte CryptoProtocolVer; 
	public int VoltagePosSdkVer; 
	public String PosVerStr; 
	
	public E2EE_VERSION() {}

	public E2EE_VERSION(byte cryptoProtocolVer, int voltagePosSdkVer, String posVerStr) {
		CryptoProtocolVer = cryptoProtocolVer;
		VoltagePosSdkVer = voltagePosSdkVer;
		PosVerStr = posVerStr;
	}
	
}
