/*
 * Turns a numeric SLE4428 status code into a checked exception with a readable message. The
 * code-only constructor looks its text up in searchMessage, and the code-and-text constructor
 * keeps both as given. The text-only constructor discards the given text. It keeps CONN_ERROR
 * unless BaseException.isNoSupportMessage matches, in which case both the code and the message
 * become the not-supported ones.
 */
package com.pax.api;

public class Sle4428Exception extends Exception {
    public static final int SLE4428_CARD_TYPE_ERR = 0x01;
    public static final int SLE4428_CARD_LOCKED_ERR = 0x02;
    public static final int SLE4428_VCC_ERR = 0x03; //卡未上电
    public static final int SLE4428_CARD_OUT_ERR = 0x04;
    public static final int SLE4428_PSC_ERR = 0x05;
    public static final int SLE4428_RDWR_ERR = 0x06;
    public static final int SLE4428_ADDR_RDWR_ERR = 0x07;
    public static final int SLE4428_LEN_RDWR_ERR = 0x08;
    public static final int SLE4428_SLOT_ERR = 10;

    public static final int ERR_INVALID_ARGUMENT = 98;
    public static final int CONN_ERROR = 99;//通讯错误
	public static final byte NO_SUPPORT_ERROR = 100;


    /**
     * Starts at CONN_ERROR, so the text-only constructor leaves this value whenever the text is
     * not recognised as a no-support message.
     */
    public int exceptionCode = CONN_ERROR;


    public Sle4428Exception(int exceptionCode) {
        super(searchMessage(exceptionCode));
        this.exceptionCode = exceptionCode;
    }

    public Sle4428Exception(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public Sle4428Exception(String detailMessage) {
        // The message stored is the looked-up text for NO_SUPPORT_ERROR or CONN_ERROR, not
        // detailMessage itself.
        super(searchMessage(detailMessage));

		if(BaseException.isNoSupportMessage(detailMessage))
		{
			exceptionCode = NO_SUPPORT_ERROR;
		}
    }
	
	private static final long serialVersionUID = 1L;

    private static String searchMessage(int exceptionCode) {
        // Seeding errStr with the decimal code means an unlisted code still yields text: code 9
        // gives the message "9", while 10 gives "Card slot error".
        String errStr = "";
        errStr += exceptionCode;
        switch (exceptionCode) {
            case SLE4428_CARD_TYPE_ERR:
                errStr = "Card type error";
                break;
            case SLE4428_CARD_LOCKED_ERR:
                 errStr = "Card locked";
                break;
            case SLE4428_VCC_ERR:
                errStr = "No power";
                break;
            case SLE4428_CARD_OUT_ERR:
                 errStr = "Card not exist";
                break;
            case SLE4428_PSC_ERR:
                errStr = "Card password verify error";
                break;
            case SLE4428_RDWR_ERR:
                 errStr = "Card read/write error";
                break;
            case SLE4428_ADDR_RDWR_ERR:
                errStr = "Read/write address error";
                break;
            case SLE4428_LEN_RDWR_ERR:
                errStr = "Read/write length error";
                break;
            case SLE4428_SLOT_ERR:
                errStr = "Card slot error";
                break;
            case ERR_INVALID_ARGUMENT:
                errStr = "Invalid parameter";
                break;            
            case CONN_ERROR:
                errStr = "RPC I/O error";
                break;
			// NO_SUPPORT_ERROR is a byte but widens to int here, so 100 matches like the other
			// labels.
			case NO_SUPPORT_ERROR:
				errStr = "Not Support for this device";
				break;
        }
        return errStr;
    }

    private static String searchMessage(String detailMessage) {
		return searchMessage(BaseException.isNoSupportMessage(detailMessage) ? NO_SUPPORT_ERROR : CONN_ERROR );
    }
}
