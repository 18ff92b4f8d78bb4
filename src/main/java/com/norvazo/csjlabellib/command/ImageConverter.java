/*
 * Turns either an image file or a rendered piece of text into a buffer of 8-bit grayscale pixels
 * held in the instance fields, and turns that buffer into BMP bytes through BmpImage. loadImage
 * and drawText both end in convertBitmap, which scales, rotates and grays the bitmap and replaces
 * pixels, width, height and monochrome. getData, getWidth and getHeight read whatever the last
 * successful conversion left, so one of the two loaders must run first; before that, the buffer is
 * empty and the size is zero. Failures are reported as integer result codes rather than as
 * exceptions.
 */
package com.norvazo.csjlabellib.command;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.norvazo.csjlabellib.core.BmpImage;
import com.norvazo.csjlabellib.model.TextImage;

import java.io.File;
import java.net.URI;
import java.net.URL;

/**
 * ImageConverter 类提供了将图像转换为单色位图格式的功能，以便于在标签中使用，支持文本和图像的处理。通过该类，可以将字符串或图像文件转换为适合标签打印的图像格式。
 * 
 * 该类内部使用了 {@link BmpImage} 进行图像处理，并支持处理 {@link Typeface} 类型的字体。
 *
 */

public final class ImageConverter {
	/**
	 * 用于保存处理后的图像数据的字节数组。每个像素以一个字节的灰度值存储，以便于后续生成位图。
	 */
	private byte[] pixels = new byte[0];
	
	/**
	 * 保存图像的宽度
	 */
	private int width = 0;
	
	/**
	 * 保存图像的高度
	 */
	private int height = 0;
	
	/**
	 *  标识图像是否为单色（true 表示单色，false 表示非单色）
	 */
	private boolean monochrome = false;
	
