package com.brilavik.sdk.thermalprinter;

import android.app.Activity;
import android.os.Build;

import com.brilavik.sdk.thermalprinter.printer.DPU_S245;
import com.brilavik.sdk.thermalprinter.printer.DPU_S445;
import com.brilavik.sdk.thermalprinter.printer.PrinterBase;
import com.brilavik.sdk.thermalprinter.printer.RP_D10;
import com.brilavik.sdk.thermalprinter.printer.RP_E10;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Class which controls of printer.
 * 
 * <p>
 * You do the printer connection, disconnection, status acquisition, various printing.
 * 
 */

public class PrinterManager 
{
	/** Supported model of printer DPU-S245. */
	public final static int PRINTER_MODEL_DPU_S245 		= 284;
	/** Supported model of printer DPU-S445. */
	public final static int PRINTER_MODEL_DPU_S445 		= 281;
	/** Supported model of printer RP-E10. */
	public final static int PRINTER_MODEL_RP_E10			= 291;
	/** Supported model of printer RP-D10. */
	public final static int PRINTER_MODEL_RP_D10			= 295;
	/** The model which should be used */
	public final static int PRINTER_MODEL_DEFAULT		= PRINTER_MODEL_DPU_S245;
	
	/** Printer connection type with Printer. */
	public final static int PRINTER_TYPE_BLUETOOTH		= 0;	//string("AA:BB:CC:DD:EE:FF")
	/** Printer connection type with Printer. */
	public final static int PRINTER_TYPE_USB				= 1;	//Activity

	/** Printer response type. [Status request] */
	public final static int PRINTER_RESPONSE_REQUEST			= 0;
	/** Printer response type. [Size of user area] */
	public final static int PRINTER_RESPONSE_USER_AREA		= 1;
	/** Printer response type. [NV Graphics] */
	public final static int PRINTER_RESPONSE_NV_GRAPHICS		= 3;
	/** Printer response type. [Arrange user area] */
	public final static int PRINTER_RESPONSE_ARRANGE_USER_AREA	= 2;
	/** Printer response type. [Key code] */
	public final static int PRINTER_RESPONSE_KEY_CODE			= 4;
	/** Printer response type. [Battery status] */
	public final static int PRINTER_RESPONSE_BATTERY_STATUS	= 5;
	/** Printer response type. [External RAM] */
	public final static int PRINTER_RESPONSE_EXTERNAL_RAM		= 6;
	
	/** Country of code. United States */
	public final static int	COUNTRY_USA		=   0x00;
	/** Country of code. France */
	public final static int	COUNTRY_FRANCE	=   0x01;
	/** Country of code. Germany */
	public final static int	COUNTRY_GERMANY	=   0x02;
	/** Country of code. England */
	public final static int	COUNTRY_ENGLAND	=   0x03;
	/** Country of code. Denmark */
	public final static int	COUNTRY_DENMARK_1=   0x04;
	/** Country of code. Sweden */
	public final static int	COUNTRY_SWEDEN	=   0x05;
	/** Country of code. Italy */
	public final static int	COUNTRY_ITALY	=   0x06;
	/** Country of code. Spain, TurkishLira */
	public final static int	COUNTRY_SPAIN	=   0x07;
	/** Country of code. Japan */
	public final static int	COUNTRY_JAPAN	=   0x08;
	/** Country of code. Norway */
	public final static int	COUNTRY_NORWAY	=   0x09;
	/** Country of code. Denmark */
	public final static int COUNTRY_DENMARK_2=   0x0A;
	/** Country of code. Spain */
	public final static int	COUNTRY_SPAIN_2	=   0x0B;
	/** Country of code. Latin America */
	public final static int	COUNTRY_LATIN_AMERICA   =   0x0C;
	/** Country of code. Arabia */
	public final static int COUNTRY_ARABIA			=	0x11;

