package com.pax.api;

import android.util.Log;

import com.pax.api.model.DEVICE_INFO;

import java.io.IOException;

import pax.util.ApComNative;
import pax.util.DevUtils;
import pax.util.OsPaxApi;
import pax.util.PaxUtil;
import pax.util.RpcClient;

/**
 * Implement the set of Dev device communication interfaces
 * 
 */
public class PortManager {
	private static final String TAG = "PortManager";
	
	/**
	 * Created on first getInstance call and reused; finalize sets it back to null, so the next
	 * getInstance builds a fresh instance.
	 */
	private static PortManager uniqueInstance; // handle to PortManager instance.
	private RpcClient mRpcClient;
	private boolean isD800;
	/**
	 * True only after ApComNative.open succeeded for D800 channel 0; close and reset on that
	 * channel fail with code 3 while it is false.
	 */
	private boolean apComIsOpen = false;
	
	/**
	 * A failure to get the RPC client becomes code 99. On success the instance registers itself
	 * with RpcClient, and finalize later removes it.
	 */
	private PortManager() throws PortException{
		try {
			mRpcClient = RpcClient.getInstance();
		} catch (PosSideException e) {
			e.printStackTrace();
			throw new PortException(99);
		}
		// add myself to mRpcClient list
		RpcClient.synManagersStatus(this, true);
		
		// Read once here. Every port method uses it to send D800 channel 0 to ApComNative and to
		// pass D800 channel 1 to OsPaxApi as channel 0.
		isD800 = PaxUtil.isD800();
	}
	
	/**
	 * Verify whether the current device supports this channel
	 * 
	 * @param channel
	 * @return true : support
	 * 			false:not support
	 */
	private boolean isSupportChannel(byte channel) {
		return true;	
	}
	
