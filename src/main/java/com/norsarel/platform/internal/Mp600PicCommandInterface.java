/*
 * Builds command packets for the MP600 PIC microcontroller, sends them through the Mp600PicService
 * binder obtained from Mp600PicServiceHolder, and turns the replies into typed results or
 * exceptions. Each command method checks the shared initialized flag and fills a buffer whose
 * first byte is the command code, followed by a fixed-size payload. It then passes the buffer to
 * transmitCommand, which checks the length against HOST_SEND_COMMAND_SIZES before calling
 * executeCommand. Replies start with a status byte that is mapped onto CMD_RESP by ordinal; a
 * known status other than ACK becomes a PlatformException, except that sendIrData reports
 * NOT_READY as false. initialize must run first: it stores the IR and RGB handlers and registers
 * binder callbacks that forward unsolicited events to them.
 */
package com.norsarel.platform.internal;

import android.os.RemoteException;
import android.util.Log;

import com.norsarel.mp600picservice.IMp600CallbackRoutine;
import com.norsarel.platform.PlatformException;

/**
 * Utility class for communicating between the Host and the MP600 PIC microcontroller.
 * This class is NOT thread-safe.
 * It is the responsibility of the caller to ensure one and only one instance of the class exists per process,
 * and to ensure that all calls for operating mode detection are performed from one thread. 
 *  
 */
public class Mp600PicCommandInterface
{
	/**
	 * getResetReason indexes values() with the reply byte, so these ordinals must line up with the
	 * codes the PIC returns; inserting or reordering constants changes what each code means.
	 */
	public static enum RESET_REASON
	{
	    RESET_REASON_INVALID,
	    RESET_REASON_UNKNOWN,
	    RESET_REASON_SOFT,
	    RESET_REASON_STACK_UNDERFLOW,
	    RESET_REASON_STACK_OVERFLOW,
	    RESET_REASON_BROWN_OUT,
	    RESET_REASON_WATCHDOG_TIMEOUT,
	    RESET_REASON_POWER_ON,
	    RESET_REASON_MASTER_CLEAR,
	    RESET_REASON_MEMORY_VIOLATION,
	    LIMIT_RESET_REASON
	};
	
	/**
	 * getOperatingMode maps the reply byte to a constant by ordinal, and getFirmwareRevision sends
	 * the ordinal as its argument byte, so BOOTSECTOR is 0 and APPSECTOR is 1 on the wire.
	 */
	public static enum OPERATING_MODE
	{
	    OPERATING_MODE_BOOTSECTOR,
	    OPERATING_MODE_APPSECTOR
	};
	
	/**
	 * The ordinal travels as a single byte in both directions: sendIrData writes it as the first
	 * payload byte, and the IR callback indexes values() with the first event byte, so 0 is NEC
	 * and 3 is RC6.
	 */
	public static enum IR_PROTOCOL
	{
	    IR_PROTOCOL_NEC,
	    IR_PROTOCOL_SAMSUNG,
	    IR_PROTOCOL_RC5,
	    IR_PROTOCOL_RC6
	};
	
	/**
	 * Called from the IR binder callback with the protocol and the three remaining bytes of each
	 * event.
	 */
	public static interface IrDataHandler
	{
		public void handleIrData(IR_PROTOCOL protocol, byte customerHigh, byte customerLow, byte ircmd);  			
	};
	
	/**
	 * Called from the RGB binder callback with the event buffer exactly as the service delivered
	 * it.
	 */
	public static interface RgbDataHandler
	{
		public void handleRgbData(byte[] buf);
	};
		
	/* ************************** Events handling ************************** */
	private IMp600CallbackRoutine irCallback = new IMp600CallbackRoutine.Stub()
	{	
		// Event bytes are protocol ordinal, customer high, customer low and command; a protocol
		// byte of 4 or more, or a negative one, makes the values() lookup throw before the handler
		// runs.
		@Override
		public void callbackRoutine(byte[] buf) throws RemoteException 
		{
			// The handler field is read on each event, so once uninitialize sets it to null, later
			// events are dropped rather than forwarded.
			if (null != mIrDataHandler) 
			{
				// todo Assert that buf.length == 4
				mIrDataHandler.handleIrData(IR_PROTOCOL.values()[buf[0]], buf[1], buf[2], buf[3]);
			}			
		}
	};
	
	/**
	 * Passes RGB event buffers through unchanged and, like the IR callback, checks the handler on
	 * every event.
	 */
	private IMp600CallbackRoutine rgbCallback = new IMp600CallbackRoutine.Stub()
	{
		@Override
		public void callbackRoutine(byte[] buf) throws RemoteException 
		{
			if (null != mRgbDataHandler)
			{
				mRgbDataHandler.handleRgbData(buf);
			}
		}
	};
						
