/*
 * Exchanges messages with a peer over a MessageSource channel by cutting them into CRC-checked
 * blocks, with a one-byte ACK/NAK handshake per block and up to three failed attempts per block.
 * send2 splits a buffer into blocks and starts the first with an 8-byte header plus block number
 * and each later block with STX and its number. Each block ends with ETX and a 2-byte CRC, and
 * send2 waits for a reply byte after each write. recv2 reads the first block through
 * readFirstBlock2, which calls readHeader2, works out the block count from the header's total
 * length and block length, then pulls the rest through readNextBlock2, answering each with ACK or
 * NAK. The static blockSize is shared by all instances: a received header of type 0x05 or above
 * raises it, which changes the block size of every later send2.
 */
package com.sylavex;

import com.sylavex.allpos.controller.AllPosClient;
import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.nepsa.utils.SylavexLogger;

import java.util.Locale;
import java.util.logging.Level;

public final class NspProtocol {

	/**
	 * Optional hook for progress messages during long sends; send2 checks it and its callback for
	 * null before each use.
	 */
	public static AllPosClient allPosClient;

	/**
	 * Initial wait for a block in readNextBlock2, to which a quarter unit per expected byte is
	 * added.
	 */
	private static final int DEFAULT_TIMEOUT = 2000;
	/**
	 * Base wait for the one-byte reply after each sent block; recv2 also uses it as the header
	 * timeout when it retries.
	 */
	private static final int ACK_TIMEOUT = 3500;
	/**
	 * Base wait once a read has begun; later reads within the same header or block use it in place
	 * of the caller's timeout.
	 */
	private static final int BLOCK_TIMEOUT = 1500;

	/**
	 * Length of the received header: STX, type, 4-byte total length, 2-byte maximum block length.
	 */
	private static final int HEADER_LENGTH = 8;
	/**
	 * Payload bytes per sent block; static, so it becomes 32768 for every instance once
	 * readHeader2 sees a type of 0x05 or more.
	 */
	private static int blockSize = 2048;   //2048 Octets

	/**
	 * Type byte written at offset 1 of every sent first block.
	 */
	private static final short FIRST_BLOCK_TYPE = 0x04;
	/**
	 * readHeader2 rejects any received type above this.
	 */
	private static final short MAX_MESSAGE_TYPE = 0x20;

	private static final short STX = 0x02;
	private static final short ETX = 0x03;
	private static final short ACK_CODE = 0x06;
	/**
	 * Sent first-block prefix: the 8 header bytes plus the 2-byte block number, which the receiver
	 * reads as the start of the block data.
	 */
	private static final int HEADER_SIZE = 10;

	/** ACK byte: 0x06. */
	private static final byte[] ACK = { (byte) ACK_CODE };
	/** NAK byte: 0x15. */
	private static final byte[] NAK = { 0x15 };

	// Underlying communication channel
	private final MessageSource channel;

	public NspProtocol(MessageSource channel) {
		super();
		this.channel = channel;
	}

	/**
	 * Fills header with exactly HEADER_LENGTH bytes and decodes the total length into msgLength;
	 * returns 1 on success, 0 if a read times out, and -1 on a broken channel or a bad STX, type
	 * or length.
	 */
	private int readHeader2(byte[] header, LengthRef msgLength, int timeout) {
		if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
			SylavexLogger.sylavexLogger.fine("NSP::readHeader() header recv before");
		}

		int nbByteRead2 = 0;
		while (true) {
			int maxLengthToRead = HEADER_LENGTH - nbByteRead2;
			int nbLu2 = this.channel.read(header, nbByteRead2, maxLengthToRead, timeout);
			if (nbLu2  < 0) {
				SylavexLogger.sylavexLogger.warning("NSP::readHeader() broken connection");
				return -1;
			}
			if (nbLu2 == 0) {
				SylavexLogger.sylavexLogger.warning("NSP::readHeader() TimeOut");
				return 0; // TimeOut
			}
			if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
				SylavexLogger.sylavexLogger.fine("NSP::readHeader() " + nbLu2 + " chars received");
			}
			nbByteRead2 += nbLu2;
			// Once the first bytes arrive, the remaining header bytes get the shorter block
			// timeout.
			timeout = BLOCK_TIMEOUT;