	/** CodePage. Katakana */
	public final static int CODE_PAGE_KATAKANA = 1;
	/** CodePage. Win Latin1 */
	public final static int CODE_PAGE_1252     = 16;
	/** CodePage. Win Latin2 */
	public final static int CODE_PAGE_1250	   = 45;
	/** CodePage. Windows Cyrillic */
	public final static int CODE_PAGE_1251	   = 46;
	/** CodePage. Greek */
	public final static int CODE_PAGE_1253	   = 47;
	/** CodePage. Turkish */
	public final static int CODE_PAGE_1254	   = 48;
	/** CodePage. Arabia */
	public final static int CODE_PAGE_864	   = 37;
	
	
	/**
	 * Null before the first connect and after disconnect. Most operations throw
	 * ERROR_PORT_NOT_OPENED while it is null. It is assigned before the device connect call, so a
	 * failed device connect leaves it non-null.
	 */
	private PrinterBase		mPrinter = null;
	
	/**
	 * Model and port type are set by connect before the printer object is created, so they change
	 * even when connect then throws for an RP model over Bluetooth.
	 */
	private int					mPrinterModel;
	private int					mPortType;
	
	/**
	 * Handed to each new printer at connect. Later changes are forwarded by the setters.
	 */
	private int					mSendTimeout = 10000;
	private int					mReceiveTimeout = 10000;
	/**
	 * Last country set other than COUNTRY_ARABIA. It is passed only to the DPU models.
	 */
	private int					mLastMobileInternationalCharacter;
	private int					mInternationalCharacter;
	/**
	 * Last code page set from Katakana or 1252. It is passed only to the DPU models.
	 */
	private int					mLastMobileCodePage;
	private int					mCodePage;
	
	/**
	 * An out-of-range timeout resets to the default instead of clamping, e.g. 50 and 120000 both
	 * become 10000.
	 */
	private static final int SEND_TIMEOUT_MIN = 100;
	private static final int SEND_TIMEOUT_MAX = 90000;
	private static final int SEND_TIMEOUT_DEFAULT = 10000;
	private static final int RECEIVE_TIMEOUT_MIN = 100;
	private static final int RECEIVE_TIMEOUT_MAX = 90000;
	private static final int RECEIVE_TIMEOUT_DEFAULT = 10000;

	/**
	 * API level below which USB connect is refused.
	 */
	private static final int USB_SUPPORT_VERSION = 12;
	
	private final static int INTERNATIONAL_CHARACTER_JAPAN_DEFAULT = COUNTRY_JAPAN;
	private final static int INTERNATIONAL_CHARACTER_OTHER_DEFAULT = COUNTRY_USA;
	private final static int CODE_PAGE_JAPAN_DEFAULT = CODE_PAGE_KATAKANA;
	private final static int CODE_PAGE_OTHER_DEFAULT = CODE_PAGE_1252;

	/**
	 * Defaults follow the device locale at construction. Only an exact ja_JP match gets
	 * COUNTRY_JAPAN with Katakana; any other locale, including plain "ja", gets COUNTRY_USA with
	 * 1252.
	 */
	public PrinterManager() 
	{
		if(Locale.JAPAN.equals(Locale.getDefault())){
			mInternationalCharacter = INTERNATIONAL_CHARACTER_JAPAN_DEFAULT;
			mCodePage = CODE_PAGE_JAPAN_DEFAULT;
		}else{
			mInternationalCharacter = INTERNATIONAL_CHARACTER_OTHER_DEFAULT;
			mCodePage = CODE_PAGE_OTHER_DEFAULT;
		}
		mLastMobileInternationalCharacter = mInternationalCharacter;
		mLastMobileCodePage = mCodePage;

		mPrinterModel = PRINTER_MODEL_DEFAULT;
		mPortType = PRINTER_TYPE_BLUETOOTH;
	}
	
