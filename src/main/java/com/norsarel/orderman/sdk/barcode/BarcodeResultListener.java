package com.norsarel.orderman.sdk.barcode;

/**
 * Interface that has to be implemented for scanner to call
 * methods when scan failed/performed.
 *
 */
public interface BarcodeResultListener {
	/**
	 * Called when result was successfully received.
	 *
	 * @param resultData
	 *            result data
	 */
	void onScanResult(BarcodeResultData resultData);

	/**
	 * Called when scan failed for some reason.
	 */
	void onScanFailed();
}
