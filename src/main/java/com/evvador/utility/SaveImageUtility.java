/*
 * Process-wide singleton that creates an empty, uniquely named .jpg under the app's external
 * pictures folder. It remembers that file and its path until the next call.
 */
package com.evvador.utility;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveImageUtility {

    public static final String TAG = "SaveImageUtility";

    private File imageFile;
    private String mCurrentPhotoPath;
    private static SaveImageUtility mInstance = null;
    public static SaveImageUtility getInstance() {
        if (null == mInstance) {
            mInstance = new SaveImageUtility();
        }
        return mInstance;
    }
    private SaveImageUtility() {}

    /**
     * Both getters return null until createImageFile has succeeded once.
     */
    public File getImageFile() {
        return imageFile;
    }
    public String getmCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }

    public void createImageFile(Context context) throws IOException {
        File currentDir = new File(context.getExternalFilesDir(null) + "/pictures");
        currentDir.mkdirs();

        // Create an image file name
        String imageFileName = "JPEG_" + (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date()) + "_";
        // createTempFile adds random characters to the per-second prefix, so two calls within one
        // second still get distinct files. On IOException the previous file and path are kept.
        imageFile = File.createTempFile(imageFileName, ".jpg", currentDir);
        mCurrentPhotoPath = imageFile.getAbsolutePath();
    }
}