	/**
	 * Connects to the printer using bluetooth connection.
	 * 
	 * @param aPrinterModel	Printer model.
	 * @param aBluetoothAddress	Bluetooth device address.(For bluetooth connection. : e.g. "AA:BB:CC:DD:EE:FF")
	 * @throws PrinterException	The error will occur.
	 */
	public void connect(int aPrinterModel, String aBluetoothAddress) throws PrinterException
	{
		//check argument.
		if(aBluetoothAddress == null || aBluetoothAddress.length() == 0) {
			throw new PrinterException(PrinterException.ERROR_INVALID_PARAM, PrinterConstants.INVALID_PARAM, ":address is null or 0.");
		}
		
		// Refuses only when the existing printer reports itself connected. A disconnected leftover
		// is replaced.
		if(mPrinter != null && mPrinter.isConnect()) {
			throw new PrinterException(PrinterException.ERROR_SHARING_VIOLATION, PrinterConstants.PORT_OPEN);
		}
		// An unknown model throws here, before the model or port type changes.
		setPrinterModel(aPrinterModel);
		setPortType(PRINTER_TYPE_BLUETOOTH);

		switch(aPrinterModel){
		// RP models connect over USB only.
		case PRINTER_MODEL_RP_E10:
		case PRINTER_MODEL_RP_D10:
			throw new PrinterException(PrinterException.ERROR_ACCESS_DENIED, PrinterConstants.PORT_CANNOT_USE);
		case PRINTER_MODEL_DPU_S445:
			mPrinter = new DPU_S445(mSendTimeout, mReceiveTimeout, mInternationalCharacter, mLastMobileInternationalCharacter, mCodePage, mLastMobileCodePage);
			break;
		case PRINTER_MODEL_DPU_S245:
			mPrinter = new DPU_S245(mSendTimeout, mReceiveTimeout, mInternationalCharacter, mLastMobileInternationalCharacter, mCodePage, mLastMobileCodePage);
			break;
		default:
			throw new PrinterException(PrinterException.ERROR_INVALID_PARAM, PrinterConstants.INVALID_PARAM, ":printerModel=" + aPrinterModel);
		}
		mPrinter.connect(aPrinterModel, aBluetoothAddress);
	}	
	
	/**
	 * Connects to the printer using bluetooth connection.
	 * 
	 * @param aPrinterModel	Printer model.
	 * @param aBluetoothAddress	Bluetooth device address.(For bluetooth connection. : e.g. "AA:BB:CC:DD:EE:FF")
	 * @param aMobile	Bluetooth type(Whether it is a mobile printer ?).
	 * @throws PrinterException	The error will occur.
	 */
	public void connect(int aPrinterModel, String aBluetoothAddress, boolean aMobile) throws PrinterException
	{
		//check argument.
		if(aBluetoothAddress == null || aBluetoothAddress.length() == 0) {
			throw new PrinterException(PrinterException.ERROR_INVALID_PARAM, PrinterConstants.INVALID_PARAM, ":address is null or 0.");
		}
		
		if(mPrinter != null && mPrinter.isConnect()) {
			throw new PrinterException(PrinterException.ERROR_SHARING_VIOLATION, PrinterConstants.PORT_OPEN);
		}
		setPrinterModel(aPrinterModel);
		setPortType(PRINTER_TYPE_BLUETOOTH);

		// Same model rules as the two-argument Bluetooth connect. aMobile is only passed through.
		switch(aPrinterModel){
		case PRINTER_MODEL_RP_E10:
		case PRINTER_MODEL_RP_D10:
			throw new PrinterException(PrinterException.ERROR_ACCESS_DENIED, PrinterConstants.PORT_CANNOT_USE);
		case PRINTER_MODEL_DPU_S445:
			mPrinter = new DPU_S445(mSendTimeout, mReceiveTimeout, mInternationalCharacter, mLastMobileInternationalCharacter, mCodePage, mLastMobileCodePage);
			break;
		case PRINTER_MODEL_DPU_S245:
			mPrinter = new DPU_S245(mSendTimeout, mReceiveTimeout, mInternationalCharacter, mLastMobileInternationalCharacter, mCodePage, mLastMobileCodePage);
			break;
		default:
			throw new PrinterException(PrinterException.ERROR_INVALID_PARAM, PrinterConstants.INVALID_PARAM, ":printerModel=" + aPrinterModel);
		}
		mPrinter.connect(aPrinterModel, aBluetoothAddress, aMobile);
	}
	
