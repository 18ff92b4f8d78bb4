package com.norsarel.posprinter;

/**
 * @class.
 * @description This enumeration contains all constants used in NcrPrinter classes.
 */
public abstract class NcrPrinterConst {

	
	/**	The maximum number of numeric characters */
	public static final int QR_NUMERIC_MAX = 7089;
	/**	The maximum number of alphanumeric characters */
	public static final int QR_ALPHA_MAX = 4296;
	/**	The maximum number of binary characters */
	public static final int QR_BINARY_MAX = 2953;
	
	/** 	This is constant of number dots per millimeter if it is 203 DPI. 				*/
	public static final int DOTS_PER_MM = 8;
	/** 	This is constant of number dots per inch if it is 203 DPI. 						*/
	public static final int DOTS_PER_IN = 203;
	
	/** 	This is constant when it is necessary support escape character.  					*/
	private static final char ESC = 27;
	/** 	This is constant of not coloured text.  					*/
	public static final String NORMAL = ESC +"|N";
	
	/**
	 * @enum
	 * @description 	This variable holds the rotation definitions.
	 *  				These rotation definitions denote rotation angles.
	 */
	public enum RotationType {
		/** 	Print next line normally. */
		Normal(0x1),
		/**		Print next line 90-degree clockwise rotation. */
		Right90(0x101),
		/**		Print next line 90-degree counterclockwise rotation. */
		Left90(0x102),
		/**		Print next line 180-degree rotation. */                    
		Rotate180(0x103);        
		
		/**
		 * Ids in the 0x100 range mark rotated modes; Normal alone is 0x1.
		 */
		private int id;
		
		/**
		* Constructor RotationType
		* @param id 
		*/
		RotationType(int id) {
			this.id = id;
		}
		/**
		 * @description Get the RotationType
		 */ 
		public int getID() {
			return this.id;
		}
	}
	
	/**
	 * @enum
	 * @description CodePage ID
	 */
	public enum CodePage
	{
		/** 	English Code page  								*/
		CodePage437(437),
		/** 	Multi-lingual codepage  						*/
		CodePage850(850),
		/** 	Latin 2  										*/
		CodePage852(852),
		/** 	Portuguese code page  							*/
		CodePage860(860),
		/** 	Hebrew code page  								*/
		CodePage862(862),
		/** 	French Canadian Code page  						*/
		CodePage863(863),
		/** 	Arabic, with shaping (780 compatible)  			*/
		CodePage864(864),
		/** 	Nordic code page  								*/
		CodePage865(865),
		/** 	Russia code page  								*/
		CodePage866(866),
		/** 	Latin 1   										*/
		CodePage1252(1252);		

		/**
		 * Each id equals the code page number in the constant name, e.g. CodePage1252 has id 1252.
		 */
		private int id;
		
		/**
		* Constructor CodePage
		* @param id 
		*/
		CodePage(int id) {
			this.id = id;
		}
		/**
		 * @description Get the CodePage
		 */ 
		public int getID() {
			return this.id;
		}
	}
	
	/**
	 * @enum
	 * @description This variable holds the paper size definitions.
	 *  					
	 */
	public enum PaperSize
	{
		/** 	Paper size is 80mm   								*/
		PS80_MM(0),
		/**	Paper size is 58mm 							*/
		PS58_MM(1);		
		
		/**
		 * The id is an index, not the width: PS80_MM is 0 and PS58_MM is 1.
		 */
		private int id;
		
		/**
		* Constructor PaperSize
		* @param id 
		*/
		PaperSize(int id) {
			this.id = id;
		}
		/**
		 * @description Get the PaperSize
		 */ 
		public int getID() {
			return this.id;
		}
	}
	
	/**
	 * @enum
	 * @description This holds the number of characters that can be printed in one-line.
	 *  					
	 */
	public enum LineChars
	{
		/** 	Line characters is 32   								*/
		Lnchar32(32),
		/**	Line characters is 42 							*/
		Lnchar42(42),
		/**	Line characters is 44 							*/
		Lnchar44(44),
		/**	Line characters is 56 							*/
		Lnchar56(56);
		
		
		/**
		 * The id is the count of characters per line itself, e.g. Lnchar42 gives 42.
		 */
		private int id;
		