	/* ************************** Core Infrastructure ************************** */

    public static final int HOST_RESP_PROLOGUE_SIZE = 1;
    /**
     * One leading command byte precedes every outgoing payload, so getTxCmdBufSize and
     * transmitCommand add it to the per-command payload size.
     */
    private static final int HOST_SEND_PROLOGUE_SIZE = 1;
    public static final int CMD_RESP_BYTE_SIZE = 1;

    private static final int CMD_RESP_BIT_UNSOLICITED = 0x80;
    private static final int CMD_RESP_TYPE_IR = 0x80;
    private static final int CMD_RESP_TYPE_RGB = 0x81;
    /**
     * Flash is erased, written and read in 128-byte blocks; the write payload and the read reply
     * each carry exactly one block.
     */
    private static final int FLASH_BLOCK_BYTE_SIZE = 128;
    /**
     * With a power-of-two block size, address & 127 is nonzero exactly when the address is off a
     * block boundary, e.g. 0x0180 gives 0 and passes, while 0x0181 gives 1 and is rejected.
     */
    private static final int FLASH_BOUNDARY_MASK = FLASH_BLOCK_BYTE_SIZE - 1;

    /**
     * Both key bytes are placed, in this order, right after the command byte of every erase and
     * write packet.
     */
    private static final byte FLASH_UNLOCK_KEY_1 = 0x55;
    private static final byte FLASH_UNLOCK_KEY_2 = (byte) 0xAA;
    
    /**
     * Returns the full packet length for a command code, payload size plus the command byte; e.g.
     * PACKET_CMD_WRITE_FLASH (7) gives 128 + 4 + 1 = 133. Codes outside the table throw rather
     * than yield a size.
     */
    private static int getTxCmdBufSize(int packetCmd) throws ArrayIndexOutOfBoundsException
    {
	if (packetCmd >= HOST_SEND_COMMAND_SIZES.length || packetCmd < 0)
	{
      throw new ArrayIndexOutOfBoundsException("getTxCmdBufSize - packetCmd = " + packetCmd);
	}
	
    return (HOST_SEND_COMMAND_SIZES[packetCmd] + HOST_SEND_PROLOGUE_SIZE);
    }
    
    /**
     * Indexed by PACKET_CMD_ value, so entry order must follow the PACKET_CMD_ constants below;
     * each entry is the payload length after the command byte, and transmitCommand rejects any
     * buffer whose length differs.
     */
    private static final int HOST_SEND_COMMAND_SIZES[] = {0,                                                                         // PACKET_CMD_INVALID
                                                      0                                                                              // PACKET_CMD_GET_RESET_REASON
                                                    , 0                                                                              // PACKET_CMD_SOFT_RESET
                                                    , 0                                                                              // PACKET_CMD_GET_OPERATING_MODE
                                                    , 1                                                                              // PACKET_CMD_GET_FIRMWARE_REVISION
                                                    , 2                                                                              // PACKET_CMD_READ_FLASH
                                                    , 4                                                                              // PACKET_CMD_ERASE_FLASH
                                                    , FLASH_BLOCK_BYTE_SIZE + 4                                                      // PACKET_CMD_WRITE_FLASH
                                                    , 0                                                                              // PACKET_CMD_JUMP_TO_BOOTSECTOR
                                                    , 4                                                                              // PACKET_CMD_SEND_IR_DATA
                                                   };

    /**
     * Codes are consecutive from 0 so they can index HOST_SEND_COMMAND_SIZES directly; a new
     * command needs a constant and a table entry at the same position.
     */
    public static final byte PACKET_CMD_INVALID = 0;
    private static final byte PACKET_CMD_GET_RESET_REASON = PACKET_CMD_INVALID + 1;
    private static final byte PACKET_CMD_SOFT_RESET = PACKET_CMD_GET_RESET_REASON + 1;
    private static final byte PACKET_CMD_GET_OPERATING_MODE = PACKET_CMD_SOFT_RESET + 1;
    private static final byte PACKET_CMD_GET_FIRMWARE_REVISION = PACKET_CMD_GET_OPERATING_MODE + 1;
    private static final byte PACKET_CMD_READ_FLASH = PACKET_CMD_GET_FIRMWARE_REVISION + 1;
    private static final byte PACKET_CMD_ERASE_FLASH = PACKET_CMD_READ_FLASH + 1;
    private static final byte PACKET_CMD_WRITE_FLASH = PACKET_CMD_ERASE_FLASH + 1;
    private static final byte PACKET_CMD_JUMP_TO_BOOTSECTOR = PACKET_CMD_WRITE_FLASH + 1;
    private static final byte PACKET_CMD_SEND_IR_DATA = PACKET_CMD_JUMP_TO_BOOTSECTOR + 1;