	/**
	 * Connects to the printer using USB connection.
	 * 
	 * @param aPrinterModel	Printer model.
	 * @param aUSBActivity	Activity for USB connection.
	 * @throws PrinterException	The error will occur.
	 */
	public void connect(int aPrinterModel, Activity aUSBActivity) throws PrinterException
	{
		//check argument.
		if(aUSBActivity == null) {
			throw new PrinterException(PrinterException.ERROR_INVALID_PARAM, PrinterConstants.INVALID_PARAM, ":activity is null.");
		}
		// Checked before any state changes, so a refused USB connect leaves model and port type as
		// they were.
		if(Build.VERSION.SDK_INT < USB_SUPPORT_VERSION){
			throw new PrinterException(PrinterException.ERROR_ACCESS_DENIED, PrinterConstants.FAILED_GET_HANDLE);
		}
		
		if(mPrinter != null && mPrinter.isConnect()) {
			throw new PrinterException(PrinterException.ERROR_SHARING_VIOLATION, PrinterConstants.PORT_OPEN);
		}
		setPrinterModel(aPrinterModel);
		setPortType(PRINTER_TYPE_USB);
		
		// All four models are accepted over USB. RP models receive no LastMobile values.
		switch(aPrinterModel){
		case PRINTER_MODEL_RP_E10:
			mPrinter = new RP_E10(mSendTimeout, mReceiveTimeout, mInternationalCharacter, mCodePage);
			break;
		case PRINTER_MODEL_RP_D10:
			mPrinter = new RP_D10(mSendTimeout, mReceiveTimeout, mInternationalCharacter, mCodePage);
			break;
		case PRINTER_MODEL_DPU_S445:
			mPrinter = new DPU_S445(mSendTimeout, mReceiveTimeout, mInternationalCharacter, mLastMobileInternationalCharacter, mCodePage, mLastMobileCodePage);
			break;
		case PRINTER_MODEL_DPU_S245:
			mPrinter = new DPU_S245(mSendTimeout, mReceiveTimeout, mInternationalCharacter, mLastMobileInternationalCharacter, mCodePage, mLastMobileCodePage);
			break;
		default:
			throw new PrinterException(PrinterException.ERROR_INVALID_PARAM, PrinterConstants.INVALID_PARAM, ":printerModel=" + aPrinterModel);
		}
		mPrinter.connect(aPrinterModel, aUSBActivity);
	}
	
	/**
	 * Disconnects from the printer.
	 * 
	 * @throws PrinterException	Exception occured.
	 */
	public void disconnect() throws PrinterException {
		
		// A second disconnect throws ERROR_PORT_NOT_OPENED.
		if(mPrinter == null) {
			throw new PrinterException(PrinterException.ERROR_PORT_NOT_OPENED, PrinterConstants.PORT_CLOSE);
		}
		mPrinter.disconnect();
		// Cleared only when the printer disconnect returns normally. If it throws, the instance is
		// kept.
		mPrinter = null;
	}
	
	/**
	 * Sends text data.
	 * 
	 * @param aTextData	Text data address.
	 * @throws PrinterException	The error will occur.
	 */
	public void sendText(String aTextData) throws PrinterException 
	{
		// Null or empty text is reported as data-size-zero before the connection is checked.
		if((aTextData == null) || (aTextData.length() == 0)) {
			throw new PrinterException(PrinterException.ERROR_DATA_SIZE_ZERO, PrinterConstants.DATA_SIZE_ZERO);
		}
		if(mPrinter == null){
			throw new PrinterException(PrinterException.ERROR_PORT_NOT_OPENED, PrinterConstants.PORT_CLOSE);
		}
		
		mPrinter.sendText(aTextData);
	}
	
	/**
	 * Sends binary data.
	 * 
	 * @param aBinaryData	Binary data address.
	 * @throws PrinterException	The error will occur.
	 */
	public void sendBinary(byte[] aBinaryData) throws PrinterException 
	{
		// Same empty-before-connection order as sendText.
		if((aBinaryData == null) || (aBinaryData.length == 0)) {
			throw new PrinterException(PrinterException.ERROR_DATA_SIZE_ZERO, PrinterConstants.DATA_SIZE_ZERO);
		}
		if(mPrinter == null){
			throw new PrinterException(PrinterException.ERROR_PORT_NOT_OPENED, PrinterConstants.PORT_CLOSE);
		}
		
		mPrinter.sendBinary(aBinaryData);		
	}	
	
