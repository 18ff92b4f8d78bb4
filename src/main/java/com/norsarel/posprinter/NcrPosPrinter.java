package com.norsarel.posprinter;

import android.content.Context;
import android.graphics.Bitmap;

import com.norsarel.communication.NcrUsbInterface;
import com.norsarel.interfaces.INcrBaseService;
import com.norsarel.printermodels.NcrPrinter719x;
import com.norsarel.utils.NcrUtils;

/**
 * @class
 * @description NCRPosPrinter class is intermediate class between user defined activity or class
 * and printer specific classes. It uses "INcrBaseService" to create printer interface.
 * it shows that which models has attached to device to connect and maintenance. 
 *
 */
public class NcrPosPrinter {

	/** Print Base Service  */
	private INcrBaseService mBaseService = null;
	/** Application Context  */
	private Context mApplicationContext = null;
	/** Boolean flag of connection  */
	private boolean mIsConnected = false;
	/** Device Communication type  */
	private NcrDeviceConst.communicationType mDevCommType;
	/** Status */
	private INcrEventListener mEventListener;
	/** Models of printers  */
	private String[] mModels;
	
	/**
	 * @description Private constructors, for avoid other constructor. 
	 */
	private NcrPosPrinter(){
		
	}
	
	
	/**
	 * @description NCRPosPrinter constructor takes the context of the application, communication type.
	 * @param context
	 *		the context of the application
	 * @param devCommType
	 *		 communication type 
	 * @throws NcrException
	 * 		 Exceptions for 
	 * 			1. FALSE APPLICATION CONTEXT
	 * 			2. UNSUPPORTED COMMUNICATION TYPE
	 * 			3. UNAVAILABLE POS PRINTER
	 */
	public NcrPosPrinter(Context context, NcrDeviceConst.communicationType devCommType) throws NcrException {
		if (context == null) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_INVALID_APPLICATION_CONTEXT);
		}
		// Only USB is accepted; Bluetooth throws here with the communication channel error before
		// anything is stored.
		if(devCommType!= NcrDeviceConst.communicationType.USB) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_INVALID_COMMUNICATION_CHANNEL);
		}
		
		this.mApplicationContext = context;

		//check value and initialize printer
		if (devCommType != NcrDeviceConst.communicationType.USB) {
			// This second check can never fire after the one above, so
			// ERR_SERVICE_INVALID_COMMUNICATIONTYPE is not reachable from this constructor.
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_INVALID_COMMUNICATIONTYPE);
		}
		this.mDevCommType = devCommType;
			
		// Devices are enumerated at construction so that a missing printer fails early; a null
		// result, not an empty array, is what is treated as no hardware.
		mModels = NcrUsbInterface.EnumerateDevices(this.mApplicationContext);
		if(mModels == null)
		{
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_HARDWARE_NOTFOUND);
				
		}
		// The context itself must implement INcrEventListener; any other context throws
		// ClassCastException here, after the device check.
		this.mEventListener = (INcrEventListener) context;
	}
	
	/**
	 * @description This command connects to an POS printer, and open communication with printer.
	 * The Connect refers to the getModels command for get models.
	 * @param printerModel 
	 * 			printer model name 
	 */
	public void connect(String printerModel) throws NcrException {
		
		// connect is single shot: a second call without disconnect throws instead of opening
		// another service.
		if (this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_ALREADY_CONNECTED);
		}
		// Null model name is reported as hardware not found rather than as an invalid model.
		if(printerModel == null)
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_HARDWARE_NOTFOUND);
		
		// Matching uses contains, so a name from getModels with extra text such as the
		// communication type still passes if it holds one of the three model strings.
		if(!printerModel.contains(NcrUtils.PrinterModels.NCR_PRINTER_7197.getString())&&
		   !printerModel.contains(NcrUtils.PrinterModels.NCR_PRINTER_7198.getString())&&
		   !printerModel.contains(NcrUtils.PrinterModels.NCR_PRINTER_7199.getString()))
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_INVALID_PRINTERMODEL);
		
		// A new service object is built on every connect, and the previous one is dropped after
		// disconnect.
		mBaseService = new NcrPrinter719x(this.mApplicationContext, this.mDevCommType);
		this.mEventListener = (INcrEventListener) this.mApplicationContext;
		mBaseService.connect(printerModel, this.mEventListener);
		// The flag is set only after the service connect returns, so if it throws the printer
		// stays unconnected and connect can be retried.
		this.mIsConnected = true;
	}
	
	
	/**
	 * @description This command gets current system status and provides error handling information. 
	 * @return current device error code
	 */	
	public NcrDeviceConst.NcrErrorCode getState() throws NcrException{
		// Every device operation below begins with the same guard, so all of them throw
		// ERR_SERVICE_NOT_CONNECTED before connect or after disconnect.
		if (!this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		return mBaseService.getState();
	}
	
	
	/**
	 * @description This command refers to the connected POS printers.
	 * For getting list of connected POS printers, 
	 * need to pass communicationType as parameter of NcrPosPrinter constructor.
	 * NcrPosPrinter name refers to the printer model name appended with communication type.
	 * @return String 
	 */
	public String[] getModels() throws NcrException{
		if(mDevCommType!= NcrDeviceConst.communicationType.USB) 
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_INVALID_COMMUNICATIONTYPE);

		// Enumeration is repeated on each call, so the list reflects devices attached since
		// construction and replaces the cached array.
		mModels = NcrUsbInterface.EnumerateDevices(this.mApplicationContext);
		if(mModels == null)
		{
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_HARDWARE_NOTFOUND);
				
		}

		
		return mModels;
	}
	
	/**
	 * @description This command disconnects printer.
	 * 
	 */
	public void disconnect() throws NcrException{
		if (!this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}		
		// The listener reference is cleared after disconnect; a later connect on this instance
		// sets it again from the stored context.
		mBaseService.disconnect();
		this.mEventListener = null;
		this.mIsConnected = false;
	}
	
	/**
	 * @description This command prints a string including <br>n character as line feed.
	 * For information on escape sequences, refer to the NcrPrinterConst enums. <br>
	 * If printer is in Page Mode, text is not sent to printer buffer 
	 * until the NcrPrinterConst.PageModeCommand.PrintSave command or 
	 * NcrPrinterConst.PageModeCommand.Cancel command is sent.
	 * @param data - 
	 * 			data string should be printed
	 */
	public void printText(String data) throws NcrException{
		
		if (!this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		
		// Only printText checks its data for null here; the other print methods pass their
		// arguments straight through.
		if(data == null)
		{
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_INVALID_DATA);
		}
		 mBaseService.printText(data);
	}
	
	
	/**
	 * @description This command prints bitmap image. 
	 * 				<br>This command does not work in the Page Mode.
	 * @param printImage Bitmap
	 * @param alignment 
	 */
	public void printBitmap(Bitmap printImage, NcrPrinterConst.BitmapAlignment alignment) throws NcrException {

		if (!this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		 
		mBaseService.printBitmap(printImage,alignment);		
		
	}
	
	
	/**
	 * @description This command prints a barcode. Based on POS Printer this 
	 * command may not work in the Page Mode.
	 * @param Data 
	 *            The barcode data. The length of this parameter will differ, 
	 *            depending on the type of barcode specified.
	 * @param barcodeType
	 * @param height
	 * @param width
	 * @param alignment 
	 * @param textPosition - Location of HRI characters in reference to the symbol. BarcodeText
	 * @throws NcrException 
	 */
	public void printBarcode(String Data, NcrPrinterConst.BarcodeType barcodeType, int height, int width, NcrPrinterConst.BarcodeAlignment alignment, NcrPrinterConst.BarcodeText textPosition) throws NcrException {

		if (!this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		
		mBaseService.printBarcode(Data, barcodeType, height, width, alignment, textPosition);
	}
	
	/**
	 * @description This command cuts paper.
	 */
	public void cutPaper() throws NcrException{

		if (!this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		mBaseService.cutPaper();
	}
	
	/**
	 * @description This command feed paper inot of the printer.
	 * @param lines - number of line
	 */
	public void feedLines(int lines) throws NcrException{
		
		if (!this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		mBaseService.feedLines(lines);
	}
	
	
	/**
	 * @description This command enters/exits the page mode or print saved data in the page mode in the buffer.
	 * <br>For information on the rectangular area, print direction, and place to print in the page mode, 
	 * refer to the updatePageModeProperties command. When exiting the page mode with the 
	 * PM_Normal or PM_CANCEL command, the print position in the print area changes as follows:
	 * <p>When the print direction is left to right or right to left -> left-bottom corner</p>
	 * <p>When the print direction is top to bottom or bottom to top -> right-top corner</p>
	 * @param pageMode 
	 */
	public void pageMode(NcrPrinterConst.PageMode pageMode) throws NcrException{

		if (!this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		mBaseService.pageMode(pageMode);
	}
	
	
	/**
	 * @description This command sets the print direction, rectangular region, 
	 * and location to print in the page mode.
	 * <br>The starting point of the horizontal/vertical coordinate axis in the page mode 
	 * is the top-left corner of the region where the logo is printed and is unaffected by margins.
	 * <br>The optimal size of character is different depends on the characteristic of the
	 *  POS Printer.
	 * 
	 * @param horizontalCoordinate
	 * @param verticalCoordinate
	 * @param printArea - page mode print area data
	 * @param pageModeDirection - direction for page mode
	 * @throws NcrException 
	 */
	public void updatePageModeProperties(int horizontalCoordinate, int verticalCoordinate, String printArea, NcrPrinterConst.PageModeDirection pageModeDirection) throws NcrException {

		if (!this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		mBaseService.updatePageModeProperties(horizontalCoordinate, verticalCoordinate, printArea, pageModeDirection);
	}
	

	/**
	 * @description This command gets list of code pages that are supported by printer/device.
	 * @return int array 
	 * 			Array of CodePage. For table of supporting code pages 
	 * 			for each POS Printer and region, 
	 * 			refer to the NcrPrinterConst.CodePage enum
	 */
	public int[] getCodePageList() throws NcrException {

		if (!this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		
		return mBaseService.getCodePageList();
	}
	
	
	/**
	 * @description This command sets code page to set of characters printed.
	 * @param codePage CodePage
	 */
	public void setCodePage(int codePage) throws NcrException{
		
		if (!this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		
		this.mBaseService.setCodePage(codePage);
	}
	
	
	/**
	 * @description This command returns CodePage
	 * 				Based on printerpage
	 * @return int CodePage 
	 */
	public int getCodePage() throws NcrException {

		if (!this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		
		return mBaseService.getCodePage();
	}
	
	
	/**
	 * @description Activates/deactivates 90-degree rotation for data to be printed. 
	 * 				Based on printer model rotation type will changed.
	 * @param rotationType
	 */
	public void setRotation(NcrPrinterConst.RotationType rotationType) throws NcrException{

		if (!this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		mBaseService.setRotation(rotationType);
	}
	
	/**
	 * @description Return rotation type
	 * @return RotationType
	 */
	public NcrPrinterConst.RotationType getRotation() throws NcrException {
		if (!this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		return mBaseService.getRotation();
	}
	
	/**
	 * @description This command opens the cash drawer.
	 */
	public void openDrawer() throws NcrException{

		if (!this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		mBaseService.openDrawer();
	}
	
	/**
	 * @description This command gets the cash drawer state information. 
	 */
	public int getDrawerState() throws NcrException {
		if (!this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		return mBaseService.getDrawerState();
	}
	
	/**
	 * @description Return available paper width
	 * @return paper with array
	 */	
	public NcrPrinterConst.PaperSize[] getPaperWidthList() throws NcrException {
		if (!this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		return mBaseService.getPaperWidthList();
		
	}

	
	/**
	 * @description Sets the paper size according to input value.
	 * @param width 
	 */	
	public void setPaperWidth(NcrPrinterConst.PaperSize width) throws NcrException {
		if (!this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		this.mBaseService.setPaperWidth(width);
	}
	
	
	
	/**
	 * @description Sets Line Pitch according to input value.
	 * @param value 
	 */	
	public void setLinePitch(NcrPrinterConst.LinePitch value) throws NcrException {
		if (!this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
				
		// The service takes the int id of the enum, not the enum itself; a null value throws
		// NullPointerException here.
		this.mBaseService.setLinePitch(value.getID());
	}
	
	
	/**
	 * @description Sets thermal printing mode. It will be used during printing receipt to select single/doublesided printing.
	 * @param value 
	 */	
	public void setThermalPrintingMode(NcrPrinterConst.ThermalPrintingMode value) throws NcrException {
		if (!this.mIsConnected) {
			throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		
		// Same as setLinePitch: passes the id, and a null mode throws NullPointerException.
		this.mBaseService.setThermalPrintingMode(value.getID());
	}
}
