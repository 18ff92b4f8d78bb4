/*
 * Carries a byte error code for file and application operations and turns that code into a
 * message. The byte constructor looks the code up in searchMessage, and the two-argument
 * constructor keeps code and message exactly as given. The string constructor discards the given
 * text and derives both message and code from whether isNoSupportMessage accepts it.
 */
package com.pax.api;

/**
 * file operation Exception
 *
 */
public class FileOperateException extends BaseException {
	private static final long serialVersionUID = 1L;

	/**
	 * File exists
	 */
	public static final byte FILE_EXIST = 1;
    /**
     * File does not exists
     */
	public static final byte FILE_NOEXIST = 2;
	/**
	 * There's not enough space
	 */
	public static final byte MEM_OVERFLOW = 3;
	/**
	 * There're too many file
	 */
	public static final byte TOO_MANY_FILES = 4;
	/**
	 * Invalid file handler
	 */
	public static final byte INVALID_FILEID = 5;
	/**
	 * Invalid mode: neither create nor write
	 */
	public static final byte INVALID_MODE = 6;
	/**
	 * File sys not exists
	 */
	public static final byte NO_FILESYS = 7;
	/**
	 * File not open
	 */
	public static final byte FILE_NOT_OPENED = 8;
    /**
     * File open
     */
	public static final byte FILE_OPENED = 9;
    /**
     * Read operation is past the end of file
     */
	public static final byte END_OVERFLOW = 10;
    /**
     * Write operation is past the end of file
     */
	public static final byte TOP_OVERFLOW = 11;
    /**
     * Permission error
     */
    public static final byte NO_PERMISSION = 12;
    /**
     * file is broken (probably not well formatted)
     */
    public static final byte FS_CORRUPT = 13;

    /**
     * No App Information 
     * */
    public static final byte FTO_RET_APPINFO_ERR = -1;
    /**
     * File Not exist
     * */
    public static final byte FTO_RET_FILE_NO_EXIST = -2;
    /**
     * File signature error
     * */
    public static final byte FTO_RET_SIG_ERR = -3;
    /**
     * Too many application
     * */
    public static final byte FTO_RET_TOOMANY_APP = -4;
    /**
     * Sub application has same name with application manager 
     * */
    public static final byte FTO_RET_NAME_DEUPT = -5;
    /**
     * File type error 
     * */
    public static final byte FTO_RET_APP_TYPE_ERR = -6;
    /**
     * Write file error
     * */
    public static final byte FTO_RET_WRITE_FILE_ERR = -7;
    /**
     * Read file error
     * */
    public static final byte FTO_RET_READ_FILE_ERR = -8;
    /**
     * Font error
     * */
    public static final byte FTO_RET_FONT_ERR = -13;
    /**
     * File too big
     * */
    public static final byte FTO_RET_FILE_TOOBIG = -14;
    /**
     * Application may have been deleted or not exist.
     * */
    public static final byte FTO_RET_NO_APP = -11;
    /**
     * parameter input is error
     * */
    public static final byte FTO_RET_PARAM_ERR = -12;
    /**
     * No application name 
     * */
    public static final byte FTO_RET_WITHOUT_APP_NAME = -9;
    
    /**
     * Too many file
     * */
    public static final byte FTO_RET_TOOMANY_FILE = -10;
    
	/**
	 * Starts at 99; the string constructor changes it only to 100, and only when
	 * isNoSupportMessage accepts the text.
	 */
	public byte exceptionCode = 99;
	/**
	 * Message comes from searchMessage, so a code without a case, such as 50, gives the message
	 * "50".
	 */
	public FileOperateException(byte exception) {
		super(searchMessage(exception));
		exceptionCode = exception;
	}
	
	public FileOperateException(byte exception , String detailMessage) {
		super(detailMessage);
		exceptionCode = exception;
	}
	
	/**
	 * The message is searchMessageStr's result, never the given text. It is "100" when
	 * isNoSupportMessage accepts the text, because searchMessage has no case for 100, and "RPC I/O
	 * error" otherwise.
	 */
	public FileOperateException(String message) {
		super(searchMessageStr(message));
		if(isNoSupportMessage(message)) {
			exceptionCode = 100;
		}
	}
	
	/**
	 * Starts from the code's decimal text and replaces it only for listed codes: 1 to 13 are the
	 * file-system codes, -1 to -14 are the FTO_RET codes, and 98 and 99 have messages but no named
	 * constants. Codes without a case, including 100, keep the numeric text; for example, -15
	 * gives "-15".
	 */
	private static String searchMessage(byte expt) {
		String message = expt+"";
		switch(expt) {
		case 98:
			message = "parameter cannot be null";
			break;
		case 99:
			message = "RPC I/O error";
			break;
		case FileOperateException.FILE_EXIST:
			message = "Open as O_CREATE method if the file exist.";
			break;
		case FileOperateException.FILE_NOEXIST:
			message = "File does not exist.";
			break;
		case FileOperateException.MEM_OVERFLOW:
			message = "No enough space";
			break;
		case FileOperateException.TOO_MANY_FILES:
			message = "Too many file handles, over 255, Can not create new files.";
			break;
		case FileOperateException.INVALID_FILEID:
			message = "Invalid file handle.";
			break;
		case FileOperateException.INVALID_MODE:
			message = "mode is not O_RDWR or O_CREATE";
			break;
		case FileOperateException.NO_FILESYS:
			message = "No file system";
			break;
		case FileOperateException.FILE_NOT_OPENED:
			message = "File not opened";
			break;
		case FileOperateException.FILE_OPENED:
			message = "File opened";
			break;
		case FileOperateException.END_OVERFLOW:
			message = "Exceeding total length of file in backward moving";
			break;
		case FileOperateException.TOP_OVERFLOW:
			message = "Overflow in forward moving";
			break;
		case FileOperateException.NO_PERMISSION:
        	message = "No permission";
            break;
        case FileOperateException.FS_CORRUPT:
        	message = "FS corrupt";
            break;
        case FTO_RET_APP_TYPE_ERR:
            message="File type error";
            break;
        case FTO_RET_APPINFO_ERR:
            message="Get application info error";
            break;
        case FTO_RET_FILE_NO_EXIST:
            message="File Not exist";
            break;
        case FTO_RET_NAME_DEUPT:
            message="Sub application has same name with application manager";
            break;
        case FTO_RET_READ_FILE_ERR:
            message="Read file error";
            break;
        case FTO_RET_SIG_ERR:
            message="File signature error";
            break;
        case FTO_RET_TOOMANY_APP:
            message="Too many application";
            break;
        case FTO_RET_WRITE_FILE_ERR:
            message="Write file error";
            break;
        case FTO_RET_FONT_ERR:
            message="Font error";
            break;
        case FTO_RET_FILE_TOOBIG:
            message="File too big";
            break;
        case FTO_RET_NO_APP:
        	message="application not found";
        	break;
        case FTO_RET_PARAM_ERR:
        	message="Param error";
        	break;
        case FTO_RET_WITHOUT_APP_NAME:
        	message="No application name";
        	break;
        case FTO_RET_TOOMANY_FILE:
        	message="Too many file";
        	break;
        	
	}
	return message;	
	}
	/**
	 * Reduces the text to code 100 or 99 and reuses searchMessage, so the result is always either
	 * "100" or "RPC I/O error".
	 */
	private static String searchMessageStr(String str) {
		byte returnCode = 99;
		
		if(isNoSupportMessage(str)) returnCode = 100;
		
		byte expt = returnCode;
		String message = searchMessage(expt);
		return message;
	}
}
