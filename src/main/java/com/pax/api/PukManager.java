package com.pax.api;

import android.util.Log;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

public class PukManager {
    private static final String TAG = "PukManager";
    
	// handle to PukManager instance.
	private static PukManager uniqueInstance; 
	private RpcClient mRpcClient;
	
    private PukManager() throws PukException{
        try {
            mRpcClient = RpcClient.getInstance();
        } catch (PosSideException e) {
            e.printStackTrace();
            throw new PukException(PukException.CONN_ERROR);
        }
        
        // add myself to mRpcClient list
        RpcClient.synManagersStatus(this, true);
    }
    
    /**
     * <p>Description:create PukManager instance</p>
     * @return
     * 		PukManager 
     * @throws PukException 
     */
    public static PukManager getInstance() throws PukException {
    	// Created on first call and reused until finalize clears it.
    	if (uniqueInstance == null) {
    		uniqueInstance = new PukManager();
    	}
    	return uniqueInstance;
    }
    
    /**
     * Holds the public key and signature info buffers filled by readPuk.
     */
	public class PukInfo {
        public byte[] pubKey = null;
        public byte[] sigInfo = null;
        
        public PukInfo() {
			// Fixed sizes of 264 and 27 bytes; readPuk passes these arrays to the native read.
			pubKey = new byte[264];
			sigInfo = new byte[27];
		}
	 }
	
	/**
	 * Read puk key information<p>
	 * 
	 * @param fnFlag
	 * 			puk flag passed to the device
	 * @return
	 * 			PUK information
	 * @throws PukException
	 */
	public PukInfo readPuk(byte fnFlag) throws PukException {
		PukInfo pukInfo = new PukInfo();
		
        // Unlike PortManager, PUK calls always take mRpcClient.mLock, whatever the multi-lock
        // support.
        synchronized (mRpcClient.mLock) {
	        try {
				int ret = OsPaxApi.ReadPuk(fnFlag, pukInfo.pubKey, pukInfo.sigInfo);
				if(ret != 0) {
				    throw new PukException(ret);
				}
	        } catch (IOException e) {
	            Log.e(TAG, e.getMessage());
	            // The IOException message is turned into a code through getPukException.
	            throw PukException.getPukException(e.getMessage());
	        } catch (UnsatisfiedLinkError e ){
	    		throw new PukException(PukException.NO_SUPPORT_ERROR);
	    	} 
        }
        
		return pukInfo;
	}
	
	/**
	 * Store puk key information <p>
	 * 
	 * @param fnFlag
	 * 			puk flag passed to the device
	 * @param puk
	 * 			puk data
	 * @throws PukException
	 */
	public void writePuk(byte fnFlag, byte[] puk) throws PukException {
	    // Null and empty input are rejected before the lock is taken, with different codes.
	    if (puk == null) {
            throw new PukException(PukException.PUK_RET_NULL_ERR);
        }
        
        if (puk.length <= 0) {
            throw new PukException(PukException.PUK_RET_PARAM_ERR);
        }
        
        synchronized (mRpcClient.mLock) {
	        try {
				int ret = OsPaxApi.WritePuk(fnFlag, puk, puk.length);
				if(ret != 0) {
				    throw new PukException(ret);
				}
	        } catch (IOException e) {
	            Log.e(TAG, e.getMessage());
	            throw PukException.getPukException(e.getMessage());
	        } catch (UnsatisfiedLinkError  e ){
	    		throw new PukException(PukException.NO_SUPPORT_ERROR);
	    	} 
        }
	}
    
	@Override
	public void finalize() throws PukException {
		try {
	        // check object is null
	        if (mRpcClient == null) {
	            return;
	        }
	        
	        System.out.println("PukManager finalize()");
	        // clean myself from mRpcClient list
	        RpcClient.synManagersStatus(this, false);
	        mRpcClient.finalize();
	        mRpcClient = null;
	        uniqueInstance = null;
	        
	        super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
			throw new PukException(PukException.CONN_ERROR);
		}
	}
}
