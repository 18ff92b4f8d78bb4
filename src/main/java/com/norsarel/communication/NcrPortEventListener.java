/*
 * Turns event packets read from a printer port into listener callbacks and cached status flags.
 * readData reads up to 64 bytes from the INcrIOPort under a lock and keeps the first nine in
 * mReadBuffer. When byte 0 is positive, it calls analyzeData. analyzeData splits the payload into
 * three-byte records, builds an event code from the low nibbles of the first two bytes of each
 * record, and dispatches on that code to one private handler per event. Each handler sends a
 * status or error NcrEvent to the static listener and updates the flags that the public getters
 * return. With no listener set, the handlers change nothing.
 */
package com.norsarel.communication;

import android.util.Log;

import com.norsarel.interfaces.INcrIOPort;
import com.norsarel.posprinter.INcrEventListener;
import com.norsarel.posprinter.NcrDeviceConst.NcrErrorCode;
import com.norsarel.posprinter.NcrDeviceConst.NcrErrorSuccessCode;
import com.norsarel.posprinter.NcrDeviceConst.NcrStatusUpdate;
import com.norsarel.posprinter.NcrEvent;
import com.norsarel.posprinter.NcrException;

import java.util.Arrays;

public class NcrPortEventListener
{
	/**
	 * Holds one packet. Byte 0 must be positive for the packet to be parsed, byte 1 is the payload
	 * length, and bytes 2 to 8 are the payload, so at most seven payload bytes fit.
	 */
	private byte[] mReadBuffer = new byte[9];
	/**
	 * Paper flags, false until a handler sets them. The two slip flags are both cleared whenever
	 * either slip handler reports paper OK, and mRecEmpty is written by both the receipt-empty and
	 * the paper-presence events.
	 */
	private boolean mRecEmpty, mRecNearEnd, mSlpEmpty, mSlpNearEnd;
	private boolean mCashDrawer1Open = false;

	/**
	 * Written by the receipt cover event and by both slip cover events, so it holds whichever of
	 * them arrived last.
	 */
	private boolean mCoverOpen = false;
	/**
	 * Most recent error reported. Any error event with value 0 sets it back to ERR_OK, whichever
	 * error had been stored before.
	 */
	private NcrErrorCode mErrorState = NcrErrorCode.ERR_OK;

	private INcrIOPort mIOPort = null;

	/**
	 * Guards readData, so two concurrent readData calls never fill and parse mReadBuffer at the
	 * same time.
	 */
	private Object mLocker = new Object();

	private final int IO_TIMEOUT = 1000;

	/**
	 * Static, so every instance shares one listener and each new instance replaces it. While it is
	 * null, every handler returns before sending anything or touching state.
	 */
	public static INcrEventListener mPrinterCallbacks;

	/**
	 * Keeps the port for readData and installs listener as the shared static callback, replacing
	 * any listener set by an earlier instance.
	 */
	public NcrPortEventListener(INcrIOPort mDevice, INcrEventListener listener)
	{
		mIOPort = mDevice;
		mPrinterCallbacks = listener;
	}