    /* Command response definitions */
    public static enum CMD_RESP
    {
        CMD_RESP_INVALID,
        CMD_RESP_ACK,
        CMD_RESP_GENERIC_ERROR,
        CMD_RESP_FRAME_TOO_SMALL,
        CMD_RESP_FRAME_TOO_LARGE,
        CMD_RESP_REDUN_LEN_MISMATCH,
        CMD_RESP_REDUN_CRC_MISMATCH,
        CMD_RESP_COMMAND_INVALID,
        CMD_RESP_COMMAND_LENGTH_MISMATCH,
        CMD_RESP_READ_RESET_REQUIRED,
        CMD_RESP_DATA_INVALID,
        CMD_RESP_DATA_INVALID_RANGE,
        CMD_RESP_FLASH_ERASE_FAILED,
        CMD_RESP_FLASH_WRITE_FAILED,
        CMD_RESP_FLASH_ADDRESS_RANGE,
        CMD_RESP_FLASH_READ_VERIFY,
        CMD_RESP_FLASH_ERASE_REQUIRED,
        CMD_RESP_FLASH_ALREADY_WRITTEN,
        CMD_RESP_COMMAND_FAILED,
        CMD_RESP_NOT_READY
    }
    
    /**
     * Cached once because values() returns a fresh array on each call; marshalCommandReturnValue
     * indexes it with the status byte, so 1 is ACK and 19 is NOT_READY.
     */
    private static final CMD_RESP[] CMD_RESPS = CMD_RESP.values();
    
    /* Receive Command length definitions */
    private static final int[] HOST_RECV_COMMAND_SIZE = {0                      // PACKET_CMD_INVALID
                                                            , 1                 // PACKET_CMD_GET_RESET_REASON
                                                            , 0                 // PACKET_CMD_SOFT_RESET
                                                            , 1                 // PACKET_CMD_GET_OPERATING_MODE
                                                            , 2                 // PACKET_CMD_GET_FIRMWARE_REVISION
                                                            , 0x80              // PACKET_CMD_READ_FLASH
                                                            , 0                 // PACKET_CMD_ERASE_FLASH
                                                            , 0                 // PACKET_CMD_WRITE_FLASH
                                                            , 0                 // PACKET_CMD_JUMP_TO_BOOTSECTOR
                                                            , 0                 // PACKET_CMD_SEND_IR_DATA
                                                        };

    
    private static final String TAG = "Mp600PicCmdInterface"; 

    /*  Singleton class per process */
	private static boolean mInitialized = false;

 	/**
 	 * The handlers belong to the instance while mInitialized is static and shared process-wide, so
 	 * with two instances, one instance's initialize or uninitialize changes the flag the other
 	 * checks.
 	 */
 	private IrDataHandler mIrDataHandler = null;
 	private RgbDataHandler mRgbDataHandler = null;

	/* **************************************************************************
	 * Public Interface
	 * **************************************************************************/	
	
	public void initialize(RgbDataHandler rgbDataHandler, IrDataHandler irDataHandler)
		throws PlatformException
	{
		// A repeated call only logs; it still replaces both handlers and registers the callbacks
		// again.
		if (true == mInitialized)
		{
			Log.i(TAG, "initialize - Interface is already initialized");
		}
		
		// Handlers are stored before registration, so an event arriving as soon as a callback is
		// registered already finds its handler.
		mIrDataHandler = irDataHandler;
		mRgbDataHandler = rgbDataHandler;
		
		// A null handler skips registration for that event type; the other type can still be
		// registered.
		if (null != mIrDataHandler)
		{
			try 
			{
				// On a RemoteException the handler fields stay set and mInitialized keeps its
				// previous value, so after a first failed call, command methods stay blocked.
				Mp600PicServiceHolder.getMp600PicService().registerIrCallback(irCallback);
			} 
			catch (RemoteException e) 
			{
				Log.e(TAG, "registerIrCallback failed - " + e.getMessage());
				throw new PlatformException("registerIrCallback failed - " + e.getMessage());
			}
		}
		
		if (null != mRgbDataHandler)
		{
			try 
			{
				Mp600PicServiceHolder.getMp600PicService().registerRgbCallback(rgbCallback);
			} 
			catch (RemoteException e) 
			{
				Log.e(TAG, "registerRgbCallback failed - " + e.getMessage());
				throw new PlatformException("registerRgbCallback failed - " + e.getMessage());
			}			
		}

		// Set only after every requested registration succeeded; command methods and
		// transmitCommand check this flag before sending.
		mInitialized = true;
	}
	