	/**
	 * Sends file data.
	 * 
	 * @param aFilePath	File path.
	 * @throws PrinterException	The error will occur.
	 */
	public void sendDataFile(String aFilePath) throws PrinterException 
	{
		if((aFilePath == null) || (aFilePath.length() == 0)) {
			throw new PrinterException(PrinterException.ERROR_INVALID_PARAM, PrinterConstants.INVALID_PARAM, ":fileName is null or 0.");
		}
		if(mPrinter == null) {
			throw new PrinterException(PrinterException.ERROR_PORT_NOT_OPENED, PrinterConstants.PORT_CLOSE);
		}
		
		mPrinter.sendDataFile(aFilePath);
	}
	
	/**
	 * Gets printer status.
	 * 
	 * @param aStatusResponse	Printer status response. 0 will be substituted for printer status response to store.
	 * @throws PrinterException	The error will occur.
	 */
	public void getStatus(int[] aStatusResponse) throws PrinterException 
	{
		if((aStatusResponse == null) || (aStatusResponse.length == 0)) {
			throw new PrinterException(PrinterException.ERROR_INVALID_PARAM, PrinterConstants.INVALID_PARAM, ":buffer is null or 0.");
		}
		
		// Cleared before the connection check, so the caller sees 0 even when no printer is
		// connected.
		aStatusResponse[0] = 0;

		if(mPrinter == null) {
			throw new PrinterException(PrinterException.ERROR_PORT_NOT_OPENED, PrinterConstants.PORT_CLOSE);
		}
		
		mPrinter.getStatus(aStatusResponse);
	}
    
	/**
	 * Cancels requests. (Printing requests, and so on. Before DLE I is transmitted.)
	 * 
	 * @throws PrinterException	The error will occur.
	 */
	public void abort() throws PrinterException 
	{	
		if(mPrinter == null){
			throw new PrinterException(PrinterException.ERROR_PORT_NOT_OPENED, PrinterConstants.PORT_CLOSE);
		}

		mPrinter.abort();
	}
	
	/**
	 * Registers logo.(application side ID)
	 * 
	 * @param aFilePath 	Logo file name. (Bitmap format, width:384 dot)
	 * @param aID				Logo ID. (2 bytes can be specified refer to RP-D10 communication specification)
	 * @throws PrinterException	The error will occur.
	 */
	public void registerLogo(String aFilePath, int aID) throws PrinterException 
	{
		if((aFilePath == null) || (aFilePath.length() == 0)) {
			throw new PrinterException(PrinterException.ERROR_INVALID_PARAM, PrinterConstants.INVALID_PARAM, ":fileName is null or 0.");
		}
		if(mPrinter == null){
			throw new PrinterException(PrinterException.ERROR_PORT_NOT_OPENED, PrinterConstants.PORT_CLOSE);
		}

		mPrinter.registerLogo(aFilePath, aID);
	}

	/**
	 * Registers logo.(printer side application ID)
	 * 
	 * @param aFilePath 	Logo file name. (Bitmap format, width:384 dot)
	 * @param aID				Logo ID. (2 bytes can be specified refer to RP-D10 communication specification)
	 * @throws PrinterException	The error will occur.
	 */
	public void registerLogo(String aFilePath, String aID) throws PrinterException 
	{
		byte[] buf;
		
		if((aFilePath == null) || (aFilePath.length() == 0)) {
			throw new PrinterException(PrinterException.ERROR_INVALID_PARAM, PrinterConstants.INVALID_PARAM, ":fileName is null or 0.");
		}		
		if((aID == null) || (aID.length() == 0)) {
			throw new PrinterException(PrinterException.ERROR_INVALID_PARAM, PrinterConstants.INVALID_PARAM, ":id is null or 0.");
		}		
		if(mPrinter == null){
			throw new PrinterException(PrinterException.ERROR_PORT_NOT_OPENED, PrinterConstants.PORT_CLOSE);
		}

		// Encoded in the platform default charset. Only the first two bytes are sent, e.g. UTF-8
		// "AB" and "ABC" both send 0x41, 0x42.
		buf = aID.getBytes();
		// The length check counts bytes, not characters: a single "é" passes in UTF-8 as 0xC3,
		// 0xA9.
		if (buf.length < 2){
			throw new PrinterException(PrinterException.ERROR_INVALID_PARAM, PrinterConstants.INVALID_PARAM, ":id =" + aID);
		}
		mPrinter.registerLogo(aFilePath, buf[0], buf[1]);
	}
   	
