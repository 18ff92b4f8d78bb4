package com.pax.api.model;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Mirrors a fixed little-endian byte layout exchanged with the SDK. deviceType, isFWSupport and
 * platformId are not part of that layout and are never read or written by the serializers.
 */
public class DEVICE_INFO {
	public String	deviceType;
	public byte	isFWSupport;
	public String	platformId;
	/*
	 * 读卡器信息
	 */
	public byte	isMagReaderSupport;	/**< 磁条卡 >*/
	public byte	isPiccSupport;		/**< 非接触式读卡器 >*/
	public byte	isIccReaderSupport;	/**< IC card reader >*/
	public byte	iccReadSlotNum;		/**< 0:UNKNOWN,1:Single-slot,2:Dual-slot >*/
	/**
	 * Fixed at 4 bytes; both serializers copy exactly iccReaderSlotList.length bytes, so resizing
	 * any array here shifts every later field.
	 */
	public byte[]	iccReaderSlotList = new byte[4];
	/** 0: unknown; 0~9: num of slot>*/
	/* [0]: CL IC slot */
	/* [1]: KI IC slot */
	/* [2]: MS IC slot */
	/* [3]: SAM1 slot */	
	/*
	 * 打印机信息
	 */
	public byte	isPrinterSupport;	/**< 打印机 >*/
	public byte	isPrinterUtf8FontSupport;		/** non-zero: support, 0: not support >*/
	public byte	isPrinterGBKFontSupport;		/** non-zero: support, 0: not support >*/
	public byte  printerType;		/**< non-zero: built-in; 0: external >*/
	public short	printerMaxPageWidth;	/**< non-zero: the max page width in points; 0: not supported >*/
	/*
	 * 键盘信息
	 */
	public byte	isKeyBoardSupport;	/**< 键盘配置，1: support, 0: not support >*/
	
	
	public byte	isPCISecSupport;	/**< PCI加密键盘 >*/
	/*
	 * 通讯设备信息
	 */
	public byte	isModemSupport;		/**< MODEM */
	public byte	isEthernetSupport;	/**< 以太网*/
	public byte	isWIFISupport;		/**< WI-FI */
	public byte	isWiFi5GSupport;	/**< WiFi5G */
	/*
	 * 其它设备信息
	 */
	public byte	isGSensorSupport;			/**< G-Sensor */
	public byte	isFingerprintSupport;		/**< 1: support, 0: not support */
	public byte	isSDCardSupport;			/**< SD card */
	public byte	isCustomerScreenSupport;	/**< 1: support, 0: not support >*/
	/**
	 * Compare against the documented value rather than testing for 1, since support is reported as
	 * 0x90.
	 */
	public byte	isCashBoxSupport;			/**< 0: not supported, 0x90: support >*/
	public byte	isHDMISupport;				/**< 0: not supported, 0x01: support >*/
	public byte	isSMSupport;				/**< 0: not supported, 0x02: support >*/
	/*
	 * 蓝牙设备信息
	 */
	public byte	isBtSupport;				/**< 0: not supported, 0x90: support >*/
	public byte	isBLESupport;				/**< 0: not supported, 0x90: support >*/
	public byte[]  BLEVersion = new byte[16];	/**< BLE version whose max length is 16 bytes >*/
	/*
	 * 端口设备信息
	 */
	public byte	isPortSupport;				/**< 0: not supported, non-zero: support >*/
	public byte	pinpadPortsNum;
	public byte[]	pinpadPorts = new byte[4];
	public byte	isRS232PortsSupport;	/**< 0: not supported, non-zero: support >*/
	public byte	RS232PortsNum;
	public byte[]	RS232Ports = new byte[4];
	public byte	usbHostPort;	/**< 0: not support, 1: USB1, 2: USB2, 3: USB1 and USB2 >*/
	public byte	usbDevPort;		/**< 0: not support, 1: USB3>*/

	/*
	 * ID Card Reader information
	 */
	public byte	isIdCardReaderSupport;	/**< 0: not supported, non-zero: support >*/
	public byte	isLedSupport;		/**< 0: not supported, non-zero: support >*/
	/**
	 * ==0	means your device have one container to save mag and id card. <br>
	 * !=0  means id card and mag cards have different containers. <br>
	 * */
	public byte	magReaderCombined; 	/**< 0: combined, non-zero: not combined >*/	
	
