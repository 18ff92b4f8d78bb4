/*
 * Scales a product image on a background thread to 512 pixels on its shorter side, crops the
 * centred 512 by 512 square and shows it in the editing activity's image view. onPreExecute shows
 * the activity's progress dialog and clears the activity's stored bitmap. doInBackground writes
 * the cropped result into that same activity field and returns 1 or 0, and onPostExecute reads the
 * field back on the main thread before dismissing the dialog.
 */
package com.evvador.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evvador.R;
import com.evvador.activities.datas.EditProductActivity;
import com.evvador.dialogs.AlertView;
import com.evvador.utility.Debug;

public class ConvertProdBmpTask extends AsyncTask<Integer, Void, Integer>{

    public static final String TAG = "ConvertProdBmpTask";
    EditProductActivity activity;
    Context ctx;
    // image
    int MAX_SIZE = 512;

    Bitmap bitmap;

    public ConvertProdBmpTask(Bitmap bitmap, EditProductActivity activity) {
        this.bitmap = bitmap;
        this.activity = activity;
        this.ctx = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.progressDialog.setTitle(ctx.getString(R.string.is_handling));
        activity.progressDialog.show();
        // Clearing the field first means a failed run leaves no earlier bitmap stored in it.
        activity.myBitmap = null;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        int x = 0, y = 0, newHeight, newWidth;
        // A zero width or height throws ArithmeticException in the divisions below, which the
        // catch turns into a result of 0.
        try {
            // redimensionnement
            if (bitmap.getWidth() < bitmap.getHeight()) {
                // Portrait case: the width becomes 512 and the height keeps the ratio, e.g.
                // 800x1200 gives 512x768.
                newWidth = MAX_SIZE;
                newHeight = (MAX_SIZE * bitmap.getHeight()) / bitmap.getWidth();
            } else {
                // Landscape or square case: the height becomes 512, e.g. 1600x900 gives 910x512
                // after integer division, and a square gives 512x512.
                newHeight = MAX_SIZE;
                newWidth = (MAX_SIZE * bitmap.getWidth()) / bitmap.getHeight();
            }
            Debug.d(TAG, "newWidth = " + newWidth);
            Debug.d(TAG, "newHeight = " + newHeight);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
            if (scaledBitmap.getWidth() == 512) {
                // Offset that centres a 512 square on the longer side, e.g. (1024 - 512) / 2
                // = 256.
                y = (Math.max(scaledBitmap.getWidth(),scaledBitmap.getHeight()) - MAX_SIZE) / 2;
            } else {
                // Landscape case centres horizontally, e.g. a width of 910 gives x = (910 - 512) /
                // 2 = 199 while y stays 0.
                x = (Math.max(scaledBitmap.getWidth(),scaledBitmap.getHeight()) - MAX_SIZE) / 2;
            }
            Debug.d(TAG, "x = " + x);
            Debug.d(TAG, "y = " + y);
            activity.myBitmap = Bitmap.createBitmap(scaledBitmap, x, y, MAX_SIZE, MAX_SIZE);
            return 1;
        } catch (Exception e) {
            Debug.e(TAG, "Exception "+e.getMessage());
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // 1 comes only from a completed crop; any exception yields 0, which shows a retry alert
        // instead of the image.
        if(integer == 1) {
            activity.imageView.setImageBitmap(activity.myBitmap);
        }else {
            AlertView.showError(R.string.error_retry, ctx);
        }
        activity.progressDialog.dismiss();
        super.onPostExecute(integer);
    }

}
