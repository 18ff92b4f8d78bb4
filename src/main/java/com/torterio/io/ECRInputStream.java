/*
 * Reads the terminal's reply from a buffered socket stream, with framing chosen by terminal model.
 * SOLRALIO uses a two-byte big-endian length that counts itself. INGENICO reads everything until
 * the stream ends. VIVAWALLET uses a two-character hex length prefix. readResult is the entry
 * point ECRServiceIO calls, and any other model yields an empty string.
 */
package com.torterio.io;

import android.util.Log;

import com.torterio.utility.ConcertModel;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Scanner;

public class ECRInputStream extends InputStream {

    private static final int LV_HEADER_SIZE = 2;
    InputStream in;
    byte[] lengthHeader = new byte[LV_HEADER_SIZE];
    private ConcertModel modelTpe;

    public ECRInputStream(InputStream in, ConcertModel model) {
        this.in = new BufferedInputStream(in);
        modelTpe = model;
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }
    //for INGENICO
    public String readLVS() throws IOException {
        // The \A delimiter makes next() return all remaining input, so this blocks until the
        // terminal closes its side; an empty stream gives "".
        Scanner s = new Scanner(in).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    public String readResult() throws IOException {
        if (modelTpe.equals(ConcertModel.SOLRALIO)) {
            Log.i("LOG_TAG", "SOLRALIO");
            return readLV();
        } else if (modelTpe.equals(ConcertModel.INGENICO)) {
            Log.i("LOG_TAG", "INGENICO");
            return readLVS();
        } else if (modelTpe.equals(ConcertModel.VIVAWALLET)) {
            Log.i("LOG_TAG", "VIVAWALLET");
            StringBuilder strFromResultMessages = new StringBuilder();
            StringBuilder strLength = new StringBuilder();
            int count = 0;
            int b;
            int lengthReponse = 2;
            // lengthReponse starts at 2 so the two length characters are read, then becomes their
            // hex value, which includes them: "0A" gives 10, so characters 2 to 9 (eight) are the
            // payload; end of stream stops early with partial text.
            while (count < lengthReponse) {
                b = in.read();
                if (b == -1) {
                    break;
                }

                char character = (char) b;
                if (count == 0) {
                    strLength.append(character);
                } else if (count == 1) {
                    strLength.append(character);
                    lengthReponse = Integer.parseInt(strLength.toString(), 16);
                    Log.d("LOG_TAG", "lengthResponse : " + lengthReponse);
                } else {
                    strFromResultMessages.append(character);
                }
                count++;
                Log.d("LOG_TAG", "Character : " + character);
            }
            Log.d("LOG_TAG", "response : " + strFromResultMessages.toString());
            return strFromResultMessages.toString();
        }
        return "";
    }

    public String readLV() throws IOException {
        for (int i = 0; i < LV_HEADER_SIZE; i++) {
            lengthHeader[i] = 0;
        }
        // read the header on 2 bytes
        readFully(lengthHeader, 0, LV_HEADER_SIZE);

        // The header counts its own two bytes: 0x00 0x0C gives 12 - 2 = 10 message bytes.
        int messageLength = ((lengthHeader[1] & 0xff) | ((lengthHeader[0] & 0xff) << 8)) - 2;
        Log.i("ECRInputStream", "Nb byte to read : " + messageLength);
        byte[] message = new byte[messageLength];
        readFully(message, 0, messageLength);
        return new String(message, Charset.forName("UTF-8"));
    }

    /**
     * Loops because one read may return fewer bytes than asked; end of stream before len bytes
     * throws EOFException.
     */
    private final void readFully(byte[] b, int off, int len) throws IOException {
        if (len < 0) {
            throw new IndexOutOfBoundsException();
        }
        int n = 0;
        while (n < len) {
            int count = in.read(b, off + n, len - n);
            if (count < 0) {
                throw new EOFException();
            }
            n += count;
        }

    }

    @Override
    public void close() throws IOException {
        super.close();
        in.close();
    }
}