		/**
		* Constructor LineChars
		* @param id 
		*/
		LineChars(int id) {
			this.id = id;
		}
		/**
		 * @description Get the LineChars
		 */ 
		public int getID() {
			return this.id;
		}
	}
	
	/**
	 * @enum
	 * @description This variable holds the line pitch definitions.
	 *  					
	 */
	public enum LinePitch
	{
		/** 	Line Pitch is Normal   							*/
		Normal(0),
		/**	Line Pitch is Compressed 							*/
		Compressed(1);		
		
		private int id;
		
		/**
		* Constructor Line Pitch
		* @param id 
		*/
		LinePitch(int id) {
			this.id = id;
		}
		/**
		 * @description Get the Line Pitch
		 */ 
		public int getID() {
			return this.id;
		}
	}
	
	/**
	 * @enum
	 * @description This variable holds the thermal printing mode definitions.
	 *  					
	 */
	public enum ThermalPrintingMode
	{
		/** 	Single Side printing   							*/
		Single_Side(0),
		/**	DoubleSide_SingleSide_Command						*/
		DoubleSide_SingleSide_Command(1),
		/**	DoubleSide_DoubleSide_Command						*/
		DoubleSide_DoubleSide_Command(2),
		/**	DoubleSide_Predefined_Data						*/
		DoubleSide_Predefined_Data(3);
		
		
		private int id;
		
		/**
		* Constructor ThermalPrintingMode
		* @param id 
		*/
		ThermalPrintingMode(int id) {
			this.id = id;
		}
		/**
		 * @description Get the ThermalPrintingMode
		 */ 
		public int getID() {
			return this.id;
		}
	}
	
	
	/**
	 * @enum
	 * @description This variable holds the font style definitions.
	 *  					
	 */
	public enum FontStyle
	{
		/** 	Bold style   							*/
		Bold("\u001B|bC"),
		/**	Italic style						*/
		Italic("\u001B|iC");
		
		
		/**
		 * Each style is an escape sequence string, returned by toString so that it can be
		 * concatenated straight into text passed to printText.
		 */
		private final String text;

	    FontStyle(String text) {
	        this.text = text;
	    }

	    @Override
	    public String toString() {
	        return text;
	    }
	}
	
	/**
	 * @enum
	 * @description This variable holds the underline style definitions.
	 *  					
	 */
	public enum UnderlineStyle
	{
		/** 	Normal style   							*/
		Normal("\u001B|uC"),
		/**	Bold Style						*/
		Bold("\u001B|2uC");
		
		
		/**
		 * The underline strings hold the ESC character, the code U+001B, which is the same
		 * character as the ESC constant above.
		 */
		private final String text;

	    UnderlineStyle(String text) {
	        this.text = text;
	    }

	    @Override
	    public String toString() {
	        return text;
	    }
	}
	
	/**
	 * @enum
	 * @description This variable holds the text alignment definitions.
	 *  					
	 */
	public enum Alignment
	{
		/** 	Center Alignment  								*/
		Center("\u001B|cA"),		
		/**	Right Alignment 								*/
		Right("\u001B|rA"),
		/** 	Left Alignment  								*/
		Left("\u001B|lA");		
		
		/**
		 * Alignment is applied by placing this escape sequence in front of the text; it is not
		 * sent as a separate call.
		 */
		private final String text;

	    Alignment(String text) {
	        this.text = text;
	    }

	    @Override
	    public String toString() {
	        return text;
	    }
	}
	
	
	/**
	 * @enum
	 * @description This variable holds the Logo definitions.
	 *  					
	 */
	public enum Logo
	{
		/** Defines the  top logo area. */  								
		Top("\u001B|tL"),		
		/** Defines bottom logo area. */ 								
		Bottom("\u001B|bL");	
		
		private final String text;

	    Logo(String text) {
	        this.text = text;
	    }

	    @Override
	    public String toString() {
	        return text;
	    }
	}
		
	

	/**
	 * @enum
	 * @description This variable holds the text format definitions.
	 *  					
	 */
	public enum TextFormat
	{
		/** The tab reverse video text.*/  								
		REVERSE_VIDEO("\u001B|rvC"),		
		/** Sets superscript text. */ 								
		SUPERSCRIPT("\u001B|tpC"),	
		/** Sets subscript text. */ 								
		SUBSCRIPT("\u001B|tbC");
		
		private final String text;

	    TextFormat(String text) {
	        this.text = text;
	    }

