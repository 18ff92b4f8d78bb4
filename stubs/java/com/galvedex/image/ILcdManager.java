// Stand-in for the iMin device SDK (not served by any registry): the small customer LCD of iMin devices. Only
// those devices have it: here what is sent is dropped.
package com.galvedex.image;

import android.content.Context;
import android.graphics.Bitmap;

public class ILcdManager {
    private static ILcdManager instance;

    public static synchronized ILcdManager getInstance(Context context) {
        if (instance == null) instance = new ILcdManager();
        return instance;
    }

    public void sendLCDString(String text) {
    }

    public void sendLCDBitmap(Bitmap bitmap) {
    }
}
