// Stand-in for the PAX DAL thermal printer interface (device SDK).
package com.pax.dal;

import android.graphics.Bitmap;

import com.pax.dal.exceptions.PrinterDevException;

public interface IPrinter {
    void init() throws PrinterDevException;
    void printBitmap(Bitmap bitmap) throws PrinterDevException;
    int start() throws PrinterDevException;
    void cutPaper(int mode) throws PrinterDevException;
}