	    @Override
	    public String toString() {
	        return text;
	    }
	}
	
	
	
	/**
	 * @class
	 * @description This variable holds the Feed definitions.
	 *  					
	 */
	public static class Feed
	{
		/**
		 * This variable holds the ASCII command to feed to next tab having used variable number of line.
		 *  								
		 */
		public final static String Lines(int lines)
		{
			// Builds ESC|<n>lF, so Lines(3) gives ESC|3lF. The count is not range checked, and a
			// negative value is written as it is.
			return ESC +"|" + String.format("%d", lines) + "lF";
		}
		
		/**
		 * This variable holds the ASCII command to feed tab having used variable units.
		 *  								
		 */
		public final static String Units(int units)
		{
			// Builds ESC|<n>uF in the same way, so Units(20) gives ESC|20uF.
			return ESC +"|" + String.format("%d", units) + "uF";
		}
	}
	
	
	/**
	 * @class
	 * @description This variable holds the Scaling definitions.
	 *  					
	 */
	public static class Scaling
	{
		/**
		 * Sets vertical characters to the given scale factor.
		 *  								
		 */
		public final static String Vertical(int height)
		{			
			// Values 9 and up return a plain message string instead of an escape sequence, and it
			// would be printed as text if passed on; zero and negative values are not rejected.
			if(height <9)
				return ESC +"|" + String.format("%d", height) + "vC";
			else
				return "invalid height scaled";
		}
		
		/**
		 * Sets horizontal characters to the given scale factor.
		 *  								
		 */
		public final static String Horizontal(int width)
		{
			// Same limit as Vertical: below 9 gives ESC|<n>hC, so Horizontal(2) gives ESC|2hC.
			if(width <9)
				return ESC +"|" + String.format("%d", width) + "hC";
			else
				return "invalid width scaled";
		}
		
		/**
		 * It sets horizontal and vertical characters to normal size.
		 * This cancels any previously set expanded characters.
		 * This is default.
		 *  								
		 */
		public final static String Simple = ESC +"|1C";
		
		/**
		 * Sets vertical characters to double the normal size.
		 *  								
		 */
		public final static String Double_High = ESC +"|3C";
		/**
		 * Sets horizontal characters to double the normal size.
		 *  								
		 */
		public final static String Double_Wide = ESC +"|2C";
		/**
		 * Sets vertical and horizontal characters to double the normal size.
		 *  								
		 */
		public final static String Double_Wide_High = ESC +"|4C";
	}
	
	
	/**
	 * @class
	 * @description This class holds the paper cut definitions.
	 *  					
	 */
	public static class Cut {
		/** Sets escape command to cut paper */
		public final static String Paper = ESC +"|100P";		
		/** Sets escape command to feed paper given number of lines and cut */
		public final static String Feed(int lines) { return ESC +"|" + String.format("%d", lines) + "fP";}
				
	}
	
	
	/**
	 * @class
	 * @description This enumeration holds the color definitions.
	 *  					
	 */
	public static class Color
	{
		
		/**
		 * This variable holds the ASCII command to set printing color
		 *  								
		 */
		public final static String Alternate(int colorID)
		{
			// Builds ESC|<id>rC, so Alternate(2) gives ESC|2rC. The id is not checked.
			return ESC +"|"+String.format("%d", colorID)+"rC";
		}		
	}
	
	/**
	 * @enum
	 * @description This enumeration holds the service error definitions.
	 *  					
	 */
	public enum NcrErrorConst {
		/** Service Error Constants**/
		
		ERR_SERVICE_NOT_CONNECTED,
		/**
		 * NcrErrorConst has no explicit ids, so only the constant names are meaningful;
		 * NcrException uses the name as its message.
		 */
		ERR_SERVICE_PERMISSION_REQUIRED,		
		ERR_SERVICE_INVALID_INTERFACE_COUNT,
		ERR_SERVICE_ALREADY_CONNECTED,
		ERR_SERVICE_INVALID_DATA,		
		ERR_SERVICE_HARDWARE_NOTFOUND ,
		ERR_SERVICE_INVALID_COMMUNICATIONTYPE,
		ERR_SERVICE_INVALID_PRINTERMODEL,
		
