/*
 * Wraps the terminal's native modem calls from OsPaxApi as a lazily created singleton whose
 * constructor obtains the shared RpcClient and registers itself with it. Each modem operation runs
 * inside a block synchronized on that client's mLock, so only one native call through this client
 * runs at a time. The operations follow one error contract: a nonzero byte result becomes a
 * ModemException carrying that byte, an IOException becomes one carrying its message, and an
 * UnsatisfiedLinkError becomes code 100. finalize undoes the registration and clears the
 * singleton, so a later getInstance builds a fresh manager.
 */
package com.pax.api;

import android.util.Log;

import com.pax.api.model.COMM_PARA;

import java.io.IOException;

import pax.util.Lib;
import pax.util.OsPaxApi;
import pax.util.RpcClient;

/**
 * Holds no modem state of its own; every operation goes straight to the native layer and reports
 * through ModemException.
 */
public class ModemManager {
    private static final String TAG = "ModemManager";
    /**
     * Set by getInstance and cleared by finalize, so a finalized manager is not handed out again.
     */
    private static ModemManager uniqueInstance;
    /**
     * Its mLock guards every native call below; finalize sets it to null after releasing the
     * client.
     */
    private RpcClient mRpcClient;

    private ModemManager() throws ModemException {
        try {
            // A PosSideException from the RPC client aborts construction with code 99, so no
            // half-built manager is cached.
            mRpcClient = RpcClient.getInstance();
        } catch (PosSideException e) {
            e.printStackTrace();
            throw new ModemException((byte) 99);
        }
        // Marks this manager as active with the client; finalize makes the matching call with
        // false.
        RpcClient.synManagersStatus(this, true);
    }

    /**
     * @return ModemManager singleton instance
     * @throws ModemException
     */
    public static ModemManager getInstance() throws ModemException {//singleton

        // If the constructor throws, the field stays null and the next call tries again.
        if (uniqueInstance == null) {

            uniqueInstance = new ModemManager();
        }
        return uniqueInstance;
    }

    /**
     * 复位MODEM模块
     *
     * @throws ModemException
     */
    public void modemReset() throws ModemException {
        // The lock is taken before the native call and released on every return or throw path.
        synchronized (mRpcClient.mLock) {
            try {
                byte res = OsPaxApi.ModemReset();
                // Zero means success; any other byte is passed on unchanged as the exception code.
                if (res != 0)
                    throw new ModemException(res);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new ModemException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                // Code 100 is used in each method when the native entry point cannot be linked on
                // this device.
                throw new ModemException((byte) 100);
            }
        }
    }

    /**
     * 拨号
     *
     * @param commParam 指定MODEM硬件在各种通讯模式下的串口参数
     * @param telNo     输入拨号号码
     * @param Tone      拨号音类型
     * @throws ModemException
     */
    public void modemDial(COMM_PARA commParam, String telNo, byte Tone) throws ModemException {
        synchronized (mRpcClient.mLock) {
            try {
                byte res;
                // A null number becomes a string holding only the terminator, so the native side
                // still receives a one-byte array.
                if (telNo == null) {
                    telNo = "\0";
                }
                if (commParam == null) {
                    // Appends a NUL so the native side gets a terminated string, e.g. "12345"
                    // becomes "12345\0", six bytes from getBytes in the default charset.
                    if (!telNo.endsWith("\0")) {
                        telNo += "\0";
                    }
                    // With no COMM_PARA the native call gets a null parameter buffer.
                    res = OsPaxApi.ModemDial(null, telNo.getBytes(), Tone);
                } else {
                    if (!telNo.endsWith("\0")) {
                        telNo += "\0";
                    }
                    // The parameters are serialized by COMM_PARA.serialToBuffer before the call.
                    res = OsPaxApi.ModemDial(commParam.serialToBuffer(), telNo.getBytes(), Tone);
                }
                if (res != 0)
                    throw new ModemException(res);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new ModemException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new ModemException((byte) 100);
            }
        }
    }

    /**
     * 检测MODEM状态
     *
     * @return MODEM状态
     * @throws ModemException
     */
    public byte modemCheck() throws ModemException {
        synchronized (mRpcClient.mLock) {
            try {
                // The status byte is returned as is; unlike the other operations, a nonzero value
                // is not treated as an error here.
                return OsPaxApi.ModemCheck();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new ModemException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new ModemException((byte) 100);
            }
        }
    }

