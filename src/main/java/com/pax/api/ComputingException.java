/*
 * Pairs a byte error code with a message for the computing functions. Its table covers the shared
 * codes 98, 99 and 102 and the RSA key results -1 to -7, and any other code is shown as its
 * decimal value.
 */
package com.pax.api;

public class ComputingException extends BaseException {

	private static final long serialVersionUID = 1L;

	public byte exceptionCode = 0x63;

	/**
	 * The RSA_KEY_RET_ERR_* constants name the negative results -1 to -7, one per case in
	 * searchMessage.
	 */
	public static final byte RSA_KEY_RET_ERR_BIT = -1;

	public static final byte RSA_KEY_RET_ERR_PUKE = -2;

	public static final byte RSA_KEY_RET_ERR_DATA = -3;

	public static final byte RSA_KEY_RET_ERR_RANDOM = -4;

	public static final byte RSA_KEY_RET_ERR_ENCRY = -5;

	public static final byte RSA_KEY_RET_ERR_DECRY = -6;

	public static final byte RSA_KEY_RET_ERR_VERIF = -7;


	/**
	 * For example, RSA_KEY_RET_ERR_DECRY (-6) gives "Decryption operation failed", and code 100,
	 * which has no case, gives "100".
	 */
	public ComputingException(byte exceptionCode) {
		super(searchMessage(exceptionCode));
		this.exceptionCode = exceptionCode;
	}


	public ComputingException(byte exceptionCode, String exceptionMsg) {
		super(exceptionMsg);
		this.exceptionCode = exceptionCode;
	}

	/**
	 * Leaves exceptionCode at its initial 0x63, which is 99.
	 */
	public ComputingException(String message) {
		super(message);
	}

	/**
	 * The inherited String overload of searchMessage produces a code, which is narrowed to a byte
	 * and mapped back through this class's table to rebuild the message.
	 */
	public static ComputingException getComputingException(String msg) {
		byte ec = (byte) searchMessage(msg);
		msg = searchMessage(ec);
		ComputingException ce = new ComputingException(msg);
		ce.exceptionCode = ec;
		return ce;
	}

	private static String searchMessage(byte exceptionCode) {
		String msg = "" + exceptionCode;
		switch (exceptionCode) {
			case 99:
				msg = "RPC I/O error";
				break;
			case 102:
				msg = "Rpc busy";
				break;
			case 98:
				msg = "parameter cannot be null";
				break;
			case RSA_KEY_RET_ERR_BIT:
				msg = "Parameter iProtoKeyBit error";
				break;
			case RSA_KEY_RET_ERR_PUKE:
				msg = "Parameter iPubEType error";
				break;
			case RSA_KEY_RET_ERR_DATA:
				msg = "Generate data failed";
				break;
			case RSA_KEY_RET_ERR_RANDOM:
				msg = "Random data failed";
				break;
			case RSA_KEY_RET_ERR_ENCRY:
				msg = "Encryption operation failed";
				break;
			case RSA_KEY_RET_ERR_DECRY:
				msg = "Decryption operation failed";
				break;
			case RSA_KEY_RET_ERR_VERIF:
				msg = "Encryption and decryption authentication failed";
				break;
			default:
				break;
		}
		return msg;
	}
}
