/*
 * Writes a request to the terminal in the framing for its model. VIVAWALLET and INGENICO send the
 * string's bytes unchanged. SOLRALIO sends UTF-8 bytes behind a two-byte big-endian length that
 * counts the header. Any other model writes nothing.
 */
package com.torterio.io;

import android.util.Log;

import com.torterio.utility.ConcertModel;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

public class ECROutputStreamNIO {
	public static final Charset CHARSET = StandardCharsets.UTF_8;
	public final CharsetEncoder encoder = CHARSET.newEncoder();

	private OutputStream outputStream;
	private WritableByteChannel wByteChannel;
	private ConcertModel modelTpe;
	
	public ECROutputStreamNIO (OutputStream out, ConcertModel model) {
		outputStream = out;
		modelTpe = model;
		wByteChannel = Channels.newChannel(outputStream);
	}

	public void writeProtocolUTF8(String str) throws IOException {
		if(modelTpe.equals(ConcertModel.VIVAWALLET))
			writeLVS(str);
		else if(modelTpe.equals(ConcertModel.SOLRALIO)) {
			writeLV(encoder.encode(CharBuffer.wrap(str)));
			encoder.reset();
		}
		else if(modelTpe.equals(ConcertModel.INGENICO))
			writeLVS(str);
	}

	private void writeLVS(String str) throws IOException {
		Log.i("ECROutputStreamNIO", str);
		// getBytes() here uses the platform default charset, not CHARSET.
		outputStream.write(str.getBytes(), 0, str.getBytes().length);
		outputStream.flush();
	}
	
	private void writeLV(ByteBuffer data) throws IOException {
		int size = data.limit();
		// Header size 2
		size += 2;
		ByteBuffer BB_message = ByteBuffer.allocate(size);
		// high order Length 
		BB_message.put((byte) (size >> 8));
		// low order Length
	    BB_message.put((byte)(size));
		// Write the data
		BB_message.put(data);
		// Rewind because the position must be back to the begining to read the buffer
		BB_message.rewind();
		Log.i("ECROutputStreamNIO", "Write DATA ("+size+")");
		// The buffer was rewound, so the whole header plus data, from position 0 to the limit, is
		// written.
		wByteChannel.write(BB_message);
		BB_message.clear();
		data.clear();
	}
	
	public void close() throws IOException {
		// Closing the channel also closes the wrapped socket output stream.
		wByteChannel.close();
	}
}