			// A stray leading ACK or NAK is dropped by shifting the buffer left one byte; only one
			// byte is dropped per pass, so a run of them is removed over several passes as more
			// bytes arrive.
			if (header[0] == ACK[0]) {
				SylavexLogger.sylavexLogger.warning("NSP::readHeader() Multiple ACK received");
				for (int j = 0; j < nbByteRead2 - 1; j++) {
					header[j] = header[j + 1];
				}
				header[--nbByteRead2] = 0;

			} else if (header[0] == NAK[0]) {
				SylavexLogger.sylavexLogger.warning("NSP::readHeader() Trash beginning NAK");
				for (int j = 0; j < nbByteRead2 - 1; j++) {
					header[j] = header[j + 1];
				}
				header[--nbByteRead2] = 0;
			}
			// Keep reading until eight bytes remain after the leading ACK/NAK removal.
			if (nbByteRead2 < HEADER_LENGTH) {
				continue;
			}
			break;
		}
		if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
			SylavexLogger.sylavexLogger.fine("NSP::readHeader() header recv after");
		}

		if ((header[0] & 0xFF) != STX) {
			SylavexLogger.sylavexLogger.warning("NSP::readHeader() bad mess 2");
			return -1;
		}

		int type = header[1] & 0xFF;
		if (type > MAX_MESSAGE_TYPE) {
			SylavexLogger.sylavexLogger.warning("NSP::readHeader() bad mess 3");
			return -1;
		}

		// Side effect on the shared static send block size, not only on this message.
		if (type >= 0x05) {
			blockSize = 32768;
		}
		// Big-endian 32-bit length from bytes 2-5, e.g. 00 00 13 88 gives 5000; a top byte of 0x80
		// or more makes the int negative, which the next check rejects.
		msgLength.value = ((header[2] & 0xFF) << 8 << 8 << 8) + ((header[3] & 0xFF) << 8 << 8) + ((header[4] & 0xFF) << 8)
				+ (header[5] & 0xFF);
		if (msgLength.value < 0 || msgLength.value > 10000000) {
			SylavexLogger.sylavexLogger.warning("NSP::readHeader() bad length: " + msgLength.value);
			return -1;
		}
		return 1;
	}

	/**
	 * Read block.
	 *
	 * @param nbByteToRead
	 *            Total block length, including header and tail.
	 * @param numberOfBloc
	 *            Expected block number.
	 * @return Block if successfully received, <code>null</code> otherwise.
	 */
	private byte[] readNextBlock2(int nbByteToRead, int numberOfBloc) {
		if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
			SylavexLogger.sylavexLogger.fine("NSP::readNextBlock() start, nbByteToRead: " + nbByteToRead);
		}
		// Expected layout: STX, 2-byte block number, payload, ETX, 2-byte CRC.
		byte[] block2 = new byte[nbByteToRead];
		// Timeout grows with size: 2054 bytes gives 2000 + 513 = 2513, and after 1000 bytes arrive
		// the next read gets 1500 + 1054/4 = 1763.
		int timeout = DEFAULT_TIMEOUT + nbByteToRead / 4;
		int nbByteRead2 = 0;

		while (true) {
			int maxLengthToRead = nbByteToRead - nbByteRead2;
			int nbLu2 = this.channel.read(block2, nbByteRead2, maxLengthToRead, timeout);
			if (nbLu2 < 0) {
				SylavexLogger.sylavexLogger.warning("NSP::readNextBlock() broken connection");
				return null;
			}
			if (nbLu2 == 0) {
				SylavexLogger.sylavexLogger.warning("NSP::readNextBlock() TimeOut");
				return null;
			}
			if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
				SylavexLogger.sylavexLogger.fine("NSP::readNextBlock() RECV2 FROM COM " + 3);
			}
			nbByteRead2 += nbLu2;
			timeout = BLOCK_TIMEOUT + (nbByteToRead - nbByteRead2) / 4;

			// Only an exact fill ends the loop; no read asks for more than the bytes still
			// missing.
			if (nbLu2 >= 0 && nbByteRead2 == nbByteToRead) {
				break;
			}
			continue;
		}

		// Extract block number
		if ((block2[0] & 0xFF) != STX) {
			SylavexLogger.sylavexLogger.warning("NSP::readNextBlock() bad mess 2");
			return null;
		}

		// The big-endian block number at bytes 1-2 must match the index recv2 expects, so a
		// repeated or skipped block is refused.
		int receivedBlockNumber = ((block2[1] & 0xFF) << 8) + (block2[2] & 0xFF);
		if (!(receivedBlockNumber == numberOfBloc)) {
			SylavexLogger.sylavexLogger.warning("NSP::readNextBlock() bad bloc: (" + receivedBlockNumber + ") != ("
					+ numberOfBloc + ")");
			return null;
		}

		// CRC check
		boolean res = Crc16.check(block2, nbByteToRead - 2, ((block2[nbByteToRead - 2] & 0xFF) << 8)
				+ (block2[nbByteToRead - 1] & 0xFF));
		// Crc16.check is given every byte before the two trailing CRC bytes and the big-endian CRC
		// read from them; a mismatch returns null, so recv2 sends NAK.
		if (!res) {
			return null;
		}

		return block2;
	}

	/**
	 * Read any message.
	 *
	 * @param msgLength
	 *            Message total length, tail and CRC excluded.
	 * @param nbByteOfLastReceivedBuffer
	 *            Received first block total length, block number, tail and CRC included.
	 * @param nbBloc
	 *            Expected received block number.
	 * @param maxLength
	 *            Maximum block length.
	 * @param timeout
	 *            Timeout.
	 * @return First block byte array (with tail and CRC) if successfully parsed,
	 *         <code>null</code> if communication error or CRC error.
	 */
	private byte[] readFirstBlock2(LengthRef msgLength, LengthRef nbByteOfLastReceivedBuffer, LengthRef nbBloc, LengthRef maxLength, int timeout) {
		if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
			SylavexLogger.sylavexLogger.fine("NSP::readFirstBlock() start " + timeout);
		}
		byte[] header = new byte[HEADER_LENGTH];
		// A timeout (0) and a channel or protocol error (-1) are both treated as failure here.
		int ret2 = readHeader2(header, msgLength, timeout);
		if (ret2 <= 0) {
			return null;
		}

		// Maximum block length from header bytes 6-7; a zero would make the block count below
		// divide by zero, hence the check.
		maxLength.value = ((header[6] & 0xFF) << 8) + (header[7] & 0xFF);
		if (maxLength.value <= 0) {
			SylavexLogger.sylavexLogger.warning("NSP::readFirstBlock() Bad header");
			return null;
		}

		// Ceiling division: 5000 bytes with maxLength 2048 gives 2 remainder 904, so 3 blocks.
		nbBloc.value = msgLength.value / maxLength.value;
		if (msgLength.value % maxLength.value != 0) {
			nbBloc.value++;
			if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
				SylavexLogger.sylavexLogger.fine("NSP::readFirstBlock() nbBloc: " + nbBloc.value);
			}
		}

		// 2 bytes for the block number
		if (nbBloc.value == 1) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
				SylavexLogger.sylavexLogger.fine("NSP::readFirstBlock() 1 block");
			}
			// Single block: the whole message follows the 2-byte block number.
			nbByteOfLastReceivedBuffer.value = msgLength.value + 2;
		} else {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
				SylavexLogger.sylavexLogger.fine("NSP::readFirstBlock() many blocks");
			}
			// Several blocks: the first carries a full maxLength of payload.
			nbByteOfLastReceivedBuffer.value = maxLength.value + 2;
		}

		// End transmission + CRC high + CRC low
		nbByteOfLastReceivedBuffer.value += 1 + 2;
		// Example: 5000 bytes in 2048-byte blocks gives 2 + 2048 + 3 = 2053 bytes to read after
		// the header.
		int nbByteToRead = nbByteOfLastReceivedBuffer.value;
		byte[] data = new byte[nbByteToRead];
		int nbByteRead2 = 0;

		while (true) {
			int maxLengthToRead = nbByteToRead - nbByteRead2;
			// Each read waits BLOCK_TIMEOUT plus a quarter per byte still missing; the caller's
			// timeout applies only to the header.
			int nbLu2 = this.channel.read(data, nbByteRead2, maxLengthToRead, BLOCK_TIMEOUT + maxLengthToRead / 4);
			if (nbLu2 < 0) {
				SylavexLogger.sylavexLogger.warning("NSP::readFirstBlock() broken connection");
				return null;
			}
			if (nbLu2 == 0) {
				SylavexLogger.sylavexLogger.warning("NSP::readFirstBlock() TimeOut");
				return null;
			}
			if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
				SylavexLogger.sylavexLogger.fine("NSP::readFirstBlock()" + nbLu2 + " chars received");
			}
			nbByteRead2 += nbLu2;
			if (nbLu2 >= 0 && nbByteRead2 == nbByteToRead) {
				break;
			}
		}

		// Extract block number
		int receivedBlockNumber = ((data[0] & 0xFF) << 8) + (data[1] & 0xFF);
		// The first block must carry number 0.
		if (receivedBlockNumber != 0) {
			SylavexLogger.sylavexLogger.warning("NSP::readFirstBlock() bad bloc: (" + receivedBlockNumber + ") != 0)");
			return null;
		}

		// CRC check, computed over the header then the block
		int crc = Crc16.update(header, HEADER_LENGTH, 0xFFFF);
		// Covers the block number, payload and ETX; only the last two bytes, the big-endian CRC
		// read next, are excluded.
		crc = Crc16.update(data, nbByteToRead - 2, crc);
		int receivedCrc = ((data[nbByteToRead - 2] & 0xFF) << 8) + (data[nbByteToRead - 1] & 0xFF);
		if (!(crc == receivedCrc)) {
			SylavexLogger.sylavexLogger.severe("NSP::readFirstBlock() CRC ERROR");
			return null;
		}
		if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
			SylavexLogger.sylavexLogger.fine("NSP::readFirstBlock() CRC OK");
		}
		return data;
	}

	/**
	 * Send request.
	 *
	 * @param buffer
	 *            Data to send.
	 * @return 1 if successfully sent, 0 if no acknowledgement was received, -1 in case of
	 *         communication error or repeated rejection
	 */
	public final int send2(byte[] buffer) {
		int nbBloc;
		int nbByteToWritte;
		int statusSend;

		int length;
		int indexBlock;
		int nbTentativeNAK = 3;
		boolean repOK = false;
		length = buffer.length;
		// Room for one full block: 10-byte prefix, blockSize payload, ETX and 2 CRC bytes.
		byte[] block = new byte[blockSize + HEADER_SIZE + 1 + 2];
		// 5000 bytes with blockSize 2048 gives 3 blocks of 2048, 2048 and 904; an empty buffer
		// gives 0 blocks, so nothing is written and 1 is returned.
		nbBloc = length / blockSize;
		if (length % blockSize != 0) {
			nbBloc++;
		}
		long lastUIUpdate2 = 0L;
		SylavexLogger.sylavexLogger.info("NSP::send() start, len: " + length);
		for (indexBlock = 0; indexBlock < nbBloc; indexBlock++) {

			// The size choice is repeated in both branches so the FINE log can name the case;
			// either way it is the whole buffer or one blockSize.
			if (indexBlock == 0) {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
					if (nbBloc == 1) {
						SylavexLogger.sylavexLogger.fine("NSP::send() FIRST AND LAST");
						nbByteToWritte = length;
					} else {
						SylavexLogger.sylavexLogger.fine("NSP::send() FIRST");
						nbByteToWritte = blockSize;
					}

				} else if (nbBloc == 1) {
					nbByteToWritte = length;
				} else {
					nbByteToWritte = blockSize;
				}

				//First block
				block[0] = (byte) STX;
				block[1] = (byte) FIRST_BLOCK_TYPE;
				// Total length big-endian in bytes 2-5: 5000 is written 00 00 13 88.
				block[2] = (byte) (((byte) (length / (256 * 256 * 256))) & 0xFF);
				block[3] = (byte) (((byte) ((length / (256 * 256)) % 256)) & 0xFF);
				block[4] = (byte) (((byte) ((length / 256) % 256)) & 0xFF);
				block[5] = (byte) (((byte) (length % 256)) & 0xFF);
				// Block length, then block number 0, both big-endian.
				block[6] = (byte) (((byte) (blockSize / 256)) & 0xFF);
				block[7] = (byte) (((byte) (blockSize % 256)) & 0xFF);
				block[8] = (byte) (((byte) (indexBlock / 256)) & 0xFF);
				block[9] = (byte) (((byte) (indexBlock % 256)) & 0xFF);
				System.arraycopy(buffer, 0, block, HEADER_SIZE, nbByteToWritte);
				nbByteToWritte = nbByteToWritte + HEADER_SIZE;
			} else {
				if (indexBlock == nbBloc - 1) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
						SylavexLogger.sylavexLogger.fine("NSP::send() LAST");
					}
					// The last block carries the remainder, or a full block when the length
					// divides evenly.
					nbByteToWritte = blockSize;
					if (length % blockSize != 0) {
						nbByteToWritte = length % blockSize;
					}
				} else {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
						SylavexLogger.sylavexLogger.fine("NSP::send() NEXT");
					}
					nbByteToWritte = blockSize;
				}
				block[0] = (byte) STX;
				block[1] = (byte) (((byte) (indexBlock / 256)) & 0xFF);
				block[2] = (byte) (((byte) (indexBlock % 256)) & 0xFF);
				// Later blocks have a 3-byte prefix: STX and the big-endian block number.
				System.arraycopy(buffer, indexBlock * blockSize, block, 3, nbByteToWritte);
				nbByteToWritte += 3;
			}
			// ETX is included in the CRC, which is appended high byte first; a full first block of
			// 2048 goes out as 10 + 2048 + 1 + 2 = 2061 bytes.
			block[nbByteToWritte] = (byte)ETX;
			nbByteToWritte++;
			int crc = Crc16.compute(block, nbByteToWritte);
			block[nbByteToWritte] = (byte) (((byte) (crc / 256)) & 0xFF);
			nbByteToWritte++;
			block[nbByteToWritte] = (byte) (((byte) (crc % 256)) & 0xFF);
			nbByteToWritte++;
			// Progress is posted only for sends of more than 10 blocks, at most once per second;
			// block 7 of a 30000-byte send at 2048 shows 7*2048*100/30000 = 47 %. Callback
			// failures are logged and do not stop the send.
			if (nbBloc > 10) {
				try {
					if (System.currentTimeMillis() > lastUIUpdate2 + 1000) {
						if (allPosClient != null && allPosClient.callback != null) {
							String progress = String.format(Locale.getDefault(), "TELECHARGEMENT EN COURS\n     %d %%", indexBlock * blockSize * 100 / length);
							allPosClient.callback.postUIRequest(new UIRequest(ActionType.MESSAGE, progress, MessageCode.TERMINAL_FILE_LOADING));
							lastUIUpdate2 = System.currentTimeMillis();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					SylavexLogger.sylavexLogger.severe("NSP::send() " + e);
				}
			}
			// Each pass writes the block and waits for one reply byte; only an ACK moves on to the
			// next block.
			repOK = false;
			while (true) {
				statusSend = this.channel.write(block, nbByteToWritte);
				if (statusSend != nbByteToWritte) {
					SylavexLogger.sylavexLogger.severe("NSP::send() status ERROR");
					return -1;
				}

				int maxLengthToRead = 1;
				byte[] rep = new byte[2];
				// The reply wait scales with block size: 3500 + 2061/4 = 4015 for a full first
				// block.
				int nbLu2 = this.channel.read(rep, 0, maxLengthToRead, ACK_TIMEOUT + nbByteToWritte / 4);
				// nbTentativeNAK is shared by timeouts, NAKs and unexpected bytes and is reset
				// only by an ACK, so three such failures on one block end the send.
				if (nbLu2 == 0) {
					if (--nbTentativeNAK <= 0) {
						SylavexLogger.sylavexLogger.severe("NSP::send() Ack not Received : 3 tries already failed");
						return 0;
					}
					SylavexLogger.sylavexLogger.severe("NSP::send() Ack not Received new try");
					// After the NAK the loop writes the same block again.
					channel.write(NAK, 1);
				} else if (nbLu2  < 0) {
					SylavexLogger.sylavexLogger.severe("NSP::send() broken connection we don't retry");
					return -1;
				} else {
					int nbByteRead2 = 0;
					// The drain reads into rep, so the checks below may classify a drained byte
					// rather than the first reply byte.
					if (!(rep[0] == ACK[0] || rep[0] == NAK[0])) {
						// Drain the remaining unexpected bytes
						do {
							// Reads one byte at a time with a short wait of 10 until a read
							// returns anything other than 1.
							nbLu2 = this.channel.read(rep, 0, 1, 10);
							if (nbLu2 > 0) {
								nbByteRead2 = nbByteRead2 + nbLu2;
							}
						} while (nbLu2 == 1);
						if (nbByteRead2 > 0) {
							SylavexLogger.sylavexLogger.severe("NSP::send() " + nbByteRead2 + " char(s) trashed");
						}
					}
					if (rep[0] == ACK[0]) {
						if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
							SylavexLogger.sylavexLogger.fine("NSP::send() ACK Received maxLengthToRead: " + nbLu2);
						}
						repOK = true;
						// An ACK restores the three attempts for the next block.
						nbTentativeNAK = 3;
					} else if (rep[0] == NAK[0]) {
						if (--nbTentativeNAK <= 0) {
							SylavexLogger.sylavexLogger.severe("NSP::send() NAK Received : 3 tries already failed");
							return -1;
						}
						SylavexLogger.sylavexLogger.severe("NSP::send() NAK Received new try");
					} else {
						if (--nbTentativeNAK <= 0) {
							SylavexLogger.sylavexLogger.severe("NSP::send() TRASH Received : 3 tries already failed");
							return -1;
						}
						SylavexLogger.sylavexLogger.severe("NSP::send() TRASH Received new try");
					}
					if (repOK) {
						break;
					}
				}
			}
		}
		// Completion message, posted only for sends large enough to have had progress messages.
		if (nbBloc > 10) {
			try {
				if (allPosClient != null && allPosClient.callback != null) {
					allPosClient.callback.postUIRequest(new UIRequest(ActionType.MESSAGE, "OK", MessageCode.TERMINAL_FILE_LOADED));
				}
			} catch (Exception e) {
				e.printStackTrace();
				SylavexLogger.sylavexLogger.severe("NSP::send() " + e);
			}
		}
		return 1;
	}

	/**
	 * Receive response.
	 *
	 * @param timeout
	 *            Timeout.
	 * @return Received data, first reponse block is added tail and CRC removed,
	 *         intermediate response blocks also.
	 */
	public final byte[] recv2(int timeout) {
		byte[] data = null;
		LengthRef msgLength = new LengthRef(this, 0);
		LengthRef blockSizeRef;
		int tryAgain = 3;
		int nbByteOfLastReceivedBuffer = 0;
		LengthRef nbBloc;
		byte[] block = null;

		if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
			SylavexLogger.sylavexLogger.fine("NSP::recv() start");
		}

		blockSizeRef = new LengthRef(this, 0);
		nbByteOfLastReceivedBuffer = 0;
		LengthRef nbByteToRead = new LengthRef(this, 0);
		nbBloc = new LengthRef(this, 0);

		// Up to three attempts at the first block; each failure discards pending input and sends
		// NAK, and retries wait ACK_TIMEOUT for the header instead of the caller's timeout.
		while (tryAgain != 0) {
			data = readFirstBlock2(msgLength, nbByteToRead, nbBloc, blockSizeRef, timeout);
			if (data == null) {
				this.channel.clearInput();
				this.channel.write(NAK, 1);
				tryAgain--;
				timeout = ACK_TIMEOUT;
			} else {
				break;
			}
		}

		if (tryAgain ==	0) {
			return null;
		}

		// The ACK tells the sender to go on to block 1.
		this.channel.write(ACK, 1);
		if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
			SylavexLogger.sylavexLogger.fine("NSP::recv() messageLength: " + msgLength.value);
		}

		byte[] responseMessage = new byte[msgLength.value];
		// Skips the 2-byte block number and drops ETX and CRC (5 bytes): for the 5000-byte
		// example, 2053 - 5 = 2048 payload bytes.
		System.arraycopy(data, 2, responseMessage, 0, nbByteToRead.value - 5);

		for (int indexBlock = 1; indexBlock < nbBloc.value; indexBlock++) {

			if (indexBlock != nbBloc.value - 1) {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
					SylavexLogger.sylavexLogger.fine("NSP::recv() MID");
				}
				// Middle block: STX, 2-byte number, full payload, ETX, CRC.
				nbByteToRead.value = 3 + blockSizeRef.value + 1 + 2;
			} else {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
					SylavexLogger.sylavexLogger.fine("NSP::recv() LAST");
				}
				// Last block: 3 + 904 + 3 = 910 bytes for the 5000-byte example, or a full block
				// when the length divides evenly.
				nbByteToRead.value = 3 + 1 + 2;
				if (msgLength.value % blockSizeRef.value != 0) {
					nbByteToRead.value += msgLength.value % blockSizeRef.value;
				} else {
					nbByteToRead.value += blockSizeRef.value;
				}
			}

			// Same three-attempt NAK loop as for the first block, with no timeout here because
			// readNextBlock2 derives it from the block size.
			tryAgain = 3;
			while (tryAgain != 0) {
				block = readNextBlock2(nbByteToRead.value, indexBlock);
				if (block == null) {
					this.channel.clearInput();
					this.channel.write(NAK, 1);
					tryAgain--;
				} else {
					break;
				}
			}

			if (tryAgain ==	0) {
				return null;
			}

			this.channel.write(ACK, 1);
			if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
				SylavexLogger.sylavexLogger.fine("NSP::recv() nbByteToRead: " + nbByteToRead.value);
			}

			nbByteOfLastReceivedBuffer = nbByteToRead.value;
			// Block n's payload lands at n * blockSize, e.g. the last 904 bytes at offset 4096.
			System.arraycopy(block, 3, responseMessage, blockSizeRef.value * indexBlock, nbByteOfLastReceivedBuffer - 3 - 1 - 2);
		}
		if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
			SylavexLogger.sylavexLogger.fine("NSP::recv() end");
		}
		return responseMessage;
	}

}
