package com.norsarel.posprinter;

/**
 * @class
 * @description Operation status and error codes and enumeration. Operation status and error codes should be use while getting result from NCR POS Printer SDK
 */
public abstract class NcrDeviceConst {
	
	/**
	 * @enum Status: No-Error operation
	 */
	public enum NcrErrorSuccessCode {
		/** 	NO HARDWARE ERROR, DEVICE IS WORKING WELL			*/
		RS232_OK(1),
		/**	NO LONGER PRINTING OPERATION IS EXECUTED			*/
		PRN_STOPPED_OK(2),
		/**	DETECTED CONNECTION ITH DEVICE						*/
		DETECTED_OK(3),
		/**	KNIFE CAN MOVE PROPERLY 							*/
		KNIFE_OK(4),
		/**	PRINT HEAD IS WORKING								*/
		UNRECOVERABLE_OK(5),
		/**	PRINT HEAD IS NOT OVER HEATED						*/
		OVER_TEMPERATURE_OK(6),
		/**	PRINTER MECHANISM IS OK								*/
		MECHANISM_OK(7),
		/**	PRINTER CAN GET PAPER								*/
		PAPER_JAM_OK(8),
		/**	PRINTER COVER IS CLOSE								*/
		DOOR_OPENED_OK(9),
		/**	PRINTER BUFFER NOT CONTAINS INVALID DATA			*/
		BUFFER_EXCEED_OK(10),
		/** COMMUNICATION IS ALIVE								*/
		COMMUNICATION_OK(11);
		
		/**
		 * The id is what getID returns; ordinal order is not relied on, so entries can be
		 * reordered but ids should stay fixed.
		 */
		private int id;
		
		/**
		* Constructor of success code enum
		* @param id  
		*/
		NcrErrorSuccessCode(int id) {
			// Success ids run 1 to 11 and mirror the magnitude of the matching NcrErrorCode, so
			// RS232_OK(1) pairs with ERR_RS232(-1).
			this.id = id;
		}
		
		/**
		 * Get the success code identifier 
		 * @return integer
		 */
		public int getID() {
			return this.id;
		}
		
	}	
	
	/**
	 * @enum Status: Error operations
	 */
	public enum NcrErrorCode {
		/** 	NO HARDWARE ERROR, DEVICE IS WORKING WELL			*/
		ERR_OK(0),
		/**	RS232 CONNECTION CAN NOT BE ESTABLISHED WITH DEVICE	*/
		ERR_RS232(-1),
		/**	PRINTER NOT WORKING									*/
		ERR_PRN_STOPPED(-2),
		/**	DEVICE NOT FOUND									*/
		ERR_DETECTED(-3),
		/**	PRINTER KNIFE NOT RETURN							*/
		ERR_KNIFE(-4),
		/**	PRINT HEAD NOT RETURN TO ITS POSITION PROPERLY		*/
		ERR_UNRECOVERABLE(-5),
		/**	PRINT HEAD IS OVER HEATED							*/
		ERR_OVER_TEMPERATURE(-6),
		/**	MECHANISM OF PRINTER CAN NOT MOVED					*/
		ERR_MECHANISM(-7),
		/**	PRINTER CAN NOT FEED PAPER							*/
		ERR_PAPER_JAM(-8),
		/**	PRINTER COVER IS OPENED								*/
		ERR_DOOR_OPENED(-9),
		/**	PRINTER BUFFER CONTAINS INVALID DATA				*/
		ERR_BUFFER_EXCEED(-10),
		/** COMMUNICATION WITH PRINTER FAILED					*/
		ERR_COMMUNICATION(-11);
		
		/**
		 * Error ids are zero or negative: ERR_OK is 0 and each fault is the negated id of its
		 * success counterpart.
		 */
		private int id;
		
		/**
		* Constructor of error code enum
		* @param id  
		*/
		NcrErrorCode(int id) {
			// Keep each id equal to minus the matching NcrErrorSuccessCode id so that callers
			// comparing magnitudes stay consistent.
			this.id = id;
		}
		
		/**
		 * Get the error code identifier 
		 * @return integer
		 */
		public int getID() {
			return this.id;
		}
		
	}
	/**
	 * @enum Status: Status Update code
	 */
	public enum  NcrStatusUpdate
	{
		/** NO ERROR, DEVICE IS WORKING WELL.*/
		DEV_STATUS_OK(0),
		/**
		 * Receipt, slip, power, drawer and cover states come in open/ok or empty/ok pairs with
		 * neighbouring ids.
		 */
		REC_EMPTY(1),
		REC_PAPER_OK(2),
		REC_COVER_OPEN(3),
		REC_COVER_OK(4),
		PAPER_FEED_BTN(5),
		PS_OFF(6),
		PS_ON(7),
		SLP_EMPTY(8),
		SLP_PAPER_OK(9),
		DRAWER01OPEN(10),
		DRAWER01CLOSED(11),
		DRAWER02OPEN(12),
		DRAWER02CLOSED(13),
		REC_NEAREMPTY(14),
		SLP_NEAREMPTY(15),
		SLP_COVER_OPEN(16),
		SLP_COVER_OK(17),
		PRN_RESET(18),
		BLACK_MARK_PAPER(19),
		REC_EMPTY_OK(20),
		REC_NEAREMPTY_OK(21),
		REC_NO_PAPER(22);  
		
		/**
		 * These ids are the values that can be carried in NcrEvent.getStatus for status updates;
		 * DEV_STATUS_OK shares 0 with ERR_OK.
		 */
		private int id;
		
		/**
		* Constructor of status update enum
		* @param id  
		*/
		NcrStatusUpdate(int id) {
			this.id = id;
		}
		
		/**
		 * Get the status update identifier 
		 * @return integer
		 */
		public int getID() {
			return this.id;
		}
		
	}	
	
	
	/**
	 * @enum Communication type of POS printer
	 */
	public enum communicationType {
		/** 	USB COMMUNICATION		*/
		USB,		
		/**	BLUETOOTH COMMUNICATION	*/
		BLUETOOTH;		
				
	}	
}
