package com.pax.api;

import android.util.Log;

import com.pax.api.model.APDU_RESP;
import com.pax.api.model.APDU_SEND;
import com.pax.api.model.PICC_PARA;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.PaxUtil;
import pax.util.RpcClient;

/**
 * The picc Manager.
 * <p>If the current environment does not support multiple locks, calls are serialized on the RPC client lock.
 * <p>Note: This class can not be instantiated directly.
 * <p>See {@link #getInstance()} for details.
 */
public class PiccManager {
    private static final String TAG = "PiccManager";
    /**
     * This is created on the first getInstance call and cleared again by finalize.
     */
    private static PiccManager uniqueInstance = null;
    private RpcClient mRpcClient;

    /**
     * If the RPC client cannot be obtained, its message becomes a PiccException code. The manager
     * is registered with RpcClient only after the client is obtained.
     */
    private PiccManager() throws PiccException {
        try {
            mRpcClient = RpcClient.getInstance();
        } catch (PosSideException e) {
            e.printStackTrace();
            throw PiccException.getPiccException(e.getMessage());
        }
        RpcClient.synManagersStatus(this, true);
    }


    /**
     * (singleton) Gets the unique instance.
     *
     * @return the unique instance
     * @throws PiccException the Picc exception
     */
    public static PiccManager getInstance() throws PiccException {
        // After finalize has cleared the instance, the next call builds and registers a fresh
        // manager.
        if (uniqueInstance == null) {
            uniqueInstance = new PiccManager();
        }
        return uniqueInstance;
    }


    /**
     * The private *Ex methods share one mapping. A nonzero native return becomes its own code. An
     * IOException is mapped through its message. A missing native method becomes code 100, "Not
     * Support for this device".
     */
    private void piccOpenEx() throws PiccException {
        try {
            byte ret = OsPaxApi.PiccOpen();
            if (ret != 0) {
                throw new PiccException(ret);
            }

        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw PiccException.getPiccException(e.getMessage());

        } catch (UnsatisfiedLinkError e) {
            throw new PiccException((byte) 100);
        }
    }

    /**
     * Picc open.
     *
     * @throws PiccException the Picc exception
     */
    public void piccOpen() throws PiccException {
        // Every public method follows this pattern. Without multi-lock support, calls are
        // serialized on mRpcClient.mLock, which is shared with other users of that lock, not only
        // with this manager.
        if (PaxUtil.isMultiLockSupport()) {
            piccOpenEx();
        } else {
            synchronized (mRpcClient.mLock) {
                piccOpenEx();
            }
        }
    }