	/**
	 * 将 Bitmap 对象转换为灰度图像数据，检查是否为单色，并应用必要的图像旋转，如果需要，将图像缩放到特定大小。
	 * 
	 * 	<li>{@link Bitmap} b：要转换的原始 Bitmap 对象
	 *  <li>{@link int} rotate：图像的旋转方式（2、4 时宽高互换，3 时旋转 180 度）
	 *	<li>{@link int} cx：缩放后的宽度
	 *  <li>{@link int} cy：缩放后的高度
	 * @return 如果转换过程中发生错误，返回相应的错误代码；如果成功，返回 0。
	 */
	private int convertBitmap(Bitmap b, int rotate, int cx, int cy) {
		// One-element arrays that hold the target width and height chosen below.
		int[] dw = new int[1];
		int[] dh = new int[1];
        
        // Scaling only happens when cx or cy is positive; when both are zero or negative, the
        // source size is kept.
        if (cx > 0 || cy > 0) {
        	int rw = b.getWidth();
        	int rh = b.getHeight();
        	// 按指定宽度缩放时的尺寸
        	int wx = 0;
        	int hx = 0;
            if (cx > 0) {
            	wx = cx;
            	// Computes twice the scaled height, then halves it and adds back the low bit,
            	// which rounds to the nearest pixel. For example, rw=300, rh=200, cx=100 gives
            	// 40000/300=133, then 66+1=67.
            	hx = (rh * wx << 1) / rw; hx = (hx >> 1) + (hx & 1);
            	if (hx == 0) {
            		hx = 1;
            	}
        	}
            // 按指定高度缩放时的尺寸
            int wy = 0;
            int hy = 0;
            if (cy > 0) {
            	hy = cy;
            	wy = (rw * hy << 1) / rh; wy = (wy >> 1) + (wy & 1);
            	if (wy == 0) {
            		wy = 1;
            	}
        	}
            // 优先按宽度缩放，高度超过 cy 时改按高度缩放
            if (hx != 0 && (cy == 0 || hx <= cy)) {
            	dw[0] = wx;
            	dh[0] = hx;
        	} else {
            	dw[0] = wy;
            	dh[0] = hy;
        	}
        } else {
        	dw[0] = b.getWidth();
        	dh[0] = b.getHeight();
        }
        
        // 100 is a sentinel; it is still 100 only when an exception skipped every assignment
        // below, and it then becomes 1101.
        int rc = 100;
        try {
		    int w = b.getWidth();
		    int h = b.getHeight();
		    float ratioX = (float)dw[0] / (float)w;
			float ratioY = (float)dh[0] / (float)h;
		    
		    Matrix matrix = new Matrix();
			matrix.postScale(ratioX, ratioY);
		    
			Bitmap r = null;
			try {
				// On OutOfMemoryError it collects garbage and retries once; a second
				// OutOfMemoryError is an Error, not an Exception, so it leaves this method
				// uncaught.
				r = Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
			} catch (OutOfMemoryError e) {
				System.gc(); r = Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
			}
			
			if (r != null) {
				int rw = r.getWidth();
				int rh = r.getHeight();
				int l = rw * rh;
				int[] pixels = new int[l];
				r.getPixels(pixels, 0, rw, 0, 0, rw, rh);
				
				// Rotations 2 and 4 turn the image a quarter turn, so the stored width and height
				// are swapped.
				if (rotate == 2 || rotate == 4) {
					this.width = rh;
					this.height = rw;
				} else {
					this.width = rw;
					this.height = rh;
				}
	    		this.pixels = new byte[this.width * this.height];
	    		
				monochrome = true;
				byte a;
				int c, channelR, channelG, channelB;
				for (int y = 0; y < rh; y++) {
					for (int x = 0; x < rw; x++) {
						c = pixels[y * rw + x];
						// Only fully transparent pixels are treated as white; partial alpha is
						// ignored and only the RGB bits are used.
						if ((c & 0xFF000000) == 0x00000000) {
							c = 0x00FFFFFF;
						}
						// 各通道按无符号值（0～255）取值
						channelR = (c >> 16) & 0xFF;
						channelG = (c >> 8) & 0xFF;
						channelB = c & 0xFF;
						// The weights 222, 707 and 71 sum to 1000. Pure white gives
						// 255, stored as the byte -1, and pure black gives 0.
						a = (byte)((channelR * 222 + channelG * 707 + channelB * 71) / 1000);
						// Stays true only if every pixel is exactly 0 or 255 (-1 as a byte).
						if (monochrome) {
							if (a != 0 && a != -1) {
								monochrome = false;
							}
						}
						if (rotate == 3) {
							// 180 degrees: source (x, y) goes to (width-1-x, height-1-y).
							this.pixels[(this.width - x - 1) + (this.height - y - 1) * this.width] = a;
						} else if (rotate == 2) {
							// Clockwise quarter turn: source (x, y) lands in column width-1-y of
							// row x, so the top source row becomes the rightmost column.
							this.pixels[(this.width - y - 1) + (x * this.width)] = a;
						} else if (rotate == 4) {
							// Counter-clockwise quarter turn: source (x, y) lands in row
							// height-1-x of column y.
							this.pixels[(this.height - x - 1) * this.width + y] = a;
						} else {
							// Any other rotate value copies the pixels unchanged.
							this.pixels[(y * this.width + x)] = a;
						}
					}
				}

				rc = 0;
			} else {
				// The throw is swallowed by the catch below, so the method still returns 1203.
				rc = 1203;
				throw new Exception();
			}
		} catch (Exception e) {}
        if (rc == 100) {
        	rc = 1101;
        }
        return rc;
	}
	