	/**
	 * Unregisters by passing null to each register method, logs remote failures instead of
	 * throwing, and clears the handlers and the shared flag, so it completes even when the service
	 * cannot be reached.
	 */
	public void uninitialize()
	{
				
		// The IR registration is cleared only if an IR handler was set.
		if (null != mIrDataHandler)
		{
			try 
			{
				Mp600PicServiceHolder.getMp600PicService().registerIrCallback(null);
			} 
			catch (RemoteException e) 
			{
				Log.e(TAG, e.getMessage());
			} 	
			
			// Cleared even when the remote call failed, so the local IR callback stops forwarding.
			mIrDataHandler = null;		
		}
		
		// rgbCallback is assigned at construction, so this branch runs on every call, including
		// when no RGB handler was registered.
		if (null != rgbCallback)
		{
			try 
			{				
				Mp600PicServiceHolder.getMp600PicService().registerRgbCallback(null);
			} 
			catch (RemoteException e) 
			{
				Log.e(TAG, e.getMessage());
			}
			mRgbDataHandler = null;			
		}
		
		mInitialized = false;
	}

	/**
	 * Returns the shared initialized flag, which covers the whole interface rather than IR alone.
	 */
	public boolean isIrInitialized()
    {
      return mInitialized;
    }

    /**
     * Sends the one-byte GET_RESET_REASON packet and maps the second reply byte to RESET_REASON by
     * ordinal.
     */
    public RESET_REASON getResetReason()
    	throws PlatformException
    {
    	// Built as a literal because this command has no payload; its table entry is 0, so a
    	// length of 1 passes transmitCommand.
    	byte[] txBuf = { PACKET_CMD_GET_RESET_REASON };
    	byte[] rxBuf;

        if (false == mInitialized)
        {
            Log.e(TAG, "getResetReason - interface is not initialized");
            throw new IllegalStateException("getResetReason - interface is not initialized");
        }
        
        // A null reply is treated as a transport failure by the check below.
        rxBuf = transmitCommand(txBuf);
        
        if (null == rxBuf)
        {
            Log.e(TAG, "getResetReason - transmitCommand command failed");
            throw new PlatformException("getResetReason - transmitCommand command failed");
        }
        
        // A status byte beyond CMD_RESP makes marshalCommandReturnValue throw
        // ArrayIndexOutOfBoundsException, which is unchecked and so escapes despite the
        // PlatformException signature.
        if (CMD_RESP.CMD_RESP_ACK != marshalCommandReturnValue(rxBuf[0]))
        {
            CMD_RESP cr = marshalCommandReturnValue(rxBuf[0]);
            Log.e(TAG, "getResetReason - PIC returned an unsuccessful return code " + cr.toString());
            throw new PlatformException("getResetReason - PIC returned an unsuccessful return code " + cr.toString());
        }
        
		// Unsigned conversion turns a reply byte of 0xFF into 255, which hits the range check
		// below instead of becoming a negative index.
		int resetReasonInt = makeByteInt(rxBuf[1]);
		RESET_REASON[] resetReasons = RESET_REASON.values();
		
        // RESET_REASON has 11 constants, so values 0 to 10 map to one and 11 or more throws.
        if (resetReasonInt >= resetReasons.length)
        {
      	    Log.e(TAG, "getResetReason - PIC returned an invalid reset reason " + resetReasonInt);
      	    throw new ArrayIndexOutOfBoundsException("getResetReason - PIC returned an invalid reset reason " + resetReasonInt);
        }

      return resetReasons[resetReasonInt];
    }