    private PICC_PARA piccSetupEx(byte nType, PICC_PARA para) throws PiccException {


        // Types 119 (0x77) and 87 (0x57) need the caller's PICC_PARA. Any other type gets a
        // default PICC_PARA when null is passed.
        if (nType == (byte) 119 || nType == (byte) 87) {
            if (para == null) {
                throw new PiccException((byte) 0x62, "PICC_PARA cannot be null.");
            }
        } else {
            if (para == null) {
                para = new PICC_PARA();
            }
        }
        // The same buffer is sent out and filled by the native call. It is parsed back only after
        // a zero return, so on failure para keeps its earlier contents.
        byte[] buffer = para.serialToBuffer();
        try {
            byte ret = OsPaxApi.PiccSetup(nType, buffer);
            if (ret != 0) {
                throw new PiccException(ret);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw PiccException.getPiccException(e.getMessage());
        }catch (UnsatisfiedLinkError e) {
            throw new PiccException((byte) 100);
        }
        para.serialFromBuffer(buffer);
        // This returns the caller's object, updated in place, or the default one created above.
        return para;
    }

    /**
     * Picc setup.
     *
     * @param nType 0x77 Set working mode of contact chip card power supply voltage. <br> 0x57 Set Picc data. Note : Take effect in the current power cycle after power off and restart the machine.
     * @param para  The para structure of See{@link PICC_PARA}.
     * @return the Para. Return current mode value, it is valid when the value of nType is 0x57 or 0x77
     * @throws PiccException the Picc exception
     */
    public PICC_PARA piccSetup(byte nType, PICC_PARA para) throws PiccException {
        PICC_PARA out = null;
        if (PaxUtil.isMultiLockSupport()) {
            out = piccSetupEx(nType, para);
        } else {
            synchronized (mRpcClient.mLock) {
                out = piccSetupEx(nType, para);
            }
        }

        return out;
    }


    private PiccCardInfo piccDetectEx(byte nSearchMode) throws PiccException {
        // These are output buffers for the native call, with fixed sizes of 1, 32, 1 and 300
        // bytes.
        byte[] CardType = new byte[1];
        byte[] SerialInfo = new byte[32]; //注意长度为32
        byte[] CID = new byte[1];
        byte[] Other = new byte[300]; //注意长度为300
        byte serialInfolen = 32;

        try {
            byte ret = OsPaxApi.PiccDetect(nSearchMode, CardType, SerialInfo, CID, Other);
            if (ret != 0) {
                // 0x03 and 0x22 mean that no card was found
                if (ret == (byte) 0x03 || ret == (byte) 0x22) {
                    // A missing card is not an error. Callers must check for null instead of
                    // catching an exception.
                    return null;
                } else {
                    throw new PiccException(ret);
                }
            } else {
                // Byte 0 holds the serial length, and the serial bytes start at index 1. For
                // example, if SerialInfo[0] is 4, bytes 1 to 4 are copied into a 4-byte array.
                if (SerialInfo[0] <= 32) {
                    serialInfolen = SerialInfo[0];
                }
                byte[] pSerialInfo = new byte[serialInfolen];
                System.arraycopy(SerialInfo, 1, pSerialInfo, 0, serialInfolen);

                // Other is passed untrimmed as the full 300-byte buffer. Only element 0 of
                // CardType and CID is kept.
                return new PiccCardInfo(CardType, pSerialInfo, CID, Other);
            }

        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw PiccException.getPiccException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new PiccException((byte) 100);
        }
    }

    /**
     * Picc detect.
     *
     * @param nSearchMode Searching mode<br> bit0: 1 Search card type A <br> bit1: 1 Search card type B <br> bit2: 1 Search card type M <br> bit3: 1 Search card type 10MHz B <br> bit4: 1 Search card type felica <br> bit5: 1 Search card type 15693 <br> bit6: 1 Search one card <br> bit7: 1 Search more cards, for half-duplex mode, search at least three cars.
     * @return The PiccCardInfo structure.
     * @throws PiccException the Picc exception
     */
    public PiccCardInfo piccDetect(byte nSearchMode) throws PiccException {

        if (PaxUtil.isMultiLockSupport()) {
            return piccDetectEx(nSearchMode);
        } else {
            synchronized (mRpcClient.mLock) {
                return piccDetectEx(nSearchMode);
            }
        }

    }


    private APDU_RESP piccIsoCommandEx(byte CardType, APDU_SEND pApduSend) throws PiccException {
        // The empty response object supplies the receive buffer layout and is then filled in
        // place.
        APDU_RESP pApduResp = new APDU_RESP();

        if (pApduSend == null) {
            throw new PiccException((byte) 0x62, "APDU_SEND cannot be null.");
        }

        byte[] pSend = pApduSend.serialToBuffer();
        byte[] pRecv = pApduResp.serialToBuffer();
        try {
            byte ret = OsPaxApi.PiccIsoCommand(CardType, pSend, pRecv);
            // The response is parsed before ret is checked, but it is returned only on success.
            pApduResp.serialFromBuffer(pRecv);
            if (ret != 0) {
                throw new PiccException(ret);
            } else {
                return pApduResp;
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw PiccException.getPiccException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new PiccException((byte) 100);
        }
    }

    /**
     * Picc iso command.
     *
     * @param CardType  APDU type
     *                  <ul>
     *                  <li>bit0: 1  M1 APDU
     *                  <li>bit1: 1 <br> Normal APDU
     *                  </ul>
     * @param pApduSend See{@link APDU_SEND}.
     * @return Card response data,See{@link APDU_RESP}.
     * @throws PiccException the Picc exception
     */
    public APDU_RESP piccIsoCommand(byte CardType, APDU_SEND pApduSend) throws
            PiccException {
        APDU_RESP out = new APDU_RESP();

        if (PaxUtil.isMultiLockSupport()) {
            out = piccIsoCommandEx(CardType, pApduSend);
        } else {
            synchronized (mRpcClient.mLock) {
                out = piccIsoCommandEx(CardType, pApduSend);
            }
        }
        return out;

    }

    private void piccRemoveEx(byte CardType, byte Mode) throws PiccException {
        try {
            byte ret = OsPaxApi.PiccRemove(CardType, Mode);
            // These codes do not follow the PiccException constants; for example, 4 means
            // transmission error here, not CARD_TOO_MANY. exceptionCode keeps the raw value. Only
            // 1 to 6 and 21 raise an exception, and any other return value completes normally.
            if (ret == 1) {
                throw new PiccException(ret, "Parameter error.");
            } else if (ret == 2) {
                throw new PiccException(ret, "Module is not opened.");
            } else if (ret == 3) {
                throw new PiccException(ret, "Card is not activated.");
            } else if (ret == 4) {
                throw new PiccException(ret, "Transmission error.");
            } else if (ret == 5) {
                throw new PiccException(ret, "Protocol error.");
            } else if (ret == 6) {
                throw new PiccException(ret, "Card is still in inductive area");
            } else if (ret == 21) {
                // 21 is 0x15, so the message comes from the table as "No response timeout".
                throw new PiccException(ret);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw PiccException.getPiccException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new PiccException((byte) 100);
        }

    }

    /**
     * Picc remove.
     * <table>
     * <tr><th>M0 cards or Ultralight cards</th><th>CPU cards or  Desfire cards</th></tr>
     * <tr><td rowspan="2">1. If the leave-checking mode is  Leave-checking mode 0 (Check card using a specified card type)<br>@param[in] uiCardTyp :<br>uiCardTyp = 0; does leave-checking for all cards<br>uiCardTyp = TYPE_A_M0; does leave-checking only for M0 cards<br>uiCardTyp = TYPE_A_UL; does leave-checking only for Ultralight cards<br>if no specified card is detected, returns MI_OK; otherwise return MI_ACK_ERR <p>1. If the leave-checking mode is  Leave-checking mode 0 (Check card using a specified card type)<br>@param[in] uiCardTyp :<br>uiCardTyp = 0; does leave-checking for all cards<br>uiCardTyp  =TYPE_A_CPU; does leave-checking only for CPU cards<br>uiCardTyp  =TYPE_A_DESFIRE; does leave-checking only for Desfire cards<br> uiCardTyp = TYPE_B; does leave-checking only forType B cards<br> if no specified card is detected, returns MI_OK; otherwise return MI_ACK_ERR<br>2. If the leave-checking mode is Leave-checking mode 1 (Check card using a specified level) @param[in] uiCardTyp :<br>the level of card to added to level verification<br>uiCardTyp = MI_TYPE_LEVEL1 - does leave-checking for all level 1 cards <br>uiCardTyp = MI_TYPE_LEVEL2 - does leave-checking only for level 1 and 2 cards<br>uiCardTyp = MI_TYPE_LEVEL3 - does leave-checking only for level 1, 2 and 3 cards<br>uiCardTyp = MI_TYPE_LEVEL4 - does leave-checking for all card types</td> <td rowspan="2">If the leave-checking mode specified by bit0 of uiMode is Mode 0 (Check card using a specified card type)<br>① If bit1 of uiMode is Mode 0 (Check UID for CPU cards)<br>@param[in] uiCardTyp :<br>uiCardTyp = 0 ; do leave-checking for all cards<br>uiCardTyp = MI_TYPE_CPU (TypeA) ; does leave-checking only forCPU cards<br>uiCardTyp = MI_TYPE_DESFIRE; does leave-checking only for Desfire cards<br>uiCardTyp = MI_TYPE_B; does leave-checking only for Type B cards<br>uiCardTyp = MI_TYPE_MIFARE_MINI / MI_TYPE_MIFARE_1K / MI_TYPE_MIFARE_4K; does leave-checking only for Mifare Mini/1K/4K) cards<br>uiCardTyp = MI_TYPE_DUALVIRTUAL (Mifare Mini / 1K / 4K + TypeA); does leave-checking only for dualvirtual cards<br>uiCardTyp = MI_TYPE_MIFARE_UL (Ultralight/Ultralight C/EV1); does leave-checking only for UL/ULC/ULEV1 cards<p>② If bit1 of uiMode is Mode 1 (Does not check UID for CPU cards)<br>@param[in] uiCardTyp :<br>Use constant lists above to check for specified card types<br> if no specified card is detected, then return MI_OK, otherwise return MI_ACK_ERR<br> </td> </tr>
     * <tr><td>2. If the leave-checking mode is ratio mode 1 (Check card using a specified level) <br>
     * @param[in] uiCardTyp :<br>the level of card to do leave-checking<br>
     * uiCardTyp = MI_TYPE_LEVEL1 - does leave-checking for all level 1 cards<br>
     * uiCardTyp = MI_TYPE_LEVEL2 - does leave-checking only for level 1 and 2cards<br>
     * uiCardTyp = MI_TYPE_LEVEL3 - does leave-checking only for level1, 2and 3 cards<br>
     * uiCardTyp = MI_TYPE_LEVEL4 - does leave-checking for all card types<br>
     * </td></tr></table>
     *
     * @param CardType 0x01 A card                 <br>  0x02 B card                   <br> 0x03 A card and  B card              <br> 0x04 Felica              <br> 0x06 Felica  + A card                 <br> 0x07  Felica  + B card             <br> 0x08 M card and 10MHz B card       <br> 0x09 M card + A card           <br> 0x0A M card + B card             <br> 0x0B M card + 10MHz B card + A card   <br> 0x0C  Felica + M card            <br> 0x0D M Card + Felica + A card           <br> 0x0E M card + Felica + B card              <br> 0xFF  All cards (A, B, M, 10MHz B and Felica)
     * @param Mode     0 Does not check card type, check anyway, the uiCardTyp parameter is not necessary <br> 1 Checks card using a specified type: uiCardTyp = 0,  checks all the cards;  uiCardTyp = A_CPU_TYPE, only check CPU cards; uiCardTyp = A_DESFIRE_TYPE, only check Desfire cards;   uiCardTyp = A_M0_TYPE, only check M1 cards;  uiCardTyp = B_TYPE,  only check Type B cards; <br>                     2,Checks card using a specified level, uiCardTyp = MI_TYPE_LEVEL1, only checks the uid of level 1 cards<br> uiCardTyp = MI_TYPE_LEVEL2, only checks the uid of level 1 and level 2 cards <br>
     * @throws PiccException the Picc exception
     */
    public void piccRemove(byte CardType, byte Mode) throws PiccException {


        if (PaxUtil.isMultiLockSupport()) {
            piccRemoveEx(CardType, Mode);
        } else {
            synchronized (mRpcClient.mLock) {
                piccRemoveEx(CardType, Mode);
            }
        }

    }

    private void piccCloseEx() throws PiccException {
        try {
            // The native result is not checked, so close reports only transport or link failures.
            OsPaxApi.PiccClose();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw PiccException.getPiccException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new PiccException((byte) 100);
        }
    }

    /**
     * Picc close.
     *
     * @throws PiccException the Picc exception
     */
    public void piccClose() throws PiccException {

        if (PaxUtil.isMultiLockSupport()) {
            piccCloseEx();
        } else {
            synchronized (mRpcClient.mLock) {
                piccCloseEx();
            }
        }
    }

    private void m1AuthorityEx(byte type, byte SectorNo, byte[] pKey, byte[] UID) throws PiccException {
        try {
            byte ret = OsPaxApi.M1Authority(type, SectorNo, pKey, UID);

            if (ret != 0) {
                throw new PiccException(ret);
            }

        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw PiccException.getPiccException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new PiccException((byte) 100);
        }
    }

    /**
     * M 1 authority.
     *
     * @param Type      0 Use KEYA to authenticate    <br> 1 Use KEYb to      authenticate
     * @param SectorNo  If it is a type A card, the block number is 0~63 for 1K; 0~255 for 4K; and 0~19 for mini; <br> If it is a type B card, the block number is  0~31 for 1K; 0~127 for 4K; and 0~ 15 for mini.
     * @param pKey      Authentication password
     * @param pIDSerial Initial 4-byte serial number for every new card
     * @throws PiccException the Picc exception
     */
    public void m1Authority(byte Type, byte SectorNo, byte[] pKey, byte[] pIDSerial) throws PiccException {
        if (PaxUtil.isMultiLockSupport()) {
            m1AuthorityEx(Type, SectorNo, pKey, pIDSerial);
        } else {
            synchronized (mRpcClient.mLock) {
                m1AuthorityEx(Type, SectorNo, pKey, pIDSerial);
            }
        }
    }

    private byte[] m1ReadBlockEx(byte BlockNo) throws PiccException {

        // One M1 block is 16 bytes, and the native call fills this buffer.
        byte[] pData = new byte[16];
        try {

            byte ret = OsPaxApi.M1ReadBlock(BlockNo, pData);

            if (ret != 0) {
                throw new PiccException(ret);
            }
            return pData;

        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw PiccException.getPiccException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new PiccException((byte) 100);
        }
    }

    /**
     * M 1 read block.
     *
     * @param BlockNo If it is a type A card, the block number is 0~63for 1K; 0~255 for 4K; and 0~19 for mini; <br> If it is a type B card, the block number is  0~31 for 1K; 0~127 for 4K; and 0~15 for mini.
     * @return Read 16-byte data.
     * @throws PiccException the Picc exception
     */
    public byte[] m1ReadBlock(byte BlockNo) throws PiccException {

        byte[] out = null;
        if (PaxUtil.isMultiLockSupport()) {
            out = m1ReadBlockEx(BlockNo);
        } else {
            synchronized (mRpcClient.mLock) {
                out = m1ReadBlockEx(BlockNo);
            }
        }

        return out;
    }

    private void m1WriteBlockEx(byte BlockNo, byte[] pData) throws PiccException {
        try {
            byte ret = OsPaxApi.M1WriteBlock(BlockNo, pData);
            if (ret != 0) {
                throw new PiccException(ret);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw PiccException.getPiccException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new PiccException((byte) 100);
        }
    }

    /**
     * M 1 write block.
     *
     * @param BlockNo If it is a type A card, the block number is 0~63for 1K; 0~255 for 4K; and 0~19 for mini; <br> If it is a type B card, the block number is  0~31 for 1K; 0~127 for 4K; and 0~15 for mini.
     * @param pData   Write 16-byte data.
     * @throws PiccException the Picc exception
     */
    public void m1WriteBlock(byte BlockNo, byte[] pData) throws PiccException {


        if (PaxUtil.isMultiLockSupport()) {
            m1WriteBlockEx(BlockNo, pData);
        } else {
            synchronized (mRpcClient.mLock) {
                m1WriteBlockEx(BlockNo, pData);
            }
        }
    }

    private void m1OperateEx(byte type, byte BlockNo, byte[] value, byte targetBlock) throws PiccException {


        try {
            byte ret = OsPaxApi.M1Operate(type, BlockNo, value, targetBlock);
            if (ret != 0) {
                throw new PiccException(ret);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw PiccException.getPiccException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new PiccException((byte) 100);
        }
    }

    /**
     * M 1 operate.
     *
     * @param type        Operation type of card <br>  0 Initializes the value of the block <br> 1  Read the value of the block <br> 2  Subtract the value from the block <br> 3  Add up the value of the block <br> 4 Backup the value of the block.
     * @param BlockNo     If it is a type A card, the block number is 0~63  for 1K; 0~255 for 4K; and 0~19 for mini; <br> If it is a type B card, the block number is  0~31 for 1K; 0~127 for 4K; and 0~ 15 for mini.
     * @param value       The data in the block storage, 4-byte binary number.
     * @param targetBlock Target block.
     * @throws PiccException the Picc exception
     */
    public void m1Operate(byte type, byte BlockNo, byte[] value, byte targetBlock) throws PiccException {


        if (PaxUtil.isMultiLockSupport()) {
            m1OperateEx(type, BlockNo, value, targetBlock);
        } else {
            synchronized (mRpcClient.mLock) {
                m1OperateEx(type, BlockNo, value, targetBlock);
            }
        }
    }

    /**
     * Picc setup id card.
     *
     * @param mode unused
     * @param type unused
     * @throws PiccException the Picc exception
     * @deprecated This method does nothing; see {@link #piccSetup(byte, PICC_PARA)}.
     */
    @Deprecated
    public void piccSetupIdCard(final byte mode, int type) throws PiccException {
    }


    private void piccLightEx(byte color, byte status) throws PiccException {

        try {
            // As with close, the native result is not checked.
            OsPaxApi.PiccLight(color, status);

        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw PiccException.getPiccException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new PiccException((byte) 100);
        }
    }


    /**
     * Picc light.
     * <p>Close after calling in off mode.
     *
     * @param color  Bitmap of LED colors(3 LEDs):<br>  0x01  Red light <br>  0x02 Yellow (orange) light <br> 0x04 Green light <br> 0x07 three-color (red, yellow, green) ligh
     * @param status 0 Turn off the light <br> 1  Turn on the light.
     * @throws PiccException the Picc exception
     */
    @Deprecated
    public void piccLight(byte color, byte status) throws PiccException {
        if (PaxUtil.isMultiLockSupport()) {
            piccLightEx(color, status);
        } else {
            synchronized (mRpcClient.mLock) {
                piccLightEx(color, status);
            }
        }
    }

    private void piccInitFelicaEx(byte type, byte TimeSlot) throws PiccException {


        try {
            byte ret = OsPaxApi.PiccInitFelica(type, TimeSlot);
            if (ret != 0) {

                throw new PiccException(ret);
            }


        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw PiccException.getPiccException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new PiccException((byte) 100);
        }
    }


    /**
     * Picc init felica.
     *
     * @param type     Initiate the type of transmission rate<br> 0 212Kb/s <br> 2 424Kb/s <br>  5 848Kb/s
     * @param TimeSlot 0 One-slot mode. 1 4-slot mode
     * @throws PiccException the Picc exception
     */
    public void piccInitFelica(byte type, byte TimeSlot) throws PiccException {

        if (PaxUtil.isMultiLockSupport()) {
            piccInitFelicaEx(type, TimeSlot);
        } else {
            synchronized (mRpcClient.mLock) {
                piccInitFelicaEx(type, TimeSlot);
            }
        }
    }

    private void piccInitIso15693Ex(byte Mode) throws PiccException {
        try {
            byte ret = OsPaxApi.PiccInitIso15693(Mode);
            if (ret != 0) {
                throw new PiccException(ret);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw PiccException.getPiccException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new PiccException((byte) 100);
        }
    }

    /**
     * Picc init iso 15693.
     *
     * @param Mode 0 Set serial transmission mode
     * @throws PiccException the Picc exception
     */
    public void piccInitIso15693(byte Mode) throws PiccException {


        if (PaxUtil.isMultiLockSupport()) {
            piccInitIso15693Ex(Mode);
        } else {
            synchronized (mRpcClient.mLock) {
                piccInitIso15693Ex(Mode);
            }
        }
    }


    private byte[] piccCmdExchangeEx(byte[] sendBuf, int outbuflen) throws PiccException {


        byte retByte;
        // This is an in/out length. It carries the buffer capacity in and the actual received
        // length out.
        int[] lenByte = new int[1];
        lenByte[0] = outbuflen;
        // A negative outbuflen throws NegativeArraySizeException here, before any native call.
        byte[] recvBuf = new byte[outbuflen];
        try {
            retByte = OsPaxApi.PiccCmdExchange(sendBuf.length, sendBuf, lenByte, recvBuf);
            if (retByte == 0) {
                // The result is trimmed to the reported length. For example, with outbuflen 256
                // and a 10-byte reply, a 10-byte array is returned.
                byte[] realrecvBuf = new byte[lenByte[0]];
                System.arraycopy(recvBuf, 0, realrecvBuf, 0, lenByte[0]);
                return realrecvBuf;
            } else if (retByte == 1) {
                throw new PiccException(retByte, "Parameter error.");
            } else if (retByte == 2) {
                throw new PiccException(retByte, "Module not opened.");
            } else if (retByte == 3) {
                throw new PiccException(retByte, "Card is not activated.");
            } else if (retByte == 4) {
                throw new PiccException(retByte, "Transmission error.");
            } else if (retByte == 5) {
                throw new PiccException(retByte, "Protocol error.");
            } else if (retByte == 0x15) {
                throw new PiccException(retByte, "Command timeout.");
            } else {
                throw new PiccException(retByte, "Unknown error.");
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw PiccException.getPiccException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new PiccException((byte) 100);
        }
    }

    /**
     * Picc cmd exchange.
     * <p>
     * The command is directly sent to the chip, the application has to return the APDU command that conforms to the ISO14443-3/4 protocol.
     * The function will send and receive the command and the return message, returning if the chip responds or timeout.
     *
     * @param inbuf     the data to be sent.
     * @param outbuflen the max. length of the receiver data buffer.
     * @return real received data
     * @throws PiccException the Picc exception
     */
    public byte[] piccCmdExchange(byte[] inbuf, int outbuflen) throws PiccException {
        // An empty or null command is rejected before any lock is taken, with code 0x01
        // (PARAMETER_ERR).
        if (inbuf == null || inbuf.length == 0) {
            throw new PiccException((byte) 0x01, "Parameter error.");
        }
        byte[] out = null;
        if (PaxUtil.isMultiLockSupport()) {
            out = piccCmdExchangeEx(inbuf, outbuflen);
        } else {
            synchronized (mRpcClient.mLock) {
                out = piccCmdExchangeEx(inbuf, outbuflen);
            }
        }


        return out;
    }

    /**
     * @hide
     */
    @Override
    public void finalize() throws PiccException {
        try {
            // The null check makes a second run do nothing. The first run unregisters, finalizes
            // the RPC client, and clears the singleton.
            if (mRpcClient != null) {
                System.out.println(TAG + " " + "finalize()");
                RpcClient.synManagersStatus(this, false);
                mRpcClient.finalize();
                mRpcClient = null;
                uniqueInstance = null;
                super.finalize();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure during teardown is reported as 0x63, which the table maps to "RPC I/O
            // error".
            throw new PiccException((byte) 0x63);
        }

    }

    /**
     * The Class PiccCardInfo.
     */
    public class PiccCardInfo {

        // bit0: type A, bit1: type B, bit2: M, bit3: 10MHz typeB, bit4: Felica, bit5: type 15693
        public byte CardType;

        public byte[] SerialInfo = null;

        public byte CID;

        // TYPE B: ATQB(Answer to request-BPUPA-POL)+'80'+ATR(Answer to request-BATS-Attrib)+MBLI(1)+CID(1)+INF(n)<p>Mifare DESFire and CPU card: ATS
        public byte[] Other = null;

        /**
         * PiccCardInfo is a non-static inner class, so instances need an enclosing PiccManager.
         */
        public PiccCardInfo() {
        }

        /**
         * Only element 0 of cardtype and cid is read, so both must be non-empty. serialinfo and
         * other are stored as given.
         */
        public PiccCardInfo(byte[] cardtype, byte[] serialinfo, byte[] cid, byte[] other) {
            this.CardType = (cardtype[0]);
            this.SerialInfo = serialinfo;
            this.CID = (cid[0]);
            this.Other = other;
        }

        /**
         * This sets the same fields as the four-argument constructor, so an existing instance can
         * be reused.
         */
        public void setOutput(byte[] cardtype, byte[] serialinfo, byte[] cid, byte[] other) {
            this.CardType = (cardtype[0]);
            this.SerialInfo = serialinfo;
            this.CID = (cid[0]);
            this.Other = other;
        }
    }


}
