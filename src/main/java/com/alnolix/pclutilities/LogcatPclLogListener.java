/*
 * Starts one logcat process on the first log event that arrives once a path is set, and that
 * process writes logcat output to the listener's file. remove() destroys the process.
 */
package com.alnolix.pclutilities;

/**
 * Log listener that redirects logcat output to the log file
 */
class LogcatPclLogListener extends FilePclLogListener {

	private Process mLogcatProcess = null;

	@Override
	public void onLogEvent(PclLog.Log pclLog) {

		// The null check keeps later events from starting a second process.
		if ((mLogcatProcess == null) && (mPath.get() != null)) {
			try {
				
				// Writes to the path and keeps two rotated files, with 1048576 as the rotation
				// size.
				String tailCmd = "logcat -f " + mPath.get() + " -n 2 -r 1048576";
				String filter = " " + "PCLUTIL_2.16.01:V"
						+ " " + "PCLUTIL_2.16.01:V"
						+ " " + "PCLNET_2.16.01:V"
						+ " " + "PCLSERVICE-C_2.16.01:V"
						+ " " + "Cp21xxSerialDriver:V"
						+ " " + "FtdiSerialDriver:V"
						+ " " + "ProlificSerialDriver:V"
						+ " " + "SerialInputOutputManager:V"
						+ " " + "SerialPort:V"
						+ " " + "CdcAcmSerialDriver:V"
						+ " " + "PCL_FILE_SHARING:V"
						+ " " + "PCLUTIL_2.16.01_BitmapConvertor:V"
						+ " " + "PCLTESTAPP:V"
						+ " " + "PCL_FILE_SHARING_SAMPLE:V"
						+ " " + "PCL_AUTO_TEST_APP:V"
						+ " " + "SPICE:V"
						+ " "; // End of filter

				// Tags listed above log at verbose; every other tag logs errors only.
				filter += "*:E";
				tailCmd += filter;

				mLogcatProcess = Runtime.getRuntime().exec(tailCmd);

			} catch (Exception e) {
				// Any failure to start the process is rethrown as a SecurityException.
				throw new SecurityException(e.getMessage());
			}

		}
	}

	/**
	 * Stop the logcat process
	 */
	@Override
	void remove() {
		super.remove();
		if (mLogcatProcess != null){
			mLogcatProcess.destroy();
			mLogcatProcess = null;			
		}
	}
	
}