		/**
		 * The constructor of NcrPosPrinter throws this one for a null context.
		 */
		ERR_SERVICE_INVALID_APPLICATION_CONTEXT,
		/**
		 * The constructor of NcrPosPrinter throws this one for any non USB communication type.
		 */
		ERR_SERVICE_INVALID_COMMUNICATION_CHANNEL,		
		ERR_SERVICE_COVER_OPEN,
		ERR_SERVICE_RECEIPT_EMPTY,	
		
		
		/** Barcode Error Constants **/
		ERR_SERVICE_BARCODE_UNSUPPORTED,		
		ERR_SERVICE_BARCODE_DATA_EMPTY,
		ERR_SERVICE_BARCODE_ILLEGAL_DATA_FORMAT,
		ERR_SERVICE_BARCODE_TOO_MANY_CHARACTERS,
		ERR_SERVICE_INVALID_BARCODE_HEIGHT,		
		ERR_SERVICE_INVALID_BARCODE_WIDTH,
		ERR_SERVICE_INVALID_BARCODE_TEXT_POSITION,
		ERR_SERVICE_ILLEGAL_BARCODE_DATA_LENGTH,	
		
		/** Page Mode Error Constants **/
		ERR_SERVICE_INVALID_PAGEMODE_DATA,
		ERR_SERVICE_INVALID_HORIZONTAL_POSITION_PAGEMODE_DATA,		
		ERR_SERVICE_INVALID_VERTICAL_POSITION_PAGEMODE_DATA,
		/** Code Page Error Constants **/
		ERR_SERVICE_INVALID_CODEPAGE_DATA,		
		
		/** 2. and 3.  printer Error Constants **/
		ERR_SERVICE_INVALID_2ST_IN_1ST_PRINTER,
		
		/** Printer Error Constants **/
		ERR_SERVICE_INVALID_BITMAP_TYPE,
		ERR_SERVICE_INVALID_BITMAP_FILENOTFOUND,		
		ERR_SERVICE_INVALID_BITMAP_TOOBIG;		
	}
	/**
	 * @enum
	 * @description This enumeration holds the logical station number definition.
	 *  					
	 */
	public enum PrinterStation
	{
		/** 	Receipt station  								*/
		Receipt(0),
		/**	Slip Station 									*/
		Slip(1);
		
		private int id;
		
		/**
		* Constructor for PrinterStation enum
		* @param id  
		*/
		PrinterStation(int id) {
			this.id = id;
		}
		/**
		 * @return PrinterStation ID
		 */ 
		public int getID() {
			return this.id;
		}
	
	}
	/**
	 * @enum
	 * @description This enumeration holds the mapping mode definition.
	 *  				
	 */
	public enum MapMode
	{
		/** 	English measure, 0.01 inches  								*/
		PTR_MM_ENGLISH(0),
		/**	Metric measure, 0.01 millimeters 								*/
		PTR_MM_METRIC(1),
		/**	Twips, 1/20 point (approximately 1/1440 inch) 								*/
		PTR_MM_TWIPS(2),
		/**	Dots (pixels) 								*/
		PTR_MM_DOTS(3);
		
		private int id;
		
		/**
		* Constructor for MapMode enum
		* @param id  
		*/
		MapMode(int id) {
			this.id = id;
		}
		/**
		 * @description Get the MapMode ID
		 * @return int
		 */ 
		public int getID() {
			return this.id;
		}
	
	}
	
	/**
	 * @enum
	 * @description This enumeration holds the barcode alignment definitions.
	 *  					
	 */
	public enum BarcodeAlignment
	{
		/** 	Left alignment  								*/
		PTR_BC_LEFT(0),
		/**	Centered alignment								*/
		PTR_BC_CENTER(1),
		/**	Right alignment								*/
		PTR_BC_RIGHT(2);

		private int id;
		
		/**
		* Constructor for BarcodeAlignment enum
		* @param id  
		*/
		BarcodeAlignment(int id) {
			this.id = id;
		}
		/**
		 * @description Get the BarcodeAlignment ID
		 * @return int
		 */ 
		public int getID() {
			return this.id;
		}
	
	}
	
	
	/**
	 * @enum
	 * @description This enumeration holds the barcode text definitions.
	 *  					
	 */
	public enum BarcodeText
	{
		/** 	no text printed 								*/
		PTR_BC_TEXT_NONE(0),
		/**	Text printed above barcode 								*/
		PTR_BC_TEXT_ABOVE(1),
		/**	Text printed below barcode 								*/
		PTR_BC_TEXT_BELOW(2);
						
