/*
 * Non-instantiable holder of the integer message identifiers and string bundle keys used for
 * barcode requests, results, preview frames and errors.
 */
package com.alnolix.sdk.internal;

public final class BarcodeConstants {

	private BarcodeConstants() {

	}

	// Messages
	public static final int MSG_START_REQUEST = 1;
	/**
	 * The distinct values 1 to 3 keep the three message kinds apart.
	 */
	public static final int MSG_RESULT_EVENT = 2;
	public static final int MSG_PREVIEW_EVENT = 3;

	// Barcode request bundle keys
	public static final String EXTRA_BARCODE_INPUT_DATA = "barcodeInputData";
	public static final String EXTRA_BARCODE_INPUT_PREVIEW = "barcodeInputPreview";

	public static final String EXTRA_BARCODE_ERROR = "barcodeError";

	//Barcode result bundle keys
	public static final String EXTRA_BARCODE_RESULT = "barcodeResult";

	//Barcode preview service messages
	public static final String EXTRA_PREVIEW_BITMAP = "previewBitmap";
}
