/*
 * Builds a label design by forwarding each drawing call to a single NvBitmapCommand and recording
 * the call in labelCmdList. Every public draw or fill method passes its arguments through and
 * returns the resulting code. It also stores a LabelDesignFormatter holding the command id, that
 * code and the arguments boxed in call order. Convenience overloads fill in default values and
 * delegate to the full form, so each call is recorded once. sysio hands out the recorded list or
 * the NvBitmapCommand's image and font data by control code.
 */
package com.norvazo.csjlabellib.api;

import android.graphics.Typeface;

import com.norvazo.csjlabellib.command.LabelCommandId;
import com.norvazo.csjlabellib.command.LabelDesignFormatter;
import com.norvazo.csjlabellib.command.NvBitmapCommand;

import java.util.ArrayList;

/**
 * labelCommands クラス
 *
 */
public class LabelCommands {

	/**
	 * Target of every draw call and the source of the image and font data returned by sysio.
	 */
	private NvBitmapCommand nvbitmapCmd;

	/**
	 * Entries in call order, appended even when the returned code signals failure; sysio 2001
	 * returns this same list object, so callers see later additions.
	 */
	private ArrayList labelCmdList;

	/**
	 * Each instance starts with an empty design and its own NvBitmapCommand.
	 */
	public LabelCommands() {
		nvbitmapCmd = new NvBitmapCommand();

		labelCmdList = new ArrayList();

	}


	public int drawAztec(String data, int x, int y, int sizew,
				int rotation, int sizeh, int qtyRatio) {
		int ret = nvbitmapCmd.drawAztec(data, x, y, sizew, rotation, sizeh, qtyRatio);

		// Integers are boxed so the argument array mirrors the parameter list position by
		// position.
		labelCmdList.add(new LabelDesignFormatter(LabelCommandId.idDrawAztec, ret, new Object[] { data, Integer.valueOf(x), Integer.valueOf(y), 
				Integer.valueOf(sizew), Integer.valueOf(rotation), Integer.valueOf(sizeh), Integer.valueOf(qtyRatio) }));

		return ret;
	}

	public int drawBarCode(String data,int x, int y,
				int barType, int narrow, int wide, int height, int hriPosition, int hriFont) {
		// As with every method here, the entry is added whatever ret is.
		int ret = nvbitmapCmd.drawBarCode(data, x, y, barType, narrow, wide, height, hriPosition, hriFont);

		labelCmdList.add(new LabelDesignFormatter(LabelCommandId.idDrawBarCode, ret, new Object[] { data, Integer.valueOf(x), Integer.valueOf(y), Integer.valueOf(barType), 
				Integer.valueOf(narrow), Integer.valueOf(wide), Integer.valueOf(height), Integer.valueOf(hriPosition), Integer.valueOf(hriFont) }));

		return ret;
	}

	public int drawBitmap(String filePath, int x, int y,
				int pitch, int threshold, int gamma) {
		// Defaults dpi to 203 and backGroundPurpose to 1; the entry comes from the full overload,
		// so it holds those values.
		return drawBitmap(filePath, x, y, pitch, threshold, gamma, 203, 1);
	}

	public int drawBitmap(String filePath, int x, int y,
			int pitch, int threshold, int gamma, int dpi, int backGroundPurpose) {
		int ret = nvbitmapCmd.drawBitmap(filePath, x, y, pitch, threshold, gamma, dpi, backGroundPurpose);

		labelCmdList.add(new LabelDesignFormatter(LabelCommandId.idDrawBitmap, ret, new Object[] { filePath, Integer.valueOf(x), Integer.valueOf(y), Integer.valueOf(pitch), 
			Integer.valueOf(threshold), Integer.valueOf(gamma), Integer.valueOf(dpi), Integer.valueOf(backGroundPurpose)}));

		return ret;
	}

	public int drawCircle(int diameter, int x, int y) {
		// The outline circle is mode 0 of the command fillCircle uses; its entry has no mode
		// value.
		int ret = nvbitmapCmd.drawCircle(diameter, x, y, 0);

		labelCmdList.add(new LabelDesignFormatter(LabelCommandId.idDrawCircle, ret, new Object[] { Integer.valueOf(diameter), Integer.valueOf(x), Integer.valueOf(y) }));

		return ret;
	}

	public int drawDataMatrix(String data, int x, int y,
				int sizew, int notused1, int sizeh, int notused2) {
		// notused1 and notused2 are forwarded and recorded as given.
		int ret = nvbitmapCmd.drawDataMatrix(data, x, y, sizew, notused1, sizeh, notused2);

		labelCmdList.add(new LabelDesignFormatter(LabelCommandId.idDrawDataMatrix, ret, new Object[] { data, Integer.valueOf(x), Integer.valueOf(y), 
				Integer.valueOf(sizew), Integer.valueOf(notused1), Integer.valueOf(sizeh), Integer.valueOf(notused2)  }));

		return ret;
	}