    /**
     * Same flow as getResetReason: a one-byte packet, an ACK check, then the second reply byte
     * taken as an OPERATING_MODE ordinal, where 0 or 1 is accepted and 2 or more throws.
     */
    public OPERATING_MODE getOperatingMode()
    	throws PlatformException
    {
      	byte[] txBuf = {PACKET_CMD_GET_OPERATING_MODE};
    	byte[] rxBuf;
      	
        if (false == mInitialized)
        {
            Log.e(TAG, "getOperatingMode - interface is not initialized");
            throw new IllegalStateException("getOperatingMode - interface is not initialized");
        }
        
        rxBuf = transmitCommand(txBuf);

        if (null == rxBuf)
        {
            Log.e(TAG, "getOperatingMode - transmitCommand command failed");
            throw new PlatformException("getOperatingMode - transmitCommand command failed");
        }
        
        if (CMD_RESP.CMD_RESP_ACK != marshalCommandReturnValue(rxBuf[0]))
        {
            CMD_RESP cr = marshalCommandReturnValue(rxBuf[0]);
            Log.e(TAG, "getOperatingMode - PIC returned an unsuccessful return code " + cr.toString());
            throw new PlatformException("getOperatingMode - PIC returned an unsuccessful return code " + cr.toString());
        }
        
		int operatingModeInt = makeByteInt(rxBuf[1]);
		OPERATING_MODE[] operatingModes = OPERATING_MODE.values();
        
        if (operatingModeInt >= operatingModes.length)
        {
        	Log.e(TAG, "getOperatingMode - PIC returned an invalid operating mode " + operatingModeInt);
            throw new ArrayIndexOutOfBoundsException("getOperatingMode - PIC returned an invalid operating mode " + operatingModeInt);
        }
      	
      return operatingModes[operatingModeInt];
    }
    
    /**
     * SOFT_RESET has no payload and returns no data, so only the status byte is checked.
     */
    public void doSoftReset()
    	throws PlatformException
   	{
		byte[] txBuf = {PACKET_CMD_SOFT_RESET};
    	byte[] rxBuf;

        if (false == mInitialized)
        {
            Log.e(TAG, "doSoftReset - interface is not in initialized");
            throw new IllegalStateException("doSoftReset - interface is not initialized");
        }
        
        rxBuf = transmitCommand(txBuf);
        
        if (null == rxBuf)
        {
            Log.e(TAG, "doSoftReset - transmitCommand command failed");
            throw new PlatformException("doSoftReset - transmitCommand command failed");
        }

        if (CMD_RESP.CMD_RESP_ACK != marshalCommandReturnValue(rxBuf[0]))
        {
            CMD_RESP cr = marshalCommandReturnValue(rxBuf[0]);
            Log.e(TAG, "doSoftReset - PIC returned an unsuccessful return code " + cr.toString());
            throw new PlatformException("doSoftReset - PIC returned an unsuccessful return code " + cr.toString());
        }
	}
    
    /**
     * Returns once the PIC acknowledges the command; nothing here waits for or verifies the mode
     * change, which getOperatingMode can report afterwards.
     */
    public void jumpToBootsector()
    	throws PlatformException
    {
    	byte[] txBuf = {PACKET_CMD_JUMP_TO_BOOTSECTOR};
    	byte[] rxBuf;

        if (false == mInitialized)
        {
            Log.e(TAG, "jumpToBootsector - interface is not in initialized");
            throw new IllegalStateException("jumpToBootsector - interface is not initialized");
        }
        
        rxBuf = transmitCommand(txBuf);

        if (null == rxBuf)
        {
            Log.e(TAG, "jumpToBootsector - transmitCommand command failed");
            throw new PlatformException("jumpToBootsector - transmitCommand command failed");
        }
     
        if (CMD_RESP.CMD_RESP_ACK != marshalCommandReturnValue(rxBuf[0]))
        {
            CMD_RESP cr = marshalCommandReturnValue(rxBuf[0]);
            Log.e(TAG, "jumpToBootsector - PIC returned an unsuccessful return code " + cr.toString());
            throw new PlatformException("jumpToBootsector - PIC returned an unsuccessful return code " + cr.toString());
        }
   	}

    /**
     * Requests the revision of the firmware in the given sector with a two-byte packet, the
     * command code then the mode ordinal.
     */
    public int getFirmwareRevision(OPERATING_MODE operatingMode)
  	throws PlatformException
    {
    	byte[] txBuf;
    	byte[] rxBuf;
		
       	if (false == mInitialized)
        {
            Log.e(TAG, "getFirmwareRevision - interface is not initialized");
            throw new IllegalStateException("getFirmwareRevision - interface is not initialized");
        }
        
        // getTxCmdBufSize gives 1 + 1 = 2, matching the length check in transmitCommand.
        txBuf = new byte[getTxCmdBufSize(PACKET_CMD_GET_FIRMWARE_REVISION)];
        byte txOffset = 0; 
        txBuf[txOffset] = PACKET_CMD_GET_FIRMWARE_REVISION;
        txOffset++;
        // A null operatingMode throws NullPointerException here, before anything is sent.
        txBuf[txOffset] = (byte) operatingMode.ordinal();

        rxBuf = transmitCommand(txBuf);
        
        if (null == rxBuf)
        {
        	Log.e(TAG, "getFirmwareRevision - transmitCommand command failed");
        	throw new PlatformException("getFirmwareRevision - transmitCommand command failed");
        }
        
        // After ACK the revision sits little-endian in bytes 1 and 2; e.g. 0x34 then 0x12 combine
        // to 0x1234 = 4660.
        if (CMD_RESP.CMD_RESP_ACK != marshalCommandReturnValue(rxBuf[0]))
        {
            CMD_RESP cr = marshalCommandReturnValue(rxBuf[0]);
       		Log.e(TAG, "getFirmwareRevision - PIC returned an unsuccessful return code " + cr.toString());
       		throw new PlatformException("getFirmwareRevision - PIC returned an unsuccessful return code " + cr.toString());    
        }
         
        // TODO: ASSERT rxBuf.legnth == 3
    	return makeByteInt(rxBuf[1]) + (makeByteInt(rxBuf[2])<<8);  
    }
 
