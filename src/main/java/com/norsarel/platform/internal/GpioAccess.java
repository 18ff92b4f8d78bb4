/*
 * Reads and drives GPIO pins through the Linux sysfs GPIO files. setValue and getValue first call
 * export to make sure the pin's directory exists, then write "1" or "0" to, or read the first line
 * of, that pin's value file through FileAccess.
 */
package com.norsarel.platform.internal;

import com.norsarel.platform.PlatformException;

import java.io.File;

public class GpioAccess {
	
	public static final int GPIO_7745_REV_DET0 = 42;
	public static final int GPIO_7745_REV_DET1 = 43;
	public static final int GPIO_7745_REV_DET2 = 44;

	public static final int GPIO_7744_BT_CFG18 = 52;
	public static final int GPIO_7744_BT_CFG19 = 51;
	public static final int GPIO_7744_BT_CFG20 = 50;
	public static final int GPIO_7744_BT_CFG21 = 49;
	public static final int GPIO_7744_BT_CFG22 = 48;
	
	public static final int GPIO_7746_REV_DET0 = 387;
	public static final int GPIO_7746_REV_DET1 = 382;
	public static final int GPIO_7746_REV_DET2 = 383; 

	/**
	 * A write failure is swallowed, so success depends only on whether the pin directory exists
	 * afterwards; for pin 42 that is /sys/class/gpio/gpio42.
	 */
	private static void export(int gpioNumber) throws PlatformException {
		File f = new File(String.format("/sys/class/gpio/gpio%d", gpioNumber));
		if(f.exists()) {
			// already exported
			return;
		}
		try {
			FileAccess.write("/sys/class/gpio/export", Integer.toString(gpioNumber));
		} catch(PlatformException e) {
			// suppress messages
		}

		// check for success
		if(!f.exists()) {
			throw new PlatformException(String.format("failed to export gpio %d", 
					gpioNumber));
		}
	}

	/**
	 * getValue never returns INVALID, and setValue rejects it.
	 */
	public static enum Value {
		INVALID,
		HIGH,
		LOW,
	}
	
	public static void setValue(int gpioNumber, Value value) throws PlatformException {

		// export the gpio
		export(gpioNumber);

		// set the gpio value
		switch(value) {
		case HIGH:
			FileAccess.write(String.format("/sys/class/gpio/gpio%d/value", gpioNumber), "1");
			break;
		case LOW:
			FileAccess.write(String.format("/sys/class/gpio/gpio%d/value", gpioNumber), "0");
			break;
		// Reached for INVALID after the pin has already been exported; a null value throws
		// NullPointerException at the switch.
		default:
			throw new IllegalArgumentException(String.format("invalid gpio value %s", 
					value.toString()));
		}
	}
	
	public static Value getValue(int gpioNumber) throws PlatformException {
		
		// export the gpio
		export(gpioNumber);

		// get the gpio value
		int lRetVal = -1;
		String line = "";
		try {
			line = FileAccess.readFirstLine(String.format("/sys/class/gpio/gpio%d/value", 
				gpioNumber));
		} catch (PlatformException e1) {
			throw new PlatformException(String.format(
					"reading first line of gpio file failed : %s", e1.getMessage()), e1);
		}
    	// An empty value file gives "", which parseInt rejects, so it ends in a PlatformException;
    	// "0" maps to LOW, "1" to HIGH, and any other number such as "2" also throws.
    	try {
    		lRetVal = Integer.parseInt(line);
    		if(0 == lRetVal) {
    			return Value.LOW;
    		} else if(1 == lRetVal) {
    			return Value.HIGH;
    		}

    		// unknown value
			throw new PlatformException(String.format("value read back from gpio [%d] not valid", 
					lRetVal));
    	
    	} catch (NumberFormatException e) {
    		throw new PlatformException(String.format("(%s) not valid number : %s",  
    			line, e.getMessage()));
    	}
	}	
}