	/**
	 * 从给定的文件路径加载图像并将其转换为灰度图像数据，支持本地文件和 URL。
	 * 
	 * <li>{@link String} file：图像文件的路径或 URL
	 * <li>{@link int} rotate：图像的旋转方式。
	 * <li>{@link int} cx：缩放后的宽度。
	 * <li>{@link int} cy：缩放后的高度
	 * @return 如果成功，返回 0；
	 * 			如果发生错误，返回相应的错误代码。
	 */
	public final int loadImage(String file, int rotate, int cx, int cy) {
		int rc = 1101;
		try {
			if (file != null) {
				boolean i = false;
				File f = null;
				try {
					// The string is taken as a URL if java.net.URL accepts it, and as a plain path
					// otherwise. A URL whose scheme is not file makes new File(URI) throw, which
					// leaves the code at 1101.
					URL url = new URL(file);
					i = true;
				} catch (Exception e) {
				}
				if (!i) {
					f = new File(file);
				} else {
					// Rewrites the prefix to triple-slash form and escapes spaces so that URI
					// parsing accepts local paths; a parse failure gives 1103.
					file = file.replaceAll("file://", "file:///");
					file = file.replaceAll(" ", "%20");
					URI uri;
					try {
						uri = new URI(file).parseServerAuthority();
					} catch (Exception e) {
						rc = 1103;
						throw new Exception();
					}
					f = new File(uri);
				}
				if (f.exists()) {
					/*
		            * Obtain dimension of image.
		            */
		           BitmapFactory.Options options = new BitmapFactory.Options();
		           // The first decode reads only the bounds. Android sets the bounds to -1 when it
		           // cannot decode, so the second, full-size decode runs only for a readable
		           // image.
		           options.inJustDecodeBounds = true;
		           BitmapFactory.decodeFile(f.getPath(), options);
	
		           if(options.outWidth>=0 && options.outHeight>=0){
		           		options.inJustDecodeBounds = false;
		           		options.inSampleSize = 1;
		           		Bitmap b = BitmapFactory.decodeFile(f.getPath(), options);
		           		if (b != null) {
		           			return convertBitmap(b, rotate, cx, cy);
		           		} else {
		           			rc = 1203;
		           			throw new Exception();
		           		}
		           }else{
		               rc = 1203;
		               throw new Exception();
		           }
	
				} else {
					rc = 1103;
					throw new Exception();
				}
			} else {
				rc = 1101;
				throw new Exception();
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			// Out-of-memory errors from decoding or from convertBitmap are reported as 1204.
			return 1204;
		}
		return rc;
	}
	
	/**
	 * 在指定的参数下将文本绘制到图像上，并将结果图像数据存储在 pixels 数组中，返回处理结果代码。
	 * <li>{@link String} text：要绘制的文本内容
	 * <li>{@link Typeface} typeface：使用的字体，为 null 时使用默认字体
	 * <li>{@link int} rotate：文本绘制的旋转方式。0 表示不旋转。
	 * <li>{@link int} width：横向放大率（百分比，1～1000）。
	 * <li>{@link int} height：纵向放大率（百分比，1～1000）。
	 * <li>{@link int} font：字体大小（磅）。
	 * <li>{@link int} attribute：字体样式属性（如粗体、斜体等）。
	 * <li>{@link int} xres：分辨率
	 * @return 返回处理结果代码，表示成功或失败的状态。
	 */
	public final int drawText(String text, Typeface typeface, int rotate, int width, int height, int font, int attribute, int xres) {
		TextImage ie = new TextImage();
		if (typeface != null) ie.typeface = typeface;
		ie.width = width;
		ie.height = height;
		ie.size = font;
		ie.style = attribute;
		ie.dpi = xres;
		// 样式位：0x08 粗体，0x10 反白，0x80 下划线，0x100 斜体，0x200 删除线
		boolean b = (ie.style & 0x08) != 0, v = false, u = false, i = false, s = false;
		v = (ie.style & 0x10) != 0;
		u = (ie.style & 0x80) != 0;
		i = (ie.style & 0x100) != 0;
		s = (ie.style & 0x200) != 0;
		
		// Drops trailing characters at or below a space, and trailing ideographic spaces (U+3000).
		// For example, "AB \n" becomes "AB".
		char[] chars = text.toCharArray();
		int pos;
		for (pos = chars.length; pos > 0; pos--) {
			if ((chars[pos - 1] > ' ' && chars[pos - 1] != 0x3000)) {
				break;
			}
		}
		text = text.substring(0, pos);
		
		int rc = 1101;
		// Empty text, any style bit outside the five listed, or a magnification outside 1 to 1000
		// leaves rc at 1101.
		if (text == null || text.length() == 0 || 
			(ie.style != 0 && (ie.style & (~(0x08|0x10|0x80|0x100|0x200))) != 0) ||
			ie.width <= 0 || ie.width > 1000 || ie.height <= 0 || ie.height > 1000) {
			ie.bitmap = null;
		} else {
			// Converts points to pixels through dpi/72 and applies the vertical percentage. For
			// example, 10 pt at 203 dpi and 200% gives about 56.4 px. The width-to-height ratio
			// then sets the horizontal stretch relative to that size.
			float fontSize = (((float)ie.size * ie.dpi) / 72f) * (((float)ie.height) / 100);
			float scaleX = (float)ie.width / (float)ie.height;
			
			int bkColor = 0xFFFFFFFF;
			int fgColor = 0xFF000000;
			
			if (v) {
				bkColor = 0xFF000000;
				fgColor = 0xFFFFFFFF;
			}
			TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setColor(fgColor);
			textPaint.setTextScaleX(scaleX);
			
			if (ie.typeface != null) {
				textPaint.setTypeface(ie.typeface);
			}

			textPaint.setFakeBoldText(b);
			textPaint.setUnderlineText(u);
			if (i) {
				textPaint.setTextSkewX(-0.25f);
			} else {
				textPaint.setTextSkewX(0);
			}
			textPaint.setStrikeThruText(s);
			textPaint.setTextSize(fontSize);
			
			float w = 0f;
			// Finds the widest line. For italic text, it adds a quarter of the width of that
			// line's last character, scaled by height/width, to cover the slant overhang.
			String[] lefts = text.split("\n", 0);
			String lastLeft = "";
			for (int inc = 0; inc < lefts.length; inc++) {
				float w2 = textPaint.measureText(lefts[inc]);
				if (w < w2) {
					if (i) {
						lastLeft = lefts[inc].substring(lefts[inc].length() - 1);
					}
					w = w2;
				}
			}
			if (i) {
				w += (textPaint.measureText(lastLeft) * 0.25) * (float)ie.height / (float)ie.width;
			}
			// The layout width is the widest measured line plus one pixel.
			StaticLayout sl = new StaticLayout(text, textPaint, (int)w + 1, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			
			// RGB_565 has no alpha channel, so the canvas is first filled with the background
			// colour.
			ie.bitmap = Bitmap.createBitmap(sl.getWidth(), sl.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(ie.bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(bkColor);
			canvas.drawPaint(paint);
			canvas.save();

			canvas.translate(0, 0);//将位置移动(x,y)
			sl.draw(canvas);
			canvas.restore();
			
			rc = 0;
		}
		
		if (rc == 0) {
			// Text is rotated but not scaled. monochrome is then forced to true even though
			// anti-aliasing leaves gray pixels, so getData always passes flag 0 for text.
			rc = convertBitmap(ie.bitmap, rotate, 0, 0);
			monochrome = true;
		}
		return rc;
	}
	
	/**
	 * 返回转换后的位图数据，根据图像是否为单色设置处理标志，并通过应用黑白过滤来生成最终的位图数据。
	 * @return BMP 图像的字节数组表示。
	 */
	public final byte[] getData() {
		// Builds a new BmpImage from the current buffer on each call, using flag 0 for monochrome
		// data and 6 otherwise.
		int flag = monochrome ? 0 : 6;
		BmpImage bmp = new BmpImage(pixels, width, height);
		bmp.applyFilter(flag);
		return bmp.toBmp();
	}
	
	/**
	 * 返回图像的宽度
	 * @return int：图像的宽度。
	 */
	public final int getWidth() {
		// Width after rotation, so for rotate 2 or 4 it is the scaled source height.
		return width;
	}
	
	/**
	 * 返回图像的高度
	 * @return int：图像的高度。
	 */
	public final int getHeight() {
		return height;
	}
}