    /**
     * Erases the 128-byte block starting at blockAddress; the address must be block aligned, and
     * only its low 16 bits are sent.
     */
    public void eraseFlashBlock(int blockAddress)
	throws PlatformException
    {
    	byte[] txBuf;
    	byte[] rxBuf;
    	
        if (false == mInitialized)
        {
            Log.e(TAG, "eraseFlashBlock - The interface is not initialized");
            throw new IllegalStateException("eraseFlashBlock - interface is not initialized");
        }

        // Checked before the packet is built, so a misaligned address never reaches the PIC.
        if (0 != (blockAddress & FLASH_BOUNDARY_MASK))
        {
        	Log.e(TAG, "eraseFlashBlock - blockAddress is not block aligned " + blockAddress);
        	throw new IllegalArgumentException("eraseFlashBlock - blockAddress is not block aligned " + blockAddress);
        }

               
      	// Five bytes: command, the two unlock keys, then the address low byte and high byte.
      	txBuf = new byte[getTxCmdBufSize(PACKET_CMD_ERASE_FLASH)];
      	byte txOffset = 0;
      	txBuf[txOffset] = PACKET_CMD_ERASE_FLASH;
      	txOffset++;
      	txBuf[txOffset] = FLASH_UNLOCK_KEY_1;
      	txOffset++;
      	txBuf[txOffset] = FLASH_UNLOCK_KEY_2;
      	txOffset++;
      	
      	// Little-endian address: 0x1280 sends 0x80 then 0x12; bits above 16 are dropped, so
      	// 0x11280 sends the same two bytes.
      	txBuf[txOffset] = (byte) (blockAddress & 0xFF);
      	txOffset++;
	  	txBuf[txOffset] = (byte) ((blockAddress >> 8) & 0xFF);
		
	  	rxBuf = transmitCommand(txBuf);
        
	  	if (null == rxBuf)
	   	{
	   		Log.e(TAG, "eraseFlashBlock - transmitCommand command failed");
	   		throw new PlatformException("eraseFlashBlock - transmitCommand command failed");
        }
        
	   	if (CMD_RESP.CMD_RESP_ACK != marshalCommandReturnValue(rxBuf[0]))
	   	{
	   		CMD_RESP cr = marshalCommandReturnValue(rxBuf[0]);
	   		Log.e(TAG, "eraseFlashBlock - PIC returned an unsuccessful return code " + cr.toString());
	   		throw new PlatformException("eraseFlashBlock - PIC returned an unsuccessful return code " + cr.toString());
	   	}         
    }