	/**
	 * <p>Description:create PortManager instance</p>
	 * @return
	 * 		 PortManager 
	 * @throws PortException 
	 */
	public static PortManager getInstance() throws PortException {
		// Later calls return the same instance until finalize clears it.
		if (uniqueInstance == null) {
			uniqueInstance = new PortManager();
		}
		return uniqueInstance;
	}
	
	
	/**
	 * Returns false for the six listed 115200-baud settings with 7 or 8 data bits and odd or even
	 * parity, ignoring case; any other string passes.
	 */
	private boolean checkAttr(String attr) {
    	if (attr.equalsIgnoreCase("115200,7,o,1")
    	|| attr.equalsIgnoreCase("115200,7,e,1")
    	|| attr.equalsIgnoreCase("115200,7,e,2")
    	|| attr.equalsIgnoreCase("115200,8,o,1")
    	|| attr.equalsIgnoreCase("115200,8,e,1")
    	|| attr.equalsIgnoreCase("115200,8,e,2")) {
    		return false;
    	}
    	
    	
		return true;
	}
	/**
	 * attr is the caller's text and attrBytes is its NUL-terminated bytes. Only the D800 channel 0
	 * path parses attr; every other path passes attrBytes to OsPaxApi.
	 */
	private void portOpenEx(byte channel, String attr, byte[] attrBytes) throws PortException {

        if (!isSupportChannel(channel)) {
            throw new PortException(2);
        }
        
        if (channel == 0 && isD800) {
        	// After upper-casing, the parity byte passed to ApComNative is 'N', 'E' or 'O'
        	// whichever case the caller used.
        	attr = attr.toUpperCase();
        	String[] params = attr.split(",");
        	// Exactly four comma-separated fields are required. For example, "9600,8,n,1" opens
        	// with 9600, 8, 'N', 1.
        	if (params.length != 4 || !checkAttr(attr)) {
        		throw new PortException(-2);
        	}
        	
        	try {
        		// Non-numeric baud, data-bit or stop-bit fields throw NumberFormatException, which
        		// is reported as code -2.
        		ApComNative.open(Integer.parseInt(params[0]), Integer.parseInt(params[1]),(byte) params[2].charAt(0), Integer.parseInt(params[3]));
        		// Set only after open returns without throwing.
        		apComIsOpen = true;
        	} catch (NumberFormatException e) {
        		Log.e(TAG, "open serial port failed, NumberFormatException");
        		throw new PortException(-2);
        	}
        	
        	return;
        }
        
        try {
            // On a D800, channel 1 reaches the native layer as channel 0; all other channels pass
            // unchanged.
            byte ret = OsPaxApi.PortOpen(channel == 1 && isD800 ? (byte)0 : channel, attrBytes);
            if(ret != 0) {
                throw new PortException(ret);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw new PortException(e.getMessage());
        }
        catch (UnsatisfiedLinkError e){
    		// Means the native method is absent on this device; reported as code 100.
    		throw new PortException(100);
    	} 
	}


   /**
	* Open com port
	*    * <p>Description:open com port</p>
	*
	*    * @param channel
	*                   1-2 channel, actually is CH_COM1.. etc
	*    * @param attr
	*                   format "ulBaudRate, ucDataBits, ucParity, ucStopBits"
	*                ulBaudRate:
	*    BPS_1200=1200
	*    BPS_2400=2400
	*    BPS_4800=4800
	*    BPS_9600=9600
	*    BPS_19200=19200
	*    BPS_38400=38400
	*    BPS_57600=57600
	*    BPS_115200=115200
	*
	*    **        ucDataBits:  DATA_BITS_7=7    DATA_BITS_8=8
	*    **        ucParity: PARITY_NONE='n' 'N'    PARITY_EVEN='e' 'E'    PARITY_ODD ='o' 'O'
	*    **        ucStopBits    :    STOP_BITS_1=1    STOP_BITS_2=2
	 *    <p/>
	*    * @throws PortException
	*/
    public void portOpen(byte channel, String attr) throws PortException {
        // A null attr is accepted only for channel 11, which then opens as "115200,8,n,1". attr
        // itself stays null there, but it is only parsed for channel 0.
        byte[] attrBytes = null;
        if ((attr != null) && (attr != "")) {
            // The bytes carry a trailing NUL terminator; getBytes uses the platform default
            // charset.
            attrBytes = (attr + "\0").getBytes();
        } else {
            if (channel != 11) {
                throw new PortException(98, "attr cannot be null or an empty string");
            }
            else {
                attrBytes = ("115200,8,n,1"+ "\0").getBytes();
            }
        }
        // With multi-lock support the call runs without mRpcClient.mLock; otherwise all port calls
        // serialize on that shared lock.
        if (PaxUtil.isMultiLockSupport()) {
            portOpenEx(channel, attr, attrBytes);
        }
        else {
		synchronized (mRpcClient.mLock) {
            portOpenEx(channel, attr, attrBytes);
        }
    }

    }

    private void portCloseEx(byte channel) throws PortException{
    	if (!isSupportChannel(channel)) {
            throw new PortException(2);
        }
    	
    	// Closing D800 channel 0 requires an earlier successful open through this instance;
    	// otherwise code 3.
    	if (channel == 0 && isD800) {
    		if (!apComIsOpen) {
				throw new PortException(3);
        	}
    		 
    		ApComNative.close();
    		// Cleared after close, so a second close or a reset fails with code 3.
    		apComIsOpen = false;
    		return;
    	}
    	
        	try {
                byte ret = OsPaxApi.PortClose(channel == 1 && isD800 ? (byte)0 : channel);
	            if(ret != 0) {
	                throw new PortException(ret);
	            }
	        } catch (IOException e) {
	            Log.e(TAG, e.getMessage());
	            throw new PortException(e.getMessage());
	        } catch (UnsatisfiedLinkError e ){
	    		throw new PortException(100);
	    	} 
        
    }

	/**
	 * Closes a com port
	 * <p>
	 * 
	 * @param channel
   *            1-2 channel, actually is CH_COM1/CH_COM2
	 * @throws PortException
	 * 
	 */
    public void portClose(byte channel) throws PortException {
        if (PaxUtil.isMultiLockSupport()) {
            portCloseEx(channel);
        }
        else {
			synchronized (mRpcClient.mLock) {
                portCloseEx(channel);
            }
        }
    }

    private void portResetEx(byte channel) throws PortException{
    	if (channel == 0 && isD800) {
    		if (!apComIsOpen) {
				throw new PortException(3);
        	}
        	// On the D800 channel 0 path, reset only clears the ApComNative buffer.
        	ApComNative.clear_buffer();
        	return;
        }
    	else{
    	
        try {
            byte ret =  OsPaxApi.PortReset(channel == 1 && isD800 ? (byte)0 : channel);
            if(ret != 0) {
                throw new PortException(ret);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw new PortException(e.getMessage());
        } catch (UnsatisfiedLinkError e ){
    		throw new PortException(100);
    	} 
    	}
    	
    }

	/**
	 * Clear COM port circular receive buffer or transmit circular buffer
	 * <p>
	 * 
	 * @param channel
	 *            collected with "const.java"
	 * @throws PortException
	 * 
	 */
    public void portReset(byte channel) throws PortException {
    	
    	// check channel param
    	if (!isSupportChannel(channel)) {
            throw new PortException(2);
        }
    	
    	if (PaxUtil.isMultiLockSupport()) {
            portResetEx(channel);
        }
        else {
			synchronized (mRpcClient.mLock) {
                portResetEx(channel);
            }
        }
	}

    private void portSendsEx(byte channel, byte[] buf) throws PortException {
    	if (channel == 0 && isD800) {
    		
    		// Only -19 is mapped to code 3; any other result returns normally.
    		int res = ApComNative.send(buf);
		  	// -19: serial port not opened
		  	if (res == -19) {
	    		throw new PortException(3);
		  	}
		  	
    		return;
    	}
    	
    	try {
            // The whole buffer is sent; portSends has already rejected null.
            byte ret =  OsPaxApi.PortSends(channel == 1 && isD800 ? (byte)0 : channel, buf, buf.length);
            if(ret != 0) {
                throw new PortException(ret);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw new PortException(e.getMessage());
        }
    	catch (UnsatisfiedLinkError e){
    		throw new PortException(100);
    	} 
    }


	/**
	 * Send specified length data
	 * <p>
	 * 
	 * @param channel
	 * @param str
	 *            data to send
	 * @throws PortException
	 * 
	 */
	public void portSends(byte channel, byte[] str) throws PortException {
		// check param str
		if (str == null) {
			throw new PortException(98,"str cannot be null.");
		} 

		// check channel param
		if (!isSupportChannel(channel)) {
			throw new PortException(2);
		}
		
		if (PaxUtil.isMultiLockSupport()) {
            portSendsEx(channel, str);
        } else {
			synchronized (mRpcClient.mLock) {
				portSendsEx(channel, str);
			}
        }
    }


    private byte[] portRecvsEx(byte channel, int usRcvLen, int usTimeoutMs) throws PortException {
        // usRcvLen is already greater than 0. On the D800 channel 0 path this is scratch space for
        // each recv call.
        byte[] buf = new byte[usRcvLen];
        
    	if (channel == 0 && isD800) {
    		// The timeout counts from here across all recv calls, not per call.
    		long t1 = System.currentTimeMillis();
    		byte[] recv = new byte[usRcvLen];
    		int len = usRcvLen;
    		int total = 0;
    		int actually_read = len;
    		int i = 0;
    		// keep reading until the requested length arrives or the timeout elapses
    		while(true) {
    			// Each call asks only for the bytes still missing and writes them to buf from
    			// index 0. The chunk is then appended to recv at offset i.
    			actually_read = ApComNative.recv(buf, len, usTimeoutMs);
	    		long t2 = System.currentTimeMillis();
	    		
	    		// A timeout with no data at all is code -1. Once any byte has arrived, a timeout
	    		// returns the partial data instead; for example, 4 of 10 requested bytes gives a
	    		// 4-byte array.
	    		if(actually_read == 0 && i == 0 && usTimeoutMs >= 0 && t2 - t1 > usTimeoutMs) 	
	    			throw new PortException(-1);
	    		if(actually_read == -19) 	
		    		throw new PortException(3);
	    		// Any other negative result becomes the exception code unchanged.
	    		if(actually_read < 0) 	
	    			throw new PortException(actually_read);
	    		if(actually_read > 0) {
	    			System.arraycopy(buf, 0, recv, i, actually_read);
	    			i += actually_read;
	    			total += actually_read;
	    			len -= actually_read;
	    		}
	    		
	    		// Checked after copying, so bytes from the final call are kept.
	    		if (usTimeoutMs >= 0 && t2 - t1 > usTimeoutMs)
	    			break;
	    		
	    		if (len <= 0)
	    			break;	
	    		
    		 }
    		
    		// Both branches return exactly the total bytes received.
    		if(total >= usRcvLen){
    			buf = new byte[total];
    			System.arraycopy(recv, 0, buf, 0, total);
    			return buf;
    		}
    		else{
    			byte[] p_out = new byte[total];
    			System.arraycopy(recv, 0, p_out, 0, total);
    			return p_out;
    		}
    	}
    	
    	else{
        try {
            // A negative count is an error code. Otherwise the result is trimmed to in_len, so it
            // may hold fewer bytes than requested, even zero.
            int in_len = OsPaxApi.PortRecvs(channel == 1 && isD800 ? (byte)0 : channel, buf, usRcvLen, usTimeoutMs);
            if(in_len < 0) {
                throw new PortException(in_len);
            }
            
	        byte[] out = new byte[in_len];
	        System.arraycopy(buf, 0, out, 0, in_len);
	        buf = out;
            
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw new PortException(e.getMessage());
        } catch (UnsatisfiedLinkError e){
    		throw new PortException(100);
    	} 
    	
    	return buf;
    	}
    	
    }


	/**
	 * Receives the specified length data
	 * <p>
	 * 
	 * @param channel
	 *            CH_COM1,CH_COM2
	 * @param usRcvLen
	 *            the length of received data
	 * @param usTimeoutMs
	 *            wait time, unit ms, if the receive length of data does not
	 *            reach usRcvLen,wait usTimeoutMs, and it returns the actually
	 *            length length of data. if usTimeoutMs is 0, returns immediately
	 *            and it returns the actually length of the data. if usTimeoutMs
	 *            is -1, the function will be blocked until receiving usRcvLen
	 *            bytes data
	 * @return Receive data
	 * @throws PortException
	 * 
	 */
	public byte[] portRecvs(byte channel, int usRcvLen, int usTimeoutMs) throws PortException {
        // check usRcvLen param
        if (usRcvLen <= 0) {
            throw new PortException(98, "usRcvLen must be greater than 0 ");
        }

		// check channel param
		if (!isSupportChannel(channel)) {
            throw new PortException(2);
        }
		
		// call rpc server
		byte[] recvData = null;
		if (PaxUtil.isMultiLockSupport()) {
            recvData = portRecvsEx(channel, usRcvLen, usTimeoutMs);
        }
        else {
	        synchronized (mRpcClient.mLock) {
	            recvData = portRecvsEx(channel, usRcvLen, usTimeoutMs);
	        }
        }
		
		return recvData;
    }

    private byte portTxPoolCheckEx(byte channel) throws PortException{
    	try {
            byte ret =  OsPaxApi.PortTxPoolCheck(channel == 1 && isD800 ? (byte)0 : channel);
            // 0 and 1 are the idle and busy results; anything else is an error code.
            if((ret == 0) || (ret == 1)) {
                return ret;
            }
            throw new PortException(ret);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw new PortException(e.getMessage());
        }
			 catch (UnsatisfiedLinkError e ){
    		throw new PortException(100);
    	} 
    	
    }


	/**
	 * Check if message queue is full
	 * <p>
	 * 
	 * @param channel
	 *            CH_COM1,CH_COM2
	 * @return Return 1, COM is busy. Return 0, COM is idle.
	 * @throws PortException
	 * 
	 */
	public byte portTxPoolCheck(byte channel) throws PortException {
      // check channel param
  	if (!isSupportChannel(channel)) {
          throw new PortException(2);
      }

    	// D800 channel 0 skips the lock and the 0/1 check. getTxSize is narrowed to byte, so 200
    	// would come back as -56.
    	if (channel == 0 && isD800) {
    		return (byte) ApComNative.getTxSize(); 
    	}
	    	
	    if (PaxUtil.isMultiLockSupport()) {
	        return this.portTxPoolCheckEx(channel);
	    }
	    else {
			synchronized (mRpcClient.mLock) {
		        return this.portTxPoolCheckEx(channel);
		    }
      }
  }
  
	private byte[] portPeepEx(byte channel, short usWantLen) throws PortException {
		// portPeep has already required usWantLen > 0, so this allocates at most 32767 bytes.
		byte[] buf = new byte[usWantLen];
		try {
			int readLen = OsPaxApi.PortPeep(channel == 1 && isD800 ? (byte)0 : channel, buf, usWantLen);
			if (readLen < 0) {
				// The code is narrowed to byte, so -2 and -3 are kept as is but -240 is stored as
				// 16.
				if(readLen == -2) {
					throw new PortException((byte) readLen,"Channel number wrong.");
				}
				else if(readLen == -3) {
					throw new PortException((byte) readLen,"Unopened channel.");
				}
				else if (readLen == -240) {
					throw new PortException((byte) readLen,"Modem is running.");
				}
				throw new PortException((byte) readLen);
			}
			byte[] out = new byte[readLen];
			System.arraycopy(buf, 0, out, 0, readLen);
			return out;
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw new PortException(e.getMessage());
		}
		catch (UnsatisfiedLinkError e ){
    		throw new PortException(100);
    	} 
	}

	/**
	 * Read specified length data, but doesn't change the fifo
	 * 
	 * @param channel
	 *            CH_COM1,CH_COM2
	 * @param usWantLen
	 *            want to read the data length
	 * @return
	 * @throws PortException
	 * 
	 */
	public byte[] portPeep(byte channel, short usWantLen) throws PortException {
		// check channel param
		if (!isSupportChannel(channel)) {
            throw new PortException(2);
        }

        // Peek is not offered on the D800 ApCom channel; reported as code 2.
        if (channel == 0 && isD800) {
            throw new PortException(2);
        }

        // check usWantLen param
		if (usWantLen <= 0) {
            throw new PortException(98, "want_len must be greater than 0 ");
        }

		byte[] peepData = null;
		if (PaxUtil.isMultiLockSupport()) {
            peepData = this.portPeepEx(channel, usWantLen);
        }
        else {
			synchronized (mRpcClient.mLock) {
		        peepData = this.portPeepEx(channel, usWantLen);
		    }
        }
		
		return peepData;
	}


    private void portUsbSwitchEx(boolean mode) throws PortException{
        try {
            // true is sent as 1 and false as 0; the native result is not checked.
            byte m = 0;
            if (mode) {
                m = 1;
            }
            OsPaxApi.usbSwitch(m);
        } catch (IOException e) {
            e.printStackTrace();
            throw new PortException(e.getMessage());
        }
        catch (UnsatisfiedLinkError e ){
			throw new PortException(100);
		} 
		
	}


	/**
	 * 
	 * <p>
	 * Description:usb device switch
	 * </p>
	 * 
	 * @param mode
	 *            boolean type.the mode of switch
	 * @throws PortException
	 * 
	 * 
	 */
	public void portUsbSwitch(boolean mode) throws PortException {
	    if (PaxUtil.isMultiLockSupport()) {
            this.portUsbSwitchEx(mode);
        }
        else {
			synchronized (mRpcClient.mLock) {
		        this.portUsbSwitchEx(mode);
		    }
        }
	    
    } 


    private int portAvailableDataLenEx(byte channel) throws PortException{

        // Not offered on the D800 ApCom channel; reported as code 2, as portPeep does.
        if (channel == 0 && isD800) {
            throw new PortException(2);
        }

        try {
            // On a D800, channel 1 reaches the native layer as channel 0.
            int  readLen = OsPaxApi.PortAvailableDataLen(channel == 1 && isD800 ? (byte)0 : channel);
            if (readLen < 0) {
                if(readLen == -2) {
                    throw new PortException((byte) readLen,"Channel number wrong.");
                }
                else if(readLen == -3) {
                    throw new PortException((byte) readLen,"Unopened channel.");
                }
                else if (readLen == -240) {
                    throw new PortException((byte) readLen,"Modem is running.");
                }
                // Other negative codes are also narrowed to byte.
                throw new PortException((byte) readLen);
            }
            return readLen;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw new PortException(e.getMessage());
        }
        catch (UnsatisfiedLinkError e ){
        	throw new PortException(100);
		}
        
    }


    /**
     * 
     * <p>Description:get the length of valid data which received in the back </p>
     * @param channel
     * 			  Channel can be PORT_COM1-2 , USB
     * @return
     *		The length of the actually read data, if fail it returns ERROR
     *		ERROR is the parameter error, I / O error, DEV_XXX can be value
     * @throws PortException
     * 
     */
    public int portAvailableDataLen(byte channel) throws PortException{
        // Only an initial value; errors throw instead of returning it.
        int readLen = -1; 
        if (PaxUtil.isMultiLockSupport()) {
            readLen = this.portAvailableDataLenEx(channel);
        }
        else {
			synchronized (mRpcClient.mLock) {
                readLen = this.portAvailableDataLenEx(channel);
		    }
        }
        return readLen;
    }


    /**
     * Builds the list from firmware device info when it reports port support; otherwise returns
     * fixed lists.
     */
    public int[] portInterfaceList() throws PortException {

        DEVICE_INFO m = DevUtils.getDeviceInfo();
        if (m.isFWSupport == 1 && m.isPortSupport != 0) {
            // Holds at most 20 entries, so the RS232, pinpad and USB port counts together must not
            // exceed 20.
            int[] tmp_int = new int[20];
            int index = 0;
            if (m.RS232PortsNum > 0) {
                for (int i=0; i<m.RS232PortsNum; i++) {
                    tmp_int[index] = m.RS232Ports[i];
                    index++;
                }
            }
            if (m.pinpadPortsNum > 0) {
                for (int i=0; i<m.pinpadPortsNum; i++) {
                    tmp_int[index] = m.pinpadPorts[i];
                    index++;
                }
            }
            if (m.usbHostPort > 0) {
                tmp_int[index] = m.usbHostPort;
                index++;
            }
            if (m.usbDevPort > 0) {
                tmp_int[index] = m.usbDevPort;
                index++;
            }
    
            
            // Returns null rather than an empty array when firmware lists no ports.
            if(index == 0) {
                return null;
            } else {
                int[] tmp_rv = new int[index];
                System.arraycopy(tmp_int, 0, tmp_rv, 0, index);
                return tmp_rv;
            }
        } else { 				
	        if (isD800) {
	        	// Fallback: a D800 reports channels 0, 1, 3 and 11; other devices report only 11.
	        	int listD800[] = {0, 1, 3, 11};
	        	return listD800;
	        }
	        else
       	return (new int[]{11});
        } 
    }


    @Override
    public void finalize() throws PortException {
        try {
            // check object is null
            if (mRpcClient == null) {
                return;
            }

            System.out.println("PortManager finalize()");
            // clean myself from mRpcClient list
            RpcClient.synManagersStatus(this, false);
            mRpcClient.finalize();
            mRpcClient = null;
            uniqueInstance = null;

            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
            throw new PortException(99);
        }
    }


}
