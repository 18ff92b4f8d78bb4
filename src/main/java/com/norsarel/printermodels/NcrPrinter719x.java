/*
 * Drives a receipt printer over an INcrIOPort by sending it command byte arrays. connect opens the
 * port, starts a listener thread whose NcrPortEventListener reports error, cover, paper and drawer
 * status, sends a setup sequence and sets mIsConnected, which most public methods require. Text
 * first goes through preProcessEscapeSequence, which lays left, center and right segments into a
 * padded line. printStringWithEscape then turns the markers into commands. Bitmaps are rotated,
 * scaled, thresholded to one bit per dot and sent whole or in 24-dot bands. Rotation, pitch,
 * underline, emphasis and scale persist between calls, and the code page is the static
 * NcrUtils.codePage.
 */
package com.norsarel.printermodels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.norsarel.communication.NcrListenerThread;
import com.norsarel.communication.NcrPortEventListener;
import com.norsarel.communication.NcrUsbInterface;
import com.norsarel.constants.NcrPrinterEscape;
import com.norsarel.interfaces.INcrBaseService;
import com.norsarel.interfaces.INcrIOPort;
import com.norsarel.posprinter.INcrEventListener;
import com.norsarel.posprinter.NcrDeviceConst.NcrErrorCode;
import com.norsarel.posprinter.NcrDeviceConst.communicationType;
import com.norsarel.posprinter.NcrException;
import com.norsarel.posprinter.NcrPrinterConst;
import com.norsarel.posprinter.NcrPrinterConst.BarcodeAlignment;
import com.norsarel.posprinter.NcrPrinterConst.BarcodeText;
import com.norsarel.posprinter.NcrPrinterConst.BarcodeType;
import com.norsarel.posprinter.NcrPrinterConst.BitmapAlignment;
import com.norsarel.posprinter.NcrPrinterConst.LineChars;
import com.norsarel.posprinter.NcrPrinterConst.LinePitch;
import com.norsarel.posprinter.NcrPrinterConst.NcrErrorConst;
import com.norsarel.posprinter.NcrPrinterConst.PageMode;
import com.norsarel.posprinter.NcrPrinterConst.PaperSize;
import com.norsarel.posprinter.NcrPrinterConst.PrinterStation;
import com.norsarel.posprinter.NcrPrinterConst.RotationType;
import com.norsarel.utils.NcrUtils;
import com.norsarel.utils.NcrUtils.PrinterModels;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance holds one port and at most one live connection, tracked by mIsConnected.
 */
public class NcrPrinter719x implements INcrBaseService {

	/**
	 * Set by connect after the port opens; printBarcode and setThermalPrintingMode test it with
	 * contains against the 7198 model string.
	 */
	private String mPrinterModel;
	/**
	 * Built once per connection and wrapped by mListenerThread; disconnect nulls it, so the next
	 * connect builds one bound to the new event listener. Cover, paper and drawer checks read it.
	 */
	private NcrPortEventListener mPortEventListener = null;
	/**
	 * Applied at print time, not when set: printBitmap turns it into a Matrix angle, printText and
	 * printBarcode send rotate() bytes, and the 90-degree cases send text through RotateTextPrint.
	 */
	private RotationType mRotation = RotationType.Normal;
	/**
	 * Returned by getPaperWidthList as this same array instance.
	 */
	private PaperSize mPaperWidthList[] = null;
	/**
	 * Replaced in setPaperWidth; both paper sizes store the same two entries.
	 */
	private int[] mLineCharList = null;

	private PrinterStation mStationType = PrinterStation.Receipt;

	private INcrIOPort mIOPort = null;

	private final int NCR_JUST_LEFT = 0;
	private final int NCR_JUST_CENTER = 1;
	private final int NCR_JUST_RIGHT = 2;
	private boolean mUnderlinePrintMode = false;
	private boolean mEmphasizedPrintMode = false;
	/**
	 * Combined character scale: the high nibble holds the horizontal step written by
	 * scaleHorizontal and the low nibble the vertical step from scaleVertical, so each method
	 * keeps the other's half. resetPrinter does not clear it.
	 */
	private byte mCharScale = 0;
	/**
	 * Inclusive bounds checked by printBarcode: bar height 1 to 255 and module width 1 to 6; a
	 * value outside throws before any bytes are sent.
	 */
	private final int MIN_HEIGHT = 1;
	private final int MAX_HEIGHT = 255;
	private final int MIN_WIDTH = 1;
	private final int MAX_WIDTH = 6;
	/**
	 * Numerically equal to mMaxWidth / 8 and mMaxHeight / 8, the byte counts printBitmap puts in
	 * its raster header for an image at the size limits.
	 */
	int mMaxHorizontalDots = 72;
	int mMaxVerticalDots = 64;
	/**
	 * Limits in dots: an image wider than 576 is scaled down to that width, and one still taller
	 * than 512 after that is printed in bands.
	 */
	int mMaxHeight = 512;
	int mMaxWidth = 576;

	/**
	 * Set only after the setup bytes are sent in connect and cleared at the end of disconnect;
	 * nearly every public method checks it first.
	 */
	private boolean mIsConnected = false;
	
	//group of barcodes that are unsupported by the 7198 printer
	private HashMap mUnSupportedBarcodes = null;

	/**
	 * Started in connect; getState reads its listener error before the port's own error, and
	 * disconnect aborts and joins it.
	 */
	private NcrListenerThread mListenerThread = null;

	/**
	 * Passed to mIOPort.open in connect.
	 */
	private final int OPEN_PORT_TIMEOUT = 2000;
	/**
	 * Grey cut-off for bitmaps: a pixel whose luminance is below 210 prints as a dot, so mid grey
	 * 128 prints and light grey 220 stays blank.
	 */
	private final int BLACK_THRESHOLD = 210;
	
	/**
	 * Only the USB type creates a port object; any other type leaves mIOPort null.
	 */
	public NcrPrinter719x(Context context, communicationType _type) {
		switch (_type) {
			case USB:
				mIOPort = new NcrUsbInterface(context);
				break;
			default:
				break;
		}
		
		mPaperWidthList = new PaperSize[]{PaperSize.PS80_MM, PaperSize.PS58_MM};
		mLineCharList = new int[]{LineChars.Lnchar44.getID(), LineChars.Lnchar56.getID()};

		// Same pitch and characters-per-line pair that setPaperWidth picks for 80 mm paper at
		// normal pitch.
		mLinePitch = LinePitch.Normal.getID();
		mLineChar = LineChars.Lnchar44.getID();
	}
	
	@Override
	public void connect(String mPrinterModel, INcrEventListener eventListener)
	throws NcrException {
		byte[] _b;

		try {
			// A second connect is refused instead of reopening the port.
			if (mIsConnected) {
				// error already connected;
				throw new NcrException(NcrErrorConst.ERR_SERVICE_ALREADY_CONNECTED);
			}

			// The port opens before the model is stored, so a failed open leaves mPrinterModel as
			// it was.
			mIOPort.open(mPrinterModel, OPEN_PORT_TIMEOUT);
			this.mPrinterModel = mPrinterModel;
			// Listener and thread are built only when absent; disconnect nulls both, so each new
			// connection gets fresh ones tied to this eventListener.
			if (mPortEventListener == null) {
				mPortEventListener = new NcrPortEventListener(mIOPort,
						eventListener);
			}

			if (mListenerThread == null) {
				mListenerThread = new NcrListenerThread(mPortEventListener);
				mListenerThread.start();
			}

			// The setup bytes are joined into one array and written in a single send: initialize
			// and beep first, the other settings next, and the code page held in NcrUtils.codePage
			// last.
			_b = NcrUtils.concatArray(initializePrinter(), beep());
			_b = NcrUtils.concatArraysThree(_b, usu(true),
					hriPitch());
			_b = NcrUtils.concatArraysThree(_b, monochrome(true),
					codePage(NcrUtils.codePage));
			_b = NcrUtils.concatArray(_b, new byte[]{});

			mIOPort.sendData(_b);
			// Marked connected only after the setup write returns without throwing.
			mIsConnected = true;
		} catch (NcrException e) {
			// Only the message text is carried into the new exception.
			throw new NcrException(e.getMessage());
		}

	}