	/**
	 * Parses the event packet in mReadBuffer. Byte 1 is the payload length and the payload starts
	 * at byte 2. Any length of 8 or more is read as 6 bytes, which is two triplets.
	 */
	public void analyzeData()
	{
		byte[] mData = null;
		byte mStatusByte = 0, mEventByte = 0, mValueByte = 0, mEventCode = 0;
		// A length outside 0..7, including negative bytes such as 0x80, falls back to 6. With the
		// largest accepted length of 7, the copy reads up to index 8, the last byte of the
		// nine-byte buffer.
		if (mReadBuffer[1] >= 0 && mReadBuffer[1] < 8)
		{
			mData = new byte[mReadBuffer[1]];
		}
		else
		{
			mData = new byte[6];
		}
		for (int i = 0; i < mData.length; i++)
		{
			mData[i] = mReadBuffer[i + 2];
		}

		int len = mData.length;
		// Records are three bytes wide. With length 7, the records at 0 and 3 are handled and the
		// trailing byte ends the loop; lengths 0 to 2 handle nothing.
		for (int i= 0; i < len; i +=3)
		{
			if((i + 2) >= mData.length) return;

			// Only low nibbles are used: the status nibble becomes the high nibble of the event
			// code and the event nibble the low one.
			mStatusByte = (byte) (mData[i] & 0xF);
			mEventByte = (byte) (mData[i + 1] & 0xF);
			mValueByte = (byte) (mData[i + 2] & 0xF);

			// A status byte flagged with 0x12 is reported as power supply on
			if ((mData[i] & 0x12) == 0x12)
			{
				mEventCode = 22;
				mValueByte = 0;
			}
			else
			{
				// For example, bytes 0x01 0x09 0x01 give (1 << 4) | 9 = 25, which sets a mechanism
				// error. A status nibble of 2 or more gives a code above 30, or a negative one
				// after the byte cast, which matches no case.
				mEventCode = (byte) (mStatusByte << 4 | mEventByte);
			}

			// Each case acts only on value 0 or 1. Other values, and codes without a case, produce
			// no callback and change no state.
			switch (mEventCode)
			{
			case 12:
				if (mValueByte == 1)
					coverOpenEvent(true);
				if (mValueByte == 0)
					coverOpenEvent(false);
				break;
			case 9:
				if (mValueByte == 1)
					cashDrawer1OpenEvent(true);
				if (mValueByte == 0)
					cashDrawer1OpenEvent(false);
				break;
			case 1:
				if (mValueByte == 1)
					recEmpty(true);
				if (mValueByte == 0)
					recEmpty(false);
				break;
			case 2:
				if (mValueByte == 1)
					recNearEndEvent(true);
				if (mValueByte == 0)
					recNearEndEvent(false);
				break;
			// The slip cases map value 1 to paper OK and value 0 to empty or near end, the reverse
			// of receipt cases 1 and 2.
			case 5:
				if (mValueByte == 1)
					SlpEmpty(false);
				if (mValueByte == 0)
					SlpEmpty(true);
				break;
			case 6:
				if (mValueByte == 1)
					SlpNearEnd(false);
				if (mValueByte == 0)
					SlpNearEnd(true);
				break;
			// Only value 1 is handled for this code; value 0 produces no callback.
			case 24:
				if (mValueByte == 1)
					printerResetEvent(true);
				break;
			case 25:
				if (mValueByte == 1)
					mechanismErrorEvent(true);
				if (mValueByte == 0)
					mechanismErrorEvent(false);
				break;
			case 29:
				if (mValueByte == 1)
					bufferExceedEvent(true);
				if (mValueByte == 0)
					bufferExceedEvent(false);
				break;
			case 30:
				if (mValueByte == 1)
					SlpCoverDoorMechanism(true);
				if (mValueByte == 0)
					SlpCoverDoorMechanism(false);
				break;
			case 28:
				if (mValueByte == 1)
					twoPagePaperEvent(true);
				if (mValueByte == 0)
					twoPagePaperEvent(false);
				break;
			case 21:
				if (mValueByte == 1)
					temperatureSensorEvent(true);
				if (mValueByte == 0)
					temperatureSensorEvent(false);
				break;
			case 20:
				if (mValueByte == 1)
					unrecoverableErrorEvent(true);
				if (mValueByte == 0)
					unrecoverableErrorEvent(false);
				break;
			case 10:
				if (mValueByte == 1)
					cashDrawer2OpenEvent(true);
				if (mValueByte == 0)
					cashDrawer2OpenEvent(false);
				break;
			case 23:
				if (mValueByte == 1)
					paperPresenceEvent(true);
				if (mValueByte == 0)
					paperPresenceEvent(false);
				break;
			// Code 22 is also reached through the 0x12 check above, which forces value 0 and
			// therefore a PS_ON report.
			case 22:
				if (mValueByte == 1)
					powerSupplyVoltageEvent(true);
				if (mValueByte == 0)
					powerSupplyVoltageEvent(false);
				break;
			case 11:
				if (mValueByte == 1)
					PrinterRS232InterfaceEvent(true);
				if (mValueByte == 0)
					PrinterRS232InterfaceEvent(false);
				break;
			case 16:
				if (mValueByte == 1)
					errorConditionEvent(true);
				if (mValueByte == 0)
					errorConditionEvent(false);
				break;
			case 26:
				if (mValueByte == 1)
					paperJamEvent(true);
				if (mValueByte == 0)
					paperJamEvent(false);
				break;
			case 19:
				if (mValueByte == 1)
					knifeConditionEvent(true);
				if (mValueByte == 0)
					knifeConditionEvent(false);
				break;
			case 15:
				if (mValueByte == 1)
					PrintStoppedEvent(true);
				if (mValueByte == 0)
					PrintStoppedEvent(false);
				break;
			case 13:
				if (mValueByte == 1)
					SlpCassetteDoor(true);
				if (mValueByte == 0)
					SlpCassetteDoor(false);
				break;
			case 14:
				if (mValueByte == 1)
					PaperFeedButtonEvent(true);
				if (mValueByte == 0)
					PaperFeedButtonEvent(false);
				break;
			case 27:
				if (mValueByte == 1)
					kioskDoorEvent(true);
				if (mValueByte == 0)
					kioskDoorEvent(false);
				break;

			}
		}
	}

