package com.norsarel.platform.mfg;

import com.norsarel.platform.PlatformException;
import com.norsarel.platform.internal.FileAccess;

import java.io.File;

/**
 * Class for all Primary Touch Panel Configuration information
 */
public class PrimaryTouchCfg {

	/**
	 * Perform an auto calibration on the supported internal touchscreen(
	 * if available).
	 *
	 * @return total calibration time in milliseconds
	 * @throws PlatformException an error occurred or an internal touchscreen is not available
	 */
	public int autoCalibrate() throws PlatformException {

		// Either bus may carry the controller, so bus 1 is tried first and a failed write there
		// falls through to bus 2.
		if(new File("/sys/devices/platform/imx-i2c.1/i2c-1/1-0018/calibration").exists() ||
		   new File("/sys/devices/platform/imx-i2c.2/i2c-2/2-0018/calibration").exists()) {
			try {
				FileAccess.write("/sys/devices/platform/imx-i2c.1/i2c-1/1-0018/calibration", "1");
				// 1000 is a fixed calibration time; this method does not wait or measure.
				return 1000;
			} catch (PlatformException ignored) {
			}

			try {
				FileAccess.write("/sys/devices/platform/imx-i2c.2/i2c-2/2-0018/calibration", "1");
				return 1000;
			} catch (PlatformException e) {
				throw new PlatformException(String.format("failed to write to calibration file : %s", e.getMessage()), e);
			}
		} else if (new File("/sys/devices/platform/imx-i2c.2/i2c-2/2-004b/fw_version").exists()) {
			// A controller with only fw_version needs no calibration, so zero time is returned.
			return 0;
		} else
			throw new PlatformException(String.format("no touch controller found"));
	}
}
