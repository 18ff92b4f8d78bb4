/*
 * Builds Bitmaps for display. One method copies a bitmap onto a transparent canvas clipped to a
 * rounded rectangle. The other draws one or two short lines of white text centred on a 100×100
 * square filled with a given colour. Neither method keeps state between calls.
 */
package com.evvador.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

public class ImageHelper {

    public static final String TAG = "ImageHelper";

    public static int CORNER_RADIUS = 72;

    /**
     * Draws the rounded rectangle first as an opaque mask, then draws the source over it, so only
     * pixels inside the mask survive; the mask colour never shows. Any exception returns the
     * original bitmap unrounded.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        try {
            // ARGB_8888 has an alpha channel, so the cleared corners stay transparent.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);
            float roundPx = pixels;
            paint.setAntiAlias(true);
            // Clears the new canvas to fully transparent, so pixels outside the rounded mask stay
            // empty.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            // SRC_IN keeps source pixels only where the destination, the rounded mask, is already
            // opaque.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return output;
        }
        catch (Exception e) {

            return bitmap;
        }
    }

    /**
     * The first line is the first four characters of the whole text. A second line exists only
     * when splitting on spaces yields two or more words, and it is the first four characters of
     * the second word, so "Table Nord" gives "Tabl" and "Nord". A colour string that
     * Color.parseColor rejects throws IllegalArgumentException.
     */
    public static Bitmap createColoredSquare(String bgColor, String text) {
        String line1 = text;
        if(text.length()>4)
            line1 = text.substring(0, 4);

        String line2 = null;
        String[] splitText = text.split(" ");
        if(splitText.length>1) {
            line2 = splitText[1];
            if(line2.length()>4)
                line2 = line2.substring(0, 4);
        }

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(22);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.CENTER);
        Rect r = new Rect();
        paint.getTextBounds(line1, 0, line1.length(), r);

        // RGB_565 has no alpha, so the square is fully opaque; copy with isMutable set gives a
        // bitmap the Canvas may draw on.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
        Bitmap result = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);

        Paint colorPaint = new Paint();
        colorPaint.setAntiAlias(true);
        colorPaint.setColor(Color.parseColor(bgColor));
        colorPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, 100, 100, colorPaint);

        // Two lines use baselines 42 and 67, and a single line uses 55, near the middle of the
        // 100-pixel square; x is 50 because both paints centre text on that point.
        if(line2 != null) {
            Paint paint2 = new Paint();
            paint2.setColor(Color.WHITE);
            paint2.setTextSize(22);
            paint2.setAntiAlias(true);
            paint2.setTextAlign(Paint.Align.CENTER);
            paint2.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            Rect r2 = new Rect();
            paint2.getTextBounds(line1, 0, line1.length(), r2);
            canvas.drawText(line1, 50, 42, paint);
            canvas.drawText(line2, 50, 67, paint2);
        }
        else {
            canvas.drawText(line1, 50, 55, paint);
        }

        return result;
    }
}