	public int drawGS1DataBar(String[] data, int x, int y,
				int databar, int width, int height) {
		int ret = nvbitmapCmd.drawGS1DataBar(data, x, y, databar, width, height);

		labelCmdList.add(new LabelDesignFormatter(LabelCommandId.idDrawGS1DataBar, ret, new Object[] { data, Integer.valueOf(x), Integer.valueOf(y), 
				Integer.valueOf(databar), Integer.valueOf(width), Integer.valueOf(height) }));

		return ret;
	}

	public int drawLine(int startx, int starty, int endx, int endy, int thickness) {
		int ret = nvbitmapCmd.drawLine(startx, starty, endx, endy, thickness);

		labelCmdList.add(new LabelDesignFormatter(LabelCommandId.idDrawLine, ret, new Object[] { Integer.valueOf(startx), Integer.valueOf(starty), Integer.valueOf(endx), 
				Integer.valueOf(endy), Integer.valueOf(thickness) }));

		return ret;
	}

	public int drawMaxiCode(String[] data, int mode, int x, int y) {
		// Here mode comes before the position, both in the call and in the recorded array.
		int ret = nvbitmapCmd.drawMaxiCode(data, mode, x, y);

		labelCmdList.add(new LabelDesignFormatter(LabelCommandId.idDrawMaxiCode, ret, new Object[] { data, Integer.valueOf(mode), Integer.valueOf(x), Integer.valueOf(y) }));

		return ret;
	}

	public int drawNVBitmap(String keyCode, int keyCodeType, int x, int y, int mag) {
		int ret = nvbitmapCmd.drawNVBitmap(keyCode, keyCodeType, x, y, mag);

		labelCmdList.add(new LabelDesignFormatter(LabelCommandId.idDrawNVBitmap, ret, new Object[] { keyCode, Integer.valueOf(keyCodeType), Integer.valueOf(x), 
			Integer.valueOf(y), Integer.valueOf(mag) }));

		return ret;
	}

	public int drawPDF417(String data, int x, int y,
				int sizew, int sizeh, int col, int row) {
		int ret = nvbitmapCmd.drawPDF417(data, x, y, sizew, sizeh, col, row);

		labelCmdList.add(new LabelDesignFormatter(LabelCommandId.idDrawPDF417, ret, new Object[] { data, Integer.valueOf(x), Integer.valueOf(y), 
				Integer.valueOf(sizew), Integer.valueOf(sizeh), Integer.valueOf(col), Integer.valueOf(row)  }));

		return ret;
	}

	public int drawPolygon(int[] arrX, int[] arrY) {
		// The outline polygon is mode 0 of the command fillPolygon uses; only the two coordinate
		// arrays are recorded.
		int ret = nvbitmapCmd.drawPolygon(0, arrX, arrY);

		labelCmdList.add(new LabelDesignFormatter(LabelCommandId.idDrawPolygon, ret, new Object[] { arrX, arrY }));

		return ret;
	}

	public int drawQRCode(String data, int level, int sizew,
				int maskNo, int model, int sizeh, int qtyRatio) {
		// No position is passed for the QR code; the entry keeps the same seven values in call
		// order.
		int ret = nvbitmapCmd.drawQRCode(data, level, sizew, maskNo, model, sizeh, qtyRatio);

		labelCmdList.add(new LabelDesignFormatter(LabelCommandId.idDrawQRCode, ret, new Object[] { data, Integer.valueOf(level), Integer.valueOf(sizew), 
				Integer.valueOf(maskNo), Integer.valueOf(model), Integer.valueOf(sizeh), Integer.valueOf(qtyRatio) }));

		return ret;
	}

	public int drawRect(int startx, int starty, int width, int height, int nvbitmapHandle) {
		// nvbitmapHandle is passed as both of the last two arguments and recorded twice, so the
		// entry has six values.
		int ret = nvbitmapCmd.drawRect(startx, starty, width, height, nvbitmapHandle, nvbitmapHandle);

		labelCmdList.add(new LabelDesignFormatter(LabelCommandId.idDrawRect, ret, new Object[] { Integer.valueOf(startx), Integer.valueOf(starty), Integer.valueOf(width), 
				Integer.valueOf(height), Integer.valueOf(nvbitmapHandle), Integer.valueOf(nvbitmapHandle) }));

		return ret;
	}

	public int drawTextDLFont(String data, int dlFont, String buffer,
			   int x, int y, int mag, int miniFont, int size, int cpiType) {
		int ret = nvbitmapCmd.drawTextDLFont(data, dlFont, buffer, x, y, mag, miniFont, size, cpiType);

		labelCmdList.add(new LabelDesignFormatter(LabelCommandId.idDrawTextDLFont, ret, new Object[] { data, Integer.valueOf(dlFont), buffer, Integer.valueOf(x), 
				Integer.valueOf(y), Integer.valueOf(mag), Integer.valueOf(miniFont), Integer.valueOf(size), Integer.valueOf(cpiType) }));

		return ret;
	}


