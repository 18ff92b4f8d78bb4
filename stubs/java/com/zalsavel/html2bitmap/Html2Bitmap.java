// Stand-in for the html2bitmap library (renders an HTML page to a Bitmap through an off-screen WebView; not served
// by any registry under this package). Here the page's text is laid out with the HTML's line breaks, bold and
// sizes as Android's Html spans keep them (no CSS), in black on white, at the asked width.
package com.zalsavel.html2bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.zalsavel.html2bitmap.content.WebViewContent;

public class Html2Bitmap {

    private static final float TEXT_SIZE = 22f;

    private final Context context;
    private final int bitmapWidth;
    private final WebViewContent content;

    private Html2Bitmap(Context context, int bitmapWidth, WebViewContent content) {
        this.context = context;
        this.bitmapWidth = bitmapWidth;
        this.content = content;
    }

    /** The rendered page, or null without content or width. */
    public Bitmap getBitmap() {
        if (content == null || bitmapWidth <= 0)
            return null;
        CharSequence text = Html.fromHtml(content.getHtml(), Html.FROM_HTML_MODE_LEGACY);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_SIZE);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, bitmapWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, Math.max(1, layout.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        return bitmap;
    }

    public static class Builder {
        private Context context;
        private int bitmapWidth;
        private WebViewContent content;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setBitmapWidth(int bitmapWidth) {
            this.bitmapWidth = bitmapWidth;
            return this;
        }

        public Builder setContent(WebViewContent content) {
            this.content = content;
            return this;
        }

        public Html2Bitmap build() {
            return new Html2Bitmap(context, bitmapWidth, content);
        }
    }
}
