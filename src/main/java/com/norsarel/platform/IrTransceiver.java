/*
 * Sends and receives IR codes through the PIC command interface, translating between the public
 * IrProtocol enum and the firmware IR_PROTOCOL enum by ordinal position, so both enums have to
 * list protocols in the same order. The constructor initialises the hardware with an internal data
 * handler, which forwards incoming codes to whatever IrReceiver was last registered. transmitIr
 * retries a send a few times before reporting not-ready, and unregisterReceiveCallbacks releases
 * the hardware interface.
 */
package com.norsarel.platform;

import com.norsarel.platform.internal.Mp600PicCommandInterface;

public class IrTransceiver
{
    private static final String TAG = "IrTransceiver";

    public enum IrReturn
    {
        IR_RETURN_SUCCESS, IR_RETURN_NOT_READY, IR_RETURN_GENERAL_ERROR, IR_RETURN_INVALID_PARAMETER
    }

    public enum IrProtocol
    {
        IR_PROTOCOL_NEC, IR_PROTOCOL_SAMSUNG, IR_PROTOCOL_RC5, IR_PROTOCOL_RC6,
    }
    /**
     * Cached values() arrays, indexed by ordinal in the two conversion methods.
     */
    protected final Mp600PicCommandInterface.IR_PROTOCOL[] mMp600PicProtocolValues =
            Mp600PicCommandInterface.IR_PROTOCOL.values ();
    protected final IrTransceiver.IrProtocol[] mLocalProtocolValues =
             IrTransceiver.IrProtocol.values ();

    /**
     * IR Transmit/receive capable supports NEC, Samsung, RC5 and RC6 protocols
     * Register receive callback
     * transmit IR functions
     */
    protected Mp600PicCommandInterface mMp600PicCommandInterface;
    /**
     * Set by registerReceiveCallbacks and read by the data handler; while it is null, incoming
     * codes are dropped.
     */
    protected IrReceiver          mIrReceiveCallback;

    public IrTransceiver() throws PlatformException
    {
        // Instantiate and initialize hardware interface.
        mMp600PicCommandInterface = new Mp600PicCommandInterface();

        try
        {
            // mIrDataHandler is a field initialiser, so it is already built when the constructor
            // body runs and can be handed over here.
            mMp600PicCommandInterface.initialize(null, mIrDataHandler);
        }
        catch (PlatformException ex)
        {
            // If initialization threw - make sure we do not hang onto the
            // underlying hardware interface.
            mMp600PicCommandInterface = null;
            throw ex;
        }
    }
    public interface IrReceiver
    {
        void receiveIr(IrProtocol irProtocol, byte code, byte extendedCode);
    }
    public IrReturn transmitIr(IrProtocol irProtocol, byte codeOrAddress, byte extCodeOrResponseCode,byte emitValue)
                                                throws PlatformException
    {
        // Allows up to three send attempts: two false results followed by true still return
        // IR_RETURN_SUCCESS, while three false results return IR_RETURN_NOT_READY.
        final int MAX_LOOP_COUNT = 3;

        boolean transmitStatus = false;
        for (int i=MAX_LOOP_COUNT;i>0;i--)
        {
            // The protocol is converted again on each attempt; a PlatformException from the
            // conversion or the send ends the loop and goes to the caller.
            transmitStatus = mMp600PicCommandInterface.sendIrData(convertProtocolValue(irProtocol),codeOrAddress,extCodeOrResponseCode,emitValue);
            if (transmitStatus)
            {
                break;
            }
        }
        if (!transmitStatus)
        {
            return IrReturn.IR_RETURN_NOT_READY;
        }
        return IrReturn.IR_RETURN_SUCCESS;
    }

    public void registerReceiveCallbacks(IrReceiver callbackRegisteredByUser)
    {
        // Replaces any earlier callback; passing null stops forwarding but keeps the hardware
        // initialised.
        mIrReceiveCallback = callbackRegisteredByUser;
    }

    protected Mp600PicCommandInterface.IrDataHandler mIrDataHandler = new Mp600PicCommandInterface.IrDataHandler()
    {
        @Override
        public void handleIrData(Mp600PicCommandInterface.IR_PROTOCOL protocol, byte codeOrAddress, byte extCodeOrResponseCode, byte emitValue)
        {
            // Only protocol, code and extended code reach the receiver; emitValue is not passed
            // on.
            if (mIrReceiveCallback != null)
            {
                // Takes the local value at the same ordinal, e.g. the third firmware entry becomes
                // the third IrProtocol, IR_PROTOCOL_RC5.
                IrTransceiver.IrProtocol irprotocol = IrTransceiver.IrProtocol.values()[protocol.ordinal ()];
                mIrReceiveCallback.receiveIr(irprotocol, codeOrAddress, extCodeOrResponseCode);
            }
        }
    };

    // Converts between the PIC firmware protocol values and the local ones by ordinal.
    protected IrTransceiver.IrProtocol convertProtocolValue(
            Mp600PicCommandInterface.IR_PROTOCOL protocol)
                                                throws PlatformException
    {
        // paranoid check that our map hasn't got more elements than expected.
        if (protocol.ordinal () > mLocalProtocolValues.length)
        {
            throw new PlatformException(
                    "IrTransceiver irProtocol " + protocol.toString () + " with ordinal " + protocol.ordinal () +" is out of bounds of mLocalProtocolValues.length "+mLocalProtocolValues.length);
        }

        return mLocalProtocolValues[protocol.ordinal ()];
    }

    protected Mp600PicCommandInterface.IR_PROTOCOL convertProtocolValue(
            IrProtocol irProtocol)
                                                throws PlatformException
    {
        // paranoid check that our map hasn't got more elements than expected.
        if (irProtocol.ordinal () > mMp600PicProtocolValues.length)
        {
            throw new PlatformException(
                    "IrTransceiver irProtocol " + irProtocol.toString () + " with ordinal "
                            + irProtocol.ordinal () + " is out of bounds of mMp600PicProtocolValues.length " + mMp600PicProtocolValues.length);
        }
        return mMp600PicProtocolValues[irProtocol.ordinal ()];
    }

    protected IrReturn convertMp600PicReturn(
            Mp600PicCommandInterface.CMD_RESP cmdResp)
    {
        IrReturn irReturn = IrReturn.IR_RETURN_GENERAL_ERROR;

        switch (cmdResp)
        {
            case CMD_RESP_ACK:
                irReturn = IrReturn.IR_RETURN_SUCCESS;
                break;

            case CMD_RESP_NOT_READY:
                irReturn = IrReturn.IR_RETURN_NOT_READY;
                break;

            default:
                break;
        }

        return irReturn;
    }

    // Releases the hardware interface; no further IR data is received
    // after this call.
    public void unregisterReceiveCallbacks()
    {
        // Nulling the field makes a second call do nothing, and the handler no longer receives
        // data from this interface.
        if (mMp600PicCommandInterface != null)
        {
            mMp600PicCommandInterface.uninitialize();
            mMp600PicCommandInterface = null;
        }
    }
}
