package com.solralio.commerce;

/**
 * Resource identifiers.
 * 
 */
public final class R {

	/**
	 * Instantiates a new r.
	 */
	private R() {
		
	}
	

	/**
	 * The Class string.
	 */
	public static final class string {
	
		/**
		 * Instantiates a new string.
		 */
		private string() {
			
		}

		public static final int app_name = 0x7f1300df;
		
	}

}