	public int drawTextLocalFont(String data, Typeface font, int fontHeight, int lineHeight,
			   int fontSize, int mag, int miniFont, int size, int cpiType) {
		// Defaults dpi to 203, then the next overload defaults backGroundPurpose to 1.
		return drawTextLocalFont(data, font, fontHeight, lineHeight, fontSize, mag, miniFont, size, cpiType, 203);
	}

	public int drawTextLocalFont(String data, Typeface font, int fontHeight, int lineHeight,
			   int fontSize, int mag, int miniFont, int size, int cpiType, int dpi) {
		// Adds backGroundPurpose 1 and delegates to the full form, which makes the only record.
		return drawTextLocalFont(data, font, fontHeight, lineHeight, fontSize, mag, miniFont, size, cpiType, dpi, 1);
	}

	public int drawTextLocalFont(String data, Typeface font, int fontHeight, int lineHeight,
			   int fontSize, int mag, int miniFont, int size, int cpiType, int dpi, int backGroundPurpose) {
		int ret = nvbitmapCmd.drawTextLocalFont(data, font, fontHeight, lineHeight, fontSize, mag, miniFont, size, cpiType, dpi, backGroundPurpose);

		// The Typeface is stored as passed, second of eleven entries.
		labelCmdList.add(new LabelDesignFormatter(LabelCommandId.idDrawTextLocalFont, ret, new Object[] { data, font, Integer.valueOf(fontHeight), Integer.valueOf(lineHeight), 
				Integer.valueOf(fontSize), Integer.valueOf(mag), Integer.valueOf(miniFont), Integer.valueOf(size), Integer.valueOf(cpiType), Integer.valueOf(dpi),
				Integer.valueOf(backGroundPurpose) }));

		return ret;
	}

	public int drawTextPtrFont(String data, int pitch, int x, int y,
			   int mag, int miniFont, int size, int cpiType, int fontType) {
		int ret = nvbitmapCmd.drawTextPtrFont(data, pitch, x, y, mag, miniFont, size, cpiType, fontType);

		labelCmdList.add(new LabelDesignFormatter(LabelCommandId.idDrawTextPtrFont, ret, new Object[] { data, Integer.valueOf(pitch), Integer.valueOf(x), Integer.valueOf(y), 
				Integer.valueOf(mag), Integer.valueOf(miniFont), Integer.valueOf(size), Integer.valueOf(cpiType), Integer.valueOf(fontType)}));

		return ret;
	}

	public int embedRawDesignCommand(byte[] rawData) {
		int ret = nvbitmapCmd.embedRawDesignCommand(rawData);

		// The raw bytes are recorded as a single entry.
		labelCmdList.add(new LabelDesignFormatter(LabelCommandId.idEmbedRawDesignCommand, ret, new Object[] { rawData }));

		return ret;
	}

	public int fillCircle(int diameter, int x, int y, int mode) {
		// Shares drawCircle's command but forwards the caller's mode; the entry uses its own id
		// and adds mode as a fourth value.
		int ret = nvbitmapCmd.drawCircle(diameter, x, y, mode);

		labelCmdList.add(new LabelDesignFormatter(LabelCommandId.idFillCircle, ret, new Object[] { Integer.valueOf(diameter), Integer.valueOf(x), Integer.valueOf(y), 
				Integer.valueOf(mode) }));

		return ret;
	}

	public int fillPolygon(int[] arrX, int[] arrY, int mode) {
		// mode is the first argument of the command but the last recorded value.
		int ret = nvbitmapCmd.drawPolygon(mode, arrX, arrY);

		labelCmdList.add(new LabelDesignFormatter(LabelCommandId.idFillPolygon, ret, new Object[] { arrX, arrY, Integer.valueOf(mode) }));

		return ret;
	}

	public int fillRect(int startx, int starty, int width, int height, int mode) {
		// Uses a dedicated fill command, unlike the circle and polygon pairs, which share one
		// command.
		int ret = nvbitmapCmd.fillRect(startx, starty, width, height, mode);

		labelCmdList.add(new LabelDesignFormatter(LabelCommandId.idFillRect, ret, new Object[] { Integer.valueOf(startx), Integer.valueOf(starty), Integer.valueOf(width), 
				Integer.valueOf(height), Integer.valueOf(mode) }));

		return ret;
	}

	
	/**
	 * Returns internal data selected by the control code.
	 * 
	 * @return the requested data, or null for an unknown control code.
	 */
	public Object sysio(int ctlCode, byte[] command) {
		// 1001 returns the NV images, 1002 the NV fonts, and 2001 the recorded call list.
		switch(ctlCode) {
		case 1001:
			return nvbitmapCmd.getNvImages();
		case 1002:
			return nvbitmapCmd.getNvFonts();
		case 2001:
			return labelCmdList;
		default:
			return null;	
		}
	}


}// labelCommands クラス