	/**
	 * Unregisters logo.(application side ID)
	 * 
	 * @param aID				Logo ID. (2 bytes can be specified refer to RP-D10 communication specification)
	 * @throws PrinterException	The error will occur.
	 */
	public void unregisterLogo(int aID) throws PrinterException 
	{
		if(mPrinter == null){
			throw new PrinterException(PrinterException.ERROR_PORT_NOT_OPENED, PrinterConstants.PORT_CLOSE);
		}

		mPrinter.unregisterLogo(aID);
	}	

	/**
	 * Unregisters logo.(printer side application ID)
	 * 
	 * @param aID				Logo ID. (2 bytes can be specified refer to RP-D10 communication specification)
	 * @throws PrinterException	The error will occur.
	 */
	public void unregisterLogo(String aID) throws PrinterException 
	{
		byte[] buf;
		
		if((aID == null) || (aID.length() == 0)) {
			throw new PrinterException(PrinterException.ERROR_INVALID_PARAM, PrinterConstants.INVALID_PARAM, ":id is null or 0.");
		}		
		if(mPrinter == null){
			throw new PrinterException(PrinterException.ERROR_PORT_NOT_OPENED, PrinterConstants.PORT_CLOSE);
		}

		// Same two-byte rule as registerLogo(String, String).
		buf = aID.getBytes();
		if (buf.length < 2){
			throw new PrinterException(PrinterException.ERROR_INVALID_PARAM, PrinterConstants.INVALID_PARAM, ":id =" + aID);
		}
		mPrinter.unregisterLogo(buf[0], buf[1]);
		
	}
	
	/**
	 * Registers style sheet.
	 * 
	 * @param aFilePath 	Style sheet file name.
	 * @param aNo				Style number. (1-64 style can be specified refer to RP-D10 communication specification)
	 * @throws PrinterException	The error will occur.
	 */
	public void registerStyleSheet(String aFilePath, int aNo) throws PrinterException 
	{
		if((aFilePath == null) || (aFilePath.length() == 0)) {
			throw new PrinterException(PrinterException.ERROR_INVALID_PARAM, PrinterConstants.INVALID_PARAM, ":fileName is null or 0.");
		}		
		if(mPrinter == null){
			throw new PrinterException(PrinterException.ERROR_PORT_NOT_OPENED, PrinterConstants.PORT_CLOSE);
		}

		mPrinter.registerStyleSheet(aFilePath, aNo);
	}

	/**
	 * Unregisters style sheet.
	 * 
	 * @param aNo				Style number. (1-64 style can be specified refer to RP-D10 communication specification)
	 * @throws PrinterException	The error will occur.
	 */
	public void unregisterStyleSheet(int aNo) throws PrinterException 
	{
		if(mPrinter == null){
			throw new PrinterException(PrinterException.ERROR_PORT_NOT_OPENED, PrinterConstants.PORT_CLOSE);
		}

		mPrinter.unregisterStyleSheet(aNo);
	}
	
	/**
	 * Resets printer.
	 * 
	 * @throws PrinterException	The error will occur.
	 */
	public void resetPrinter() throws PrinterException 
	{
		if (mPrinter == null) {
			throw new PrinterException(PrinterException.ERROR_PORT_NOT_OPENED, PrinterConstants.PORT_CLOSE);
		}
		// Reset is offered only when the last connect chose USB.
		if (mPortType != PRINTER_TYPE_USB) {
			throw new PrinterException(PrinterException.ERROR_ACCESS_DENIED, PrinterConstants.PORT_CANNOT_USE);
		}

		mPrinter.resetPrinter();
	}