	@Override
	public NcrErrorCode getState()
	throws NcrException {
		NcrErrorCode state = NcrErrorCode.ERR_OK;

		if (!mIsConnected) {
			// already not connected;
			throw new NcrException(NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}

		// check for port event listener error
		if (mListenerThread != null) {
			// A listener error takes precedence over the port state.
			state = mListenerThread.getPortEventListenerErrorState();
			if (state != NcrErrorCode.ERR_OK) {
				return state;
			}
		}

		// check port state
		if (mIOPort != null) {
			// When a port exists its state is returned even if it is ERR_OK, so the final return
			// is reached only when mIOPort is null.
			return mIOPort.getErrorState();
		}

		return state;
	}	

	@Override
	public void disconnect()
	throws NcrException {

		if (!mIsConnected) {
			// already not connected;
			throw new NcrException(NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}

		// stop the listener thread
		mListenerThread.abort(true);
		// wait for thread to stop
		try {
			// Joining after abort makes sure the thread has stopped before the port is closed
			// under it; an interrupt is only logged and closing goes ahead.
			mListenerThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// a later connect starts a new listener thread with its event listener
		mListenerThread = null;
		mPortEventListener = null;

		// close the IO port
		mIOPort.close();
		mIsConnected = false;

	}
	
	//API methods 
	@Override
	public void printText(String data)
	throws NcrException  {
		//check the device
		checkDeviceError();

		//set code page
		byte[] _b = codePage(NcrUtils.codePage);
		//set line pitch and rotation
		_b = NcrUtils.concatArraysThree(_b, linePitch(), rotate(getRotation()));
		//select receipt printer
		_b = NcrUtils.concatArray(_b, receipt());

		// All setup goes out in one write before the text: code page, line pitch, the rotate()
		// bytes for the current rotation and the receipt selector. A code page changed through
		// setCodePage therefore takes effect on this call.
		mIOPort.sendData(_b);
		// encode the string after checking for escape sequence
		try {
			// Alignment markers are laid out first, then the laid-out string is turned into
			// command bytes; a charset the code page cannot supply surfaces as
			// ERR_SERVICE_INVALID_CODEPAGE_DATA.
			mIOPort.sendData(printStringWithEscape(preProcessEscapeSequence(data)));
		} catch (UnsupportedEncodingException e) {
			throw new NcrException(NcrErrorConst.ERR_SERVICE_INVALID_CODEPAGE_DATA);
		}
		//reset the printer
		_b = resetPrinter();
		// Sent after every job; building these bytes also clears the underline and emphasis flags
		// that selectPrintMode reads.
		mIOPort.sendData(_b);

	}	
	
	/**
	 * This path does not call checkDeviceError. The bitmap is rotated first, so the size checks
	 * below use the rotated dimensions: a 400x800 image with Left90 becomes 800x400, is scaled to
	 * 576x288 and goes out as one block.
	 */
	@Override
	public void printBitmap(Bitmap bitmap, BitmapAlignment alignType) throws NcrException {
		Bitmap resizedBitmap;
		int nWidth, nHeight;

		// rotate bitmap
		Matrix matrix = new Matrix();

		// Left90 is a 270-degree turn and Right90 a 90-degree turn; a rotation matching none of
		// the four leaves the matrix as identity.
		if (RotationType.Normal.getID() == mRotation.getID())
			matrix.postRotate(0);
		else if (RotationType.Left90.getID() == mRotation.getID())
			matrix.postRotate(270);
		else if (RotationType.Right90.getID() == mRotation.getID())
			matrix.postRotate(90);
		else if (RotationType.Rotate180.getID() == mRotation.getID())
			matrix.postRotate(180);

		// Builds the rotated copy with filtering; the caller's bitmap is left unchanged.
		resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);

		nWidth = resizedBitmap.getWidth();
		nHeight = resizedBitmap.getHeight();

		// set justification
		mIOPort.sendData(setAlignment(alignType.getID()));

		byte[] _bright = new byte[] {};
		byte[] _bleft = new byte[] {};
		byte[] _b = NcrUtils.concatArray(_bleft, _bright); 	
		mIOPort.sendData(_b);

		// Three outcomes. Too wide means scaling to 576 with the aspect ratio kept, then bands if
		// still taller than 512: 1152x1600 becomes 576x800 and is banded, 1152x800 becomes 576x400
		// and goes as one block. Within width but taller than 512 is banded unscaled. Anything
		// else is one block.
		if (nWidth > mMaxWidth) {
			// Resize the bitmap
			resizedBitmap = getResizedBitmap(resizedBitmap, mMaxHeight, mMaxWidth);

			if(resizedBitmap.getHeight() > mMaxHeight){ 
				printLineBitmap(resizedBitmap);

			}
			else
				printBitmap(resizedBitmap);

		}
		else if(nHeight > mMaxHeight){ 
			printLineBitmap(resizedBitmap);
		}

		else
			printBitmap(resizedBitmap);
	}

	/**
	 * Packs the image into one raster block. It walks columns left to right, splits each into
	 * groups of eight rows from the top and writes one byte per group, with the top row in bit 7.
	 */
	private void printBitmap(Bitmap bitmap) {

		int nBmpWidth = bitmap.getWidth();
		int nBmpHeight = bitmap.getHeight();

		byte[] nData = null;
		byte nWidth;
		byte nHeight;
		byte[] nHeaderBytes = null;	
		byte[] rResult = null;

		// Byte counts are rounded up: a 100x20 image gives 13 and 3, so nData holds 13*8*3 = 312
		// bytes while the loops fill 100*3 = 300 and the rest stay zero. At the 576x512 limit the
		// counts are 72 and 64, which still fit in a signed byte.
		nWidth = (byte) Math.ceil(((double)nBmpWidth)/8);
		nHeight = (byte) Math.ceil(((double)nBmpHeight)/8);
		nData = new byte[nWidth * 8 * nHeight];
		int nIndex=0;

		int[] byteArray = new int[8];
		for(int i=0; i < nBmpWidth; i++)
		{
			for(int j=0; j < nBmpHeight; j+=8)
			{
				// Rows start white (255), so rows past the bottom edge in the last group never
				// print.
				Arrays.fill(byteArray, 255);
				for(int k=0; k < 8; k++)
				{
					if(j+k >= nBmpHeight)
					{
						break;
					}

					int pixel = bitmap.getPixel(i, j+k);
					int colorAlpha = Color.alpha(pixel);
					int colorRed = Color.red(pixel);
					int colorGreen = Color.green(pixel);
					int colorBlue = Color.blue(pixel);

					// Luminance with the 0.299, 0.587 and 0.114 weights; pure white gives 255 and
					// pure black 0.
					int colorGrey = (int) ((colorRed * 0.299+colorGreen * 0.587+colorBlue * 0.114));
					// fully transparent black pixels stay white
					if (colorAlpha != 0 || colorGrey != 0)
					{
						// Every other pixel, including a fully transparent coloured one, uses its
						// grey value.
						byteArray[k] = colorGrey;
					}
				}

				// Dark rows set bits from the top down: if only the first and last of the eight
				// rows are below the threshold, the byte is 0x81.
				byte aByte = 0;
				for (int k = 0; k < 8; k++) 
					if (byteArray[k] < BLACK_THRESHOLD)
						aByte |= (128 >> k);

				if(nIndex < nData.length)
				{
					nData[nIndex++] = aByte;			
				}
			}
		}

		// The header carries the byte counts computed above, and the column data follows it
		// directly.
		nHeaderBytes = new byte[] {0x1D, 0x2A, nWidth, nHeight};

		rResult = NcrUtils.concatArray(nHeaderBytes, nData);		

		try {
			// Port errors here are printed and not passed back to the caller.
			mIOPort.printBitmap(rResult); 
			byte[] _b = new byte[] {};
			mIOPort.sendData(_b);
		} catch (NcrException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Prints a tall image as bands of 24 rows. Each band is one command holding three bytes per
	 * column, the column's rows grouped top to bottom with the top row in bit 7, and ends with a
	 * line feed.
	 */
	private void printLineBitmap(Bitmap bitmap) {
		int nBmpWidth = bitmap.getWidth();
		int nBmpHeight = bitmap.getHeight();
		byte[] _result = new byte[0];
		// Three bytes per column cover the 24 rows of one band.
		int bandHeight = 24;
		int bandLength = nBmpWidth * 3;
		byte[] bandImage = new byte[bandLength];

		// The last band may run past the bottom edge; those rows stay white because each group
		// starts filled with 255.
		for(int i=0; i < nBmpHeight; i+=bandHeight)
		{
			// Cleared for each band so no bytes from the previous band remain.
			Arrays.fill(bandImage, (byte)0);

			int nIndex = 0;
			for(int j=0; j < nBmpWidth; j++)
			{

				for(int k=i; k < i+bandHeight; k=k+8)
				{

					int[] byteArray = new int[8];

					Arrays.fill(byteArray, 255);

					for(int l=0; l < 8; l++)
					{
						if(k+l >= nBmpHeight)
						{
							break;
						}

						int _pixel = bitmap.getPixel(j, k+l);
						int colorAlpha = Color.alpha(_pixel);
						int colorRed = Color.red(_pixel);
						int colorGreen = Color.green(_pixel);
						int colorBlue = Color.blue(_pixel);
						int colorGrey = (int) ((colorRed * 0.299+colorGreen * 0.587+colorBlue * 0.114));
						// fully transparent black pixels stay white
						if (colorAlpha != 0 || colorGrey != 0)
						{
							byteArray[l] = colorGrey;
						}
					}

					byte aByte = 0;
					for (int m = 0; m < 8; m++) 
						if (byteArray[m] < BLACK_THRESHOLD)
							aByte |= (128 >> m);

					if(nIndex < bandLength)
					{
						bandImage[nIndex++] = aByte;			
					}
				}

			}
			try {

				// Band header with the width split into low and high bytes: 576 columns give 64
				// and 2. A 576x800 image makes 34 bands of 5 + 1728 + 1 = 1734 bytes each.
				byte[] _pic = NcrUtils.concatArray(new byte[]{0x1B, 0x2A, 0x21, (byte) (nBmpWidth % 256), (byte) (nBmpWidth / 256)}, bandImage);
				byte[] data = new byte[]{10};
				_pic = NcrUtils.concatArray(_pic, data);
				// The first band becomes the buffer and later bands are appended, so the whole
				// image goes out in the single printBitmap call below.
				if (_result.length >= 2)
				{
					_result = NcrUtils.concatArray(_result, _pic);
				}
				else
					_result = _pic;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		try {
			mIOPort.printBitmap(_result);
		} catch (NcrException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Validates everything before writing. Model support, data, symbology-specific format and
	 * length, height, width and text position all throw before the first sendData, so a rejected
	 * barcode sends nothing. After that come rotation and line pitch, then the barcode command,
	 * then reset plus clearOutput.
	 */
	@Override
	public void printBarcode(String data, BarcodeType symbology, int height, int width, BarcodeAlignment alignment, BarcodeText textPosition)
	throws NcrException {
		byte[] _b = null;

		checkDeviceError();
		//apply rotate to barcode
		_b = new byte[]{};
		// Normal rotation adds no prefix.
		if (getRotation() == RotationType.Right90 ||
				getRotation() == RotationType.Left90 ||
				getRotation() == RotationType.Rotate180) {
			_b = NcrUtils.concatArray(_b, rotate(getRotation()));
		}
		
		/*
		 * Checks if barcode is supported by printer
		 */
		if (mPrinterModel.contains(PrinterModels.NCR_PRINTER_7198.getString())) {
			// Only models whose name contains the 7198 string consult this set; it is built on
			// first use and kept for later calls. QR code is among the rejected types, so the QR
			// checks further down matter only for other models.
			if (mUnSupportedBarcodes == null) {
				mUnSupportedBarcodes = new HashMap();
				mUnSupportedBarcodes.put(BarcodeType.PTR_BCS_GS1DATABAR, BarcodeType.PTR_BCS_GS1DATABAR.toString());
				mUnSupportedBarcodes.put(BarcodeType.PTR_BCS_GS1DATABAR_E, BarcodeType.PTR_BCS_GS1DATABAR_E.toString());
				mUnSupportedBarcodes.put(BarcodeType.PTR_BCS_GS1DATABAR_E_S, BarcodeType.PTR_BCS_GS1DATABAR_E_S.toString());
				mUnSupportedBarcodes.put(BarcodeType.PTR_BCS_GS1DATABAR_LIMITED, BarcodeType.PTR_BCS_GS1DATABAR_LIMITED.toString());
				mUnSupportedBarcodes.put(BarcodeType.PTR_BCS_GS1DATABAR_S, BarcodeType.PTR_BCS_GS1DATABAR_S.toString());
				mUnSupportedBarcodes.put(BarcodeType.PTR_BCS_GS1DATABAR_STACKED, BarcodeType.PTR_BCS_GS1DATABAR_STACKED.toString());
				mUnSupportedBarcodes.put(BarcodeType.PTR_BCS_GS1DATABAR_TRUNCATED, BarcodeType.PTR_BCS_GS1DATABAR_TRUNCATED.toString());
				mUnSupportedBarcodes.put(BarcodeType.PTR_BCS_QRCODE, BarcodeType.PTR_BCS_QRCODE.toString());
		
			}
				
			if(mUnSupportedBarcodes.containsKey(symbology))
				throw new NcrException(NcrPrinterConst.NcrErrorConst.ERR_SERVICE_BARCODE_UNSUPPORTED);
		}

		//data empty error
		if (data == null || data.length() == 0) {
			throw new NcrException(NcrErrorConst.ERR_SERVICE_BARCODE_DATA_EMPTY);
		}
		//Illegal data format for barcode.
		boolean matchFound = false;
		// Codabar data must begin and end with one of A to D: A12345B passes, 12345 fails.
		if(symbology == BarcodeType.PTR_BCS_Codabar){
			switch(data.charAt(0)){
			case 'A':
			case 'B':
			case 'C':
			case 'D':
				matchFound = true;
				break;
			}
			if(!matchFound){
				throw new NcrException(NcrErrorConst.ERR_SERVICE_BARCODE_ILLEGAL_DATA_FORMAT);
			}
			matchFound = false;
			switch(data.charAt(data.length() - 1)){
			case 'A':
			case 'B':
			case 'C':
			case 'D':
				matchFound = true;
				break;
			}
			if(!matchFound){
				throw new NcrException(NcrErrorConst.ERR_SERVICE_BARCODE_ILLEGAL_DATA_FORMAT);
			}
		}
		else if(symbology == BarcodeType.PTR_BCS_UPCE){
			// UPC-E data must start with 0; its length is checked further down.
			if(data.charAt(0) != '0'){
				throw new NcrException(NcrErrorConst.ERR_SERVICE_BARCODE_ILLEGAL_DATA_FORMAT);	
			}
		}
		else if (symbology == BarcodeType.PTR_BCS_QRCODE) {

			int len;
			boolean flgSpecial = false;
			boolean flgNonNumeric = false;

			len = data.length();
			if (len < 1) {
				throw new NcrException(NcrErrorConst.ERR_SERVICE_BARCODE_DATA_EMPTY);

			} else {
				// Checking for control characters
				for (int cntChar = 0; cntChar < len; cntChar++) {

					if (data.charAt(cntChar) < 32) {
						flgSpecial = true;
						break;

					}
				}
				// Checking for non-numeric characters
				for (int cntChar = 0; cntChar < len; cntChar++) {

					if (data.charAt(cntChar) < 48 || data.charAt(cntChar) > 57) {
						flgNonNumeric = true;
						break;

					}
				}
				// The length limit depends on content: a character below 32 caps it at 2953, a
				// different non-digit at 4296, and all digits allow 7089. So 3000 letters pass,
				// but 3000 characters containing a tab fail.
				if ((flgSpecial && len > 2953) ||
						(flgNonNumeric && len > 4296) ||
						len > 7089) {
					throw new NcrException(
							NcrErrorConst.ERR_SERVICE_BARCODE_TOO_MANY_CHARACTERS);

				}
			}
		}
		else if(symbology != BarcodeType.PTR_BCS_GS1DATABAR_E && 
				symbology != BarcodeType.PTR_BCS_GS1DATABAR_E_S &&
				isNumeric(data)){
			// When isNumeric accepts the data, it must also fit in a long, so an all-digit string
			// of 20 digits is reported as a length error.
			try{
				Long.parseLong(data);
			}
			catch(java.lang.NumberFormatException exception){
				throw new NcrException(NcrErrorConst.ERR_SERVICE_ILLEGAL_BARCODE_DATA_LENGTH);
			}
		}

		//Height check
		if (height < MIN_HEIGHT || height > MAX_HEIGHT)
		{
			throw new NcrException(NcrErrorConst.ERR_SERVICE_INVALID_BARCODE_HEIGHT);
		}

		//Width check
		if (width < MIN_WIDTH || width > MAX_WIDTH) {
			throw new NcrException(NcrErrorConst.ERR_SERVICE_INVALID_BARCODE_WIDTH);
		}

		//Validate the data and select barcode type based on the symbology
		int top = 0;		
		int nCodeType = -1;

		// Only the three known positions are accepted; any other value, null included, throws. The
		// chosen ID becomes the text-position byte.
		if(textPosition == BarcodeText.PTR_BC_TEXT_NONE)
			top = BarcodeText.PTR_BC_TEXT_NONE.getID();
		else if(textPosition == BarcodeText.PTR_BC_TEXT_ABOVE)
			top = BarcodeText.PTR_BC_TEXT_ABOVE.getID();
		else if(textPosition == BarcodeText.PTR_BC_TEXT_BELOW)
			top = BarcodeText.PTR_BC_TEXT_BELOW.getID();
		else {
			throw new NcrException(NcrErrorConst.ERR_SERVICE_INVALID_BARCODE_TEXT_POSITION);
		}

		// Each branch checks its rules and picks the type byte that printbarcode writes: UPC-A 11
		// or 12 digits (65), UPC-E 11 or 12 (66), EAN/JAN-13 11 to 13 (67), EAN/JAN-8 7 or 8 (68),
		// ITF numeric of any length (70).
		if(symbology == BarcodeType.PTR_BCS_UPCA)
		{
			if (!isNumeric(data)) {
				throw new NcrException(NcrErrorConst.ERR_SERVICE_INVALID_DATA);
			}

			if (data.length() < 11 || data.length() > 12) {
				throw new NcrException(NcrErrorConst.ERR_SERVICE_ILLEGAL_BARCODE_DATA_LENGTH);
			}

			nCodeType = 65;
		}
		else if(symbology == BarcodeType.PTR_BCS_UPCE)
		{
			if (!isNumeric(data)) {
				throw new NcrException(NcrErrorConst.ERR_SERVICE_INVALID_DATA);
			}

			if (data.length() < 11 || data.length() > 12) {
				throw new NcrException(NcrErrorConst.ERR_SERVICE_ILLEGAL_BARCODE_DATA_LENGTH);
			}

			nCodeType = 66;						
		}
		else if (symbology == BarcodeType.PTR_BCS_EAN13 || 
				symbology == BarcodeType.PTR_BCS_JAN13)
		{
			if (!isNumeric(data)) {
				throw new NcrException(NcrErrorConst.ERR_SERVICE_INVALID_DATA);
			}

			if (data.length() < 11 || data.length() > 13) {
				throw new NcrException(NcrErrorConst.ERR_SERVICE_ILLEGAL_BARCODE_DATA_LENGTH);
			}

			nCodeType = 67;
		}
		else if (symbology == BarcodeType.PTR_BCS_EAN8 || 
				symbology == BarcodeType.PTR_BCS_JAN8)
		{
			if (!isNumeric(data)) {
				throw new NcrException(NcrErrorConst.ERR_SERVICE_INVALID_DATA);
			}

			if (data.length() < 7 || data.length() > 8) {
				throw new NcrException(NcrErrorConst.ERR_SERVICE_ILLEGAL_BARCODE_DATA_LENGTH);
			}
			nCodeType = 68;
		}

		else if(symbology == BarcodeType.PTR_BCS_ITF)
		{
			if (!isNumeric(data)) {
				throw new NcrException(NcrErrorConst.ERR_SERVICE_INVALID_DATA);
			}

			nCodeType = 70;
		}
		else if(symbology == BarcodeType.PTR_BCS_Codabar)
		{
			String CODABAR_MATCHER = "";

			Pattern CODABAR_MATCHER_P = Pattern.compile(CODABAR_MATCHER);
			Matcher m = CODABAR_MATCHER_P.matcher(data);
			if (!m.matches()) 
				throw new NcrException(NcrErrorConst.ERR_SERVICE_INVALID_DATA);


			nCodeType = 71;
		}
		else if(symbology == BarcodeType.PTR_BCS_Code39)
		{
			String CODE39_MATCHER = "";
			Pattern CODE39_MATCHER_P = Pattern.compile(CODE39_MATCHER);
			Matcher m = CODE39_MATCHER_P.matcher(data);
			if (!m.matches()) 
				throw new NcrException(NcrErrorConst.ERR_SERVICE_INVALID_DATA);

			nCodeType = 69;
		}
		else if(symbology == BarcodeType.PTR_BCS_PDF417)
		{
			// PDF417 has no content check here.
			nCodeType = 75;
		}
		else if(symbology == BarcodeType.PTR_BCS_Code93)
		{
			// Code 93 accepts characters up to 127 and Code 128, below, accepts them up to 105; a
			// higher character throws ERR_SERVICE_INVALID_DATA.
			for(int i=0;i<data.length();i++)
			{
				if(data.charAt(i) > 127)
					throw new NcrException(NcrErrorConst.ERR_SERVICE_INVALID_DATA);

			}
			nCodeType = 72;
		}
		else if(symbology == BarcodeType.PTR_BCS_Code128)
		{
			for(int i=0;i<data.length();i++)
			{
				if(data.charAt(i) > 105)
					throw new NcrException(NcrErrorConst.ERR_SERVICE_INVALID_DATA);

			}
			nCodeType = 73;

		}	
		else if (symbology == BarcodeType.PTR_BCS_GS1DATABAR)
		{
			// The GS1 DataBar variants other than Expanded need exactly 13 characters; Expanded
			// and Expanded Stacked take 2 to 70.
			if (data.length() < 13 || data.length() > 13) {
				throw new NcrException(NcrErrorConst.ERR_SERVICE_ILLEGAL_BARCODE_DATA_LENGTH);
			}
			nCodeType = 76;
		}
		else if (symbology == BarcodeType.PTR_BCS_GS1DATABAR_S)
		{
			if (data.length() < 13 || data.length() > 13) {
				throw new NcrException(NcrErrorConst.ERR_SERVICE_ILLEGAL_BARCODE_DATA_LENGTH);
			}
			nCodeType = 79;
		}
		else if (symbology == BarcodeType.PTR_BCS_GS1DATABAR_E)
		{
			if (data.length() < 2 || data.length() > 70) {
				throw new NcrException(NcrErrorConst.ERR_SERVICE_ILLEGAL_BARCODE_DATA_LENGTH);
			}
			nCodeType = 81;
		}
		else if (symbology == BarcodeType.PTR_BCS_GS1DATABAR_E_S)
		{
			if (data.length() < 2 || data.length() > 70) {
				throw new NcrException(NcrErrorConst.ERR_SERVICE_ILLEGAL_BARCODE_DATA_LENGTH);
			}
			nCodeType = 82;
		}
		else if(symbology == BarcodeType.PTR_BCS_GS1DATABAR_TRUNCATED)
		{	
			if (data.length() < 13 || data.length() > 13) {
				throw new NcrException(NcrErrorConst.ERR_SERVICE_ILLEGAL_BARCODE_DATA_LENGTH);
			}
			nCodeType = 77;
		}
		else if(symbology == BarcodeType.PTR_BCS_GS1DATABAR_LIMITED)
		{	
			if (data.length() < 13 || data.length() > 13) {
				throw new NcrException(NcrErrorConst.ERR_SERVICE_ILLEGAL_BARCODE_DATA_LENGTH);
			}
			nCodeType = 80;
		}
		else if(symbology == BarcodeType.PTR_BCS_GS1DATABAR_STACKED)
		{
			if (data.length() < 13 || data.length() > 13) {
				throw new NcrException(NcrErrorConst.ERR_SERVICE_ILLEGAL_BARCODE_DATA_LENGTH);
			}
			nCodeType = 78;	
		}

		// A symbology matched by no branch keeps nCodeType at -1, which printbarcode writes as the
		// byte 0xFF. The rotation bytes and line pitch go out before the barcode command.
		byte[] _result = NcrUtils.concatArray(_b, linePitch());
		//send rotation and line pitch
		mIOPort.sendData(_result);


		if(symbology == BarcodeType.PTR_BCS_QRCODE)
		{
			// QR uses the height argument as its size code; width and nCodeType are not used on
			// this path.
			_result = printQRCode(data, height, (byte)alignment.getID(), (byte)top);
		}
		else
			_result = printbarcode(data, nCodeType, height, width, alignment.getID(), top);
		mIOPort.sendData(_result);

		// Reset and clear go out together after the barcode; building the reset bytes also clears
		// the underline and emphasis flags.
		byte[] _b1 = resetPrinter();
		byte[] _c = clearOutput();
		mIOPort.sendData(NcrUtils.concatArray(_b1, _c));

	}	

	
	/**
	 * Requires only a connection; cover and paper state are not checked, so the drawer command
	 * goes out even with the cover open or the paper out.
	 */
	@Override
	public void openDrawer()
	throws NcrException {

		if (!mIsConnected) {
			// already not connected;
			throw new NcrException(NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		byte _b[];
		_b = drawer();
		mIOPort.sendData(_b);

	}
	
	
	
	@Override
	public int getDrawerState()
	throws NcrException {

		if (!mIsConnected) {
			// already not connected;
			throw new NcrException(NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}

		// Maps the listener's drawer status to 1 for true and 0 for false.
		return ((mPortEventListener.CashDrawerStatus()) ? 1 : 0);
	}

	/**
	 * Refuses while disconnected, in an error state, with the cover open or with no receipt paper.
	 */
	@Override
	public void cutPaper() throws NcrException {

		byte _b[];
		checkDeviceError();
		_b = cutpaper();
		mIOPort.sendData(_b);
	}

	/**
	 * The count is cast to a byte in feedlines, so values above 255 wrap: 300 sends 44.
	 */
	@Override
	public void feedLines(int lineCount) throws NcrException {
		byte _b[];
		checkDeviceError();
		_b = feedlines(lineCount);
		mIOPort.sendData(_b);
	}

	@Override
	public void pageMode(NcrPrinterConst.PageMode mode) throws NcrException {

		byte[] _b;
		checkDeviceError();
		// The four listed modes go out through pageModePrintIO; CANCEL maps to an empty array.
		if (mode == PageMode.PAGE_MODE || mode == PageMode.PRINT_SAVE 
				|| mode == PageMode.NORMAL || mode == PageMode.CANCEL)
		{  
			_b = pageModePrintIO(mode.getID());
			mIOPort.sendData(_b);
		}
		else
			new NcrException(NcrErrorConst.ERR_SERVICE_INVALID_PAGEMODE_DATA);
		

	}


	/**
	 * Sends four separate writes in order: horizontal position, vertical position, print area and
	 * direction. A bad print area throws after the two position writes have already gone out.
	 */
	@Override
	public void updatePageModeProperties(int position,int verticalUnits,
			String printArea, NcrPrinterConst.PageModeDirection direction)
	throws NcrException {
		int left;
		int eLeft;
		int eRight;
		byte dC1, dC2;

		byte[] _b;
		checkDeviceError();
		if(position < 0)
			throw new NcrException(NcrErrorConst.ERR_SERVICE_INVALID_HORIZONTAL_POSITION_PAGEMODE_DATA);

		/**
		 * Horizontal position setting
		 */
		eLeft = (position % 256);
		// Position split into low and high bytes: 600 gives 88 and 2.
		eRight = (position / 256);

		dC1 = (byte) eLeft;
		dC2 = (byte) eRight;
		_b = horizontalPosition((int)dC1, (int)dC2);
		mIOPort.sendData(_b);

		/**
		 * Vertical position setting  
		 */
		if(verticalUnits < 0)
			throw new NcrException(NcrErrorConst.ERR_SERVICE_INVALID_VERTICAL_POSITION_PAGEMODE_DATA);

		// Vertical units become whole steps of 24 through integer division: 100 gives 4 and 23
		// gives 0.
		left = ((verticalUnits) / 24);
		_b = verticalPosition(left);
		mIOPort.sendData(_b);

		/**
		 * PRINT AREA in PAGE MODE
		 */
		_b = pageModePrintArea(pageModePrintArea(printArea));
		// The inner overload parses and validates the text; the outer one turns the four numbers
		// into bytes through NcrUtils.calculatePrintArea.
		mIOPort.sendData(_b);

		_b = pageModeDirection(direction.getID());
		mIOPort.sendData(_b);

	}

	@Override
	public int[] getCodePageList()
	throws NcrException {

		if (!mIsConnected) {
			// already not connected;
			throw new NcrException(NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}

		return NcrUtils.getCodePageList();
	}

	@Override
	public void setCodePage(int codepage)
	throws NcrException {

		if (!mIsConnected) {
			// already not connected;
			throw new NcrException(NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		// Stored without validation in the static NcrUtils.codePage, which every reader of that
		// field shares. The next printText sends it, and codePage() maps an unlisted number to
		// selector 0.
		NcrUtils.codePage = codepage;
	}

	@Override
	public int getCodePage()
	throws NcrException {

		if (!mIsConnected) {
			// already not connected;
			throw new NcrException(NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}

		return NcrUtils.codePage;
	}

	@Override
	public void setRotation(RotationType rotation)
	throws NcrException {

		if (!mIsConnected) {
			// already not connected;
			throw new NcrException(NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		// Only stored; the next print call applies it.
		mRotation = rotation;
	}

	/**
	 * Throws when disconnected, so every print path that calls it, RotateTextPrint and
	 * printStringWithEscape included, needs a connection.
	 */
	@Override
	public RotationType getRotation()
	throws NcrException {

		if (!mIsConnected) {
			// already not connected;
			throw new NcrException(NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}

		return mRotation;
	}

	@Override
	public PaperSize[] getPaperWidthList()
	throws NcrException {

		if (!mIsConnected) {
			// already not connected;
			throw new NcrException(NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}

		return mPaperWidthList;		
	}

	@Override
	public void setPaperWidth(PaperSize width)
	throws NcrException {

		if (!mIsConnected) {
			// already not connected;
			throw new NcrException(NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}

		// Characters per line come from paper size and current pitch: 80 mm gives 44 at normal
		// pitch and 56 otherwise, 58 mm gives 32 and 42. mLineChar changes only here, so a later
		// setLinePitch does not affect it until setPaperWidth is called again.
		if (width == PaperSize.PS80_MM) {

			mLineCharList = new int[]{LineChars.Lnchar44.getID(), LineChars.Lnchar56.getID()};
			if (mLinePitch == LinePitch.Normal.getID()) {
				mLineChar = LineChars.Lnchar44.getID();
			}
			else {
				mLineChar = LineChars.Lnchar56.getID();
			}
		}
		else if (width == PaperSize.PS58_MM) {
			mLineCharList = new int[]{LineChars.Lnchar44.getID(), LineChars.Lnchar56.getID()};
			if (mLinePitch == LinePitch.Normal.getID()) {
				mLineChar = LineChars.Lnchar32.getID();
			}
			else {
				mLineChar = LineChars.Lnchar42.getID();
			}
		}	
	}

	/**
	 * Raw pitch sent by linePitch(); selectPrintMode treats the value 1 as its 0x01 bit. mLineChar
	 * sets the line width used by preProcessEscapeSequence.
	 */
	private int mLinePitch;
	private int mLineChar;
	
	@Override
	public void setLinePitch(int letterHeight)
	throws NcrException {

		if (!mIsConnected) {
			// already not connected;
			throw new NcrException(NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}
		// Stored without checks; the next printText or printBarcode sends it as a single byte.
		mLinePitch = letterHeight;
	}

	private boolean isNumeric(String str)  
	{  
		String NUMBER_MATCHER = "";

		Pattern NUMBER_MATCHER_P = Pattern.compile(NUMBER_MATCHER);
		Matcher m = NUMBER_MATCHER_P.matcher(str);
		return m.matches(); 
	}
	
	/**
	 * Only for models whose name contains the 7198 string; sends US 0x60 with the mode cast to a
	 * byte.
	 */
	@Override
	public void setThermalPrintingMode(int mode)	throws NcrException {
		if (!mPrinterModel.contains(PrinterModels.NCR_PRINTER_7198.getString()))		throw new NcrException(NcrErrorConst.ERR_SERVICE_INVALID_2ST_IN_1ST_PRINTER);
		mIOPort.sendData(setTST2SideMode(mode));

	}
	
	//PRIVATE METHODS
	private byte[] pageModePrintIO(int mMode) {

		// An unknown mode ID returns null.
		byte[] rValue = null;
		if(PageMode.PAGE_MODE.getID() == mMode)
		{
			rValue = new byte[]{0x1B, 0x4C};
		}
		else if(PageMode.PRINT_SAVE.getID() == mMode)
		{
			rValue = new byte[]{0x1B, 0x0C};
		}
		else if(PageMode.NORMAL.getID() == mMode)
		{
			rValue = new byte[]{0x0C};
		}
		else if(PageMode.CANCEL.getID() == mMode)
		{
			rValue = new byte[]{};
		}

		return rValue;
	}	

	/**
	 * Function to check the page mode print area
	 * @param printArea
	 * @return
	 * @throws NcrException 
	 */
	private int[] pageModePrintArea(String printArea) throws NcrException {
		// Up to four comma-separated integers fill left, top, width and height. Fewer tokens leave
		// zeros, a fifth token overruns the array, and a non-integer token throws
		// NumberFormatException.
		int[] rValue = new int[4];

		String SEPCHAR = "";
		if (!printArea.matches(SEPCHAR))
		{
			throw new NcrException(NcrErrorConst.ERR_SERVICE_INVALID_DATA);
		}
		String[] tokens = printArea.split(",");
		for(int i=0;i<tokens.length; i++)
			rValue[i] = (Integer.parseInt(tokens[i]));

		//check for negative
		int left = rValue[0];
		int top = rValue[1];
		// Left and top must not be negative, and neither may left+width or top+height:
		// 10,20,-50,100 fails because 10-50 = -40, while 10,20,300,-5 passes with 15.
		if(left < 0 || top < 0)
		{
			throw new NcrException(NcrErrorConst.ERR_SERVICE_INVALID_DATA);
		}
		int relWidth = rValue[2] + left;
		int relHight =  rValue[3] + top;
		if(relWidth < 0 || relHight < 0)
		{
			throw new NcrException(NcrErrorConst.ERR_SERVICE_INVALID_DATA);
		}
		return rValue;		
	}

	/**
	 * The byte layout comes from NcrUtils.calculatePrintArea.
	 */
	private byte[] pageModePrintArea(int[] printArea) {
		return NcrUtils.concatArray(new byte[]{}, NcrUtils.calculatePrintArea(printArea));
	}


	/**
	 * Command order: height, module width, alignment and text position, barcode type, a one-byte
	 * data length, the data, then the resetPrinter bytes.
	 */
	private byte[] printbarcode(String data, int nCodeType, int height, int width, int nLayoutForSingleCode, int top) {
		byte[] od_result = null;
		byte[] _result = null;
		byte b = 0x00;

		// Building the reset bytes here also clears the underline and emphasis flags.
		od_result = resetPrinter();

		_result = new byte[]{0x1D, 0x68, (byte)height};
		_result = NcrUtils.concatArray(_result, new byte[]{0x1D, 0x77, (byte)width});

		_result = NcrUtils.concatArray(_result, new byte[]
				{0x1B, 0x61, (byte)nLayoutForSingleCode, 0x1D, 0x48, (byte)top});


		_result = NcrUtils.concatArray(_result, new byte[]
				{0x1D, 0x6B, (byte)nCodeType, });

		// The length is a char count cast to a byte, so 300 characters write 44. The data uses the
		// platform default charset, which can give more bytes than characters for non-ASCII input.
		b = (byte)data.length();

		_result = NcrUtils.concatArray(_result, new byte[]{b});


		_result = NcrUtils.concatArray(_result, data.getBytes());

		_result = NcrUtils.concatArray(_result, od_result);

		return _result;
	}
	
	/**
	 * Starts with alignment and text position, then six GS ( k blocks. Each block has a two-byte
	 * little-endian parameter length, then 0x31, then a function byte and its arguments.
	 */
	private byte[] printQRCode(String data,int sizeCode, byte qrAlignPos, byte qrBCPosition){
		byte[] _result = NcrUtils.concatArray(new byte[]{27, 97, qrAlignPos},
				new byte[]{0x1D, 0x48, qrBCPosition});

		// select the QR model
		byte[] qrData = new byte[] {GS, LEFT_PARANTHESIS, 'k',
				4, 0,
				0x31,
				0x41, 0x31,
				0x00 
		};
		// error correction level
		byte[] QrSettings = new byte[] {GS, LEFT_PARANTHESIS, 'k',
				3, 0,
				0x31,
				0x45, 0x30 };

		// Module size grows with height: 1 gives 4, 100 gives 8 and 255 gives 14.
		byte sizeQR = (byte) (sizeCode / 25 + 4);

		// module size
		byte[] qrSizeSettings = new byte[] {GS, LEFT_PARANTHESIS, 'k',
				3, 0,
				0x31,
				0x43, sizeQR };

		// store the data
		byte[] qrStringBytes = new byte[] {
				GS, LEFT_PARANTHESIS, 'k', 
				(byte) ((data.length() + 3) % 256),
				(byte) ((data.length() + 3) / 256), 
				0x31,
				0x50, 
				0x30 };
		// The parameter length counts the data plus the three bytes after it: 10 characters give
		// 13 and 0, and 300 give 47 and 1.
		qrStringBytes = NcrUtils.concatArray(qrStringBytes, data.getBytes());
		// Print QR code
		byte[] printQR = new byte[] { 
				GS, LEFT_PARANTHESIS, 'k', 
				3, 0,
				0x31,
				0x51,
				0x30 
		};
		byte[] lineFeed = new byte[] { 
				GS, LEFT_PARANTHESIS, 'k', 
				3, 0,
				0x31,
				0x52,
				0x30 
		};
		// The blocks are joined in the order declared.
		_result = NcrUtils.concatArraysThree(_result, qrData, QrSettings);
		_result = NcrUtils.concatArraysThree(_result, qrSizeSettings, qrStringBytes);
		_result = NcrUtils.concatArraysThree(_result, printQR, lineFeed);
		return _result;		
	}

	/**
	 * Only Left90 produces bytes; Right90, Rotate180 and Normal return empty arrays, and any other
	 * value returns null.
	 */
	private byte[] rotate(RotationType rotation) 
	{
		if (rotation == RotationType.Right90) {
			return new byte[]{};
		}
		else if (rotation == RotationType.Rotate180) {
			return new byte[]{};
		}
		else if (rotation == RotationType.Left90) {
			return new byte[]{0x1B, 0x12};
		}
		else if (rotation == RotationType.Normal) {
			return new byte[]{};
		}
		else
			return null;
	}
	
	/*********************************************
	 * Checks for Escape Sequence and formatting with spaces
	 * Using (java regex library "Pattern"/"Matcher")
	 *********************************************/
	//Helper methods to execute the escape sequence
	private String AlignString(String data, int pos_this, int pos_next, int pos_next2)
	{
		// Returns the text from this marker up to the next marker after it. With left at 0, center
		// at 10 and right at 20, the three calls in preProcessEscapeSequence yield 0-10, 10-20 and
		// 20-end, rebuilding the text in left, center, right order. A missing marker gives an
		// empty string, and when both other markers are missing the whole text is returned.
		String strAlign="";
		if(pos_this > -1)
		{
			if(pos_next2 == -1 && pos_next == -1)
			{
				strAlign = data.substring(0, data.length());
			}	
			else if(pos_this>pos_next && pos_this>pos_next2)
			{
				strAlign = data.substring(pos_this, data.length());
			}
			else if(pos_this<pos_next && (pos_next<pos_next2 || pos_this>pos_next2))
			{
				strAlign = data.substring(pos_this, pos_next);
			}
			else
			{
				strAlign = data.substring(pos_this, pos_next2);
			}
		}
		return strAlign;

	}
	/**
	 * Mutable holder so SeparateAlignString can return a segment and also shrink the remaining
	 * text seen by the next call.
	 */
	private class Operation
	{
		private String Data = "";

		public void Data(String value)
		{
			Data = value;
		}
		public String Data()
		{
			return Data;
		}

		public Operation(String x)
		{
			Data = x;
		}

	}
	private String SeparateAlignString(Operation op, String alignString, int align_pos_this, int align_pos_next, int align_pos_next2)
	{
		// Takes the segment that starts at align_pos_this, strips its marker text and leaves in op
		// only what follows. On the reordered text, the left call cuts up to the center marker,
		// the center call then cuts up to the right marker, and the right call finds no other
		// markers and takes all that remains.
		String strAlign="";
		if(align_pos_this > -1)
		{
			if(align_pos_next2 == -1 && align_pos_next == -1)
			{
				strAlign = op.Data();
			}
			else if(align_pos_next > -1 && align_pos_next2 > -1)
			{
				String temp = "";
				if(align_pos_this<align_pos_next && align_pos_next<align_pos_next2)
				{
					temp = op.Data().substring(align_pos_this, align_pos_next);
					strAlign = temp;
				}
				else if(align_pos_this<align_pos_next2 && 
						align_pos_next2<align_pos_next)
				{
					temp = op.Data().substring(align_pos_this, align_pos_next2);
					strAlign = temp;
				}
				// Drops everything up to the end of the taken segment, including any text before
				// align_pos_this.
				op.Data(op.Data().substring(align_pos_this + temp.length(), op.Data().length()));
			}
			else if(align_pos_next2 > -1)
			{
				String temp = "";
				if(align_pos_this < align_pos_next2)					
				{
					temp = op.Data().substring(align_pos_this, align_pos_next2);
					strAlign = temp;
				}
				else {
					temp = op.Data().substring(align_pos_next2, align_pos_this);
					strAlign = temp;
				}
				op.Data(op.Data().substring(align_pos_this + temp.length(), op.Data().length()));
			}
			else if (align_pos_next > -1) {
				String temp = "";
				if(align_pos_this < align_pos_next)					
				{
					temp = op.Data().substring(align_pos_this, align_pos_next);
					strAlign = temp;
				}
				else {
					temp = op.Data().substring(align_pos_this, op.Data().length());
					strAlign = temp;
				}
				op.Data(op.Data().substring(align_pos_this + temp.length(), op.Data().length()));
			}
			// The marker text is removed wherever it appears in the segment.
			strAlign = strAlign.replace(alignString, "");
		}
		return strAlign;
	}
	/**
	 * Find out the escape sequence in the incoming data
	 * @param result
	 * @param data
	 * @return
	 */
	private Snippet findMatcher(Snippet result, String data) {	
		// Same pattern list and order as the boolean overload; index 26 is NORMAL.
		Pattern[] pattern = new Pattern[] { NcrPrinterEscape.ALIGN_CENTER,
				NcrPrinterEscape.ALIGN_LEFT, NcrPrinterEscape.ALIGN_RIGHT,
				NcrPrinterEscape.BOLD, NcrPrinterEscape.ITALIC,
				NcrPrinterEscape.UNDERLINE, NcrPrinterEscape.CUT_PAPER,
				NcrPrinterEscape.FEED_CUT, NcrPrinterEscape.FEED_CUT_STAMP,
				NcrPrinterEscape.STAMP, NcrPrinterEscape.PRINT_BITMAP,
				NcrPrinterEscape.TOP_LOGO, NcrPrinterEscape.BOTTOM_LOGO,
				NcrPrinterEscape.FEED_LINES, NcrPrinterEscape.FEED_UNITS,
				NcrPrinterEscape.FEED_REVERSE, NcrPrinterEscape.FONT_FACE,
				NcrPrinterEscape.ALTERNATE_COLOR, NcrPrinterEscape.REVERSE_VIDEO,
				NcrPrinterEscape.SHADING,
				NcrPrinterEscape.SIMPLE_SCALING, NcrPrinterEscape.HORIZONTAL_SCALING,NcrPrinterEscape.VERTICAL_SCALING,
				NcrPrinterEscape.RGB,
				NcrPrinterEscape.SUPERSCRIPT, NcrPrinterEscape.SUBSCRIPT,
				NcrPrinterEscape.NORMAL,
				NcrPrinterEscape.STRIKE_THROUGH, NcrPrinterEscape.EMBEDDED_DATA};

		String[] splittedData = data.split("");
		for (int i = 0; i < splittedData.length; i++) {
			String subString = splittedData[i];
			if (subString.length() == 0) {
				continue;
			}

			boolean isMatcher = false;
			int matcher = 0;
			// Every pattern is tried, not just the first hit. Each one matching at the start adds
			// its matched text to the escape part and the rest of the piece to the data part, and
			// a piece with no match goes wholly to data.
			while (matcher < pattern.length) {
				if (matcher == 26 && i == 0) {
					if (subString.charAt(0) == 'N'){
						subString = "" + subString;
					}
				}
				Matcher match = pattern[matcher].matcher(subString);
				
				if (match.lookingAt()) {
					String strdata = subString.substring(match.end());
					isMatcher = true;
					result.AppendEscapeSequence(""
							+ subString.substring(match.start(), match.end()));
					result.AppendData(strdata);
				}

				matcher++;
			}

			// no escape sequence matched
			if (!isMatcher) {
				result.AppendData(subString);
			}

		}// end for
		return result;
	}

	/**
	 * Reports whether visible text remains. It returns true as soon as a piece has text after a
	 * leading escape or matches no pattern, and false when escapes use up every piece.
	 * preProcessEscapeSequence leaves its input unchanged when this is false for the text before a
	 * center or right marker.
	 */
	private boolean findMatcher(String data) {
		Pattern[] pattern = new Pattern[] { 
				NcrPrinterEscape.ALIGN_CENTER, NcrPrinterEscape.ALIGN_LEFT, NcrPrinterEscape.ALIGN_RIGHT,
				NcrPrinterEscape.BOLD, NcrPrinterEscape.ITALIC,	NcrPrinterEscape.UNDERLINE, NcrPrinterEscape.CUT_PAPER,
				NcrPrinterEscape.FEED_CUT, NcrPrinterEscape.FEED_CUT_STAMP, NcrPrinterEscape.STAMP, NcrPrinterEscape.PRINT_BITMAP,
				NcrPrinterEscape.TOP_LOGO, NcrPrinterEscape.BOTTOM_LOGO, NcrPrinterEscape.FEED_LINES, NcrPrinterEscape.FEED_UNITS,
				NcrPrinterEscape.FEED_REVERSE, NcrPrinterEscape.FONT_FACE,
				NcrPrinterEscape.ALTERNATE_COLOR, NcrPrinterEscape.REVERSE_VIDEO,
				NcrPrinterEscape.SHADING,
				NcrPrinterEscape.SIMPLE_SCALING, NcrPrinterEscape.HORIZONTAL_SCALING,NcrPrinterEscape.VERTICAL_SCALING,
				NcrPrinterEscape.RGB,
				NcrPrinterEscape.SUPERSCRIPT, NcrPrinterEscape.SUBSCRIPT,
				NcrPrinterEscape.NORMAL,
				NcrPrinterEscape.STRIKE_THROUGH, NcrPrinterEscape.EMBEDDED_DATA};

		String[] splittedData = data.split("");
		for (int i = 0; i < splittedData.length; i++) {
			String subString = splittedData[i];
			if (subString.length() == 0) {
				continue;
			}
			int matches = 0;
			while (matches < pattern.length) {
				if (matches == 26 && i == 0) {
					if (subString.charAt(0) == 'N'){
						subString = "" + subString;
					}
				}
				
				Matcher match =  pattern[matches].matcher(subString);
				
				// A piece wholly consumed by one escape becomes empty, so the patterns after it
				// test an empty remainder.
				if (match.lookingAt()) {
					String strdata = subString.substring(match.end());
					if (strdata.length() > 0) {
						return true;
					} else {
						subString = "";
					}
				}

				matches++;
			}
			
			if (subString.length() > 0) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Turns text a quarter turn through a character grid: one column per input line and one row
	 * per character of the longest line, with lines reversed first and short lines padded with
	 * spaces. Lines 'AB' and 'C' give rows 'B ' then 'AC' for Left90, left-aligned. Right90 stores
	 * the rows bottom-up and reverses each, printing 'CA' then ' B', right-aligned.
	 */
	private byte[] RotateTextPrint(String value) throws NcrException, UnsupportedEncodingException {
		byte[] result = new byte[0];
		String[] splittedValue = value.split("\n");

		int totalSpaces = 0;

		for (int i = 0; i < splittedValue.length; i++) {
			if (totalSpaces < splittedValue[i].length()) {
				totalSpaces = splittedValue[i].length();
			}
		}

		// Output always begins with these two bytes, ahead of the alignment command.
		result = new byte[] { 0x16, 0x02 };

		for (int i = 0; i < splittedValue.length; i++) {
			splittedValue[i] = new StringBuffer(splittedValue[i]).reverse()
					.toString();
		}

		byte alignment = 0x00;
		if (getRotation() == RotationType.Right90) {
			alignment = 0x02;
		}

		// Characters are stored
		char[][] rotatedChars = new char[totalSpaces][splittedValue.length];
		int charIndex = totalSpaces;

		// Insert the "space" in place of the non-existing character
		for (int i = 0; i < totalSpaces; i++) {
			for (int k = 0; k < splittedValue.length; k++) {

				// A positive value means this line is shorter than the current depth, so its cell
				// is a space.
				int spacesRemaining = charIndex - splittedValue[k].length();

				// Fill each character
				if (spacesRemaining > 0) {
					if (getRotation() == RotationType.Left90) {
						rotatedChars[i][k] = ' ';
					} else if (getRotation() == RotationType.Right90) {
						rotatedChars[totalSpaces - i - 1][k] = ' ';
					}
				} else {
					if (getRotation() == RotationType.Left90) {
						rotatedChars[i][k] = splittedValue[k].charAt(splittedValue[k]
						                                                          .length() - charIndex);// insert
					} else if (getRotation() == RotationType.Right90) {
						rotatedChars[totalSpaces - i - 1][k] = splittedValue[k]
						                                                     .charAt(splittedValue[k].length() - charIndex);// insert

					}
				}
			}
			charIndex--;
		}

		result = NcrUtils.concatArray(result, setAlignment(alignment));

		for (int i = 0; i < totalSpaces; i++) {
			if (getRotation() == RotationType.Left90) {
				String temp = String.valueOf(rotatedChars[i]) + "\n";
				// Each row is encoded with the charset of the current code page and ends with a
				// newline; a rotation other than the two 90-degree cases emits no rows.
				result = NcrUtils.concatArray(result, temp.getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
			} else if (getRotation() == RotationType.Right90) {
				String temp = String.valueOf(rotatedChars[i]).toString();
				temp = new StringBuffer(temp).reverse().toString();
				result = NcrUtils.concatArray(result, (temp + "\n").getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
			}
		}

		return result;
	}
	/**
	 * Besides building the reset bytes it clears the underline and emphasis flags, so callers that
	 * only build bytes still change state; mCharScale is left as it is.
	 */
	private byte[] resetPrinter() {
		byte[] result = new byte[] {};

		result = NcrUtils.concatArray(result, new byte[] {});
		result = NcrUtils.concatArray(result, new byte[] {});
		result = NcrUtils.concatArray(result, new byte[] {});
		result = NcrUtils.concatArray(result, new byte[] {});
		result = NcrUtils.concatArray(result, new byte[] {});
		result = NcrUtils.concatArray(result, new byte[] {});
		result = NcrUtils.concatArray(result, new byte[] {});
		result = NcrUtils.concatArray(result, new byte[] {});
		result = NcrUtils.concatArray(result, new byte[] {});
		result = NcrUtils.concatArray(result, new byte[] {});
		result = NcrUtils.concatArray(result, new byte[] {});

		result = NcrUtils.concatArray(result, NcrUtils.concatArray(result, new byte[] {}));
		mUnderlinePrintMode = false;
		mEmphasizedPrintMode = false;
		return result;
	}
	/*********************************************
	 * ESC/POS COMMANDS
	 *********************************************/
	private byte[] initializePrinter() {
		return new byte[] { 0x1B, 0x40 };
	}
	private byte[] beep() {
		return new byte[] { 0x1B, 0x07 };
	}
	private byte[] usu(boolean enable) {
		if (enable) {
			return new byte[] {};
		}
		return new byte[] {};
	}
	private byte[] hriPitch() {
		return new byte[] {};
	}
	private byte[] monochrome(boolean enable) {
		if (enable) {
			return new byte[] {};
		}
		return new byte[] {};
	}
	/**
	 * Maps a code page number to the selector byte sent after 0x1B 0x52, for example 858 to 6 and
	 * 932 to 0x80. An unlisted number falls back to 0, the same byte as 437.
	 */
	private byte[] codePage(int page) {
		byte value;

		switch(page)
		{
		/*Page 437 USA, Standard Europe*/
		case 437:
			value = 0;
			break;
		/*Page 850 Multilingual*/
		case 850:
			value = 1;
			break;
		/*Page 852 Latin 2*/
		case 852:
			value = 2;
			break;	
		/*Page 858 Multilingual Latin I + Euro*/
		case 858:
			value = 6;
			break;
		/*Page 874 Thai*/
		case 874:
			value = 0x15;
			break;
		/*Page 860 Portuguese*/
		case 860:
			value = 3;
			break;
		/*Page 863 Canadian-French*/
		case 863:
			value = 4;
			break;
		/*Page 865 Nordic*/
		case 865:
			value = 5;
			break;
		/*Page 866 Cyrillic #2*/
		case 866:
			value = 7;
			break;
		/*Page 1252 Latin*/
		case 1252:
			value = 8;
			break;
		/*Page 862 Hebrew*/
		case 862:
			value = 9;
			break;

		/*Page 1256 Arabic*/
		case 1256:
			value = 10;			
			break;

		/*Page 864 Arabic*/
		case 864:
			value = 0x16;
			break;
		/*Page 932 Japanese*/
		case 932:
			value = (byte) 0x80;
			break;
		/*Page 936 Simplified Chinese*/
		case 936:
			value = (byte) 0x81;
			break;
		/*Page 949 Korean*/
		case 949:
			value = (byte) 0x82;
			break;
		/*Page 950 Traditional Chinese*/
		case 950:
			value = (byte) 0x83;
			break;

		default:
			value = 0;
		}


		return new byte[]{0x1b, 0x52, value};

	}	

	private byte[] receipt() {
		return new byte[] { 0x1E };
	}
	/**
	 * Only 0, 1 and 2 fill the command; any other value returns three zero bytes, so 5 gives
	 * 0,0,0.
	 */
	private byte[] setAlignment(int just) {
		byte[] result = new byte[3];
		if (0 == just || 1 == just || 2 == just) {
			result[0] = 0x1b;
			result[1] = 0x61;
			result[2] = (byte) just;
		}
		return result;
	}
	/**
	 * Sends mLinePitch truncated to a byte.
	 */
	private byte[] linePitch() {
		return new byte[] { 0x1B, 0x16, (byte)mLinePitch };
	}
	private byte[] drawer() {
		byte[] open_drawer = new byte[] {};
		return open_drawer;
	}
	/**
	 * Starts with the same byte 20 (0x14) that the feed escapes in printStringWithEscape use,
	 * followed by the count.
	 */
	private byte[] feedlines(int linescount) {
		return new byte[]{20, (byte) linescount};
	}
	private byte[] cutpaper() {
		return new byte[]{};
	}	
	/**
	 * Takes the low and high bytes already split by the caller.
	 */
	private byte[] horizontalPosition(int left, int right) {
		return new byte[]{0x1B, 0x24, (byte)left, (byte)right};
	}
	/**
	 * Builds the same two bytes that feedlines builds for the same number.
	 */
	private byte[] verticalPosition(int left) {
		return new byte[]{20, (byte)left};
	}
	/**
	 * The direction ID is cast to a byte.
	 */
	private byte[] pageModeDirection(int direction) {
		return new byte[]{0x1B, 0x54, (byte) direction};
	}
	
	// two-sided thermal printing commands
	private static final byte TSTOP_SWITCH_TEMPLATE = 0x60;
	/**
	 * Second bytes of the US-prefixed two-sided commands built below.
	 */
	private static final byte TSTOP_TOGGLE_MESSAGE = 0x66;
	private static final byte TSTOP_DEFINE_VARIABLE = 0x6B;
	private static final byte TSTOP_CHANGE_ORIENTATION = 0x63;

	
	/**
	 * Moves selected attribute bits into one byte: bit 0 to bit 2, bit 2 to bit 3, bit 4 stays,
	 * bits 8 and 10 both land on bit 6, bit 14 goes to bit 0, and other bits are dropped. 0x0005
	 * gives 0x0C, while 10 and 40, used below, set none of the tested bits and give 0.
	 */
	private byte mapTSTextAttributes2Integer(int val)
	{
		byte catVal = (byte) ((val & 0x0001) << 2 |
				(val & 0x0004) << 1 |
				(val & 0x0010) |
				(val & 0x0100) >> 2 |
				(val & 0x0400) >> 4 |
				(val & 0x4000) >> 14);

		return catVal;
	}
	
	/**
	 * Three-byte command: US, 0x63 and the orientation bits.
	 */
	private byte[] setTSTOrientation(byte val)
	{
		byte[] cmdSeq = new byte[3];
		cmdSeq[0] = US;				
		cmdSeq[1] = (byte)TSTOP_CHANGE_ORIENTATION;
		cmdSeq[2] = val;
		return cmdSeq;
	}
	private byte[] setTSTMessage(int side,int msgLine,String msg) throws UnsupportedEncodingException
	{
		byte fontAttribute = 0;
		int msgIdx = 0;
		if (side == 0) 
		{ //setting frontside
			if (msgLine == 1) 
			{				
				msgIdx = 0;
				fontAttribute = mapTSTextAttributes2Integer(10);
			} 
			else 
			{ //set frontside line2
												
				msgIdx = 1;
				fontAttribute = mapTSTextAttributes2Integer(0);				
			}
		}
		else if (side == 1)
		{
			//setting backside
			if (msgLine == 1)
			{					
				msgIdx = 2;
				fontAttribute = mapTSTextAttributes2Integer(40); 
			}
			else
			{						
				msgIdx = 3;
				fontAttribute = mapTSTextAttributes2Integer(0); 
			}
		}
		else if (side == 2) 
		{   //set journal printer					
			if (msgLine == 1)
			{
				msgIdx = 4;
			}
			else
			{
				msgIdx = 5;
			}
			fontAttribute = mapTSTextAttributes2Integer(0); 
			
		}
		else { msgIdx = 0; }
		
		return downloadMessage(msgIdx,fontAttribute,msg);
	}		
	/**
	 * Uses the same slot choice as setTSTMessage but writes a fixed label text for sides 0 and 1
	 * and empty text for the journal side.
	 */
	private byte[] setTSTTextAttributes(int side,int msgLine,int attribute) throws UnsupportedEncodingException
	{
		byte fontAttribute = 0;
		int msgIdx = 0;
		String msg = "";
		if (side == 0) 
		{ //setting frontside
			if (msgLine == 1) 
			{				
				msg ="Frontside Line 1";
				msgIdx = 0;
				fontAttribute = mapTSTextAttributes2Integer(10);
			} 
			else 
			{ //set frontside line2
				msg ="Frontside Line 2";					
				msgIdx = 1;
				fontAttribute = mapTSTextAttributes2Integer(0);				
			}
		}
		else if (side == 1)
		{
			//setting backside
			if (msgLine == 1)
			{					
				msg ="Backside Line 1";
				msgIdx = 2;
				fontAttribute = mapTSTextAttributes2Integer(40); 
			}
			else
			{						
				msg ="Backside Line 2";
				msgIdx = 3;
				fontAttribute = mapTSTextAttributes2Integer(0); 
			}
		}
		else if (side == 2) 
		{   //set journal printer					
			if (msgLine == 1)
			{
				msgIdx = 4;
			}
			else
			{
				msgIdx = 5;
			}
			fontAttribute = mapTSTextAttributes2Integer(0); 			
		}
		else { msgIdx = 0; msg=""; }
		
		return downloadMessage(msgIdx,fontAttribute,msg);	
	}

	/**
	 * When enabling, sides 1 to 3 map to bits 0 to 2, so side 3 sends 4; disabling always sends 0.
	 * Sides outside 1 to 3 return null.
	 */
	private byte[] toggleMessages(int side, boolean enable)
	{
		byte[] cmdSeq;
		byte idxMsg = 0;
		if (side >= 1 && side <= 3)
		{
			int fg = 0;

			if (enable)
			{
				fg = 1 << (side - 1); // or bitwise to enable messages

			}
			else
			{
				fg = 1 << (side - 1);
				fg = ~fg & 0x00; // and bitwise to disable messages
			}

			idxMsg = (byte)fg;

			cmdSeq = new byte[3];
			cmdSeq[0] = US;				
			cmdSeq[1] = (byte)TSTOP_TOGGLE_MESSAGE;
			cmdSeq[2] = idxMsg;
			return cmdSeq;
		}

		return null;
	}
	/**
	 * Accepts an index of 1 to 50 and text of 1 to 57 characters counted as chars; the text is
	 * encoded with the default charset after US, 0x6B and the index.
	 */
	private byte[] definePrintVariable(int idx , String data) throws NcrException 	
	{
		//data length up to 57 bytes
		if (idx < 1 || idx > MAX_PRINT_VARIABLE_SIZE)
		{
			throw new NcrException("idx is out of range 1 an 50 ");
		}
		if (data.length() < 1)
		{
			throw new NcrException("data is out of range 1 an 57 ");
		}
		if (data.length() > MAX_PRINT_VARIABLE_DATA_SIZE)
		{
			throw new NcrException("data is out of range 1 an 57 ");
		}
		return NcrUtils.concatArraysThree(new byte[]{US, TSTOP_DEFINE_VARIABLE, (byte)idx},data.substring(0,data.length()).getBytes(),new byte[]{});
	}
	/**
	 * The mode is cast to a byte after US 0x60; setThermalPrintingMode sends the same command.
	 */
	private byte[] setTST2SideMode(int mode)	
	{
		byte[] cmdSeq = new byte[3];
		cmdSeq[0] = US;				
		cmdSeq[1] = (byte)TSTOP_SWITCH_TEMPLATE;
		cmdSeq[2] = (byte)mode;
		return cmdSeq;		
	}
	/**
	 * US 0x61 followed by the side number.
	 */
	private byte[] setTSTPrintSides(int printSide)	
	{
		byte[] cmdSeq = new byte[3];
		cmdSeq[0] = US;				
		cmdSeq[1] = (byte)0x61;
		cmdSeq[2] = (byte)printSide;
		return cmdSeq;
		
	}	
	private byte[] downloadMessage(int idx,byte attribute,String data) throws UnsupportedEncodingException
	{
		byte[] _b = new byte[data.getBytes().length + 6];
		byte[] _b1 = NcrUtils.concatArray(_b, new byte[]{US,(byte)0x65,(byte)idx,attribute});
		// The message text is encoded with the charset of the current code page.
		byte[] _b2 = NcrUtils.concatArray(_b, data.getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
		byte[] _b3 = NcrUtils.concatArray(_b, new byte[]{});
		if (_b1 != null && _b2 !=null && _b3 !=null)		return NcrUtils.concatArraysThree(_b1,_b2, _b3);
		if (_b1 != null && _b2 !=null ) return NcrUtils.concatArray(_b1,_b2);
		if (_b1!= null && _b3 !=null) return NcrUtils.concatArray(_b1,_b3);
		if (_b2!= null && _b3 !=null) return NcrUtils.concatArray(_b2,_b3);
		return null;
	}		
	/***********************************************************		
	         CODE TO CHECK & APPEND BYTES for ESC sequence     
	 ***********************************************************/	
	/**
	 * Function to print special characters with escape sequence
	 * @param data
	 * @throws UnsupportedEncodingException 
	 * @throws NcrException 
	 */
	private void print2STStringWithEscape(String data) throws NcrException, UnsupportedEncodingException {
		// 27 is the ESC character
		if (data.indexOf(27) <= -1)
		{
			// Text without an ESC character goes out unchanged in a single write.
			mIOPort.sendData(data);
			return;
		}				
		// Each piece is tested against the two-sided patterns in a fixed order: orientation, swap,
		// message enable, attributes, message text, predefined image, variable, mode, side and
		// two-sided print. Each match sends its command straight to the port instead of collecting
		// bytes.
		String[] splittedData = data.split("");
		for (int i = 0; i < splittedData.length; i++) {
			String subString = splittedData[i];
			if (subString.length() == 0)
			{
				continue;
			}
			//Orientated print 
			Matcher match = NcrPrinterEscape.Ncr2STEscape.TSTESC_ORIENTATION
					.matcher(subString);
			if (match.lookingAt()) 
			{				
				String template = match.group(1);
				int typeOrientation = Integer.parseInt(template);

				String orientation = match.group(2);
				int _orientation = Integer.parseInt(orientation);
				byte _mOrientation = 0;
				// Only types 1 and 2 set a bit: type 2 with the flag on sends 0x02. Off, or any
				// other type, sends 0 because the byte starts at 0.
				if ((typeOrientation == 1) || (typeOrientation == 2)) {
					if (_orientation == 1) // rotate on or off
						_mOrientation = (byte) (_mOrientation | (byte) (1 << typeOrientation - 1));
					else
						_mOrientation = (byte) (_mOrientation & (byte) (~(1 << typeOrientation - 1)));
				}
				mIOPort.sendData(this.setTSTOrientation(_mOrientation));

			} else {
				match = NcrPrinterEscape.Ncr2STEscape.TSTESC_SWAP.matcher(subString);
				if (match.lookingAt()) {				//setting front to rear messages to be reversed or not
					String swap = match.group(1);
					mIOPort.sendData(swapSides((Integer
							.parseInt(swap) == 1)));

				} else {
					// issue a command to disable or enable messages
					match = NcrPrinterEscape.Ncr2STEscape.TSTESC_MSG_ENA
							.matcher(subString);
					if (match.lookingAt()) {
						String toggle = match.group(1);
						int _toggle = Integer.parseInt(toggle);
						String setting = match.group(2);
						int _setting = Integer.parseInt(setting);
						mIOPort.sendData(toggleMessages(_toggle, (_setting == 1)));	
					} else {
						// set message attributes
						match =NcrPrinterEscape.Ncr2STEscape.TSTESC_MSG_ATTIB
								.matcher(subString);
						if (match.lookingAt()) {
							String msgL = match.group(1);
							int _msgL = Integer.parseInt(msgL);
							String size = match.group(2);
							int _size = Integer.parseInt(size);
							String attrib = match.group(3);
							int _attrib = Integer.parseInt(attrib);
							mIOPort.sendData(setTSTTextAttributes(_msgL,_size,_attrib));
							
						} else {
							// define message
							match = NcrPrinterEscape.Ncr2STEscape.TSTESC_DEF_MSG
									.matcher(subString);
							if (match.lookingAt()) {
								String msgL = match.group(1);
								int _msgL = Integer.parseInt(msgL);
								String size = match.group(2);
								int _size = Integer.parseInt(size);
								String msg = match.group(3);
								
								mIOPort.sendData(setTSTMessage(_msgL,_size,msg));
									
								
							} else {
								// pre defined images are not supported
								match =  NcrPrinterEscape.Ncr2STEscape.TSTESC_PREDEF_IMG
										.matcher(subString);
								if (!match.lookingAt()) {
									// define print variable
									match = NcrPrinterEscape.Ncr2STEscape.TSTESC_VAR_DATA.matcher(subString);
									if (match.lookingAt()) {
										int idx = Integer.parseInt(match.group(1));
										String strVal = match.group(2);
										mIOPort.sendData(definePrintVariable(idx, strVal));										
									} 
									// Checked even after a variable definition matched, so one
									// piece can send both commands.
									match = NcrPrinterEscape.Ncr2STEscape.TSTESC_MODE_SWITCH.matcher(subString);
									if (match.lookingAt()) {
										int val = Integer.parseInt(match.group(1));
										
										mIOPort.sendData(setTST2SideMode(val));
									} else {
										match = NcrPrinterEscape.Ncr2STEscape.TSTESC_MODE_SWITCH_SIDE.matcher(subString);
										if (match.lookingAt()) {
											int val = Integer.parseInt(match.group(1));
											
											mIOPort.sendData(setTSTPrintSides(val));										
											mIOPort.sendData(new byte[]{});
										} else {
											match = NcrPrinterEscape.Ncr2STEscape.TSTESC_PRINT_TWO_SIDE.matcher(subString);
											if (match.lookingAt()) {
												int side = Integer.parseInt(match.group(1));
												String strVal = match.group(2);
												byte[] finishPrint = new byte[]{13};
												byte[] finishPrintTwo = new byte[]{13, 13, 13, 13, 13, 13, 13,
														13, 13, 13, 13, 13, 13,
														26};
												// The text is split at half its length, so 'ABCDE'
												// becomes 'AB' and 'CDE'. Side 1 sends the first
												// half to print side 0 and the second to side 1, and
												// any other value reverses the sides. One 13 ends
												// the first half; thirteen 13s and a 26 end the
												// second.
												boolean frontFirst = (side == 1) ? true : false;
												if (frontFirst)
												{
													mIOPort.sendData(setTSTPrintSides(0));
													mIOPort.sendData(strVal.substring(0,strVal.length()/2));
													mIOPort.sendData(finishPrint);
													mIOPort.sendData(setTSTPrintSides(1));
													mIOPort.sendData(strVal.substring(strVal.length()/2,strVal.length()));
													mIOPort.sendData(finishPrintTwo);
												}
												else{
													mIOPort.sendData(setTSTPrintSides(1));
													mIOPort.sendData(strVal.substring(0,strVal.length()/2));
													mIOPort.sendData(finishPrint);
													mIOPort.sendData(setTSTPrintSides(0));
													mIOPort.sendData(strVal.substring(strVal.length()/2,strVal.length()));
													mIOPort.sendData(finishPrintTwo);											
												}										
											} 
										}
									}
								}
							}
						}
					}
				}
			}
		}		
	}
	/**
	 * Function to check for error in the state of the printer or hardware, only
	 * once the device is connected
	 * 
	 * @throws NcrException
	 *             If the device is not connected, the device or port reports
	 *             an error, the cover is open or the receipt paper is empty
	 */
	private void checkDeviceError() 
	throws NcrException {

		if (!mIsConnected) {
			throw new NcrException(NcrErrorConst.ERR_SERVICE_NOT_CONNECTED);
		}

		// getState runs a second time to build the exception, so the reported code comes from that
		// later call.
		if (getState() != NcrErrorCode.ERR_OK) {
			throw new NcrException(getState());
		}

		// The cover is checked before the paper, so an open cover is reported even when the paper
		// is also out.
		if (mPortEventListener.getCoverOpen()) {
			throw new NcrException(NcrErrorConst.ERR_SERVICE_COVER_OPEN);
		}

		if (mPortEventListener.getRecEmpty()) {
			throw new NcrException(NcrErrorConst.ERR_SERVICE_RECEIPT_EMPTY);
		}
	}

	
	/**
	 * Function to convert the text with escape sequences into printer commands
	 * 
	 * @param data
	 * @throws UnsupportedEncodingException 
	 * @throws NcrException 
	 */
	private byte[] printStringWithEscape(String data)
	throws NcrException, UnsupportedEncodingException {					
		// Splits the text into pieces and tests each against patterns in a fixed order. The first
		// match appends its command bytes and the text after the marker, then moves to the next
		// piece. Pieces matching none of the handled patterns, such as logos or strike-through,
		// add nothing, their text included.
		byte[] result = new byte[0];							
		if (!data.endsWith(""))		{
			data = data + "";
		}				
		// 27 is the ESC character
		if (data.indexOf(27) > -1) 
		{			
			String[] splittedData = data.split("");
			int count = 0;
			for (int i = 0; i < splittedData.length; i++) 
			{
				String subString = splittedData[i];
				if (subString.length() == 0)
				{
					continue;
				}

				// matches is 0 or 1; bold, underline and superscript treat 1 as their off state.
				int matches = subString.startsWith("") ? 1 : 0;
				// The first piece is plain text when the data does not begin with ESC; count
				// limits this branch to one use, and rotated output goes through RotateTextPrint.
				if (data.indexOf(27) != 0 && count==0)
				{
					if(getRotation() == RotationType.Left90 || getRotation() == RotationType.Right90){
						result = NcrUtils.concatArray(result, RotateTextPrint(subString));
					}
					else{
						result = NcrUtils.concatArray(result, subString.getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
					}
					count+=1;
					continue;
				} 
				else
				{
					//Cut paper
					Matcher match = NcrPrinterEscape.CUT_PAPER
							.matcher(subString);
					if (match.lookingAt())
					{
						int mode = (match.group(1) == null || match.group(1).length() <= 0) ? Integer.MIN_VALUE : Integer
								.parseInt(match.group(1));
						if (i > 0 && !splittedData[i - 1].isEmpty())
						{
							result = NcrUtils.concatArraysThree(result, new byte[]{}, new byte[]{});
						}

						result = NcrUtils.concatArraysThree(result, new byte[]{},
								subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
						continue;
					}
					//Feed and Cut paper
					match = NcrPrinterEscape.FEED_CUT.matcher(subString);
					if (match.lookingAt()) {
						int mode = (match.group(1) == null || match.group(1)
								.length() <= 0) ? Integer.MIN_VALUE : Integer
										.parseInt(match.group(1));
										if (i > 0 && !splittedData[i - 1].isEmpty()) {
											result = NcrUtils.concatArray(result, new byte[]{});
										}

										// A missing number leaves mode at Integer.MIN_VALUE, whose
										// low byte is 0, so the count byte sent is 0; a number 3
										// sends 0x14, 3.
										result = NcrUtils.concatArray(result, new byte[]{0x14,(byte)mode});											
										result = NcrUtils.concatArraysThree(result, 
												new byte[]{},
												subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
										continue;
					}
					//Feed cut stamp
					match = NcrPrinterEscape.FEED_CUT_STAMP.matcher(subString);
					if(match.lookingAt()) 
					{
						int mode = (match.group(1) == null || match.group(1)
								.length() <= 0) ? Integer.MIN_VALUE : Integer
										.parseInt(match.group(1));
										result = NcrUtils.concatArraysThree(NcrUtils.concatArray(result, new byte[]{}), new byte[]{},
												subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
										continue;
					}

					//Stamp
					match = NcrPrinterEscape.STAMP.matcher(subString);
					// Stamp pieces are dropped along with any text after the marker; feed-reverse
					// and RGB pieces below are handled the same way.
					if (match.lookingAt()) {
						continue;
					}

					//Print bitmap; its number is also the default value for the following sequences
					int escapeValue = Integer.MIN_VALUE;
					match = NcrPrinterEscape.PRINT_BITMAP.matcher(subString);
					if ((match.lookingAt())
							&& match.group(1) != null
							&& match.group(1).length() > 0) {
						escapeValue = Integer.parseInt(match.group(1));
					}
					//Feed lines
					match = NcrPrinterEscape.FEED_LINES.matcher(subString);
					if (match.lookingAt()) 
					{
						if ((match.group(1)!=null &&
								match.group(1).length() > 0)) {
							escapeValue = Integer.parseInt(match.group(1));

						}
						// Without its own number or one carried over from a bitmap marker, feed
						// lines defaults to 1; the trailing text is encoded without rotation.
						if (escapeValue == Integer.MIN_VALUE) {
							escapeValue = 1;
						}
						if (i > 0 && !splittedData[i - 1].isEmpty()){
							result = NcrUtils.concatArray(result, new byte[]{});
						}											
						result = NcrUtils.concatArraysThree(result,
								new byte[]{0x14,(byte) escapeValue},
								subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
						continue;
					}						
					//Feed units
					match = NcrPrinterEscape.FEED_UNITS.matcher(subString);
					if (match.lookingAt()) 
					{
						if (match.group(1) != null &&
								match.group(1).length() > 0) {
							escapeValue = Integer.parseInt(match.group(1));										

						}
						if (escapeValue == Integer.MIN_VALUE) {
							escapeValue = 1;
						}
						// Feed units send 0x15 instead of 0x14, with the same default of 1.
						result = NcrUtils.concatArraysThree(result,
								new byte[]{0x15,(byte) escapeValue},
								subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));

						continue;
					}
					match = NcrPrinterEscape.FEED_REVERSE
							.matcher(subString);
					if (match.lookingAt()) {
						continue;
					}
					//Font face
					match = NcrPrinterEscape.FONT_FACE
							.matcher(subString);
					// Only the text after the marker is kept; no font command is emitted.
					if (match.lookingAt()) {
						int mode = (match.group(1)!=null && match.group(1).length() > 0) ? Integer.parseInt(match.group(1)) : Integer.MIN_VALUE;

						result = NcrUtils.concatArray(result, subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));

						continue;
					}
					//Bold    0 = normal characters, 1 = emphasized characters


					match = NcrPrinterEscape.BOLD
							.matcher(subString);
					if(match.lookingAt()){
						// The emphasis flag and command byte both follow matches: 0xFF turns bold
						// on and 0x00 off, and selectPrintMode later reuses the flag.
						mEmphasizedPrintMode = matches != 1;
						
						byte[] boldResult = NcrUtils.concatArray(result ,
								new byte[]{0x1B, 0x45, matches!= 1 ? (byte)(0xFF) : 0x00});
						
						if (getRotation() != RotationType.Left90 &&
								getRotation() != RotationType.Right90) {
							result = NcrUtils.concatArray(boldResult,
									subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
						}
						else
						{
							result = NcrUtils.concatArray(boldResult, RotateTextPrint(subString.substring(match.end())));
						}
						continue;
					}

					//Underline
					match = NcrPrinterEscape.UNDERLINE
							.matcher(subString);
					if (match.lookingAt()) {
						int _flagUnrealine ;

						if (matches== 1) {
							_flagUnrealine = 0;

						}    // disable
						else {
							if (match.group(1)!=null && match.group(1).length() > 0) {
								escapeValue = Integer.parseInt(match.group(1));
							}
								
							// Off sends 0. On sends 1 when neither this marker nor an earlier
							// bitmap marker gave a number, and 2 for any number, so a marker
							// carrying 1 still sends 2.
							_flagUnrealine = (escapeValue == Integer.MIN_VALUE) ? 1 : 2;
							if (_flagUnrealine == 0) {
								return result;
							}
						}
						
						// Flag kept for selectPrintMode.
						mUnderlinePrintMode = matches != 1;
						byte[] underlineResult = NcrUtils.concatArray(result , new byte[]{0x1B,0x2D,(byte)_flagUnrealine});
						
						if (getRotation() != RotationType.Left90 &&
								getRotation() != RotationType.Right90) {
							result = NcrUtils.concatArray(underlineResult,
									subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
						}
						
						else
						{
							result = NcrUtils.concatArray(underlineResult, RotateTextPrint(subString.substring(match.end())));	
						}
						continue;
					}				

					//Italic
					match = NcrPrinterEscape.ITALIC
							.matcher(subString);

					if (match.lookingAt()) {
						result = NcrUtils.concatArray(result, new byte[]{});
						if (getRotation() != RotationType.Left90 &&
								getRotation() != RotationType.Right90) {
							result = NcrUtils.concatArray(result,
									subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
						}
						else                
						{
							result = NcrUtils.concatArray(result, RotateTextPrint(subString.substring(match.end())));    
						}
						continue;					

					}				

					//Normal
					match = NcrPrinterEscape.NORMAL
							.matcher(subString);

					if (match.lookingAt()) {
						// NORMAL resets through resetPrinter, which also clears both style flags.
						result = NcrUtils.concatArray(result, resetPrinter());

						if (getRotation() != RotationType.Left90 &&
								getRotation() != RotationType.Right90) {
							result = NcrUtils.concatArray(result,
									subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
						}
						else                                                        
						{
							result = NcrUtils.concatArray(result, RotateTextPrint(subString.substring(match.end())));               
						}
						continue;											

					}					
					// Alternate color
					match = NcrPrinterEscape.ALTERNATE_COLOR
							.matcher(subString);

					if (match.lookingAt()) {
						if (match.group(1) != null &&
								match.group(1).length() > 0) {
							escapeValue = Integer.parseInt(match.group(1));
						}

										// Without a number the value stays Integer.MIN_VALUE and
										// is sent as byte 0.
										result = NcrUtils.concatArray(result, new byte[]{0x1B,0x72,(byte)escapeValue});										

										if (getRotation() != RotationType.Left90 &&
												getRotation() != RotationType.Right90) {
											result = NcrUtils.concatArray(result,
													subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
										}
										else
										{
											result = NcrUtils.concatArray(result, RotateTextPrint(subString.substring(match.end())));
										}														
										continue;
					}

					//Reverse video

					match = NcrPrinterEscape.REVERSE_VIDEO
							.matcher(subString);
					if (match.lookingAt()) {
						result = NcrUtils.concatArray(result, new byte[]{});

						if (getRotation() != RotationType.Left90 &&
								getRotation() != RotationType.Right90) {
							result = NcrUtils.concatArray(result,
									subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
						}
						else
						{
							result = NcrUtils.concatArray(result, RotateTextPrint(subString.substring(match.end())));
						}														

						continue;

					}					
					// Shading
					match = NcrPrinterEscape.SHADING
							.matcher(subString);

					if (match.lookingAt()) {			
						if (getRotation() != RotationType.Left90 &&
								getRotation() != RotationType.Right90) {
							result = NcrUtils.concatArray(result,
									subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
						}
						else
						{
							result = NcrUtils.concatArray(result, RotateTextPrint(subString.substring(match.end())));
						}
						continue;														

					}	

					// Simple Scaling
					match = NcrPrinterEscape.SIMPLE_SCALING
							.matcher(subString);

					if (match.lookingAt()) {
						if (match.group(1) != null && match.group(1).length() > 0) {
							escapeValue = Integer.parseInt(match.group(1));
						}

								// selectPrintMode accepts 1 to 4 and returns null otherwise,
								// including when no number was given.
								result = NcrUtils.concatArray(result, selectPrintMode(escapeValue));

								if (getRotation() != RotationType.Left90 &&
										getRotation() != RotationType.Right90) {
									result = NcrUtils.concatArray(result,
											subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
								}

								else
								{

									result = NcrUtils.concatArray(result, RotateTextPrint(subString.substring(match.end())));
								}																									
								continue;
					}																	

					// Horizontal Scaling
					match = NcrPrinterEscape.HORIZONTAL_SCALING
							.matcher(subString);

					if (match.lookingAt()) {
						if (match.group(1) !=null && match.group(1).length() > 0) {
							escapeValue = Integer.parseInt(match.group(1));
						}

								
							// Horizontal and vertical scaling each rewrite their own half of
							// mCharScale and send the combined byte.
							result = NcrUtils.concatArray(result, scaleHorizontal(escapeValue));										

								if (getRotation() != RotationType.Left90 &&
										getRotation() != RotationType.Right90) {
									result = NcrUtils.concatArray(result,
											subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
								}
								else
								{
									result = NcrUtils.concatArray(result, RotateTextPrint(subString.substring(match.end())));
								}														
								continue;
					}												

					// Vertical Scaling
					match = NcrPrinterEscape.VERTICAL_SCALING
							.matcher(subString);

					if (match.lookingAt()) {
						if (match.group(1)!=null && match.group(1).length() > 0) {
							escapeValue = Integer.parseInt(match.group(1));
						}

								
							result = NcrUtils.concatArray(result, scaleVertical(escapeValue));										

								if (getRotation() != RotationType.Left90 &&
										getRotation() != RotationType.Right90) {
									result = NcrUtils.concatArray(result,
											subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
								}
								else
								{
									result = NcrUtils.concatArray(result, RotateTextPrint(subString.substring(match.end())));
								}										
								continue;
					}								

					// RGB fill pattern
					match = NcrPrinterEscape.RGB
							.matcher(subString);

					if (match.lookingAt()) {
						continue;										
					}																
					// superscript
					match = NcrPrinterEscape.SUPERSCRIPT
							.matcher(subString);
					if (match.lookingAt()) 
					{			

						// Superscript sends 2 when matches is 0 and 0 otherwise.
						result = NcrUtils.concatArray(result, new byte[]{0x1F,0x05, (matches == 0) ? (byte)(0x02) : (byte)(0x00)});

						if (getRotation() != RotationType.Left90 &&
								getRotation() != RotationType.Right90) {
							result = NcrUtils.concatArray(result,
									subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
						}
						else
						{
							result = NcrUtils.concatArray(result, RotateTextPrint(subString.substring(match.end())));
						}
						continue;

					}				

					// subscript
					match = NcrPrinterEscape.SUBSCRIPT
							.matcher(subString);

					if (match.lookingAt())
					{									

						result = NcrUtils.concatArray(result, new byte[]{});

						if (getRotation() != RotationType.Left90 &&
								getRotation() != RotationType.Right90) {
							result = NcrUtils.concatArray(result,
									subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
						}
						else
						{
							result = NcrUtils.concatArray(result, RotateTextPrint(subString.substring(match.end())));
						}
						continue;
					}

					// Alignments
					match = NcrPrinterEscape.ALIGN_CENTER
							.matcher(subString);

					if (match.lookingAt()) {										
						// Each alignment marker emits its setAlignment command before its text.
						result = NcrUtils.concatArray(result, setAlignment(NCR_JUST_CENTER));

						if (getRotation() != RotationType.Left90 &&
								getRotation() != RotationType.Right90) {
							result = NcrUtils.concatArray(result,
									subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));

						}

						else
						{
							result = NcrUtils.concatArray(result, RotateTextPrint(subString.substring(match.end())));	
						}
						continue;

					}	
					match = NcrPrinterEscape.ALIGN_LEFT
							.matcher(subString);

					if (match.lookingAt()) {										
						result = NcrUtils.concatArray(result, setAlignment(NCR_JUST_LEFT));

						if (getRotation() != RotationType.Left90 &&
								getRotation() != RotationType.Right90) {
							result = NcrUtils.concatArray(result,
									subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));

						}

						else
						{
							result = NcrUtils.concatArray(result, RotateTextPrint(subString.substring(match.end())));
						}
						continue;

					}
					match = NcrPrinterEscape.ALIGN_RIGHT
							.matcher(subString);

					if (match.lookingAt()) {											
						result = NcrUtils.concatArray(result, setAlignment(NCR_JUST_RIGHT));

						if (getRotation() != RotationType.Left90 &&
								getRotation() != RotationType.Right90) {
							result = NcrUtils.concatArray(result,
									subString.substring(match.end()).getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));

						}

						else
						{
							result = NcrUtils.concatArray(result, RotateTextPrint(subString.substring(match.end())));

						}
						continue;
					}
				}				
			}
		} 
		else
		{
			// Without ESC the whole text is printed, rotated for the two 90-degree cases.
			if(getRotation() == RotationType.Left90 || getRotation() == RotationType.Right90){
				result = NcrUtils.concatArray(result, RotateTextPrint(data));
			}
			else{
				result = NcrUtils.concatArray(result, data.getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
			}
		}
		return result;
	}
	private String preProcessEscapeSequence(String data) {	

		int cpl;
		String strLeftAlign = "";
		String strCenterAlign = "";
		String strRightAlign = "";
		// Line width is mLineChar divided by 3 using integer division; it sizes the left and
		// center fields below.
		cpl = mLineChar / 3;

		// 27 is the ESC character
		if(data.indexOf(27) > -1)
		{								   
			// Marker strings are built from the pattern sources so that indexOf can locate them in
			// the text.
			strLeftAlign = "";
			strLeftAlign += NcrPrinterEscape.ALIGN_LEFT.toString().substring(1);

			strCenterAlign = "";
			strCenterAlign += NcrPrinterEscape.ALIGN_CENTER.toString().substring(1);

			strRightAlign = "";
			strRightAlign += NcrPrinterEscape.ALIGN_RIGHT.toString().substring(1);

			int dataLeftAlignPosition = data.indexOf(strLeftAlign);
			int dataCenterAlignPosition = data.indexOf(strCenterAlign);
			int dataRightAlignPosition = data.indexOf(strRightAlign);
			String subString = "";
			boolean isError = false;
			// Center or right markers appear without a left one. With exactly one of them, the
			// text before it is checked, and if that holds only escapes or nothing the data is
			// returned unchanged. Otherwise, and always when both are present, a left marker is
			// prepended so the layout below has a left segment.
			if (((dataCenterAlignPosition > -1) && (dataLeftAlignPosition == -1))
					|| ((dataRightAlignPosition > -1) && (dataLeftAlignPosition == -1))) 
			{
				if (((dataCenterAlignPosition >= 0) && (dataRightAlignPosition == -1))
						|| ((dataCenterAlignPosition == -1) && (dataRightAlignPosition >= 0)))
				{
					if (dataCenterAlignPosition < 0)
					{
						dataCenterAlignPosition = dataRightAlignPosition;
					}
					subString = data.substring(0, dataCenterAlignPosition);
					isError = !findMatcher(subString);
					if (isError)
					{
						return data;
					}
				}
				data = strLeftAlign + data;
				dataLeftAlignPosition = data.indexOf(strLeftAlign);
				dataCenterAlignPosition = data.indexOf(strCenterAlign);
				dataRightAlignPosition = data.indexOf(strRightAlign);
				
			}
			if (((dataLeftAlignPosition > -1) && (dataCenterAlignPosition > -1))
					|| ((dataCenterAlignPosition > -1) && (dataRightAlignPosition > -1))
					|| ((dataRightAlignPosition > -1) && (dataLeftAlignPosition > -1))) 
			{
				// Newlines are dropped before splitting, so text with two or more alignment
				// segments always ends up as one laid-out line.
				if(data.contains("\n"))
				{
					data = data.replace("\n", "");
					dataLeftAlignPosition = data.indexOf(strLeftAlign);
					dataCenterAlignPosition = data.indexOf(strCenterAlign);
					dataRightAlignPosition = data.indexOf(strRightAlign);
				}
				//break the string
				String d = "";
				// Rebuilds the text in left, center, right order whatever order the markers had in
				// the input.
				d = AlignString(data,dataLeftAlignPosition,dataCenterAlignPosition, dataRightAlignPosition);
				d += AlignString(data,dataCenterAlignPosition, dataRightAlignPosition, dataLeftAlignPosition);
				d += AlignString(data,dataRightAlignPosition, dataLeftAlignPosition,dataCenterAlignPosition);

				Operation op1 = new Operation(d);
				// Cuts the left, center and right texts in turn, each call shrinking op1 for the
				// next.
				String leftText = SeparateAlignString(op1, strLeftAlign,d.indexOf(strLeftAlign), d.indexOf(strCenterAlign), d.indexOf(strRightAlign));
				dataLeftAlignPosition = op1.Data().indexOf(strLeftAlign);
				
				String centerText = SeparateAlignString(op1, strCenterAlign,op1.Data().indexOf(strCenterAlign), op1.Data().indexOf(strRightAlign), dataLeftAlignPosition);
				dataLeftAlignPosition = op1.Data().indexOf(strLeftAlign);
				dataCenterAlignPosition = op1.Data().indexOf(strCenterAlign);
				String rightText = SeparateAlignString(op1, strRightAlign,op1.Data().indexOf(strRightAlign), dataLeftAlignPosition, dataCenterAlignPosition);

				Snippet leftResult = new Snippet();
				// Splits each segment into escape text and visible text; the escapes are written
				// ahead of each padded field so they stay out of the width count.
				leftResult = findMatcher(leftResult, leftText);
				Snippet centerResult = new Snippet();
				centerResult = findMatcher(centerResult, centerText);
				Snippet rightResult = new Snippet();
				rightResult = findMatcher(rightResult, rightText);

				char[] result = new char[cpl];
				Arrays.fill(result, (char)0x20);
				//left
				String outPut = leftResult.EscapeSequence().toString();

				int availableSpaces = cpl - leftResult.Data.length();
				// The left field is cpl characters wide, filled from the start; longer text is
				// truncated.
				for (int i = 0; i < leftResult.Data.length() && i < cpl; i++) {
					result[i] = leftResult.Data.charAt(i);
				}
				outPut += String.valueOf(result);
				Arrays.fill(result, (char)0x20);
				//centered
				outPut += centerResult.EscapeSequence().toString();

				// Center text starts at half the width minus half its length: with cpl 20 and
				// 'ABCD', j is 10 - 2 = 8 and the text fills columns 8 to 11. Text longer than cpl
				// starts at 0 and is cut at cpl.
				int halfPageLength = cpl / 2;
				int j = halfPageLength - (centerResult.Data
						.length() > cpl ? halfPageLength : centerResult.Data.length() / 2);
				for (int i = 0; i < centerResult.Data.length()
						&& i < cpl; i++) {
					result[j++] = centerResult.Data.charAt(i);
				}
				outPut += String.valueOf(result);
				Arrays.fill(result, (char)0x20);
				// right
				outPut += rightResult.EscapeSequence().toString();
				
				// The right field is two characters wider than the other two.
				cpl += 2;
				result = new char[cpl];
				Arrays.fill(result, (char)0x20);

				// Right text is copied from its last character backwards into the end of the
				// field: with cpl 22 and 'XYZ', Z lands in column 21, Y in 20 and X in 19. Empty
				// text leaves all spaces, and text of 24 or more characters keeps only its first
				// 22.
				int left = cpl - 1;

				if (rightResult.Data().length() - 1 <= cpl) {
					left = rightResult.Data.length() - 1;
				}
				// fill the right aligned text from the end of the line
				while (left >= 0) {
					int index = cpl - 1;
					if (index >= 0) {
						result[index] = rightResult.Data
								.charAt(left);
					}
					left--;
					cpl--;
				}
				
				outPut += String.valueOf(result);
				// The laid-out line ends with a newline and replaces the input.
				outPut += "\n";
				
				data = outPut;            	
			}
		}
		return data;	
	}	
	/**
	 * Resize Bitmap
	 * @param bm
	 * @param newHeight
	 * @param newWidth
	 * @return bitmap
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		// Width is forced to newWidth, and height is recomputed from the width ratio only when
		// shrinking, so 1152x1600 becomes 576x800. When not shrinking, the given newHeight is used
		// as it is.
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		// keep the aspect ratio when shrinking
		if (newWidth < width) {
			newHeight = (int) (scaleWidth * height);
		}

		// "RECREATE" THE NEW BITMAP
		bm = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
		return bm;
	}
	
	
	private byte[] clear() {
		return new byte[] { 0x10};
	}
	/**
	 * Sent after each barcode, together with the reset bytes.
	 */
	private byte[] clearOutput() {
		return new byte[] { 0x10 };
	}
	/**
	 * Rebuilds the whole mode byte each time: 0x01 when line pitch is 1, 0x08 for emphasis, 0x80
	 * for underline, plus 0x20 for select 2, 0x10 for 3 and both for 4. With emphasis on, select 4
	 * gives 0x38. Values outside 1 to 4 return null.
	 */
	private byte[] selectPrintMode(int select)
	{
		
		int mode = 0;
		
		if (mLinePitch == 1)
		{
			mode |= 0x01;
		}

		if (mEmphasizedPrintMode) {
			mode |= 0x08;

		}
		if (mUnderlinePrintMode) {
			mode |= 0x80;
		}
		switch (select)
		{
			
			case 1:								
				break;
			case 2:
				// Set double wide bit
				mode |= 0x020;
				break;
			
			case 3:
				// Set double high bit
				mode |= 0x010;
				break;
			case 4:
				//both modes enabled at the same time
				mode |= 0x010;
				mode |= 0x020;
				break;    
			
			default:
				return null;
		}
		
		return new byte[] { 0x1B, 0x21, (byte) mode };
	}
	/**
	 * Keeps the vertical nibble and sets the horizontal one to scaling - 1: with mCharScale 0x01,
	 * scaling 3 gives 0x21. Values outside 1 to 8 return null and leave mCharScale unchanged.
	 */
	private byte[] scaleHorizontal(int scaling)
	{
		int mode = (byte)(mCharScale & 0x0F);
		switch (scaling)
		{
			
			case 1:								
				break;
			
			case 2:								
				mode |= 0x10;
				break;

			case 3:								
				mode |= 0x20;
				break;

			case 4:								
				mode |= 0x30;
				break;

			case 5:								
				mode |= 0x40;
				break;

			case 6:								
				mode |= 0x50;
				break;

			case 7:								
				mode |= 0x60;
				break;
			case 8:								
				mode |= 0x70;
				break;
			
			default:
				return null;
		}
		mCharScale = (byte)mode;
		return new byte[] { 0x1D, 0x21, (byte) mode };
	}
	/**
	 * Mirror of scaleHorizontal for the low nibble: with mCharScale 0x20, scaling 2 gives 0x21.
	 */
	private byte[] scaleVertical(int scaling)
	{
		int mode = (byte)(mCharScale & 0xF0);
		switch (scaling)
		{
			
			case 1:								
				break;
			case 2:
				mode |= 0x01;
				break;

			case 3:
				mode |= 0x02;
				break;
			case 4:
				mode |= 0x03;
				break;    

			case 5:
				mode |= 0x04;
				break;
			case 6:
				mode |= 0x05;
				break;
			case 7:
				mode |= 0x06;
				break;
			case 8:
				mode |= 0x07;
				break;
			default:
				return null;
		}
		mCharScale = (byte)mode;
		return new byte[] { 0x1D, 0x21, (byte) mode };
	}
	private byte[] swapSides(boolean swap)
	{
		byte[] cmdSeq = new byte[0];
		return cmdSeq;
	}
	/***********************************************************		
        CODE TO CHECK & APPEND BYTES for ESC sequence     
	 ***********************************************************/	
	/// 
	/// Represents data and escape sequence
	/// 
	private class Snippet
	{
		/// 
		/// Data
		/// 
		String Data = "";

		/// 
		/// Escape Sequence
		/// 
		String escSequence = "";

		/// 
		/// Append data
		/// 
		public void AppendData(String data)
		{
			// Visible text accumulates here in order, while escape text accumulates separately in
			// escSequence.
			Data = Data + data;
		}

		/// 
		/// Get the data
		/// 
		public String Data()
		{
			return Data;
		}

		/// 
		/// Append escape sequence
		/// 
		public void AppendEscapeSequence(String escSequence)
		{
			this.escSequence = this.escSequence + escSequence;
		}

		/// 
		/// Get the escape sequence
		/// 
		public String EscapeSequence()
		{
			return escSequence;
		}
	}
	/**
	 * US prefixes the two-sided commands; GS and LEFT_PARANTHESIS open each QR block.
	 */
	private static final byte US						= (byte)0x1F;
	private static final byte GS						= (byte)0x1D;
	private static final byte LEFT_PARANTHESIS			= (byte)0x28;
	/**
	 * Limits enforced by definePrintVariable: the text length and the index range.
	 */
	private static final int MAX_PRINT_VARIABLE_DATA_SIZE = 57;
	private static final int MAX_PRINT_VARIABLE_SIZE = 50;

}