    /**
     * Sends one packet of command, unlock keys, little-endian address and the 128 data bytes; the
     * alignment and 16-bit address rules of eraseFlashBlock apply here too.
     */
    public void writeFlashBlock(int blockAddress, byte[] blockData)
	throws PlatformException
    {
    	byte[] txBuf;
    	byte[] rxBuf;
    	    	
      	if (false == mInitialized)
      	{
      		Log.e(TAG, "writeFlashBlock - The interface is not initialized");
      		throw new IllegalStateException("writeFlashBlock - interface is not initialized");
      	}
      
      	// Rejecting null or wrong-length data here guarantees that the arraycopy below copies
      	// exactly one full block.
      	if ( (0 != (blockAddress & FLASH_BOUNDARY_MASK)) || (null == blockData) || (FLASH_BLOCK_BYTE_SIZE != blockData.length))
      	{
      		Log.e(TAG, "writeFlashBlock - blockAddress is not block aligned " + blockAddress);
      		throw new IllegalArgumentException("writeFlashBlock - blockAddress is not block aligned " + blockAddress);
      	}
      	
    	// From the table this is 128 + 4 + 1 = 133 bytes.
    	int bufSize = getTxCmdBufSize(PACKET_CMD_WRITE_FLASH);
      	if (0 == bufSize)
      	{
      		Log.e(TAG, "writeFlashBlock - getTxCmdBufSize returned zero");
      		throw new PlatformException("writeFlashBlock - getTxCmdBufSize returned zero");
      	}
      	
   	  	txBuf = new byte[bufSize];
   	    byte txOffset = 0;
   	    txBuf[txOffset] = PACKET_CMD_WRITE_FLASH; 
   	    txOffset++;
   	    txBuf[txOffset] = FLASH_UNLOCK_KEY_1;
   	    txOffset++;
   	    txBuf[txOffset] = FLASH_UNLOCK_KEY_2;
   	    txOffset++;
   		txBuf[txOffset] = (byte) (blockAddress & 0xFF);
	   	txOffset++;
	   	txBuf[txOffset] = (byte) ((blockAddress >> 8) & 0xFF);
		txOffset++;
		// Data starts at offset 5 and fills bytes 5 to 132 of the 133-byte buffer.
		System.arraycopy(blockData, 0, txBuf, txOffset, blockData.length);
		
	  	rxBuf = transmitCommand(txBuf);
        
	  	if (null == rxBuf)
	   	{
	   		Log.e(TAG, "writeFlashBlock - transmitCommand command failed");
	   		throw new PlatformException("writeFlashBlock - transmitCommand command failed");
        }
        
	   	if (CMD_RESP.CMD_RESP_ACK != marshalCommandReturnValue(rxBuf[0]))
	   	{
	   		CMD_RESP cr = marshalCommandReturnValue(rxBuf[0]);
	   		Log.e(TAG, "writeFlashBlock - PIC returned an unsuccessful return code " + cr.toString());
	   		throw new PlatformException("writeFlashBlock - PIC returned an unsuccessful return code " + cr.toString());
	   	}     
    }

    /**
     * Reads the 128-byte block at an aligned address and returns a new array holding just the
     * data, without the status byte.
     */
    public byte[] readFlashBlock(int blockAddress)
	throws PlatformException
    {
    	byte[] txBuf;
    	byte[] rBuf;
    	byte[] rxBuf;
    	
        if (false == mInitialized)
        {
            Log.e(TAG, "readFlashBlock - The interface is not initialized");
            throw new IllegalStateException("readFlashBlock - interface is not initialized");
        }

        if (0 != (blockAddress & FLASH_BOUNDARY_MASK))
        {
        	Log.e(TAG, "readFlashBlock - blockAddress is not block aligned " + blockAddress);
        	throw new IllegalArgumentException("readFlashBlock - readFlashBlock is not block aligned " + blockAddress);
        }
      
    	
      	// Three bytes: command, then little-endian address.
      	txBuf = new byte[getTxCmdBufSize(PACKET_CMD_READ_FLASH)];
      	byte txOffset = 0;
      	txBuf[txOffset] = PACKET_CMD_READ_FLASH;
      	txOffset++;
      	txBuf[txOffset] = (byte) (blockAddress & 0xFF);
      	txOffset++;
	  	txBuf[txOffset] = (byte) ((blockAddress >> 8) & 0xFF);
		
	  	rxBuf = transmitCommand(txBuf);
        
	  	if (null == rxBuf)
	   	{
	   		Log.e(TAG, "readFlashBlock - transmitCommand command failed");
	   		throw new PlatformException("readFlashBlock - transmitCommand command failed");
        }
        
	   	if (CMD_RESP.CMD_RESP_ACK != marshalCommandReturnValue(rxBuf[0]))
	   	{
	   		CMD_RESP cr = marshalCommandReturnValue(rxBuf[0]);
	   		Log.e(TAG, "readFlashBlock - PIC returned an unsuccessful return code " + cr.toString());
	   		throw new PlatformException("readFlashBlock - PIC returned an unsuccessful return code " + cr.toString());
	   	}             
			
	   	// TODO: assert that rxBuf.length == FLASH_BLOCK_BYTE_SIZE + 1
	   	rBuf = new byte[FLASH_BLOCK_BYTE_SIZE];
	   	// Skips the status byte at index 0; a reply shorter than 129 bytes makes this copy throw
	   	// IndexOutOfBoundsException.
	   	System.arraycopy(rxBuf, 1, rBuf, 0, FLASH_BLOCK_BYTE_SIZE);
        return rBuf;
    }
    
