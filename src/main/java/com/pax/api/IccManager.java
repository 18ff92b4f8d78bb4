package com.pax.api;

import android.util.Log;

import com.pax.api.model.APDU_RESP;
import com.pax.api.model.APDU_SEND;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

/**
 *
 * the Icc Class
 *
 */
public class IccManager {
	private static final String TAG = "IccManager";
	/**
	 * Lazily created without synchronization, so concurrent first calls can each create and
	 * register an instance.
	 */
	private static IccManager uniqueInstance = null;
	private RpcClient mRpcClient;
	private IccManager() throws IccException {
		try {
			mRpcClient = RpcClient.getInstance();
		} catch (PosSideException e) {
			e.printStackTrace();
			throw new IccException((byte) 99);
		}
		RpcClient.synManagersStatus(this, true);
	}
	
	/**
	 * Get the instance of IccManager
	 * @return IccManager
	 * @throws IccException in case of error.
	 */
	public static IccManager getInstance() throws IccException {
		if (uniqueInstance == null) {
			uniqueInstance = new IccManager();
		}
		return uniqueInstance;
	}

	/**
	 * Initialize IC card
	 * @param channel Card channel map
	 *        PiccChannel.RFID_CHANNEL : contactless card channel <br>
	 *        IccChannel.MEM_CHANNEL : Memory card channel <br>
	 *        IccChannel.SAM1_CHANNEL : SAM1 card channel <br>
	 *        IccChannel.SAM2_CHANNEL : SAM2 card channel <br>
	 *        IccChannel.SAM3_CHANNEL : SAM3 card channel <br>
	 *        IccChannel.SAM4_CHANNEL : SAM4 card channel <br>
	 *        IccChannel.ICC2_CHANNEL : ICC2 card channel <br>
	 * @return ATR(Answer To Reset) an array of bytes which contain the card returned string
	 * @throws IccException in case of error.
	 */
	public byte[] iccInit(byte channel) throws IccException {
		byte[] wResult;
		// The first byte of the buffer is the ATR length, followed by the ATR bytes. A buffer of
		// 33 bytes holds at most 32 ATR bytes.
		byte[] rst = new byte[33];
		synchronized (mRpcClient.mLock) {
			try {
				byte code = OsPaxApi.IccInit(channel, rst);
				if (code != 0) {
					throw new IccException(code);
				}
				// rst[0] is a signed byte, so a value of 128 or more becomes negative and the
				// allocation throws.
				wResult = new byte[rst[0]];
				System.arraycopy(rst, 1, wResult, 0, rst[0]);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw IccException.getIccException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new IccException((byte) 100);
			}
		}
		return wResult;
	}

	/**
	 * Previously opened channel of IC card is closed
	 * @param channel Card channel, the same value as in the init() function
	 * @throws IccException in case of error.
	 */
	public void iccClose(byte channel) throws IccException {
		synchronized (mRpcClient.mLock) {
			try {
				// The native return value is ignored, so only transport failures reach the caller.
				OsPaxApi.IccClose(channel);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw IccException.getIccException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new IccException((byte) 100);
			}
		}
	}

	/**
	 * Closes a card power<br>
	 *        Note: This function can be used to fix the card that does not close
	 * @param channel Card channel, the same value as in the init() function
	 * @throws IccException in case of error.
	 */
	public void iccLight(byte channel) throws IccException {
		synchronized (mRpcClient.mLock) {
			try {
				OsPaxApi.IccLight(channel);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw IccException.getIccException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new IccException((byte) 100);
			}
		}
	}

	/**
	 * Set card mode
	 * @param channel Card channel, the same value as in the init() function
	 * @param mode Sets the contactless card module mode. Valid values are:
	 * 		  PiccMode.AUTO_RESPOND <br>
	 *        PiccMode.POLLING
	 * @throws IccException in case of error.
	 */
	public void iccAutoResp(byte channel, byte mode) throws IccException {
		synchronized (mRpcClient.mLock) {
			try {
				OsPaxApi.IccAutoResp(channel, mode);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw IccException.getIccException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new IccException((byte) 100);
			}
		}
	}

	/**
	 * Pass an ISO 7816 command (APDU) to the card
	 * @param channel Card channel, the same value as in the init() function
	 * @param input APDU_SEND is the required input APDU request
	 * @return APDU_RESP is the returned value. This value can be NULL.
	 * 			(Not expect any return value.)
	 * @throws IccException in case of error.
	 */
	public APDU_RESP iccIsoCommand(byte channel, APDU_SEND input) throws IccException {
		APDU_RESP output = new APDU_RESP();

		if (input == null) {
			throw new IccException((byte) 98,"APDU_SEND cannot be null.");
		}
		byte[] baSend = input.serialToBuffer();
		// The receive buffer starts as an empty serialized APDU_RESP, which fixes the size the
		// native call can fill.
		byte[] baRecv = output.serialToBuffer();

		synchronized (mRpcClient.mLock) {
			try {
				byte code = OsPaxApi.IccIsoCommand(channel, baSend, baRecv);
				if (code != 0) {
					throw new IccException(code);
				}
				output.serialFromBuffer(baRecv);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw IccException.getIccException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new IccException((byte) 100);
			}
		}

		return output;
	}

	/**
	 * Check if card is inserted
	 * @param channel Card channel, the same value as in the init() function
	 * @return true	: Card inserted
	 * @return false : No card inserted
	 * @throws IccException in case of error.
	 */
	public boolean iccDetect(byte channel) throws IccException {
		synchronized (mRpcClient.mLock) {
			try {
				byte code = OsPaxApi.IccDetect(channel);
				if (code != 0) {
					// -1 means no card. Any other non-zero value is an error, and 0 falls through
					// to true.
					if (code == -1) {
						return false;
					} else {
						throw new IccException(code);
					}
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw IccException.getIccException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new IccException((byte) 100);
			}
		}
		return true;
	}

	/**
	 * To lock the smart card to prevent the card from being used
	 * by other processes before the card is released
	 * @throws IccException in case of error.
	 */
	public void iccLockCard() throws IccException {
		synchronized (mRpcClient.mLock) {
			try {
				byte code = OsPaxApi.IccLockCard();
				if (code != 0) {
					throw new IccException(code);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw IccException.getIccException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new IccException((byte) 100);
			}
		}
	}

	/**
	 * To unlock the smart card locked by iccLockCard() function
	 * @throws IccException in case of error.
	 */
	public void iccUnlockCard() throws IccException {
		synchronized (mRpcClient.mLock) {
			try {
				byte code = OsPaxApi.IccUnlockCard();
				if (code != 0) {
					throw new IccException(code);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw IccException.getIccException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new IccException((byte) 100);
			}
		}
	}

	@Override
	public void finalize() throws IccException {
		try {
        	if (mRpcClient != null) {
        		System.out.println("IccManager finalize()");
        		RpcClient.synManagersStatus(this, false);
				mRpcClient.finalize();
				mRpcClient = null;
				uniqueInstance = null;
				super.finalize();
			}
        } catch (Throwable e) {
        	e.printStackTrace();
            throw new IccException((byte) 99);
        }
	}
}
