/*
 * Every method here overrides a LabelCommands method and hands its arguments, unchanged and in the
 * same order, to the superclass method of the same signature, returning that method's int result
 * as is. The class has no fields and does no checking or conversion, so ranges, null handling and
 * any required call order all belong to LabelCommands. Overloads such as drawBitmap and
 * drawTextLocalFont each forward to the superclass overload with the same parameter list, never to
 * one another.
 */
package com.norvazo.sdk.labelprint;

import android.graphics.Typeface;

import com.norvazo.csjlabellib.api.LabelCommands;

public class LabelDesign extends LabelCommands {

    @Override
    public int drawAztec(String data, int x, int y, int width, int height, int nAngle, int ecLevel) {
        return super.drawAztec(data, x, y, width, height, nAngle, ecLevel);
    }

    /**
     * Apart from data, all parameters are plain ints, so the compiler cannot catch a reordering.
     * For example, swapping narrowWidth and wideWidth in the super call would still build but pass
     * each value into the other's slot. Keep type, x, y, narrowWidth, wideWidth, height, hri,
     * nAngle in exactly this order.
     */
    @Override
    public int drawBarCode(String data, int type, int x, int y, int narrowWidth, int wideWidth, int height, int hri, int nAngle) {
        return super.drawBarCode(data, type, x, y, narrowWidth, wideWidth, height, hri, nAngle);
    }

    @Override
    public int drawBitmap(String filename, int x, int y, int narrowWidth, int wideWidth, int height) {
        return super.drawBitmap(filename, x, y, narrowWidth, wideWidth, height);
    }

    /**
     * This overload differs from the six-argument one only by the trailing smoothing and align
     * values, which it passes straight through.
     */
    @Override
    public int drawBitmap(String filename, int x, int y, int narrowWidth, int wideWidth, int height, int smoothing, int align) {
        return super.drawBitmap(filename, x, y, narrowWidth, wideWidth, height, smoothing, align);
    }

    @Override
    public int drawCircle(int x, int y, int diameter) {
        return super.drawCircle(x, y, diameter);
    }

    @Override
    public int drawDataMatrix(String data, int x, int y, int width, int height, int nAngle, int ecLevel) {
        return super.drawDataMatrix(data, x, y, width, height, nAngle, ecLevel);
    }

    /**
     * The data array reference is passed on as is. This class makes no copy, so later changes to
     * the caller's array are not isolated here.
     */
    @Override
    public int drawGS1DataBar(String[] data, int type, int x, int y, int width, int height) {
        return super.drawGS1DataBar(data, type, x, y, width, height);
    }

    @Override
    public int drawLine(int x, int y, int xEnd, int yEnd, int lineWidth) {
        return super.drawLine(x, y, xEnd, yEnd, lineWidth);
    }

    @Override
    public int drawMaxiCode(String[] data, int x, int y, int nAngle) {
        return super.drawMaxiCode(data, x, y, nAngle);
    }

    @Override
    public int drawNVBitmap(String filename, int x, int y, int narrowWidth, int wideWidth) {
        return super.drawNVBitmap(filename, x, y, narrowWidth, wideWidth);
    }

    @Override
    public int drawPDF417(String data, int x, int y, int iMaxWidth, int iMaxHeight, int nAngle, int ecLevel) {
        return super.drawPDF417(data, x, y, iMaxWidth, iMaxHeight, nAngle, ecLevel);
    }

    /**
     * The x and y arrays are forwarded without any check that their lengths match; that pairing is
     * left to the superclass.
     */
    @Override
    public int drawPolygon(int[] x, int[] y) {
        return super.drawPolygon(x, y);
    }

    @Override
    public int drawQRCode(String data, int x, int y, int iMaxWidth, int iMaxHeight, int nAngle, int ecLevel) {
        return super.drawQRCode(data, x, y,iMaxWidth, iMaxHeight, nAngle, ecLevel);
    }

    @Override
    public int drawRect(int x, int y, int width, int height, int lineWidth) {
        return super.drawRect(x, y, width, height, lineWidth);
    }

    @Override
    public int drawTextDLFont(String data, int fontId, String fontName, int fontSize, int x, int y, int rotation, int nAttrib, int txtAlign) {
        return super.drawTextDLFont(data, fontId, fontName, fontSize, x, y, rotation, nAttrib, txtAlign);
    }

    @Override
    public int drawTextLocalFont(String data, Typeface sysFnt, int fontSize, int x, int y, int iMaxWidth, int nAngle, int nAttrib, int txtAlign) {
        return super.drawTextLocalFont(data, sysFnt, fontSize, x, y, iMaxWidth, nAngle, nAttrib, txtAlign);
    }

    /**
     * This overload adds hSpace after txtAlign, and the next one adds vSpace after hSpace. Each
     * forwards to the superclass overload of the same arity.
     */
    @Override
    public int drawTextLocalFont(String data, Typeface sysFnt, int fontSize, int x, int y, int iMaxWidth, int nAngle, int nAttrib, int txtAlign, int hSpace) {
        return super.drawTextLocalFont(data, sysFnt, fontSize, x, y, iMaxWidth, nAngle, nAttrib, txtAlign, hSpace);
    }

    @Override
    public int drawTextLocalFont(String data, Typeface sysFnt, int fontSize, int x, int y, int iMaxWidth, int nAngle, int nAttrib, int txtAlign, int hSpace, int vSpace) {
        return super.drawTextLocalFont(data, sysFnt, fontSize, x, y, iMaxWidth, nAngle, nAttrib, txtAlign, hSpace, vSpace);
    }

    @Override
    public int drawTextPtrFont(String data, int fontType, int fontSize, int x, int y, int iMaxWidth, int nAngle, int nAttrib, int txtAlign) {
        return super.drawTextPtrFont(data, fontType, fontSize, x, y, iMaxWidth, nAngle, nAttrib, txtAlign);
    }

    /**
     * The command bytes go to the superclass untouched, with no copying, validation or encoding
     * applied here.
     */
    @Override
    public int embedRawDesignCommand(byte[] command) {
        return super.embedRawDesignCommand(command);
    }

    @Override
    public int fillCircle(int x, int y, int diameter, int thickness) {
        return super.fillCircle(x, y, diameter, thickness);
    }
    /**
     * The pattern value is forwarded unchecked alongside the two coordinate arrays.
     */
    @Override
    public int fillPolygon(int[] x, int[] y, int pattern) {
        return super.fillPolygon(x, y, pattern);
    }

    @Override
    public int fillRect(int x, int y, int width, int height, int thickness) {
        return super.fillRect(x, y, width, height, thickness);
    }
}
