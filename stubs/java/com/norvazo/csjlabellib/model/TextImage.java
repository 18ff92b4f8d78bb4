// Stand-in for the Citizen label printer SDK (csjlabellib, not served by any registry): a text drawn into an image, and how.
package com.norvazo.csjlabellib.model;

import android.graphics.Bitmap;
import android.graphics.Typeface;

public class TextImage {
    public Typeface typeface = Typeface.DEFAULT;
    public int width;
    public int height;
    public int size;
    public int style;
    public int dpi;
    public Bitmap bitmap;
}