	public short  printerMaxDotLine;	/**< number of max dotline of one line >*/
	public short  printerStep;		/**< number of  paper fed in 1/144 inch per step >*/
	public byte isScannerHwSupport;		/**< 0: not support, 1:support >*/	
	/**
	 * Pads the record so the SDK side sees the full structure; its length counts toward the
	 * serialized size.
	 */
	public byte[]	reserved = new byte[93];
	
	//JAVA to SDK
	public byte[] serialToBuffer(){
		// 1024 bytes is well above the record size, so puts never overflow. The result length
		// comes from the bytes written, not from the allocation.
		ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
		((Buffer) byteBuffer).clear();
		// Must match the SDK's byte order; the three shorts would otherwise arrive byte-swapped.
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);  
		byteBuffer.put(isMagReaderSupport);
		byteBuffer.put(isPiccSupport);	
		byteBuffer.put(isIccReaderSupport);	
		byteBuffer.put(iccReadSlotNum);	
		byteBuffer.put(iccReaderSlotList);
		
		byteBuffer.put(isPrinterSupport);	
		byteBuffer.put(isPrinterUtf8FontSupport);	
		byteBuffer.put(isPrinterGBKFontSupport);	
		byteBuffer.put(printerType);	
		// Written as two bytes, low byte first; e.g. 384 becomes 0x80 0x01.
		byteBuffer.putShort(printerMaxPageWidth);	
		
		byteBuffer.put(isKeyBoardSupport);	
		
		byteBuffer.put(isPCISecSupport);	
		
		
		byteBuffer.put(isModemSupport);	
		byteBuffer.put(isEthernetSupport);	
		byteBuffer.put(isWIFISupport);	
		byteBuffer.put(isWiFi5GSupport);	
		
		byteBuffer.put(isGSensorSupport);	
		byteBuffer.put(isFingerprintSupport);	
		byteBuffer.put(isSDCardSupport);
		byteBuffer.put(isCustomerScreenSupport);	
		byteBuffer.put(isCashBoxSupport);	
		byteBuffer.put(isHDMISupport);	
		byteBuffer.put(isSMSupport);	
		byteBuffer.put(isBtSupport);	
		byteBuffer.put(isBLESupport);	
		byteBuffer.put(BLEVersion);	
		byteBuffer.put(isPortSupport);	
		byteBuffer.put(pinpadPortsNum);	
		byteBuffer.put(pinpadPorts);	
		byteBuffer.put(isRS232PortsSupport);	
		byteBuffer.put(RS232PortsNum);	
		byteBuffer.put(RS232Ports);	
		byteBuffer.put(usbHostPort);	
		byteBuffer.put(usbDevPort);
		
		byteBuffer.put(isIdCardReaderSupport);
		byteBuffer.put(isLedSupport);
		byteBuffer.put(magReaderCombined);
		
		// Fields after magReaderCombined sit in this exact order on the wire; serialFromBuffer
		// reads them back in the same sequence.
		byteBuffer.putShort(printerMaxDotLine);
		byteBuffer.putShort(printerStep);
		byteBuffer.put(isScannerHwSupport);
		
		byteBuffer.put(reserved);	
		