	/**
	 * Gets printer response. （Status response, battery status response etc.）
	 * On error the buffer is cleared before the exception is rethrown.
	 * 
	 * @param aPrinterResponse	Printer response type. (* response specification is refer to RP-D10 communication specification.)
	 * @throws PrinterException	The error will occur.
	 * <ul>
	 * <li>Printer response when aPrinterResponse = PRINTER_RESPONSE_REQUEST.</li>
	 *   <ul>
	 *  	<li>0 : Printer status. ( = Status response values)</li>
	 *   </ul>
	 * <li>Printer response when aPrinterResponse = PRINTER_RESPONSE_USER_AREA.</li>
	 *   <ul>
	 *  	<li>0 : Application area capacity.</li>
	 *  	<li>1 : Application area size which can be used.</li>
	 *   </ul>
	 * <li>Printer response when aPrinterResponse = PRINTER_RESPONSE_NV_GRAPHICS.</li>
	 *   <ul>
	 *  	<li>Information list of NV graphics.</li>
	 *   </ul>
     * <li>Printer response when aPrinterResponse = PRINTER_RESPONSE_EXTERNAL_RAM or PRINTER_RESPONSE_ARRANGE_USER_AREA.</li>
     *   <ul>
     *      <li>0 : acknowledgement response.</li>
     *   </ul>
	 * <li>Printer response when aPrinterResponse = PRINTER_RESPONSE_KEY_CODE.</li>
	 *   <ul>
	 *  	<li>0 : Type of key. (1-3)</li>
	 *   </ul>
	 * <li>Printer response when aPrinterResponse = PRINTER_RESPONSE_BATTERY_STATUS.</li>
	 *   <ul>
	 *  	<li>0 : Fully charged battery.</li>
	 *  	<li>1 : Safe voltage of charging.</li>
	 *  	<li>2 : Charge stop.</li>
	 *   </ul>
	 * </ul>	 
	 */
	public void getPrinterResponse(int aPrinterResponse, Object aBuffer) throws PrinterException 
	{ 
		// Every PrinterException, including the argument checks, clears the buffer before
		// rethrowing. An int[] gets element 0 set to 0, an ArrayList is emptied, and other types
		// are left as they are.
		try{
			//check argument.
			if(aBuffer == null) {
				throw new PrinterException(PrinterException.ERROR_INVALID_PARAM, PrinterConstants.INVALID_PARAM, ":buffer is null or 0.");
			}
			if(mPrinter == null){
				throw new PrinterException(PrinterException.ERROR_PORT_NOT_OPENED, PrinterConstants.PORT_CLOSE);
			}

			mPrinter.getPrinterResponse(aPrinterResponse, aBuffer);
		} catch(PrinterException e){
			if(aBuffer instanceof int[]){
				int[] buf = (int[])aBuffer;
				if(buf.length > 0){
					buf[0] = 0;
				}
			}
			else if(aBuffer instanceof ArrayList<?>){
				ArrayList<?> buf = (ArrayList<?>)aBuffer;
				buf.clear();	
			}
			// Rethrows the same exception, so the caller keeps its error code.
			throw e;
		}
	} 

	/**
	 * Gets the communication timeout(ms).
	 * 
	 * @return Current communication timeout.
	 * 
	 */
	public int getSendTimeout() {
		return mSendTimeout;
	}

	/**
	 * Sets the communication timeout(ms).
	 * 
	 * @param aTimeout timeout(ms)
	 * 
	 */
	public void setSendTimeout(int aTimeout) {
		// Stored even with no printer connected, so it applies at the next connect.
		if(aTimeout < SEND_TIMEOUT_MIN || aTimeout > SEND_TIMEOUT_MAX){
			// default value
			mSendTimeout = SEND_TIMEOUT_DEFAULT;
		}else{
			mSendTimeout = aTimeout;
		}
		if(mPrinter != null){
			mPrinter.setSendTimeout(mSendTimeout);
		}
	}

	/**
	 * Gets the communication timeout(ms).
	 * 
	 * @return Current communication timeout.
	 * 
	 */
	public int getReceiveTimeout() {
		return mReceiveTimeout;
	}

	/**
	 * Sets the communication timeout(ms).
	 * 
	 * @param aTimeout timeout(ms)
	 * 
	 */
	public void setReceiveTimeout(int aTimeout) {
		// Same range and fallback as setSendTimeout.
		if(aTimeout < RECEIVE_TIMEOUT_MIN || aTimeout > RECEIVE_TIMEOUT_MAX){
			// default value
			mReceiveTimeout = RECEIVE_TIMEOUT_DEFAULT;
		}else{
			mReceiveTimeout = aTimeout;
		}
		if(mPrinter != null){
			mPrinter.setReceiveTimeout(mReceiveTimeout);
		}
	}
   
	
	/**
	 * Acquisition of international character code.
	 * 
	 * @return Code.
	 */
	public int getInternationalCharacter() {
		return mInternationalCharacter;
	}
	
