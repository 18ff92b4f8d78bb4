// Stand-in for the PAX terminal's devices behind the DAL (printer, cash drawer, contactless reader,
// scanner, serial ports). It keeps what the code sends so that a run or a test can see it.
package com.pax.neptunelite.api;

import android.graphics.Bitmap;

import com.pax.dal.ICashDrawer;
import com.pax.dal.IComm;
import com.pax.dal.IDAL;
import com.pax.dal.IDalCommManager;
import com.pax.dal.IPicc;
import com.pax.dal.IPrinter;
import com.pax.dal.IScannerHw;
import com.pax.dal.entity.EDetectMode;
import com.pax.dal.entity.EM1KeyType;
import com.pax.dal.entity.EPiccRemoveMode;
import com.pax.dal.entity.EPiccType;
import com.pax.dal.entity.EUartPort;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.entity.PiccPara;
import com.pax.dal.entity.UartParam;
import com.pax.dal.exceptions.PiccDevException;
import com.pax.dal.exceptions.PrinterDevException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class DalStandIn implements IDAL {
    private static DalStandIn instance;

    public static synchronized DalStandIn get() {
        if (instance == null) instance = new DalStandIn();
        return instance;
    }

    /** Bitmaps printed (after start()), in order. */
    public final List<Bitmap> printed = new ArrayList<>();
    public int drawerOpenings;
    /** Serial number of the card lying on the contactless reader, or null. */
    public volatile byte[] cardOnReader;
    /** Next code the hardware scanner reads, or null. */
    public volatile String nextScan;
    private final Map<EUartPort, UartLink> links = new EnumMap<>(EUartPort.class);

    private final IPrinter printer = new IPrinter() {
        private final List<Bitmap> queued = new ArrayList<>();
        private boolean hasPaper = true;

        public void init() { queued.clear(); }
        public void printBitmap(Bitmap bitmap) throws PrinterDevException {
            if (bitmap == null) throw new PrinterDevException("no bitmap");
            queued.add(bitmap);
        }
        public int start() throws PrinterDevException {
            if (!hasPaper) throw new PrinterDevException("out of paper");
            printed.addAll(queued);
            queued.clear();
            return 0;
        }
        // cutPaper does nothing here, while the device's cutPaper cuts the paper.
        public void cutPaper(int mode) { }
    };

    public IPrinter getPrinter() { return printer; }

    public ICashDrawer getCashDrawer() { return () -> ++drawerOpenings; }

    public IDalCommManager getCommManager() {
        return new IDalCommManager() {
            public List<EUartPort> getUartPortList() { return Arrays.asList(EUartPort.values()); }
            public IComm getUartComm(UartParam param) { return link(param.getPort()).posSide; }
        };
    }

    /** The serial link of a port; PinpadStandIn listens on the PINPAD port's far side. */
    public synchronized UartLink link(EUartPort port) {
        UartLink link = links.get(port);
        if (link == null) {
            link = new UartLink();
            links.put(port, link);
            if (port == EUartPort.PINPAD) PinpadStandIn.attach(link.deviceSide);
        }
        return link;
    }

    public IPicc getPicc(EPiccType type) {
        return new IPicc() {
            private boolean opened;
            // Blocks live in this reader object rather than on the card, so each getPicc() starts
            // blank.
            private final byte[][] blocks = new byte[64][];
            public void open() { opened = true; }
            public void close() { opened = false; }
            public PiccPara readParam() { return new PiccPara(); }
            public void setParam(PiccPara param) { }
            public PiccCardInfo detect(EDetectMode mode) throws PiccDevException {
                if (!opened) throw new PiccDevException("reader not open");
                byte[] card = cardOnReader;
                return card == null ? null : new PiccCardInfo(card.clone());
            }
            public byte[] isoCommand(byte cid, byte[] send) throws PiccDevException {
                // This always throws here, while on the device it exchanges APDUs with an ISO
                // 14443-4 card.
                throw new PiccDevException("no ISO 14443-4 card");
            }
            public void remove(EPiccRemoveMode mode, byte cid) { }
            public void setLed(byte ledCtrl) { }
            // Any key passes here, while a real MIFARE Classic card refuses a wrong one.
            public void m1Auth(EM1KeyType keyType, byte blkNo, byte[] pwd, byte[] serialNo) { }
            public byte[] m1Read(byte blkNo) {
                byte[] b = blocks[blkNo];
                return b == null ? new byte[16] : b.clone();
            }
            public void m1Write(byte blkNo, byte[] data) { blocks[blkNo] = data.clone(); }
        };
    }

    public IScannerHw getScannerHw() {
        return new IScannerHw() {
            public void open() { }
            // This returns at once and ignores timeoutMs, while the device waits for a scan.
            public String read(int timeoutMs) {
                String code = nextScan;
                nextScan = null;
                return code;
            }
            public void close() { }
        };
    }

    /** Two byte queues crossed: what one side sends, the other receives. */
    public static final class UartLink {
        private final BlockingQueue<Byte> toDevice = new LinkedBlockingQueue<>();
        private final BlockingQueue<Byte> toPos = new LinkedBlockingQueue<>();
        public final IComm posSide = new End(toPos, toDevice);
        public final IComm deviceSide = new End(toDevice, toPos);
    }

    private static final class End implements IComm {
        private final BlockingQueue<Byte> in;
        private final BlockingQueue<Byte> out;
        private int timeout = 1000;

        End(BlockingQueue<Byte> in, BlockingQueue<Byte> out) { this.in = in; this.out = out; }

        public void connect() { }
        public void disconnect() { }
        public void send(byte[] data) { for (byte b : data) out.add(b); }
        public void setRecvTimeout(int timeoutMs) { timeout = timeoutMs; }
        public void reset() { in.clear(); }

        public byte[] recv(int len) {
            List<Byte> got = new ArrayList<>();
            try {
                Byte first = in.poll(Math.max(timeout, 1), java.util.concurrent.TimeUnit.MILLISECONDS);
                if (first != null) {
                    got.add(first);
                    in.drainTo(got, len - 1);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return toArray(got);
        }

        public byte[] recvNonBlocking() {
            List<Byte> got = new ArrayList<>();
            in.drainTo(got);
            return toArray(got);
        }

        private static byte[] toArray(List<Byte> list) {
            byte[] r = new byte[list.size()];
            for (int i = 0; i < r.length; i++) r[i] = list.get(i);
            return r;
        }
    }
}