	/**
	 * Blocks on one port read with IO_TIMEOUT while holding mLocker. A zero or negative return
	 * leaves the buffer and all flags unchanged.
	 */
	public void readData()
	{
		synchronized (mLocker)
		{
			try
			{
				byte[] mEventData = new byte[64];

				// Read event data from port
				int ret = mIOPort.read(mEventData, IO_TIMEOUT);
				if (ret > 0)
				{
					Arrays.fill(mReadBuffer, (byte) 0);
					// Only the first nine bytes are kept, whatever ret is. Bytes beyond ret are
					// zero because mEventData is freshly allocated for each call.
					System.arraycopy(mEventData , 0, mReadBuffer, 0, mReadBuffer.length);
					// Byte 0 is signed, so a header of 0 or of 0x80 and above skips parsing.
					if (mReadBuffer.length > 0 && mReadBuffer[0] > 0)
					{
						analyzeData();
					}
					// Zeroing afterwards means a later direct call to analyzeData sees length 0
					// and reports nothing.
					Arrays.fill(mReadBuffer, (byte) 0);
				}
			}
			catch (NcrException e)
			{
				Log.e("Error", e.getMessage());
			}
		}
	}

	/**
	 * true reports SLP_EMPTY and sets the empty flag. false reports SLP_PAPER_OK and clears both
	 * slip flags.
	 */
	private void SlpEmpty(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
		{
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.SLP_EMPTY.toString(), NcrStatusUpdate.SLP_EMPTY.getID()));
			mSlpEmpty = true;
		}
		else
		{
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.SLP_PAPER_OK.toString(), NcrStatusUpdate.SLP_PAPER_OK.getID()));
			mSlpEmpty = false;
			mSlpNearEnd = false;
		}
	}

	/**
	 * Only drawer 1 is cached, for CashDrawerStatus. cashDrawer2OpenEvent below passes drawer 2
	 * events on without storing state.
	 */
	private void cashDrawer1OpenEvent(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.DRAWER01OPEN.toString(), NcrStatusUpdate.DRAWER01OPEN.getID()));
		else
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.DRAWER01CLOSED.toString(), NcrStatusUpdate.DRAWER01CLOSED.getID()));
		mCashDrawer1Open = evtStatus;
	}

	private void cashDrawer2OpenEvent(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.DRAWER02OPEN.toString(), NcrStatusUpdate.DRAWER02OPEN.getID()));
		else
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.DRAWER02CLOSED.toString(), NcrStatusUpdate.DRAWER02CLOSED.getID()));
	}

	/**
	 * Both states send the same PAPER_FEED_BTN event, so a listener cannot tell the two values
	 * apart from this event.
	 */
	private void PaperFeedButtonEvent(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.PAPER_FEED_BTN.toString(), NcrStatusUpdate.PAPER_FEED_BTN.getID()));
		else
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.PAPER_FEED_BTN.toString(), NcrStatusUpdate.PAPER_FEED_BTN.getID()));
	}

	private void coverOpenEvent(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.REC_COVER_OPEN.toString(), NcrStatusUpdate.REC_COVER_OPEN.getID()));
		else
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.REC_COVER_OK.toString(), NcrStatusUpdate.REC_COVER_OK.getID()));
		mCoverOpen = evtStatus;
	}

	private void recEmpty(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.REC_EMPTY.toString(), NcrStatusUpdate.REC_EMPTY.getID()));
		else
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.REC_EMPTY_OK.toString(), NcrStatusUpdate.REC_EMPTY_OK.getID()));
		mRecEmpty = evtStatus;
	}

	private void recNearEndEvent(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.REC_NEAREMPTY.toString(), NcrStatusUpdate.REC_NEAREMPTY.getID()));
		else
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.REC_NEAREMPTY_OK.toString(), NcrStatusUpdate.REC_NEAREMPTY_OK.getID()));
		mRecNearEnd = evtStatus;
	}

	/**
	 * Like the other error handlers below, true stores the NcrErrorCode in mErrorState and calls
	 * errorOccurred. false resets mErrorState to ERR_OK and sends the matching NcrErrorSuccessCode
	 * through statusUpdateOccurred.
	 */
	private void PrinterRS232InterfaceEvent(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
		{
			mErrorState = NcrErrorCode.ERR_RS232;
			mPrinterCallbacks.errorOccurred(new NcrEvent(this, NcrErrorCode.ERR_RS232.toString(), NcrErrorCode.ERR_RS232.getID()));
		}
		else
		{
			mErrorState = NcrErrorCode.ERR_OK;

			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrErrorSuccessCode.RS232_OK.toString(), NcrErrorSuccessCode.RS232_OK.getID()));
		}
	}

	private void PrintStoppedEvent(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
		{
			mErrorState = NcrErrorCode.ERR_PRN_STOPPED;
			mPrinterCallbacks.errorOccurred(new NcrEvent(this, NcrErrorCode.ERR_PRN_STOPPED.toString(), NcrErrorCode.ERR_PRN_STOPPED.getID()));
		}
		else
		{
			mErrorState = NcrErrorCode.ERR_OK;
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrErrorSuccessCode.PRN_STOPPED_OK.toString(), NcrErrorSuccessCode.PRN_STOPPED_OK.getID()));
		}
	}

	private void errorConditionEvent(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
		{
			mErrorState = NcrErrorCode.ERR_DETECTED;
			mPrinterCallbacks.errorOccurred(new NcrEvent(this, NcrErrorCode.ERR_DETECTED.toString(), NcrErrorCode.ERR_DETECTED.getID()));
		}
		else
		{
			mErrorState = NcrErrorCode.ERR_OK;
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrErrorSuccessCode.DETECTED_OK.toString(), NcrErrorSuccessCode.DETECTED_OK.getID()));
		}
	}

	private void knifeConditionEvent(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
		{
			mErrorState = NcrErrorCode.ERR_KNIFE;
			mPrinterCallbacks.errorOccurred(new NcrEvent(this, NcrErrorCode.ERR_KNIFE.toString(), NcrErrorCode.ERR_KNIFE.getID()));
		}
		else
		{
			mErrorState = NcrErrorCode.ERR_OK;
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrErrorSuccessCode.KNIFE_OK.toString(), NcrErrorSuccessCode.KNIFE_OK.getID()));
		}
	}

	private void unrecoverableErrorEvent(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
		{
			mErrorState = NcrErrorCode.ERR_UNRECOVERABLE;
			mPrinterCallbacks.errorOccurred(new NcrEvent(this, NcrErrorCode.ERR_UNRECOVERABLE.toString(), NcrErrorCode.ERR_UNRECOVERABLE.getID()));
		}
		else
		{
			mErrorState = NcrErrorCode.ERR_OK;
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrErrorSuccessCode.UNRECOVERABLE_OK.toString(), NcrErrorSuccessCode.UNRECOVERABLE_OK.getID()));
		}
	}

	private void temperatureSensorEvent(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
		{
			mErrorState = NcrErrorCode.ERR_OVER_TEMPERATURE;
			mPrinterCallbacks.errorOccurred(new NcrEvent(this, NcrErrorCode.ERR_OVER_TEMPERATURE.toString(), NcrErrorCode.ERR_OVER_TEMPERATURE.getID()));
		}
		else
		{
			mErrorState = NcrErrorCode.ERR_OK;
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrErrorSuccessCode.OVER_TEMPERATURE_OK.toString(), NcrErrorSuccessCode.OVER_TEMPERATURE_OK.getID()));
		}
	}

	/**
	 * Both states go through errorOccurred and neither touches mErrorState: true sends PS_OFF and
	 * false sends PS_ON.
	 */
	private void powerSupplyVoltageEvent(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
			mPrinterCallbacks.errorOccurred(new NcrEvent(this, NcrStatusUpdate.PS_OFF.toString(), NcrStatusUpdate.PS_OFF.getID()));
		else
			mPrinterCallbacks.errorOccurred(new NcrEvent(this, NcrStatusUpdate.PS_ON.toString(), NcrStatusUpdate.PS_ON.getID()));
	}

	/**
	 * true sends REC_NO_PAPER. The flag written is the same one recEmpty sets, so getRecEmpty
	 * follows whichever of the two events came last.
	 */
	private void paperPresenceEvent(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.REC_NO_PAPER.toString(), NcrStatusUpdate.REC_NO_PAPER.getID()));
		else
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.REC_PAPER_OK.toString(), NcrStatusUpdate.REC_PAPER_OK.getID()));
		mRecEmpty = evtStatus;
	}

	/**
	 * Sends PRN_RESET for true and DEV_STATUS_OK for false, leaving all cached flags as they were.
	 */
	private void printerResetEvent(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.PRN_RESET.toString(), NcrStatusUpdate.PRN_RESET.getID()));
		else
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.DEV_STATUS_OK.toString(), NcrStatusUpdate.DEV_STATUS_OK.getID()));
	}

	private void mechanismErrorEvent(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
		{
			mErrorState = NcrErrorCode.ERR_MECHANISM;
			mPrinterCallbacks.errorOccurred(new NcrEvent(this, NcrErrorCode.ERR_MECHANISM.toString(), NcrErrorCode.ERR_MECHANISM.getID()));
		}
		else
		{
			mErrorState = NcrErrorCode.ERR_OK;
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrErrorSuccessCode.MECHANISM_OK.toString(), NcrErrorSuccessCode.MECHANISM_OK.getID()));
		}
	}

	private void paperJamEvent(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
		{
			mErrorState = NcrErrorCode.ERR_PAPER_JAM;
			mPrinterCallbacks.errorOccurred(new NcrEvent(this, NcrErrorCode.ERR_PAPER_JAM.toString(), NcrErrorCode.ERR_PAPER_JAM.getID()));
		}
		else
		{
			mErrorState = NcrErrorCode.ERR_OK;
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrErrorSuccessCode.PAPER_JAM_OK.toString(), NcrErrorSuccessCode.PAPER_JAM_OK.getID()));
		}
	}

	private void kioskDoorEvent(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
		{
			mErrorState = NcrErrorCode.ERR_DOOR_OPENED;
			mPrinterCallbacks.errorOccurred(new NcrEvent(this, NcrErrorCode.ERR_DOOR_OPENED.toString(), NcrErrorCode.ERR_DOOR_OPENED.getID()));
		}
		else
		{
			mErrorState = NcrErrorCode.ERR_OK;
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrErrorSuccessCode.DOOR_OPENED_OK.toString(), NcrErrorSuccessCode.DOOR_OPENED_OK.getID()));
		}
	}

	/**
	 * Sends BLACK_MARK_PAPER for true and DEV_STATUS_OK for false; no state is cached.
	 */
	private void twoPagePaperEvent(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.BLACK_MARK_PAPER.toString(), NcrStatusUpdate.BLACK_MARK_PAPER.getID()));
		else
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.DEV_STATUS_OK.toString(), NcrStatusUpdate.DEV_STATUS_OK.getID()));
	}

	private void bufferExceedEvent(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
		{
			mErrorState = NcrErrorCode.ERR_BUFFER_EXCEED;
			mPrinterCallbacks.errorOccurred(new NcrEvent(this, NcrErrorCode.ERR_BUFFER_EXCEED.toString(), NcrErrorCode.ERR_BUFFER_EXCEED.getID()));
		}
		else
		{
			mErrorState = NcrErrorCode.ERR_OK;
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrErrorSuccessCode.BUFFER_EXCEED_OK.toString(), NcrErrorSuccessCode.BUFFER_EXCEED_OK.getID()));
		}
	}

	/**
	 * Mirrors SlpEmpty: true reports SLP_NEAREMPTY, and false reports SLP_PAPER_OK and clears both
	 * slip flags.
	 */
	private void SlpNearEnd(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
		{
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.SLP_NEAREMPTY.toString(), NcrStatusUpdate.SLP_NEAREMPTY.getID()));
			mSlpNearEnd = true;
		}
		else
		{
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.SLP_PAPER_OK.toString(), NcrStatusUpdate.SLP_PAPER_OK.getID()));
			mSlpNearEnd = false;
			mSlpEmpty = false;
		}
	}

	/**
	 * Writes mCoverOpen, the same flag the receipt cover uses, so getCoverOpen cannot tell which
	 * cover is open.
	 */
	private void SlpCassetteDoor(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.SLP_COVER_OPEN.toString(), NcrStatusUpdate.SLP_COVER_OPEN.getID()));
		else
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.SLP_COVER_OK.toString(), NcrStatusUpdate.SLP_COVER_OK.getID()));
		mCoverOpen = evtStatus;
	}

	/**
	 * Sends the same slip cover events as SlpCassetteDoor and also writes the shared mCoverOpen.
	 */
	private void SlpCoverDoorMechanism(boolean evtStatus)
	{
		if (mPrinterCallbacks == null)
			return;

		if (evtStatus)
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.SLP_COVER_OPEN.toString(), NcrStatusUpdate.SLP_COVER_OPEN.getID()));
		else
			mPrinterCallbacks.statusUpdateOccurred(new NcrEvent(this, NcrStatusUpdate.SLP_COVER_OK.toString(), NcrStatusUpdate.SLP_COVER_OK.getID()));
		mCoverOpen = evtStatus;
	}

	/**
	 * Reflects drawer 1 only, and changes only while a listener is set.
	 */
	public boolean CashDrawerStatus()
	{
		return mCashDrawer1Open;
	}

	/**
	 * These getters return the flags last cached by the handlers, false until the first matching
	 * event. They are not updated when events arrive with no listener installed.
	 */
	public boolean getCoverOpen()
	{
		return mCoverOpen;
	}

	public boolean getSlpEmpty()
	{
		return mSlpEmpty;
	}

	public boolean getSlpNearEnd()
	{
		return mSlpNearEnd;
	}

	public boolean getRecEmpty()
	{
		return mRecEmpty;
	}

	public boolean getRecNearEnd()
	{
		return mRecNearEnd;
	}

	/**
	 * ERR_OK until an error event arrives. It holds one error at a time, so a later error or any
	 * clear event replaces the earlier value.
	 */
	public NcrErrorCode getErrorState()
	{
		return mErrorState;
	}
}