	/**
	 * Setting of international character code.
	 * 
	 * @param aCountry Country.(COUNTRY_)
	 */
	public void setInternationalCharacter(int aCountry) {
		switch(aCountry){
		case COUNTRY_USA:
		case COUNTRY_FRANCE:
		case COUNTRY_GERMANY:
		case COUNTRY_ENGLAND:
		case COUNTRY_DENMARK_1:
		case COUNTRY_SWEDEN:
		case COUNTRY_ITALY:
		case COUNTRY_SPAIN:
		case COUNTRY_JAPAN:
		case COUNTRY_NORWAY:
		case COUNTRY_DENMARK_2:
		case COUNTRY_SPAIN_2:
		case COUNTRY_LATIN_AMERICA:
			// No break: every listed country except COUNTRY_ARABIA also updates the LastMobile
			// value.
			mLastMobileInternationalCharacter = aCountry;
		case COUNTRY_ARABIA:
			// With a printer connected, the stored value is whatever the printer returns, which
			// may differ from aCountry.
			mInternationalCharacter = aCountry;
			if(mPrinter != null){
				mInternationalCharacter = mPrinter.setInternationalCharacter(aCountry);
			}
			break;
		default:
			// An unlisted country is ignored and changes nothing.
			return;
		}
	}

	/**
	 * Acquisition of code page.
	 * 
	 * @return Code.
	 */
	public int getCodePage() {
		return mCodePage;
	}

	/**
	 * Setting of code page.
	 * 
	 * @param aCodePage Codepage.(CODE_PAGE_)
	 */
	public void setCodePage(int aCodePage) {
		switch(aCodePage){
		case CODE_PAGE_KATAKANA:
		case CODE_PAGE_1252:
			// No break: only Katakana and 1252 update the LastMobile code page. The others set
			// mCodePage alone.
			mLastMobileCodePage = aCodePage;
		case CODE_PAGE_1250:
		case CODE_PAGE_1251:
		case CODE_PAGE_1253:
        case CODE_PAGE_1254:
		case CODE_PAGE_864:
			mCodePage = aCodePage;
			if(mPrinter != null){
				// With a printer connected, the stored value is whatever the printer returns.
				mCodePage = mPrinter.setCodePage(aCodePage);
			}
			break;
		default:
			// An unlisted code page is ignored and changes nothing.
			return;
		}
	}

	
	/**
	 * Acquisition of printer model.
	 * 
	 * @return Printer model. See symbols which begin with "PRINTER_MODEL_" in this class to verify printer model.
	 */
	public int getPrinterModel() {
		return mPrinterModel;
	}
	
	/**
	 * Sets printer model.
	 *
	 * @param aPrinterModel
	 */
	private void setPrinterModel(int aPrinterModel) throws PrinterException {
		// Accepts only the four model constants. mPrinterModel changes only after this check
		// passes.
		switch(aPrinterModel){
		case PRINTER_MODEL_DPU_S445:
		case PRINTER_MODEL_DPU_S245:
		case PRINTER_MODEL_RP_E10:
		case PRINTER_MODEL_RP_D10:
			break;
		default:
			throw new PrinterException(PrinterException.ERROR_INVALID_PARAM, PrinterConstants.INVALID_PARAM, ":printerModel=" + aPrinterModel);
		}
		mPrinterModel = aPrinterModel;
	}
	
	/**
	 * Acquisition of port type.
	 * 
	 * @return Port type.
	 */
	public int getPortType() {
		return mPortType;
	}

	/**
	 * Setting of port type.
	 * 
	 * @param aPortType
	 */
	private void setPortType(int aPortType){
		mPortType = aPortType;
	}
	
	/**
	 * Check connect or disconnect.
	 *
	 * @return connect : true disconnect : false
	 */
	public boolean isConnect() {
	    // False before the first connect and after a successful disconnect.
	    if(mPrinter == null){
	        return false;
	    }
	    return mPrinter.isConnect();
	}

}
