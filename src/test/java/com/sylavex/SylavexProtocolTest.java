package com.sylavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.pax.neptunelite.api.DalStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

/** The rules of the link to the terminal (CRC, NSP blocks, messages) and of the server's TLV tags. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SylavexProtocolTest {

    @Test
    public void crcIsCcittWithInitialFfff() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        // 0x29B1 is the standard CCITT check value for the nine ASCII digits, with a start value
        // of 0xFFFF.
        assertEquals(0x29B1, Crc16.compute(check, check.length));
        // update over the first 4 bytes from 0xFFFF, then over the other 5 from that result, must
        // equal one pass over all 9.
        assertEquals(Crc16.compute(check, 9), Crc16.update(Arrays.copyOfRange(check, 4, 9), 5, Crc16.update(check, 4, 0xFFFF)));
        assertNull(Crc16.decode("not base64 !"));
    }

    @Test
    public void tlvEntriesRoundTripWithLongLengthsAndNesting() throws Exception {
        TlvList inner = new TlvList();
        inner.addBoolean(0xDFE172, true);
        char[] ticket = new char[300];
        Arrays.fill(ticket, 'T');
        TlvList list = new TlvList();
        list.addLong(0xDFE219, 123);
        // 300 characters do not fit in a one-byte length, so this exercises the long length form.
        list.addAsciiString(0xDFE317, new String(ticket));
        list.addNested(0xFFE36D, inner);

        List<TlvEntry> entries = new ArrayList<>();
        for (TlvEntry e : new TlvList(list.toString())) entries.add(e);
        assertEquals(3, entries.size());
        assertEquals(123, TlvList.decodeInt(entries.get(0).value));
        assertEquals(300, entries.get(1).length);
        assertEquals(0xFFE36D, entries.get(2).tag);
        assertEquals(true, TlvList.decodeBoolean(new TlvList(entries.get(2).value).findEntry(0xDFE172).value));
        assertEquals(-1, list.addString(0x5, "00"));  // a one-digit tag is refused
    }

    @Test
    public void malformedTlvIsRefused() {
        try {
            // Three hex digits cannot make whole bytes.
            new TlvList("DFE");
            fail("hex text of odd length accepted");
        } catch (Exception expected) {
            // the constructor refuses it
        }
        try {
            // The declared length runs past the bytes given. The iterator must throw "Bad format"
            // rather than return the entry.
            for (TlvEntry ignored : new TlvList(new byte[]{(byte) 0xDF, (byte) 0xE3, 0x02, 0x05, 0x01})) {
                fail("entry past the end read");
            }
        } catch (NoSuchElementException expected) {
            assertEquals("Bad format", expected.getMessage());
        }
    }

    @Test
    public void messageFieldsKeepAnyTextAndRepeat() {
        Message2 m = new Message2();
        // The value holds a newline and a "LABEL:3:" line. The length prefix keeps both inside
        // DATA, so no LABEL is read from it.
        m.setValue("DATA", "<a>x:1\nLABEL:3:bad</a>");
        m.setValue("LABEL", "OUI");
        m.content += "LABEL:3:NON\n";
        // A shorter value replaces the old one instead of adding a second DATA field.
        m.setValue("DATA", "short");
        assertEquals("short", m.getValue("DATA"));
        assertEquals("OUI", m.getValue("LABEL"));
        // The index counts repeats of the same name, starting from 0.
        assertEquals("NON", m.getValue("LABEL", 1));
        assertNull(m.getValue("LABEL", 2));
        // A declared length of 99 with only three characters left yields no field.
        m.content = "DATA:99:cut";
        assertNull(m.getValue("DATA"));
    }

    @Test
    public void nspCarriesAMessageOfSeveralBlocks() throws Exception {
        DalStandIn.UartLink link = new DalStandIn.UartLink();
        NspProtocol sender = new NspProtocol(new UartMessageSource(link.posSide));
        UartMessageSource far = new UartMessageSource(link.deviceSide);
        NspProtocol receiver = new NspProtocol(far);
        byte[] message = new byte[5000];
        for (int i = 0; i < message.length; i++) message[i] = (byte) (i * 7);

        int[] sent = new int[1];
        // sent is a one-element array because the lambda can only capture final locals. The join
        // below makes its value visible here.
        Thread thread = new Thread(() -> sent[0] = sender.send2(message));
        thread.start();
        while (!far.isDataAvailable(50)) Thread.yield();
        byte[] received = receiver.recv2(2000);
        thread.join(5000);

        assertEquals(1, sent[0]);
        assertArrayEquals(message, received);
    }
}
