/*
 * Exposes one scanner API over two device-specific implementations and chooses between them by
 * PaxUtil.isD800() on every call. Only the implementation picked on the first getInstance is ever
 * created, so the device check has to give the same answer for the life of the process. Settings
 * the D800 path lacks become no-ops or return false.
 */
package com.pax.api.scanner;

import android.content.Context;

import com.pax.api.scanner.impl.ScannerManagerA920;
import com.pax.api.scanner.impl.ScannerManagerD800;

import pax.util.PaxUtil;

// Delegates to the D800 implementation on D800 devices, otherwise to the A920 one
public class ScannerManager {
	public static final int SCANNER_TYPE_ZXING = 0;
	public static final int SCANNER_TYPE_CORTEX = 1;
	public static final int SCANNER_TYPE_SANIT = 2;
	public static final int SCANNER_TYPE_SCANS = 3;

	/**
	 * getInstance sets only one of the two implementation fields, chosen by the device check at
	 * first creation.
	 */
	static ScannerManager instance;
	static ScannerManagerA920 instanceA920;
	static ScannerManagerD800 instanceD800;

	private ScannerManager() {
	}

	public static ScannerManager getInstance(Context context) {
		if (instance == null) {
			if (PaxUtil.isD800()) {
				instanceD800 = ScannerManagerD800.getInstance(context);
			} else {
				instanceA920 = ScannerManagerA920.getInstance(context);
			}

			instance = new ScannerManager();
		}

		// Runs on every call, including the first, so the latest context passed in replaces the
		// earlier one on whichever implementation exists.
		if (instanceA920 != null)
			instanceA920.setCtx(context);
		else if (instanceD800 != null)
			instanceD800.setCtx(context);

		return instance;
	}

	public boolean scanOpen() {
		if (PaxUtil.isD800())
			return instanceD800.scanOpen();
		else
			return instanceA920.scanOpen();
	}

	public boolean scanClose() {
		if (PaxUtil.isD800())
			return instanceD800.scanClose();
		else
			return instanceA920.scanClose();
	}

	public boolean setBatchScanMode(int mode) {
		if (PaxUtil.isD800())
			return instanceD800.setBatchScanMode(mode);
		else
			return instanceA920.setBatchScanMode(mode);
	}

	/**
	 * On D800 the period is dropped without notice, and the same holds for setTimeOut and
	 * setUseFrontCcd below.
	 */
	public void setContinuousScanPeriod(int continuousPeriod) {
		if (PaxUtil.isD800())
			return ;
		else
			instanceA920.setContinuousScanPeriod(continuousPeriod);
	}

	/**
	 * Set barcode time out
	 *
	 * @param timeOutMS
	 *            timeout in milliseconds
	 */
	public void setTimeOut(int timeOutMS) {
		if (PaxUtil.isD800())
			return ;
		else
			instanceA920.setTimeOut(timeOutMS);
	}

	public void setUseFrontCcd(boolean bUseFrontCCD) {
		if (PaxUtil.isD800())
			return ;
		else
			instanceA920.setUseFrontCcd(bUseFrontCCD);
	}

	/**
	 * On D800, false means the call is unsupported there, not that the scanner type was invalid.
	 */
	public boolean setScannerType(int scannerType) {
		if (PaxUtil.isD800())
			return false;
		else
			return instanceA920.setScannerType(scannerType);
	}

	/**
	 * Only scanStart catches exceptions, turning any thrown by either implementation into false.
	 */
	public boolean scanStart(ScannerListener listener) {
		try {
			if (PaxUtil.isD800())
				return instanceD800.scanStart(listener);
			else
				return instanceA920.scanStart(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public void scanStop() {
		if (PaxUtil.isD800())
			instanceD800.scanStop();
		else
			instanceA920.scanStop();
	}

	public BarcodeParam getBarcodeParam() {
		if (PaxUtil.isD800())
			return instanceD800.getBarcodeParam();
		else
			return instanceA920.getBarcodeParam();
	}

	public boolean setBarcodeParam(BarcodeParam barcodeParam) {
		if (PaxUtil.isD800())
			return instanceD800.setBarcodeParam(barcodeParam);
		else
			return instanceA920.setBarcodeParam(barcodeParam);
	}

}