    /**
     * Sends one IR code; returns false when the PIC answers NOT_READY, true on ACK, and throws for
     * any other status.
     */
    public boolean sendIrData(IR_PROTOCOL irProtocol, byte customerHigh, byte customerLow, byte irCmd) throws PlatformException
    {
		byte[] txBuf;
    	byte[] rxBuf;
    	
        if (false == mInitialized)
        {
            Log.e(TAG, "sendIrData - interface is not initialized");
            throw new IllegalStateException("sendIrData - interface is not initialized");
        }

       	txBuf = new byte[getTxCmdBufSize(PACKET_CMD_SEND_IR_DATA)];
        byte txOffset = 0; 
        txBuf[txOffset] = PACKET_CMD_SEND_IR_DATA;
        txOffset++;
        // Payload order mirrors an incoming IR event: protocol ordinal, customer high, customer
        // low and command, giving a five-byte packet.
        txBuf[txOffset] = (byte) irProtocol.ordinal();
        txOffset++;
        txBuf[txOffset] = customerHigh;
        txOffset++;      
        txBuf[txOffset] = customerLow;
        txOffset++;      
        txBuf[txOffset] = irCmd;
 
        rxBuf = transmitCommand(txBuf);
        
        if (null == rxBuf)
        {
        	Log.e(TAG, "sendIrData - transmitCommand command failed");
        	throw new PlatformException("sendIrData - transmitCommand command failed");
        }
        
        // Decoded once here because NOT_READY needs its own branch before the ACK check.
        CMD_RESP cr = marshalCommandReturnValue(rxBuf[0]);
        if (CMD_RESP.CMD_RESP_NOT_READY == cr)
        {
        	return false;
        }
        else if (CMD_RESP.CMD_RESP_ACK != cr)
        {
            Log.e(TAG, "sendIrData - PIC returned an unsuccessful return code " + cr.toString());
            throw new PlatformException("sendIrData - PIC returned an unsuccessful return code " + cr.toString());
        }
        
        return true;
    }
 
    /* **************************************************************************
	 * Helper Methods
	 * **************************************************************************/	
	
    private static CMD_RESP marshalCommandReturnValue(byte response)
	throws PlatformException
    {
      	// Unsigned, so that status bytes 0x80 and above give 128 to 255 and fail the range check
      	// instead of indexing with a negative number.
      	int intResponseOrdinal = makeByteInt(response);

      	// CMD_RESP has 20 constants, so 0 to 19 are valid and 20 or more throws.
      	if (intResponseOrdinal >= CMD_RESPS.length)
      	{
      		throw new ArrayIndexOutOfBoundsException("marshalCommandReturnValue - intResponseOrdinal = " + intResponseOrdinal);
      	}
      	
      	return (CMD_RESPS[intResponseOrdinal]);
    }

    /**
     * Shared send path: checks state and length, then forwards the buffer to the service and
     * returns whatever executeCommand gives back; callers check the result for null.
     */
    private byte[] transmitCommand(byte[] transmitBuffer) 
    	throws PlatformException
    {
       	// Checked again here, so no path reaches the service before initialize.
       	if (false == mInitialized)
       	{
       		Log.e(TAG, "transmitCommand - Interface isn't initialized");
       		throw new IllegalStateException("transmitCommand - Interface isn't initialized");
       	}

    	if (null == transmitBuffer)
    	{
       		Log.e(TAG, "transmitCommand - transmitBuffer is null");
       		throw new IllegalArgumentException("transmitCommand - transmitBuffer is null");
    	}

           
    	// The first byte selects the expected payload size; e.g. a READ_FLASH buffer must be 1 + 2
    	// = 3 bytes. A first byte outside the table throws ArrayIndexOutOfBoundsException from
    	// this lookup.
    	int expectedTransmitSize = HOST_SEND_PROLOGUE_SIZE + HOST_SEND_COMMAND_SIZES[makeByteInt(transmitBuffer[0])];
    	if (expectedTransmitSize != transmitBuffer.length )
    	{
       		Log.e(TAG, "transmitCommand - Expected transmit size " + expectedTransmitSize +
       				   " doesn't match actual transmit size " + transmitBuffer.length);
       		throw new IllegalArgumentException("transmitCommand - Transmit size doesn't match");
        }
        
        try
    	{
    		// The service is fetched on every call, so Mp600PicServiceHolder can reconnect after
    		// the binder dies.
    		return Mp600PicServiceHolder.getMp600PicService().executeCommand(transmitBuffer);
    	}
    	catch (RemoteException e)
    	{
    		// Remote failures, including the service not being registered, become a
    		// PlatformException that carries only the message.
    		throw new PlatformException(e.getMessage());
    	}
    }
    
	/**
	 * Widens a byte as unsigned, e.g. (byte) 0xFF gives 255 rather than -1.
	 */
	private static int makeByteInt(byte b)
	{
		return ((int) b) & 0xFF;
	}
}
