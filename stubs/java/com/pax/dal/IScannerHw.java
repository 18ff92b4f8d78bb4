// Stand-in for the PAX DAL hardware barcode scanner interface (device SDK).
package com.pax.dal;

public interface IScannerHw {
    void open();
    /** Waits up to timeoutMs for a scan; null when nothing was scanned. */
    String read(int timeoutMs);
    void close();
}
