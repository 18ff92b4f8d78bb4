package com.pax.api;

/**
 *
 * Icc Exceptions
 */
public class IccException extends BaseException {
	private static final long serialVersionUID = 1L;
	/**
	 * Communication timeout
	 */
	public static final byte TIMEOUT=1;
	/**
	 * Card removed during transaction
	 */
	public static final byte PULLOUT_CARD=2;
	/**
	 * Parity error
	 */
	public static final byte PARITY_ERR=3;
	/**
	 * Slot selection error
	 */
	public static final byte CHANNEL_ERR=4;
	/**
	 * Data sent too long
	 */
	public static final byte DATA_LEN_OUT=5;
	/**
	 * Card protocol error
	 */
	public static final byte PROTOCOL_ERR=6;
	/**
	 * Card reset failure
	 */
	public static final byte NO_RESET_CARD=7;
	/**
	 * Cannot establish communication or no power
	 */
	public static final byte NOT_CALL=(byte) -1;
	/**
	 * Exception code
	 */
	public byte exceptionCode=99;
	/**
	 * Used only by getIccException, which sets exceptionCode afterwards. Otherwise it would keep
	 * the default 99.
	 */
	private IccException(String strDetailMessage) {
		super(strDetailMessage);
	}
	/**
	 * Throw an IccException
	 *
	 * @param code    : exception code
	 */
	public IccException(byte code) {
		super(searchMessage(code));
		exceptionCode = code;
	}

	/**
	 * Throw an IccException
	 *
	 * @param code	: exception code
	 * @param strMsg    : exception detail information
	 */
	public IccException(byte code,String strMsg) {
		super(strMsg);
		exceptionCode = code;
	}
	
	/**
	 * Looks up a code from an I/O error message and then rebuilds the message from that code. A
	 * message with no match maps to whatever code searchMessage(String) gives.
	 */
	public static IccException getIccException(String e) {
		byte code = (byte)searchMessage(e);
	    String s = searchMessage(code);
	    IccException iccException = new IccException(s);
	    iccException.exceptionCode = code;
	    return iccException;
	}
	
	private static String searchMessage(byte code) {
		// Codes without a case keep their decimal text, for example 42 yields "42".
		String str = code+"";
		switch (code) {
		case NOT_CALL:
			str = "Cannot establish communication or no power";
			break;
		case TIMEOUT:
			str = "Communication timeout";
			break;
		case PULLOUT_CARD:
			str = "Card removed during transaction";
			break;
		case PARITY_ERR:
			str = "Parity error";
			break;
		case CHANNEL_ERR:
			str = "Slot selection error";
			break;
		case DATA_LEN_OUT:
			str = "Data sent too long";
			break;
		case PROTOCOL_ERR:
			str = "Card protocol error";
			break;
		case NO_RESET_CARD:
			str = "Card reset failure";
			break;
		// Values 98 to 102 are wrapper-level codes shared with the managers, for example 98 for a
		// rejected null argument and 100 when the native library is missing.
		case 98:
			str = "parameter invalid";
			break;
		case 99:
			str = "RPC I/O error";
			break;
		case 100:
			str = "Not Support for this device";
			break;
		case 101:
			str = "Not Permission for icc";
			break;
		case 102:
			str = "Rpc busy";
			break;
		}
		return str;
	}
}