    /**
     * Modem发送数据
     *
     * @param sendData 要发送的数据
     * @throws ModemException
     */
    public void modemTxd(byte[] sendData) throws ModemException {
        synchronized (mRpcClient.mLock) {
            try {
                // A null array throws NullPointerException from .length, which none of the catch
                // blocks handle; the length is narrowed to short.
                byte res = OsPaxApi.ModemTxd(sendData, (short) sendData.length);
                if (res != 0)
                    throw new ModemException(res);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new ModemException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new ModemException((byte) 100);
            }
        }
    }

    /**
     * MODEM接收数据
     *
     * @return 内部将Modem接收到的数据全部传给外部
     * @throws ModemException
     */
    public byte[] modemRxd() throws ModemException {
        // The length buffer starts as 2048 encoded by Lib.Serail2ByteArray, matching the size of
        // the data buffer; after the call it holds the received length.
        byte[] getLenBuf = Lib.Serail2ByteArray((short) 2048);
        byte[] getDataBuf = new byte[2048];
        synchronized (mRpcClient.mLock) {
            try {
                byte res = OsPaxApi.ModemRxd(getDataBuf, getLenBuf);
                if (res != 0)
                    throw new ModemException(res);
                // Only the first a bytes are returned, e.g. a reported length of 17 yields a
                // 17-byte array copied from the start of the 2048-byte buffer.
                short a = Lib.byteArray2Short(getLenBuf);
                byte[] Data = new byte[a];
                System.arraycopy(getDataBuf, 0, Data, 0, a);
                return Data;
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new ModemException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new ModemException((byte) 100);
            }
        }
    }


    /**
     * MODEM主动挂机
     *
     * @throws ModemException
     */
    public void onHook() throws ModemException {
        synchronized (mRpcClient.mLock) {
            try {
                byte res = OsPaxApi.OnHook();
                if (res != 0)
                    throw new ModemException(res);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new ModemException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new ModemException((byte) 100);
            }
        }
    }

    /**
     * 挂机
     *
     * @throws ModemException
     */
    public void hangOff() throws ModemException {
        synchronized (mRpcClient.mLock) {
            try {
                byte res = OsPaxApi.HangOff();
                if (res != 0)
                    throw new ModemException(res);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new ModemException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new ModemException((byte) 100);
            }
        }
    }

    /**
     * MODEM查询状态获取
     *
     * @return Acquire MODEM's status
     * @throws ModemException
     */
    public byte modemAsyncGet() throws ModemException {
        synchronized (mRpcClient.mLock) {
            try {
                // One-byte out parameter that the native call fills with the modem state returned
                // below.
                byte[] mdState = new byte[1];
                byte res = OsPaxApi.ModemAsyncGet(mdState);
                if (res != 0)
                    throw new ModemException(res);
                return mdState[0];
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new ModemException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new ModemException((byte) 100);
            }
        }
    }

    /**
     * Send AT command to modem
     *
     * @param atCmd
     * @param timeout
     * @return always null
     * @throws ModemException
     */
    public byte[] modemExCommand(String atCmd, short timeout) throws ModemException {
        // Rejected with code 98 before the lock is taken, so a null command never reaches the
        // native layer.
        if (atCmd == null)
            throw new ModemException((byte) 98, "Null pointer exception");
        if (!atCmd.endsWith("\0")) {
            atCmd += "\0";
        }
        synchronized (mRpcClient.mLock) {
            try {
                // Both response arguments are null, so no reply from the modem is collected.
                byte res = OsPaxApi.ModemExCommand(atCmd.getBytes(), null, null, timeout);
                if (res != 0) {
                    // Codes 1 to 3 pick a text by res - 1, e.g. res 2 gives "Command too long";
                    // other nonzero codes keep only the number.
                    if (res >= 1 && res <= 3) {
                        String[] resStr = new String[]{"Buffer full",
                                "Command too long", "Unsupported command"};
                        throw new ModemException(res, resStr[res - 1]);
                    } else {
                        throw new ModemException(res);
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new ModemException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new ModemException((byte) 100);
            }
        }
        // The method returns null after a successful command.
        return null;
    }


    @Override
    public void finalize() throws ModemException {
        try {
            // The null check makes a second finalize call do nothing, since the first one clears
            // mRpcClient.
            if (mRpcClient != null) {//release client stub if exists

                System.out.println("ModemManager finalize()");

                // Unregisters before the client is finalized, reversing the constructor's order.
                RpcClient.synManagersStatus(this, false);

                mRpcClient.finalize();

                mRpcClient = null;

                // Clearing the singleton makes the next getInstance construct and register a new
                // manager.
                uniqueInstance = null;
                super.finalize();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure during release, including one from the client, is reported as code 99.
            throw new ModemException((byte) 99);
        }
    }


}