		private int id;
		
		/**
		* Constructor for BarcodeText enum
		* @param id  
		*/
		BarcodeText(int id) {
			this.id = id;
		}
		/**
		 * @description Get the BarcodeText ID
		 * @return int
		 */ 
		public int getID() {
			return this.id;
		}
	
	}
	/**
	 * @enum
	 * @description This enumeration holds the bitmap alignment definitions.
	 *  					
	 */
	public enum BitmapAlignment
	{
		/**
		 * Ids match those of BarcodeAlignment: left 0, centre 1, right 2.
		 */
		PTR_BM_LEFT(0),
		PTR_BM_CENTER(1),
		PTR_BM_RIGHT(2);

		private int id;
		
		/**
		* Constructor of Bitmap alignment enum
		* @param id  
		*/
		BitmapAlignment(int id) {
			this.id = id;
		}
		/**
		 * Get the Alignment Identifier 
		 * @return int
		 */
		public int getID() {
			return this.id;
		}
	
	}	

	
	/**
	 * @enum
	 * @description This enumeration holds the barcode definitions.
	 *  					
	 */
	public enum BarcodeType
	{
		/**
		 * No explicit ids here, so any mapping to printer codes that uses ordinal() would change
		 * if entries are inserted or reordered.
		 */
		PTR_BCS_UPCA,    	
		PTR_BCS_UPCE,
		PTR_BCS_JAN8,
		PTR_BCS_EAN8,
		PTR_BCS_JAN13,
		PTR_BCS_EAN13,
		PTR_BCS_ITF,
		PTR_BCS_Codabar,
		PTR_BCS_Code39,
		PTR_BCS_Code93,  
		PTR_BCS_Code128,
		PTR_BCS_RSS14,
		PTR_BCS_GS1DATABAR,
		PTR_BCS_GS1DATABAR_E,
		PTR_BCS_GS1DATABAR_S,
		PTR_BCS_GS1DATABAR_E_S,
		PTR_BCS_PDF417,
		PTR_BCS_QRCODE,
		PTR_BCS_GS1DATABAR_TRUNCATED,
		PTR_BCS_GS1DATABAR_LIMITED,
		PTR_BCS_GS1DATABAR_STACKED;
	}

	/*
	 * @class
	 * @description  This enumeration holds the page mode definitions.
	 *  					
	 */	
	public enum PageMode
	{
		/** Start PAGE_MODE and receive and store user's data to use in SAVE_PRINT 
		 * 	or CANCEL mode until data stored in printer buffer or 
		 * 	received PRINT_SAVE command  								*/
		PAGE_MODE(1),
		/**	Print stored data in printer memory  */
		PRINT_SAVE(2),
		/**	Print stored data	*/
		NORMAL(3),
		/** Exite PAGE_MODE. printer memory will released without printing 	*/
		CANCEL(4);
		
		/**
		 * Ids start at 1, unlike most enums here which start at 0.
		 */
		private int id;
		
		/**
		* Constructor of Page mode enum
		* @param id  Page mode Identifier
		*/
		PageMode(int id) {
			this.id = id;
		}
		
		/**
		 * Get the Page mode Identifier 
		 * @return int
		 */
		public int getID() {
			return this.id;
		}
		
	}
	
	
	/**
	 * @enum
	 * @description This enumeration holds the page mode direction definitions.
	 *  					
	 */
	public enum PageModeDirection
	{
		/** 	The Direction from left to right direction.   								*/
		LEFT_TO_RIGHT(0),
		/**	The Direction from bottom to top.								*/
		BOTTOM_TO_TOP(1),
		/**	The Direction from right to left.								*/
		RIGHT_TO_LEFT(2),
		/**	The Direction from top to bottom.								*/
		TOP_TO_BOTTOM(3);		
		
		/**
		 * Ids are 0 to 3 in the order left to right, bottom to top, right to left, top to bottom,
		 * not in pairs of opposite directions.
		 */
		private int id;
		
		/**
		* Constructor of Page mode direction enum
		* @param id  Page mode direction Identifier
		*/
		PageModeDirection(int id) {
			this.id = id;
		}
				
		/**
		 * Get the Page mode direction Identifier 
		 * @return int
		 */
		public int getID() {
			return this.id;
		}
		
	}	
}