		((Buffer) byteBuffer).flip();
		// After flip the limit equals the bytes written:
		// 4+4+4+2+1+1+4+7+2+16+1+1+4+1+1+4+2+3+2+2+1+93 = 161.
		byte[] buffer = new byte[byteBuffer.limit()];
		byteBuffer.get(buffer);
		return buffer;
	}
	
	//SDK to JAVA
	public void serialFromBuffer(byte[] buffer){
		// The input must hold at least the full record, 161 bytes; shorter input throws
		// BufferUnderflowException partway, leaving earlier fields already overwritten.
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		
		isMagReaderSupport = byteBuffer.get();
		isPiccSupport = byteBuffer.get();
		isIccReaderSupport = byteBuffer.get();
		iccReadSlotNum = byteBuffer.get();
		// Fills the existing array in place, so its preset length decides how many bytes are
		// consumed.
		byteBuffer.get(iccReaderSlotList);
		
		isPrinterSupport = byteBuffer.get();
		isPrinterUtf8FontSupport = byteBuffer.get();
		isPrinterGBKFontSupport = byteBuffer.get();
		printerType = byteBuffer.get();
		printerMaxPageWidth = byteBuffer.getShort();
		
		isKeyBoardSupport = byteBuffer.get();
		isPCISecSupport = byteBuffer.get();
		
		isModemSupport = byteBuffer.get();
		isEthernetSupport = byteBuffer.get();
		isWIFISupport = byteBuffer.get();
		isWiFi5GSupport = byteBuffer.get();
		
		isGSensorSupport = byteBuffer.get();
		isFingerprintSupport = byteBuffer.get();
		isSDCardSupport = byteBuffer.get();
		isCustomerScreenSupport = byteBuffer.get();
		isCashBoxSupport = byteBuffer.get();
		isHDMISupport = byteBuffer.get();
		isSMSupport = byteBuffer.get();
		isBtSupport = byteBuffer.get();
		isBLESupport = byteBuffer.get();
		byteBuffer.get(BLEVersion);
		isPortSupport = byteBuffer.get();
		pinpadPortsNum = byteBuffer.get();
		byteBuffer.get(pinpadPorts);
		isRS232PortsSupport = byteBuffer.get();
		RS232PortsNum = byteBuffer.get();
		byteBuffer.get(RS232Ports);
		usbHostPort = byteBuffer.get();
		usbDevPort = byteBuffer.get();
		isIdCardReaderSupport = byteBuffer.get();
		isLedSupport = byteBuffer.get();
		magReaderCombined = byteBuffer.get();
		printerMaxDotLine = byteBuffer.getShort();
		printerStep = byteBuffer.getShort();
		isScannerHwSupport = byteBuffer.get();

		byteBuffer.get(reserved);
	}

	@Override
	public String toString() {
		return "PaxDeviceInfo [isMagReaderSupport=" + isMagReaderSupport + ", isPiccSupport=" + isPiccSupport
				+ ", isIccReaderSupport=" + isIccReaderSupport + ", iccReadSlotNum=" + iccReadSlotNum
				+ ", iccReaderSlotList=" + Arrays.toString(iccReaderSlotList) + ", isPrinterSupport="
				+ isPrinterSupport + ", isPrinterUtf8FontSupport=" + isPrinterUtf8FontSupport
				+ ", isPrinterGBKFontSupport=" + isPrinterGBKFontSupport + ", printerType=" + printerType
				+ ", printerMaxPageWidth=" + printerMaxPageWidth + ", isKeyBoardSupport=" + isKeyBoardSupport
				+ ", isPCISecSupport=" + isPCISecSupport + ", isModemSupport=" + isModemSupport
				+ ", isEthernetSupport=" + isEthernetSupport + ", isWIFISupport=" + isWIFISupport
				+ ", isWiFi5GSupport=" + isWiFi5GSupport + ", isGSensorSupport=" + isGSensorSupport
				+ ", isFingerprintSupport=" + isFingerprintSupport + ", isSDCardSupport=" + isSDCardSupport
				+ ", isCustomerScreenSupport=" + isCustomerScreenSupport + ", isCashBoxSupport=" + isCashBoxSupport
				+ ", isHDMISupport=" + isHDMISupport + ", isSMSupport=" + isSMSupport + ", isBtSupport=" + isBtSupport
				+ ", isBLESupport=" + isBLESupport + ", BLEVersion=" + Arrays.toString(BLEVersion) + ", isPortSupport="
				+ isPortSupport + ", pinpadPortsNum=" + pinpadPortsNum + ", pinpadPorts="
				+ Arrays.toString(pinpadPorts) + ", isRS232PortsSupport=" + isRS232PortsSupport + ", RS232PortsNum="
				+ RS232PortsNum + ", RS232Ports=" + Arrays.toString(RS232Ports) + ", usbHostPort=" + usbHostPort
				+ ", usbDevPort=" + usbDevPort + ", isIdCardReaderSupport=" + isIdCardReaderSupport + ", isLedSupport="
				+ isLedSupport + ", magReaderCombined=" + magReaderCombined + ", printerMaxDotLine="
				+ printerMaxDotLine + ", printerStep=" + printerStep + ", isScannerHwSupport=" + isScannerHwSupport
				+ ", reserved=" + Arrays.toString(reserved) + "]";
	}

	
}
